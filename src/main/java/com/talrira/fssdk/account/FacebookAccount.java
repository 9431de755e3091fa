/*
 * Runs a Facebook login and reports the outcome two ways: as messages to the AccountManager's
 * Handler and to the optional AccountListener. logIn starts the SDK login, but the result arrives
 * only after the host activity forwards onActivityResult into the CallbackManager registered in
 * the constructor. On success, requestData fetches the user's profile from the Graph API and posts
 * a FacebookLoginObject holding the access token and e-mail. On cancel or error, the failure
 * message is posted instead.
 */
package com.talrira.fssdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAccount implements IAccount
{
	private AccountManager.AccountID mAccountID = AccountManager.AccountID.FACEBOOK;

	private Activity mActivity;
	private AccountListener mAccountListener;
	private Handler mAccountMessageHandler;
	private CallbackManager mCallbackManager;
	private String mEmail;

	public FacebookAccount(Activity activity, AccountListener listener, Handler msghandler)
	{
		mActivity = activity;
		mAccountListener = listener;
		
		// The SDK is initialized first because the signature lookup and the LoginManager
		// registration below depend on it.
		FacebookSdk.sdkInitialize(mActivity);

		// Logs the application signature
		String sig = FacebookSdk.getApplicationSignature(activity);
		AccountManager.log("SIGNATURE: "+sig);

		mAccountMessageHandler = msghandler;
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(
			mCallbackManager, 
			new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					AccountManager.log("Facebook login success "+loginResult);
					// Login success is not reported yet. The listener hears of success only after
					// the profile request completes.
					requestData();
				}
				
				@Override
				public void onCancel() {
					// On both cancel and error, the handler is told before the listener. Error
					// passes code 3 to the listener.
					mAccountMessageHandler.sendEmptyMessage(AccountManager.MSG_FACEBOOK_FAILED);
					AccountManager.log("Facebook login cancel");
					if(mAccountListener != null) mAccountListener.onLoginCancelled(mAccountID);
				}

				@Override
				public void onError(FacebookException e) {
					AccountManager.log("Facebook login error "+e);
					mAccountMessageHandler.sendEmptyMessage(AccountManager.MSG_FACEBOOK_FAILED);
					if(mAccountListener != null) mAccountListener.onLoginError(mAccountID, 3);
				}
			});
	}

	@Override
	// Starts log in procedure
	public void logIn()
	{
		AccountManager.log("logging in");
		// The e-mail permission is requested because requestData treats the email field as
		// required.
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends", "email"));
	}
	
	// Request data based on access token
	public void requestData()
	{
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
			new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					JSONObject json = response.getJSONObject();
					// A failed request gives no JSON and returns silently, so neither the handler
					// nor the listener hears anything.
					if(null == json) return;
					try {
						AccountManager.log("FACEBOOK, got "+json.toString());
						// getString throws JSONException if email, id or name is missing, for
						// example when the e-mail permission was declined. The catch only prints
						// the trace, so no login message is sent.
						String mail = json.getString("email");
						String id = json.getString("id");
						String name = json.getString("name");
						mEmail = mail;
						// The friends object must also be present, or the same catch path is
						// taken.
						JSONArray friends = json.getJSONObject("friends").getJSONArray("data");
						int numfriends = 0;
						if(null != friends) {
							numfriends = friends.length();
						}
						
						AccountManager.log("Own data: mail " + mail + " name " + name + " ID: " + id );
						
						String fbToken = AccessToken.getCurrentAccessToken().getToken();
						AccountManager.log("Facebook Access token received");
						
						FacebookLoginObject fbLoginObject = new FacebookLoginObject(fbToken, mEmail);
						Message msg = new Message();
						// The handler receives the token and e-mail wrapped in a
						// FacebookLoginObject, while the listener gets status 103.
						msg.what = AccountManager.MSG_FACEBOOK_LOGIN;
						msg.obj = fbLoginObject;
						mAccountMessageHandler.sendMessage(msg);
						if(mAccountListener != null) mAccountListener.onLoginSuccess(mAccountID, 103);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		Bundle parameters = new Bundle();
		// These fields decide what the callback's JSON contains, including the required email and
		// friends.
		parameters.putString("fields", "id,name,link,email,picture,friends");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	// Must be called in parent activitys onActivityResult.
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Without this forwarding, the login callbacks registered in the constructor never fire.
		if(mCallbackManager != null)
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
