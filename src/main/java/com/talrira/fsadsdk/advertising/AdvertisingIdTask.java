/*
 * Fetches the Google advertising ID on a background thread, then on the UI thread saves it and the
 * limit-ad-tracking flag into ApplicationSettings. Any failure is only logged and leaves the
 * stored values as they were.
 */
package com.talrira.fsadsdk.advertising;

import android.os.AsyncTask;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdTask extends AsyncTask<Void, AdvertisingIdClient.Info, AdvertisingIdClient.Info> {
	private AdManager mAdManager;
	public AdvertisingIdTask(AdManager adManager) {
		mAdManager = adManager;
	}
	
    /**
     * Runs off the UI thread because getAdvertisingIdInfo blocks. Any exception leaves adInfo null
     * for onPostExecute.
     */
    protected AdvertisingIdClient.Info doInBackground(Void... unused) {
      AdvertisingIdClient.Info adInfo = null;
		try {
      AdUtils.log("Async: Retrieving advertising id info");
      adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mAdManager.getActivity());
		} catch (Exception e) {
	      AdUtils.log ("Error getting advertising ID info: " + e.getMessage());
		}		
      return adInfo;
    }

    protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
        try {
        	// Null means the lookup failed, so nothing is stored. Otherwise the flag is stored as
        	// "1" when limited tracking is on and "0" when it is off.
        	if(adInfo != null) {
        		AdUtils.log("ASync: putting advertising id into prefs - ID = " + adInfo.getId());
        		ApplicationSettings.setValue(mAdManager.getActivity(), "AdvertisingId", adInfo.getId());
        		ApplicationSettings.setValue(mAdManager.getActivity(), "LimitedTracking", (adInfo.isLimitAdTrackingEnabled() ? "1" : "0"));
        	}
		} catch (Exception e) {
	      AdUtils.log ("Error getting advertising ID info: " + e.getMessage());
		}
    }


}
