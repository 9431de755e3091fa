package com.talrira.fsadsdk.advertising;

/**
 * Told when a cross promotion has been loaded and can be shown.
 */
public interface ICrossPromotionListener {
	public void onCrossPromotionLoaded();
}
