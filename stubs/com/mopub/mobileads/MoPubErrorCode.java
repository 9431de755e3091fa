/*
 * Stand-in for the MoPub SDK: why a load failed.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
	INVALID_REQUEST;

	/**
	 * Whether a load with this ad unit id fills: any non-blank id does.
	 */
	static boolean fills(String adUnitId) {
		return adUnitId != null && adUnitId.trim().length() > 0;
	}
}
