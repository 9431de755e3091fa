/*
 * Holds name and value settings parsed from a JSON array and looks them up by name, ignoring case.
 * The versioned constructor picks one of three layouts, while the one-argument constructor always
 * takes the lenient name/value parser.
 */
package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingCollection {

	ArrayList<Setting> settings = new ArrayList<Setting>();

	public SettingCollection(JSONArray settingsCollection) {
		super();
		this.parseJson(settingsCollection);
	}
	
	public SettingCollection(JSONArray settingsCollection, int jsonver) {
		super();
		// Version 3 and above treats every key as a setting name, e.g. {"a":"1","b":"2"} gives a=1
		// and b=2; version 2 reads strict "name"/"value" pairs, and anything lower, including 0
		// and negatives, uses the lenient parser.
		if ( jsonver >= 3 ) {
			this.parseJsonV3(settingsCollection);
        }
        else if ( jsonver == 2 ) {
        	this.parseJsonV2(settingsCollection);
        }
        else {
        	this.parseJson(settingsCollection);
		}
	}

	/**
	 * A missing value leaves that field null but the setting is still added; a setting without a
	 * name is skipped, as no lookup can find it. Only a non-object element stops the loop.
	 */
	private void parseJson(JSONArray json) {
		try {
			for (int j = 0; j < json.length(); j++) {
				JSONObject o = json.getJSONObject(j);
				if (o.has("name")) {
					this.addSetting(new Setting(o));
				}
			}
		}
		catch (JSONException e) {
			Log.d("fsad-sdk", e.getMessage());
		}
	}
	
	/**
	 * Unlike parseJson, a missing "name" or "value" throws and stops the loop, keeping only the
	 * settings added before that element.
	 */
	private void parseJsonV2(JSONArray json) {
		AdUtils.log("Parsing JsonV2 " + json);
		try {
			for (int j = 0; j < json.length(); j++) {
				JSONObject o = json.getJSONObject(j);
				String key = o.getString("name");
                String value = o.getString("value");
				this.addSetting(new Setting(key, value));
			}
			AdUtils.log("JsonV2 parse done");
		}
		catch (JSONException e) {
			AdUtils.log("Exception in parseJsonV2");
			Log.d("fsad-sdk", e.getMessage());
		}
	}
	
	private void parseJsonV3(JSONArray json) {
		AdUtils.log("Parsing JsonV3 " + json);
		try {
			for (int j = 0; j < json.length(); j++) {
				JSONObject o = json.getJSONObject(j);
				Iterator<String> keys = o.keys();
				// Every key becomes a setting, so the same name in several objects is stored more
				// than once and getSettingByName returns the first one added.
				while ( keys.hasNext() ) {
                    String key = keys.next();
                    String value = o.getString(key);
                    this.addSetting(new Setting(key, value));
				}
			}
			AdUtils.log("JsonV3 parse done");
		}
		catch (JSONException e) {
			AdUtils.log("Exception in parseJsonV3");
			Log.d("fsad-sdk", e.getMessage());
		}
	}

	public void addSetting(Setting setting) {
		settings.add(setting);
	}

	public List<SettingCollection.Setting> getSettings() {
		return settings;
	}
	
	/**
	 * The first case-insensitive match wins when names repeat; with no match it returns a new
	 * Setting with empty name and value, not null.
	 */
	public Setting getSettingByName(String name) {
		for ( Setting s : settings ) {
			if ( s.getName().equalsIgnoreCase(name) ) {
				return s;
			}
		}
		return new Setting("","");
	}
	
	/**
	 * Uses the same case-insensitive match as getSettingByName, and tells a missing setting apart
	 * from the empty fallback that getSettingByName returns.
	 */
	public boolean settingExistsWithName(String name) {
		boolean foundSetting = false;
		for ( Setting s : settings ) {
			if ( s.getName().equalsIgnoreCase(name) ) {
				foundSetting = true;
				break;
			}
		}
		
		return foundSetting;
	}

	public class Setting {
		private String name;
		private String value;

		public Setting(JSONObject json) {
			super();
			this.parseJson(json);
		}
		
		/**
		 * Lets the collection build settings directly from parsed pairs, and also builds the empty
		 * fallback in getSettingByName.
		 */
		protected Setting(String name, String value) {
			super();
			this.name = name;
			this.value = value;
		}

		private void parseJson(JSONObject json) {
			try {
				this.name = json.getString("name");
				this.value = json.getString("value");
			}
			catch (JSONException e) {
				Log.d("fsad-sdk", e.getMessage());
			}
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
