/*
 * Runs a JDK HTTP server on a free loopback port that records each request as method, URI, content
 * type and body. The test then checks that sendEvent issues a GET with the event as query
 * parameters and that sendUser issues a form-encoded POST. It also checks UTF-8 URL encoding of
 * values and the results when the server answers with a status other than 200.
 */
package com.talrira.fsadsdk.statistics;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: events and users sent to a small Omniata-like server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OmniataStatisticsTest {
	private HttpServer mServer;
	/**
	 * A copy-on-write list, because the handler adds from the server's threads while the test
	 * reads it.
	 */
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /event and /user answer 200 (the user with two lines); anything else 404
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The "\A" delimiter makes next() return the whole body as one token; an empty body
			// has no token, so "" is recorded.
			Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + (body.hasNext() ? body.next() : ""));
			// Only /user gets a body, and it has two lines; the test expects sendUser to return
			// just the first line, "user-ok".
			byte[] answer = path.equals("/user") ? "user-ok\nsecond line".getBytes("UTF-8") : new byte[0];
			boolean known = path.equals("/event") || path.equals("/user");
			// A length of -1 tells HttpServer that no body follows, which is the case for /event
			// and for every 404.
			exchange.sendResponseHeaders(known ? 200 : 404, answer.length > 0 ? answer.length : -1);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		mServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void sendEventAndSendUserReachTheServer() {
		OmniataStatistics statistics = new OmniataStatistics();
		statistics.setBaseServerAddress("http://127.0.0.1:" + mServer.getAddress().getPort());
		HashMap<String, String> event = new HashMap<String, String>();
		event.put("om_event_type", "om_load");
		event.put("uid", "user-7");
		assertTrue(statistics.sendEvent(event));
		String request = mRequests.get(0);
		assertTrue(request, request.startsWith("GET /event?"));
		assertTrue(request, request.contains("om_event_type=om_load") && request.contains("uid=user-7"));
		// A null event returns false without sending anything, so the request count stays at 1.
		assertFalse(statistics.sendEvent(null));
		assertEquals(1, mRequests.size());

		HashMap<String, String> user = new HashMap<String, String>();
		user.put("uid", "user-7");
		assertEquals("user-ok", statistics.sendUser(user));
		assertEquals("POST /user application/x-www-form-urlencoded uid=user-7", mRequests.get(1));

		// a space, &, = or non-ASCII letter in a value travels URL-encoded in UTF-8
		event.put("name", "a b&c=\u00fc");
		assertTrue(statistics.sendEvent(event));
		// Example: the space becomes "+", "&" becomes %26, "=" becomes %3D, and ü becomes its two
		// UTF-8 bytes %C3%BC.
		assertTrue(mRequests.get(2), mRequests.get(2).contains("name=a+b%26c%3D%C3%BC"));
		user.put("name", "a b&c=\u00fc");
		assertEquals("user-ok", statistics.sendUser(user));
		assertTrue(mRequests.get(3), mRequests.get(3).contains("name=a+b%26c%3D%C3%BC"));

		// any other status: false and null
		statistics.setBaseServerAddress("http://127.0.0.1:" + mServer.getAddress().getPort() + "/missing");
		assertFalse(statistics.sendEvent(event));
		assertNull(statistics.sendUser(user));
		assertEquals(6, mRequests.size());
	}
}
