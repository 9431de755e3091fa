package com.talrira.fsadsdk.advertising.json;

/**
 * Parts of the startup response of the ad server.
 */
public interface IResultContainer {
	public ApplicationInfo getApplicationInfo();

	public SettingCollection getSettings();

	public CrossPromotionCollection getPromotions();
}
