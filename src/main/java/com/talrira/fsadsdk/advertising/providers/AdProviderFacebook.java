/*
 * Wraps an Audience Network AdView as a banner provider and acts as its ad listener, so
 * onAdLoaded, onError and onAdClicked map directly to the base class's success, failure and click
 * calls. createInternal builds, places and loads the view, and refresh loads it again. Show, hide,
 * pause and resume only switch visibility, and they report a failure when creation left no view.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.view.View;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Facebook Audience Network banner provider, a 50 dp high banner. It is its own ad listener.
 */
public class AdProviderFacebook extends AdProvider implements AdListener {

	private AdView mAdView = null;
	private String mPlacementId;
	private String mProviderName = "facebook";

	public AdProviderFacebook(String placementId) {
		mPlacementId = placementId;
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
			mAdView = new AdView(getActivity(), mPlacementId, AdSize.BANNER_HEIGHT_50);
			mAdView.setContentDescription(getName());
			getAdTarget().addView(mAdView, adParams);

			// The listener is set before loadAd so load results reach this provider.
			mAdView.setAdListener(this);
			mAdView.loadAd();
		} catch (Exception e) {
			// An exception while building clears mAdView, so every later hook except close reports
			// a failure.
			mAdView = null;
			AdUtils.log(getName() + " " + e.getMessage());
			onAdViewFailed();
		}
	}

	@Override
	public void onError(Ad ad, AdError error) {
		AdUtils.log(getName() + " - Ad failed to load: " + error.getErrorMessage());
		onAdViewFailed();
	}

	@Override
	public void onAdLoaded(Ad ad) {
		AdUtils.log(getName() + " - Ad loaded");
		onAdViewSuccess();
	}

	@Override
	public void onAdClicked(Ad ad) {
		// A click on the banner is recorded through the base class.
		recordClick();
	}

	@Override
	protected void refreshInternal() {
		if (mAdView != null) {
			mAdView.loadAd();
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal() {
		if (mAdView != null) {
			mAdView.setVisibility(View.GONE);
			getAdTarget().removeView(mAdView);
			// Besides leaving the layout, the view is destroyed here, and mAdView is cleared so a
			// second close does nothing.
			mAdView.destroy();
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
