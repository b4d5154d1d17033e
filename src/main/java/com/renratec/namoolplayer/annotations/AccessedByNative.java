package com.renratec.namoolplayer.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The element annotated is accessed from native code.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.FIELD })
public @interface AccessedByNative {

}
