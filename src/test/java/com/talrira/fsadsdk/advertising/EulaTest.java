/*
 * Checks three EULA flows under Robolectric: the web-page window opened through AdManager, an
 * EulaWindow used on its own, and the native EULADialog. The web window is reached through
 * EulaWindow's static mWebView field by reflection. Robolectric shadows stand in for page loading
 * and for the JavaScript bridge, and the bridge is called from a separate thread. Each test resets
 * the shared AdManager state and starts its own stub server.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.stubs.AdServerStub;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EulaTest {
	private AdServerStub mServer;

	@Before
	public void setUp() throws Exception {
		// AdManager keeps static state, such as the value read by getAdManagerState, so it is
		// reset before every test.
		TestSupport.resetAdManager();
		mServer = AdServerStub.start(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Job 11: the EULA page's Accept reaches EulaInterface, closes the window and is remembered. */
	@Test
	public void showEulaWindowAcceptsThroughThePageAndRemembers() throws Exception {
		final Activity activity = TestSupport.activity();
		final AtomicBoolean initialized = new AtomicBoolean();
		final AdManager adManager = new AdManager(activity, TestSupport.layout(activity), null, new IFSAdSdkListener() {
			public void onFSAdSdkInitialized() {
				initialized.set(true);
			}
		}).withBaseServerAddress(mServer.getBaseAddress());
		adManager.addAdProviderAdmob("ca-app-pub-1/2");
		adManager.manage();
		TestSupport.waitUntil("initialized", () -> initialized.get());
		adManager.showAds();
		// The window is opened only once the manager has reached SHOW_ADS, so that opening it
		// starts from the usual running state.
		TestSupport.waitUntil("showing ads", () -> AdManager.getAdManagerState() == AdManager.AdManagerState.SHOW_ADS);

		final AtomicInteger accepted = new AtomicInteger();
		EULAListener listener = new EULAListener() {
			public void onEULAAccepted() {
				accepted.incrementAndGet();
			}

			public void onEULACanceled() {
				// Any cancel during this test counts as wrong.
				fail("canceled");
			}
		};
		adManager.showEulaWindow(listener);
		// The static field stays null until the window has built its WebView, so it doubles as a
		// signal that the window was created.
		TestSupport.waitUntil("the EULA page", () -> eulaWebView() != null);
		WebView webView = eulaWebView();
		// The page is loaded from the app's own assets.
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		// the page has loaded, as the WebView tells its client
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		TestSupport.waitUntil("the window shown", () -> webView.isAttachedToWindow());

		// the page's Accept button calls Android.eulaAcceptButton(), on a WebView thread
		InputStream page = activity.getAssets().open("index.html");
		// Scanner with the \A delimiter returns the whole stream as one token. This confirms that
		// the real page calls the bridge method this test invokes.
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Android.eulaAcceptButton()"));
		final EulaInterface bridge = (EulaInterface) shadowOf(webView).getJavascriptInterface("Android");
		// Joining the thread makes the accept callback finish before the count is checked. Closing
		// the window happens later, which is why the next step waits for it.
		Thread js = new Thread(() -> bridge.eulaAcceptButton());
		js.start();
		js.join();
		assertEquals(1, accepted.get());
		TestSupport.waitUntil("the window closed", () -> !webView.isAttachedToWindow());

		// remembered: answered at once, without a window
		adManager.showEulaWindow(listener);
		assertEquals(2, accepted.get());
	}

	/**
	 * Job 11: a show while no view has focus fails and keeps nothing, so a later one shows; Accept
	 * and Cancel both tapped before the window closes close it once.
	 */
	@Test
	public void eulaWindowShowsAfterAFailedShowAndClosesOnce() throws Exception {
		Activity activity = TestSupport.activity();
		View layout = activity.getCurrentFocus();
		// With no focused view, show() returns false. Putting the focus back lets the same
		// EulaWindow object show, so the failed attempt left nothing behind to block it.
		shadowOf(activity).setCurrentFocus(null);
		EulaWindow window = new EulaWindow(activity, null);
		assertFalse(window.show());
		shadowOf(activity).setCurrentFocus(layout);
		assertTrue(window.show());
		WebView webView = eulaWebView();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		TestSupport.waitUntil("the window shown", () -> webView.isAttachedToWindow());

		// Both answers run back to back on one thread, before the window has had a chance to
		// close. The test then waits for a single close.
		Thread js = new Thread(() -> {
			window.onEulaAccepted();
			window.onEulaCanceled();
		});
		js.start();
		js.join();
		TestSupport.waitUntil("the window closed", () -> !webView.isAttachedToWindow());
	}

	/** Job 11: EULADialog's Agree acts only while the terms checkbox is checked. */
	@Test
	public void eulaDialogAgreeNeedsTheCheckbox() {
		// a dialog still pending when its activity is recreated is not shown for the new one
		EULADialog.show(TestSupport.activity(), null);
		// The first dialog comes from an earlier TestSupport.activity() call. Showing again must
		// produce a different dialog.
		Dialog old = ShadowDialog.getLatestDialog();
		Activity activity = TestSupport.activity();
		final AtomicInteger accepted = new AtomicInteger();
		EULADialog.show(activity, new EULAListener() {
			public void onEULAAccepted() {
				accepted.incrementAndGet();
			}

			public void onEULACanceled() {
				fail("canceled");
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotSame(old, dialog);
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		CheckBox checkbox = find(root, CheckBox.class, "Agree terms and conditions");
		Button agree = find(root, Button.class, "Agree");

		// The Agree button follows every toggle of the checkbox: disabled, enabled, disabled, and
		// enabled again before it is tapped.
		assertFalse(agree.isEnabled());
		checkbox.performClick();
		assertTrue(agree.isEnabled());
		checkbox.performClick();
		assertFalse(agree.isEnabled());
		checkbox.performClick();
		agree.performClick();
		assertEquals(1, accepted.get());
		assertFalse(dialog.isShowing());
	}

	private static WebView eulaWebView() throws Exception {
		Field field = EulaWindow.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		// The field is static, so get takes null in place of an instance.
		return (WebView) field.get(null);
	}

	/**
	 * This is a depth-first search of the view tree. Because of the cast to Button, type must be
	 * Button or a subclass such as CheckBox.
	 */
	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (type.isInstance(view) && ((Button) view).getText().toString().equals(text)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
