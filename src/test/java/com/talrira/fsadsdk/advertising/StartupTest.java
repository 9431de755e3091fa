/*
 * Checks the startup request AdManager sends to a local AdServerStub and what the answer changes:
 * the order of banner, interstitial and video providers, the settings saved in preferences, and
 * the call to the app's IFSAdSdkListener. Every test builds its manager through start(), which
 * adds admob and mopub banners, lets the test add more, calls manage() and waits for both the
 * listener flag and mReceivedPriorities. The resulting orders are read back by reflection with
 * names() and videoGroup(), because the provider lists are private fields.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;

import android.app.Activity;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.video.VideoAdProviderGroup;
import com.talrira.stubs.AdServerStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the startup request and the priorities, settings and listener call it leads to. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private AdServerStub mServer;
	private Activity mActivity;
	/**
	 * Set by the listener's onFSAdSdkInitialized and polled by waitUntil; JUnit makes a new
	 * instance for each test, so it starts false every time.
	 */
	private boolean mInitialized;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		// The manager reaches the stub through getBaseAddress, so the test never needs to know
		// which port it got.
		mServer = AdServerStub.start(0);
		mActivity = TestSupport.activity();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Banners admob, then mopub; the test adds the rest; manage() until the priorities are in. */
	private AdManager start(Consumer<AdManager> setUp) throws Exception {
		final AdManager adManager = new AdManager(mActivity, TestSupport.layout(mActivity), null, new IFSAdSdkListener() {
			public void onFSAdSdkInitialized() {
				mInitialized = true;
			}
		}).withBaseServerAddress(mServer.getBaseAddress());
		// These are added as admob then mopub, so a list that later reads mopub, admob can only
		// come from the server's answer.
		adManager.addAdProviderAdmob("ca-app-pub-1/2").addAdProviderMoPub("mopub-phone", "mopub-tablet");
		// This runs before manage() so that the providers the test adds are in place when the
		// priorities are applied.
		setUp.accept(adManager);
		adManager.manage();
		// Waits for both, so the assertions run only after the listener has been called and the
		// priorities have been received.
		TestSupport.waitUntil("initialized and priorities", () -> mInitialized && adManager.mReceivedPriorities);
		return adManager;
	}

	/** The names of the providers a manager holds in the field, in its order. */
	private static List<String> names(Object manager, String field) throws Exception {
		List<String> names = new ArrayList<String>();
		// Each provider's name comes from a public getName() found by reflection; a provider class
		// without one makes this throw NoSuchMethodException.
		for (Object provider : (List<?>) TestSupport.getField(manager, field)) {
			names.add((String) provider.getClass().getMethod("getName").invoke(provider));
		}
		return names;
	}

	private static List<String> videoGroup(AdManager adManager, int group) throws Exception {
		// VideoAdProviderGroup keeps its providers in mVideoAdProviders; a group id that is not
		// found returns null, which fails the equality checks below.
		Object videoManager = TestSupport.getField(adManager, "mVideoAdManager");
		for (Object g : (List<?>) TestSupport.getField(videoManager, "mVideoAdProviderGroups")) {
			if (((VideoAdProviderGroup) g).getGroupID() == group) {
				return names(g, "mVideoAdProviders");
			}
		}
		return null;
	}

	@Test
	public void postStartupAppliesAllPrioritiesAndSavesSettings() throws Exception {
		// made without an activity, the manager has no version to read
		assertEquals(0, new AdManager().getCurrentVersionCode());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("campaign", "spring");
		AdManager adManager = start(m -> m.withRequestParameters(params).addInterstitialProviderAdMob("ca-app-pub-1/3", null)
				.addInterstitialProviderFacebook("fb-int", null)
				.enableVideoAds(null)
				.addVideoAdProviderUnity("unity", 0).addVideoAdProviderVungle("vungle", 0)
				.addVideoAdProviderUnity("unity", 1).addVideoAdProviderVungle("vungle", 1));
		// With a POST the fields travel as JSON in the body, hence the checks for quoted key-value
		// pairs.
		String request = TestSupport.awaitRequest(() -> mServer.getRequests(), "POST /api/startup_request");
		assertTrue(request, request.contains("\"package_name\":\"com.talrira.fsadsdk\""));
		// the app's parameters go with the request and stay for the next one
		assertTrue(request, request.contains("\"campaign\":\"spring\""));
		assertEquals("spring", params.get("campaign"));
		// the server's orders: mopub before admob, facebookInt before admobInt, vungle first in
		// the default video group, unity first in group_1
		assertEquals(Arrays.asList("mopub", "admob"), names(adManager, "mAdProviders"));
		assertEquals(Arrays.asList("facebookInt", "admobInt"),
				names(TestSupport.getField(adManager, "mInterstitialManager"), "mInterstitialProviders"));
		assertEquals(Arrays.asList("vungleVid", "unityadsVid"), videoGroup(adManager, 0));
		assertEquals(Arrays.asList("unityadsVid", "vungleVid"), videoGroup(adManager, 1));
		// Stored exactly as the server sent it, including providers this manager never added, so
		// the preference is not filtered down to the added ones.
		assertEquals("talrira,mopub,admob,facebook,millennial,smaato,inneractive,in_mobi,amazon",
				AdManager.getPrefValueString(mActivity, "providerpriority", null));
		assertEquals("1", ApplicationSettings.getValueString(mActivity, "eula_enabled", null));
		assertEquals("com.talrira.example.puzzle", ApplicationSettings.getValueString(mActivity, "reward.install.package", null));
	}

	@Test
	public void getStartupAfterWithGetRequest() throws Exception {
		AdManager adManager = start(m -> m.withGetRequest());
		// The '&' after the package name shows that it is the first query field and that its value
		// ends there.
		TestSupport.awaitRequest(() -> mServer.getRequests(), "GET /api/startup_request?package_name=com.talrira.fsadsdk&");
		assertEquals(Arrays.asList("mopub", "admob"), names(adManager, "mAdProviders"));
		assertEquals("1", ApplicationSettings.getValueString(mActivity, "eula_enabled", null));
	}

	@Test
	public void serverDownKeepsStoredOrDefaultPriorities() throws Exception {
		mServer.stop();
		// The stored order matches the order the providers are added in; the check on the
		// preference below shows that the failed request leaves it in place.
		AdManager.setPrefValueString(mActivity, "providerpriority", "admob,mopub");
		// nothing stored for interstitials: the default puts admobInt before facebookInt
		AdManager adManager = start(m -> m.addInterstitialProviderFacebook("fb-int", null)
				.addInterstitialProviderAdMob("ca-app-pub-1/3", null));
		assertEquals(Arrays.asList("admob", "mopub"), names(adManager, "mAdProviders"));
		assertEquals("admob,mopub", AdManager.getPrefValueString(mActivity, "providerpriority", null));
		assertEquals(Arrays.asList("admobInt", "facebookInt"),
				names(TestSupport.getField(adManager, "mInterstitialManager"), "mInterstitialProviders"));
	}
}
