/*
 * Base for interstitial ad providers, holding the show-count limit, provider ID, manager and
 * listener that every subclass shares. create reads a per-provider show limit from the AdManager's
 * container, keyed by getName, and then calls the subclass's initialise. setManager must therefore
 * come before create for subclasses that use the manager in initialise, and updateName must come
 * first if the lookup should use the suffixed name. canShow compares the count raised by
 * increaseShowCount with that limit.
 */
package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.InterstitialManager;
import com.talrira.fsadsdk.advertising.json.ApplicationInfo;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

public abstract class InterstitialProvider {

	/**
	 * Numeric network IDs; setProviderID stores one per instance.
	 */
	public static final int INTERSTITIAL_PROVIDER_ADMOB = 1;
	public static final int INTERSTITIAL_PROVIDER_CHARTBOOST = 2;
	public static final int INTERSTITIAL_PROVIDER_FACEBOOK = 3;
	public static final int INTERSTITIAL_PROVIDER_INNERACTIVE = 4;
	public static final int INTERSTITIAL_PROVIDER_LEADBOLT = 5;
	public static final int INTERSTITIAL_PROVIDER_MILLENNIAL = 6;
	public static final int INTERSTITIAL_PROVIDER_MOPUB = 7;
	public static final int INTERSTITIAL_PROVIDER_SMAATO = 8;
	public static final int INTERSTITIAL_PROVIDER_INMOBI = 9;
	
	/**
	 * Default limit, kept unless create finds a positive limit in the app info.
	 */
	private static final int INTERSTITIAL_SHOW_COUNT = 3; 
	
	private int mShowCount = 0;
	private int mMaximumShowCount = INTERSTITIAL_SHOW_COUNT;
	private boolean mForceStayOnCurrentProvider = false;
	
	private int mProviderID;
	
	protected InterstitialManager mInterstitialManager = null;
	protected InterstitialListener listener = null;
	
	public void increaseShowCount(){
		mShowCount++;
	}
	
	/**
	 * The debug flag overrides the limit.
	 */
	public boolean canShow(){
		
		// With a limit of 3, counts 0, 1 and 2 pass and count 3 fails unless the debug flag is
		// set; nothing in this class lowers mShowCount.
		return mShowCount < mMaximumShowCount || mForceStayOnCurrentProvider;
	}
	
	//FOR DEBUG PURPOSES ONLY
	public void _debugForceStayOnCurrentProvider(boolean val){
		mForceStayOnCurrentProvider = val;
	}
	
	private void setShowLimit(int limit){
		AdUtils.log("Show limit changed to " + limit + " for " + getName());
		mMaximumShowCount = limit;
	}
	
	public void setProviderID(int id){
		mProviderID = id;
	}
	
	public int getProviderID(){
		return mProviderID;
	}

	public abstract String getName();
	public abstract void setName(String name);

	public abstract void onPause();
	
	public abstract void onResume(Activity activity);

	public abstract void loadInterstitial();
	
	public abstract void initialise();
		
	public void interstitialPause(){ }

	public void interstitialResume(){ }
	public void interstitialClose(){}
	public void interstitialCreate(boolean isPad){}
	
	public void show(){ }

	/**
	 * Number 0 leaves the name alone; number 1 turns "mopubInt" into "mopubInt2", and number 2
	 * turns it into "mopubInt3".
	 */
	public void updateName(int number){
		
		if(number > 0){
			String providerName = getName();
			
			providerName += (number + 1);
			setName(providerName);
		}
		
	}
	
	public void setManager(InterstitialManager manager){
		mInterstitialManager = manager;
	}

	public void create(AdManager adManager){
        
		IResultContainer container = adManager.getContainer();

		if(container != null){
			
			ApplicationInfo appInfo = container.getApplicationInfo();
			
			if(appInfo != null){
				
				int limit = appInfo.getProviderShowLimit(getName());
				
				// A zero or negative limit leaves the current maximum in place.
				if(limit > 0){
					setShowLimit(limit);
				}else{
					AdUtils.log("Show limit read failed");
				}
			}
		}
		
		// initialise runs even when the container or app info is missing.
		initialise();
	}
}
