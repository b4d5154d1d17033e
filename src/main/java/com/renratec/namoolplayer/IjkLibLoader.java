/*
 * Contract for loading a named native library, possibly throwing link or security errors.
 */
package com.renratec.namoolplayer;

public interface IjkLibLoader {
	void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
