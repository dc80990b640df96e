/*
 * STAND-IN: the hotel service's backend, which can't be had. One small HTTP server on a loopback port
 * (the JVM's http.proxyPort, so every http:// call the app makes reaches it whatever host it names),
 * working on the seed data in stubs/server/seed.json. It routes on the URL path's last segment (the
 * action, a trailing slash aside); each area's actions are registered by its *Actions class beside this file, and the
 * seed's "pages" are served as web pages under their own names.
 */
package com.solravik.xs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class Backend {

	/** One action: the request's parameters in, the reply body out. */
	public interface Action {
		String handle(Map<String, String> p) throws Exception;
	}

	public static final String IMAGE_HOST = "http://img.backend.example/img/";
	static final Map<String, Action> actions = new HashMap<>();
	/** The seed data as the actions have changed it since the last {@link #reset()}. */
	public static JSONObject data;
	/** The last request each action got, for tests that check what the app sent. */
	public static final Map<String, Map<String, String>> lastRequest = new HashMap<>();
	private static HttpServer server;

	static {
		HomeActions.register(actions);
		CityActions.register(actions);
		HotelActions.register(actions);
		MemberActions.register(actions);
		OrderActions.register(actions);
		OrderQueryActions.register(actions);
		WalletActions.register(actions);
		DakaActions.register(actions);
	}

	/** Starts the server once per JVM on http.proxyPort (default 18765) and loads fresh seed data. */
	public static synchronized void start() throws IOException, JSONException {
		reset();
		if (server != null) return;
		int port = Integer.parseInt(System.getProperty("http.proxyPort", "18765"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// A server left by another Robolectric sandbox's copy of this class holds the port: stop it.
		Object old = System.getProperties().get("backend.server");
		if (old instanceof HttpServer) ((HttpServer) old).stop(0);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		System.getProperties().put("backend.server", server);
		server.createContext("/", Backend::serve);
		server.start();
	}

	/** Puts the seed data back as the file has it. */
	public static synchronized void reset() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
		lastRequest.clear();
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/$", "");
		String action = path.substring(path.lastIndexOf('/') + 1);
		byte[] body;
		String type = "text/plain; charset=utf-8";
		int status = 200;
		try {
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (action.endsWith(".png")) {
				body = png(action);
				type = "image/png";
			} else {
				synchronized (Backend.class) {
					JSONObject page = find("pages", "Page", action);
					Action a = page == null ? actions.get(action) : q -> CityActions.html(page);
					if (a == null) {
						status = 404;
						body = ("no action " + action).getBytes(StandardCharsets.UTF_8);
					} else {
						lastRequest.put(action, p);
						String reply = a.handle(p);
						if (reply.startsWith("<!DOCTYPE html>")) type = "text/html; charset=utf-8";
						body = reply.getBytes(StandardCharsets.UTF_8);
					}
				}
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> params(String s) {
		Map<String, String> p = new HashMap<>();
		if (s == null || s.isEmpty()) return p;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) continue;
			p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** {"RespCode":"0","RespMsg":"",...payload} */
	public static JSONObject ok() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("RespCode", "0");
		o.put("RespMsg", "");
		return o;
	}

	/** {"RespCode":"1","RespMsg":msg} */
	public static String fail(String msg) throws JSONException {
		return new JSONObject().put("RespCode", "1").put("RespMsg", msg).toString();
	}

	/** The web-service reply shape: URL-encoded JSON inside a <string xmlns="..."> element. */
	public static String xml(Object json) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
				+ URLEncoder.encode(json.toString(), StandardCharsets.UTF_8) + "</string>";
	}

	/** The legacy reply: [{"Result":result,"ErrMsg":msg}] */
	public static JSONArray result(int result, String msg) throws JSONException {
		return new JSONArray().put(new JSONObject().put("Result", result).put("ErrMsg", msg));
	}

	/** Whether sign is md5(text + the app's sign salt), as the app computes it. */
	static boolean signed(String text, String sign) throws Exception {
		return md5(text + "YOUR_SIGN_SALT").equals(sign);
	}

	public static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	/** The element of data's array `key` whose `field` equals value (as text), or null. */
	public static JSONObject find(String key, String field, String value) throws JSONException {
		return find(data.getJSONArray(key), field, value);
	}

	/** The element of a whose `field` equals value (as text), or null. */
	static JSONObject find(JSONArray a, String field, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).optString(field).equals(value)) return a.getJSONObject(i);
		}
		return null;
	}

	/** Page pageIndex (from 1; default, or empty, 1) of pageSize (default, or empty, `size`) items of all. */
	static JSONArray page(JSONArray all, Map<String, String> p, int size) throws JSONException {
		if (!p.getOrDefault("pageSize", "").isEmpty()) size = Integer.parseInt(p.get("pageSize"));
		int from = p.getOrDefault("pageIndex", "").isEmpty() ? 0 : (Integer.parseInt(p.get("pageIndex")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(all.length(), from + size); i++) page.put(all.get(i));
		return page;
	}

	public static String image(String name) {
		return IMAGE_HOST + name + ".png";
	}

	/** A small solid PNG whose colour comes from its name. */
	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(0x406080 ^ (name.hashCode() & 0x3f3f3f));
		for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
