package com.talrira.fsadsdk.advertising.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talrira.fsadsdk.advertising.BannerSize;

import java.util.Map;
import java.util.TreeMap;

/**
 * Logging stays silent until logEnabled is set to true.
 */
public class AdUtils {

	public static boolean logEnabled = false;
	
	public static BannerSize getBannerSize(Activity activity, int screenWidthDefinition)
	{
	    // Keys are minimum screen widths in pixels, stored as strings and parsed back to int for
	    // the comparison. They are kept largest first, so the first key the width meets gives the
	    // largest banner that fits.
	    Map<String, BannerSize> adSpaceMap = new TreeMap<String, BannerSize>((a, b) -> Integer.parseInt(b) - Integer.parseInt(a));
	    
	    adSpaceMap.put("480", new BannerSize(320,50, 0));
	    adSpaceMap.put("680", new BannerSize(480,60, 1));
	    adSpaceMap.put("1000", new BannerSize(728,90, 2));
	    adSpaceMap.put("10000", new BannerSize(768,90, 3));
	    
	    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
	    
	    for (String i : adSpaceMap.keySet()) {
	    	
	    	log("is " + (metrics.widthPixels)+ " < " + Integer.parseInt(i));
	        if (((metrics.widthPixels)) >= Integer.parseInt(i)){
	        	log("Returning: " + adSpaceMap.get(i));
	        	return adSpaceMap.get(i);
	        }
	    }
	    log("Returning thid: " + adSpaceMap.get("480"));
	    // Used when the width is below every key. For example, a 320 px screen gets 320x50.
	    return adSpaceMap.get("480");
	}
	
	public static void log(String message){
		// Null messages are dropped. Everything else goes to logcat under the tag "fsad-sdk".
		if(message != null && logEnabled){
            Log.d("fsad-sdk",message);
		}
	}
}
