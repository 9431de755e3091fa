/*
 * Adapts an Inneractive interstitial view to the InterstitialProvider contract, with this class as
 * the view's ad listener. The constructor initialises the Inneractive SDK with the given activity
 * and keeps its own listener field, which every callback here uses. initialise must run before
 * loadInterstitial or show, since both call the view it creates without a check. Load results and
 * failures reach both the app listener and the manager. The shown callback is what the manager
 * counts as a successful view, and clicks and dismissal go only to the app listener.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

public class AdProviderInneractiveInterstitial extends InterstitialProvider implements InneractiveInterstitialView.InneractiveInterstitialAdListener {
	private Activity mActivity;
	private String   mApplicationID;
	/**
	 * Set only by the constructor, and the only listener the callbacks here notify.
	 */
	private InterstitialListener mListener;
	private InneractiveInterstitialView   mInterstitial;
	private String mProviderName = "inneractiveInt";
	
	public AdProviderInneractiveInterstitial(Activity aActivity, String aApplicationID, InterstitialListener aListener){
		mActivity = aActivity;
		mListener = aListener;
		mApplicationID = aApplicationID;
		InneractiveAdManager.initialize(mActivity);
	}
	
	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void loadInterstitial() {
		mInterstitial.loadAd();
	}

	@Override
	public void initialise() {
		// Uses the activity that is current at this call. A later onResume changes mActivity but
		// not a view that has already been built.
		mInterstitial = new InneractiveInterstitialView(mActivity, mApplicationID); 
		mInterstitial.setInterstitialAdListener(this);
	}

	@Override
	public void show() {
		mInterstitial.showAd();
	}
	
	@Override
	public void setName(String name) {
		mProviderName = name;		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume(Activity aActivity) {
		mActivity = aActivity;
	}

	@Override
	public void inneractiveAdWillOpenExternalApp(InneractiveAdView arg0) {
	}


	@Override
	public void inneractiveInternalBrowserDismissed(InneractiveAdView arg0) {
	}

	/**
	 * A loaded default ad is reported the same way as a regular load, so either one counts as a
	 * loaded interstitial.
	 */
	@Override
	public void inneractiveDefaultInterstitialLoaded(
			InneractiveInterstitialView arg0) {
		if(mListener != null){
			mListener.onInterstitialLoaded();
		}
        mInterstitialManager.onInterstitialLoaded();
	}

	@Override
	public void inneractiveInterstitialClicked(InneractiveInterstitialView arg0) {
		if(mListener != null){
			mListener.onInterstitialInteract();
		}	
	}

	@Override
	public void inneractiveInterstitialDismissed(
			InneractiveInterstitialView arg0) {
		if(mListener != null){
			mListener.onInterstitialDismiss();
		}	
	}

	@Override
	public void inneractiveInterstitialFailed(InneractiveInterstitialView arg0,
			InneractiveErrorCode arg1) {
		// The manager learns of the failure before the app listener does.
		mInterstitialManager.onInterstitialViewFailed();
		if(mListener != null){
			mListener.onInterstitialFailed();
		}
	}

	@Override
	public void inneractiveInterstitialLoaded(InneractiveInterstitialView arg0) {
		if(mListener != null){
			mListener.onInterstitialLoaded();
		}
		mInterstitialManager.onInterstitialLoaded();
	}

	@Override
	public void inneractiveInterstitialShown(InneractiveInterstitialView arg0) {
		// The manager records a successful view as soon as the ad is shown, before the app
		// listener's show callback.
		mInterstitialManager.onInterstitialViewSuccess();
		if(mListener != null){
			mListener.onInterstitialShow();
		}	
	}

	@Override
	public void inneractiveInterstitialVideoCompleted(
			InneractiveInterstitialView arg0) {
		
	}

}
