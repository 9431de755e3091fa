/*
 * Stand-in for the Millennial Media SDK: why a request failed.
 */
package com.millennialmedia.android;

public class MMException extends Exception {

	/**
	 * The code a request with an empty or malformed apid fails with.
	 */
	public static final int INVALID_APID = 1;

	private int mCode;

	MMException(String message, int code) {
		super(message);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}

	/**
	 * Whether a request with this apid fills: apids are numeric, so any one of digits only does.
	 */
	static boolean fills(String apid) {
		return apid != null && apid.matches("[0-9]+");
	}
}
