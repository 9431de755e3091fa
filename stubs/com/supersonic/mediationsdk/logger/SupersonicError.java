/*
 * Stand-in for the Supersonic mediation SDK: why a call failed.
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

	private String mMessage;

	public SupersonicError(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		return mMessage;
	}
}
