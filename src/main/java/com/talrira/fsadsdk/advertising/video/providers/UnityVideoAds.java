/*
 * Wraps the Unity Ads SDK as a video provider, initialised in the constructor with this object as
 * its callback listener. hasCampaigns requires both canShow and canShowAds to be true, and
 * playVideo shows an ad only then. The callbacks map a failed fetch to failure, hiding the ad to
 * cancellation, and a completed, unskipped video to a view.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityVideoAds extends VideoAdProvider implements IUnityAdsListener {
    private Activity mActivity;

    public UnityVideoAds(Activity activity, String key) {
        setName("unityadsVid");
        this.setProviderID(UnityVideoAds.VIDEO_AD_PROVIDER_UNITY);
        mActivity = activity;
        UnityAds.init(activity, key, this);
    }

    public void pause() {
        return;
    }

    public void resume(Activity activity) {
        mActivity = activity;
        // Tells the SDK about the new activity so ads are shown over the one now in front.
        UnityAds.changeActivity(mActivity);
    }

    public boolean hasCampaigns() {
        return (UnityAds.canShow() && UnityAds.canShowAds());
    }

    public boolean playVideo() {
        if (!this.hasCampaigns())
            return false;

        UnityAds.show();
        return true; // return true means that we return with success
    }

    // Code for IUnityAds callbacks
    @Override
    public void onFetchCompleted() {

    }

    @Override
    public void onFetchFailed() {
        mVideoAdListener.onAdFailed();
    }

    @Override
    public void onHide() {
        mVideoAdListener.onAdCancelled();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onVideoCompleted(String arg0, boolean skipped) {
        if (!skipped) {
            mVideoAdListener.onAdViewed();
        }
    }

    @Override
    public void onVideoStarted() {

    }

}
