/*
 * Stand-in for the Facebook sign-in SDK: the outcome of a successful login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private AccessToken mAccessToken;

	LoginResult(AccessToken accessToken) {
		mAccessToken = accessToken;
	}
}
