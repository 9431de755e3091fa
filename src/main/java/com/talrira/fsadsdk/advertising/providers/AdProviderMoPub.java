/*
 * Shows one MoPub banner for the AdProvider base class. createInternal picks the phone or tablet
 * ad unit id, builds the view, adds it to the ad target and starts a load, and the banner
 * callbacks turn the result into onAdViewSuccess or onAdViewFailed. Every later lifecycle method
 * works only on mAdView and reports onAdViewFailed while it is null, so createInternal must run
 * first.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.view.View;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * MoPub banner provider. On a tablet it uses the tablet ad unit id, as the MoPub interstitial
 * does.
 */
public class AdProviderMoPub extends AdProvider implements MoPubView.BannerAdListener {

	/**
	 * Null before createInternal, after a failed create and after closeInternal.
	 */
	private MoPubView mAdView = null;
	private String mPhoneId;
	private String mTabletId;
	/**
	 * Set on the view as its content description at create time, so a later setName does not
	 * change the view.
	 */
	private String mProviderName = "mopub";

	public AdProviderMoPub(String phoneId, String tabletId) {
		mPhoneId = phoneId;
		mTabletId = tabletId;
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
			// The phone id is the default; only a tablet result below swaps it.
			String adUnitId = mPhoneId;
			if (DeviceCapabilities.getDeviceType(getActivity()) == "tablet") {
				AdUtils.log("Tablet detected.. Setting tablet id");
				adUnitId = mTabletId;
			}
			mAdView = new MoPubView(getActivity());
			mAdView.setAdUnitId(adUnitId);
			mAdView.setContentDescription(getName());
			getAdTarget().addView(mAdView, adParams);

			// The listener is set before loadAd so load results reach this provider.
			mAdView.setBannerAdListener(this);
			mAdView.loadAd();
		} catch (Exception e) {
			// Cleared so later calls treat the half-built view as missing and report failure
			// instead of using it.
			mAdView = null;
			AdUtils.log(getName() + " " + e.getMessage());
			onAdViewFailed();
		}
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		AdUtils.log(getName() + " - Ad loaded");
		onAdViewSuccess();
	}

	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		AdUtils.log(getName() + " - Ad failed to load with error code: " + errorCode.name());
		onAdViewFailed();
	}

	@Override
	public void onBannerClicked(MoPubView banner) {
		// A click is only counted; it reports neither success nor failure.
		recordClick();
	}

	@Override
	protected void refreshInternal() {
		if (mAdView != null) {
			// Loads a new ad into the same view; the result comes back through onBannerLoaded or
			// onBannerFailed.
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
			mAdView.destroy();
			// After this, show, hide, pause, resume and refresh report onAdViewFailed until
			// createInternal runs again.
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
			// Pausing only hides the view; it is not destroyed, so resumeInternal shows it again.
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
