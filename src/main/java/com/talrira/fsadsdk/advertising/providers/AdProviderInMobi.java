/*
 * Serves InMobi banners through the AdProvider lifecycle. The constructors initialise the InMobi
 * SDK with the account id and keep the placement id. createInternal picks the largest listed
 * banner size through getOptimalSlotSize, converts it to pixels, adds the banner at the bottom
 * centre of the ad target with auto refresh, and loads it. Banner callbacks then report success,
 * failure and clicks to the base class. Pause and hide hide the banner and set its refresh
 * interval to -1; show and resume restore 60.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AdProviderInMobi extends AdProvider implements InMobiBanner.BannerAdListener {
	
	private InMobiBanner mBanner = null;
	private String mInMobiId;
	private String mProviderName = "in_mobi";
	
	/**
	 * Candidate sizes, largest first, passed to getOptimalSlotSize.
	 */
	private List<BannerSizes> bannerSizesMap = new ArrayList<BannerSizes>(Arrays.asList(
			BannerSizes.BANNER_728X90,
			BannerSizes.BANNER_468X60, 
			BannerSizes.BANNER_320X50 ));
	
	public AdProviderInMobi(Activity activity, String accountID, String placementID, boolean portrait) {

		mInMobiId = placementID;
		this.portraitOnly = portrait;
		InMobiSdk.init(activity, accountID);

	}
	
	/**
	 * Leaves portraitOnly at the base class's default.
	 */
	public AdProviderInMobi(Activity activity, String accountID, String placementID) {

		mInMobiId = placementID;
		
		InMobiSdk.init(activity, accountID);
		  
	}

	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void setName(String name) {
		mProviderName = name;
	}
	
	@Override
	public void createInternal(boolean testMode) {
		// createDone becomes true only after load() returns without throwing.
		createDone = false;
		try {
			
			AdUtils.log(getName() + " - onProviderCreate");
			int width;
			int height;
			BannerSizes optimalSize = getOptimalSlotSize(getActivity(), bannerSizesMap);
			switch (optimalSize) {
			case BANNER_728X90:
				width = 728;
				height = 90;
				break;
			case BANNER_468X60:
				width = 468;
				height = 60;
				break;
			case BANNER_320X50:
				width = 320;
				height = 50;
				break;
			case BANNER_300X250:
				width = 300;
				height = 250;
				break;
			case BANNER_120X600:
				width = 120;
				height = 600;
				break;
			default:
				width = 320;
				height = 50;
			}
			
			int widthInDips = width;
			int heightInDips = height;
			
			float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
			// Dip sizes become pixels with rounding, e.g. 468 at density 1.5 gives 702.
			width = Math.round(width * density);
			height = Math.round(height * density);
			AdUtils.log("InMobi: width " + widthInDips + " vs " + width);
			AdUtils.log("InMobi: height " + heightInDips + " vs " + height);
			
			// A placement id that is not numeric makes Long.valueOf throw, which the catch below
			// reports as a failure.
			AdUtils.log("inmobi ID: " + Long.valueOf(mInMobiId));
			mBanner = new InMobiBanner(getActivity(), Long.valueOf(mInMobiId));	
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mBanner.setListener(this);
			
			AdUtils.log(getName() + " - Called load ad");
			getAdTarget().addView(mBanner, layoutParams);
			// Same interval that showInternal and resumeInternal restore after hide or pause set
			// -1.
			mBanner.setRefreshInterval(60);
			mBanner.setEnableAutoRefresh(true);
			mBanner.setContentDescription(getName());
			
			mBanner.load();
			
			AdUtils.log("Called Load done");
			
			createDone = true;
		} catch (Exception e) {
			
			mBanner = null;
			AdUtils.log(getName() + " " + e.getMessage());
			onAdViewFailed();
		} catch (OutOfMemoryError e) {
			mBanner = null;
			AdUtils.log(getName() + " Out of memory");
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal() {
		if (mBanner != null) {
			mBanner.setVisibility(View.GONE);
			// The listener is cleared and the reference dropped, so later lifecycle calls find
			// mBanner null and report failure.
			getAdTarget().removeView(mBanner);
			mBanner.setListener(null);
			mBanner = null;
		}
	}

	@Override
	protected void resumeInternal() {
		AdUtils.log("InMobi RESUME");
		if (mBanner != null) {
			mBanner.setVisibility(View.VISIBLE);
			mBanner.setRefreshInterval(60);
		} else {
			AdUtils.log("InMobi banner is null can't resume");
			onAdViewFailed();
		}
	}

	@Override
	public void pauseInternal() {
		AdUtils.log("InMobi PAUSE");
		if (mBanner != null) {
			mBanner.setVisibility(View.GONE);
			mBanner.setRefreshInterval(-1);
		} else {
			onAdViewFailed();
			AdUtils.log("Can't pause inmobi, view null");
		}
	}

	@Override
	public void showInternal() {
		AdUtils.log("InMobi SHOW");
		if (mBanner != null) {
			mBanner.setVisibility(View.VISIBLE);
			mBanner.setRefreshInterval(60);
		} else {
			AdUtils.log("Can't show inmobi, view null");
			onAdViewFailed();
		}
	}

	@Override
	public void hideInternal() {
		AdUtils.log("InMobi HIDE");
		if (mBanner != null) {
			mBanner.setVisibility(View.GONE);
			mBanner.setRefreshInterval(-1);
		} else {
			onAdViewFailed();
			AdUtils.log("Can't hide inmobi, view null");
		}
	}

	@Override
	protected void refreshInternal() {
		// Nothing to refresh here
	}

	@Override
	public void onAdDismissed(InMobiBanner ad) {
		AdUtils.log("inmobi Ad dismissed");
	}

	@Override
	public void onAdDisplayed(InMobiBanner ad) {
		AdUtils.log("inmobi Ad displayed");
	}

	@Override
	public void onAdInteraction(InMobiBanner ad, Map<Object, Object> click) {
		// Any banner interaction is counted as a click.
		recordClick();
	}

	@Override
	public void onAdLoadFailed(InMobiBanner ad,
			InMobiAdRequestStatus requestStatus) {

		AdUtils.log("Banner ad failed to load with error: "
				+ requestStatus.getMessage());
		// Removes the banner before reporting, so a failed banner does not stay in the ad target.
		close();
		onAdViewFailed();
	}

	@Override
	public void onAdLoadSucceeded(InMobiBanner ad) {
		// A load can complete after closeInternal has already dropped the banner; that case counts
		// as a failure.
		if (mBanner == null) {
			AdUtils.log("Can't load inmobi ad, view is null");
			onAdViewFailed();
		} else {
			AdUtils.log("INMOBI loaded successfully");
			onAdViewSuccess();
		}
	}

	@Override
	public void onAdRewardActionCompleted(InMobiBanner ad,
			Map<Object, Object> reward) {
		AdUtils.log("inmobi Ad action reward");
	}

	@Override
	public void onUserLeftApplication(InMobiBanner ad) {
		AdUtils.log("inmobi Ad left app");
	}
}
