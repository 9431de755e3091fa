/*
 * Wraps a Google Mobile Ads AdView as a banner provider. createInternal builds the view, places it
 * in the ad target and starts the first load. The view's listener turns load results and ad
 * opening into the base class's success, failure and click calls. Refresh loads again, and show,
 * hide, pause and resume only switch visibility. Those five report a failure instead when creation
 * left no view.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.view.View;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AdMob banner provider. The banner size is the largest of the mapped sizes that fits the screen.
 */
public class AdProviderAdmob extends AdProvider {

	private AdView mAdView = null;
	private String mAdUnitId;
	private String mProviderName = "admob";

	/**
	 * Ordered widest first (728x90, 468x60, 320x50); getOptimalSlotSize picks from these, and
	 * toAdSize turns the choice into the view's size.
	 */
	private List<BannerSizes> bannerSizesMap = new ArrayList<BannerSizes>(Arrays.asList(
			BannerSizes.BANNER_728X90,
			BannerSizes.BANNER_468X60,
			BannerSizes.BANNER_320X50 ));

	public AdProviderAdmob(String adUnitId) {
		mAdUnitId = adUnitId;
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
		try {
			AdUtils.log(getName() + " - onProviderCreate");
			mAdView = new AdView(getActivity());
			mAdView.setAdUnitId(mAdUnitId);
			mAdView.setAdSize(BannerSizes.toAdSize(getOptimalSlotSize(getActivity(), bannerSizesMap)));
			mAdView.setContentDescription(getName());
			// The view joins the ad target before the first load, so it is already in the layout
			// when onAdLoaded arrives.
			getAdTarget().addView(mAdView, adParams);

			// The listener is set before loadAd so load results reach this provider.
			mAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					AdUtils.log(getName() + " - Ad loaded");
					onAdViewSuccess();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					AdUtils.log(getName() + " - Ad failed to load with error code: " + errorCode);
					onAdViewFailed();
				}

				@Override
				public void onAdOpened() {
					// Opening the ad is counted as a click.
					recordClick();
				}
			});

			mAdView.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			mAdView = null;
			AdUtils.log(getName() + " " + e.getMessage());
			onAdViewFailed();
		}
	}

	@Override
	protected void refreshInternal() {
		if (mAdView != null) {
			mAdView.loadAd(new AdRequest.Builder().build());
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal() {
		// Unlike the other hooks, close does nothing when no view exists.
		if (mAdView != null) {
			mAdView.setVisibility(View.GONE);
			getAdTarget().removeView(mAdView);
			mAdView = null;
		}
	}

	@Override
	protected void showInternal() {
		if (mAdView != null) {
			mAdView.setVisibility(View.VISIBLE);
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void hideInternal() {
		if (mAdView != null) {
			mAdView.setVisibility(View.GONE);
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void pauseInternal() {
		// Pausing only hides the view and resuming shows it again; the view is kept, not rebuilt.
		if (mAdView != null) {
			mAdView.setVisibility(View.GONE);
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void resumeInternal() {
		if (mAdView != null) {
			mAdView.setVisibility(View.VISIBLE);
		} else {
			onAdViewFailed();
		}
	}
}
