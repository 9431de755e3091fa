package com.talrira.fssdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Joins the account pieces for the app: Facebook login, the account server (TalriraAccount), the
 * stored login data and the data slots. Account server requests run one at a time off the UI
 * thread; the listener is called on the main thread.
 */
public class AccountManager
{
	public enum AccountID { TALRIRA, FACEBOOK }

	public enum AccountEvent
	{
		FACEBOOK_REGISTERED, FACEBOOK_REGISTRATION_FAILED,
		FACEBOOK_FRIENDS_REFRESHED, FACEBOOK_FRIENDS_REFRESH_FAILED
	}

	/** Status of onLoginSuccess(TALRIRA) and onDataRead on success */
	public static final int STATUS_SUCCESS = 0;
	/** Error code of onLoginError(TALRIRA) and status of onDataRead on failure */
	public static final int STATUS_FAILED = 1;

	/** FacebookAccount's messages: 4 carries a FacebookLoginObject, 6 is cancel or error */
	static final int MSG_FACEBOOK_LOGIN = 4;
	static final int MSG_FACEBOOK_FAILED = 6;

	/** Public slots data_0..3, then private slots p_data_0..3, as TalriraAccount.updateData expects */
	private static final int SLOT_COUNT = 4;

	private AccountListener mAccountListener;
	private LoginData mLoginData;
	private TalriraAccount mTalriraAccount;
	private FacebookAccount mFacebookAccount;
	private DataStorageItem[] mDataSlots;
	private Handler mMainHandler;
	private ExecutorService mExecutor;

