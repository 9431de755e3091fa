/*
 * Wraps the Supersonic mediation SDK as a rewarded video provider. The constructor stores the key
 * and user ID and calls initialize, which registers this object as the rewarded video listener
 * before starting initialization. Init results and availability arrive through the callbacks and
 * are cached in fields that playVideo checks before showing. A reward sets mVideoAdCredited and
 * reports a view. On close, that flag decides whether a cancel is also reported.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class SupersonicVideoAds extends VideoAdProvider implements RewardedVideoListener {

    private static final String TAG = "supersonicVid";
    private Supersonic mMediationAgent;
    private String mApplicationKey = "YOUR_SUPERSONIC_APP_KEY";
    private String mUserID = "";
    private boolean mHasCampaigns = false;
    /**
     * Starts true, so playVideo is allowed before the init callback arrives; only
     * onRewardedVideoInitFail clears it.
     */
    private boolean mIsInitialized = true;
    private Activity mActivity = null;
    private boolean mVideoAdCredited = false;

    private String country;

    public SupersonicVideoAds(Activity loadingActivity, String personalKey, String uniqueUserID) {
        setName(TAG);
        this.setProviderID(SupersonicVideoAds.VIDEO_AD_PROVIDER_SUPERSONIC);

        mActivity = loadingActivity;
        this.mApplicationKey = personalKey;
        this.mUserID = uniqueUserID;

        initialize();
    }

    private void initialize() {
        // If getInstance throws, mMediationAgent stays null, and pause and resume check for that.
        try {
            mMediationAgent = SupersonicFactory.getInstance();
            mMediationAgent.setRewardedVideoListener(this);
            mMediationAgent.initRewardedVideo(mActivity, mApplicationKey, mUserID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasCampaigns() {
        return mHasCampaigns;
    }

    public boolean playVideo() {
        if (!mIsInitialized) {
            AdUtils.log("Supersonic : video ads not initialized!");
            return false;
        } else if (!hasCampaigns()) {
            AdUtils.log("Supersonic : No video ads available");
            return false;
        } else {
            // Cleared before each show so a reward from an earlier video cannot suppress the
            // cancel for this one.
            mVideoAdCredited = false;
            mMediationAgent.showRewardedVideo();
            return true;
        }
    }

    public void pause() {
        if (mMediationAgent != null) {
            mMediationAgent.onPause(mActivity);
        }
    }

    public void resume(Activity activity) {
        mActivity = activity;
        if (mMediationAgent != null) {
            mMediationAgent.onResume(mActivity);
        }
    }

    public void onRewardedVideoInitSuccess() {
        mIsInitialized = true;
        AdUtils.log("Supersonic : Init Success");
    }

    public void onRewardedVideoInitFail(SupersonicError error) {
        mIsInitialized = false;
        AdUtils.log("Supersonic : Init fail: " + error);
    }

    public void onVideoStart() {

    }

    public void onVideoEnd() {

    }

    public void onRewardedVideoAdOpened() {

    }

    public void onRewardedVideoAdRewarded(Placement reward) {
        if (mVideoAdListener != null) {
            mVideoAdCredited = true;
            mVideoAdListener.onAdViewed();
        }
    }

    public void onRewardedVideoAdClosed() {
        // Closing before any reward reports a cancel. A reward followed by close reports only the
        // view, because the flag is already true.
        if (!mVideoAdCredited) {
            mVideoAdListener.onAdCancelled();
        }
    }

    public void onVideoAvailabilityChanged(boolean hasCampaigns) {
        AdUtils.log("Supersonic : no more offers");
        // Replaces the previous availability, true or false, and is exactly what hasCampaigns
        // returns.
        mHasCampaigns = hasCampaigns;
    }

}
