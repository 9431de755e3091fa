/*
 * Stand-in for the Facebook sign-in SDK: a Graph request for the signed-in user ("me"). There is
 * one stand-in user; with an access token the answer is that user's JSON, cut to the fields asked
 * for in the "fields" parameter (all of them when none are asked for); without one the answer has
 * no JSON. It is posted to the callback on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {

		void onCompleted(JSONObject object, GraphResponse response);
	}

	private AccessToken mAccessToken;
	private GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		mAccessToken = accessToken;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject json = mAccessToken != null ? me() : null;
				mCallback.onCompleted(json, new GraphResponse(json));
			}
		});
	}

	private JSONObject me() {
		try {
			JSONObject user = new JSONObject();
			user.put("id", "100000000000001");
			user.put("name", "Stand-in User");
			user.put("email", "standin.user@example.com");
			JSONArray friends = new JSONArray();
			friends.put(new JSONObject().put("id", "100000000000002").put("name", "Stand-in Friend One"));
			friends.put(new JSONObject().put("id", "100000000000003").put("name", "Stand-in Friend Two"));
			user.put("friends", new JSONObject().put("data", friends));

			String fields = mParameters.getString("fields");
			if (fields == null) {
				return user;
			}
			JSONObject answer = new JSONObject();
			for (String field : fields.split(",")) {
				if (user.has(field.trim())) {
					answer.put(field.trim(), user.get(field.trim()));
				}
			}
			return answer;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
