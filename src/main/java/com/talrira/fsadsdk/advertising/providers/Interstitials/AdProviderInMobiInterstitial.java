/*
 * Adapts an InMobi interstitial to the InterstitialProvider contract, with this class acting as
 * the SDK's ad listener. initialise builds the ad for the manager's activity from the id parsed as
 * a long; loadInterstitial starts a load, and show displays the ad only when the SDK reports it
 * ready. In all three steps, an exception or out-of-memory error clears the ad object and reports
 * a view failure to the manager, and loadInterstitial rebuilds a cleared ad before it loads. SDK
 * callbacks then pass load, display, dismissal and interaction events to the optional app
 * listener, and pass load results and dismissal to the manager as well.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public class  AdProviderInMobiInterstitial extends InterstitialProvider implements InMobiInterstitial.InterstitialAdListener{
	
	private String inMobiId;
	private InMobiInterstitial interstitial = null;	
	/**
	 * Default name returned by getName and used as the log prefix; setName replaces it.
	 */
	private String mProviderName = "in_mobiInt";
	
	/**
	 * Sets an InMobi interstitial provider along with its id
	 * 
	 * @param inMobiId
	 *            The inMobi ID for your InMobi account.
	 */
	public AdProviderInMobiInterstitial(String inMobiId) {
		this.inMobiId = inMobiId;
	}

	/**
	 * Sets an inMobi interstitial provider along with its id and callback listeners
	 * 
	 * @param inMobiId
	 *            The inMobi ID for your InMobi account.
	 * @param listener
	 *            The listener that will implement the callbacks as defined in implementation
	 */
	public AdProviderInMobiInterstitial(String inMobiId, InterstitialListener listener) {
		this.inMobiId = inMobiId;
		this.listener = listener;
	}
	
	@Override
	public void initialise() {
		try {
		    // Long.valueOf throws NumberFormatException for a null id or one that is not a whole
		    // number, such as an id containing letters. That lands in the catch below, so a bad id
		    // turns into a reported view failure instead of escaping initialise.
		    interstitial = new InMobiInterstitial(mInterstitialManager.getActivity(), Long.valueOf(inMobiId), this);
		} catch (Exception e) {
			interstitial = null;
			AdUtils.log(getName() + " - Failed to initialise: " + e.getMessage());
			mInterstitialManager.onInterstitialViewFailed();
		} catch (OutOfMemoryError e) {
            interstitial = null;
            AdUtils.log(getName() + " Out of memory");
            mInterstitialManager.onInterstitialViewFailed();
        }
	}
	
	@Override
	public void loadInterstitial() {
		try {
			// Rebuilds the ad after an earlier error set it to null. If that rebuild fails too,
			// initialise has already reported the failure, so nothing loads.
			if (interstitial == null)
				initialise();
			if (interstitial == null)
				return;
			AdUtils.log("InMobi interstitial loading...");
			// The outcome arrives later in onAdLoadSucceeded or onAdLoadFailed.
			interstitial.load();
		} catch (Exception e) {
		    interstitial = null;
			AdUtils.log(getName() + " - Failed to load: " + e.getMessage());
			mInterstitialManager.onInterstitialViewFailed();
		} catch (OutOfMemoryError e) {
            interstitial = null;
            AdUtils.log(getName() + " Out of memory");
            mInterstitialManager.onInterstitialViewFailed();
        }
	}
	
	@Override
	public void show() {
		try {
			if(interstitial != null){
			    AdUtils.log(getName() + " - Showing interstitial");
			    // When the ad is missing or not yet ready, show does nothing: neither listener is
			    // told, so that attempt produces no callback.
			    if(interstitial.isReady()){
			        interstitial.show();
			    }
			}
		} catch (Exception e) {
		    interstitial = null;
		    AdUtils.log(getName() + " " + e.getMessage());
		    mInterstitialManager.onInterstitialViewFailed();
		} catch (OutOfMemoryError e) {
		    interstitial = null;
		    AdUtils.log(getName() + " Out of memory");
		    mInterstitialManager.onInterstitialViewFailed();
		}
	}

	@Override
	public String getName() {
		return mProviderName;
	}

	/**
	 * Load success reaches the app listener first and then the manager.
	 */
	@Override
	public void onAdLoadSucceeded(InMobiInterstitial arg0) {
		if (listener != null)
			listener.onInterstitialLoaded();
		mInterstitialManager.onInterstitialLoaded();
	}

	@Override
	public void onAdLoadFailed(InMobiInterstitial arg0, InMobiAdRequestStatus arg1) {
		if (listener != null)
			listener.onInterstitialFailed();
		mInterstitialManager.onInterstitialViewFailed();
	}

	/**
	 * Reward and leaving-the-app events are ignored. Only display, dismissal and interaction reach
	 * the app listener.
	 */
	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial arg0, Map<Object, Object> arg1) {
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial arg0) {
		if (listener != null)
			listener.onInterstitialShow();
	}

	@Override
	public void onAdDismissed(InMobiInterstitial arg0) {
		AdUtils.log("InMobi onDismissInterstitialScreen");
		if (listener != null)
			listener.onInterstitialDismiss();
		// Dismissal, not display, is what the manager counts as a successful view.
		mInterstitialManager.onInterstitialViewSuccess();
	}

	@Override
	public void onAdInteraction(InMobiInterstitial arg0, Map<Object, Object> arg1) {
		if (listener != null)
			listener.onInterstitialInteract();
	}

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            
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
