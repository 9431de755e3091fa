package com.talrira.fsadsdk.advertising.video;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.ApplicationSettings;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;
import com.talrira.stubs.AdServerStub;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private AdServerStub mServer;
	private AdManager mAdManager;
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
		Activity activity = TestSupport.activity();
		mAdManager = new AdManager(activity, TestSupport.layout(activity), null, null)
				.withBaseServerAddress(mServer.getBaseAddress());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Job 5: the server's order of group 1 puts unityadsVid first; with an empty game id it has no ad,
	 * so vungleVid plays and the app hears it. An unknown group fails, and so does a video with the
	 * network off. NativeX added after Chartboost joins its own group.
	 */
	@Test
	public void showVideoAdPlaysFromTheGroupAndTheAppHearsIt() throws Exception {
		mAdManager.enableVideoAds(listener());
		mAdManager.addVideoAdProviderVungle("vungle-app", 1);
		mAdManager.addVideoAdProviderUnity("", 1);
		mAdManager.addVideoAdProviderChartboost("cb-app", "cb-signature", 2).addVideoAdProviderNativeX("nativex-unit", 3);
		VideoManager manager = (VideoManager) TestSupport.getField(mAdManager, "mVideoAdManager");
		assertEquals("chartboostVid", manager.getGroupByID(2).getProviders().get(0).getName());
		assertEquals("nativexVid", manager.getGroupByID(3).getProviders().get(0).getName());
		start();
		mAdManager.showVideoAd(1);
		TestSupport.waitUntil("a video viewed", () -> mEvents.size() > 0);
		mAdManager.showVideoAd(7);
		TestSupport.waitUntil("the unknown group failed", () -> mEvents.size() > 1);
		TestSupport.settle(200);
		assertEquals(asList("onAdViewed", "onAdFailed"), mEvents);

		// the network is lost before its broadcast arrives: the video fails and the state returns
		shadowOf((ConnectivityManager) mAdManager.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		mAdManager.showVideoAd(1);
		TestSupport.waitUntil("the video failed offline", () -> mEvents.size() > 2
				&& AdManager.getAdManagerState() == AdManager.AdManagerState.NO_ADS);
		assertEquals(asList("onAdViewed", "onAdFailed", "onAdFailed"), mEvents);
	}

	/**
	 * Rotation in a group: each provider plays up to its show limit (vungleVid 5 from the server's
	 * provider settings, 3 by default), a provider without campaigns is passed over, the last wraps to
	 * the first with its count reset; a group where none has campaigns fails once.
	 */
	@Test
	public void rotationKeepsShowLimitsAndPassesOverEmptyProviders() throws Exception {
		start();
		VideoManager manager = new VideoManager(mAdManager, listener());
		manager.addVideoAdProvider(new Scripted("vungleVid", 6, true));
		manager.addVideoAdProvider(new Scripted("chartboostVid", 2, false));
		manager.addVideoAdProvider(new Scripted("adcolonyVid", 1, true));
		for (int id : new int[] { 6, 2, 1 }) {
			manager.addVideoAdProviderToGroup(id, 1);
		}
		manager.addVideoAdProviderToGroup(2, 2);
		for (int i = 0; i < 9; i++) {
			assertTrue(manager.showVideoAd(1));
		}
		assertEquals(asList("vungleVid", "vungleVid", "vungleVid", "vungleVid", "vungleVid", "adcolonyVid", "adcolonyVid",
				"adcolonyVid", "vungleVid"), mEvents);
		mEvents.clear();
		assertFalse(manager.showVideoAd(2));
		assertEquals(asList("onAdFailed"), mEvents);
	}

	private void start() {
		mAdManager.manage();
		// the startup answer's settings are saved after its priorities are applied
		TestSupport.waitUntil("the startup answer",
				() -> ApplicationSettings.getValueString(mAdManager.getActivity(), "eula_enabled", null) != null);
	}

	/** The app's video listener: its calls go to mEvents. */
	private IVideoAdListener listener() {
		return (IVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IVideoAdListener.class }, (proxy, method, args) -> {
					mEvents.add(method.getName());
					return null;
				});
	}

	/** An app's own video network, with or without campaigns; a play goes to mEvents. */
	private class Scripted extends VideoAdProvider {
		private final boolean mCampaigns;

		Scripted(String name, int id, boolean campaigns) {
			setName(name);
			setProviderID(id);
			mCampaigns = campaigns;
		}

		public boolean hasCampaigns() {
			return mCampaigns;
		}

		public boolean playVideo() {
			mEvents.add(getName());
			return true;
		}

		public void pause() {
		}

		public void resume(Activity activity) {
		}
	}
}
