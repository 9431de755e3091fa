/*
 * Stand-in for the Facebook Audience Network SDK: why a load failed.
 */
package com.facebook.ads;

public class AdError {

	/**
	 * The error a load with an empty or blank placement id fails with.
	 */
	static final AdError INVALID_REQUEST = new AdError("Invalid placement id");

	private String mErrorMessage;

	AdError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Whether a load with this placement id fills: any non-blank id does.
	 */
	static boolean fills(String placementId) {
		return placementId != null && placementId.trim().length() > 0;
	}
}
