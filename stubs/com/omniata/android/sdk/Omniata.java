/*
 * Stand-in for the Omniata analytics SDK. It keeps what it is told (api key, user id, the billing
 * system id, the tracked events with their arguments, revenue and the push setting) in memory and
 * logs it; nothing leaves the machine.
 */
package com.omniata.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Omniata {

	private static final String TAG = "Omniata";

	private static String sApiKey;
	private static String sUserId;
	private static String sBillingSystemId;
	private static final ArrayList<JSONObject> sEvents = new ArrayList<JSONObject>();
	private static String sPushProjectId;

	public static synchronized void initialize(Context context, String apiKey, String userId, String billingSystemId) {
		sApiKey = apiKey;
		sUserId = userId;
		sBillingSystemId = billingSystemId;
		Log.d(TAG, "initialize api key " + apiKey + ", user " + userId + ", billing system " + billingSystemId);
	}

	public static void track(String event) {
		track(event, new JSONObject());
	}

	/**
	 * Keeps the event as {"event": name, "user": user id, "arguments": arguments}.
	 */
	public static synchronized void track(String event, JSONObject arguments) {
		JSONObject entry = new JSONObject();
		try {
			entry.put("event", event);
			entry.put("user", sUserId);
			entry.put("arguments", arguments);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sEvents.add(entry);
		Log.d(TAG, "track " + entry);
	}

	public static void trackLoad() {
		track("load");
	}

	public static void trackRevenue(double value, String currency) {
		trackRevenue(value, currency, new JSONObject());
	}

	public static void trackRevenue(double value, String currency, JSONObject extraData) {
		JSONObject arguments = new JSONObject();
		try {
			arguments.put("amount", value);
			arguments.put("currency", currency);
			arguments.put("extra", extraData);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		track("revenue", arguments);
	}

	public static synchronized void disablePushNotifications() {
		sPushProjectId = null;
		Log.d(TAG, "push notifications off");
	}

	public static synchronized void enablePushNotifications(String googleProjectId) {
		sPushProjectId = googleProjectId;
		Log.d(TAG, "push notifications on for project " + googleProjectId);
	}
}
