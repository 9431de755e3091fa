/*
 * Drives the account windows under Robolectric. TestWindow shows a popup whose table holds a radio
 * group of actions, an OK button, a row with data and slot fields, and a public checkbox. Clicking
 * OK for each action must reach AccountManager and then the local account server, checked through
 * listener strings and the server's request log. The second test checks that MailBoxWindow loads
 * its page first and shows the popup only after the page finishes. It also checks that the window
 * goes away when its activity is destroyed.
 */
package com.talrira.fssdk.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.stubs.AccountServerStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountWindowsTest {
	private final List<String> mHeard = new ArrayList<String>();

	@Test
	public void testWindowActionsCallAccountSdk() throws Exception {
		final AccountServerStub server = AccountServerStub.start(0);
		try {
			Activity activity = TestSupport.activity();
			AccountManager manager = new AccountManager(activity, "app1", listener()).withBaseServerAddress(server.getBaseAddress());
			new TestWindow(TestSupport.layout(activity), new AdManager(activity), manager, null);
			// The window keeps no reference to the popup, so it is taken as the application's
			// latest popup.
			PopupWindow popup = latestPopup();
			assertTrue(popup.isShowing());
			TableLayout table = (TableLayout) popup.getContentView();
			// The children are taken by position in the table: 0 is the action group, 1 is OK, 3
			// is a row holding the data field and then the slot field, and 4 is the checkbox.
			RadioGroup actions = (RadioGroup) table.getChildAt(0);
			Button ok = (Button) table.getChildAt(1);
			EditText data = (EditText) ((TableRow) table.getChildAt(3)).getChildAt(0);
			EditText slot = (EditText) ((TableRow) table.getChildAt(3)).getChildAt(1);
			CheckBox publicSlot = (CheckBox) table.getChildAt(4);

			// No radio click is needed, since the first action is already checked.
			ok.performClick(); // Register, checked at the start
			expect("event FACEBOOK_REGISTERED");

			// The data field's text serves as the activation code for validation.
			actions.getChildAt(1).performClick(); // Validate with the Data field's code, then read friends' slot 0
			data.setText("4711");
			ok.performClick();
			expect("login TALRIRA 0");
			expect("read 0 data_0");
			TestSupport.awaitRequest(() -> server.getRequests(), "\"act_code\":\"4711\"");

			actions.getChildAt(2).performClick(); // Read: refresh the Facebook friends
			ok.performClick();
			expect("event FACEBOOK_FRIENDS_REFRESHED");
			TestSupport.awaitRequest(() -> server.getRequests(), "POST /api/refresh_fb_friends");

			// The checkbox decides whether the text goes to data_2 or p_data_2.
			actions.getChildAt(3).performClick(); // Write the Data field to the slot, public then private
			data.setText("hello");
			slot.setText("2");
			publicSlot.setChecked(true);
			ok.performClick();
			expect("write true");
			TestSupport.awaitRequest(() -> server.getRequests(), "\"data_2\":\"hello\"");
			publicSlot.setChecked(false);
			data.setText("secret");
			ok.performClick();
			expect("write true");
			TestSupport.awaitRequest(() -> server.getRequests(), "\"p_data_2\":\"secret\"");
			// Nothing is awaited after this click; the test only needs it to return without error.
			slot.setText(""); // no slot: nothing to write
			ok.performClick();
		} finally {
			server.stop();
		}
	}

	@Test
	public void mailBoxShowsWhenItsPageHasLoaded() throws Exception {
		Activity activity = TestSupport.activity();
		View focus = activity.getCurrentFocus();
		MailBoxWindow mailBox = new MailBoxWindow(activity);
		// With no focused view, show() returns false and no WebView is created.
		shadowOf(activity).setCurrentFocus(null); // nothing to size it after: fails and leaves no page loading
		assertFalse(mailBox.show());
		assertNull(TestSupport.getField(mailBox, "mWebView"));

		shadowOf(activity).setCurrentFocus(focus);
		assertTrue(mailBox.show());
		WebView web = (WebView) TestSupport.getField(mailBox, "mWebView");
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://"));
		// Loading has started, but no popup is shown until the page finishes.
		assertNull(latestPopup());

		// Calling the registered client's onPageFinished plays the end of the page load.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		assertSame(web, popup.getContentView());

		// it goes with its activity, and the next activity's mailbox is a new one
		new Instrumentation().callActivityOnDestroy(activity);
		assertFalse(popup.isShowing());
		assertTrue(shadowOf(web).wasDestroyCalled());
		mailBox = new MailBoxWindow(TestSupport.activity());
		assertTrue(mailBox.show());
		// A mailbox on a new activity builds its own WebView rather than reusing the old one.
		assertNotSame(web, TestSupport.getField(mailBox, "mWebView"));
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private AccountListener listener() {
		return new AccountListener() {
			public void onLoginSuccess(AccountManager.AccountID id, int status) { mHeard.add("login " + id + " " + status); }
			public void onLoginCancelled(AccountManager.AccountID id) { mHeard.add("cancel " + id); }
			public void onLoginError(AccountManager.AccountID id, int code) { mHeard.add("error " + id + " " + code); }
			public void onLogout(AccountManager.AccountID id) { mHeard.add("logout " + id); }
			public void onDataWrite(boolean success) { mHeard.add("write " + success); }
			public void onDataRead(int status, String key, String data) { mHeard.add("read " + status + " " + key + " " + data); }
			public void onEvent(AccountManager.AccountEvent event) { mHeard.add("event " + event); }
		};
	}

	/** Waits until the listener heard something starting with the text and takes it off the list. */
	private void expect(final String text) {
		// Same polling as in AccountManagerTest, without returning the matched string.
		TestSupport.waitUntil("the listener hears " + text, () -> {
			for (String s : mHeard) {
				if (s.startsWith(text)) {
					return mHeard.remove(s);
				}
			}
			return false;
		});
	}
}
