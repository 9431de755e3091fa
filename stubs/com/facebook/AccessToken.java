/*
 * Stand-in for the Facebook sign-in SDK: the access token of the signed-in user.
 */
package com.facebook;

public class AccessToken {

	private static AccessToken sCurrentAccessToken;

	private String mToken;

	public AccessToken(String token) {
		mToken = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		sCurrentAccessToken = accessToken;
	}

	public String getToken() {
		return mToken;
	}
}
