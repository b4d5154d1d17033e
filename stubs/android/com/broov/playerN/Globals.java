/*
 * Stand-in for the native renderer's Globals (the renderer is not rebuilt here): it keeps the
 * file name that the player is set to.
 */
package com.broov.playerN;

public class Globals {
	private static String fileName;

	public static void setFileName(String name) {
		fileName = name;
	}
}
