/*
 * Wraps a Millennial Media MMAdView as a banner provider that is also its request listener.
 * requestCompleted and requestFailed become the base class's success and failure calls, and a
 * single tap becomes a click. createInternal sets the apid and a fresh MMRequest before placing
 * the view and asking for the first ad. Refresh asks again with getAd.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.view.View;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

/**
 * Millennial Media banner provider. It is its own request listener, like the Millennial
 * interstitial.
 */
public class AdProviderMillenial extends AdProvider implements RequestListener {

	private MMAdView mAdView = null;
	private String mApid;
	private String mProviderName = "millennial";

	public AdProviderMillenial(String apid) {
		mApid = apid;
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
			mAdView = new MMAdView(getActivity());
			mAdView.setApid(mApid);
			mAdView.setMMRequest(new MMRequest());
			mAdView.setContentDescription(getName());
			getAdTarget().addView(mAdView, adParams);

			// The listener is set before getAd so load results reach this provider.
			mAdView.setListener(this);
			mAdView.getAd();
		} catch (Exception e) {
			// On any exception while building, mAdView is cleared and a failure reported; refresh,
			// show, hide, pause and resume then report failure again each time they run.
			mAdView = null;
			AdUtils.log(getName() + " " + e.getMessage());
			onAdViewFailed();
		}
	}

	/**
	 * The overlay and caching callbacks are left empty; only load results and taps reach the base
	 * class.
	 */
	@Override
	public void MMAdOverlayClosed(MMAd ad) {
	}

	@Override
	public void MMAdOverlayLaunched(MMAd ad) {
	}

	@Override
	public void MMAdRequestIsCaching(MMAd ad) {
	}

	@Override
	public void onSingleTap(MMAd ad) {
		recordClick();
	}

	@Override
	public void requestCompleted(MMAd ad) {
		AdUtils.log(getName() + " - Ad loaded");
		onAdViewSuccess();
	}

	@Override
	public void requestFailed(MMAd ad, MMException error) {
		AdUtils.log(getName() + " - Ad failed to load: " + error.getMessage());
		onAdViewFailed();
	}

	@Override
	protected void refreshInternal() {
		if (mAdView != null) {
			mAdView.getAd();
		} else {
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal() {
		// Close removes the view from the ad target and clears mAdView; with no view it does
		// nothing.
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
		// Pause hides and resume shows the same view, so no new ad is requested on return.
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
