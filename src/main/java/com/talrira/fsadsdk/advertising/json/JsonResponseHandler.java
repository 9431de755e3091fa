/*
 * Parses a server JSON response string into application info, settings and promotions, and stores
 * them in an inner container that getResultContainer returns. The whole parse runs in the
 * constructor, and the "jsonver" value picks the settings and promotion formats.
 */
package com.talrira.fsadsdk.advertising.json;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import org.json.JSONObject;

public class JsonResponseHandler {
	private JsonResultContainer resultContainer = new JsonResultContainer();

	public JsonResponseHandler(final String json) {
		super();
		this.parseJson(json);
	}

	private void parseJson(final String json) {

		AdUtils.log("result is: " + json);
		try {

			
            final JSONObject jsonObj = new JSONObject(json);
            
            // Stays 1 when "jsonver" is missing or not an Integer, e.g. the string "3" fails the
            // cast and leaves 1.
            int jsonVer = 1;
            try {
                    jsonVer = (Integer) jsonObj.get("jsonver");

            }
            catch(Exception e) {
            }
            
            AdUtils.log("Parsing jsonver " + jsonVer);
    		// The parts are set in order inside one try, and the first missing part stops the
    		// rest: without "settings", application info is kept but settings and promotions stay
    		// null.
    		this.resultContainer.setApplicationInfo(new ApplicationInfo(new JSONObject(json).getJSONObject("application")));
    		resultContainer.setSettingCollection(new SettingCollection(new JSONObject(json).getJSONArray("settings"), jsonVer));
            resultContainer.setPromotionCollection(new CrossPromotionCollection(new JSONObject(json).getJSONArray("promotions"), jsonVer));
		}
		catch (Exception e) {
			AdUtils.log("Error parding JSON " + e.getMessage());
		}
	}

	/**
	 * Returns the container even when parsing failed, so any of its getters can return null.
	 */
	public IResultContainer getResultContainer() {
		return resultContainer;
	}

	/**
	 * Its setters are protected, so code outside this package and outside subclasses cannot fill
	 * it.
	 */
	public class JsonResultContainer implements IResultContainer {
		private SettingCollection settingCollection = null;
		private CrossPromotionCollection crossPromotionCollection = null;
		private ApplicationInfo applicationInfo = null;

		protected JsonResultContainer() {
			super();
		}

		protected void setApplicationInfo(ApplicationInfo applicationInfo) {
			this.applicationInfo = applicationInfo;
		}

		protected void setSettingCollection(SettingCollection settingsCollection) {

			settingCollection = settingsCollection;
		}

		protected void setPromotionCollection(CrossPromotionCollection promotionCollection) {
			crossPromotionCollection = promotionCollection;
		}

		@Override
		public ApplicationInfo getApplicationInfo() {
			return applicationInfo;
		}

		@Override
		public SettingCollection getSettings() {
			return settingCollection;
		}

		@Override
		public CrossPromotionCollection getPromotions() {
			return crossPromotionCollection;
		}
	}
}
