package com.talrira.fsadsdk.advertising;

/**
 * Lets the application decide about the links of house ads and cross promotions.
 */
public interface LinkListener {
	/**
	 * @param link Click link of the ad
	 * @return true if an ad with this link may be shown
	 */
	public boolean canShowAdWithLink(String link);

	/**
	 * @param link Click link of the clicked ad
	 * @return true if the application handled the link, false to open it with ACTION_VIEW
	 */
	public boolean clickAdWithLink(String link);
}
