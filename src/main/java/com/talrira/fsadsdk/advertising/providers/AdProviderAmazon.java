/*
 * Amazon Mobile Ads banner provider: createInternal registers the app key, applies the logging and
 * testing switches, builds an AdLayout, adds it to the AdManager's target layout with the base
 * class's adParams, and starts a load. The listener callbacks pass load success or failure to the
 * base onAdViewSuccess and onAdViewFailed. Show and hide toggle the view's visibility, refresh
 * loads again into the same view, close destroys and removes it, and pause and resume do nothing.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

public class AdProviderAmazon extends AdProvider implements AdListener {

	private AdLayout adView;
	private String appKey;
	
	public AdProviderAmazon(String key)
	{
		appKey = key;
	}
	
	public AdProviderAmazon(String key, boolean loadOnlyOnPortrait)
	{
		appKey = key;
		// Sets the base class portraitOnly flag together with the key.
		this.portraitOnly = loadOnlyOnPortrait;
	}

	private String mProviderName = "amazon";
	
	@Override
	public void setName(String name) {
		mProviderName = name;
	}
	
	@Override
	public String getName() {
		return mProviderName;
	}

	@Override
	public void createInternal(boolean isTesting) {
		try
        {
			
			// An earlier view is destroyed and removed first, so a repeated create does not leave
			// two layouts in the target.
			if (adView != null)
			{
				closeInternal();
			}
			AdUtils.log(getName() + " - onProviderCreate");
            AdRegistration.setAppKey(appKey);
            
            if (AdUtils.logEnabled)
            {
            	AdRegistration.enableLogging(true);
            }
            // Testing is only ever switched on here; a later non-test create does not call
            // enableTesting(false).
            if (isTesting)
            	AdRegistration.enableTesting(true);
            
            adView = new AdLayout(getActivity());
            
            // Relies on adParams, which the base create builds before calling this method.
            getAdTarget().addView(adView, adParams);
           
            adView.setContentDescription(getName());
            
           
            AdTargetingOptions adOptions = new AdTargetingOptions();

            adView.setListener(this);
            adView.loadAd(adOptions);
        }
        catch (Exception e)
        {
        	// Any exception during setup is reported as a failed load so the manager can react to
        	// it like any other failure.
        	e.printStackTrace();
        	onAdViewFailed();
        }
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		AdUtils.log("Ad failed to load. Code: " + String.valueOf(error.getCode()) + ", Message: " + error.getMessage());
      
        // A null view means closeInternal already ran, so a late callback for a destroyed view is
        // ignored.
        if (adView != null)
        {
	        AdUtils.log(getName() + " - Ad loading failed - " + error.getMessage());
	        onAdViewFailed();
        }
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties adProperties) {
		AdUtils.log("Amazon onAdLoaded");
        if (adView != null)
        {
	        AdUtils.log(getName() + " - Ad loaded");
	        onAdViewSuccess();
        }
	}

	@Override
	public void onAdCollapsed(Ad ad) {
		
	}

	@Override
	public void onAdDismissed(Ad ad) {
		
	}

	@Override
	public void onAdExpanded(Ad ad) {
		
	}

	@Override
	protected void closeInternal() {
		if(adView != null) 
		{
			adView.destroy();
			// Setting the field to null afterwards makes later show, hide and refresh calls and
			// late listener callbacks do nothing.
			getAdTarget().removeView(adView);
			adView = null;
        }
		
	}

	@Override
	public void hideInternal() {
		if(adView != null) 
		{
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showInternal() {
		if(adView != null) 
		{
			adView.setVisibility(View.VISIBLE);
		}
		
		
	}

	@Override
	protected void pauseInternal() {
	}

	@Override
	protected void resumeInternal() {
		
	}

	@Override
	protected void refreshInternal() {
		// Reloads into the existing view with fresh default targeting; success or failure again
		// arrives through the listener methods.
		if(adView != null) 
		{
	       adView.loadAd(new AdTargetingOptions());
	    }
		
	}
}
