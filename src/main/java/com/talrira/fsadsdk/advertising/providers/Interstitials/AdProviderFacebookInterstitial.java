package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Wraps a Facebook Audience Network InterstitialAd. initialise must run before loadInterstitial or
 * show, since both use the ad object it creates.
 */
public class AdProviderFacebookInterstitial extends InterstitialProvider {

	private String placementId;
	private InterstitialAd interstitial = null;
	private String mProviderName = "facebookInt";

	/**
	 * Add a facebook interstitial provider along with its placement ID and a reference to the
	 * callback listeners
	 * 
	 * @param placementId
	 *            The placement ID from your Facebook Audience Network account.
	 * @param listener
	 *            The reference to the listener class for callbacks
	 */
	public AdProviderFacebookInterstitial(String placementId, InterstitialListener listener) {
		this.placementId = placementId;
		this.listener = listener;
	}

	@Override
	public void initialise() {
		AdUtils.log(getName() + " - Initialising");
		// Needs mInterstitialManager already set, because the ad is built from its activity.
		interstitial = new InterstitialAd(mInterstitialManager.getActivity(), placementId);
		interstitial.setAdListener(new FacebookInterstitialListener());
	}

	@Override
	public void loadInterstitial() {
		try {
			AdUtils.log(getName() + " - Loading interstitial");
			interstitial.loadAd();
		} catch (Exception e) {
			interstitial = null;
			AdUtils.log(getName() + " - " + e.getMessage());
		} catch (OutOfMemoryError e) {
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}

	@Override
	public void show() {
		try {
			AdUtils.log(getName() + " - Showing interstitial");
			interstitial.show();
			if (listener != null)
				listener.onInterstitialShow();
		} catch (Exception e) {
			interstitial = null;
			AdUtils.log(getName() + " " + e.getMessage());
		} catch (OutOfMemoryError e) {
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}

	/**
	 * Facebook listener class
	 * 
	 */
	protected class FacebookInterstitialListener implements InterstitialAdListener
	{
		@Override
		public void onInterstitialDisplayed(Ad ad)
		{
			AdUtils.log("facebook - interstitial shown");
		}

		/**
		 * Dismissing is what the manager counts as a successful view. The listener gets the
		 * dismiss first.
		 */
		@Override
		public void onInterstitialDismissed(Ad ad)
		{
			AdUtils.log("Facebook interstitial closed");
			if (listener != null)
				listener.onInterstitialDismiss();
			mInterstitialManager.onInterstitialViewSuccess();
		}

		@Override
		public void onError(Ad ad, AdError error)
		{
			AdUtils.log("facebook Interstitial failed to load with error: " + error.getErrorMessage());
			if (listener != null)
				listener.onInterstitialFailed();
			mInterstitialManager.onInterstitialViewFailed();
		}

		@Override
		public void onAdLoaded(Ad ad)
		{
			AdUtils.log("facebook - Received interstitial ad");
			mInterstitialManager.onInterstitialLoaded();
			if (listener != null)
				listener.onInterstitialLoaded();
		}

		@Override
		public void onAdClicked(Ad ad)
		{
			if (listener != null)
				listener.onInterstitialInteract();
		}
	}

	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume(Activity aActivity) {

	}

	@Override
	public void setName(String name) {
		mProviderName = name;
	}
}
