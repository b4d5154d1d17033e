package com.renratec.namoolplayer.widget;

import android.content.Context;

/**
 * Playback controls for the player's VideoView.
 */
public class MediaController extends android.widget.MediaController {
	/**
	 * Adds nothing to the platform controller; only the type name differs.
	 */
	public MediaController(Context context) {
		super(context);
	}
}
