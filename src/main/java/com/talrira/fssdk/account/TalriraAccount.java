/*
 * Client for an account server that builds JSON POST requests for email and Facebook registration,
 * device validation, data sync and friend and invite operations, and sends them to endpoints under
 * a configurable base address. Most requests nest a per-application object under the application
 * ID key, and fillAuthorizationData adds an "auth" object that carries one timestamp, a key hash
 * and a hash over that application object's JSON text. httpPost does the transport for every
 * request and returns a fully buffered response only on HTTP 200, otherwise null. Callers turn
 * null into false or null, or parse the first line of the body as JSON. The instance holds shared
 * state: the base address, the API key and a lazily cached device GUID. Set the key and address
 * before sending requests, because each request reads them when it is built.
 */
package com.talrira.fssdk.account;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalriraAccount
{
	/**
	 * Sent as "version" inside the application object and as "protocol_ver" inside the auth
	 * object; the registration and validation requests carry only the second.
	 */
	private static final int PROTOCOL_VERSION = 1; 
	
	/**
	 * Used only by getDeviceGUID, which needs the base context to look up the telephony service.
	 */
	private Activity	mActivity;
	private Context		mContext;
	/**
	 * Null until the first getDeviceGUID call, then reused for the life of this instance.
	 */
	private String		mDeviceGUID;
	private String		mApplicationID;
	/**
	 * Endpoint paths such as "api/update" are appended straight onto this, so it must end with a
	 * slash.
	 */
	private String		mServerBaseAddress = "https://account-staging.example:3006/";  // staging 

	/**
	 * Null until setAPIKey or the first getApiKey call; it is the secret prefix hashed into both
	 * keyhash and hmac.
	 */
	private String		mApiKey;
	
	
	/**
	 * Does no network or telephony work; the device ID is read on the first request that needs it.
	 */
	public TalriraAccount(Activity activity, String applicationId)
	{
		mActivity = activity;
		mContext = activity;
		mApplicationID = applicationId;
	}
	
	public String getApplicationID()
	{
		return mApplicationID;
	}
	
	/**
	 * Defines the account server base address. Useful at development phase
	 * @param baseAddress Base address e.g. http://127.0.0.1:8081/
	 */
	public void setBaseServerAddress(String baseAddress)
	{
		// Ensure that ends with forward slash
		mServerBaseAddress = baseAddress.endsWith("/") ? baseAddress : baseAddress + "/";
		AccountManager.log("Setting account server address to: " + mServerBaseAddress);
	}
	

    // UpdateData
    // -----------------------------------------------------------------------------------------
    // BID and global_guid are part of AuthInfo
    // -----------------------------------------------------------------------------------------
    public boolean updateData(AccountManager.AccountID accountId, DataStorageItem[] dataToSend, String userId, String token, String bid, String globalGuid)
    {
        // The result is true only if nothing was flagged as updated or the server answered 200.
        // Any exception, including one from building the auth object, is logged and leaves it
        // false.
        boolean success = false;
        
        try
        {
	        JSONObject requestTop = new JSONObject();
	        JSONObject requestApp = new JSONObject();
			  
	        requestApp.put("version", getProtocolVersion()); 
	
	        boolean hasData = false;
	        // Indexes 0 to 3 become shared keys "data_0" to "data_3", and index 4 and up become
	        // private keys counted from zero. In a six-item array with only index 5 updated, the
	        // one key sent is "p_data_1". Items not flagged as updated are left out.
	        for (int i=0;i<dataToSend.length;i++)
	        {
	        	if (i < 4)
	        	{
	        		if ( dataToSend[i].getIsUpdated() == true)
	        		{
	        			requestApp.put("data_" + i, dataToSend[i].getData());
			        	hasData = true;
	        		}
	        	}
	        	else
	        	{
	        		if ( dataToSend[i].getIsUpdated() == true)
	        		{
	        			requestApp.put("p_data_" + (i-4), dataToSend[i].getData());
			        	hasData = true;
	        		}
	        	}
	        }
	
	        // With nothing flagged as updated, no request is made and the call counts as a
	        // success.
	        if (hasData == false)
	        	return true;
	        	
	        // The hmac is computed from requestApp's text at this point, so requestApp must not
	        // gain or change keys after this call, or the hash will no longer match what is sent.
	        this.fillAuthorizationData( accountId, requestTop, requestApp, userId, token, bid, globalGuid );
	        
	        // The request body is the application object keyed by the application ID, next to
	        // "auth" when the account ID gets one.
	        requestTop.put(getApplicationID(), requestApp);	        
	        AccountManager.log("app id "+getApplicationID());
	        AccountManager.log("json send"+requestApp.toString());
	        
	        HttpResponse response;
	        response = httpPost("api/update", requestTop);
	    	// httpPost already returns null for every status other than 200, so a non-null
	    	// response here means 200. Success depends only on the status, not on the body.
	    	if (response == null)   { success = false; }
			else if (response.getStatusLine().getStatusCode() != 200) { success = false; }
			else
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				success = true;
			}
			
        }
        catch (Exception ex)
        {
        	// Swallows every failure, so callers only ever see false and never an exception.
        	AdUtils.log("error: "+ex.getMessage());
        }

        return success;
    }

	/**
	 * Adds "auth" to requestTop only for TALRIRA and FACEBOOK. Any other account ID leaves the
	 * request without it. Because requestTop.put comes after all the other puts, a JSON error
	 * means no "auth" key at all rather than a partial one; the error is thrown on, so the caller
	 * sends nothing.
	 */
	private void fillAuthorizationData( AccountManager.AccountID accountId, JSONObject requestTop, JSONObject requestApp, String userId, String token, String bid, String globalGuid ) throws JSONException
	{
		// The email-account branch sends auth_type "token" along with the email, access token,
		// global GUID and bid. The Facebook branch sends the token as "fbtoken" and leaves out
		// email and global GUID.
		if (accountId == AccountManager.AccountID.TALRIRA)
		{
	        JSONObject auth = new JSONObject();
	        
	        // One timestamp feeds keyhash, the "time" field and hmac, so all three describe the
	        // same instant. With time 1000 the request sends time "1000", and both hashes are
	        // built from the decimal text "1000".
	        long currentTime = System.currentTimeMillis();
	        
	        try
	        {
	           auth.put("keyhash", getKeyHash(currentTime));
	           auth.put("time", currentTime+"");
	           auth.put("device_guid", getDeviceGUID());
	           auth.put("auth_type", "token");
					auth.put("email", userId);
					auth.put("access_token", token);
					auth.put("global_guid", globalGuid);
					auth.put("bid", bid);
	            auth.put("advid", "");
	            auth.put("protocol_ver", getProtocolVersion());
	            // Hashes the application object alone, not requestTop, so the application ID key
	            // and the auth fields themselves are not covered.
	            auth.put("hmac", getHMac(currentTime, requestApp.toString()));
	            
	            requestTop.put("auth", auth);
	            Log.e("ACCOUNT", "data: "+requestApp.toString());
	        }
	        catch (Exception e)
	        {
	        	AccountManager.log("RegisterEmail :: JSON ERROR "+e);
	        	throw e;
	        }
		}  
		else if (accountId == AccountManager.AccountID.FACEBOOK)
		{
	        // userId and globalGuid are not used in this branch; only token and bid from the
	        // caller reach the auth object.
	        JSONObject auth = new JSONObject();
	        long currentTime = System.currentTimeMillis();
	        
	        try
	        {
	        	auth.put("keyhash", getKeyHash(currentTime));
					auth.put("time", currentTime+"");
	            auth.put("device_guid", getDeviceGUID());
	            auth.put("auth_type", "fbtoken");
	            auth.put("fbtoken", token);
					auth.put("bid", bid);
	            auth.put("advid", "");
	            auth.put("protocol_ver", getProtocolVersion());
	            auth.put("hmac", getHMac(currentTime, requestApp.toString()));
	            
	            requestTop.put("auth", auth);
	            Log.e("ACCOUNT", "data: "+requestApp.toString());
	        }
	        catch (Exception e)
	        {
	        	AccountManager.log("RegisterEmail :: JSON ERROR "+e);
	        	throw e;
	        }
		}  
		
	}
	
	/**
	 * Falls back to a fixed default string when no key has been set. setAPIKey(null) therefore
	 * makes the next call use that default again.
	 */
	private String getApiKey()
    {  
       if (mApiKey == null)
          mApiKey = "YOUR_API_KEY";
       return mApiKey;
    }
	
	/*
	 *  registerEmail
	 */
	public boolean registerEmail(String email)
	{
		// Returns true only on HTTP 200, and the body is not read. A failure while building the
		// JSON returns false before any request is made.
		boolean response = false;
		
		JSONObject json = new JSONObject();
        JSONObject auth = new JSONObject();
        
        long currentTime = System.currentTimeMillis();
        
        try
        {
            auth.put("protocol_ver", getProtocolVersion());
            auth.put("keyhash", this.getKeyHash(currentTime));
            auth.put("time", currentTime+"");
            auth.put("auth_type", "emailreg");
            auth.put("device_guid", this.getDeviceGUID());
            auth.put("email", email);
            
            // There is no application object here, so no hmac is sent; the request is
            // authenticated only by keyhash and time.
            json.put("auth", auth);
            Log.e("ACCOUNT", "data: "+json.toString());
        }
        catch (Exception e)
        {
        	AccountManager.log("RegisterEmail :: JSON ERROR "+e);
        	return false;
        }
        
        HttpResponse httpResponse;
		httpResponse = this.httpPost("api/register_email", json);
		if (httpResponse != null)
		{
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				response = true;
			}
		}
		
		return response;
	}
	
	// register to fb
	public JSONObject registerFacebook(String fbToken)
	{
		
		// Returns the server's JSON reply, or null when building the JSON fails, the post fails,
		// the status is not 200 or the reply does not parse.
		JSONObject json = new JSONObject();
        JSONObject auth = new JSONObject();
        
        long currentTime = System.currentTimeMillis();
        
        try
        {
            auth.put("protocol_ver", getProtocolVersion());
            auth.put("keyhash", this.getKeyHash(currentTime));
            auth.put("time", currentTime+"");
            auth.put("auth_type", "fbtoken");
            auth.put("fbtoken", fbToken);
            auth.put("device_guid", this.getDeviceGUID());
			// No bid is known before registration, so bid and advid are sent as empty strings.
			auth.put("bid", "");
            auth.put("advid", "");
            
            json.put("auth", auth);
        }
        catch (Exception e)
        {
        	AccountManager.log("RegisterEmail :: JSON ERROR "+e);
        	return null;
        }
        
    	HttpResponse httpResponse;
		httpResponse = this.httpPost("api/register_fb", json);
		if (httpResponse == null)
		{
			return null;
		}
		else if (httpResponse.getStatusLine().getStatusCode() != 200)
		{
			return null;
		}

		JSONObject hrjs = null;
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			// Only the first line of the body is parsed. A reply spread over several lines fails
			// to parse here and the method returns null.
			String response = in.readLine();
			hrjs = new JSONObject(response);
			
		}
		catch (Exception e)
		{
			AccountManager.log("validateEmail :: Failed to handle json "+e);
			return null;
		}
		
		return hrjs;
	}
	
	
	/**
	 * Affects keyhash and hmac only for requests built after this call; the cached device GUID is
	 * unchanged.
	 */
	public void setAPIKey (String key)
    {
       mApiKey = key;
    }

	/**
	 * Hashes the key followed by the timestamp's decimal digits. With key "abc" and timestamp 1000
	 * the input is "abc1000".
	 */
	private String getKeyHash(long timestamp)
    {
        return Utils.sha256Hash(getApiKey()+timestamp);
    }
	
	/**
	 * Same as getKeyHash with the request text appended. With key "abc", time 1000 and request
	 * {"version":1}, the input is "abc1000{"version":1}". The log line prints the timestamp and
	 * request but not the key.
	 */
	private String getHMac(long timestamp, String requestString)
	{
		AccountManager.log("Hashing: "+timestamp+requestString);
		return Utils.sha256Hash(getApiKey()+timestamp+requestString);
	}

	/**
	 * The first call reads the device ID from the telephony service and appends the literal "2".
	 * The result is cached, so later calls never touch telephony again. An exception from that
	 * lookup reaches the caller's catch block, so the request fails.
	 */
	private String getDeviceGUID()
    {
       if (mDeviceGUID == null)
       {
          TelephonyManager telephonyManager = (TelephonyManager) mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
          mDeviceGUID = telephonyManager.getDeviceId()+"2"; 
       }
       return mDeviceGUID;
    }
	
	
	/*
	 * Validate Device 
	 */
	
	public JSONObject validateDevice(String email, String code)
	{
		// Sends the emailed activation code with the email and returns the server's parsed reply.
		// It returns null when building the JSON fails, the post fails, the status is not 200 or
		// the reply does not parse.
		JSONObject json = new JSONObject();
        JSONObject auth = new JSONObject();
        
        long currentTime = System.currentTimeMillis();
        
        try
        {
           auth.put("keyhash", this.getKeyHash(currentTime));
           auth.put("time", currentTime+"");
           auth.put("device_guid", this.getDeviceGUID());
           auth.put("auth_type", "actcode");
           auth.put("act_code", code);
           auth.put("email", email);
           auth.put("protocol_ver", getProtocolVersion());
           
           json.put("auth", auth);
        }
        catch (Exception e)
        {
        	AccountManager.log("validateDevice :: JSON ERROR "+e);
        	return null;
        }
        
        HttpResponse httpResponse;
		httpResponse = this.httpPost("api/validate_device", json);
		if (httpResponse == null)
		{
			return null;
		}
		else if (httpResponse.getStatusLine().getStatusCode() != 200)
		{
			return null;
		}
		JSONObject hrjs = null;
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			String response = in.readLine();
			hrjs = new JSONObject(response);
		}
		catch (Exception e)
		{
			AccountManager.log("validateEmail :: Failed to handle json "+e);
			return null;
		}
		return hrjs;
	}
	
	private int getProtocolVersion()
	{
		return PROTOCOL_VERSION;
	}
	
	public void login() 
	{
		
	}
	
	public void logout() 
	{
		
	}
	
	/**
	 * Creates a new client for each call, with no reuse between requests. It returns null for a
	 * non-200 status or any exception.
	 */
	private HttpResponse httpPost(String serverMethod, JSONObject data)
	{		
		DefaultHttpClient httpClient = null;
	    HttpPost httpPost;
	    
	    
	    HttpResponse response = null;
	    try
	    {
			 httpClient = new DefaultHttpClient();
			 
			 httpPost = new HttpPost(mServerBaseAddress + serverMethod);
			 // The body is the JSON text of data, encoded as UTF-8 below.
			 httpPost.addHeader("content-type", "application/json");
			 
			 AccountManager.log("POST: " + mServerBaseAddress + serverMethod);
			 
			 StringEntity se = new StringEntity(data.toString(), "UTF-8");
			 httpPost.setEntity(se);
			 response = httpClient.execute(httpPost);
			 AccountManager.log("Response code is "+response.getStatusLine().getStatusCode());
			 // Returning here still runs the finally block, so the client is shut down on every
			 // path.
			 if (response.getStatusLine().getStatusCode() != 200)
			 {
				 return null;
			 }
			 // Read whole, so the client can be shut down below; callers read the body from memory.
			 response.setEntity(new BufferedHttpEntity(response.getEntity()));
	    }
	    catch (Exception e)
	    {
	    	AccountManager.log("Post exception: " + e);
	    	// Transport errors, timeouts and entity errors all end up as a null response.
	    	response = null;
	    }
	    finally
	    {
	    	// Null only when creating the client itself threw.
	    	if (httpClient != null)
	    		httpClient.getConnectionManager().shutdown();
	    }
		 
	    return response;
	}
	
    // FetchPublicData
    // -----------------------------------------------------------------------------------------
    // Fetches public data from server
    // slot - which data slot
    // bid - BID to fetch data for
	 // userId, userToken - used for identifying fetching player
	 // userGlobalGuid
    // -----------------------------------------------------------------------------------------
    public JSONObject fetchPublicData(AccountManager.AccountID accountId, int slot, String bid, String userId, String userToken, String userGlobalGuid)
    {
		// For slot 2 the body is
		// {appId:{"version":1,"data_2":[{"bid":bid,"id":userGlobalGuid}]},"auth":{...}}. It
		// returns the parsed first line of the reply, or null on any failure.
		JSONObject hrjs = null;
		try
		{
			JSONObject json = new JSONObject();
			JSONObject app = new JSONObject();
			JSONObject topApp = new JSONObject();
			JSONArray arrayjs = new JSONArray();
			
			app.put("version", getProtocolVersion());
			
			// Fetch for bid
         	topApp.put("bid", bid);
         	// The entry's id is the caller's own global GUID, so this fetches the caller's own
         	// slot.
         	topApp.put("id", userGlobalGuid);
            
         	// Put top app into array
         	arrayjs.put(0, topApp);
		
         	// Put array into data
         	app.put("data_"+slot, arrayjs);
         
         	// and finally put into 'top'
         	json.put(this.getApplicationID(), app);
			
         	// Fill authorization details
         	this.fillAuthorizationData( accountId, json, app, userId, userToken, bid, userGlobalGuid );
			
			HttpResponse response;
        	// Public and private fetches share this endpoint. The request body tells them apart: a
        	// "data_<slot>" key here, a "p_data" key in fetchPrivateData.
        	response = this.httpPost("api/fetch", json);
    		if (response == null)
    		{
    			return null;
    		}
    		// A non-null response from httpPost already means status 200.
    		AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
    		if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String response_string = in.readLine();
			hrjs = new JSONObject(response_string);
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return null;
		}
		return hrjs;
	}
    
    // FetchPublicDataByList
    // -----------------------------------------------------------------------------------------
    // Fetches public data from server
    // slot - which data slot
    // bid - BID to fetch data for
	 // userId, userToken - used for identifying fetching player
	 // userGlobalGuid
	 // guidList - list of GUIDs to fetch data for
	 // bidList - list of BIDs for GUIDs
    // -----------------------------------------------------------------------------------------
    public JSONObject fetchPublicDataByList(AccountManager.AccountID accountId, int slot, String bid, String userId, String userToken, String userGlobalGuid, String[] guidList, String[] bidList)
    {
		// bidList may be null, but when it is not null it must hold at least as many entries as
		// guidList. A shorter list, or a null entry, throws inside the try block, and the method
		// returns null.
		JSONObject hrjs = null;
		try
		{
			JSONObject json = new JSONObject();
			JSONObject app = new JSONObject();
			JSONArray arrayjs = new JSONArray();
			
			app.put("version", getProtocolVersion());
	
			for (int i=0;i<guidList.length;i++)
			{
				JSONObject dataObject = new JSONObject();
	         	// A null bidList or an empty entry sends "" as the bid. With guidList {"g1","g2"}
	         	// and bidList {"","b2"}, the entries are {"bid":"","id":"g1"} and
	         	// {"bid":"b2","id":"g2"}.
	         	if (bidList == null || bidList[i].length() == 0)
					dataObject.put("bid", "");
	         	else
					dataObject.put("bid", bidList[i]);
					
					dataObject.put("id", guidList[i]);
	         	arrayjs.put(i, dataObject);
			}
			
         	// Put array into data
         	app.put("data_"+slot, arrayjs);
         
         	// and finally put into 'top'
         	json.put(this.getApplicationID(), app);
			
	        // The bid parameter goes only into the auth object; each entry's bid comes from
	        // bidList.
	        this.fillAuthorizationData( accountId, json, app, userId, userToken, bid, userGlobalGuid );
	        
			HttpResponse response;
        	response = this.httpPost("api/fetch", json);
    		if (response == null)
    		{
    			return null;
    		}
    		AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
    		if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String response_string = in.readLine();
			hrjs = new JSONObject(response_string);
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return null;
		}
		return hrjs;
	}
    
    
    // FetchPrivateData
    // -----------------------------------------------------------------------------------------
    // Fetches private data from server
    // slot - which data slot
    // bid - BID to fetch data for
	 // userId, userToken - used for identifying fetching player
	 // userGlobalGuid
    // -----------------------------------------------------------------------------------------
    public JSONObject fetchPrivateData(AccountManager.AccountID accountId, int slot, String bid, String userId, String userToken, String userGlobalGuid)
    {
		// Here the slot number itself is the array value, not part of a key name. Slot 3 sends
		// "p_data":[3], where the public fetch would send "data_3".
		JSONObject hrjs = null;
		try
		{
			JSONObject json = new JSONObject();
			JSONObject app = new JSONObject();
			JSONObject topApp = new JSONObject();
			JSONArray arrayjs = new JSONArray();
			
			app.put("version", getProtocolVersion());
			
         // Put slot into array
         arrayjs.put(0, slot);
		
         // Put array into data
         app.put("p_data", arrayjs);
         
         // Auth is built before app is attached to json. That order is harmless because the hmac
         // covers only app, and app is not changed afterwards.
         this.fillAuthorizationData( accountId, json, app, userId, userToken, bid, userGlobalGuid );

         // and finally put into 'top'
         json.put(this.getApplicationID(), app);
         AccountManager.log("POST JSON: "+app.toString());
			
        	HttpResponse response;
        	response = this.httpPost("api/fetch", json);
    		if (response == null)
    		{
    			return null;
    		}
    		AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
    		if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String response_string = in.readLine();
			hrjs = new JSONObject(response_string);
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return null;
		}
		return hrjs;
	}


    // GET INVITATION LINK
    // -----------------------------------------------------------------------------------------
   // Get an invitation link that the user can send to players to add them as a friend
    // -----------------------------------------------------------------------------------------
    public JSONObject getInviteLink(String bid, String userId, String userToken, String userGlobalGuid)
    {
		// Always authenticates with AccountID.TALRIRA, whatever account the user signed in with.
		// The application object carries only the version, so that is all the hmac covers.
		JSONObject hrjs = null;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			AccountManager.AccountID accountId = AccountManager.AccountID.TALRIRA;
			
			requestApp.put("version", getProtocolVersion());
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid );
			
			HttpResponse response;
	    	response = this.httpPost("api/get_inv_lnk", requestData);
			if (response == null)
			{
				return null;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String response_string = in.readLine();
			hrjs = new JSONObject(response_string);
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return null;
		}
		return hrjs;
	}
    
    // USE INVITATION LINK
    // -----------------------------------------------------------------------------------------
    // Apply a link that a player gave us...
    // -----------------------------------------------------------------------------------------
    public JSONObject useInviteLink(String bid, String userId, String userToken, String userGlobalGuid, String inviteCode)
    {
		JSONObject hrjs = null;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			AccountManager.AccountID accountId = AccountManager.AccountID.TALRIRA;
			
			requestApp.put("version", getProtocolVersion());
			// The invite code sits inside the application object, so it is covered by the hmac.
			requestApp.put("invite_code", inviteCode);
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid );
			
	    	HttpResponse response;
	    	response = this.httpPost("api/use_inv_lnk", requestData);
    		if (response == null)
    		{
    			return null;
    		}
    		AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
    		if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String response_string = in.readLine();
			hrjs = new JSONObject(response_string);
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return null;
		}
		return hrjs;
	}
    
    // TIME FRIENDS UPDATED
    // -----------------------------------------------------------------------------------------
   // Get the time when friends were last updated
    // -----------------------------------------------------------------------------------------
    public JSONObject getTimeFriendsUpdated(String bid, String userId, String userToken, String userGlobalGuid)
    {
		// Same request shape as getInviteLink, with email-account auth and a version-only
		// application object. It returns the parsed reply, or null.
		JSONObject hrjs = null;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			AccountManager.AccountID accountId = AccountManager.AccountID.TALRIRA;
			
			requestApp.put("version", getProtocolVersion());
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid);
			
			HttpResponse response;
	    	response = this.httpPost("api/friends_updated", requestData);
			if (response == null)
			{
				return null;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String response_string = in.readLine();
			hrjs = new JSONObject(response_string);
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return null;
		}
		return hrjs;
	}
    
    
    // REFRESH FACEBOOK FRIEND
    // -----------------------------------------------------------------------------------------
   // Ask the server to refresh the player's Facebook friends
    // -----------------------------------------------------------------------------------------
    public boolean refreshFacebookFriends(String bid, String userId, String userToken, String userGlobalGuid)
    {
		// Always uses Facebook auth, so userId and userGlobalGuid are not sent. resp starts true
		// and is never cleared; failures leave through the early false returns, and the reply body
		// is ignored.
		boolean resp = true;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			AccountManager.AccountID accountId = AccountManager.AccountID.FACEBOOK; 
			
			requestApp.put("version", getProtocolVersion());
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid);
	
			HttpResponse response;
	    	response = this.httpPost("api/refresh_fb_friends", requestData);
			if (response == null)
			{
				return false;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return false;
		}
		return resp;
	}
   
   // GET FRIENDS
    // -----------------------------------------------------------------------------------------
   // Get the player's friend list
    // -----------------------------------------------------------------------------------------
    public JSONObject getFriends(AccountManager.AccountID accountId, String bid, String userId, String userToken, String userGlobalGuid)
    {
		// accountId picks the auth branch. An ID other than the two handled in
		// fillAuthorizationData sends the request with no "auth" key.
		JSONObject hrjs = null;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			
			requestApp.put("version", getProtocolVersion());
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid);
	
			HttpResponse response;
	    	response = this.httpPost("api/get_friends", requestData);
			if (response == null)
			{
				return null;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String response_string = in.readLine();
			hrjs = new JSONObject(response_string);
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return null;
		}
		return hrjs;
	}
    
    // ADD FRIEND
    // -----------------------------------------------------------------------------------------
   // Add a global_guid as a friend for the player...
    // -----------------------------------------------------------------------------------------
    public boolean addFriend(AccountManager.AccountID accountId, String bid, String userId, String userToken, String userGlobalGuid, String friendGlobalGuid)
    {
		// Returns true only on HTTP 200. friend_global_guid goes in the application object, so the
		// hmac covers it.
		boolean resp = true;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			
			requestApp.put("version", getProtocolVersion());
			requestApp.put("friend_global_guid", friendGlobalGuid);
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid );
		
			HttpResponse response;
	    	response = this.httpPost("api/add_friend", requestData);
			if (response == null)
			{
				return false;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return false;
		}
		return resp;
	}
    
    
    // ADD FRIEND REQUEST
    // -----------------------------------------------------------------------------------------
   // Send a friend request to a global_guid...
    // -----------------------------------------------------------------------------------------
    public boolean addFriendRequest(AccountManager.AccountID accountId, String bid, String userId, String userToken, String userGlobalGuid, String friendGlobalGuid)
    {
		// Same shape and result rules as addFriend, posted to the friend-request endpoint.
		boolean resp = true;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			
			requestApp.put("version", getProtocolVersion());
			requestApp.put("friend_global_guid", friendGlobalGuid);
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid,userGlobalGuid);
	
			HttpResponse response;
	    	response = this.httpPost("api/add_friend_request", requestData);
			if (response == null)
			{
				return false;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return false;
		}
		return resp;
	}
    
    // ACCEPT FRIEND REQUEST
    // -----------------------------------------------------------------------------------------
   // Accept A Friend Request from a player 
    // -----------------------------------------------------------------------------------------
    public boolean acceptFriendRequest(AccountManager.AccountID accountId, String bid, String userId, String userToken, String userGlobalGuid, String friendGlobalGuid)
    {
		// Same shape as addFriend, naming the requesting player in friend_global_guid. Returns
		// true only on HTTP 200.
		boolean resp = true;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			
			requestApp.put("version", getProtocolVersion());
			requestApp.put("friend_global_guid", friendGlobalGuid);
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid);
	
			HttpResponse response;
	    	response = this.httpPost("api/accept_friend_request", requestData);
			if (response == null)
			{
				return false;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return false;
		}
		return resp;
	}
    
    // DECLINE FRIEND REQUEST
    // -----------------------------------------------------------------------------------------
   // Decline A Friend Request from a player 
    // -----------------------------------------------------------------------------------------
    public boolean declineFriendRequest(AccountManager.AccountID accountId, String bid, String userId, String userToken, String userGlobalGuid, String friendGlobalGuid)
    {
		// Same shape as acceptFriendRequest, posted to the decline endpoint. Returns false on any
		// failure.
		boolean resp = true;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();
			
			requestApp.put("version", getProtocolVersion());
			requestApp.put("friend_global_guid", friendGlobalGuid);
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid);
	
			HttpResponse response;
	    	response = this.httpPost("api/decline_friend_request", requestData);
			if (response == null)
			{
				return false;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return false;
		}
		return resp;
	}
    
    
    // GET FRIEND REQUESTS
    // -----------------------------------------------------------------------------------------
   // Get An array of incoming friend request from other players 
    // -----------------------------------------------------------------------------------------
    public JSONObject getFriendRequests(AccountManager.AccountID accountId, String bid, String userId, String userToken, String userGlobalGuid)
    {
		// Returns the parsed first line of the reply, or null when building, posting, status or
		// parsing fails.
		JSONObject hrjs = null;
		try
		{
			
			JSONObject requestData = new JSONObject();
			JSONObject requestApp = new JSONObject();

			requestApp.put("version", getProtocolVersion());
			
			// and finally put into 'top.
			requestData.put(this.getApplicationID(), requestApp);
			
			this.fillAuthorizationData( accountId, requestData, requestApp, userId, userToken, bid, userGlobalGuid);
	
			HttpResponse response;
	    	response = this.httpPost("api/get_friend_requests", requestData);
			if (response == null)
			{
				return null;
			}
			AdUtils.log("Response code is "+response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() != 200)
			{
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String response_string = in.readLine();
			hrjs = new JSONObject(response_string);
		}
		catch (Exception ex)
		{
			AdUtils.log("error: "+ex.getMessage());
			return null;
		}
		return hrjs;
	}
    
    
}
