/*
 * Stand-in for the Inneractive SDK: initialisation and activity lifecycle (nothing to do here).
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveAdManager {

	public static void initialize(Context context) {
	}

	public static void activityPaused() {
	}

	public static void activityResumed() {
	}
}
