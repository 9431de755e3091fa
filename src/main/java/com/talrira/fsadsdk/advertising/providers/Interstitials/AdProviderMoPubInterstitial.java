/*
 * Wraps a MoPub interstitial behind the InterstitialProvider contract, passing MoPub's callbacks
 * both to the owning InterstitialManager and to an optional InterstitialListener. setManager must
 * run before initialise, which builds the MoPubInterstitial on the manager's activity and switches
 * to the tablet ad unit on tablets. loadInterstitial and show then act on that instance. A
 * dismissal is reported to the manager as a successful view five seconds after it happens.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;
import android.os.Handler;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class AdProviderMoPubInterstitial extends InterstitialProvider implements MoPubInterstitial.InterstitialAdListener {

	/**
	 * Created in initialise and set to null when load or show throws; until initialise runs again,
	 * later load or show calls throw NullPointerException inside their try, and the same catch
	 * logs it.
	 */
	private MoPubInterstitial interstitial = null;
	
	/**
	 * Default name; updateName may append a number, and InterstitialProvider.create looks up the
	 * show limit under the resulting name.
	 */
	private String mProviderName = "mopubInt";
	
	private String mopubId, tabletId;
	
	public AdProviderMoPubInterstitial(String mopubId, String tabletId){
		this.mopubId = mopubId;
		this.tabletId = tabletId;
	}
	
	/**
	 * The listener goes into the inherited protected field, and every use of it below is
	 * null-checked.
	 */
	public AdProviderMoPubInterstitial(String mopubId, 
			String tabletId,
			InterstitialListener listener){
		this.mopubId = mopubId;
		this.tabletId = tabletId;
		this.listener = listener;
	}

	@Override
	public void initialise() {

		AdUtils.log(getName() + " - Initialising");
		// On tablets mopubId is overwritten with the tablet ID, so a later initialise call also
		// uses the tablet ID.
		if(DeviceCapabilities.getDeviceType(mInterstitialManager.getActivity()) == "tablet"){
			AdUtils.log("Tablet detected.. Setting tablet id");
			mopubId = tabletId;
		}
		interstitial = new MoPubInterstitial(mInterstitialManager.getActivity(), mopubId);
		interstitial.setInterstitialAdListener(this);

	}

	@Override
	public void loadInterstitial() {
		try{	

			AdUtils.log(getName() + " - Loading interstitial"); 
			interstitial.load();
		}catch(Exception e){
			interstitial = null;
			AdUtils.log(getName() + " - " + e.getMessage());
		}catch(OutOfMemoryError e){
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}

	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void setName(String providerName) {
		this.mProviderName = providerName;
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void show() {
		try{	
			
			AdUtils.log(getName() + " - Showing interstitial");
			interstitial.show();
			
			// The listener's show event fires as soon as show() returns without throwing, not from
			// MoPub's onInterstitialShown callback.
			if(listener != null)
				listener.onInterstitialShow();
	
		}catch(Exception e){
			interstitial = null;
			AdUtils.log(getName() + " " + e.getMessage());
		}catch(OutOfMemoryError e){
			interstitial = null;
			AdUtils.log(getName() + " Out of memory");
		}
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial arg0) {
		if(listener != null)
			listener.onInterstitialInteract();
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial arg0) {
		// new Handler() binds to the calling thread's Looper, and the 5000 ms delay means the
		// listener and manager hear of the dismissal five seconds after the ad closes.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AdUtils.log("MoPub onInterstitialDismissed");
				if(listener != null)
					listener.onInterstitialDismiss();
				
				mInterstitialManager.onInterstitialViewSuccess();
			}
		}, 5000);
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial arg0,
			MoPubErrorCode arg1) {		
		AdUtils.log("mopub Interstitial failed to load with error code: "
				+ arg1.name());
		// The listener is told of the failure before the manager; on a successful load the order
		// is reversed.
		if(listener != null)
			listener.onInterstitialFailed();
		
		mInterstitialManager.onInterstitialViewFailed();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial arg0) {		
		AdUtils.log("mopub - Received interstitial ad");
		mInterstitialManager.onInterstitialLoaded();
		
		if(listener != null)
			listener.onInterstitialLoaded();
	}

	/**
	 * Only logs, because the listener's show event is already sent from show().
	 */
	@Override
	public void onInterstitialShown(MoPubInterstitial arg0) {
		AdUtils.log("mopub - interstitial shown");

	}

}
