/*
 * Fetches the house banner campaigns on an AsyncTask. doInBackground builds the campaigns URL from
 * the AdManager passed to execute, sends a GET, and parses the "campaigns" array into Campaign
 * objects. onPostExecute then passes the list to the provider's start. A non-200 status or a
 * network or JSON error still produces a list, which may be empty, so start runs on every
 * completed load.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.os.AsyncTask;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.providers.Talrira.Campaign;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets the house banner campaigns for the app from the ad server and hands them to the
 * provider. Without an answer the provider gets an empty list and reports failure.
 */
public class TalriraAdLoader extends AsyncTask<AdManager, Void, List<Campaign>> {

	private AdProviderFs mProvider;

	public TalriraAdLoader(AdProviderFs provider) {
		mProvider = provider;
	}

	@Override
	protected List<Campaign> doInBackground(AdManager... adManagers) {
		List<Campaign> campaigns = new ArrayList<Campaign>();
		try {
			// Only the first AdManager is used; running execute with no argument throws here,
			// which ends in the catch with an empty list.
			AdManager adManager = adManagers[0];
			// The device locale's country code, such as "GB", is what the server receives as
			// locale.
			String locale = adManager.getActivity().getResources().getConfiguration().locale.getCountry();
			String uri = ApiHelper.getCampaignsUrl(adManager.getBaseAddress(), adManager.getPackageName(),
					locale, String.valueOf(adManager.getCurrentVersionCode()), adManager.getPlatformName(),
					adManager.getAdditionalParameters());

			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse httpresponse = client.execute(new HttpGet(uri));
			// Any status other than 200, such as 404 or 500, returns the empty list without
			// reading the body.
			if (httpresponse.getStatusLine().getStatusCode() != 200) {
				AdUtils.log("Campaigns response code is " + httpresponse.getStatusLine().getStatusCode());
				return campaigns;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpresponse.getEntity().getContent(), "UTF-8"));
			StringBuilder json = new StringBuilder();
			String line;
			// Lines are joined with no separator, which JSON parsing does not need.
			while ((line = reader.readLine()) != null) {
				json.append(line);
			}
			reader.close();

			// A campaign that fails to parse ends the loop; the ones before it are kept.
			JSONArray array = new JSONObject(json.toString()).getJSONArray("campaigns");
			for (int i = 0; i < array.length(); i++) {
				campaigns.add(new Campaign(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			AdUtils.log("Error getting campaigns: " + e.getMessage());
		}
		return campaigns;
	}

	@Override
	protected void onPostExecute(List<Campaign> campaigns) {
		// Runs on the UI thread, so start can touch views.
		mProvider.start(campaigns);
	}
}
