package com.talrira.fsadsdk.advertising.video.providers;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.json.ApplicationInfo;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.video.IVideoAdListener;

/**
 * Base for all video providers. Holds the name, ID and listener, plus a per-provider show count
 * checked against a limit.
 */
public abstract class VideoAdProvider {
    private String mProviderName;
    protected IVideoAdListener mVideoAdListener;
    private int mProviderID; // One of the VIDEO_AD_PROVIDER_ constants of this class
    protected AdManager mAdManager = null;

    protected int mShowCount = 0;
    /**
     * Default limit of 3, kept until canShow reads a positive limit from the application info.
     */
    protected int mMaximumShowCount = 3;

    private boolean mForceStayOnCurrentProvider = false;

    public static final int VIDEO_AD_PROVIDER_ADCOLONY = 1;
    public static final int VIDEO_AD_PROVIDER_CHARTBOOST = 2;
    public static final int VIDEO_AD_PROVIDER_NATIVEX = 3;
    public static final int VIDEO_AD_PROVIDER_SUPERSONIC = 4;
    public static final int VIDEO_AD_PROVIDER_UNITY = 5;
    public static final int VIDEO_AD_PROVIDER_VUNGLE = 6;

    public static final int VIDEO_AD_PLAY_VIA_MENU = 0;
    public static final int VIDEO_AD_PLAY_VIA_PROMOTION = 1;

    public abstract boolean hasCampaigns();

    public abstract boolean playVideo();

    public abstract void pause();

    public abstract void resume(Activity activity);

    public String getName() {
        return mProviderName;
    }

    public void setName(String s) {
        mProviderName = s;
    }

    /**
     * Suffixes the name to tell apart several instances of one provider: count 1 turns "vungleVid"
     * into "vungleVid2", and count 0 leaves it unchanged. Each call appends again, and canShow
     * uses the name as the key for the limit.
     */
    public void updateName(int count) {
        if (count > 0) {
            String str = this.getName();
            str += (count + 1);
            this.setName(str);
        }
    }

    protected void setProviderID(int id) {
        mProviderID = id;
    }

    public int getProviderID() {
        return mProviderID;
    }

    public int getShowCount() {
        return mShowCount;
    }

    /**
     * Returns the maximum number of times this provider may be shown.
     */
    public int getMaximumShowCount() {
        return mMaximumShowCount;
    }

    /**
     * Determines whether this video ad provider can be shown or not, using the
     * show limit from the application info when available.
     */
    public boolean canShow() {

        // Read result file and try to retrieve video ad display limit for each
        // video ad provider
        if (mAdManager != null) {
            IResultContainer container = mAdManager.getContainer();
            if (container != null) {
                ApplicationInfo info = container.getApplicationInfo();
                if (info != null) {
                    int count = info.getProviderShowLimit(getName());
                    // A value of zero or less means no limit was read. The previous maximum stays,
                    // either the default or one read earlier.
                    if (count > 0) {
                        setMaximumShowCount(count);
                    } else {
                        AdUtils.log("Show limit read failed");
                    }
                }
            }
        }

        // With a limit of 3, showing is allowed while the count is 0, 1 or 2. Only
        // increaseShowCount raises the count, so callers must call it after each show. The debug
        // flag overrides the limit.
        if (getShowCount() < getMaximumShowCount() || mForceStayOnCurrentProvider) {
            return true;
        }

        return false;
    }

    public void setMaximumShowCount(int count) {
        mMaximumShowCount = count;
    }

    public void increaseShowCount() {
        mShowCount++;
    }

    public void resetShowCount() {
        mShowCount = 0;
    }

    //FOR DEBUG PURPOSES ONLY
    public void _debugForceStayOnCurrentProvider(boolean val) {
        mForceStayOnCurrentProvider = val;
    }

    /**
     * Subclasses call the listener from SDK callbacks, mostly without a null check, so set it
     * before ads can load.
     */
    public void setListener(IVideoAdListener listener) {
        mVideoAdListener = listener;
    }

    public void setAdManager(AdManager admanager) {
        mAdManager = admanager;
    }
}
