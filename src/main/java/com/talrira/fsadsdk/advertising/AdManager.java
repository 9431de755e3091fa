/*
 * Runs banner, interstitial and video ads for one Android activity. Builder calls register
 * providers and options; manage() then reads counters and country codes and starts
 * AdProviderThread, whose looper owns the static handler, so methods that post messages need
 * manage() to have run first. Public actions, provider callbacks and network changes all become
 * messages, and IncomingHandler applies each one according to the static AdManagerState. The first
 * message runs initializeSdk, which orders providers by stored priorities and starts
 * ProviderLoader to fetch new ones from the server. Banners rotate on a 60-second timer that skips
 * failed providers, and counters, priorities and the ad-free flag persist in shared preferences.
 */
package com.talrira.fsadsdk.advertising;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.Comparators.AdProviderComparator;
import com.talrira.fsadsdk.advertising.analytics.AnalyticsProviderFactory;
import com.talrira.fsadsdk.advertising.analytics.IAnalyticsProvider;
import com.talrira.fsadsdk.advertising.analytics.ITrackingStrategy;
import com.talrira.fsadsdk.advertising.analytics.NativeTrackingStrategy;
import com.talrira.fsadsdk.advertising.analytics.TuneMobileAppTracker;
import com.talrira.fsadsdk.advertising.json.EmptyJsonResultContainer;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.json.JsonResponseHandler;
import com.talrira.fsadsdk.advertising.json.SettingCollection;
import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderAmazon;
import com.talrira.fsadsdk.advertising.providers.AdProviderFacebook;
import com.talrira.fsadsdk.advertising.providers.AdProviderFs;
import com.talrira.fsadsdk.advertising.providers.AdProviderInMobi;
import com.talrira.fsadsdk.advertising.providers.AdProviderInneractive;
import com.talrira.fsadsdk.advertising.providers.AdProviderMillenial;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;
import com.talrira.fsadsdk.advertising.providers.AdProviderSmaato;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderAdMobInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderChartboostInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderFacebookInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderInMobiInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderInneractiveInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderLeadBoltInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderMillennialInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderMoPubInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.AdProviderSmaatoInterstitial;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialListener;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.video.IVideoAdListener;
import com.talrira.fsadsdk.advertising.video.VideoAdProviderGroup;
import com.talrira.fsadsdk.advertising.video.VideoManager;
import com.talrira.fsadsdk.advertising.video.providers.AdColonyVideoAds;
import com.talrira.fsadsdk.advertising.video.providers.ChartboostVideoAds;
import com.talrira.fsadsdk.advertising.video.providers.NativeXVideoAds;
import com.talrira.fsadsdk.advertising.video.providers.SupersonicVideoAds;
import com.talrira.fsadsdk.advertising.video.providers.UnityVideoAds;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;
import com.talrira.fsadsdk.advertising.video.providers.VungleVideoAds;
import com.talrira.fsadsdk.network.NetworkChangeListener;
import com.talrira.fsadsdk.network.NetworkMonitor;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;

public class AdManager implements NetworkChangeListener {
	/**
	 * Static, so every AdManager instance and the static IncomingHandler post to the same handler.
	 * It stays null until AdProviderThread.run has prepared its looper, so every method that posts
	 * a message depends on manage() having started that thread.
	 */
	private static Handler mHandler = null;

	/**
	 * Static and shared by all instances. IncomingHandler reads and changes it on the handler
	 * thread, while getAdManagerState, isPaused, canShowPromotion and the request builder read it
	 * from whatever thread calls them.
	 */
	private static AdManagerState mAdManagerState = AdManagerState.NOT_INITIALIZED;
	
	/**
	 * Most states come in pairs, where the NO_ADS or WITH_ADS suffix records whether banners
	 * should run once the condition ends. For example, PAUSED_WITH_ADS returns to SHOW_ADS on
	 * MSG_TYPE_RESUME, while PAUSED_NO_ADS returns to NO_ADS.
	 */
	public enum AdManagerState {
		NOT_INITIALIZED,
		SHOW_ADS,
		NO_ADS,
		NETWORK_OFF_NO_ADS,
		NETWORK_OFF_WITH_ADS,
		SPECIAL_AD_RUNNING_NO_ADS,
		SPECIAL_AD_RUNNING_WITH_ADS,
		AD_FREE_NO_ADS,
		AD_FREE_CAN_SHOW_PROMOTION,
		PAUSED_NO_ADS,
		PAUSED_WITH_ADS
	};
	
	/**
	 * Interval between MSG_TYPE_SHOW_NEXT_AD messages in the banner rotation. showAds also
	 * subtracts accumulated time from this value to work out how long to wait before the next
	 * refresh.
	 */
	private static final int AD_REFRESH_TIME_MS = 60000;
	private static final int AD_PROVIDER_RESET_TIME_MS = 5 * 1000 * 60;  // 5 minutes.
	/**
	 * 60 * 1000 * 60 = 3,600,000 ms, which is one hour. onResume reloads banner priorities once
	 * this much time has passed since mStartupTimestamp, then resets that timestamp.
	 */
	private static final int AD_PRIORITY_RELOAD_TIME_MS = 60 * 1000 * 60; 
	
	public static final String TAG = "fsad-sdk";	

	private static final String mSdkVersion = "1.1";
	
	/**
	 * Cached result of the last checkNetworkConnection call. initialise copies it into
	 * NetworkMonitor.isConnected as the starting value.
	 */
	boolean mHasNetworkConnection = true;
	
	ConnectivityManager mConnectivityManager = null;
	
	private AdProviderThread adProviderThread = null;
	/**
	 * The order of this list is the banner rotation order, and mCurrentAdProviderIdx indexes into
	 * it. initializeSdk, reloadAdPriorities and ProviderLoader.onPostExecute each replace it with
	 * a list sorted by AdProviderComparator.
	 */
	private List<AdProvider> mAdProviders = new ArrayList<AdProvider>();
	Activity mActivity = null;

	private static final String PREFS_NAME = "ADMANAGER_SETTINGS";

	/**
	 * Values of Message.what posted to mHandler. IncomingHandler acts on a value only in the
	 * states that list it, and silently drops it in every other state.
	 */
	private static final int MSG_TYPE_SHOWADS = 1;
	private static final int MSG_TYPE_NOADS = 2;
	private static final int MSG_TYPE_SHOW_NEXT_AD = 3;
	private static final int MSG_TYPE_PROVIDER_FAILED = 4;
	private static final int MSG_TYPE_PROVIDER_SUCCESS = 5;
	private static final int MSG_TYPE_NETWORK_OFF = 7;
	private static final int MSG_TYPE_NETWORK_ON = 8;
	private static final int MSG_TYPE_AD_FREE_MODE = 9;
	private static final int MSG_TYPE_INITIALIZE_SDK = 10;
	private static final int MSG_TYPE_LOAD_INTERSTITIAL_AD = 11;
	private static final int MSG_TYPE_LOAD_INTERSTITIAL_AD_EVEN_IF_AD_FREE = 12;
	private static final int MSG_TYPE_SHOW_INTERSTITIAL_AD = 13;
	private static final int MSG_TYPE_SHOW_INTERSTITIAL_AD_EVEN_IF_AD_FREE = 14;
	private static final int MSG_TYPE_SHOW_VIDEO_AD = 15;
	private static final int MSG_TYPE_SHOW_VIDEO_AD_EVEN_IF_AD_FREE = 16;
	private static final int MSG_TYPE_SPECIAL_AD_DISMISSED = 17;
	private static final int MSG_TYPE_SPECIAL_AD_TIMEOUT = 18;
	private static final int MSG_TYPE_PAUSE = 19;
	private static final int MSG_TYPE_RESUME = 20;
	private static final int MSG_TYPE_SHOW_EULA_WINDOW = 100;
	
	private static final int SPECIAL_AD_TIMEOUT = 60000; // 60 seconds
	/**
	 * Used when every banner provider has failed: the failed list is cleared and the next
	 * MSG_TYPE_SHOW_NEXT_AD is delayed by this many milliseconds.
	 */
	private static final int ALL_PROVIDERS_FAILED_WAIT_TIME_MS = 60000; // 1 minute
	
	private boolean mIsStarted = false;
	/**
	 * When set, mTestAdProviderList replaces the stored priority list, the flag is passed to each
	 * provider's create(), and isPackageInstalled returns false for every package.
	 */
	private boolean TEST_MODE = false;
	private String mAnalyticsId = "";
	private String mTestAdProviderList = "";
	private String mTestPackageName = "";
	protected final long REFRESH_LIMIT = 60000;

	/**
	 * Market variation of the build
	 */
	private static int mMarketVariation = 0;
	
	/**
	 * Selected analytics provider
	 */
	private int mAnalyticsProvider = 1;
	
	/**
	 * Event tracker for sending pageview tracking
	 */
	private IAnalyticsProvider mTracker = null;
	
	/**
	 * Listener for link events received from AdProviders
	 */
	private LinkListener mLinkListener = null;
	
	/**
	 * Default priority of providers
	 */
	static String DEFAULT_BANNER_PRIORITY = "mopub,admob,facebook,millennial,smaato,inneractive,in_mobi,admob2,facebook2,smaato2,inneractive2,in_mobi2";			
	/**
	 * Fallback ordering for interstitials and videos, used by loadInterstitialPriorities and
	 * loadVideoPriorities when nothing has been stored from a server response.
	 */
	static String DEFAULT_INTERSTITIAL_PRIORITY = "mopubInt,admobInt,chartboostInt,leadboltInt,facebookInt,millennialInt,smaatoInt,inneractiveInt,in_mobiInt";	
	static String DEFAULT_VIDEO_PRIORITY = "adcolonyVid,chartboostVid,vungleVid,nativexVid,unityadsVid,supersonicVid";
	
	/**
	 * Provider loader that get the ad priorities
	 */
	private ProviderLoader mProviderLoader = new ProviderLoader();
	
	/**
	 * True once the provider priorities have been loaded
	 */
	protected boolean mReceivedPriorities = false;
	
	/**
	 * Holds "versionCode/versionName" once the package lookup succeeds. For example, code 12 and
	 * name 1.4 give "12/1.4", which initializeSdk tracks as the page view "appStartup/12/1.4".
	 */
	private String mAppVersionId = "NO_ID";
	
	/**
	 * Static counters set by increaseStartupCounter. They are sent in the startup request and also
	 * checked against the eula_showafter setting.
	 */
	private static int mStartupCount = 0;
	private static int mStartupCountWithCurrentVersion = 0;
	
	/**
	 * Set when the class loads and reset each time onResume reloads priorities. This is what makes
	 * the reload happen at most once per AD_PRIORITY_RELOAD_TIME_MS.
	 */
	private static long mStartupTimestamp = System.currentTimeMillis();
	
	private boolean mAppReleaseTimeoutDisabled = false;
	private CrossPromotionManager mCrossPromotionManager;
	private HtmlCrossPromotionDialog mAppReleaseCheck = null;
	private AppRatingDialog mAppRatingDialog = null;
	
	/**
	 * Must end with a slash, because request paths such as "api/startup_request" are appended to
	 * it directly. withBaseServerAddress enforces this.
	 */
	private String mBaseAddress = "http://ads.adsdk.example:3000/"; // with ending /
	
	/**
	 * Query text that ApiHelper adds to the GET startup URL. getCountryCodes appends
	 * "&networkMcc=..." and "&simMcc=..." to whatever the app set here.
	 */
	private String mAdditionalRequestParams = "";
	/**
	 * Each entry is copied into the POST request's data object. Because this happens after the
	 * fixed fields, a key such as "locale" here replaces the computed value.
	 */
	private HashMap<String, String> mAdditionalReqParams = null;
	
	private String mAdvertisingId = null;
	
	private int mProviderShowLimit = 0;
	
	/**
	 * Hide and show timestamps set by noAds, pause and showAds. showAds uses the difference
	 * between them to shorten the next refresh delay.
	 */
	private long mAdShowTime = 0;
	private long mAdHideTime = 0;
	private long mTimeCurrentAdShown = 0;
	
	private String mNetworkMcc = "";
	private String mSimMcc = "";
	
	/**
	 * Becomes true on the ad thread immediately after mHandler is created, before the initialize
	 * message has been handled.
	 */
	private boolean mIsReady = false;
	
	private TuneMobileAppTracker mTuneMobileAppTracker;
	
	private InterstitialManager mInterstitialManager;
	
	private VideoManager mVideoAdManager;

	private String mLocale = null;

	public boolean isReady() {
		return mIsReady;
	}
	
	public static AdManagerState getAdManagerState() {
		return mAdManagerState;
	}
	
	public AdManager() {
		try {
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0); 		
			mAppVersionId = pInfo.versionCode + "/" + pInfo.versionName;		
			mCurrentVersionCode = pInfo.versionCode;
	     
			AdUtils.log("Current mCurrentVersionCode " + mAppVersionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		mStartupCount = getPrefValueInt(mActivity, "startup_counter", 1);
		
		mStartupCountWithCurrentVersion = getPrefValueInt(mActivity, "startup_counter_currentversion", 1);
		
		AdUtils.log("Startup counts read " + mStartupCountWithCurrentVersion + " normal: " + mStartupCount);		
	}

	/**
	 * The parsed startup response, or an EmptyJsonResultContainer after a non-200 reply. It stays
	 * null until a request completes, and showEulaWindow treats null as "startup not received".
	 */
	private IResultContainer mContainer = null;
	
	/**
	 * Tracking strategy used by the analytics provider
	 */
	private ITrackingStrategy mTrackingStrategy = null;
	
	/**
	 * Current Android version code
	 */
	private int mCurrentVersionCode = 0;
	
	/**
	 * Constructor without banner ads
	 * @param activity Activity parent
	 */
	public AdManager(Activity activity) {
		// Setting mWithoutAds means initializeSdk neither sorts banners nor starts ProviderLoader.
		// Interstitials and cross promotion are still set up here.
		mActivity = activity;
		mWithoutAds = true;
		
		mInterstitialManager = new InterstitialManager(this, activity, mInterstitialEventListener);
		mCrossPromotionManager = new CrossPromotionManager(this);
	}

	/**
	 * Constructor for adding ad view to given layout
	 * @param activity Activity parent in which the banner will be displayed
	 * @param target Layout in which the ads will be shown
	 */
	public AdManager(Activity activity, RelativeLayout target) {
		// Banner-capable constructor. Version fields keep their defaults ("NO_ID" and 0), so
		// increaseStartupCounter compares the stored version code against 0.
		mActivity = activity;
		mAdTargetLayout = target;
		
		mInterstitialManager = new InterstitialManager(this, activity, mInterstitialEventListener);
		mCrossPromotionManager = new CrossPromotionManager(this);
	}
	
	/**
	 * Constructor for adding ad view to given layout
	 * @param activity Activity parent in which the banner will be displayed
	 * @param target Layout in which the ads will be shown
	 */
	public AdManager(Activity activity, RelativeLayout target, LinkListener linkListener, IFSAdSdkListener initializedListener) {
		// Reads the version before assigning fields. If NameNotFoundException is thrown,
		// mAppVersionId stays "NO_ID" and mCurrentVersionCode stays 0.
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0); 		
			mAppVersionId = pInfo.versionCode + "/" + pInfo.versionName;		
			mCurrentVersionCode = pInfo.versionCode;
	     
			AdUtils.log("Current mCurrentVersionCode " + mAppVersionId);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		mActivity = activity;
		mAdTargetLayout = target;
		mLinkListener = linkListener;	
		
		// Instance field initializers run before a constructor body, so mInterstitialEventListener
		// is already built when it is handed over here.
		mInterstitialManager = new InterstitialManager(this, mActivity, mInterstitialEventListener);
		mSdkInitializedListener = initializedListener;
		mCrossPromotionManager = new CrossPromotionManager(this);
	}
	
