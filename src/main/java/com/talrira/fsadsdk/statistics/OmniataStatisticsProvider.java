/*
 * Serves both the abstract provider that AnalyticsManager drives and the IAnalyticsProvider
 * lifecycle interface. startTracking reuses trackLoadEvent. The two setters store the strategy and
 * the main event ID that trackPageView later reads. The SDK is reached only through static calls,
 * so an instance holds no connection of its own, just those two fields.
 */
package com.talrira.fsadsdk.statistics;

import android.content.Context;

import com.omniata.android.sdk.Omniata;
import com.talrira.fsadsdk.advertising.analytics.IAnalyticsProvider;
import com.talrira.fsadsdk.advertising.analytics.ITrackingStrategy;

import org.json.JSONObject;

/**
 * Thin wrapper over the static Omniata SDK. Every method turns an exception into false, so true
 * only means the SDK call did not throw. As AdManager's IAnalyticsProvider it sends the page views
 * through its ITrackingStrategy.
 */
public class OmniataStatisticsProvider extends AnalyticsProvider implements IAnalyticsProvider
{
    /**
     * Null until setTrackingStrategy is called. trackPageView dereferences it, so a page view sent
     * before then throws NullPointerException.
     */
    private ITrackingStrategy mTrackingStrategy = null;
    /**
     * Handed unchanged to the strategy with every page view; it stays null if setMainEventId is
     * never called.
     */
    private String mMainEventId = null;

    public OmniataStatisticsProvider()
    {

    }

    public void setTrackingStrategy(ITrackingStrategy strategy)
    {
        mTrackingStrategy = strategy;
    }

    @Override
    public void startTracking()
    {
        // Starting sends a load event, and its boolean result is dropped because this method
        // returns nothing.
        trackLoadEvent();
    }

    @Override
    public void stopTracking()
    {
        // Omniata has no session to end.
    }

    @Override
    public void trackPageView(String path)
    {
        mTrackingStrategy.trackPageView(this, path, mMainEventId);
    }

    @Override
    public void setMainEventId(String id)
    {
        mMainEventId = id;
    }

    @Override
    public boolean initialize(Context context, String apikey, String userID, String billingsystemID)
    {
        // A true result only means Omniata.initialize did not throw. Any exception is discarded
        // here without being logged.
        boolean success = false;

        try
        {
            Omniata.initialize(context, apikey, userID, billingsystemID);
            success = true;
        }
        catch (Exception ex)
        {

        }

        return success;
    }

    @Override
    public boolean trackEvent(String event)
    {
        boolean success = false;
        try
        {
            Omniata.track(event);
            success = true;
        }
        catch (Exception ex)
        {

        }

        return success;
    }

    @Override
    public boolean trackEvent(String event, JSONObject arguments)
    {
        boolean success = false;
        try
        {
            Omniata.track(event, arguments);
            success = true;
        }
        catch (Exception ex)
        {

        }

        return success;
    }

    @Override
    public boolean trackLoadEvent()
    {
        boolean success = false;
        try
        {
            // Used both by AnalyticsManager's constructor and by startTracking.
            Omniata.trackLoad();
            success = true;
        }
        catch (Exception ex)
        {

        }

        return success;
    }

    @Override
    public boolean trackRevenue(double value, String currency)
    {
        boolean success = false;
        try
        {
            Omniata.trackRevenue(value, currency);
            success = true;
        }
        catch (Exception ex)
        {

        }

        return success;
    }

    @Override
    public boolean trackRevenue(double value, String currency, JSONObject extradata)
    {
        boolean success = false;
        try
        {
            Omniata.trackRevenue(value, currency, extradata);
            success = true;
        }
        catch (Exception ex)
        {

        }

        return success;
    }

    @Override
    public boolean disablePushNotifications()
    {
        boolean success = false;
        try
        {
            Omniata.disablePushNotifications();
            success = true;
        }
        catch (Exception ex)
        {

        }

        return success;
    }

    @Override
    public boolean enablePushNotifications(String googleProjectId)
    {
        boolean success = false;
        try
        {
            // The project ID goes to the SDK as given, with no null or empty check here.
            Omniata.enablePushNotifications(googleProjectId);
            success = true;
        }
        catch (Exception ex)
        {

        }

        return success;
    }
}
