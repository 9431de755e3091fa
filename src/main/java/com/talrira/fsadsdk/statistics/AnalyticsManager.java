/*
 * Picks an analytics back end by enum and forwards event, revenue and push-notification calls to
 * it, returning the back end's success flag. The constructor creates the provider, initializes it
 * with the key and user IDs, and sends a load event, so every later call relies on that setup.
 * When extra JSON data is null, the manager calls the back end's shorter overload instead of
 * passing null through.
 */
package com.talrira.fsadsdk.statistics;

import android.content.Context;

import org.json.JSONObject;

public class AnalyticsManager
{
    AnalyticsProvider mAnalyticsProvider;

    public enum eAnalyticsProvider
    {
        ANALYTICS_PROVIDER_OMNIATA
    }

    public AnalyticsManager(Context context, eAnalyticsProvider provider, String apikey, String userID, String billingsystemID)
    {
        switch (provider)
        {
            // Omniata is the only back end; it is set up in the order initialize, then load event.
            // The load event is sent even if initialize returned false.
            case ANALYTICS_PROVIDER_OMNIATA:
                mAnalyticsProvider = new OmniataStatisticsProvider();
                mAnalyticsProvider.initialize(context, apikey, userID, billingsystemID);
                mAnalyticsProvider.trackLoadEvent();
                break;
        }
    }

    public boolean trackEvent(String event, JSONObject arguments)
    {
        if (arguments == null)
            return mAnalyticsProvider.trackEvent(event);

        return mAnalyticsProvider.trackEvent(event, arguments);
    }

    public boolean trackRevenue(double value, String currency, JSONObject extradata)
    {
        if (extradata == null)
            return mAnalyticsProvider.trackRevenue(value, currency);

        return mAnalyticsProvider.trackRevenue(value, currency, extradata);
    }

    public boolean enablePushNotification(String googleProjectId)
    {
        return mAnalyticsProvider.enablePushNotifications(googleProjectId);
    }

    public boolean disablePushNotification()
    {
        return mAnalyticsProvider.disablePushNotifications();
    }
}
