package com.talrira.fsadsdk.advertising.analytics;

/**
 * Analytics provider used by AdManager for page view tracking. The constants are the ids
 * AdManager.withAnalyticsProvider takes.
 */
public interface IAnalyticsProvider {
	public static final int ANALYTICS_PROVIDER_OMNIATA = 1;

	public void startTracking();

	public void stopTracking();

	public void trackPageView(String path);

	/**
	 * @param id Main event id, sent with the page views as their category
	 */
	public void setMainEventId(String id);
}
