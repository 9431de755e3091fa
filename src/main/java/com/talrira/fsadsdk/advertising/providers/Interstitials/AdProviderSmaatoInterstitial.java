/*
 * Adapts a Smaato interstitial to the InterstitialProvider contract. initialise builds the
 * Interstitial on the stored activity and sets its publisher and ad-space IDs, so it must run
 * before loadInterstitial or show. Smaato's callbacks then feed the InterstitialManager and the
 * listener passed to the constructor.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class AdProviderSmaatoInterstitial extends InterstitialProvider
		implements
			InterstitialAdListener {

	private String mProviderName = "smaatoInt";
	private String mPublisherID; 
	private String mAdSpaceID;
	
	private Activity mActivity;
	/**
	 * Kept apart from the inherited listener field, which this class never sets or reads.
	 */
	private InterstitialListener mListener;

	private Interstitial mInterstitial;

	public AdProviderSmaatoInterstitial(Activity activity,
			String publisherID,
			String adSpaceID, InterstitialListener listener) {

		mActivity = activity;
		mListener = listener;
		mPublisherID = publisherID;
		mAdSpaceID = adSpaceID;

	}

	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void setName(String providerName) {
		mProviderName = providerName;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume(Activity activity) {
		// Only replaces the stored activity; an Interstitial that already exists keeps the
		// activity it was built with in initialise.
		mActivity = activity;
	}

	@Override
	public void loadInterstitial() {

		// Starts an asynchronous load, and the outcome arrives through onReadyToShow or
		// onFailedToLoadAd.
		mInterstitial.asyncLoadNewBanner();

	}

	@Override
	public void initialise() {

		mInterstitial = new Interstitial(mActivity);
		mInterstitial.setInterstitialAdListener(this);

		// The IDs arrive as strings, and a non-numeric value makes Long.parseLong throw
		// NumberFormatException out of initialise.
		mInterstitial.getAdSettings().setPublisherId(
				Long.parseLong(mPublisherID));
		mInterstitial.getAdSettings().setAdspaceId(
				Long.parseLong(mAdSpaceID));
	}

	@Override
	public void onFailedToLoadAd() {
		// The manager hears of the failure before the listener; on a successful load the listener
		// goes first.
		mInterstitialManager.onInterstitialViewFailed();

		if (mListener != null) {
			mListener.onInterstitialFailed();
		}
	}

	@Override
	public void onReadyToShow() {
		if (mListener != null) {
			mListener.onInterstitialLoaded();
		}
		mInterstitialManager.onInterstitialLoaded();
	}

	@Override
	public void onWillClose() {
		// Closing counts as a successful view, and the listener hears the dismiss.
		mInterstitialManager.onInterstitialViewSuccess();

		if (mListener != null) {
			mListener.onInterstitialDismiss();
		}
	}

	@Override
	public void onWillOpenLandingPage() {

	}

	@Override
	public void onWillShow() {
		if (mListener != null) {
			mListener.onInterstitialShow();
		}
	}

	@Override
	public void show() {
		// The listener's show event comes from the onWillShow callback, not from this call.
		mInterstitial.show();
	}

}
