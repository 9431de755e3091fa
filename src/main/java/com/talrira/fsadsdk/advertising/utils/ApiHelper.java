package com.talrira.fsadsdk.advertising.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the GET URLs of the ad server. The base address ends with '/', the values are
 * URL-encoded, and the additional parameters are appended as given (they start with '&').
 */
public class ApiHelper {
	private static final String STARTUP_REQUEST_PATH = "api/startup_request";
	private static final String PROMO_CLICK_PATH = "api/promo_click";
	private static final String PROMO_IMAGE_PATH = "api/promo_image";
	private static final String AD_CLICK_PATH = "api/ad_click";
	private static final String AD_IMAGE_PATH = "api/ad_image";
	private static final String CAMPAIGNS_PATH = "api/campaigns";

	/**
	 * Startup request, answered with the provider priorities, settings and promotions
	 */
	public static String getStartUpRequestUrl(String baseAddress, String packageName, String locale, String version,
			String platform, int startCount, int currentVersionStartCount, String additionalParams) {
		return baseAddress + STARTUP_REQUEST_PATH
				+ "?package_name=" + encode(packageName)
				+ "&locale=" + encode(locale)
				+ "&version=" + encode(version)
				+ "&platform=" + encode(platform)
				+ "&startCount=" + startCount
				+ "&currentversionstartcount=" + currentVersionStartCount
				+ additionalParams;
	}

	/**
	 * Counts a click on a cross promotion
	 */
	public static String getPromoIncrementUrl(String baseAddress, String guid, String country, String platform,
			String additionalParams) {
		return getCountingUrl(baseAddress, PROMO_CLICK_PATH, guid, null, country, platform, additionalParams);
	}

	/**
	 * Counts a shown image of a cross promotion
	 */
	public static String getPromotionsImageUrl(String baseAddress, String guid, String image, String country,
			String platform, String additionalParams) {
		return getCountingUrl(baseAddress, PROMO_IMAGE_PATH, guid, image, country, platform, additionalParams);
	}

	/**
	 * Counts a click on a house banner
	 */
	public static String getAdIncrementUrl(String baseAddress, String guid, String country, String platform,
			String additionalParams) {
		return getCountingUrl(baseAddress, AD_CLICK_PATH, guid, null, country, platform, additionalParams);
	}

	/**
	 * Counts a shown image of a house banner
	 */
	public static String getAdvertImageUrl(String baseAddress, String guid, String image, String country,
			String platform, String additionalParams) {
		return getCountingUrl(baseAddress, AD_IMAGE_PATH, guid, image, country, platform, additionalParams);
	}

	// guid, the image where given, locale=country and platform, then the additional parameters
	private static String getCountingUrl(String baseAddress, String path, String guid, String image, String country,
			String platform, String additionalParams) {
		return baseAddress + path + "?guid=" + encode(guid) + (image != null ? "&image=" + encode(image) : "")
				+ "&locale=" + encode(country) + "&platform=" + encode(platform) + additionalParams;
	}

	/**
	 * Campaigns of the house banner
	 */
	public static String getCampaignsUrl(String baseAddress, String packageName, String locale, String version,
			String platform, String additionalParams) {
		return baseAddress + CAMPAIGNS_PATH
				+ "?package_name=" + encode(packageName)
				+ "&locale=" + encode(locale)
				+ "&platform=" + encode(platform)
				+ "&version=" + encode(version)
				+ additionalParams;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
