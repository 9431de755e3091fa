/*
 * Wraps an AdMob InterstitialAd as an InterstitialProvider. initialise creates the ad for the
 * manager's activity with the stored unit id and attaches the inner listener; loadInterstitial
 * requests an ad, and show displays it. Load results and closing come back through
 * AdMobInterstitialListener, which tells both the optional app listener and the interstitial
 * manager. initialise must run before load or show, because both use the ad object it creates. An
 * exception or out-of-memory error in load or show drops the ad object, and after that both calls
 * only log until initialise runs again.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdProviderAdMobInterstitial extends InterstitialProvider {
	
	private String admobId;
	private InterstitialAd interstitial = null;
	/**
	 * Default name returned by getName and used as the log prefix; setName replaces it.
	 */
	private String mProviderName = "admobInt";
	
	/**
	 * Sets an admob interstitial provider along with its id
	 * 
	 * @param admobId
	 *            The admob ID for your Admob account.
	 */
	public AdProviderAdMobInterstitial(String admobId) {
		this.admobId = admobId;
	}

	/**
	 * Add an admob interstitial provider along with its ID and a reference to
	 * the callback listeners
	 * 
	 * @param admobId
	 *            The admob ID for your Admob account.
	 * @param listener
	 *            The reference to the listener class for callbacks
	 */
	public AdProviderAdMobInterstitial(String admobId, InterstitialListener listener) {
		this.admobId = admobId;
		this.listener = listener;
	}

	@Override
	public void initialise() {
		AdUtils.log(getName() + " - Initialising");
	    interstitial = new InterstitialAd(mInterstitialManager.getActivity());
	    interstitial.setAdUnitId(admobId);
	    interstitial.setAdListener(new AdMobInterstitialListener());
	}
	
	@Override
	public void loadInterstitial() {
	    try {
	        AdUtils.log(getName() + " - Loading interstitial");
	        // The request registers one test device id before it is built. The load result arrives
	        // later through AdMobInterstitialListener, not from this call.
	        AdRequest adRequest = new AdRequest.Builder().addTestDevice("4CD4B6FF19C57A277FB1A1A7F30E2A01")
               .build();
	        interstitial.loadAd(adRequest);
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
			// The app listener hears about the show as soon as show returns without throwing. The
			// manager is told only when the ad closes.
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
	 * AdMob listener class
	 * 
	 */
	protected class AdMobInterstitialListener extends AdListener
	{
		public AdMobInterstitialListener() {
			super();
		}
		
		@Override
		public void onAdClosed()
		{
			// For this provider, a closed ad is what the manager counts as a successful view, and
			// it is reported after the app listener's dismiss callback.
			AdUtils.log("AdMob interstitial closed");
			if(listener != null)
				listener.onInterstitialDismiss();
			mInterstitialManager.onInterstitialViewSuccess();
		}

		@Override
        public void onAdFailedToLoad(int error)
        {
			// The numeric error code is only logged. Both listeners get the same failure callback
			// whatever the code is.
			AdUtils.log("admob Interstitial failed to load with error code: " + error);
			if(listener != null)
				listener.onInterstitialFailed();
			mInterstitialManager.onInterstitialViewFailed();
        }
        
        @Override
		public void onAdLoaded()
        {
        	AdUtils.log("admob - Received interstitial ad");
        	mInterstitialManager.onInterstitialLoaded();
        	if(listener != null)
				listener.onInterstitialLoaded();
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
