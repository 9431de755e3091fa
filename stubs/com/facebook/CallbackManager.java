/*
 * Stand-in for the Facebook sign-in SDK: where the app hands in activity results. The stand-in's
 * login answers without starting an activity, so no result is one of its own.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private CallbackManager() {
	}

	/**
	 * Returns whether the result was the SDK's: never, for the stand-in.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
