/*
 * Stand-in for the ads SDK's MobileAds (no registry here serves the SDK): initialize only.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/**
	 * Does nothing, unlike the SDK.
	 */
	public static void initialize(Context context, String applicationCode) {
	}
}
