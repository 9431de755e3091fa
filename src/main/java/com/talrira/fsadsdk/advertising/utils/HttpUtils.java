package com.talrira.fsadsdk.advertising.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Plain HTTP calls of the SDK.
 */
public class HttpUtils {

	/**
	 * Sends a GET to the url on a thread of its own, so it can be called from the UI thread.
	 * The answer is only logged.
	 */
	public static void callUrl(final String url) {
		new Thread() {
			public void run() {
				try {
					AdUtils.log("GET: " + url);
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(new HttpGet(url));

					String line = null;
					if (httpResponse.getEntity() != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								httpResponse.getEntity().getContent(), "UTF-8"));
						line = reader.readLine();
					}
					AdUtils.log("Response code is " + httpResponse.getStatusLine().getStatusCode() + ": " + line);
				} catch (Exception e) {
					AdUtils.log("Could not call " + url + ": " + e.getMessage());
				}
			}
		}.start();
	}
}
