/*
 * Reads an application's ad configuration from JSON: the banner, interstitial and video provider
 * priority strings, numbered video groups, and per-provider settings. The getters return the
 * parsed values, or null strings and -1 when parsing failed.
 */
package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInfo {
	private JSONObject mProviderSettings;
	private String mBannerPriorityList = null;
	private String mInterstitialPriorityList = null;
	private String mVideoPriorityList = null;
	private ArrayList<String> mVideoGroupPriorities = new ArrayList<String>();

	public ApplicationInfo(JSONObject json) {
		super();
		try {
			// A missing "provider_settings" throws before parseJson runs, so every priority string
			// stays null and mProviderSettings stays null.
			JSONObject providerSettings = json.getJSONObject("provider_settings");
			parseJson(json, providerSettings);
			mProviderSettings = providerSettings;
		}
		catch(JSONException e) {
			e.printStackTrace();
			Log.e("", "Failed to parse JSON in applicationInfo");
		}
	}
	
	private void parseJson(JSONObject appJson, JSONObject json) {
		try {
			// Keys are read in order, so a missing "providers_int" keeps the banner list but
			// leaves it and every later field unset.
			mBannerPriorityList = appJson.getString("providers");
			mInterstitialPriorityList = appJson.getString("providers_int");
			mVideoPriorityList = appJson.getString("providers_vid");
			
			JSONObject videoGroups = appJson.getJSONObject("providers_vid_groups");
			// Group keys start at group_1 and must be consecutive: with group_1, group_2 and
			// group_4 present, only the first two are read.
			int i = 1;
			while (true) {
				if (videoGroups.has("group_"+i)) {
					mVideoGroupPriorities.add(videoGroups.getString("group_"+i));
					i++;
				}
				else {
					break;
				}
			}
			AdUtils.log("INT PRIO " + mInterstitialPriorityList);
			AdUtils.log("VIDEO PRIO "+mVideoPriorityList);
		}
		catch(JSONException e) {
			Log.d("fsad-sdk", e.getMessage());
		}
	}
	
	/**
	 * Returns -1 when the provider or its showLimit key is absent, e.g. settings
	 * {"x":{"showLimit":3}} give 3 for "x" and -1 for "y".
	 */
	public int getProviderShowLimit(String providerName) {
		// provider settings are missing when the application JSON could not be parsed
		if (mProviderSettings == null) {
			return -1;
		}
		try {
			JSONObject providerSettings = mProviderSettings.getJSONObject(providerName);
			try {
				return providerSettings.getInt("showLimit");
			}
			catch(JSONException ee) {
				Log.e("", "couldnt find showlimit from JSON");
			}
			
		}
		catch(JSONException e) {
			Log.e("", "couldnt find provider from JSON");
		}
		return -1;
	}
	
	/**
	 * Returns 60 for any provider name.
	 */
	public int getBannerProviderTimeout(String providerName) {
		return 60;
	}
	
	public String getBannerPriorityList() {
		return mBannerPriorityList;
	}
	
	public String getVideoPriorityList() {
		return mVideoPriorityList;
	}

	public String getInterstitialPriorityList() {
		return mInterstitialPriorityList;
	}

	/**
	 * Returns the live list, so a caller's changes show up in later calls.
	 */
	public ArrayList<String> getVideoGroupPriorities() {
		return mVideoGroupPriorities;
	}
	
}
