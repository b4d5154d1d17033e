package com.renratec.namoolplayer.pragma;

/**
 * Various settings of the local area.
 */
public class Pragma {

	/**
	 * Enable extended logging.
	 */
	public static final boolean ENABLE_VERBOSE = true;
}
