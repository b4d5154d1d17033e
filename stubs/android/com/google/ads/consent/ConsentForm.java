/*
 * Stand-in for the consent SDK's ConsentForm (no registry here serves the SDK). The stand-in's
 * users are outside the EEA, so no form is ever loaded or shown.
 */
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
	/**
	 * Unlike the SDK, it never calls back.
	 */
	public void load() {
	}

	public void show() {
	}

	public static class Builder {
		public Builder(Context context, URL privacyUrl) {
		}

		public Builder withListener(ConsentFormListener listener) {
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm();
		}
	}
}
