/*
 * Shows an app wired to both SDK managers. onCreate lays out one focusable RelativeLayout with a
 * centered video button, configures and starts the AdManager in a single builder chain, then
 * creates the AccountManager and begins the login. After that, callbacks drive the work. The
 * initialized listener opens the banners, the EULA, the interstitial load and the rating question.
 * The interstitial listener shows the ad once it loads, and the account listener writes a data
 * slot after registration and reads friends' data after the write. Every callback goes through
 * heard.
 */
package com.talrira.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.EULAListener;
import com.talrira.fsadsdk.advertising.IFSAdSdkListener;
import com.talrira.fsadsdk.advertising.LinkListener;
import com.talrira.fsadsdk.advertising.analytics.IAnalyticsProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialListener;
import com.talrira.fsadsdk.advertising.video.IVideoAdListener;
import com.talrira.fssdk.account.AccountListener;
import com.talrira.fssdk.account.AccountManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app's Activity using the SDK: banners, an interstitial, a video, the EULA and the rating
 * question from the ad server, and a Facebook login with a data slot and the friends' data from
 * the account server. The two server addresses come in the Intent's extras.
 */
public class ExampleActivity extends Activity {
	/**
	 * These are the Intent extra keys for the two server base addresses; onCreate reads them with
	 * getStringExtra, so a launcher must use exactly these keys.
	 */
	public static final String EXTRA_AD_SERVER = "com.talrira.example.AD_SERVER";
	public static final String EXTRA_ACCOUNT_SERVER = "com.talrira.example.ACCOUNT_SERVER";

	/**
	 * This group id is shared by both video provider registrations and by the button's showVideoAd
	 * call, so a click asks for a video from the providers added under group 1.
	 */
	private static final int VIDEO_GROUP = 1;

	private AdManager mAdManager;
	private AccountManager mAccountManager;
	/**
	 * Package-private so code in the same package can press the button, as the Robolectric run
	 * does.
	 */
	Button mVideoButton;

	/** What the listeners heard, oldest first */
	final List<String> mHeard = new CopyOnWriteArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		// the SDK places the EULA and its promotions over the focused view
		layout.setFocusableInTouchMode(true);
		setContentView(layout);
		// Focus is requested after setContentView, once the layout belongs to the window, so this
		// layout is the focused view the SDK places its popups over.
		layout.requestFocus();