	// true to use a GET request for the startup request
	private boolean mGetRequest = false;

	private int mXAlignment = RelativeLayout.CENTER_HORIZONTAL;
	private int mYAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;

	private AdvertisingIdClient.Info mAdInfo = null;

	private long mPauseTime = 0;
	private String mCurrentAdProviderName = "";
	
	/**
	 * Must run before the thread starts: it registers for network changes, restores the cached
	 * advertising ID and tracking flag, appends country codes to the request parameters, and
	 * counts one startup.
	 */
	private void initialise(Activity activity, LinkListener linkListener) {
		AdUtils.log("Initialising AdManager with baseAddress: " + mBaseAddress);			
		mActivity = activity;
		mLinkListener = linkListener;
		
		// Routes connectivity changes to onConnectivityChanged, which turns them into
		// MSG_TYPE_NETWORK_OFF and MSG_TYPE_NETWORK_ON messages.
		NetworkMonitor.isConnected = mHasNetworkConnection;
		NetworkMonitor.listener = this;
		
		mAdvertisingId = ApplicationSettings.getValueString(mActivity, "AdvertisingId", null);
		// Integer.MIN_VALUE marks "not stored", which lets isLimitAdTrackingEnabled fall back to
		// mAdInfo instead of treating the value as 0 (false).
		mLimitAdTrackingEnabled = ApplicationSettings.getValueInt(mActivity, "LimitedTracking", Integer.MIN_VALUE);
		
		getCountryCodes();
		
		AdStatisticRecorder.init(this, getPackageName());
		// Also called on every onResume, so each resume counts as a startup for the counters and
		// for the request fields that carry them.
		increaseStartupCounter();
	}
	
	private RelativeLayout mAdTargetLayout = null;
	
	public AdManager withLayout(RelativeLayout targetLayout) {
		mAdTargetLayout = targetLayout;
		return this;
	}
	
	public RelativeLayout getAdTarget() {
		return mAdTargetLayout;
	}
	
	public AdManager withLogging() {
		AdUtils.logEnabled = true;
		return this;
	}
	
	public AdManager withAdvertisingId() {
		// AdvertisingIdTask runs asynchronously. Any exception thrown while starting it is logged,
		// and the builder chain continues either way.
		try {
			AdvertisingIdTask task = new AdvertisingIdTask(this);
			task.execute();
		} catch (Exception e) {
			AdUtils.log("Could not get the advertising ID: " + e.getMessage());
		}
		return this;
	}
	
	public AdManager withTestPackageName(String testPackageName) {
		mTestPackageName = testPackageName;		
		return this;
	}

	/**
	 * Adds support for the specified ad provider
	 * @param adProvider
	 * @return
	 */
	private AdManager withAdProvider(AdProvider adProvider) {
		adProvider.setAdManager(this);

		// Adjust provider name based on how many are enabled
		int count = getProviderCountByID(adProvider.getProviderID());
		// Counts the providers with the same ID that are already in the list, before this one is
		// added, and passes that count to updateName. Names matter because the success and failure
		// messages and mFailedProviders identify providers only by name.
		adProvider.updateName(count);

		AdUtils.log("Adding banner support for the " + adProvider.getName() + " network");
		mAdProviders.add(adProvider);
		return this;
	}
	
	public AdManager removeAdProvider(AdProvider adProvider) {
		if (mAdProviders.contains(adProvider)) {
			mAdProviders.remove(adProvider);
		}
		return this;
	}
		
	public AdManager withInterstitialProvider(InterstitialProvider provider) {
		AdUtils.log("Adding interstitial support for the " + provider.getName() + " network");
		mInterstitialManager.addInterstitialProvider(provider);
		return this;
	}
		
	public AdManager withMarketVariation(int marketVariation) {
		mMarketVariation = marketVariation;
		return this;
	}
	
