/*
 * Exercises AccountManager against a local account server. It covers Facebook registration and the
 * login data it stores, device validation by code, committing public and private slots and reading
 * them back, and failures. Listener callbacks are recorded as strings in mHeard and consumed by
 * expect, which polls because results arrive asynchronously. Request bodies are taken from the
 * server's request log and parsed from their first brace. A TalriraAccount with the same base
 * address reads server state directly and sets up a second player.
 */
package com.talrira.fssdk.account;

import static org.junit.Assert.*;

import android.app.Activity;

import com.facebook.AccessToken;
import com.talrira.fsadsdk.TestSupport;
import com.talrira.stubs.AccountServerStub;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private static final String APP = "app1";

	private AccountServerStub mServer;
	private Activity mActivity;
	/**
	 * Each callback appends its kind and arguments as one string; expect removes the entry it
	 * matches, so the same event can be awaited again later.
	 */
	private final List<String> mHeard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		mServer = AccountServerStub.start(0);
		mActivity = TestSupport.activity();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void facebookLoginRegistersAndKeepsLoginData() throws Exception {
		manager().loginToFacebook();
		expect("event FACEBOOK_REGISTERED");
		// The token read back from the current AccessToken after login must be the fbtoken sent to
		// /api/register_fb.
		String fbToken = AccessToken.getCurrentAccessToken().getToken();
		JSONObject auth = body(request("/api/register_fb")).getJSONObject("auth");
		assertEquals(fbToken, auth.getString("fbtoken"));

		// kept for the next run: the stub's answer for this token, stored as "1" = logged in
		JSONObject answer = talrira().registerFacebook(fbToken);
		LoginData data = new LoginData(mActivity);
		assertEquals("1", Utils.getValueString(mActivity, "logged_in_facebook", null));
		assertTrue(data.getLoggedInFacebook());
		assertEquals(fbToken, data.getFacebookToken());
		assertEquals("standin.user@example.com", data.getEmail());
		assertEquals(answer.getString("bid"), data.getBid());
		assertEquals(answer.getString("global_guid"), data.getGlobalGuid());

		// a new run's requests go as FACEBOOK with the stored token and bid
		AccountManager next = manager();
		next.updatePublicData(0, "x");
		next.commitData();
		expect("write true");
		JSONObject update = body(request("/api/update"));
		assertSigned(update, "fbtoken");
		assertEquals(fbToken, update.getJSONObject("auth").getString("fbtoken"));
		assertEquals(data.getBid(), update.getJSONObject("auth").getString("bid"));

		// stored "0": logged out of Facebook, requests go as TALRIRA
		Utils.setValue(mActivity, "logged_in_facebook", "0");
		AccountManager loggedOut = manager();
		loggedOut.updatePublicData(0, "y");
		loggedOut.commitData();
		expect("write");
		// The request is found by its payload, since matching the path alone would also find the
		// earlier update.
		assertSigned(body(request("\"data_0\":\"y\"")), "token");
	}

	@Test
	public void validateDeviceLogsInWithTheAnswer() throws Exception {
		// validateDevice takes the email from storage, so it is stored first.
		Utils.setValue(mActivity, "email", "player@example.com");
		manager().validateDevice("4711");
		expect("login TALRIRA 0");
		JSONObject auth = body(request("/api/validate_device")).getJSONObject("auth");
		assertEquals("actcode", auth.getString("auth_type"));
		assertEquals("4711", auth.getString("act_code"));
		assertEquals("player@example.com", auth.getString("email"));

		// The test assumes validating the same email and code again returns the same token, bid
		// and global_guid the manager stored.
		JSONObject answer = talrira().validateDevice("player@example.com", "4711");
		LoginData data = new LoginData(mActivity);
		assertEquals("1", Utils.getValueString(mActivity, "logged_in_talrira", null));
		assertEquals(answer.getString("access_token"), data.getToken());
		assertEquals(answer.getString("bid"), data.getBid());
		assertEquals(answer.getString("global_guid"), data.getGlobalGuid());
	}

	@Test
	public void committedSlotsReadBack() throws Exception {
		Utils.setValue(mActivity, "email", "a@example.com");
		AccountManager manager = manager();
		manager.validateDevice("1");
		expect("login TALRIRA 0");
		manager.updatePublicData(1, "A1");
		manager.updatePrivateData(2, "secret");
		manager.commitData();
		expect("write true");
		JSONObject update = body(request("/api/update"));
		assertSigned(update, "token");
		JSONObject sent = update.getJSONObject(APP);
		assertEquals("A1", sent.getString("data_1"));
		assertEquals("secret", sent.getString("p_data_2"));
		// Only the slots that were changed are sent, so untouched slot 0 is absent.
		assertFalse(sent.has("data_0"));

		LoginData a = new LoginData(mActivity);
		TalriraAccount account = talrira();
		assertEquals("secret", account.fetchPrivateData(AccountManager.AccountID.TALRIRA, 2, a.getBid(), a.getEmail(),
				a.getToken(), a.getGlobalGuid()).getString("p_data_2"));
		// fetchPublicData answers with an array under the slot key; each entry carries "data" and,
		// as checked below, the owner's "id".
		assertEquals("A1", account.fetchPublicData(AccountManager.AccountID.TALRIRA, 1, a.getBid(), a.getEmail(),
				a.getToken(), a.getGlobalGuid()).getJSONArray("data_1").getJSONObject(0).getString("data"));

		// a friend's public slot through getFriendData
		JSONObject b = account.validateDevice("b@example.com", "1");
		// Two items, so that slot 1 carries data while slot 0 stays unset.
		DataStorageItem[] slots = { new DataStorageItem(), new DataStorageItem() };
		slots[1].setData("B1");
		assertTrue(account.updateData(AccountManager.AccountID.TALRIRA, slots, "b@example.com", b.getString("access_token"),
				b.getString("bid"), b.getString("global_guid")));
		// Adding a as b's friend is what lets a's getFriendData see b's slot 1.
		assertTrue(account.addFriend(AccountManager.AccountID.TALRIRA, b.getString("bid"), "b@example.com",
				b.getString("access_token"), b.getString("global_guid"), a.getGlobalGuid()));
		manager.getFriendData(1);
		// The read callback is recorded as "read status key data", so the JSON answer is whatever
		// follows that prefix.
		String read = expect("read 0 data_1 ");
		JSONObject friend = new JSONObject(read.substring("read 0 data_1 ".length())).getJSONArray("data_1").getJSONObject(0);
		assertEquals(b.getString("global_guid"), friend.getString("id"));
		assertEquals("B1", friend.getString("data"));
	}

	@Test
	public void failuresReachListenerAndKeepSlotsPending() throws Exception {
		Utils.setValue(mActivity, "email", "c@example.com");
		AccountManager manager = manager();
		manager.updatePublicData(0, "kept");
		manager.commitData(); // not validated yet: the stub doesn't know the player
		// The server does not know this player yet, so the write fails and the read answers with
		// status 1 and null data.
		expect("write false");
		manager.getFriendData(0);
		expect("read 1 data_0 null");

		manager.validateDevice("1");
		expect("login TALRIRA 0");
		// Counts the updates sent so far, including the failed one, so the next commit must add
		// exactly one.
		int failed = updates().size();
		manager.commitData(); // the slot that failed goes now
		expect("write true");
		List<String> updates = updates();
		assertEquals(failed + 1, updates.size());
		assertTrue(updates.get(failed).contains("\"data_0\":\"kept\""));
		// A commit with nothing pending still reports success but sends no request.
		manager.commitData(); // nothing changed since the success: no request
		expect("write true");
		assertEquals(updates, updates());

		// Starting and then stopping a server yields an address that refuses connections.
		AccountServerStub dead = AccountServerStub.start(0);
		dead.stop();
		manager.withBaseServerAddress(dead.getBaseAddress());
		manager.loginToFacebook();
		expect("event FACEBOOK_REGISTRATION_FAILED");
		assertFalse(new LoginData(mActivity).getLoggedInFacebook());
		manager.validateDevice("1");
		// With the server unreachable, validation ends in onLoginError with code 1.
		expect("error TALRIRA 1");
	}

	@Test
	public void sha256HashIsLowercaseHexOfUtf8() {
		// The first value is the standard SHA-256 result for "abc"; the second checks that
		// non-ASCII text is hashed as UTF-8 bytes.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Utils.sha256Hash("abc"));
		assertEquals("f83e039796c6453a10f5519e39fd113901572316a1a8ea07cb525d2801dfd074", Utils.sha256Hash("Gr\u00fc\u00dfe"));
	}

	/** keyhash = sha256(key + time), hmac = sha256(key + time + the app payload's JSON text) */
	private void assertSigned(JSONObject request, String authType) throws Exception {
		JSONObject auth = request.getJSONObject("auth");
		// getApiKey is private, so it is read by reflection to recompute the signature with the
		// same key.
		Method getApiKey = TalriraAccount.class.getDeclaredMethod("getApiKey");
		getApiKey.setAccessible(true);
		String keyTime = getApiKey.invoke(talrira()) + auth.getString("time");
		assertEquals(authType, auth.getString("auth_type"));
		assertEquals(1, auth.getInt("protocol_ver"));
		assertEquals(Utils.sha256Hash(keyTime), auth.getString("keyhash"));
		// The payload is re-serialized after parsing, so this relies on that text matching what
		// was signed.
		assertEquals(Utils.sha256Hash(keyTime + request.getJSONObject(APP).toString()), auth.getString("hmac"));
	}

	/**
	 * Builds a new manager for each call, reporting to the shared mHeard and pointed at the local
	 * server.
	 */
	private AccountManager manager() {
		return new AccountManager(mActivity, APP, new AccountListener() {
			public void onLoginSuccess(AccountManager.AccountID id, int status) { mHeard.add("login " + id + " " + status); }
			public void onLoginCancelled(AccountManager.AccountID id) { mHeard.add("cancel " + id); }
			public void onLoginError(AccountManager.AccountID id, int code) { mHeard.add("error " + id + " " + code); }
			public void onLogout(AccountManager.AccountID id) { mHeard.add("logout " + id); }
			public void onDataWrite(boolean success) { mHeard.add("write " + success); }
			public void onDataRead(int status, String key, String data) { mHeard.add("read " + status + " " + key + " " + data); }
			public void onEvent(AccountManager.AccountEvent event) { mHeard.add("event " + event); }
		}).withBaseServerAddress(mServer.getBaseAddress());
	}

	private TalriraAccount talrira() {
		TalriraAccount account = new TalriraAccount(mActivity, APP);
		account.setBaseServerAddress(mServer.getBaseAddress());
		return account;
	}

	/** Waits until the listener heard something starting with the text and takes it off the list. */
	private String expect(final String text) {
		// A one-element array lets the lambda hand the matched string back.
		final String[] heard = new String[1];
		TestSupport.waitUntil("the listener hears " + text, () -> {
			for (String s : mHeard) {
				if (s.startsWith(text)) {
					heard[0] = s;
					// remove returns true for a present entry, which ends the wait.
					return mHeard.remove(s);
				}
			}
			return false;
		});
		return heard[0];
	}

	private String request(String text) {
		// Waits for a recorded request containing the text and returns it whole.
		return TestSupport.awaitRequest(() -> mServer.getRequests(), text);
	}

	private List<String> updates() {
		List<String> updates = new ArrayList<String>();
		for (String request : mServer.getRequests()) {
			if (request.startsWith("POST /api/update")) {
				updates.add(request);
			}
		}
		return updates;
	}

	private static JSONObject body(String request) throws Exception {
		// Each request record holds its JSON body from the first '{' on.
		return new JSONObject(request.substring(request.indexOf('{')));
	}
}
