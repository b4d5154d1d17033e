/*
 * Keeps a process-wide flag for whether the screen is on, updated from the screen-on and
 * screen-off broadcasts; it starts true and ignores any other action.
 */
package kr.co.galmenia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the screen on and off broadcasts; C2DMReceiver reads isScreenOn.
 */
public class ScreenState extends BroadcastReceiver {

	public static boolean isScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			isScreenOn = false;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			isScreenOn = true;
		}
	}
}
