/*
 * Wraps the Chartboost SDK as a rewarded video provider using the "Default" location. The
 * constructor starts the SDK, installs the shared delegate from CommonChartboostDelegate and runs
 * the SDK's onStart. After a three-second timer it hands the inherited listener to that delegate
 * and requests a cached video. hasCampaigns and playVideo re-register the listener on every call,
 * so callbacks go to whichever listener was set last, and both request a cache whenever no video
 * is ready. The lifecycle methods forward to the SDK using the stored activity.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;
import android.os.CountDownTimer;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.talrira.fsadsdk.advertising.providers.CommonChartboostDelegate;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

public class ChartboostVideoAds extends VideoAdProvider {

    private static final String TAG = "chartboostVid";

    private Activity mActivity;
    private ChartboostDelegate mDelegate;

    int test = 0;

    public ChartboostVideoAds(Activity activity, String applicationID, String secret) {
        setName(TAG);
        this.setProviderID(ChartboostVideoAds.VIDEO_AD_PROVIDER_CHARTBOOST);

        this.mActivity = activity;
        Chartboost.startWithAppId(mActivity, applicationID, secret);
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.onCreate(mActivity);

        // Configure Chartboost delegate
        mDelegate = CommonChartboostDelegate.getChartboostDelegate();
        Chartboost.setDelegate(mDelegate);

        this.start();

        // mVideoAdListener is read when the timer fires, not when it is created. A listener set
        // with setListener within three seconds of construction is therefore the one handed to the
        // delegate.
        CountDownTimer timer = new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                AdUtils.log("caching now");
                CommonChartboostDelegate.setVideoAdListener(mVideoAdListener);
                Chartboost.cacheRewardedVideo("Default");
            }
        };
        timer.start();
    }

    public void start() {
        Chartboost.onStart(this.mActivity);
    }

    @Override
    public void pause() {
        Chartboost.onPause(this.mActivity);
    }

    @Override
    public void resume(Activity activity) {
        Chartboost.onResume(activity);

        // Stored after onResume so later pause, stop and destroy calls target the activity that
        // was just resumed.
        this.mActivity = activity;
    }

    public void stop() {
        Chartboost.onStop(this.mActivity);
    }

    public void destroy() {
        Chartboost.onDestroy(this.mActivity);
    }

    @Override
    public boolean hasCampaigns() {
        CommonChartboostDelegate.setVideoAdListener(mVideoAdListener);
        if (Chartboost.hasRewardedVideo("Default")) {
            return true;
        } else {
            Chartboost.cacheRewardedVideo("Default");
            return false;
        }
    }

    @Override
    public boolean playVideo() {
        CommonChartboostDelegate.setVideoAdListener(mVideoAdListener);
        if (this.hasCampaigns()) {
            Chartboost.showRewardedVideo("Default");
            return true;
        } else {
            Chartboost.cacheRewardedVideo("Default");
            return false;
        }
    }
}
