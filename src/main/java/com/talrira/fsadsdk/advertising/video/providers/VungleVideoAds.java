/*
 * Wraps the Vungle publisher SDK as a video provider using the shared VunglePub instance. The
 * constructor initialises it with the publisher ID and registers this object as its only event
 * listener. It also turns on sound and auto-rotation in the global ad config, which playVideo
 * passes to every ad it plays. hasCampaigns and playVideo both ask isAdPlayable directly, so no
 * availability state is kept here. Outcomes reach the inherited listener through onVideoView and
 * onAdUnavailable, each of which skips the call when no listener is set.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;
import android.util.Log;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class VungleVideoAds extends VideoAdProvider implements EventListener {

    final VunglePub mVunglePub = VunglePub.getInstance();
    /**
     * Kept as a field because playVideo passes this same config object to playAd.
     */
    final AdConfig mGlobalAdConfig;

    public VungleVideoAds(Activity activity, String publisherID) {
        setName("vungleVid");
        this.setProviderID(VungleVideoAds.VIDEO_AD_PROVIDER_VUNGLE);

        mVunglePub.init(activity, publisherID);
        mVunglePub.setEventListeners(new EventListener[] { this }); // optional, for listening to
                                                                    // VunglePub events
        mGlobalAdConfig = mVunglePub.getGlobalAdConfig(); // optional, when used
                                                          // sets configuration
                                                          // for every ad view
        mGlobalAdConfig.setSoundEnabled(true); // optional, enables sound for ad
                                               // views
        mGlobalAdConfig.setOrientation(Orientation.autoRotate); // optional,
                                                                // automatically
                                                                // rotates ad
                                                                // view to user
                                                                // oriention
        Log.e("", "vungle init done");
    }

    public void pause() {
        mVunglePub.onPause();
    }

    /**
     * The activity argument is unused, since the SDK's onResume takes none.
     */
    public void resume(Activity activity) {
        mVunglePub.onResume();
    }

    // Mark: EventListener methods
    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
    }

    @Override
    public void onAdStart() {
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView) {
    }

    /**
     * Reported to the listener as a failed ad, separately from playVideo returning false.
     */
    @Override
    public void onAdUnavailable(String s) {
        if (mVideoAdListener != null) {
            mVideoAdListener.onAdFailed();
        }
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        // A completed view counts as viewed whatever watchedMillis is. Any partial view, for
        // example 5000 of 30000 ms, is reported as cancelled.
        if (isCompletedView) {
            if (mVideoAdListener != null) {
                mVideoAdListener.onAdViewed();
            }
        } else {
            if (mVideoAdListener != null) {
                mVideoAdListener.onAdCancelled();
            }
        }
    }

    @Override
    public boolean hasCampaigns() {
        return mVunglePub.isAdPlayable();
    }

    @Override
    public boolean playVideo() {
        Log.e("", "trying to play");
        if (mVunglePub.isAdPlayable()) {
            mVunglePub.playAd(mGlobalAdConfig);
            Log.e("", "playing");
            return true;
        } else {
            Log.e("", "not playable");
            return false;
        }
    }

}
