/*
 * Calls TalriraAccount directly against a local account server. Players are created by
 * validateDevice and then used for friend requests, invite links and a signed data update. Each
 * player is a String array indexed by the EMAIL, TOKEN, BID and GUID constants, and the helpers
 * read friend and request lists out of the server's answers.
 */
package com.talrira.fssdk.account;

import static org.junit.Assert.*;

import com.talrira.fsadsdk.TestSupport;
import com.talrira.stubs.AccountServerStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalriraAccountTest {
	private static final AccountManager.AccountID TALRIRA = AccountManager.AccountID.TALRIRA;
	// a player's email, access token, bid and global_guid
	private static final int EMAIL = 0, TOKEN = 1, BID = 2, GUID = 3;

	private AccountServerStub mServer;
	private TalriraAccount mAccount;

	@Before
	public void setUp() throws Exception {
		mServer = AccountServerStub.start(0);
		mAccount = new TalriraAccount(TestSupport.activity(), "app1");
		mAccount.setBaseServerAddress(mServer.getBaseAddress());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void friendRequestsAcceptedOrDeclined() throws Exception {
		String[] a = player("a@example.com"), b = player("b@example.com"), c = player("c@example.com");
		assertTrue(mAccount.addFriendRequest(TALRIRA, a[BID], a[EMAIL], a[TOKEN], a[GUID], b[GUID]));
		assertTrue(mAccount.addFriendRequest(TALRIRA, c[BID], c[EMAIL], c[TOKEN], c[GUID], b[GUID]));
		// A request to an unknown global_guid is refused.
		assertFalse(mAccount.addFriendRequest(TALRIRA, c[BID], c[EMAIL], c[TOKEN], c[GUID], "no-such-player"));
		// Requests are listed in the order they were sent.
		assertEquals(Arrays.asList(a[GUID], c[GUID]), guids(requests(b)));

		assertTrue(mAccount.acceptFriendRequest(TALRIRA, b[BID], b[EMAIL], b[TOKEN], b[GUID], a[GUID]));
		assertTrue(mAccount.declineFriendRequest(TALRIRA, b[BID], b[EMAIL], b[TOKEN], b[GUID], c[GUID]));
		// A second decline fails because the request was already removed.
		assertFalse(mAccount.declineFriendRequest(TALRIRA, b[BID], b[EMAIL], b[TOKEN], b[GUID], c[GUID]));
		assertEquals(0, requests(b).length());
		assertEquals(Arrays.asList(b[GUID]), guids(friends(a)));
		assertEquals(Arrays.asList(a[GUID]), guids(friends(b)));
		// Declining c's request left c with no friends.
		assertEquals(0, friends(c).length());
		// The update time only has to be positive after the accepted request.
		assertTrue(mAccount.getTimeFriendsUpdated(a[BID], a[EMAIL], a[TOKEN], a[GUID]).getLong("time") > 0);
	}

	@Test
	public void inviteLinkMakesFriends() throws Exception {
		String[] a = player("a@example.com"), c = player("c@example.com");
		String code = mAccount.getInviteLink(a[BID], a[EMAIL], a[TOKEN], a[GUID]).getString("invite_code");
		// Using the code returns the inviter's global_guid, and the two become friends both ways.
		assertEquals(a[GUID], mAccount.useInviteLink(c[BID], c[EMAIL], c[TOKEN], c[GUID], code).getString("global_guid"));
		assertEquals(Arrays.asList(a[GUID]), guids(friends(c)));
		assertEquals(Arrays.asList(c[GUID]), guids(friends(a)));
		// An unknown code yields null instead of an answer.
		assertNull(mAccount.useInviteLink(c[BID], c[EMAIL], c[TOKEN], c[GUID], "unknown"));
	}

	@Test
	public void requestsGoAsUtf8SignedWithTheSetKey() throws Exception {
		// The key set here replaces the one used for keyhash and hmac, which the checks below
		// recompute.
		mAccount.setAPIKey("key1");
		String[] a = player("j\u00fcrgen@example.com");
		DataStorageItem[] slots = { new DataStorageItem() };
		slots[0].setData("Gr\u00fc\u00dfe");
		assertTrue(mAccount.updateData(TALRIRA, slots, a[EMAIL], a[TOKEN], a[BID], a[GUID]));
		List<String> requests = mServer.getRequests();
		// The update is the last request the server recorded.
		String update = requests.get(requests.size() - 1);
		JSONObject top = new JSONObject(update.substring(update.indexOf('{')));
		JSONObject auth = top.getJSONObject("auth");
		// Non-ASCII text in both auth and payload survives, so the body travels and is read as
		// UTF-8.
		assertEquals("j\u00fcrgen@example.com", auth.getString("email"));
		assertEquals("Gr\u00fc\u00dfe", top.getJSONObject("app1").getString("data_0"));
		String keyTime = "key1" + auth.getString("time");
		assertEquals(Utils.sha256Hash(keyTime), auth.getString("keyhash"));
		assertEquals(Utils.sha256Hash(keyTime + top.getJSONObject("app1").toString()), auth.getString("hmac"));
	}

	private String[] player(String email) throws Exception {
		// Code "1" validates any email; the answer supplies the player's token, bid and
		// global_guid.
		JSONObject answer = mAccount.validateDevice(email, "1");
		return new String[] { email, answer.getString("access_token"), answer.getString("bid"), answer.getString("global_guid") };
	}

	private JSONArray friends(String[] p) throws Exception {
		return mAccount.getFriends(TALRIRA, p[BID], p[EMAIL], p[TOKEN], p[GUID]).getJSONArray("friends");
	}

	private JSONArray requests(String[] p) throws Exception {
		return mAccount.getFriendRequests(TALRIRA, p[BID], p[EMAIL], p[TOKEN], p[GUID]).getJSONArray("requests");
	}

	private static List<String> guids(JSONArray list) throws Exception {
		List<String> guids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			guids.add(list.getJSONObject(i).getString("global_guid"));
		}
		return guids;
	}
}
