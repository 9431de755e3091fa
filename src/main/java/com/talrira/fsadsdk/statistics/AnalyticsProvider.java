/*
 * Contract each analytics back end fulfils: set up once with an API key and user and billing IDs,
 * then track events, load, revenue and push-notification state. Each call reports success as a
 * boolean. The overloads without JSON serve callers that have no extra data.
 */
package com.talrira.fsadsdk.statistics;

import android.content.Context;

import org.json.JSONObject;

public abstract class AnalyticsProvider
{
    public abstract boolean initialize(Context context, String apikey, String userID, String billingsystemID);

    public abstract boolean trackEvent(String event);

    public abstract boolean trackEvent(String event, JSONObject arguments);

    public abstract boolean trackLoadEvent();

    public abstract boolean trackRevenue(double value, String currency);

    public abstract boolean trackRevenue(double value, String currency, JSONObject extradata);

    public abstract boolean disablePushNotifications();

    public abstract boolean enablePushNotifications(String googleProjectId);
}
