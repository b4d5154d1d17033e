/*
 * Stand-in for the consent SDK's ConsentInformation (no registry here serves the SDK). It answers
 * as the SDK does for a new user outside the EEA: status UNKNOWN (or the one set, as a user's
 * earlier choice), not in the EEA, and the answer comes later on the main thread, as the SDK's
 * answer comes later over the network.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
	private static ConsentInformation instance;
	private ConsentStatus status = ConsentStatus.UNKNOWN;

	public static synchronized ConsentInformation getInstance(Context context) {
		if (instance == null) {
			instance = new ConsentInformation();
		}
		return instance;
	}

	public void addTestDevice(String deviceId) {
	}

	public void setConsentStatus(ConsentStatus status) {
		this.status = status;
	}

	/**
	 * Always false; the SDK answers from its last update.
	 */
	public boolean isRequestLocationInEeaOrUnknown() {
		return false;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentInfoUpdated(status);
			}
		});
	}
}
