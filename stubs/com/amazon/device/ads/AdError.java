/*
 * Stand-in for the Amazon mobile ads SDK: why a load failed.
 */
package com.amazon.device.ads;

public class AdError {

	public enum ErrorCode {
		REQUEST_ERROR
	}

	private ErrorCode mCode;
	private String mMessage;

	AdError(ErrorCode code, String message) {
		mCode = code;
		mMessage = message;
	}

	public ErrorCode getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}
}
