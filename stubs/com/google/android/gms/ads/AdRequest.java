/*
 * Stand-in for the Google Mobile Ads SDK: an ad request. Test devices are accepted; the stand-in
 * answers them like any other device.
 */
package com.google.android.gms.ads;

public class AdRequest {

	/**
	 * The error code a load with an empty or malformed ad unit id fails with.
	 */
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

	/**
	 * Whether a load with this ad unit id fills: any non-blank id does.
	 */
	static boolean fills(String adUnitId) {
		return adUnitId != null && adUnitId.trim().length() > 0;
	}
}
