/*
 * Stand-in for the Facebook sign-in SDK: the answer to a Graph request.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private JSONObject mJSONObject;

	GraphResponse(JSONObject json) {
		mJSONObject = json;
	}

	/**
	 * The answer's JSON, or null when the request failed.
	 */
	public JSONObject getJSONObject() {
		return mJSONObject;
	}
}
