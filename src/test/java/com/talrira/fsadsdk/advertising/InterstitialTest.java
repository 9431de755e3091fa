/*
 * Tests how InterstitialManager passes loads from one interstitial provider to the next. Two tests
 * run end to end through AdManager and the stub server with admob and facebook providers. The
 * other two drive the manager directly with Scripted providers, which either fill at once or never
 * answer. Every callback and every Scripted load or show is added to mEvents, so each test asserts
 * the exact order of events. TestSupport.advanceClock moves time past the load timeout without
 * real waiting.
 */
package com.talrira.fsadsdk.advertising;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialListener;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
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
public class InterstitialTest {
	private AdServerStub mServer;
	/**
	 * Provider callbacks may arrive on other threads while waitUntil reads the list.
	 */
	private final List<String> mEvents = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Job 4: the server orders facebookInt before admobInt; facebook's empty placement fails to load. */
	@Test
	public void loadThenShowPassesAFailingProviderToTheNext() throws Exception {
		// The facebook placement is empty, so facebook, which the server puts first, fails and the
		// load must move on to admob.
		final AdManager adManager = started("ca-app-pub-1/3", "");
		// banners asked for just before: starting them must not drop the load
		adManager.showAds();
		adManager.loadInterstitial();
		awaitEvent("admob onInterstitialLoaded");
		adManager.showInterstitial();
		awaitEvent("admob onInterstitialDismiss");
		// Facebook has to fail before admob loads. Only the shown provider gets the show and
		// dismiss callbacks.
		assertEquals(asList("facebook onInterstitialFailed", "admob onInterstitialLoaded", "admob onInterstitialShow",
				"admob onInterstitialDismiss"), mEvents);
	}

	/** Job 4: when every provider fails, allProvidersFailed ends the round; the next load starts over. */
	@Test
	public void allProvidersFailingCallsAllProvidersFailed() throws Exception {
		AdManager adManager = started("", "");
		InterstitialManager manager = (InterstitialManager) TestSupport.getField(adManager, "mInterstitialManager");
		final InterstitialEventListener sdk = manager.mInterstitialEventListener;
		// The manager's SDK-side listener is wrapped in a proxy. The proxy records
		// allProvidersFailed and then passes every call to the original listener, so the manager
		// behaves as before.
		manager.mInterstitialEventListener = (InterstitialEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { InterstitialEventListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("allProvidersFailed")) {
						mEvents.add("allProvidersFailed");
					}
					return method.invoke(sdk, args);
				});
		// Both providers are empty, so each one fails in server order before the round ends.
		List<String> round = asList("facebook onInterstitialFailed", "admob onInterstitialFailed", "allProvidersFailed");
		adManager.loadInterstitial();
		awaitEvent("allProvidersFailed");
		// This extra time catches any event that arrives after the round ends, such as an unwanted
		// retry, which would make the list longer than three.
		TestSupport.settle(300);
		assertEquals(round, mEvents);
		mEvents.clear();
		// The list is cleared first, so the same three events must come again, starting once more
		// from facebook.
		adManager.loadInterstitial();
		awaitEvent("allProvidersFailed");
		assertEquals(round, mEvents);
	}

	/**
	 * Rotation: a provider is shown up to its show limit (3 by default) and then the next one loads;
	 * a provider that doesn't answer within 20 s counts as failed and the next one loads.
	 */
	@Test
	public void rotationKeepsTheShowLimitAndTheLoadTimeout() throws Exception {
		Activity activity = TestSupport.activity();
		// The manager is built directly, without a server. Providers are tried in the order they
		// are added.
		InterstitialManager manager = new InterstitialManager(new AdManager(activity, TestSupport.layout(activity)), activity);
		manager.addInterstitialProvider(new Scripted("a", true));
		manager.addInterstitialProvider(new Scripted("b", false));
		manager.addInterstitialProvider(new Scripted("c", true));
		// In rounds 0 to 2, a fills and is shown, which reaches its limit of 3. In round 3 the
		// clock moves 21000 ms, past the 20 s timeout, so b counts as failed and c loads and
		// shows.
		for (int i = 0; i < 4; i++) {
			manager.loadInterstitial();
			TestSupport.advanceClock(i < 3 ? 0 : 21000);
			manager.showInterstitial();
		}
		assertEquals(asList("a load", "a show", "a load", "a show", "a load", "a show", "b load", "c load", "c show"),
				mEvents);
	}

	/** A failure long ago must not count: the other provider loads after the current one fails. */
	@Test
	public void aSuccessfulLoadForgetsEarlierFailures() throws Exception {
		Activity activity = TestSupport.activity();
		InterstitialManager manager = new InterstitialManager(new AdManager(activity, TestSupport.layout(activity)), activity);
		Scripted a = new Scripted("a", false);
		Scripted b = new Scripted("b", true);
		manager.addInterstitialProvider(a);
		manager.addInterstitialProvider(b);
		manager.loadInterstitial();
		TestSupport.advanceClock(21000);
		manager.showInterstitial();
		// Now a fills and b does not. The next load starts at b, which was shown last. After b
		// times out, a is tried again, because b's success cleared a's earlier failure.
		a.mFills = true;
		b.mFills = false;
		manager.loadInterstitial();
		TestSupport.advanceClock(21000);
		manager.showInterstitial();
		assertEquals(asList("a load", "b load", "b show", "b load", "a load", "a show"), mEvents);
	}

	private AdManager started(String admobId, String facebookPlacement) {
		Activity activity = TestSupport.activity();
		final AdManager adManager = new AdManager(activity, TestSupport.layout(activity), null, null)
				.withBaseServerAddress(mServer.getBaseAddress());
		adManager.addAdProviderAdmob("ca-app-pub-1/2");
		adManager.addInterstitialProviderAdMob(admobId, listener("admob"));
		adManager.addInterstitialProviderFacebook(facebookPlacement, listener("facebook"));
		adManager.manage();
		// Loads are requested only after the server's priorities have set the provider order.
		TestSupport.waitUntil("priorities", () -> adManager.mReceivedPriorities);
		return adManager;
	}

	/** The app's listener of one provider: its calls go to mEvents as "name method". */
	private InterstitialListener listener(final String name) {
		// The proxy returns null, which is fine for this listener's methods.
		return (InterstitialListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { InterstitialListener.class }, (proxy, method, args) -> {
					mEvents.add(name + " " + method.getName());
					return null;
				});
	}

	private void awaitEvent(final String event) {
		TestSupport.waitUntil(event, () -> mEvents.contains(event));
	}

	/** An app's own network: fills each load at once, or never answers. */
	private class Scripted extends InterstitialProvider {
		private String mName;
		private boolean mFills;

		Scripted(String name, boolean fills) {
			mName = name;
			mFills = fills;
			// The first letter of the name is used as the provider id, so a, b and c get different
			// ids.
			setProviderID(name.charAt(0));
		}

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			mName = name;
		}

		public void loadInterstitial() {
			mEvents.add(mName + " load");
			if (mFills) {
				// The load is reported to the manager synchronously, from inside its own load
				// call.
				mInterstitialManager.onInterstitialLoaded();
			}
		}

		public void show() {
			mEvents.add(mName + " show");
			// Each show is reported as viewed at once. This is what counts toward the show limit.
			mInterstitialManager.onInterstitialViewSuccess();
		}

		public void onPause() {
		}

		public void onResume(Activity activity) {
		}

		public void initialise() {
		}
	}
}
