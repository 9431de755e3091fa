/*
 * Stand-in for the ad server (AdManager's base address, set with withBaseServerAddress), which
 * can't be had here. A small HTTP server on 127.0.0.1 for the example app and the tests: it
 * answers the startup request and the campaigns from the data files startup.json and
 * campaigns.json beside it, serves a small PNG for their images, and answers the counting calls
 * with 200. Each request it gets is logged to stdout and kept for a caller to read.
 * Run on its own: java com.talrira.stubs.AdServerStub [port]   (0 or none = any free port).
 */
package com.talrira.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class AdServerStub implements HttpHandler {

	/** Replaced in the data files by the server's own base address when they are served */
	private static final String BASE_PLACEHOLDER = "${base}";

	/** Paths that only count something (ApiHelper's click and image GETs among them): 200, empty */
	private static final List<String> COUNTING_PATHS = Arrays.asList(
			"/api/incr_promo_impressions", "/api/incr_promo_clicks", "/api/ad_stats",
			"/api/promo_click", "/api/promo_image", "/api/ad_click", "/api/ad_image");

	private HttpServer mServer;
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();

	/**
	 * Starts a server on 127.0.0.1 at the given port, 0 for any free port.
	 */
	public static AdServerStub start(int port) throws IOException {
		AdServerStub stub = new AdServerStub();
		stub.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.mServer.createContext("/", stub);
		stub.mServer.start();
		System.out.println("AdServerStub listening at " + stub.getBaseAddress());
		return stub;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * The address to give AdManager.withBaseServerAddress, with the ending /.
	 */
	public String getBaseAddress() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	/**
	 * The requests received so far, oldest first, each as "METHOD /path?query body".
	 */
	public List<String> getRequests() {
		return new ArrayList<String>(mRequests);
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		String request = method + " " + exchange.getRequestURI() + (body.length() > 0 ? " " + body : "");
		mRequests.add(request);
		System.out.println("AdServerStub: " + request);

		if (path.equals("/api/startup_request")) {
			answer(exchange, 200, "application/json; charset=utf-8", dataFile("startup.json"));
		} else if (path.equals("/api/campaigns") && method.equals("GET")) {
			answer(exchange, 200, "application/json; charset=utf-8", dataFile("campaigns.json"));
		} else if (path.startsWith("/images/") && path.endsWith(".png")) {
			answer(exchange, 200, "image/png", png());
		} else if (COUNTING_PATHS.contains(path)) {
			answer(exchange, 200, "text/plain", new byte[0]);
		} else {
			answer(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * Reads a data file beside this class, puts in the base address and joins its lines: the SDK
	 * reads only the first line of an answer.
	 */
	private byte[] dataFile(String name) throws IOException {
		InputStream in = AdServerStub.class.getResourceAsStream(name);
		try {
			String text = new String(readAll(in), "UTF-8");
			text = text.replace(BASE_PLACEHOLDER, getBaseAddress()).replaceAll("\\s*\\n\\s*", "");
			return text.getBytes("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * A small banner-sized PNG, made for each request.
	 */
	private static byte[] png() throws IOException {
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[320 * 50];
		Arrays.fill(pixels, 0x2e7d32);
		image.setRGB(0, 0, 320, 50, pixels, 0, 320);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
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
