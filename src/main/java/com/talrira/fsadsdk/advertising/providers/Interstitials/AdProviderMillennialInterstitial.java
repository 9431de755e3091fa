/*
 * Adapts a Millennial Media interstitial to the InterstitialProvider contract, with this class as
 * the SDK request listener. initialise creates the ad for the manager's activity with the stored
 * id and a new request, and it must run before loadInterstitial or show, since both use that
 * object. loadInterstitial fetches an ad and reports a thrown exception to the manager as a view
 * failure. show displays the ad and tells the app listener at once. Fetch results come back
 * through requestCompleted and requestFailed, and overlay and tap events through the other
 * callbacks. These go to the optional app listener and, for load results and overlay closing, to
 * the manager too.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;

public class AdProviderMillennialInterstitial extends InterstitialProvider implements RequestListener {
    
    private String millennialId;
    private MMInterstitial interstitial = null;
    private String mProviderName = "millennialInt";
    
    /**
     * Sets an millennial interstitial provider along with its id
     * 
     * @param millennialID
     *            The Millennial Media ID for your Millennial Media account.
     */
    public AdProviderMillennialInterstitial(String millennialID) {
        this.millennialId = millennialID;
    }

    /**
     * Add an millennial interstitial provider along with its ID and a reference to
     * the callback listeners
     * 
     * @param millennialID
     *            The Millennial Media ID for your Millennial Media account.
     * @param listener
     *            The reference to the listener class for callbacks
     */
    public AdProviderMillennialInterstitial(String millennialID, InterstitialListener listener) {
        this.millennialId = millennialID;
        this.listener = listener;
    }

    @Override
    public void initialise() {
        AdUtils.log(getName() + " - Initialising");
        interstitial = new MMInterstitial(mInterstitialManager.getActivity());
        interstitial.setApid(millennialId);
        interstitial.setListener(this);
		// The attached request is a new MMRequest with nothing set on it.
		MMRequest request = new MMRequest();
		interstitial.setMMRequest(request);
    }
    
    @Override
    public void loadInterstitial() {
        try {
            AdUtils.log(getName() + " - Loading interstitial");
            // Unlike show, an exception here leaves the ad object in place, so a later load can
            // retry with it.
            interstitial.fetch();
        } catch (Exception e) {
            AdUtils.log(getName() + " - " + e.getMessage());
            mInterstitialManager.onInterstitialViewFailed();
        }
    }
    
    @Override
    public void show() {
        try {
            AdUtils.log(getName() + " - Showing interstitial");
            interstitial.display();
            // The app listener hears of the show once display returns, and MMAdOverlayLaunched
            // also sends onInterstitialShow when the overlay opens.
            if (listener != null)
                listener.onInterstitialShow();
        } catch (Exception e) {
            // After a failure the ad object is dropped. Later show or load calls then throw inside
            // their try blocks and are logged, and load also reports a view failure, until
            // initialise runs again.
            interstitial = null;
            AdUtils.log(getName() + " " + e.getMessage());
        } catch (OutOfMemoryError e) {
            interstitial = null;
            AdUtils.log(getName() + " Out of memory");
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
	
	@Override
	public void MMAdOverlayClosed(MMAd arg0) {
		if(listener != null)
			listener.onInterstitialDismiss();
		
		// Closing the overlay is what the manager counts as a successful view.
		mInterstitialManager.onInterstitialViewSuccess();
	}
	
	@Override
	public void MMAdOverlayLaunched(MMAd arg0) {
		if(listener != null)
			listener.onInterstitialShow();
	}

	@Override
	public void MMAdRequestIsCaching(MMAd arg0) {
		
	}
	
	@Override
	public void onSingleTap(MMAd arg0) {
		if(listener != null)
			listener.onInterstitialInteract();
	}
	
	@Override
	public void requestCompleted(MMAd arg0) {
		AdUtils.log(getName() + " - Received interstitial ad");
		mInterstitialManager.onInterstitialLoaded();
		if(listener != null)
			listener.onInterstitialLoaded();
	}
	
	@Override
	public void requestFailed(MMAd arg0, MMException arg1) {
		// Error code 17 is handled as success and passed to requestCompleted, so both listeners
		// see a load. Any other code is logged and reported to both listeners as a failure.
		if(17 == arg1.getCode())
	    { 
			requestCompleted(arg0); 
	    }
		else
		{
			AdUtils.log("millennial Interstitial failed to load with error code: " + arg1.getMessage());
			if(listener != null)
				listener.onInterstitialFailed();
			mInterstitialManager.onInterstitialViewFailed();
		}
	}




}
