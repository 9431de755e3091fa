/*
 * Keeps per-provider impression and click counters in one static instance and posts them as JSON
 * to the ad server's ad_stats path. instance returns null until init runs. The record methods,
 * clearCounters and the copy step in sendStatistics all lock that instance, so counting from any
 * thread can overlap a send. sendStatistics copies the counters, posts the copy on a new thread,
 * and on a 200 answer subtracts the copy, so counts added during the request are kept.
 */
package com.talrira.fsadsdk.statistics;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;

/**
 * Counts the impressions and clicks of each banner provider and sends them to the ad server.
 */
public class AdStatisticRecorder {
	private static final String AD_STATS_PATH = "api/ad_stats";

	/**
	 * Each init call replaces it, so instance then returns a new recorder with empty counters.
	 */
	private static AdStatisticRecorder mInstance = null;

	private AdManager mAdManager;
	private String mPackageName;

	/**
	 * Holds only nonzero counts, because increment removes a provider whose count reaches 0.
	 */
	private Map<String, Integer> mImpressions = new HashMap<String, Integer>();
	private Map<String, Integer> mClicks = new HashMap<String, Integer>();

	private AdStatisticRecorder(AdManager adManager, String packageName) {
		mAdManager = adManager;
		mPackageName = packageName;
	}

	public static void init(AdManager adManager, String packageName) {
		mInstance = new AdStatisticRecorder(adManager, packageName);
	}

	public static AdStatisticRecorder instance() {
		return mInstance;
	}

	public synchronized void recordImpression(String provider) {
		increment(mImpressions, provider, 1);
	}

	public synchronized void recordClick(String provider) {
		increment(mClicks, provider, 1);
	}

	public synchronized void clearCounters() {
		mImpressions.clear();
		mClicks.clear();
	}

	/**
	 * Posts the counters to the ad server on a thread of its own. On a 200 answer the sent counts
	 * are taken off the counters; what was counted meanwhile is kept.
	 */
	public void sendStatistics() {
		final Map<String, Integer> impressions;
		final Map<String, Integer> clicks;
		synchronized (this) {
			// With nothing counted, no request is made.
			if (mImpressions.isEmpty() && mClicks.isEmpty()) {
				return;
			}
			// The copies are taken under the lock, and the thread works only on them, so recording
			// can go on during the request.
			impressions = new HashMap<String, Integer>(mImpressions);
			clicks = new HashMap<String, Integer>(mClicks);
		}

		// Read on the calling thread before the request thread starts.
		final String url = mAdManager.getBaseAddress() + AD_STATS_PATH;
		final String platform = mAdManager.getPlatformName();

		new Thread() {
			public void run() {
				try {
					// "providers" holds { name: { "impressions": n, "clicks": n } }
					Set<String> names = new HashSet<String>(impressions.keySet());
					names.addAll(clicks.keySet());

					JSONObject providersObject = new JSONObject();
					for (String name : names) {
						providersObject.put(name, countersOf(name, impressions, clicks));
					}

					JSONObject dataObject = new JSONObject();
					dataObject.put("package_name", mPackageName);
					dataObject.put("platform", platform);
					dataObject.put("providers", providersObject);

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("data", dataObject);

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url);
					httpPost.addHeader("content-type", "application/json");
					httpPost.setEntity(new StringEntity(jsonObject.toJSONString()));

					AdUtils.log("POST: " + url + " " + jsonObject.toJSONString());

					HttpResponse httpResponse = httpClient.execute(httpPost);
					AdUtils.log("Response code is " + httpResponse.getStatusLine().getStatusCode());

					// Subtracting instead of clearing keeps counts recorded during the request.
					// For example, if 5 impressions are sent and 2 more arrive meanwhile, the
					// counter goes from 7 to 2. On any other status, or on an exception, the
					// counters are left as they are and sent again on the next call.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						synchronized (AdStatisticRecorder.this) {
							for (Map.Entry<String, Integer> entry : impressions.entrySet()) {
								increment(mImpressions, entry.getKey(), -entry.getValue());
							}
							for (Map.Entry<String, Integer> entry : clicks.entrySet()) {
								increment(mClicks, entry.getKey(), -entry.getValue());
							}
						}
					}
				} catch (Exception e) {
					AdUtils.log("Could not send ad statistics: " + e.getMessage());
				}
			}
		}.start();
	}

	@Override
	public synchronized String toString() {
		return "impressions " + mImpressions + " clicks " + mClicks;
	}

	/**
	 * Adds amount to the counter of the provider; a counter reaching 0 is removed.
	 */
	private static void increment(Map<String, Integer> counters, String provider, int amount) {
		Integer count = counters.get(provider);
		int value = (count == null ? 0 : count.intValue()) + amount;
		// For example, a counter of 3 with an amount of -3 gives 0, so the key is removed and the
		// isEmpty check in sendStatistics sees nothing pending.
		if (value == 0) {
			counters.remove(provider);
		} else {
			counters.put(provider, value);
		}
	}

	private static JSONObject countersOf(String name, Map<String, Integer> impressions, Map<String, Integer> clicks) {
		JSONObject counters = new JSONObject();
		// A count missing from the copy is written as 0.
		counters.put("impressions", impressions.containsKey(name) ? impressions.get(name) : 0);
		counters.put("clicks", clicks.containsKey(name) ? clicks.get(name) : 0);
		return counters;
	}
}
