/*
 * Holds cross-promotions parsed from a JSON array, each built as an inner CrossPromotion from one
 * array element under the given format version. Promotions are kept in parse order and sorted by
 * position when read through getCrossPromotions. Version 3 and above reads an HTML layout with
 * placement and reshow fields, while lower versions read title, description, image and active
 * fields.
 */
package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionCollection {

	/**
	 * Package-visible list that addPromotion appends to, and that getCrossPromotions sorts in
	 * place.
	 */
	ArrayList<CrossPromotion> promotions = new ArrayList<CrossPromotion>();

	public CrossPromotionCollection(JSONArray promotioncollection, int jsonver) {
		super();
		this.parseJson(promotioncollection, jsonver);

	}

	/**
	 * A non-object element ends the loop. Promotions added before it are kept. A promotion whose
	 * type names no PromotionType is skipped.
	 */
	private void parseJson(JSONArray json, int version) {
		try {
			Log.e("", "parsing json array, length " + json.length());
			for (int j = 0; j < json.length(); j++) {
				JSONObject o = json.getJSONObject(j);
				try {
					this.addPromotion(new CrossPromotion(o, version));
				}
				catch (IllegalArgumentException e) {
					AdUtils.log(e.getMessage());
				}
			}
		}
		catch (JSONException e) {
			AdUtils.log(e.getMessage());
		}
	}

	public void addPromotion(CrossPromotion setting) {
		promotions.add(setting);
	}

	/**
	 * Sorts the stored list in place by position and returns that same list, so callers see and
	 * can change it; ties keep their insertion order because Collections.sort is stable.
	 */
	public List<CrossPromotion> getCrossPromotions() {
		Collections.sort(promotions);
		return promotions;
	}

	public boolean hasPromotions() {
		return promotions.size() > 0;
	}

	public enum PromotionType {
		NORMAL, REWARD, HTML,
	}

	public class CrossPromotion implements Comparable<CrossPromotion> {
		/**
		 * Format version at which promotion JSON switches to the HTML layout; versions below it
		 * use the older keys.
		 */
		private static final int HTML_CROSS_PROMOTION_JSON_VERSION = 3;

		private String htmlString;
		private String title = "";
		private String description = "";
		private String clickUrl = "";
		private String image = "";
		private String guid = "";
		private String identifier = "";
		private String dialogTitle = "";
		private String cpuArchitecture = "";
		private String imageData = "";
		private PromotionType promotionType = PromotionType.NORMAL;
		private boolean active = false;
		private String targetPackageName = null;
		private int versionNumber = 0;
		private int resolutionWidth = 0;
		private int resolutionHeight = 0;
		private int ramAmount = 0;
		private int rewardAmount = 0;
		/**
		 * Sort key for compareTo, where lower values come first.
		 */
		private int position = 0;
		private int startCount = 0;
		
		private int promotionPlacement = 0;
		private int reshowTime = 0;

		private boolean unitySupport = false;
		
		/**
		 * Set by setNotNow and never cleared by this class.
		 */
		private boolean notNow = false;

		protected CrossPromotion(JSONObject promotion, int version) {
			super();
			Log.e("", "promotion created, doing parse with version " + version);
			this.parseJson(promotion, version);
		}
		
		public void setNotNow() {
			notNow = true;
		}
		
		public boolean notNow() {
			return notNow;
		}

		/**
		 * Keys are read in order, and a missing one throws and leaves every later field at its
		 * default. "type" must name a PromotionType in any case, e.g. "reward" gives REWARD.
		 * Otherwise valueOf throws IllegalArgumentException, which this catch does not take, and the
		 * collection skips the promotion.
		 */
		private void parseJson(JSONObject json, int version) {
			try {
				if (version < HTML_CROSS_PROMOTION_JSON_VERSION) {
					this.title = json.getString("title");
					this.dialogTitle = json.getString("dialog_title");
					this.description = json.getString("description");
					this.clickUrl = json.getString("click_url");
					this.image = json.getString("promotion_image");
					this.guid = json.getString("guid");
					this.identifier = json.getString("identifier");
					this.imageData = json.getString("image_data");
					this.active = json.getBoolean("active");
					this.position = json.getInt("position");
					this.startCount = json.getInt("start_count");
					this.targetPackageName = json.getString("targetPackageName");
					// "reward" is optional, and without it rewardAmount stays 0.
					if (json.has("reward")) {
						this.rewardAmount = json.getInt("reward");
					}
					String typeStr = json.getString("type");
					if (!typeStr.equals(null)) {
						this.promotionType = PromotionType.valueOf(typeStr.toUpperCase());
					}
				} else {
					// In this layout title, description, image, identifier, dialog title and image
					// data keep "" and active stays false.
					this.guid = json.getString("guid");
					this.position = json.getInt("position");
					this.startCount = json.getInt("start_count");
					this.targetPackageName = json.getString("targetPackageName");
					this.htmlString = json.getString("html");
					this.clickUrl = json.getString("click_url");
					this.promotionPlacement = json.getInt("promo_placement");
					this.reshowTime = json.getInt("reshow");
					
					if (json.has("reward")) {
						this.rewardAmount = json.getInt("reward");
					}
					String typeStr = json.getString("type");
					if (!typeStr.equals(null)) {
						this.promotionType = PromotionType.valueOf(typeStr.toUpperCase());
					}
					
				}
			}
			catch (JSONException e) {
				Log.e("fsad-sdk", "Json parse error " + e);
			}
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getClickUrl() {
			return clickUrl;
		}

		public String getImage() {
			return image;
		}

		public String getGuid() {
			return guid;
		}

		public String getIdentifier() {
			return identifier;
		}

		public String getCpuArchitecture() {
			return cpuArchitecture;
		}

		public int getRamAmount() {
			return ramAmount;
		}

		public int getResolutionHeight() {
			return resolutionHeight;
		}

		public int getResolutionWidth() {
			return resolutionWidth;
		}

		public int getVersionNumber() {
			return versionNumber;
		}

		public boolean getUnitySupport() {
			return unitySupport;
		}

		public String getDialogTitle() {
			return dialogTitle;
		}

		public String getImageData() {
			return imageData;
		}

		public String getHtmlString() {
			return htmlString;
		}

		/**
		 * unitySupport starts false and no code in this class sets it, so this returns true
		 * without asking DeviceCapabilities.
		 */
		public boolean matchesCapabilities() {
			return (!unitySupport || DeviceCapabilities.isUnitySupported());
		}

		public PromotionType getPromotionType() {
			return promotionType;
		}

		public int getRewardAmount() {
			return rewardAmount;
		}

		public boolean isActive() {
			return active;
		}

		public int getStartCount() {
			return startCount;
		}
		
		public int getPromotionPlacement() {
			return promotionPlacement;
		}
		
		public int getReshowTime() {
			return reshowTime;
		}

		public String getTargetPackageName() {
			return targetPackageName;
		}

		@Override
		public int compareTo(CrossPromotion another) {
			// Compares positions directly rather than subtracting them, so values near the int
			// limits cannot overflow; e.g. positions 2 and 5 give -1.
			return this.position < another.position ? -1
					: this.position == another.position ? 0 : 1;
		}
	}

}