	public AdManager addAdProviderInMobi(String accountID, String placementID) {
		// Each banner add method sets the provider ID before calling withAdProvider, because
		// withAdProvider counts existing providers by that ID.
		AdProvider adProvider = new AdProviderInMobi(getActivity(), accountID, placementID); 
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_INMOBI);	
		withAdProvider(adProvider);
		return this;
	}
	
	public AdManager addAdProviderMillenial(String publisherIdPhone) {
		AdProvider adProvider = new AdProviderMillenial(publisherIdPhone); 
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_MILLENNIAL);		
		withAdProvider(adProvider);
		return this;
	}
	
	public AdManager addAdProviderAdmob(String adUnitIDPhone) {
		AdProvider adProvider = new AdProviderAdmob(adUnitIDPhone); 
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_ADMOB);		
		withAdProvider(adProvider);
		return this;
	}
	
	public AdManager addAdProviderMoPub(String adUnitIDPhone, String adUnitIDTablet) {
		AdProvider adProvider = new AdProviderMoPub(adUnitIDPhone, adUnitIDTablet); 
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_MOPUB);		
		withAdProvider(adProvider);
		return this;
	}
	
	
	public AdManager addAdProviderTalriRa(LinkListener linkListener) {
		AdProvider adProvider = new AdProviderFs(linkListener);
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_TALRIRA);		
		withAdProvider(adProvider);
		return this;
	}
	
	public AdManager addAdProviderFacebook(String placementIdTablet) {
		AdProvider adProvider = new AdProviderFacebook(placementIdTablet);
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_FACEBOOK);		
		withAdProvider(adProvider);
		return this;
	}
	
	public AdManager addAdProviderSmaato(String publisherID, String adSpaceIDPhone, String adSpaceIDTablet) {
		AdProvider adProvider = new AdProviderSmaato(getActivity(), publisherID, adSpaceIDPhone, adSpaceIDTablet);
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_SMAATO);		
		withAdProvider(adProvider);
		return this;
	}
	
	public AdManager addAdProviderAmazon(String appKey) {
		AdProvider adProvider = new AdProviderAmazon(appKey);
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_AMAZON);
		withAdProvider(adProvider);
		return this;
	}
	
	public AdManager addAdProviderInneractive(String publisherID) {
		AdProvider adProvider = new AdProviderInneractive(getActivity(), publisherID);
		adProvider.setProviderID(AdProvider.BANNER_PROVIDER_INNERACTIVE);		
		withAdProvider(adProvider);
		return this;
	}

	public AdManager addInterstitialProviderAdMob(String adUnitPhone, InterstitialListener listener) {
		// Each interstitial add method sets the provider ID and then hands the provider to the
		// InterstitialManager, which keeps its own list and order.
		InterstitialProvider interstitialProvider = new AdProviderAdMobInterstitial(adUnitPhone, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_ADMOB);
		withInterstitialProvider(interstitialProvider);
		return this;
	}
	
	public AdManager addInterstitialProviderInMobi(String placementId, InterstitialListener listener) {
		InterstitialProvider interstitialProvider = new AdProviderInMobiInterstitial(placementId, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_INMOBI);
		withInterstitialProvider(interstitialProvider);
		return this;
	}

	public AdManager addInterstitialProviderMillennial(String apiKey, InterstitialListener listener) {
		InterstitialProvider interstitialProvider = new AdProviderMillennialInterstitial(apiKey, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_MILLENNIAL);
		withInterstitialProvider(interstitialProvider);
		return this;
	}

	public AdManager addInterstitialProviderMoPub(String interstitialIdPhone, String interstitialIdTablet, InterstitialListener listener) {
		InterstitialProvider interstitialProvider = new AdProviderMoPubInterstitial(interstitialIdPhone, interstitialIdTablet, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_MOPUB);
		withInterstitialProvider(interstitialProvider);
		return this;
	}

	public AdManager addInterstitialProviderFacebook(String placementId, InterstitialListener listener) {
		InterstitialProvider interstitialProvider = new AdProviderFacebookInterstitial(placementId, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_FACEBOOK);
		withInterstitialProvider(interstitialProvider);
		return this;
	}

	public AdManager addInterstitialProviderSmaato(String publisherId, String adSpaceId, InterstitialListener listener) {
		InterstitialProvider interstitialProvider = new AdProviderSmaatoInterstitial(getActivity(), publisherId, adSpaceId, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_SMAATO);
		withInterstitialProvider(interstitialProvider);
		return this;
	}
	
	public AdManager addInterstitialProviderLeadBolt(String apiKey, InterstitialListener listener) {
		InterstitialProvider interstitialProvider = new AdProviderLeadBoltInterstitial(getActivity(), apiKey, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_LEADBOLT);
		withInterstitialProvider(interstitialProvider);
		return this;
	}

	public AdManager addInterstitialProviderInneractive(String applicationId, InterstitialListener listener) {
		InterstitialProvider interstitialProvider = new AdProviderInneractiveInterstitial(getActivity(), applicationId, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_INNERACTIVE);
		withInterstitialProvider(interstitialProvider);
		return this;
	}

	public AdManager addInterstitialProviderChartboost(String appId, String appSignature, InterstitialListener listener) {
		InterstitialProvider interstitialProvider = new AdProviderChartboostInterstitial(getActivity(), appId, appSignature, listener);
		interstitialProvider.setProviderID(InterstitialProvider.INTERSTITIAL_PROVIDER_CHARTBOOST);
		withInterstitialProvider(interstitialProvider);
		return this;
	}
	
	public AdManager addVideoAdProviderVungle(String applicationId, int providerGroup) {
		// Video providers require enableVideoAds to have been called first. Each network's
		// provider object is created once, but every call adds it to the given group, so one
		// network can serve several groups.
		if (mVideoAdManager != null) {
			boolean providerAdded = mVideoAdManager.checkIfProviderExists(VideoAdProvider.VIDEO_AD_PROVIDER_VUNGLE);
			
			if (!providerAdded) {
				VideoAdProvider videoAdProvider = new VungleVideoAds(getActivity(), applicationId);
				withVideoAdProvider(videoAdProvider);
			}
			
			mVideoAdManager.addVideoAdProviderToGroup(VideoAdProvider.VIDEO_AD_PROVIDER_VUNGLE, providerGroup);
		} else {
			AdUtils.log("ERROR: EnableVideoAds() should be called first!");
		}
		return this;
	}
	
	public AdManager addVideoAdProviderSupersonic(String applicationId, int providerGroup) {
		if (mVideoAdManager != null) {
			boolean providerAdded = mVideoAdManager.checkIfProviderExists(VideoAdProvider.VIDEO_AD_PROVIDER_SUPERSONIC);
			
			if (!providerAdded) {
				// The Google advertising ID is used when one is stored in ApplicationSettings;
				// otherwise the locally generated UniqueID is used.
				String advertisingIdOrUniqueId = "";
				if(ApplicationSettings.hasValue(mActivity, "AdvertisingId")) {
					// use valid Google Advertising ID if available
					advertisingIdOrUniqueId = ApplicationSettings.getValueString(mActivity, "AdvertisingId", UniqueID.id(mActivity));
				}
				else {
					// fall back to the locally generated unique ID
					advertisingIdOrUniqueId = UniqueID.id(mActivity); 
				}
				VideoAdProvider videoAdProvider = new SupersonicVideoAds(getActivity(), applicationId, advertisingIdOrUniqueId);
				withVideoAdProvider(videoAdProvider);
			}
			
			mVideoAdManager.addVideoAdProviderToGroup(VideoAdProvider.VIDEO_AD_PROVIDER_SUPERSONIC, providerGroup);
		} else {
			AdUtils.log("ERROR: EnableVideoAds() should be called first!");
		} 
		return this;
	}

	public AdManager addVideoAdProviderAdColony(String adIdentifier, String appId, String appVersion, int providerGroup) {
		if (mVideoAdManager != null) {
			boolean providerAdded = mVideoAdManager.checkIfProviderExists(VideoAdProvider.VIDEO_AD_PROVIDER_ADCOLONY);
			
			if (!providerAdded) {
				VideoAdProvider videoAdProvider = new AdColonyVideoAds(getActivity(), adIdentifier, appId, appVersion);
				withVideoAdProvider(videoAdProvider);
			}
			
			mVideoAdManager.addVideoAdProviderToGroup(VideoAdProvider.VIDEO_AD_PROVIDER_ADCOLONY, providerGroup);
		} else {
			AdUtils.log("ERROR: EnableVideoAds() should be called first!");
		}
		return this;
	}
	
	public AdManager addVideoAdProviderUnity(String applicationId, int providerGroup) {
		if (mVideoAdManager != null) {
			boolean providerAdded = mVideoAdManager.checkIfProviderExists(VideoAdProvider.VIDEO_AD_PROVIDER_UNITY);
			
			if (!providerAdded) {
				VideoAdProvider videoAdProvider = new UnityVideoAds(getActivity(), applicationId);
				withVideoAdProvider(videoAdProvider);
			}
			
			mVideoAdManager.addVideoAdProviderToGroup(VideoAdProvider.VIDEO_AD_PROVIDER_UNITY, providerGroup);
		} else {
			AdUtils.log("ERROR: EnableVideoAds() should be called first!");
		}
		return this;
	}
	
	public AdManager addVideoAdProviderChartboost(String appId, String appSignature, int providerGroup) {
		if (mVideoAdManager != null) {
			boolean providerAdded = mVideoAdManager.checkIfProviderExists(VideoAdProvider.VIDEO_AD_PROVIDER_CHARTBOOST);
			
			if (!providerAdded) {
				VideoAdProvider videoAdProvider = new ChartboostVideoAds(getActivity(), appId, appSignature);
				withVideoAdProvider(videoAdProvider);
			}
			
			mVideoAdManager.addVideoAdProviderToGroup(VideoAdProvider.VIDEO_AD_PROVIDER_CHARTBOOST, providerGroup);
		} else {
			AdUtils.log("ERROR: EnableVideoAds() should be called first!");
		}
		return this;
	}	

	public AdManager addVideoAdProviderNativeX(String adUnitId, int providerGroup) {
		if (mVideoAdManager != null) {
			boolean providerAdded = mVideoAdManager.checkIfProviderExists(VideoAdProvider.VIDEO_AD_PROVIDER_NATIVEX);
			
			if (!providerAdded) {
				VideoAdProvider videoAdProvider = new NativeXVideoAds(getActivity(), adUnitId);
				withVideoAdProvider(videoAdProvider);
			}
			
			mVideoAdManager.addVideoAdProviderToGroup(VideoAdProvider.VIDEO_AD_PROVIDER_NATIVEX, providerGroup);
		} else {
			AdUtils.log("ERROR: EnableVideoAds() should be called first!");
		}
		return this;
	}

	private void withVideoAdProvider(VideoAdProvider videoAdProvider) {
		if (mVideoAdManager == null) {
			AdUtils.log("Video ads not enabled, call enableVideoAds() first!");
		} else {
			mVideoAdManager.addVideoAdProvider(videoAdProvider);
		}
	}
	
	private IVideoAdListener mUserVideoAdListener = null;
	
	public AdManager enableVideoAds(IVideoAdListener basicVideoAdListener) {
		// Only the first call creates the VideoManager and stores the listener. Later calls change
		// nothing, including the listener they pass.
		if (mVideoAdManager == null) {
			mVideoAdManager = new VideoManager(this, mVideoAdListener);
			mUserVideoAdListener = basicVideoAdListener;
		}
		return this;
	}

	public boolean hasVideoCampaigns(int providerGroup) {
		boolean hasAds = false;
		
		if (mVideoAdManager == null) {
			AdUtils.log("Video ads not enabled, call enableVideoAds() first!");
		} else {
			hasAds = mVideoAdManager.hasCampaigns(providerGroup);
		}  
		return hasAds;
	}
	
	public void showVideoAd(int groupId) {
		
		if (mVideoAdManager == null) {
			AdUtils.log("Video ads not enabled, call enableVideoAds() first!");
		} else {		
			// The group ID is boxed into msg.obj, and IncomingHandler casts it back to Integer.
			// The message is acted on only in SHOW_ADS and NO_ADS, or in the ad-free states for
			// the EVEN_IF_AD_FREE variant.
			Message msg = new Message();
			msg.what = MSG_TYPE_SHOW_VIDEO_AD;
			msg.obj = groupId;
			
			mHandler.sendMessage(msg);
		}
	}
	
	public void showVideoAdEvenIfAdFree(int groupId) {
		if (mVideoAdManager == null) {
			AdUtils.log("Video ads not enabled, call enableVideoAds() first!");
		} else {
			Message msg = new Message();
			msg.what = MSG_TYPE_SHOW_VIDEO_AD_EVEN_IF_AD_FREE;
			msg.obj = groupId;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Starts the ad manager into test mode
	 * @return
	 */
	public AdManager inTestMode() {
		TEST_MODE = true;
		return this;
	}
	
	/**
	 * @param nLimit number of times to show one provider
	 */
	public AdManager withProviderLimit(int nLimit) {
		mProviderShowLimit = nLimit;
		return this;
	}
	
	/**
	 * Disables all ads
	 * @return
	 */
	public AdManager withoutAds() {
		mWithoutAds = true;
		return this;
	}
	
	/**
	 * Overrides default ad provider priority list
	 * @param adProviderList String containing the applicable ad provider name list (comma separated, in right order, no spaces)  
	 */
	public AdManager withOverridingProviderString(String adProviderList) {
		mTestAdProviderList = adProviderList;
		return this;
	}
	
	/**
	 * Defines additional parameters for the startup request
	 * @param params Parameters appended to the request
	 */
	public AdManager withRequestParameters(String params) {
		mAdditionalRequestParams = params;
		return this;
	}
	
	/**
	 * Defines additional parameters for the startup request
	 * @param params Parameters added to the request data
	 */
	public AdManager withRequestParameters(HashMap<String, String> params) {
		mAdditionalReqParams = params;
		return this;
	}
	
	/**
	 * Starts using GET request for startup request
	 * @return
	 */
	public AdManager withGetRequest() {
		mGetRequest = true;
		return this;
	}
	
	/**
	 * Defines the server base address. Useful at development phase 
	 * @param baseAddress Base address e.g. http://localhost/ or http://192.168.0.1/
	 */
	public AdManager withBaseServerAddress(String baseAddress) {
		// Ensure that ends with forward slash
		mBaseAddress = baseAddress.endsWith("/") ? baseAddress : baseAddress + "/";
		// The slash check above means both forms of an address give the same result: a value
		// without a trailing slash gets one added, and a value that already has one is kept
		// unchanged.
		AdUtils.log("Setting base server address to: " + mBaseAddress);
		return this;
	}
	
	public AdManager withXAlignment(int xAlignment) {
		mXAlignment = xAlignment;
		return this;
	}
	
	
	public AdManager withYAlignment(int yAlignment) {
		mYAlignment = yAlignment;
		return this;
	}
	
	public AdManager withTuneTracking(String tuneAdvertisingID, String tuneConversionKey) {
		// The tracker is created only once and receives the startup count at the time of this
		// call, which is 0 unless the counters were already read.
		if (mTuneMobileAppTracker == null) {
			AdUtils.log("tune enabled");
			mTuneMobileAppTracker = new TuneMobileAppTracker(getActivity(), tuneAdvertisingID, tuneConversionKey, getStartUpCount());
		}
		return this;
	}
	
	public void setAnalyticsCategoryId(String categoryId) {
		if (mTracker != null) {
			mTracker.setMainEventId(categoryId);
		}
	}
	
	/**
	 * Enables usage of an analytics provider
	 * @param analyticsProviderId Analytics provider (Use IAnalyticsProvider static values)
	 * @param id Analytics provider specific tracking id e.g. GA tracking code
	 */
	public AdManager withAnalyticsProvider(int analyticsProviderId, String id) {
		AdUtils.log("withAnalyticsProvider");
		return withAnalyticsProvider(analyticsProviderId, id, null);
	}
	
	/**
	 * Enables usage of an analytics provider with tracking strategy
	 * @param analyticsProviderId Analytics provider ID
	 * @param id Analytics provider specific tracking id e.g. GA tracking code
	 * @param strategy Event strategy selecting how and what data to send to analytics provider server
	 */
	public AdManager withAnalyticsProvider(int analyticsProviderId, String id, ITrackingStrategy strategy) {
		AdUtils.log("withAnalyticsProvider 2");
		mAnalyticsProvider = analyticsProviderId;
		mAnalyticsId = id;
		
		// A null strategy gets a NativeTrackingStrategy. The tracker itself is created later, in
		// startAnalyticsSession, and only if the ID is non-empty.
		if (strategy == null) {
			mTrackingStrategy = new NativeTrackingStrategy();
		} else {
			mTrackingStrategy = strategy;
		}
		
		return this;
	}
	
	public int getStartUpCount() {
		return mStartupCount;
	}
	
	public int getStartCountWithVersion() {
		return mStartupCountWithCurrentVersion;
	}
	
	/**
	 * All additional parameters are saved here
	 * @return
	 */
	public String getAdditionalParameters() {
		return mAdditionalRequestParams;
	}
	
	public int getCurrentVersionCode() {
		return mCurrentVersionCode;			
	}
	
	public AdManager reorderInterstitials(boolean reorder) {
		mReorderByServer = reorder;
		return this;
	}
	
	public void loadInterstitial() {
		// These load and show calls only post messages. In the ad-free states only the
		// EVEN_IF_AD_FREE variants are handled, and in the paused, network-off and special-ad
		// states every one of them is dropped.
		mHandler.sendEmptyMessage(MSG_TYPE_LOAD_INTERSTITIAL_AD);
	}
	
	public void showInterstitial() {
		mHandler.sendEmptyMessage(MSG_TYPE_SHOW_INTERSTITIAL_AD);
	}
	
	public void loadInterstitialEvenIfAdfree() {
		mHandler.sendEmptyMessage(MSG_TYPE_LOAD_INTERSTITIAL_AD_EVEN_IF_AD_FREE);
	}
	
	public void showInterstitialEvenIfAdfree() {
		mHandler.sendEmptyMessage(MSG_TYPE_SHOW_INTERSTITIAL_AD_EVEN_IF_AD_FREE);
	}
	
	private void initializeSdk() {
		// Runs on the ad thread in response to the first message. It works out banner priorities,
		// applies interstitial and video priorities, starts analytics and the server fetch, reads
		// the advertising ID, and reports a missing network.
		AdUtils.log("Using Acme SDK Version " + mSdkVersion);
		
		DeviceCapabilities.detectCapabilities(mActivity);
		
		// calculate the default ad priority based on market variation
		DEFAULT_BANNER_PRIORITY = MarketVariation.getDefaultAdPriority(DEFAULT_BANNER_PRIORITY, mLocale, mMarketVariation);
		AdUtils.log("Default ad priority: " + DEFAULT_BANNER_PRIORITY);
		
		// Check if something went wrong in calculating the ad priority
		if (DEFAULT_BANNER_PRIORITY.length() == 0) {
			// MarketVariation derives the new default from the static field's own previous value,
			// so every call here and in reloadAdPriorities starts from the last result. An empty
			// result falls back to this three-entry list.
			DEFAULT_BANNER_PRIORITY = "in_mobi,millennial,admob";
			AdUtils.log("Default ad priority was empty, setting to: " + DEFAULT_BANNER_PRIORITY);
		}

		// Priority precedence: the list last received from the server, then the computed default.
		// In test mode, a non-empty override list wins over both.
		String adProviderPriorities = getPrefValueString(mActivity, "providerpriority", DEFAULT_BANNER_PRIORITY);
		if (TEST_MODE) {
			if (mTestAdProviderList.length() > 0) {
				adProviderPriorities = mTestAdProviderList;
			}
		}
		
		AdUtils.log("Interstitials enabled: " + (mInterstitialManager.isEnabled() ? "Yes" : "No"));		
		
		// Use custom priorities if requested
		if (mInterstitialManager.isEnabled()) {
			// loadInterstitialPriorities already returns the default when nothing is stored, so
			// the null check only catches a null that was actually stored.
			String interstitialPriorities = loadInterstitialPriorities();
			if (interstitialPriorities == null) {
				interstitialPriorities = DEFAULT_INTERSTITIAL_PRIORITY;
			}
			mInterstitialManager.setPriorities(interstitialPriorities);
			mInterstitialManager.reorderInterstitials(interstitialPriorities);
			
			if (AdUtils.logEnabled) {
				StringBuilder builder = new StringBuilder();
				builder.append("Interstitial list: ");
				for (InterstitialProvider ip : mInterstitialManager.getProviders()) {
					builder.append(ip.getName() + " ");
				}
				
				AdUtils.log(builder.toString());
			}
		}
	
		if (mVideoAdManager != null && mVideoAdManager.isEnabled()) {
			String videoAdPriorities = loadVideoPriorities();
			
			if (videoAdPriorities == null) {
				videoAdPriorities = DEFAULT_VIDEO_PRIORITY;
			}
			
			// Group 0 holds the main video order. getJsonFromServerPost fills groups 1 and up from
			// the server's group list.
			mVideoAdManager.reorderProvidersByPriority(videoAdPriorities, 0);
		}
		
		AdUtils.log("AdStats: " + AdStatisticRecorder.instance().toString());
		// The statistics are logged first and then cleared, so each SDK start begins with zero
		// counters.
		AdStatisticRecorder.instance().clearCounters();
		
		startAnalyticsSession();
				
		AdUtils.log("Ads enabled: " + (hasAdProviders() ? "Yes" : "No"));
				
		if (!mWithoutAds) {
			AdUtils.log("Ads Enabled - loading....");
			// Providers are ordered by the locally known priorities right away, so rotation can
			// begin before ProviderLoader has returned.
			AdProviderComparator comparator = new AdProviderComparator(adProviderPriorities);
			mAdProviders = comparator.sort(mAdProviders);
			AdUtils.log("Calling mproviderloader");
			// An AsyncTask can execute only once, so this first run uses the field's initial
			// loader. reloadAdPriorities creates a new one for each later run.
			mProviderLoader.execute(this);					
		} else {
			AdUtils.log("Ads disabled - continuing...");
		}

		// askRating uses this dialog, so it relies on initialization having reached this point.
		mAppRatingDialog = new AppRatingDialog(this, mMarketVariation);
		
		trackPageView("appStartup/" + mAppVersionId);

		// The advertising ID lookup blocks, which is acceptable here because this code runs on the
		// ad thread. If it throws, mAdvertisingId keeps the value cached by initialise.
		try {
			mAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
			mAdvertisingId = mAdInfo.getId();
		} catch ( IllegalStateException e ) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		
		// The state was set to NO_ADS before this method ran, so this message moves it to
		// NETWORK_OFF_NO_ADS.
		if (!checkNetworkConnection()) {
			mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
		}
	}
	
	/**
	 * Must be called after object has been created
	 */
	public void manage() {
		// The country code is upper-cased with Locale.US so that case rules of the device locale
		// cannot alter it. It feeds the MarketVariation priority derivation.
		mLocale = mActivity.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);

		initialise(mActivity, mLinkListener);
		
		// Only the first call starts a thread. A later call still reruns initialise, which counts
		// another startup and appends the country codes again.
		if (adProviderThread == null) {
			try {				
				adProviderThread = new AdProviderThread(this);
				// This handler only logs. The thread still ends after an uncaught exception, so
				// its looper stops handling messages.
				adProviderThread.setUncaughtExceptionHandler(mUncaughtExceptionHandler);
				adProviderThread.start();
				
				AdUtils.log("AdProviderThread initialized");
			} catch (Exception e) {
				AdUtils.log(e.getMessage());
			}
		}
	}
	
	public boolean isPaused() {
		return (mAdManagerState == AdManagerState.PAUSED_NO_ADS || mAdManagerState == AdManagerState.PAUSED_WITH_ADS);
	}
	
	public void enableAdFreeMode() {
		// Handled in SHOW_ADS, NO_ADS, the network-off states and the special-ad states: each
		// stores ADFREE_MODE=1 and pauses the banner. The message is dropped before
		// initialization, while paused, and once already ad-free.
		mHandler.sendEmptyMessage(MSG_TYPE_AD_FREE_MODE);
	}
	
	private boolean hasAdProviders() {
		return (mAdProviders.size() > 0);
	}
	
	public boolean canShowAds() {
		return hasAdProviders();
	}
	
	private boolean mReorderByServer;
	private boolean mWithoutAds = false;
	private IFSAdSdkListener mSdkInitializedListener;
	
	private void reloadAdPriorities() {
		// Runs only when the previous loader has finished, so no second request starts while one
		// is running. The new loader is needed because a finished AsyncTask cannot be executed
		// again.
		if (mProviderLoader.getStatus() == AsyncTask.Status.FINISHED) {
			// calculate the default ad priority based on market variation
			DEFAULT_BANNER_PRIORITY = MarketVariation.getDefaultAdPriority(DEFAULT_BANNER_PRIORITY, mLocale, mMarketVariation);
			AdUtils.log("Default ad priority: " + DEFAULT_BANNER_PRIORITY);
			
			// Check if something went wrong in calculating the ad priority
			if (DEFAULT_BANNER_PRIORITY.length() == 0) {
				DEFAULT_BANNER_PRIORITY = "in_mobi,millennial,admob";
				AdUtils.log("Default ad priority was empty, setting to: " + DEFAULT_BANNER_PRIORITY);
			}

			String adProviderPriorities = getPrefValueString(mActivity, "providerpriority", DEFAULT_BANNER_PRIORITY);
			if (TEST_MODE) {
				if (mTestAdProviderList.length() > 0) {
					adProviderPriorities = mTestAdProviderList;
				}
			}
			
					
			if (!mWithoutAds) {
				AdUtils.log("Ads Enabled - loading....");
				AdProviderComparator comparator = new AdProviderComparator(adProviderPriorities);
				mAdProviders = comparator.sort(mAdProviders);
				AdUtils.log("Calling mproviderloader");
				mProviderLoader = new ProviderLoader();
				mProviderLoader.execute(this);					
			} else {
				AdUtils.log("Ads disabled - continuing...");
			}

		}
	}
	
	/**
	 * Starts the analytics session
	 */
	private void startAnalyticsSession() {
		try {
			// A tracker is built only when none exists and an analytics ID was given. If creation
			// or startTracking throws, the tracker stays null and trackPageView does nothing.
			if (mTracker == null && mAnalyticsId.length() != 0) {
				mTracker = AnalyticsProviderFactory.create(mAnalyticsProvider, mActivity, mAnalyticsId, mTrackingStrategy);
				mTracker.startTracking();
			}
		} catch (Exception e) {
			mTracker = null;
		}
	}
		
	/**
	 * Gets the base address of the server
	 * @return
	 */
	public String getBaseAddress() {
		return mBaseAddress;
	}
	
	/**
	 * Stops the analytics session
	 */
	private void stopAnalyticsSession() {
		try {
			if (mTracker != null) {
				mTracker.stopTracking();
				mTracker = null;
			}
		} catch (Exception e) {
			mTracker = null;
		}
	}
	
	public boolean isStarted() {
		return mIsStarted;
	}
	
	public void start() {
		// Sets the flag that stop and onPause require, and that onResume requires when banner
		// providers exist.
		if (!mIsStarted) {
			mIsStarted = true;
		}
	}
	
	public void stop() {
		// Pauses only when banner providers exist. onDestroy relies on this to stop the rotation.
		AdUtils.log("AdManager: stopAdView");
		if (!mIsStarted) {
			AdUtils.log("AdManager not started so can't stop");
		} else {
			if (hasAdProviders()) {
				onPause();
			}
		}
	}
	
	public void onPause() {
	    // Before start() has been called, nothing is paused, including the video and interstitial
	    // managers and the analytics session.
	    if (!mIsStarted) {
	    	AdUtils.log("AdManager not started so can't pause");
	    } else {
			if (mAdManagerState == AdManagerState.SHOW_ADS) {
				AdUtils.log("Should show ads onResume");
			}
			
			// The video and interstitial managers are paused directly on the caller's thread,
			// while the banner pause is left to the handler message at the end.
			if (mVideoAdManager != null) {
				mVideoAdManager.pause();
			}
			
			if (mInterstitialManager != null) {
				mInterstitialManager.onPause();
			}
			
			AdUtils.log("AdManager: pause");
			stopAnalyticsSession();
			
			// onResume compares against this timestamp to decide whether to restart provider
			// rotation.
			mPauseTime = System.currentTimeMillis();
			// Only SHOW_ADS and NO_ADS act on this message, moving to PAUSED_WITH_ADS or
			// PAUSED_NO_ADS respectively. In other states the pause does not change the banner
			// state.
			mHandler.sendEmptyMessage(MSG_TYPE_PAUSE);
	    }
	}
	
	public void onResume(Activity activity) {
		AdUtils.log("AdManager: resume");	
	    // The activity is replaced first so that everything below uses the resumed activity.
	    mActivity = activity;

	    // The not-started check applies only when banner providers exist. Without them, the rest
	    // of resume runs even if start() was never called.
	    if (hasAdProviders()) {	    	
			if (!mIsStarted) {
				AdUtils.log("AdManager not started so can't resume");
				return;
			}
				
			AdStatisticRecorder.instance().sendStatistics();
	    } 
	    
	    startAnalyticsSession();
	    increaseStartupCounter();
        
        runCrossPromotion();
        
        if (mVideoAdManager != null) {
        	mVideoAdManager.resume(activity);
        }
        
        if (mInterstitialManager != null) {
        	mInterstitialManager.onResume(activity);
        }
        
		// Example: a pause of 6 minutes gives 360,000 ms, which exceeds 300,000, so rotation
		// restarts from the first provider. A 4-minute pause keeps the current position.
		if ((System.currentTimeMillis() - mPauseTime) > AD_PROVIDER_RESET_TIME_MS) {
			resetProviders();
		}

		// Reloads priorities at most once per hour, counted from class load or from the previous
		// reload.
		if ((System.currentTimeMillis() - mStartupTimestamp) > AD_PRIORITY_RELOAD_TIME_MS) {
			reloadAdPriorities();
			mStartupTimestamp = System.currentTimeMillis();
		}
		
		if (mTuneMobileAppTracker != null) {
			Log.e("","TRACKER ON RESUME");
			mTuneMobileAppTracker.onResume();
		}
		
		// Acted on only in the paused states. PAUSED_WITH_ADS resumes the banner and triggers an
		// immediate next ad, and PAUSED_NO_ADS returns to NO_ADS.
		mHandler.sendEmptyMessage(MSG_TYPE_RESUME);
	}
	
	/**
	 * Restarts the banner, interstitial and video provider rotation from the first provider.
	 */
	private void resetProviders() {
		// Only the index is reset; the current provider stays open. Requires adProviderThread,
		// meaning manage() must have run.
		adProviderThread.mCurrentAdProviderIdx = 0;
		
		if (mVideoAdManager != null) {
			mVideoAdManager.restartProviders();
		}
		
		if (mInterstitialManager != null) {
			mInterstitialManager.restartProviders();
		}
	}
	
	public void onAdViewFailed(AdProvider adProvider) {
		// Only the provider name travels in the message. The handler acts on it only in SHOW_ADS
		// and compares it with the current provider's name.
		Message msg = Message.obtain();			    
		msg.what = MSG_TYPE_PROVIDER_FAILED;
		msg.obj = adProvider.getName();
		
		mHandler.sendMessage(msg);		
	}	
	
	public void hideAds() {
		AdUtils.log("AdManager: hideAds");
		// Both calls go through the thread, which also checks that its handler exists. Before
		// manage() or before the looper starts, the request is logged and lost.
		if (adProviderThread != null) {
			adProviderThread.hideAdsInThread();
		} else {
			AdUtils.log("Adproviderthread is null, can't hideAds()");
		}
	}
	
	public void showAds() {
		AdUtils.log("AdManager: showAds");
		if (adProviderThread != null) {
			adProviderThread.showAdsInThread();
		} else {
			AdUtils.log("Adproviderthread is null, can't showAds()");
		}
	}
		
	/**
	 * State machine running on the ad thread. The outer switch selects the current state and the
	 * inner switch selects the message. Messages a state does not list are ignored, so the same
	 * request can act, change only the state, or do nothing depending on when it arrives.
	 */
	@SuppressLint("NewApi")
	static class IncomingHandler extends Handler {
		private final AdProviderThread mAdProviderThread;							
		
		IncomingHandler(AdProviderThread adProviderThread) {
			mAdProviderThread = adProviderThread;
		 }
		 
		@Override
		public void handleMessage(Message msg) {
			// Any exception, such as a bad cast of msg.obj or an unparsable EULA setting, is
			// logged so the looper keeps running. State changes made before the throw are kept.
			try {
				AdUtils.log("Received " + msg.what + " CurrentState: " + String.valueOf(mAdManagerState));
				
				switch (mAdManagerState) {
				case NOT_INITIALIZED:
					switch(msg.what) {
					// The state is set to NO_ADS before initializeSdk runs, so messages that
					// initializeSdk posts, such as MSG_TYPE_NETWORK_OFF, are handled as NO_ADS
					// messages. Before this message arrives, every other message is dropped.
					case MSG_TYPE_INITIALIZE_SDK:
						AdUtils.log("Initializing sdk");
						
						// set the ad manager to correct state 
						mAdManagerState = AdManagerState.NO_ADS;

						// initialize sdk data
						mAdProviderThread.initializeSdk();
						
						// notify application about sdk initialization
						if (mAdProviderThread.mAdManager.mSdkInitializedListener != null) {
							mAdProviderThread.mAdManager.mSdkInitializedListener.onFSAdSdkInitialized();
						}
						break;
					default:
						break;
					}
					return;
				case SHOW_ADS:
					switch(msg.what) {		
					// Hiding pauses the current provider and clears the timer without closing the
					// provider, so a later MSG_TYPE_SHOWADS resumes the same provider.
					case MSG_TYPE_NOADS:
						mAdManagerState = AdManagerState.NO_ADS;
						
						mAdProviderThread.noAds();
						mAdProviderThread.mAdManager.cancelCrossPromotion();
						break;
					// The rotation timer: each run schedules the next one, so dropping this
					// message in another state stops the cycle until something posts it again.
					case MSG_TYPE_SHOW_NEXT_AD:
						mAdProviderThread.showNextAd();						
						break;
					// The rotation timer and queued provider replies are cleared so that no
					// refresh fires while paused. The pause time is stored as the hide time for
					// showAds.
					case MSG_TYPE_PAUSE:
						mAdManagerState = AdManagerState.PAUSED_WITH_ADS;
						
						mAdProviderThread.clearPendingMessages();
						
						if (mAdProviderThread.mCurrentProvider != null) {
							AdUtils.log("Provider should pause");
							mAdProviderThread.mCurrentProvider.pause();
						}
						
						mAdProviderThread.mAdManager.mAdHideTime = System.currentTimeMillis();
						break;
					case MSG_TYPE_PROVIDER_FAILED:
						mAdProviderThread.providerFailed((String)msg.obj);
						break;
					case MSG_TYPE_PROVIDER_SUCCESS:
						mAdProviderThread.providerSuccess((String)msg.obj);
						break;
					case MSG_TYPE_NETWORK_OFF:
						mAdManagerState = AdManagerState.NETWORK_OFF_WITH_ADS;
						
						mAdProviderThread.clearPendingMessages();
						mAdProviderThread.networkOff();
						break;
					// The flag is persisted before the state changes. Because banners were
					// showing, the state becomes AD_FREE_CAN_SHOW_PROMOTION, whereas from NO_ADS
					// it would become AD_FREE_NO_ADS.
					case MSG_TYPE_AD_FREE_MODE:
						setPrefValueInt(mAdProviderThread.mAdManager.getActivity(), "ADFREE_MODE", 1);		
						mAdManagerState = AdManagerState.AD_FREE_CAN_SHOW_PROMOTION;
						mAdProviderThread.clearPendingMessages();
						mAdProviderThread.adFreeMode();
						break;
					// Banners are hidden before the interstitial shows. The WITH_ADS state makes
					// the dismissal message restart the banner rotation afterwards.
					case MSG_TYPE_SHOW_INTERSTITIAL_AD:
					case MSG_TYPE_SHOW_INTERSTITIAL_AD_EVEN_IF_AD_FREE:
						mAdProviderThread.noAds(); // hide banner ads
						mAdProviderThread.mAdManager.cancelCrossPromotion();
						mAdProviderThread.showInterstitialAd();
						mAdManagerState = AdManagerState.SPECIAL_AD_RUNNING_WITH_ADS;
						break;
					case MSG_TYPE_LOAD_INTERSTITIAL_AD:
					case MSG_TYPE_LOAD_INTERSTITIAL_AD_EVEN_IF_AD_FREE:
						mAdProviderThread.loadInterstitialAd();
						break;
					case MSG_TYPE_SHOW_VIDEO_AD:
					case MSG_TYPE_SHOW_VIDEO_AD_EVEN_IF_AD_FREE:
						// The group ID arrives boxed by showVideoAd or _debugRequestNextAd. If
						// offline, showVideoAd reports a failure that ends this special state
						// again once it is handled.
						int adGroup = ((Integer)msg.obj).intValue();
						mAdProviderThread.noAds(); // hide banner ads
						mAdProviderThread.mAdManager.cancelCrossPromotion();
						mAdProviderThread.showVideoAd(adGroup);
						
						mAdManagerState = AdManagerState.SPECIAL_AD_RUNNING_WITH_ADS;
						break;
					case MSG_TYPE_SHOW_EULA_WINDOW:
				
						// Only SHOW_ADS, NETWORK_OFF_WITH_ADS and AD_FREE_CAN_SHOW_PROMOTION
						// handle this message. In any other state the listener receives no
						// callback.
						EULAListener listener = (EULAListener)msg.obj;
						mAdProviderThread.showEulaWindow(listener);						
						break;				
					default:
						break;
					}
					return;
				case NO_ADS:
					switch (msg.what) {
					// A pause while banners are hidden only records the state. There is no timer
					// to clear and no provider to pause.
					case MSG_TYPE_PAUSE:
						mAdManagerState = AdManagerState.PAUSED_NO_ADS;
						break;
					// The only way out of NO_ADS into the rotation. showAds either creates the
					// first provider or resumes the current one.
					case MSG_TYPE_SHOWADS:
						mAdManagerState = AdManagerState.SHOW_ADS;
						
						mAdProviderThread.showAds();
						break;
					case MSG_TYPE_NETWORK_OFF:
						mAdManagerState = AdManagerState.NETWORK_OFF_NO_ADS;
						
						mAdProviderThread.clearPendingMessages();
						mAdProviderThread.networkOff();
						break;
					case MSG_TYPE_AD_FREE_MODE:
						setPrefValueInt(mAdProviderThread.mAdManager.getActivity(), "ADFREE_MODE", 1);		
						mAdManagerState = AdManagerState.AD_FREE_NO_ADS;
						
						mAdProviderThread.clearPendingMessages();
						mAdProviderThread.adFreeMode();
						break;
					// Without banners, the interstitial is shown directly and the state records
					// that no banners should return after dismissal.
					case MSG_TYPE_SHOW_INTERSTITIAL_AD:
					case MSG_TYPE_SHOW_INTERSTITIAL_AD_EVEN_IF_AD_FREE:
						mAdProviderThread.showInterstitialAd();
						mAdManagerState = AdManagerState.SPECIAL_AD_RUNNING_NO_ADS;
						break;
					case MSG_TYPE_LOAD_INTERSTITIAL_AD:
					case MSG_TYPE_LOAD_INTERSTITIAL_AD_EVEN_IF_AD_FREE:
						mAdProviderThread.loadInterstitialAd();
						break;
					case MSG_TYPE_SHOW_VIDEO_AD:
					case MSG_TYPE_SHOW_VIDEO_AD_EVEN_IF_AD_FREE:
						int adGroup = ((Integer)msg.obj).intValue();
						mAdProviderThread.showVideoAd(adGroup);
						mAdManagerState = AdManagerState.SPECIAL_AD_RUNNING_NO_ADS;
						break;
					default:
						break;
					}
					return;
				case PAUSED_NO_ADS:
					switch (msg.what) {
					// Resuming from a no-ads pause leaves banners hidden until MSG_TYPE_SHOWADS
					// arrives.
					case MSG_TYPE_RESUME:
						mAdManagerState = AdManagerState.NO_ADS;
						break;
					// A leftover rotation timer arriving during the pause moves the state back to
					// NO_ADS without showing anything.
					case MSG_TYPE_SHOW_NEXT_AD:
						mAdManagerState = AdManagerState.NO_ADS;
						break;
					// A show request during a pause only changes the state, so the banner restarts
					// later on MSG_TYPE_RESUME.
					case MSG_TYPE_SHOWADS:
						mAdManagerState = AdManagerState.PAUSED_WITH_ADS;
						break;
					default:
						break;
					}
					return;
				case PAUSED_WITH_ADS:
					switch (msg.what) {
					// Hiding during a pause only changes the state; the provider was already
					// paused.
					case MSG_TYPE_NOADS:
						mAdManagerState = AdManagerState.PAUSED_NO_ADS;
						
						mAdProviderThread.mAdManager.cancelCrossPromotion();
						break;
					// The current provider is resumed, and an immediate MSG_TYPE_SHOW_NEXT_AD
					// refreshes it or moves on, instead of waiting out the rest of its interval.
					case MSG_TYPE_RESUME:
						if (mAdProviderThread.mCurrentProvider != null) {
							mAdProviderThread.mCurrentProvider.resume();
						}
						mAdManagerState = AdManagerState.SHOW_ADS;
						mAdProviderThread.clearPendingMessages();
						mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
						break;
					default:
						break;
					}
					return;
				
				case NETWORK_OFF_NO_ADS:
					switch(msg.what) {
					// Hiding while offline pauses the provider but keeps the state, which is
					// already NETWORK_OFF_NO_ADS.
					case MSG_TYPE_NOADS:
						mAdProviderThread.networkOffNoAds();
						mAdProviderThread.mAdManager.cancelCrossPromotion();
						break;
					// When the network returns here, banners stay hidden until MSG_TYPE_SHOWADS
					// arrives.
					case MSG_TYPE_NETWORK_ON:
						mAdManagerState = AdManagerState.NO_ADS;
						break;
					// A show request while offline only records the wish, so MSG_TYPE_NETWORK_ON
					// later starts the banners.
					case MSG_TYPE_SHOWADS:
						mAdManagerState = AdManagerState.NETWORK_OFF_WITH_ADS;
						break;
					case MSG_TYPE_AD_FREE_MODE:
						setPrefValueInt(mAdProviderThread.mAdManager.getActivity(), "ADFREE_MODE", 1);	
						mAdManagerState = AdManagerState.AD_FREE_NO_ADS;
						mAdProviderThread.clearPendingMessages();
						mAdProviderThread.adFreeMode();
						break;
					default:
						break;
					}
					return;
					
				case NETWORK_OFF_WITH_ADS:
					switch(msg.what) {
					case MSG_TYPE_NOADS:
						mAdManagerState = AdManagerState.NETWORK_OFF_NO_ADS;
														
						mAdProviderThread.mAdManager.cancelCrossPromotion();
						break;
					// networkOff closed the provider and reset the index to 0, so showAds creates
					// the first provider in the list again.
					case MSG_TYPE_NETWORK_ON:
						mAdManagerState = AdManagerState.SHOW_ADS;
						mAdProviderThread.showAds();
						break;
					case MSG_TYPE_AD_FREE_MODE:
						setPrefValueInt(mAdProviderThread.mAdManager.getActivity(), "ADFREE_MODE", 1);		
						mAdManagerState = AdManagerState.AD_FREE_CAN_SHOW_PROMOTION;
						mAdProviderThread.clearPendingMessages();
						mAdProviderThread.adFreeMode();
						break;
					case MSG_TYPE_SHOW_EULA_WINDOW:
						EULAListener listener = (EULAListener)msg.obj;
						mAdProviderThread.showEulaWindow(listener);
						break;
					default:
						break;
					}
					return;
				case SPECIAL_AD_RUNNING_NO_ADS:
					switch(msg.what) {
					case MSG_TYPE_SHOWADS:
						mAdManagerState = AdManagerState.SPECIAL_AD_RUNNING_WITH_ADS;
						break;
					case MSG_TYPE_AD_FREE_MODE:
						setPrefValueInt(mAdProviderThread.mAdManager.getActivity(), "ADFREE_MODE", 1);	
						mAdManagerState = AdManagerState.AD_FREE_NO_ADS;
						mAdProviderThread.clearPendingMessages();
						mAdProviderThread.adFreeMode();						
						break;
					// Queued rotation messages are cleared and the state returns to NO_ADS.
					// Banners stay hidden.
					case MSG_TYPE_SPECIAL_AD_DISMISSED:
						mAdProviderThread.clearPendingMessages();
						mAdManagerState = AdManagerState.NO_ADS;
						break;
					// Unlike a dismissal, a timeout leaves queued rotation messages in place.
					case MSG_TYPE_SPECIAL_AD_TIMEOUT:
						mAdManagerState = AdManagerState.NO_ADS;
						break;
					default:
						break;
					}
					return;
				case SPECIAL_AD_RUNNING_WITH_ADS:
					switch(msg.what) {
					// A show request during an interstitial or video starts the banners
					// immediately and leaves the special-ad state.
					case MSG_TYPE_SHOWADS:
						mAdManagerState = AdManagerState.SHOW_ADS;
						mAdProviderThread.showAds();
						break;
					case MSG_TYPE_NOADS:
						mAdManagerState = AdManagerState.SPECIAL_AD_RUNNING_NO_ADS;						
						mAdProviderThread.mAdManager.cancelCrossPromotion();
						break;					
					case MSG_TYPE_AD_FREE_MODE:
						setPrefValueInt(mAdProviderThread.mAdManager.getActivity(), "ADFREE_MODE", 1);	
						mAdManagerState = AdManagerState.AD_FREE_CAN_SHOW_PROMOTION;
						mAdProviderThread.clearPendingMessages();
						mAdProviderThread.adFreeMode();						
						break;
					// The dismissal resumes the paused banner provider and triggers an immediate
					// next ad, which refreshes it or switches providers.
					case MSG_TYPE_SPECIAL_AD_DISMISSED:
						if (mAdProviderThread.mCurrentProvider != null) {
							mAdProviderThread.mCurrentProvider.resume();
						}
						mAdManagerState = AdManagerState.SHOW_ADS;
						mAdProviderThread.clearPendingMessages();
						
						mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
						break;
					// The timeout returns to the rotation without resuming the current provider
					// and without clearing queued messages.
					case MSG_TYPE_SPECIAL_AD_TIMEOUT:
						mAdManagerState = AdManagerState.SHOW_ADS;
						
						mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
						break;
					default:
						break;
					}
					return;
				// Ad-free states act only on the EVEN_IF_AD_FREE variants. The interstitial or
				// video is shown without entering a special-ad state.
				case AD_FREE_NO_ADS:
					switch(msg.what) {
					case MSG_TYPE_SHOW_INTERSTITIAL_AD_EVEN_IF_AD_FREE:
						mAdProviderThread.showInterstitialAd();
						break;
					case MSG_TYPE_LOAD_INTERSTITIAL_AD_EVEN_IF_AD_FREE:
						mAdProviderThread.loadInterstitialAd();
						break;
					case MSG_TYPE_SHOW_VIDEO_AD_EVEN_IF_AD_FREE:
						int adGroup = ((Integer)msg.obj).intValue();
						mAdProviderThread.showVideoAd(adGroup);
						break;
					// A show request here only allows promotions (see canShowPromotion). No banner
					// is created.
					case MSG_TYPE_SHOWADS:
						mAdManagerState = AdManagerState.AD_FREE_CAN_SHOW_PROMOTION;
						break;
						
					default:
						break;
					}
					return;
				case AD_FREE_CAN_SHOW_PROMOTION:
					switch(msg.what) {
					case MSG_TYPE_SHOW_INTERSTITIAL_AD_EVEN_IF_AD_FREE:
						mAdProviderThread.showInterstitialAd();
						break;
					case MSG_TYPE_LOAD_INTERSTITIAL_AD_EVEN_IF_AD_FREE:
						mAdProviderThread.loadInterstitialAd();
						break;
					case MSG_TYPE_SHOW_VIDEO_AD_EVEN_IF_AD_FREE:
						int adGroup = ((Integer)msg.obj).intValue();
						mAdProviderThread.showVideoAd(adGroup);
						break;
					case MSG_TYPE_NOADS:
						mAdProviderThread.mAdManager.cancelCrossPromotion();	
						mAdManagerState = AdManagerState.AD_FREE_NO_ADS;
						break;
					case MSG_TYPE_SHOW_EULA_WINDOW:
						EULAListener listener = (EULAListener)msg.obj;
						mAdProviderThread.showEulaWindow(listener);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
								
				AdUtils.log("UNKNOWN STATE!");
			} catch (Exception e) {
				AdUtils.log(e.getMessage());
			}
		}
	}
	
	/**
	 * Class which is responsible for the actual ad refreshing
	 *
	 */
	@SuppressLint("NewApi")
	public class AdProviderThread extends Thread {
		
		/**
		 * Index into mAdProviders. It can point past the end after the list changes, so showAds,
		 * showNextAd and createProvider wrap it back to 0 before use.
		 */
		int mCurrentAdProviderIdx = 0;
		AdProvider mCurrentProvider = null;
		AdManager mAdManager = null;
		/**
		 * Names of the providers that have failed since the last success. It is cleared on
		 * success, when every provider has failed, and when networkOffShowAds runs.
		 */
		List<String> mFailedProviders = null;		
		private long mPreviousAdShowTime = 0;
		
		public AdProviderThread(AdManager pAdManager) {
			mAdManager = pAdManager;
			mFailedProviders = new ArrayList<String>();
			
			if (!mAdManager.hasAdProviders()) {
				AdUtils.log("No ad providers so can't show ads");
			}
		}
		
		@Override
		public void run() {			
			Looper.prepare();

			mHandler = new IncomingHandler(this);
			mIsReady = true;
			mHandler.sendEmptyMessage(MSG_TYPE_INITIALIZE_SDK);
			
			Looper.loop();
		}
		
		protected void initializeSdk() {
			mAdManager.initializeSdk();		
		}
		
		public AdProvider getCurrentProvider() {
			return mCurrentProvider;
		}
		
		/**
		 * Posts the next ad only when the network is back, after forgetting every past failure.
		 */
		protected void networkOffShowAds() {
		    // we must show as soon as network returns
			if (adProviderThread.mAdManager.checkNetworkConnection() == true) {
				AdUtils.log("NetworkOffShowAds");
				adProviderThread.mFailedProviders.clear(); // forget about past connection failures	    
				mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
			}
		}
				
		protected void networkOffNoAds() {
			AdUtils.log("NetworkOffNoAds");
						
			if (adProviderThread.mCurrentProvider != null) {
				adProviderThread.mCurrentProvider.pause();
			}			
		}
				
		/**
		 * Clears the rotation timer and pauses, without closing, the current provider, and stores
		 * the hide time used by showAds.
		 */
		protected void noAds() {
			AdUtils.log("SHOW_ADS - MSG_TYPE_NOADS");
			adProviderThread.clearPendingMessages();

			if (adProviderThread.mCurrentProvider != null) {
				AdUtils.log("Provider should pause");
				adProviderThread.mCurrentProvider.pause();
			}
			
			adProviderThread.mAdManager.mAdHideTime = System.currentTimeMillis();
		}
				
		/**
		 * Closing the provider and moving to index 0 means rotation restarts from the first
		 * provider when the network returns and showAds runs.
		 */
		protected void networkOff() {
			AdUtils.log("MSG_TYPE_NETWORK_OFF");	    	
			if (mCurrentProvider != null) {
				mCurrentProvider.close();
				mCurrentProvider = null;
			}
			
			mCurrentAdProviderIdx = 0; // go back to first provider
		}
		
		/**
		 * A success counts only when it comes from the provider currently shown. The provider is
		 * shown, all failures are forgotten, and the next rotation step is scheduled 60 seconds
		 * later.
		 */
		protected void providerSuccess(String providerName) {	
			// Check if current provider is same as sent from the MSG. 
			// Might not be the case if add was sent even after provider
			// refreshed or changed to next (if provider is slow).
			if (mCurrentProvider != null && mCurrentProvider.getName().equals(providerName)) {				
				AdUtils.log("Ad show success. Clearing failed list");
				mCurrentProvider.show();
		    	mFailedProviders.clear();
		    	mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);	
			} else {		    			
				// A late success from a provider that is no longer current closes every provider
				// with that name instead of showing it.
				AdUtils.log("Old adprovider success call detected, closing: " + providerName);
				for (AdProvider adProvider : mAdProviders) {
					if (adProvider.getName().equals(providerName)) {
						adProvider.close();
					}
				}
		    }
		}
		
		/**
		 * Resumes the banner rotation. With no current provider it creates the one at the current
		 * index and waits a full interval; otherwise it resumes the current provider and waits
		 * only the remaining time.
		 */
		protected void showAds() {		
			AdUtils.log("NO_ADS - MSG_TYPE_SHOWADS");
			
			mAdShowTime = System.currentTimeMillis();
			
			AdUtils.log("Show ads in thread");
			
			if (mAdProviders == null || mAdProviders.isEmpty()) {
				AdUtils.log("Can't show ads since mAdProviders is empty");
			} else {
			
				// Example: after the list shrinks from 5 to 3 providers, an index of 4 is reset to
				// 0 here.
				if (mCurrentAdProviderIdx >= mAdProviders.size()) {
					AdUtils.log("Resetting ad provider list to 0, was " + mCurrentAdProviderIdx + " size " + mAdProviders.size());
					mCurrentAdProviderIdx = 0;
				}
				
				// Should request a new ad?
				if (mCurrentProvider == null) {
					// Clearing after creation leaves exactly one rotation timer pending.
					AdUtils.log("Current provider is null, requesting next provider");
					createProvider();
					clearPendingMessages();
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);
				} else {
					// The value added is the time between the last hide and this show. Example:
					// 15,000 ms gives 60,000 − 15,000 = 45,000 ms to the next refresh; 90,000 ms
					// gives −30,000, which is clamped to 0 for an immediate refresh.
					long timeShown = mAdShowTime - mAdHideTime;
					AdUtils.log("Time shown " + timeShown);
					mTimeCurrentAdShown += timeShown;
					AdUtils.log("timeCurrentAdShown shown " + mTimeCurrentAdShown);
					long timeToNextRefresh = AD_REFRESH_TIME_MS - mTimeCurrentAdShown;
					
					if (timeToNextRefresh < 0) {
						timeToNextRefresh = 0;
					}
					
					AdUtils.log("Time to next refresh: " + timeToNextRefresh);
					
					mCurrentProvider.resume();
					clearPendingMessages();										
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, timeToNextRefresh);
					
				}
			}
		}
		
		/**
		 * Decides between refreshing the current provider and switching to the next one. It runs
		 * from the rotation timer, after failures, and when returning from a pause or a special
		 * ad.
		 */
		protected void showNextAd() {			
			AdUtils.log("SHOW_ADS - MSG_TYPE_SHOW_NEXT_AD");		
			
			if (mPreviousAdShowTime > 0) {
				AdUtils.log("LAST SHOW " + (System.currentTimeMillis() - mPreviousAdShowTime));			
			}
			// Both the pending timer and the accumulated time are reset so that a queued duplicate
			// cannot trigger a second refresh, and the new ad starts with a full interval.
			mPreviousAdShowTime = System.currentTimeMillis();
			
			// prevent dual calls
			clearPendingMessages();
			
			// Reset ad show time to 0 for next ad
			mTimeCurrentAdShown = 0;
								    	
			// find next valid provider
			if (mCurrentProvider == null 
				|| mCurrentProvider.canRefresh() == false 
				|| mFailedProviders.contains(mCurrentProvider.getName())) {
				
				// close previous provider
				if (mCurrentProvider != null) {
					mCurrentProvider.close();
					AdUtils.log("Closing current provider " + mCurrentProvider.getName());
				}		    						    							
				 
				AdUtils.log("Switching to next provider");
				// Example with providers A, B and C at index 2: when C cannot refresh, the index
				// becomes 3, which is not below the size of 3, so it wraps to 0 and A is created.
				mCurrentAdProviderIdx++;
				if (mCurrentAdProviderIdx >= mAdProviders.size()) {
					AdUtils.log("Resetting ad provider list to 0, was " + mCurrentAdProviderIdx + " size " + mAdProviders.size());
					mCurrentAdProviderIdx = 0;
				}
				
				this.createProvider();
			} else {
			    // Check connection
				if (mAdManager.checkNetworkConnection() == false) {
					// A lost connection is reported instead of refreshing. In SHOW_ADS, that
					// message closes the provider and moves to NETWORK_OFF_WITH_ADS.
					mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
				} else {				    							    	
					AdUtils.log("Refreshing current provider " + mCurrentProvider.getName());
					
					// The show count is incremented before refresh, and canRefresh is consulted on
					// the next step to decide whether this provider may go on.
					mCurrentProvider.incrementTimesShown();
					mCurrentProvider.refresh();
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);
					
					AdUtils.log("Refreshing " + mCurrentProvider.getName());
				}
			}
		}

		/**
		 * When the failure comes from the current provider, its name is recorded and the provider
		 * is closed and dropped, so the next MSG_TYPE_SHOW_NEXT_AD moves to the following index.
		 */
		protected void providerFailed(String failedProviderName) {
			AdUtils.log("MSG_TYPE_PROVIDER_FAILED " + failedProviderName + " - SHOW_ADS");
			clearPendingMessages();
			
			// Test if current provider time out before checking anything else, assuming the message was 
			// at the end of the queue (at the „old“ message queue).
			if (mCurrentProvider != null && (mCurrentProvider.getName().equals(failedProviderName))) {
				
				// close previous provider			
				if (mCurrentProvider != null) {
					// Add as a failed provider so that it won't be restarted
					if (!mFailedProviders.contains(mCurrentProvider.getName())) {
						// The containment check keeps each name in the list once, which keeps the
						// count compared below accurate.
						mFailedProviders.add(mCurrentProvider.getName());
						AdUtils.log("Added failed provider " + mCurrentProvider.getName());
					}
			    	
					// close() takes the view away; a hide here could find none and report the failure again
					AdUtils.log("Closing failed provider " + mCurrentProvider.getName());
					mCurrentProvider.close();
					mCurrentProvider = null;
				}		    			    	
			} else {
				// Running in old thread, close current provider but don't allow refresh
				for (AdProvider adProvider : mAdProviders) {		    				
					// A stale failure closes the matching providers but does not record them as
					// failed.
					if (adProvider.getName().equals(failedProviderName)) {
						AdUtils.log("Old provider failed, closing it " + failedProviderName);
						adProvider.close();
					}
				}
			}
			AdUtils.log("Failed providers " + mFailedProviders.size() + " / " + mAdProviders.size());    
		    
			// Example with 3 providers: once A, B and C have each failed, the count 3 reaches the
			// size 3, so the list is cleared and the next try waits 60,000 ms. With only 2
			// failures, the next provider is tried immediately.
			if (!mAdManager.checkNetworkConnection()) {
				AdUtils.log("Lost network");
				mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
		    } else if (mFailedProviders.size() >= mAdProviders.size()) {
		    	AdUtils.log("All providers failed, 15min cooldown");
		    	mFailedProviders.clear();
				mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, ALL_PROVIDERS_FAILED_WAIT_TIME_MS);
		    } else {
		        // allow current provider to refresh (will be ignored for failed provider)
				mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
		        AdUtils.log("SHould show next ad");
		    }		    
		}
		
		protected void hideAdsInThread() {
			// A null handler means the looper has not started yet, so the request is logged and
			// dropped.
			if (mHandler == null) {
				AdUtils.log("hideAdsInThread in thread not done, mHandler null");
				return;
			}
			mHandler.sendEmptyMessage(MSG_TYPE_NOADS);
		}
		
		protected void showAdsInThread() {
			if (mHandler == null) {
				AdUtils.log("showAdsInThread in thread not done, mHandler null");
				return;
			}
			mHandler.sendEmptyMessage(MSG_TYPE_SHOWADS);
		}
		
		@SuppressLint("NewApi")
		private void adFreeMode() {		
			// Ad-free mode pauses the provider without closing it, so it remains current in the
			// rotation.
			AdUtils.log("-- ADFREE MODE --");
			
			adProviderThread.clearPendingMessages();
			if (adProviderThread.mCurrentProvider != null) {
				AdUtils.log("Provider should pause");
				adProviderThread.mCurrentProvider.pause();	
			}			
		}

		private void loadInterstitialAd() {
	    	// The interstitial work runs on the activity's UI thread rather than on the ad thread.
	    	getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (mInterstitialManager != null) {
						mInterstitialManager.loadInterstitial();
					}
				}
			});
		}
		
		private void showInterstitialAd() {
			// Also runs on the UI thread. The dismissal or failure comes back through
			// mInterstitialEventListener as MSG_TYPE_SPECIAL_AD_DISMISSED.
			getActivity().runOnUiThread(new Runnable() {
	    		public void run() {
	    			if (mInterstitialManager != null) {
	    				 mInterstitialManager.showInterstitial();
	    			}
	    		}
	    	});
		}
		
		/**
		 * Offline, the failure goes through the internal listener, which posts
		 * MSG_TYPE_SPECIAL_AD_DISMISSED. The caller sets the special-ad state right after this
		 * returns, so that queued dismissal then ends the state.
		 */
		private void showVideoAd(int groupId) {
			if (checkNetworkConnection() == true) 	 {		
				mVideoAdManager.showVideoAd(groupId);
			} else {
				mVideoAdListener.onAdFailed();
			}
		}
		
		/**
		 * Checked again inside the UI runnable, because the state can change between posting the
		 * runnable and running it.
		 */
		private boolean canShowEula() {
			return (AdManager.getAdManagerState() != AdManagerState.NO_ADS 
				 && AdManager.getAdManagerState() != AdManagerState.AD_FREE_NO_ADS
				 && AdManager.getAdManagerState() != AdManagerState.NETWORK_OFF_NO_ADS); 
		}
		
		private void showEulaWindow(final EULAListener listener) {
			AdUtils.log("At show eula");
			 // Without a startup response, the EULA is shown by default instead of waiting for
			 // server settings.
			 if (mAdManager.mContainer == null || mAdManager.mContainer.getSettings() == null) {
				AdUtils.log("Startup not received, show eula");
				
				// show eula by default
				mAdManager.mActivity.runOnUiThread(new Runnable() {
		    		public void run() {
		    			// check now if we can still show eula
		    			if (canShowEula()) {		    			
			    			EulaWindow window = new EulaWindow(mAdManager.mActivity, listener);
			    			window.show();
		    			} else {
		    				AdUtils.log("Canceling eula");
		    			}
		    		}
		    	});
				return;
			 }
			 List<SettingCollection.Setting> settings = mAdManager.mContainer.getSettings().getSettings();
			 AdUtils.log("eula Settings size " + settings.size());
			 
			 // The first eula_showafter setting wins. A non-numeric value throws, and the
			 // handler's catch drops the whole request.
			 int showAfter = 0;
			 for (SettingCollection.Setting setting : settings) {
				 AdUtils.log("eula settings: " + setting.getName());
				 if (setting.getName().equalsIgnoreCase("eula_showafter")) {
					 showAfter = Integer.parseInt(setting.getValue());
					 AdUtils.log("eula show after found " + showAfter);
					 break;
				 }
			 }
			 
			 boolean enabled = false;
			 for (SettingCollection.Setting setting : settings) {
				 if (setting.getName().equalsIgnoreCase("eula_enabled")) {
					
					AdUtils.log("eula enabled received " + setting.getValue());
					 // show only if enabled
					 int i = Integer.parseInt(setting.getValue());
					 // Only the value 1 enables the window. Any other number leaves enabled false
					 // and the scan continues.
					 if (i == 1) {
						enabled = true; 
						break;
				 	 }
				 }
			 }
			 
			 // Show only if enabled and the startup count has not passed eula_showafter (0 disables that limit)
			 if ((showAfter == 0 || showAfter >= AdManager.mStartupCount) && enabled) {
				 // Example: eula_showafter 3 with a startup count of 2 shows the window, and a
				 // count of 4 does not. When the window is not shown, the listener receives no
				 // callback from this method.
				 AdUtils.log("Showing eula");
				 mAdManager.mActivity.runOnUiThread(new Runnable() {
			    	 public void run() {
			    		 // check now if we can still show eula
			    		 if (canShowEula()) {
			    			 EulaWindow window = new EulaWindow(mAdManager.mActivity, listener);
			    			 window.show();
			    		 } else {
			    			 AdUtils.log("Canceling eula");
			    		 }
			    	 }
			    });
			 }
		}
		
		/**
		 * Removes the rotation's own pending messages: its next-ad timer and the providers' answers.
		 * What the app and the system asked for (show or hide ads, pause, interstitials, videos, a
		 * dismissed ad, the network) stays queued for the state it arrives in.
		 */
		private void clearPendingMessages() {
			mHandler.removeMessages(MSG_TYPE_SHOW_NEXT_AD);
			mHandler.removeMessages(MSG_TYPE_PROVIDER_FAILED);
			mHandler.removeMessages(MSG_TYPE_PROVIDER_SUCCESS);
		}
		
		/**
		 * Creates the provider at the current index, wrapping past-end indexes to 0, and records
		 * its name for the debug window.
		 */
		private void createProvider() {
			if (mCurrentAdProviderIdx >= mAdProviders.size()) {
				AdUtils.log("Resetting ad provider list to 0");
				mCurrentAdProviderIdx = 0;
			}
			
			mCurrentProvider = mAdProviders.get(mCurrentAdProviderIdx);
			mCurrentProvider.create(TEST_MODE);
			
			AdManager.this.mCurrentAdProviderName = mCurrentProvider.getName();
	    	
			AdUtils.log("AdManager provider thread initialized");
		}		
	}
	
	/**
	 * Background process which gets the ad priorities from server
	 *
	 */
	private class ProviderLoader extends AsyncTask<AdManager, Void, Void> {
		/**
		 * doInBackground runs on an AsyncTask worker thread and onPostExecute on the main thread.
		 * Between them, the server priorities or a fallback are stored and the banner list is
		 * re-sorted.
		 */
		AdManager mAdManager = null;
		
		/**
		 * Copied from the static default when the loader is constructed. doInBackground then
		 * overwrites it, either with the server reply or with null.
		 */
		String mProviderPriorities = DEFAULT_BANNER_PRIORITY;
	    @Override
	    protected Void doInBackground(AdManager... adManagers) {

			try {
				mAdManager = adManagers[0];
				mProviderPriorities = getAdProviderPriorities();
			} catch (Exception e) {
			    AdUtils.log("Exception in background: " + e.getMessage());
			    mProviderPriorities = null;
			}
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void unused) {	
			// Null covers both a thrown exception and a missing or non-200 reply. The last stored
			// list, or the default, is used, and the miss is tracked as a page view.
			if (mProviderPriorities == null) { // reuse stored priorities if none were received
	    		mProviderPriorities = getPrefValueString(mActivity, "providerpriority", DEFAULT_BANNER_PRIORITY);
	    		
	    		trackPageView("providerpriority/didnt_receive");
	    	} else { // store last received priority list
	    		setPrefValueString(mActivity, "providerpriority", mProviderPriorities);
	    	}
	    	
			// Re-sorts the live provider list without resetting mCurrentAdProviderIdx, so the
			// index may now point at a different provider.
			AdProviderComparator comparator = new AdProviderComparator(mProviderPriorities);
			mAdProviders = comparator.sort(mAdProviders);
			
			mReceivedPriorities = true;	        
	    }
	}
	
	/**
	 * Only logs the exception. The thread it was attached to still terminates afterwards.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() { 
		public void uncaughtException(Thread th, Throwable ex) { 
			AdUtils.log("UNCAUGHT EXCEPTION");
			AdUtils.log(ex.getMessage());
		}
	};
	
	// Special ad events end the special ad state
	private InterstitialEventListener mInterstitialEventListener = new InterstitialEventListener() {
		@Override
		public void receivedAd() {
		}

		@Override
		public void failedToReceiveAd() {
			// Failure, dismissal and total failure all post the same message. It only has an
			// effect in a special-ad state, so a failed interstitial load in another state changes
			// nothing.
			mHandler.sendEmptyMessage(MSG_TYPE_SPECIAL_AD_DISMISSED);
		}

		@Override
		public void interactionWithAd() {
		}

		@Override
		public void onShow() {
		}

		@Override
		public void onDismiss() {
			mHandler.sendEmptyMessage(MSG_TYPE_SPECIAL_AD_DISMISSED);
		}

		@Override
		public void onLoad() {
		}

		@Override
		public void allProvidersFailed() {
			mHandler.sendEmptyMessage(MSG_TYPE_SPECIAL_AD_DISMISSED);
		}
	};
	
	// Ends the special ad state and forwards the event to the user listener
	private IVideoAdListener mVideoAdListener = new IVideoAdListener() {
		@Override
		public void onAdFailed() {
			// The special-ad state is ended before the app's own listener, if any, hears about the
			// result.
			mHandler.sendEmptyMessage(MSG_TYPE_SPECIAL_AD_DISMISSED);
			if (mUserVideoAdListener != null) {
				mUserVideoAdListener.onAdFailed();
			}
		}

		@Override
		public void onAdViewed() {
			mHandler.sendEmptyMessage(MSG_TYPE_SPECIAL_AD_DISMISSED);
			if (mUserVideoAdListener != null) {
				mUserVideoAdListener.onAdViewed();
			}
		}

		@Override
		public void onAdCancelled() {
			mHandler.sendEmptyMessage(MSG_TYPE_SPECIAL_AD_DISMISSED);
			if (mUserVideoAdListener != null) {
				mUserVideoAdListener.onAdCancelled();
			}
		}
	};
	
	private String getAdProviderPriorities() {
    	try {    		    		    		
    		// This country code is not upper-cased, unlike mLocale. It and the optional test
    		// package name override go into the startup request.
    		String locale = mActivity.getResources().getConfiguration().locale.getCountry();
    		String testPackageName = mActivity.getPackageName();
    				    		
    		String providerPriorities = null;
    		
    		if (mTestPackageName.length() > 0) {
    			testPackageName = mTestPackageName;
    		}
    			    		
    		String platform = MarketVariation.derivePlatformName(mMarketVariation);    	
    		
			AdUtils.log("Initial request...");
			
			// POST is the default. withGetRequest switches to the GET form, which reads banner
			// priorities only and skips the interstitial and video updates.
			if (mGetRequest == true) {
				providerPriorities = getJsonFromServer(testPackageName, locale, String.valueOf(mCurrentVersionCode), platform);
			} else {
				providerPriorities = getJsonFromServerPost(testPackageName, locale, String.valueOf(mCurrentVersionCode), platform, mNetworkMcc);					    								
			}			
							
    		AdUtils.log("Priorities are " + (providerPriorities == null ? "NULL" : providerPriorities));

			// Runs after the request has filled mContainer. The promotion load itself is posted to
			// the UI thread.
			runCrossPromotion();
			
    		return providerPriorities;    		
    		
    	} catch (Exception e) {
    		e.printStackTrace();    		
    		return null;
    	}
    }
	
	protected void runCrossPromotion() {
		// Does nothing offline. Otherwise pending rewards are updated and the cross promotion is
		// loaded on the UI thread, which is also what each onResume does.
		if (checkNetworkConnection() == true) {
	    	getActivity().runOnUiThread(new Runnable() {
				public void run() {
					updatePendingRewards();
					mAppReleaseCheck = mCrossPromotionManager.loadCrossPromotion(mLinkListener);	
				}
			});
		}
	}
	
	private void cancelCrossPromotion() {
		// Dismiss cross promotion
		if (mAppReleaseCheck != null) {
			// Dismisses the promotion when banners are hidden or a special ad starts.
			mAppReleaseCheck.dismissPromotion();
		}
	}
	
    public boolean hasPromotions() {
    	boolean ret = false;
    	
    	// Any exception while reading promotions is swallowed and the result is false.
    	try {
    		if (mContainer != null) {
    			ret = mContainer.getPromotions().hasPromotions();
    		}
    	} catch (Exception e) {    		
    	}
    		
    	return ret;
    }
	
    /**
	 * Adds a pending install reward if the rewarded package is not installed yet
	 */
	private void updatePendingRewards() {
		// The reward settings come from the server settings that saveSettingsFromContainer stored.
		// The reward fires only when reward.install.on is 1, the package name is non-empty, the
		// amount is positive, and the package is not installed.
		if (mActivity == null) {
			AdUtils.log("Could not update pending rewards, mActivity null");
			return;
		}
		
		Context ctx = mActivity.getApplicationContext();

		if (ctx == null) {
			AdUtils.log("Could not update pending rewards, context null");
			return;
		}
		
		boolean isOn = ApplicationSettings.getValueInt(ctx, "reward.install.on", 0) == 1;
		String packageName = ApplicationSettings.getValueString(ctx, "reward.install.package", null);
		// The amount key embeds the package name, for example "reward.install.<package>.amount".
		int amount = ApplicationSettings.getValueInt(ctx, "reward.install." + packageName + ".amount", 0);
		
		if (isOn && packageName != null && !packageName.equals("") && amount > 0) {
			if (isPackageInstalled(packageName) == false) {
				Reward.addPendingReward(packageName, amount, mActivity);
			}
		}							
	}
   	
    /**
     * Builds {"data": {...}, "osversion": SDK_INT} and returns the banner priority list. As a side
     * effect it applies and stores interstitial and video priorities and saves server settings.
     * Any exception is logged and null is returned.
     */
    private String getJsonFromServerPost(String packageName, String locale, String version, String platform, String mcc) {    	
       String result = null;
       
       AdUtils.log("Starting POST request");
       
       try {
    	   DefaultHttpClient httpClient = new DefaultHttpClient();
    	   HttpPost httpPost = new HttpPost(mBaseAddress + "api/startup_request");
    	   httpPost.addHeader("content-type", "application/json");

    	   AdUtils.log("POST: " + mBaseAddress + "api/startup_request");    	   
    	   
    	   // json object wrapper
    	   JSONObject jsonObject = new JSONObject();    	   	    	       

    	   // actual data object
    	   JSONObject dataObject = new JSONObject();
    	   
    	   Map<String, String> deviceCapMap = DeviceCapabilities.getDeviceCapabilitiesAsMap();

    	   Log.e("","packageNAME " + packageName);
    	   
    	   dataObject.put("jsonver", 3);
    	   dataObject.put("package_name", packageName);
    	   dataObject.put("locale", locale);
    	   dataObject.put("mcc", mcc);
    	   dataObject.put("version", version);
    	   dataObject.put("platform", platform);
    	   dataObject.put("startCount", mStartupCount);
    	   dataObject.put("currentversionstartcount", mStartupCountWithCurrentVersion);
    	   
    	   JSONObject segmentObject = new JSONObject();
    	   // "cu" is 1 if ad-free mode was ever stored or the current state is ad-free; otherwise
    	   // it is 0.
    	   int adfree = getPrefValueInt(mActivity, "ADFREE_MODE", 0);
    	   
    	   // custom fields    	       	   
    	   if (getAdManagerState() == AdManagerState.AD_FREE_CAN_SHOW_PROMOTION || getAdManagerState() == AdManagerState.AD_FREE_NO_ADS) {
    		   adfree = 1;
    	   }    	   
    	   segmentObject.put("cu", adfree);
    	   segmentObject.put("co", 0);
    	   segmentObject.put("um", 0);
    	   
    	   dataObject.put("segments", segmentObject);
    	    	      	   
    	   // App parameters are added before device capabilities, and both after the fixed fields,
    	   // so a capability key overrides an app key, and both override a fixed field of the same
    	   // name.
    	   if (mAdditionalReqParams != null) {
    		   Iterator<Map.Entry<String, String>> itr = mAdditionalReqParams.entrySet().iterator();    		
	   		   while(itr.hasNext()) {
	   			   Map.Entry<String, String> pairs = itr.next();
	   			   dataObject.put(pairs.getKey(), pairs.getValue());
	   		   }
    	   }
    	   
    	   if (deviceCapMap != null) {
    		   Iterator<Map.Entry<String, String>> itr = deviceCapMap.entrySet().iterator();
    		
	   		   while(itr.hasNext()) {
	   			   Map.Entry<String, String> pairs = itr.next();
	   			   dataObject.put(pairs.getKey(), pairs.getValue());
	   			   // Each entry is removed from the returned map as it is copied.
	   			   itr.remove();
	   		   }
    	   }
    	      	   
    	   jsonObject.put("data", dataObject);
    	   jsonObject.put("osversion", String.valueOf(Build.VERSION.SDK_INT));

    	   StringEntity se = new StringEntity(jsonObject.toJSONString());
    	   httpPost.setEntity(se);    	   

    	   AdUtils.log("POST: " + jsonObject.toJSONString());    	   
    	   
    	   HttpResponse httpresponse = httpClient.execute(httpPost);
    	   
    	   AdUtils.log("Response code is " + httpresponse.getStatusLine().getStatusCode());    	   
    	   
    	   // A non-200 reply stores an empty container and returns null, so ProviderLoader falls
    	   // back to the stored priorities.
    	   if (httpresponse.getStatusLine().getStatusCode() != 200) {
    		   mContainer = new EmptyJsonResultContainer();
    		   httpClient.getConnectionManager().shutdown();
    		   return null;
    	   } 
    	   BufferedReader reader = new BufferedReader(new InputStreamReader(
    			   httpresponse.getEntity().getContent(), "UTF-8"));

    	   // Only the first line of the body is parsed, so the reply must be a single line of
    	   // JSON.
    	   String line = reader.readLine();
    	   reader.close();
    	   httpClient.getConnectionManager().shutdown();
    	   JsonResponseHandler handler = new JsonResponseHandler(line);
    	   mContainer = handler.getResultContainer();
    	   
    	   // The banner list is returned to the loader, while interstitial and video priorities
    	   // are applied and saved directly here, on the worker thread.
    	   result = mContainer.getApplicationInfo().getBannerPriorityList();
    	   
    	   if (mInterstitialManager != null) {
    		   mInterstitialManager.setPriorities(mContainer.getApplicationInfo().getInterstitialPriorityList());
    		   mInterstitialManager.reorderInterstitials(mContainer.getApplicationInfo().getInterstitialPriorityList());
    		   
    		   saveInterstitialPriorities(mContainer.getApplicationInfo().getInterstitialPriorityList());
    	   }
    		   
    	   if (mVideoAdManager != null) {
    		   mVideoAdManager.reorderProvidersByPriority(mContainer.getApplicationInfo().getVideoPriorityList(), 0);
    		   saveVideoPriorities(mContainer.getApplicationInfo().getVideoPriorityList());
    		   
    		   // Entry i of the group list orders video group i + 1. For example, two entries set
    		   // groups 1 and 2, while group 0 keeps the main list.
    		   List<String> video2Priorities = mContainer.getApplicationInfo().getVideoGroupPriorities();
    		   if (video2Priorities != null) {
    			   for (int i = 0; i < video2Priorities.size(); i++) {
    				   mVideoAdManager.reorderProvidersByPriority(video2Priorities.get(i), i + 1);
    			   }
    		   }
    	   }
    	   
    	   // Runs after priorities are applied, and only when every step above succeeded.
    	   saveSettingsFromContainer();
       } catch (Exception e) {
    	   AdUtils.log("error: " + e.getMessage());
    	   result = null;
       }
       return result;
    }
    
    private String getJsonFromServer(String packageName, String locale, String version, String platform){
       String result = null;

       try{
    	   // The GET form puts the parameters and counters in the URL, including the appended
    	   // country codes. Only banner priorities and settings come from the reply.
    	   String uri = ApiHelper.getStartUpRequestUrl(mBaseAddress, packageName, locale, version, platform, mStartupCount, mStartupCountWithCurrentVersion, mAdditionalRequestParams);       		   
    	   URI website = new URI(uri);    	   
    	   DefaultHttpClient client = new DefaultHttpClient();
    	   HttpGet request = new HttpGet();
    	   request.setURI(website);
    	   HttpResponse httpresponse = client.execute(request);
    	   
    	   AdUtils.log("Response code is " + httpresponse.getStatusLine().getStatusCode());
    	   
    	   if (httpresponse.getStatusLine().getStatusCode() != 200) {
    		   mContainer = new EmptyJsonResultContainer();
    		   client.getConnectionManager().shutdown();
    		   return null;
    	   } 
    	   BufferedReader reader = new BufferedReader(new InputStreamReader(
    			   httpresponse.getEntity().getContent(), "UTF-8"));

    	   String line = reader.readLine();
    	   reader.close();
    	   client.getConnectionManager().shutdown();
    	   JsonResponseHandler handler = new JsonResponseHandler(line);
    	   mContainer = handler.getResultContainer();
    	   result = mContainer.getApplicationInfo().getBannerPriorityList();
    	   
    	   saveSettingsFromContainer();    
    	   
       } catch (Exception e) {
    	   AdUtils.log("error: " + e.getMessage());   
       }
       return result;
	}
    
    public void recordCrosspromotionImpression(String appID) {
    	// Sends the impression on a new thread and returns at once. The response status is not
    	// passed back to the caller.
    	new Thread () {
    		public void run() {
    			 AdUtils.log("Starting POST request");
     	       
     	       try {
     	    	   DefaultHttpClient httpClient = new DefaultHttpClient();
     	    	   HttpPost httpPost = new HttpPost(mBaseAddress + "api/incr_promo_impressions");
     	    	   httpPost.addHeader("content-type", "application/json");

     	    	   AdUtils.log("POST: " + mBaseAddress + "api/startup_request");

     	    	   
     	    	   // json object wrapper
     	    	   JSONObject jsonObject = new JSONObject();    	   	    	       

     	    	   // actual data object
     	    	   JSONObject dataObject = new JSONObject();
     	    	      	    	   
     	    	   Log.e("","package_name " + getPackageName());
     	    	   dataObject.put("jsonver", 1);
     	    	   dataObject.put("package_name", getPackageName());
     	    	   dataObject.put("platform", getPlatformName());
     	    	   dataObject.put("locale", Locale.getDefault().getCountry());
     	    	   dataObject.put("mcc", getNetworkMcc());
     	    	   dataObject.put("version", getCurrentVersionCode());
     	    	   dataObject.put("guid", appID);
     	    	   dataObject.put("aid", "");
     	    	      	    	   
     	    	   jsonObject.put("data", dataObject);

     	    	   StringEntity se = new StringEntity(jsonObject.toJSONString());
     	    	   httpPost.setEntity(se);    	   

     	    	   AdUtils.log("POST: " + jsonObject.toJSONString());    	   

     	    	   HttpResponse httpResponse = httpClient.execute(httpPost);
     	    	   
     	    	   StatusLine status = httpResponse.getStatusLine();
     	    	   
     	    	   if (status != null) {
     	    		   int responseCode = status.getStatusCode();
     	    	   }
     	       } catch (Exception e) {
     	    	   e.printStackTrace();
     	       }
    			
    			
    		}
    	}.start();
    	
    }
    
	public boolean recordCrosspromotionClick(String appID) {
    	// Runs on the caller's thread and blocks until the server answers. It returns true only
    	// for HTTP 200; any exception or missing status line gives false.
    	boolean ret = true;
    	
    	AdUtils.log("Starting POST request");
       
       try {
    	   DefaultHttpClient httpClient = new DefaultHttpClient();
    	   HttpPost httpPost = new HttpPost(mBaseAddress + "api/incr_promo_clicks");
    	   httpPost.addHeader("content-type", "application/json");

    	   AdUtils.log("POST: " + mBaseAddress + "api/startup_request");

    	   
    	   // json object wrapper
    	   JSONObject jsonObject = new JSONObject();    	   	    	       

    	   // actual data object
    	   JSONObject dataObject = new JSONObject();
    	   
    	   Log.e("","package_name " + getPackageName());
    	   dataObject.put("jsonver", 1);
    	   dataObject.put("package_name", getPackageName());
    	   dataObject.put("platform", getPlatformName());
    	   dataObject.put("locale", Locale.getDefault().getCountry());
    	   dataObject.put("mcc", getNetworkMcc());
    	   dataObject.put("guid", appID);
    	   dataObject.put("aid", "");
    	      	    	   
    	   jsonObject.put("data", dataObject);

    	   StringEntity se = new StringEntity(jsonObject.toJSONString());
    	   httpPost.setEntity(se);    	   

    	   AdUtils.log("POST: " + jsonObject.toJSONString());    	   

    	   HttpResponse httpResponse = httpClient.execute(httpPost);
    	   
    	   StatusLine status = httpResponse.getStatusLine();
    	   
    	   if (status != null) {
    		   int responseCode = status.getStatusCode();
    		   ret = (responseCode == 200);
    	   } else {
    		   ret = false;
    	   }
       } catch (Exception e) {
    	   e.printStackTrace();
    	   ret = false;
       }
       
       return ret;
    }
	
	private void saveSettingsFromContainer() {
		try {
			if (mContainer != null) {
				List<SettingCollection.Setting> settings = mContainer.getSettings().getSettings();
	 		   	// Stored settings are replaced only when the reply has at least one setting, so an
	 		   	// empty list keeps the previous ones.
	 		   	if (settings.size() > 0) {
	 		   		AdUtils.log("Clearing settings");
	 		   		ApplicationSettings.clearSettings(mActivity.getApplicationContext());
	 		   		
	 		   		for (SettingCollection.Setting setting : settings) {
	 		   			ApplicationSettings.setValue(mActivity.getApplicationContext(), setting.getName(), setting.getValue());
	 		   		}
	 		   	}
			}    	   
		} catch (Exception e) {
			AdUtils.log("Could not save settings: " + e.getMessage());
		}
	}
	
	public IResultContainer getContainer() {
		return mContainer;
	}
	
	/**
	 * Reads the int value from persisted store
	 * @param context Activity from which the store is read
	 * @return
	 */
	public static int getPrefValueInt(Context context, String key, int defaultValue) {
		// Every exception, including one from a null context, is swallowed and the default is
		// returned.
		int val = defaultValue;
		
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			val = settings.getInt(key, defaultValue);
		} catch (Exception e) {
			
		}
		return val;
	}
	
	/**
	 * Writes int value to persistant store
	 * @param context Activity from which the store is written
	 * @param value Value to write
	 */
	public static void setPrefValueInt(Context context, String key, int value) {
    	// Write failures are swallowed silently. commit writes synchronously on the calling
    	// thread.
    	try {
    	    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	    SharedPreferences.Editor editor = settings.edit();
    	    editor.putInt(key, value);
    	    editor.commit();
    	} catch (Exception e) {
    		
    	}
	}
	
	/**
	 * Reads the string value from persisted store
	 * @param context Activity from which the store is read
	 * @param defaultValue Value returned if none is stored
	 */
	public static String getPrefValueString(Context context, String key, String defaultValue) {
		 // Missing keys and any exception both return the default.
		 String val = defaultValue;
			try {
			    //Get the preference file     
				 SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			    val = settings.getString(key, defaultValue);
			} catch (Exception e) {
				
			}
			return val;
		}	
	
	/**
	 * Stores passed string value to persistant store
	 * @param context Activity from which the store is read and written to
	 * @param value Value to write
	 */
	public static void setPrefValueString(Context context, String key, String value) {
		 // Reads the same preferences file through the application context, so it sees the values
		 // written by the other helpers.
		 try {
			    //Get the preference file     
				SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			    //Save the string to file
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putString(key, value);
			    editor.commit();
			} catch (Exception e) {
				
			}
	}	
	
	public void trackPageView(String path) {
		try {
			// Without an analytics tracker, page views are dropped.
			if (mTracker != null) {
				mTracker.trackPageView(path);
			}
		} catch (Exception e) {
			
		}
	}
		
	public Activity getActivity() {
		return mActivity;
	}
	
	public void onDestroy() {		
		// Analytics stops first. stop() may then post a pause, and finally the activity is
		// released; after that, checkNetworkConnection reports true unless a ConnectivityManager
		// was already cached.
		stopAnalyticsSession();
		
		stop();
		
		mActivity = null;
	}
	
	public void onAdViewSuccess(AdProvider adProvider) {
		// Only the name is posted. providerSuccess acts on it only if it still matches the current
		// provider when the message is handled in SHOW_ADS.
		Message msg = Message.obtain();			    
		msg.what = MSG_TYPE_PROVIDER_SUCCESS;
		msg.obj = adProvider.getName();
		
		mHandler.sendMessage(msg);
		
		AdUtils.log("onAdViewSuccess " + adProvider.getName());		
	}
	
	private void increaseStartupCounter() {
		AdUtils.log("Incrementing startup counter");
		// mStartupCount holds the count from before this launch. Example: a stored 4 gives
		// mStartupCount 4 and stores 5; on first use, 0 gives 0 and stores 1.
		mStartupCount = getPrefValueInt(mActivity, "startup_counter", 0);
		setPrefValueInt(mActivity, "startup_counter", mStartupCount+1);
		
		int lastVersionCode = getPrefValueInt(mActivity,"last_versioncode", -1);			
		
		// A new version code restarts the per-version count: 1 is stored and 0 is held in memory,
		// matching the first case above.
		if (lastVersionCode != mCurrentVersionCode) {
			setPrefValueInt(mActivity,"last_versioncode", mCurrentVersionCode);
			setPrefValueInt(mActivity, "startup_counter_currentversion", 1);			
			
			mStartupCountWithCurrentVersion = 0;
			AdUtils.log("startupcounter is 0 versioncode " + mCurrentVersionCode);
		} else {
			// Same version: a stored 3 gives 3 in memory and stores 4.
			mStartupCountWithCurrentVersion = getPrefValueInt(mActivity, "startup_counter_currentversion", 0);
			setPrefValueInt(mActivity, "startup_counter_currentversion", mStartupCountWithCurrentVersion+1);
			
			AdUtils.log("current version startup is " + (mStartupCountWithCurrentVersion+1));
		}					
	}

	public void askRating() {
		// Skipped for one market variation. Otherwise each call counts up, and the dialog opens on
		// every eighth call (8, 16, 24, ...) until APP_RATED is set to a nonzero value.
		if (mMarketVariation != MarketVariation.MV_AMAZON_STREAMING_BOX) {							
			int rateCounter = getPrefValueInt(mActivity.getApplicationContext(),"RATE_COUNTER", 0);
			rateCounter++;
			setPrefValueInt(mActivity.getApplicationContext(),"RATE_COUNTER", rateCounter);
	
			int ratingApplied = getPrefValueInt(mActivity.getApplicationContext(),"APP_RATED",0);
			
			if (rateCounter % 8 == 0 && ratingApplied == 0) {
				mAppRatingDialog.showDialog();		
			}							
		}	
	}
	
	public boolean isPackageInstalled(String packagename) {
		// In test mode every package counts as not installed, so install rewards can be exercised.
		if (TEST_MODE) {
			return false;
		}

	    PackageManager pm = mActivity.getPackageManager();
	    boolean app_installed = false;
	    
	    try {
	        // NameNotFoundException is the only result that marks a package as absent.
	        pm.getPackageInfo(packagename, PackageManager.GET_META_DATA );
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}

	public void disablePopupDialogs() {		
		try {
			// Sets the flag only once a promotion dialog exists. Before that, calls have no
			// effect.
			if (mAppReleaseTimeoutDisabled == false && mAppReleaseCheck != null) {
				mAppReleaseTimeoutDisabled = true;
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns the platform name configured when SDK was initialized
	 * @return
	 */
	public String getPlatformName() {
		return MarketVariation.derivePlatformName(mMarketVariation);
	}
	
	public String getAdvertisingId() {							    		
		// Order of preference: the ID stored or fetched into mAdvertisingId, then the ID from
		// mAdInfo, then an empty string.
		if (mAdvertisingId != null) {
			return mAdvertisingId;
		} 
		
		return mAdInfo != null ? mAdInfo.getId() : "";
	}
	
	private int mLimitAdTrackingEnabled;
	
	public boolean isLimitAdTrackingEnabled() {
		// A stored value (any value other than MIN_VALUE) wins, and only 1 means enabled.
		// Otherwise mAdInfo decides, and false is returned when it is absent.
		if (mLimitAdTrackingEnabled > Integer.MIN_VALUE) {
			return mLimitAdTrackingEnabled == 1 ? true : false;
		}
		
		return mAdInfo != null ? mAdInfo.isLimitAdTrackingEnabled() : false;
	}

	private void getCountryCodes() {
		try  {
			TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			
			if (telephonyManager != null) {
				// The network operator is read only on non-CDMA phones. The SIM operator is read
				// on every phone type.
				if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
					String networkOperator = telephonyManager.getNetworkOperator();
					
					if (networkOperator != null && networkOperator.length() >= 3) {
						// The first three characters of the operator string are the mobile country
						// code, and shorter strings are skipped.
						mNetworkMcc = networkOperator.substring(0, 3);
						AdUtils.log("Network MCC determined to be: " + mNetworkMcc);
						
						// Each call appends again. Example: an empty parameter string becomes
						// "&networkMcc=XXX&simMcc=YYY".
						mAdditionalRequestParams = mAdditionalRequestParams + "&networkMcc=" + mNetworkMcc;
					}
				}
				
				String simOperator = telephonyManager.getSimOperator();
				
				if (simOperator != null && simOperator.length() >= 3) {
					mSimMcc = simOperator.substring(0, 3);
					AdUtils.log("SIM MCC determined to be: " + mSimMcc);
					mAdditionalRequestParams = mAdditionalRequestParams + "&simMcc=" + mSimMcc;
				}
			}		
		} catch (Exception e) {
			AdUtils.log("Could not determine country network codes: " + e.getMessage());
		}
	}
	
	public String getNetworkMcc(){
		return mNetworkMcc;
	}
	
	public String getSimMcc() {
		return mSimMcc;
	}
	
	public String Locale() {
		return mLocale;
	}
	
	public int getXAlignment() {
		return mXAlignment;
	}
	
	public int getYAlignment() {
		return mYAlignment;
	}
	
	public int getProviderShowLimit() {
		return mProviderShowLimit;
	}

	public boolean checkNetworkConnection() {
		
		Log.e("","checking network connection");
		
		// The ConnectivityManager is fetched lazily and cached. Without an activity and without a
		// cached manager, the network is assumed to be up.
		if (mConnectivityManager == null) {
			if (mActivity == null) {
				
				Log.e("","activity null");
				return true;
			}
			
			mConnectivityManager = (ConnectivityManager) mActivity.getSystemService( Context.CONNECTIVITY_SERVICE );
		
			Log.e("","con manager created");
		}
		
		if (mConnectivityManager != null) {
			NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
		
			// A network that is still connecting also counts as connected. The result is cached in
			// mHasNetworkConnection.
			mHasNetworkConnection = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
			AdUtils.log("Connected = " + mHasNetworkConnection);
			return mHasNetworkConnection;
		}
		return true;
	}

	@Override
	public void onConnectivityChanged(boolean connected) {
		// Runs on whatever thread NetworkMonitor calls from, and only posts a message. The state
		// machine decides what the change means.
		if (!connected) {
			AdUtils.log("Network turned off");
			mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
		} else {
			AdUtils.log("Network turned on");
			mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_ON);
		}
	}        

	public boolean canShowPromotion() {
		// Promotions require a live network and either running banners or ad-free mode that allows
		// promotion.
		return (checkNetworkConnection() 
				&& ((mAdManagerState == AdManagerState.SHOW_ADS) 
				|| (mAdManagerState == AdManagerState.AD_FREE_CAN_SHOW_PROMOTION)));
	}
	
	public String getCurrentAdProviderName(int adType) {
		
		switch (adType) {
		case DebugWindow.AD_TYPE_BANNER:
			// Shows the 1-based position. Example: index 1 of five providers gives "<name> 2 / 5".
			// This requires adProviderThread, meaning manage() must have run.
			return (mCurrentAdProviderName + " " + (adProviderThread.mCurrentAdProviderIdx+1) + " / " + mAdProviders.size());
		case DebugWindow.AD_TYPE_INTERSTITIAL:
			if (mInterstitialManager == null || mInterstitialManager.getCurrentProvider() == null) {
				break;
			}
			
			return (mInterstitialManager.getCurrentProvider().getName() + " " + (mInterstitialManager.getCurrentInterstitialIndex() + 1) + " / " + mInterstitialManager.getInterstitialProviderCount());
		case DebugWindow.AD_TYPE_VIDEO:
			// the group that _debugRequestNextAd plays
			VideoAdProviderGroup group = (mVideoAdManager == null) ? null : mVideoAdManager.getGroupByID(1);
			if (group == null || group.getCurrentProvider() == null) {
				break;
			}
			
			return (group.getCurrentProvider().getName() + " " + (group.getCurrentProviderIndex() + 1) + " / " + group.getProviders().size());
		}
		
		return "No providers";
	}
	
	int getProviderCountByID(int providerID) {
		// Counts the providers that share the given ID. withAdProvider calls this before adding,
		// so the first provider of an ID gets 0.
		if (mAdProviders == null) {
			return 0;
		}
		
		int count = 0;
		for (AdProvider provider : mAdProviders) {
			if (provider.getProviderID() == providerID) {
				count++;
			}
		}
		return count;
	}
	
	private void saveInterstitialPriorities(String priorities) {
		setPrefValueString(mActivity, "interstitialproviderpriority", priorities);		
	}
	
	private String loadInterstitialPriorities() {
		return getPrefValueString(mActivity, "interstitialproviderpriority", DEFAULT_INTERSTITIAL_PRIORITY);
	}
	
	private void saveVideoPriorities(String priorities) {
		setPrefValueString(mActivity, "videoproviderpriority", priorities);		
	}
	
	private String loadVideoPriorities() {
		return getPrefValueString(mActivity, "videoproviderpriority", DEFAULT_VIDEO_PRIORITY);
	}

	public void onCrossPromotionEvent(CrossPromotionManager.CrossPromotionEvent event) {
		if (mCrossPromotionManager != null) {
			mCrossPromotionManager.onEvent(event);
		}
	}
	
	public void showEulaWindow(final EULAListener listener) {
		AdUtils.log("show eula window called");
		// An already accepted EULA is reported at once on the caller's thread. Otherwise the
		// request goes through the state machine, which drops it in states that do not handle it.
		if (EulaWindow.isEulaAcceptedAlready(mActivity)) {
			 AdUtils.log("eula already accepted");
			 listener.onEULAAccepted();
		} else {			
			AdUtils.log("sending msg show eula");
			
			Message msg = new Message();
			msg.what = MSG_TYPE_SHOW_EULA_WINDOW;
			msg.obj = listener;			
			mHandler.sendMessage(msg);			
		}		
	} 		
	
	public List<Reward> getPendingInstallRewards() {
		return Reward.getPendingInstallRewards(mActivity);	
	}
	
	public void updateRewardsStatus(List<Reward> list) {
		Reward.updateRewardsStatus(list, mActivity);
	}

	
	public String getPackageName() {
		return mActivity.getPackageName();
	}
	
	private DebugWindow mDebugWindow;
	/**
	* This method is used in SDK debug mode, used only for development and QA testing
	* Show "overlay" debuggin dialog
	*/
	public void showDebugWindow(View v) {
		Log.e("","creating debug window");
		
		AdUtils.log("checking debug window " + mDebugWindow);
		
		// Creates the window only when none exists. The field is set later, when the UI runnable
		// runs.
		if (mDebugWindow == null) {
			AdUtils.log("creating debug window");
			
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mDebugWindow = new DebugWindow(v, AdManager.this, mHandler);
				}
			});
		}
	}
	
	/**
	* Dismisses the debug dialog
	*/
	public void hideDebugWindow() {
		if (mDebugWindow != null) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mDebugWindow.dismiss();
					mDebugWindow = null;
				}
			});
		}
	}
		
	/**
	* This method is used in SDK debug mode, used only for development and QA testing
	* Changes the specified ad provider the next one in the list 
	* @param adType ad provider type (DebugWindow.AD_TYPE_BANNER, AD_TYPE_INTERSTITIAL or AD_TYPE_VIDEO)
	*/
	public void _debugChangeNextProvider(int adType) {
		switch (adType) {
			case DebugWindow.AD_TYPE_BANNER:
				if (adProviderThread.getCurrentProvider() != null) {
					adProviderThread.getCurrentProvider().close();
				}
				// Example: index 4 of 5 becomes 5, and createProvider wraps it to 0. A full
				// refresh interval is scheduled afterwards.
				adProviderThread.mCurrentAdProviderIdx++;
				adProviderThread.createProvider();
				adProviderThread.clearPendingMessages();
				mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);
				
				break;
			case DebugWindow.AD_TYPE_INTERSTITIAL:
				if (mInterstitialManager == null) {
					break;
				}
				
				mInterstitialManager._debugForceNextProvider();
				break;
			case DebugWindow.AD_TYPE_VIDEO:
				if (mVideoAdManager == null) {
					break;
				}
				
				mVideoAdManager._debugForceNextProvider();
				break;
			}		
	}
	
	/**
	* This method is used in SDK debug mode, used only for development and QA testing
	* Force the ad provider (specified by adtype) to stay on the current provider (no rotation)
	* @param adType ad provider type (DebugWindow.AD_TYPE_BANNER, AD_TYPE_INTERSTITIAL or AD_TYPE_VIDEO)
	* @param enabled true to enable the provider forcing, false to return normal rotation
	*/
	public void _debugForceAdProvider(int adType, boolean enabled) {
		switch (adType) {
			case DebugWindow.AD_TYPE_BANNER:
				// Requires a current banner provider; before the first provider is created there
				// is none.
				adProviderThread.getCurrentProvider()._debugForceStayOnCurrentProvider(enabled);
				break;
			case DebugWindow.AD_TYPE_INTERSTITIAL:
				if (mInterstitialManager == null) {
					break;
				}
				
				mInterstitialManager._debugForceStayOnCurrentProvider(enabled);
				break;
			case DebugWindow.AD_TYPE_VIDEO:
				if (mVideoAdManager == null) {
					break;
				}
				
				mVideoAdManager._debugForceStayOnCurrentProvider(enabled);
				break;
			}	
	}
	
	/**
	* This method is used in SDK debug mode, used only for development and QA testing
	* Request next ad from the specified ad provider instead of waiting for the usual refresh time
	* @param adType ad provider type (DebugWindow.AD_TYPE_BANNER, AD_TYPE_INTERSTITIAL or AD_TYPE_VIDEO)
	*/
	public void _debugRequestNextAd(int adType) {
		switch (adType) {
			case DebugWindow.AD_TYPE_BANNER:
				adProviderThread.clearPendingMessages();
				// A zero delay runs the next-ad step as soon as the queue reaches it. The
				// interstitial and video branches post their EVEN_IF_AD_FREE show messages
				// instead.
				mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, 0);
				break;
			case DebugWindow.AD_TYPE_INTERSTITIAL:
				if (mInterstitialManager == null) {
					break;
				}
				
				adProviderThread.clearPendingMessages();
				mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_INTERSTITIAL_AD_EVEN_IF_AD_FREE, 0);
				break;
			case DebugWindow.AD_TYPE_VIDEO:
				if (mVideoAdManager == null) {
					break;
				}
				
				adProviderThread.clearPendingMessages();
				Message msg = new Message();
				msg.what = MSG_TYPE_SHOW_VIDEO_AD_EVEN_IF_AD_FREE;
				// Video debug requests always use group 1, the same group the debug window
				// reports.
				msg.obj = 1;
				mHandler.sendMessage(msg);
				break;
			}
	}


}
