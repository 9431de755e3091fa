/*
 * Supplies empty results in place of a parsed response: application info from an empty object, and
 * settings and promotions with no entries. Each call builds a new object.
 */
package com.talrira.fsadsdk.advertising.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmptyJsonResultContainer implements IResultContainer {
	
	public EmptyJsonResultContainer() {
		super();
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		// The empty object has no "provider_settings", so the priority lists are null and every
		// show limit is -1.
		return new ApplicationInfo(new JSONObject());
	}

	@Override
	public SettingCollection getSettings() {
		return new SettingCollection(new JSONArray());
	}

	@Override
	public CrossPromotionCollection getPromotions() {
		return new CrossPromotionCollection(new JSONArray(), 0);
	}

}
