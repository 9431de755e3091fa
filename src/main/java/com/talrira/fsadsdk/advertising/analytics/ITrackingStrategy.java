package com.talrira.fsadsdk.advertising.analytics;

import com.talrira.fsadsdk.statistics.AnalyticsProvider;

/**
 * Decides how a page view is sent through an analytics provider.
 */
public interface ITrackingStrategy {
	/**
	 * @param mainEventId Main event id set on the provider, or null
	 */
	public void trackPageView(AnalyticsProvider provider, String path, String mainEventId);
}
