package com.renratec.namoolplayer.exceptions;

/**
 * Signals that an IjkMediaException of some sort has occurred.
 */
public class IjkMediaException extends Exception {

	/**
	 * Fixed value keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 7234796519009099506L;

}
