package com.renratec.namoolplayer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated method is called by native code.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.METHOD })
public @interface CalledByNative {

	// Optional tag for the native-side call site; empty by default, so it may be omitted.
	String value() default "";
}
