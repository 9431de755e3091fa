package com.talrira.fsadsdk.advertising.analytics;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.statistics.AnalyticsProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a page view as an event named by its path, with the main event id as its "category"
 * when one is set.
 */
public class NativeTrackingStrategy implements ITrackingStrategy {

	@Override
	public void trackPageView(AnalyticsProvider provider, String path, String mainEventId) {
		if (mainEventId == null) {
			provider.trackEvent(path);
			return;
		}

		try {
			JSONObject arguments = new JSONObject();
			arguments.put("category", mainEventId);
			provider.trackEvent(path, arguments);
		} catch (JSONException e) {
			AdUtils.log("Could not track page view: " + e.getMessage());
		}
	}
}
