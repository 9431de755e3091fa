/*
 * Wraps the AdColony SDK as a video ad provider for a single zone. The constructor configures the
 * SDK and registers this object for both reward and availability callbacks. Because of that,
 * hasCampaigns returns the last availability flag the SDK pushed rather than querying the SDK.
 * playVideo shows an ad for the stored zone only while that flag is set. The reward callback turns
 * the outcome into a viewed or failed event on the listener inherited from VideoAdProvider, which
 * must be set before an ad finishes.
 */
package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class AdColonyVideoAds extends VideoAdProvider implements AdColonyV4VCListener,
        AdColonyAdAvailabilityListener {

    private static final String TAG = "adcolonyVid";
    private String mZoneID;
    private String mClientOptions;
    private String mApplicationID;
    /**
     * Stays false until the SDK reports availability, so playVideo refuses to show anything right
     * after construction.
     */
    private boolean mHasCampaigns = false;
    private Activity mActivity = null;

    public AdColonyVideoAds(Activity loadingActivity, String clientOption, String applicationID,
            String zoneID) {
        setName(TAG);
        this.setProviderID(AdColonyVideoAds.VIDEO_AD_PROVIDER_ADCOLONY);
        mActivity = loadingActivity;
        mApplicationID = applicationID;
        mZoneID = zoneID;
        mClientOptions = clientOption;

        // The zone is passed as a one-element array, and playVideo later builds its ad from the
        // same zone ID.
        AdColony.configure(mActivity, mClientOptions, mApplicationID,
                new String[] { mZoneID });

        AdColony.addV4VCListener(this); // Set up listener for virtual currency
                                        // callbacks
        AdColony.addAdAvailabilityListener(this);
    }

    @Override
    public boolean hasCampaigns() {
        return mHasCampaigns;
    }

    @Override
    public boolean playVideo() {
        if (!hasCampaigns()) {
            AdUtils.log("AdColony : No video ads available");
            return false;
        } else {
            AdColonyV4VCAd ad = new AdColonyV4VCAd(mZoneID);
            ad.show();
            return true;
        }
    }

    @Override
    public void pause() {
        AdColony.pause();
    }

    @Override
    public void resume(Activity activity) {
        // Keeps the new activity so the SDK resumes against the one currently in front.
        mActivity = activity;
        AdColony.resume(mActivity);
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        if (reward.success()) {
            mVideoAdListener.onAdViewed();
        } else {
            mVideoAdListener.onAdFailed();
        }
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean avail, String zone_id) {
        // The zone argument is not checked, which matches a configuration with only one zone.
        mHasCampaigns = avail;
        AdUtils.log("Availability changed: " + avail);

    }

}
