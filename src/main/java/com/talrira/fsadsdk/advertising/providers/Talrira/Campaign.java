package com.talrira.fsadsdk.advertising.providers.Talrira;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One house banner campaign from the ad server's campaigns JSON. Every key is required except
 * "display_time".
 */
public class Campaign {

	private String guid;
	private String identifier;
	private String adImage;
	private String clickLink;
	private int maxShowTimes;
	private int startCount;
	/**
	 * Integer.MIN_VALUE when the campaign gives no display time.
	 */
	private int displayTime = Integer.MIN_VALUE;

	public Campaign(JSONObject json) throws JSONException {
		guid = json.getString("guid");
		identifier = json.getString("identifier");
		adImage = json.getString("image");
		clickLink = json.getString("click_url");
		maxShowTimes = json.getInt("max_show_times");
		startCount = json.getInt("start_count");
		if (json.has("display_time")) {
			displayTime = json.getInt("display_time");
		}
	}

	public String getGuid() {
		return guid;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getAdImage() {
		return adImage;
	}

	public String getClickLink() {
		return clickLink;
	}

	public int getMaxShowTimes() {
		return maxShowTimes;
	}

	public int getStartCount() {
		return startCount;
	}

	/**
	 * Display time in seconds.
	 */
	public int getDislayTime() {
		return displayTime;
	}
}