		mVideoButton = new Button(this);
		mVideoButton.setText("Watch a video");
		mVideoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAdManager.showVideoAd(VIDEO_GROUP);
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mVideoButton, params);

		// Each listener passed here is a field initialised when the activity was constructed, so
		// none is null yet; the whole chain completes before manage and then start are called.
		mAdManager = new AdManager(this, layout, mLinkListener, mInitializedListener)
			.withBaseServerAddress(getIntent().getStringExtra(EXTRA_AD_SERVER))
			.withLogging()
			.inTestMode()
			.withOverridingProviderString("talrira,admob,mopub")
			.addAdProviderTalriRa(mLinkListener)
			.addAdProviderAdmob("ca-app-pub-0000000000000000/0000000001")
			.addAdProviderMoPub("example-mopub-phone", "example-mopub-tablet")
			.addInterstitialProviderChartboost("example-chartboost-app", "example-chartboost-signature", mInterstitialListener)
			.addInterstitialProviderFacebook("example-facebook-placement", mInterstitialListener)
			.enableVideoAds(mVideoListener)
			.addVideoAdProviderVungle("example-vungle-app", VIDEO_GROUP)
			.addVideoAdProviderUnity("example-unity-game", VIDEO_GROUP)
			.withAnalyticsProvider(IAnalyticsProvider.ANALYTICS_PROVIDER_OMNIATA, "example-omniata-key")
			.withTuneTracking("example-tune-advertiser", "example-tune-key")
			.withAdvertisingId();
		mAdManager.manage();
		mAdManager.start();

		mAccountManager = new AccountManager(this, "example-app", mAccountListener)
			.withBaseServerAddress(getIntent().getStringExtra(EXTRA_ACCOUNT_SERVER));
		// The login starts straight away, and its outcome arrives in mAccountListener.
		mAccountManager.loginToFacebook();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdManager.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The ad manager is told before the activity's own onDestroy runs.
		mAdManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on after the activity's own handling, so the account manager sees
		// each one too.
		mAccountManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Echoes the callback to stdout and appends it to mHeard, which the Robolectric run prints
	 * afterwards.
	 */
	private void heard(String what) {
		System.out.println("[listener] " + what);
		mHeard.add(what);
	}

	private IFSAdSdkListener mInitializedListener = new IFSAdSdkListener() {
		public void onFSAdSdkInitialized() {
			heard("onFSAdSdkInitialized");
			// The callback's thread is not assumed to be the UI thread, so the view work is posted
			// there and runs in this order: banners, EULA window, interstitial load, rating
			// question.
			runOnUiThread(new Runnable() {
				public void run() {
					mAdManager.showAds();
					mAdManager.showEulaWindow(mEulaListener);
					mAdManager.loadInterstitial();
					mAdManager.askRating();
				}
			});
		}
	};

	private LinkListener mLinkListener = new LinkListener() {
		public boolean canShowAdWithLink(String link) {
			heard("canShowAdWithLink " + link);
			return true;
		}

		public boolean clickAdWithLink(String link) {
			heard("clickAdWithLink " + link);
			// Returning false leaves the click to the SDK, which per LinkListener opens the link
			// with ACTION_VIEW.
			return false;
		}
	};

	private EULAListener mEulaListener = new EULAListener() {
		public void onEULAAccepted() {
			heard("onEULAAccepted");
		}

		public void onEULACanceled() {
			heard("onEULACanceled");
		}
	};

	// Shows the interstitial once loaded
	private InterstitialListener mInterstitialListener = new InterstitialListener() {
		public void onInterstitialShow() {
			heard("onInterstitialShow");
		}

		public void onInterstitialLoaded() {
			heard("onInterstitialLoaded");
			// Completes the chain begun by loadInterstitial in the initialized callback: the ad is
			// shown as soon as it loads.
			mAdManager.showInterstitial();
		}

		public void onInterstitialFailed() {
			heard("onInterstitialFailed");
		}

		public void onInterstitialInteract() {
			heard("onInterstitialInteract");
		}

		public void onInterstitialDismiss() {
			heard("onInterstitialDismiss");
		}
	};

	private IVideoAdListener mVideoListener = new IVideoAdListener() {
		public void onAdFailed() {
			heard("video onAdFailed");
		}

		public void onAdViewed() {
			heard("video onAdViewed");
		}

		public void onAdCancelled() {
			heard("video onAdCancelled");
		}
	};

	// After the Facebook login is registered, writes a data slot, then reads the friends' data
	private AccountListener mAccountListener = new AccountListener() {
		public void onLoginSuccess(AccountManager.AccountID accountID, int status) {
			heard("onLoginSuccess " + accountID + " " + status);
		}

		public void onLoginCancelled(AccountManager.AccountID accountID) {
			heard("onLoginCancelled " + accountID);
		}

		public void onLoginError(AccountManager.AccountID accountID, int errorCode) {
			heard("onLoginError " + accountID + " " + errorCode);
		}

		public void onLogout(AccountManager.AccountID accountID) {
			heard("onLogout " + accountID);
		}

		public void onDataWrite(boolean success) {
			heard("onDataWrite " + success);
			// Reads friend data at index 0 whether or not the write succeeded.
			mAccountManager.getFriendData(0);
		}

		public void onDataRead(int status, String key, String data) {
			heard("onDataRead " + status + " " + key + " " + data);
		}

		public void onEvent(AccountManager.AccountEvent event) {
			heard("onEvent " + event);
			if (event == AccountManager.AccountEvent.FACEBOOK_REGISTERED) {
				// Writes the value to public data index 0, the same index onDataWrite later asks
				// friends for, then commits it.
				mAccountManager.updatePublicData(0, "level=3");
				mAccountManager.commitData();
			}
		}
	};
}
