// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (play-services-ads, not served
// by Maven Central): a request that carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {

		/**
		 * The id is ignored here; the library marks that device to receive test ads.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
