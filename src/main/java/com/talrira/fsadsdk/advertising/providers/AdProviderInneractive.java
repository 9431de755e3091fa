/*
 * Serves Inneractive banners through the AdProvider lifecycle. The constructor initialises the
 * Inneractive manager with the activity. createInternal builds a banner view for the publisher id,
 * adds it to the ad target, attaches a listener and starts a load. The listener maps clicks to
 * recordClick and loads to onAdViewSuccess; failures and default banners hide the view and report
 * onAdViewFailed. The other lifecycle methods toggle visibility, tell the manager about pause and
 * resume, or reload, and report failure if the view was never created.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.app.Activity;
import android.view.View;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveMediationName;

public class AdProviderInneractive extends AdProvider {

	private String mProviderName = "inneractive";
	private String mPublisherId;

	private InneractiveAdView.InneractiveBannerAdListener mBannerListener;
	private InneractiveAdView mBannerView;
	private Activity mActivity;
	
	public AdProviderInneractive(Activity activity, String publisherId) {
		mPublisherId = publisherId;
		mActivity = activity;
		
		InneractiveAdManager.initialize(mActivity); 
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
	protected void createInternal(boolean testMode) {

		mBannerView = new InneractiveAdView(mActivity, mPublisherId,
				InneractiveAdView.AdType.Banner);
		// adParams comes from the base class and decides where the banner sits in the ad target.
		mBannerView.setLayoutParams(adParams);
		mBannerView.setMediationName(InneractiveMediationName.OTHER);		
		// With an interval of 0 set here, new ads in this class come from refreshInternal calling
		// loadAd.
		mBannerView.setRefreshInterval(0);
		getAdTarget().addView(mBannerView);

		mBannerListener = new InneractiveAdView.InneractiveBannerAdListener() {

			@Override
			public void inneractiveAdWillOpenExternalApp(InneractiveAdView arg0) {
			}

			@Override
			public void inneractiveBannerClicked(InneractiveAdView arg0) {
				onAdClicked();
			}

			@Override
			public void inneractiveBannerCollapsed(InneractiveAdView arg0) {
			}

			@Override
			public void inneractiveBannerExpanded(InneractiveAdView arg0) {
			}

			@Override
			public void inneractiveBannerFailed(InneractiveAdView arg0,
					InneractiveErrorCode arg1) {
				onAdError();
			}

			@Override
			public void inneractiveBannerLoaded(InneractiveAdView arg0) {
				onAdLoaded();
			}

			@Override
			public void inneractiveBannerResized(InneractiveAdView arg0) {
			}

			// A default banner is reported as a failure, not as a loaded ad.
			@Override
			public void inneractiveDefaultBannerLoaded(InneractiveAdView arg0) {
				onAdError();
			}

			@Override
			public void inneractiveInternalBrowserDismissed(
					InneractiveAdView arg0) {
			}
		};

		mBannerView.setContentDescription(getName());
		// The listener is attached before loadAd, so the load result reaches it.
		mBannerView.setBannerAdListener(mBannerListener);
		mBannerView.loadAd();

	}

	@Override
	protected void pauseInternal() {

		if (mBannerView != null) {
			mBannerView.setVisibility(View.GONE);
			InneractiveAdManager.activityPaused();
		} else {
			onAdViewFailed();
		}

	}

	@Override
	protected void resumeInternal() {

		if (mBannerView != null) {
			mBannerView.setVisibility(View.VISIBLE);
			InneractiveAdManager.activityResumed();
		} else {
			onAdViewFailed();
		}

	}

	@Override
	protected void refreshInternal() {
		if (mBannerView != null) {
			mBannerView.loadAd();
		} else {
			onAdViewFailed();
		}

	}

	@Override
	protected void closeInternal() {

		// The view reference is kept after removal, so later show or resume calls only change its
		// visibility.
		if (mBannerView != null) {
			mBannerView.setVisibility(View.GONE);
			getAdTarget().removeView(mBannerView);
		}

	}

	@Override
	protected void showInternal() {

		if (mBannerView != null) {
			mBannerView.setVisibility(View.VISIBLE);
		} else {
			onAdViewFailed();
		}

	}

	@Override
	protected void hideInternal() {

		if (mBannerView != null) {
			mBannerView.setVisibility(View.GONE);
		} else {
			onAdViewFailed();
		}

	}

	public void onAdClicked() {

		recordClick();
	}

	public void onAdLoaded() {

		onAdViewSuccess();
		

	}

	/**
	 * Hides the banner before reporting, so a failed ad is not left on screen.
	 */
	public void onAdError() {

		if (mBannerView != null) {
			mBannerView.setVisibility(View.GONE);
		}

		onAdViewFailed();

	}

}
