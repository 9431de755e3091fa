/*
 * Stand-in for the account server (TalriraAccount's base address, set with
 * AccountManager.withBaseServerAddress), a game's server that can't be had here. A small HTTP
 * server on 127.0.0.1 for the example app and the tests. It answers the api/ methods
 * TalriraAccount posts to with 200 and one line of JSON, and keeps its state in memory per
 * player: a player is known by the email ("token", "emailreg" and "actcode" auth) or the Facebook
 * token ("fbtoken" auth) and gets a bid and global_guid on first sight. The keyhash, hmac and
 * access token are not checked. Having no Facebook, refresh_fb_friends takes every other player
 * registered through Facebook for a Facebook friend. A request without an "auth" object gets 400,
 * one from a player it has not seen 403. Each request it gets is logged to stdout and kept for a
 * caller to read.
 * Run on its own: java com.talrira.stubs.AccountServerStub [port]   (0 or none = any free port).
 */
package com.talrira.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

@SuppressWarnings("unchecked")
public class AccountServerStub implements HttpHandler {

	/** One player of the game */
	private static class Player {
		final String bid = UUID.randomUUID().toString();
		final String globalGuid = UUID.randomUUID().toString();
		final String accessToken = UUID.randomUUID().toString();
		final boolean facebook;
		final Map<String, Object> data = new HashMap<String, Object>();
		final Set<Player> friends = new LinkedHashSet<Player>();
		final Set<Player> friendRequests = new LinkedHashSet<Player>();
		long friendsUpdated;
		String inviteCode;

		Player(boolean facebook) {
			this.facebook = facebook;
		}

		JSONObject id() {
			JSONObject id = new JSONObject();
			id.put("global_guid", globalGuid);
			id.put("bid", bid);
			return id;
		}
	}

	private HttpServer mServer;
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();
	/** Players by "email:" + email or "fb:" + Facebook token */
	private final Map<String, Player> mPlayers = new HashMap<String, Player>();
	private final Map<String, Player> mPlayersByGuid = new HashMap<String, Player>();
	private final Map<String, Player> mPlayersByInviteCode = new HashMap<String, Player>();

	/**
	 * Starts a server on 127.0.0.1 at the given port, 0 for any free port.
	 */
	public static AccountServerStub start(int port) throws IOException {
		AccountServerStub stub = new AccountServerStub();
		stub.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.mServer.createContext("/", stub);
		stub.mServer.start();
		System.out.println("AccountServerStub listening at " + stub.getBaseAddress());
		return stub;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * The address to give AccountManager.withBaseServerAddress, with the ending /.
	 */
	public String getBaseAddress() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/**
	 * The requests received so far, oldest first, each as "METHOD /path body".
	 */
	public List<String> getRequests() {
		return new ArrayList<String>(mRequests);
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.length() > 0 ? " " + body : "");
		mRequests.add(request);
		System.out.println("AccountServerStub: " + request);

		JSONObject top;
		try {
			top = (JSONObject) new JSONParser().parse(body);
		} catch (Exception e) {
			top = null;
		}
		if (top == null || !(top.get("auth") instanceof JSONObject)) {
			answer(exchange, 400, error("no auth"));
			return;
		}
		JSONObject auth = (JSONObject) top.get("auth");
		JSONObject app = appPayload(top);
		String method = path.startsWith("/api/") ? path.substring(5) : path;

		if (method.equals("register_email")) {
			player("email:" + auth.get("email"), false);
			answer(exchange, 200, ok());
			return;
		}
		if (method.equals("register_fb")) {
			answer(exchange, 200, player("fb:" + auth.get("fbtoken"), true).id());
			return;
		}
		if (method.equals("validate_device")) {
			Player player = player("email:" + auth.get("email"), false);
			JSONObject answer = player.id();
			answer.put("access_token", player.accessToken);
			answer(exchange, 200, answer);
			return;
		}

		Player player = mPlayers.get("fbtoken".equals(auth.get("auth_type")) ? "fb:" + auth.get("fbtoken") : "email:" + auth.get("email"));
		if (player == null) {
			answer(exchange, 403, error("unknown player"));
			return;
		}
		Player friend = mPlayersByGuid.get(app.get("friend_global_guid"));

		if (method.equals("update")) {
			for (Object key : app.keySet()) {
				if (((String) key).startsWith("data_") || ((String) key).startsWith("p_data_")) {
					player.data.put((String) key, app.get(key));
				}
			}
			answer(exchange, 200, ok());
		} else if (method.equals("fetch")) {
			answer(exchange, 200, fetch(player, app));
		} else if (method.equals("get_friends")) {
			JSONObject answer = new JSONObject();
			answer.put("friends", ids(player.friends));
			answer(exchange, 200, answer);
		} else if (method.equals("add_friend") && friend != null) {
			befriend(player, friend);
			answer(exchange, 200, ok());
		} else if (method.equals("add_friend_request") && friend != null) {
			friend.friendRequests.add(player);
			answer(exchange, 200, ok());
		} else if (method.equals("accept_friend_request") && player.friendRequests.remove(friend)) {
			befriend(player, friend);
			answer(exchange, 200, ok());
		} else if (method.equals("decline_friend_request") && player.friendRequests.remove(friend)) {
			answer(exchange, 200, ok());
		} else if (method.equals("get_friend_requests")) {
			JSONObject answer = new JSONObject();
			answer.put("requests", ids(player.friendRequests));
			answer(exchange, 200, answer);
		} else if (method.equals("refresh_fb_friends")) {
			for (Player other : mPlayers.values()) {
				if (other.facebook && other != player) {
					befriend(player, other);
				}
			}
			player.friendsUpdated = System.currentTimeMillis();
			answer(exchange, 200, ok());
		} else if (method.equals("friends_updated")) {
			JSONObject answer = new JSONObject();
			answer.put("time", player.friendsUpdated);
			answer(exchange, 200, answer);
		} else if (method.equals("get_inv_lnk")) {
			if (player.inviteCode == null) {
				player.inviteCode = UUID.randomUUID().toString().substring(0, 8);
				mPlayersByInviteCode.put(player.inviteCode, player);
			}
			JSONObject answer = new JSONObject();
			answer.put("invite_code", player.inviteCode);
			answer(exchange, 200, answer);
		} else if (method.equals("use_inv_lnk") && mPlayersByInviteCode.containsKey(app.get("invite_code"))) {
			Player owner = mPlayersByInviteCode.get(app.get("invite_code"));
			if (owner != player) {
				befriend(player, owner);
			}
			answer(exchange, 200, owner.id());
		} else {
			answer(exchange, 404, error("not found"));
		}
	}

