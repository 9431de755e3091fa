package com.talrira.fsadsdk.advertising.analytics;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.UniqueID;
import com.talrira.fsadsdk.statistics.OmniataStatisticsProvider;

/**
 * Creates the analytics provider of an IAnalyticsProvider id.
 */
public class AnalyticsProviderFactory {

	/**
	 * @param trackingId Provider specific tracking id (the Omniata api key)
	 * @throws IllegalArgumentException for an unknown id
	 */
	public static IAnalyticsProvider create(int id, Activity activity, String trackingId, ITrackingStrategy strategy) {
		switch (id) {
		case IAnalyticsProvider.ANALYTICS_PROVIDER_OMNIATA:
			OmniataStatisticsProvider provider = new OmniataStatisticsProvider();
			// no billing system is known here
			provider.initialize(activity, trackingId, UniqueID.id(activity), "");
			provider.setTrackingStrategy(strategy);
			return provider;
		default:
			throw new IllegalArgumentException("Unknown analytics provider " + id);
		}
	}
}
