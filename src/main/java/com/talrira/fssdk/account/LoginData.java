/*
 * Keeps the account's login values (email, token, bid, global guid, Facebook token and two
 * logged-in flags) in fields that mirror persistent storage, read and written through Utils with
 * the activity. The constructor loads every value at once, so getters are ready right after
 * construction. Each setter writes storage before the field, which keeps the two in step. The
 * flags are written as the strings "1"/"0" and read back with getValueInt, where nonzero means
 * true. clearLoginData blanks the five strings in both places but leaves both flags as they were.
 */
package com.talrira.fssdk.account;

import android.app.Activity;

// contains all access data for logging in,
// reads and writes to persistent storage
public class LoginData
{
	private String mToken;// account login specifics
	private String mBid;
	private String mGlobalGuid;
	private String mEmail;	
	private String mFacebookToken;
	private boolean mLoggedInFacebook;
	private boolean mLoggedInTalrira;
	/**
	 * Context handed to every Utils read and write; held for the object's whole life.
	 */
	private Activity mActivity;

	public LoginData(Activity _activity)
	{
		mActivity = _activity;
		// Loading here means a new object never shows unset fields: keys never saved come back as
		// "" or false.
		readLoginData();
	}
	// read saved login data from persistent storage
	public void readLoginData() 
	{
		AccountManager.log("activity " + mActivity);
		mEmail = Utils.getValueString(mActivity, "email", "");
		mToken = Utils.getValueString(mActivity, "token", "");
		mBid = Utils.getValueString(mActivity, "bid", "");
		mGlobalGuid = Utils.getValueString(mActivity, "global_guid", "");
		mFacebookToken = Utils.getValueString(mActivity, "fbtoken", "");

		// A missing key yields the default 0, so a flag that was never set reads as false.
		mLoggedInFacebook = Utils.getValueInt(mActivity, "logged_in_facebook", 0) != 0;
		mLoggedInTalrira = Utils.getValueInt(mActivity, "logged_in_talrira", 0) != 0;
	
		AccountManager.log("Login data read " +	mEmail + " \n" + mBid + " \n"+ mGlobalGuid);	
	}
	
	public String getEmail() 
	{
		return mEmail;
	}
	
	public String getToken() 
	{
		return mToken;
	}
	
	public String getBid() 
	{
		return mBid;
	}

	public String getGlobalGuid() 
	{
		return mGlobalGuid;
	}
	
	public String getFacebookToken() 
	{
		return mFacebookToken;
	}

	public boolean getLoggedInTalrira() 
	{
		return mLoggedInTalrira;
	}
	
	public boolean getLoggedInFacebook() 
	{
		return mLoggedInFacebook;
	}
	
	public void setLoggedInFacebook(boolean _loggedIn) 
	{
		// Storage is written first, then the field, so a later readLoginData returns the same
		// value.
		Utils.setValue(mActivity, "logged_in_facebook", _loggedIn ? "1" : "0");
		mLoggedInFacebook = _loggedIn;
	}

	public void setLoggedInTalrira(boolean _loggedIn) 
	{
		Utils.setValue(mActivity, "logged_in_talrira", _loggedIn ? "1" : "0");
		mLoggedInTalrira = _loggedIn;
	}

	public void setEmail(String _email) 
	{
		Utils.setValue(mActivity, "email", _email);
		mEmail = _email;
	}
	
	public void setToken(String _token) 
	{
		Utils.setValue(mActivity, "token", _token);
		mToken = _token;
	}
	
	public void setBid(String _bid) 
	{
		Utils.setValue(mActivity, "bid", _bid);
		mBid = _bid;
	}

	public void setGlobalGuid(String _globalGuid) 
	{
		Utils.setValue(mActivity, "global_guid", _globalGuid);
		mGlobalGuid = _globalGuid;
	}

	public void setFacebookToken(String _fbtoken) 
	{
		Utils.setValue(mActivity, "fbtoken", _fbtoken);
		mFacebookToken = _fbtoken;
	}

	// wipe out login data from persistent storage
	public void clearLoginData() 
	{
		// Only the five strings are blanked; logged_in_facebook and logged_in_talrira keep their
		// stored values, so callers reset them through the setters if needed.
		Utils.setValue(mActivity, "bid", "");
		Utils.setValue(mActivity, "token", "");
		Utils.setValue(mActivity, "global_guid", "");
		Utils.setValue(mActivity, "email", "");
		Utils.setValue(mActivity, "fbtoken", "");

		mBid = "";
		mToken = "";
		mGlobalGuid = "";
		mEmail = "";
		mFacebookToken = "";
	}
}
