package kr.co.galmenia.c2dm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake from the arrival of a push message until the app's screen is shown.
 */
public class PushWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		// Only one lock is held; a second acquire before a release does nothing.
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "galmenia:push");
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		// Does nothing when no lock is held, so calling it twice does no harm.
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
