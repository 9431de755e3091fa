/*
 * Wraps the NativeX monetization SDK as a video provider for the Main_Menu_Screen placement. The
 * constructor builds three listeners, registers the reward listener and creates a session. Only a
 * successful session sets mInitialized and starts the first ad fetch. Ad events become failed,
 * viewed or cancelled calls on the inherited listener, and a completed video immediately fetches
 * the next ad. hasCampaigns reports readiness only after the session succeeded, and otherwise
 * starts a fetch when no ad is loaded. As a result, playVideo shows an ad only when one was
 * already loaded.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.concurrent.Semaphore;

public class NativeXVideoAds extends VideoAdProvider {
    private static String TAG = "nativexVid";
    private boolean mInitialized = false;
    private Activity mActivity;
    private OnAdEventV2 mAdEventListener;
    private SessionListener mSessionListener;
    private RewardListener mRewardListener;
    private static final int LOAD_TIMEOUT_MS = 10000;

    private Semaphore mLoadSemaphore;

    public NativeXVideoAds(Activity activity, String nativeXApplicationKey) {
        setName(TAG);
        this.setProviderID(NativeXVideoAds.VIDEO_AD_PROVIDER_NATIVEX);
        this.mActivity = activity;
        mSessionListener = new SessionListener() {
            @Override
            public void createSessionCompleted(boolean isSuccess, boolean isOfferWallEnabled,
                    String sessionId) {
                if (isSuccess) {

                    // mAdEventListener is assigned further down, but createSession runs after that
                    // assignment, so this callback always passes the real listener to fetchAd.
                    mInitialized = true;
                    MonetizationManager.fetchAd(mActivity,
                            NativeXAdPlacement.Main_Menu_Screen, mAdEventListener);
                } else {
                    mInitialized = false;
                }
            }
        };

        mRewardListener = new RewardListener() {

            @Override
            public void onRedeem(RedeemRewardData resultData) {

            }
        };

        MonetizationManager.enableLogging(true); // debug logging

        mAdEventListener = new OnAdEventV2() {
            @Override
            public void onEvent(AdEvent event, AdInfo adInfo, String errorMessage) {
                // Any event not listed here is ignored without notifying the listener.
                switch (event) {
                    case ERROR:
                        mVideoAdListener.onAdFailed();
                        break;
                    case NO_AD:
                        mVideoAdListener.onAdFailed();
                        break;
                    case VIDEO_COMPLETED:
                        mVideoAdListener.onAdViewed();
                        // Fetching right after completion keeps an ad loading for the next
                        // playVideo call.
                        MonetizationManager.fetchAd(mActivity,
                                NativeXAdPlacement.Main_Menu_Screen, mAdEventListener);
                        break;
                    case DISMISSED:
                        mVideoAdListener.onAdCancelled();
                        break;
                }
            }
        };

        // Set the external reward listener
        MonetizationManager.setRewardListener(mRewardListener);

        // Create a new session with NativeX
        MonetizationManager.createSession(activity, nativeXApplicationKey, mSessionListener);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume(Activity activity) {
        // pause does nothing here; resume only swaps the activity used by later fetch and show
        // calls.
        mActivity = activity;
    }

    @Override
    public boolean hasCampaigns() {
        boolean ret = false;
        if (mInitialized) {
            if (MonetizationManager.isAdReady(NativeXAdPlacement.Main_Menu_Screen)) {
                ret = true;
            } else {
                // Fetch an ad if none available
                MonetizationManager
                        .fetchAd(mActivity, NativeXAdPlacement.Main_Menu_Screen, mAdEventListener);
            }
        }

        return ret;
    }

    @Override
    public boolean playVideo() {
        if (hasCampaigns()) {
            MonetizationManager.showReadyAd(mActivity, NativeXAdPlacement.Main_Menu_Screen, null);
            return true;
        } else {
            // hasCampaigns may have just started a fetch, so a false result here can be followed
            // by a ready ad on a later attempt.
            return false;
        }
    }
}
