/*
 * Drives the LeadBolt AppTracker SDK, through its static calls, as an InterstitialProvider for the
 * "inapp" placement. initialise registers a module listener and starts a session with the
 * application key. loadInterstitial caches the module, and show loads it onto the current
 * activity. The listener turns cache, click, failure and close events into calls on the manager
 * and the optional app listener. onPause and onResume forward the activity lifecycle to the SDK,
 * and onResume also swaps in the new activity for later calls.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

public class AdProviderLeadBoltInterstitial extends InterstitialProvider{

	Activity                 mActivity;
	private String           mApplicationKey;
	private AppModuleListener mLeadBoltListener;
	private InterstitialListener mListener;
	private String mProviderName = "leadboltInt";

	public AdProviderLeadBoltInterstitial(Activity aActivity, String aApplicationKey, InterstitialListener aListener){
		mActivity = aActivity;
		mApplicationKey = aApplicationKey;
		mListener = aListener;
	}

	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void loadInterstitial() {
		AppTracker.loadModuleToCache(mActivity, "inapp");
	}

	@Override
	public void initialise() {
		//Add listener 
		mLeadBoltListener = new AppModuleListener() {
			
			@Override
			public void onModuleClosed(String arg0) {
				AdUtils.log("leadbolt: closed");
				// The close event stands in for both show and dismiss, because no display event is
				// forwarded. The manager counts the close as a successful view before the app
				// listener hears either callback.
				mInterstitialManager.onInterstitialViewSuccess();
				if(mListener != null){
					mListener.onInterstitialShow();
	    			}
				if(mListener != null){
					mListener.onInterstitialDismiss();
	    			}
			}
			
			@Override
			public void onModuleCached(String arg0) {
				AdUtils.log("leadbolt: cached");
				mInterstitialManager.onInterstitialLoaded();
	    			if(mListener != null){
					mListener.onInterstitialLoaded();
	    			}
			}
			
			@Override
			public void onModuleClicked(String arg0) {
				AdUtils.log("leadbolt: clicked");
	    			if(mListener != null){
					mListener.onInterstitialInteract();
	    			}
			}
			
			@Override
			public void onModuleFailed(String arg0, String arg1,
					boolean arg2) {
				AdUtils.log("leadbolt: failed");
				mInterstitialManager.onInterstitialViewFailed();
	    			if(mListener != null){
					mListener.onInterstitialFailed();
	    			}
			}
			
			@Override
			public void onModuleLoaded(String arg0) {
				// Loaded and media-finished events are only logged. Caching, not loading, is what
				// reports a ready interstitial.
				AdUtils.log("leadbolt: loaded");
			}
			
			@Override
			public void onMediaFinished(boolean arg0) {
				AdUtils.log("leadbolt: finished");
			}
		}; 
		
		AppTracker.setModuleListener(mLeadBoltListener);
		AppTracker.startSession(mActivity.getApplicationContext(), mApplicationKey);
	}

	@Override
	public void show() {
		// Showing uses the same "inapp" placement that loadInterstitial cached, with the current
		// activity, which onResume may have replaced.
		AppTracker.loadModule(mActivity, "inapp");
	}
	
	@Override
	public void onPause(){
		// Passes the activity stored last, so onResume must have set it again after any activity
		// change.
		AppTracker.pause(mActivity);
	}
	
	@Override
	public void onResume(Activity aActivity){
		mActivity = aActivity;
		AppTracker.resume(mActivity);
	}

	@Override
	public void setName(String name) {
		mProviderName = name;
	}
}