	/**
	 * The player known by key, made on first sight.
	 */
	private Player player(String key, boolean facebook) {
		Player player = mPlayers.get(key);
		if (player == null) {
			player = new Player(facebook);
			mPlayers.put(key, player);
			mPlayersByGuid.put(player.globalGuid, player);
		}
		return player;
	}

	/**
	 * The app payload: the object under the application id, the top-level key other than "auth".
	 */
	private static JSONObject appPayload(JSONObject top) {
		for (Object key : top.keySet()) {
			if (!key.equals("auth") && top.get(key) instanceof JSONObject) {
				return (JSONObject) top.get(key);
			}
		}
		return new JSONObject();
	}

	/**
	 * "data_N": [{"bid", "id"}, ...] answers "data_N": [{"id", "bid", "data"}, ...] with the stored
	 * public data of each global_guid; "p_data": [N, ...] answers "p_data_N" with the player's own.
	 */
	private JSONObject fetch(Player player, JSONObject app) {
		JSONObject answer = new JSONObject();
		for (Object key : app.keySet()) {
			if (((String) key).startsWith("data_") && app.get(key) instanceof JSONArray) {
				JSONArray list = new JSONArray();
				for (Object item : (JSONArray) app.get(key)) {
					Player other = mPlayersByGuid.get(((JSONObject) item).get("id"));
					JSONObject entry = new JSONObject();
					entry.put("id", ((JSONObject) item).get("id"));
					entry.put("bid", other != null ? other.bid : ((JSONObject) item).get("bid"));
					entry.put("data", other != null ? other.data.get(key) : null);
					list.add(entry);
				}
				answer.put(key, list);
			} else if (key.equals("p_data") && app.get(key) instanceof JSONArray) {
				for (Object slot : (JSONArray) app.get(key)) {
					answer.put("p_data_" + slot, player.data.get("p_data_" + slot));
				}
			}
		}
		return answer;
	}

	private static void befriend(Player player, Player friend) {
		player.friends.add(friend);
		friend.friends.add(player);
		player.friendsUpdated = friend.friendsUpdated = System.currentTimeMillis();
	}

	private static JSONArray ids(Set<Player> players) {
		JSONArray ids = new JSONArray();
		for (Player player : players) {
			ids.add(player.id());
		}
		return ids;
	}

	private static JSONObject ok() {
		JSONObject ok = new JSONObject();
		ok.put("status", "ok");
		return ok;
	}

	private static JSONObject error(String message) {
		JSONObject error = new JSONObject();
		error.put("error", message);
		return error;
	}

	private static void answer(HttpExchange exchange, int code, JSONObject json) throws IOException {
		byte[] body = (json.toJSONString() + "\n").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
	}
}
