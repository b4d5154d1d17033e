/*
 * Stand-in for the ads SDK's AdRequest (no registry here serves the SDK): the called builder
 * members only.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * The SDK's builder keeps these values; this one drops them.
 */
public class AdRequest {
	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
