/*
 * Stand-in for the AdColony video SDK: configuration, listeners and lifecycle. A zone configured
 * with a non-empty app id has an ad; availability is posted to the listeners on the main looper.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;

public class AdColony {

	static final ArrayList<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();
	private static final ArrayList<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	static final HashSet<String> sZonesWithAds = new HashSet<String>();

	public static void configure(Activity activity, String clientOptions, final String appId, final String[] zoneIds) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean hasAds = appId != null && appId.trim().length() > 0;
				for (String zoneId : zoneIds) {
					if (hasAds) {
						sZonesWithAds.add(zoneId);
					} else {
						sZonesWithAds.remove(zoneId);
					}
					for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners) {
						listener.onAdColonyAdAvailabilityChange(hasAds, zoneId);
					}
				}
			}
		});
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		sV4VCListeners.add(listener);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		sAvailabilityListeners.add(listener);
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