	public AccountManager(Activity activity, String applicationId, AccountListener listener)
	{
		mAccountListener = listener;
		mMainHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == MSG_FACEBOOK_LOGIN)
				{
					registerFacebook((FacebookLoginObject)msg.obj);
				}
				else if (msg.what == MSG_FACEBOOK_FAILED)
				{
					mLoginData.setLoggedInFacebook(false);
				}
			}
		};
		mExecutor = Executors.newSingleThreadExecutor();
		mLoginData = new LoginData(activity);
		mTalriraAccount = new TalriraAccount(activity, applicationId);
		mFacebookAccount = new FacebookAccount(activity, listener, mMainHandler);
		mDataSlots = new DataStorageItem[SLOT_COUNT * 2];
		for (int i = 0; i < mDataSlots.length; i++)
		{
			mDataSlots[i] = new DataStorageItem();
		}
	}

	/**
	 * Logs like AdUtils.log, under the same switch.
	 */
	public static void log(String message)
	{
		if (message != null && AdUtils.logEnabled)
		{
			Log.d("fssdk-account", message);
		}
	}

	/**
	 * Defines the account server base address. Useful at development phase
	 * @param baseAddress Base address e.g. http://127.0.0.1:8081/
	 */
	public AccountManager withBaseServerAddress(String baseAddress)
	{
		mTalriraAccount.setBaseServerAddress(baseAddress);
		return this;
	}

	/**
	 * Must be called from the Activity's onActivityResult; a Facebook login completes through it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mFacebookAccount.onActivityResult(requestCode, resultCode, data);
	}

	public void loginToFacebook()
	{
		mFacebookAccount.logIn();
	}

	// Registers a Facebook login with the account server
	private void registerFacebook(final FacebookLoginObject loginObject)
	{
		mExecutor.execute(new Runnable()
		{
			public void run()
			{
				JSONObject answer = mTalriraAccount.registerFacebook(loginObject.getFacebookToken());
				boolean success = false;
				try
				{
					if (answer != null)
					{
						String bid = answer.getString("bid");
						String globalGuid = answer.getString("global_guid");
						mLoginData.setFacebookToken(loginObject.getFacebookToken());
						mLoginData.setEmail(loginObject.getEmail());
						mLoginData.setBid(bid);
						mLoginData.setGlobalGuid(globalGuid);
						mLoginData.setLoggedInFacebook(true);
						success = true;
					}
				}
				catch (Exception e)
				{
					log("registerFacebook :: bad answer " + e);
				}
				postEvent(success ? AccountEvent.FACEBOOK_REGISTERED : AccountEvent.FACEBOOK_REGISTRATION_FAILED);
			}
		});
	}

	/**
	 * Validates this device for the stored email with an activation code. The listener hears
	 * onLoginSuccess or onLoginError for TALRIRA.
	 */
	public void validateDevice(final String code)
	{
		mExecutor.execute(new Runnable()
		{
			public void run()
			{
				JSONObject answer = mTalriraAccount.validateDevice(mLoginData.getEmail(), code);
				boolean success = false;
				try
				{
					if (answer != null)
					{
						String token = answer.getString("access_token");
						String bid = answer.getString("bid");
						String globalGuid = answer.getString("global_guid");
						mLoginData.setToken(token);
						mLoginData.setBid(bid);
						mLoginData.setGlobalGuid(globalGuid);
						mLoginData.setLoggedInTalrira(true);
						success = true;
					}
				}
				catch (Exception e)
				{
					log("validateDevice :: bad answer " + e);
				}
				final boolean result = success;
				mMainHandler.post(new Runnable()
				{
					public void run()
					{
						if (result)
							mAccountListener.onLoginSuccess(AccountID.TALRIRA, STATUS_SUCCESS);
						else
							mAccountListener.onLoginError(AccountID.TALRIRA, STATUS_FAILED);
					}
				});
			}
		});
	}

	public void updatePublicData(int slot, String data)
	{
		mDataSlots[slot].setData(data);
	}

	public void updatePrivateData(int slot, String data)
	{
		mDataSlots[SLOT_COUNT + slot].setData(data);
	}

	/**
	 * Sends the changed slots to the account server; the listener hears onDataWrite.
	 */
	public void commitData()
	{
		mExecutor.execute(new Runnable()
		{
			public void run()
			{
				final boolean success = mTalriraAccount.updateData(getAccountID(), mDataSlots, mLoginData.getEmail(), getToken(), mLoginData.getBid(), mLoginData.getGlobalGuid());
				if (success)
				{
					for (int i = 0; i < mDataSlots.length; i++)
					{
						mDataSlots[i].clearUpdateFlag();
					}
				}
				mMainHandler.post(new Runnable()
				{
					public void run()
					{
						mAccountListener.onDataWrite(success);
					}
				});
			}
		});
	}

	public void refreshFacebookFriends()
	{
		mExecutor.execute(new Runnable()
		{
			public void run()
			{
				boolean success = mTalriraAccount.refreshFacebookFriends(mLoginData.getBid(), mLoginData.getEmail(), mLoginData.getFacebookToken(), mLoginData.getGlobalGuid());
				postEvent(success ? AccountEvent.FACEBOOK_FRIENDS_REFRESHED : AccountEvent.FACEBOOK_FRIENDS_REFRESH_FAILED);
			}
		});
	}

	/**
	 * Reads the friends' public data of a slot; the listener hears onDataRead with key "data_" + slot
	 * and the answer's JSON text, or STATUS_FAILED and null data.
	 */
	public void getFriendData(final int slot)
	{
		mExecutor.execute(new Runnable()
		{
			public void run()
			{
				String data = null;
				try
				{
					JSONObject friends = mTalriraAccount.getFriends(getAccountID(), mLoginData.getBid(), mLoginData.getEmail(), getToken(), mLoginData.getGlobalGuid());
					if (friends != null)
					{
						JSONArray list = friends.getJSONArray("friends");
						String[] guidList = new String[list.length()];
						String[] bidList = new String[list.length()];
						for (int i = 0; i < list.length(); i++)
						{
							guidList[i] = list.getJSONObject(i).getString("global_guid");
							bidList[i] = list.getJSONObject(i).getString("bid");
						}
						JSONObject answer = mTalriraAccount.fetchPublicDataByList(getAccountID(), slot, mLoginData.getBid(), mLoginData.getEmail(), getToken(), mLoginData.getGlobalGuid(), guidList, bidList);
						if (answer != null)
							data = answer.toString();
					}
				}
				catch (Exception e)
				{
					log("getFriendData :: bad answer " + e);
				}
				final String result = data;
				mMainHandler.post(new Runnable()
				{
					public void run()
					{
						mAccountListener.onDataRead(result != null ? STATUS_SUCCESS : STATUS_FAILED, "data_" + slot, result);
					}
				});
			}
		});
	}

	// Requests go as FACEBOOK when logged in with Facebook, else as TALRIRA
	private AccountID getAccountID()
	{
		return mLoginData.getLoggedInFacebook() ? AccountID.FACEBOOK : AccountID.TALRIRA;
	}

	private String getToken()
	{
		return mLoginData.getLoggedInFacebook() ? mLoginData.getFacebookToken() : mLoginData.getToken();
	}

	private void postEvent(final AccountEvent event)
	{
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				mAccountListener.onEvent(event);
			}
		});
	}
}
