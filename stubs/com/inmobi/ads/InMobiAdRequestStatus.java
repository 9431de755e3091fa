/*
 * Stand-in for the InMobi SDK: the outcome of a failed request.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {

	public enum StatusCode {
		REQUEST_INVALID
	}

	private StatusCode mStatusCode;

	InMobiAdRequestStatus(StatusCode statusCode) {
		mStatusCode = statusCode;
	}

	public String getMessage() {
		return "Request failed: " + mStatusCode;
	}
}
