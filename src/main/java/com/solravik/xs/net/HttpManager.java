/*
 * Blocking HTTP helpers shared by the net classes: a fresh ordered parameter map, text renderings
 * of that map for logs, and a form-encoded POST that returns the body as UTF-8 text. postRequest
 * encodes every key and value and sends them with 15-second connect and read timeouts. It then
 * hands the connection to read, which drains it and disconnects. Any status other than 200 becomes
 * an IOException, so callers get either text or an exception. The calls do network I/O on the
 * calling thread, so they belong on a background thread.
 */
package com.solravik.xs.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求：表单 POST，返回原始内容
 */
public class HttpManager {

	/** 会员旧接口（返回 XML 包裹、URL 编码的 JSON 数组） */
	public static final String BASE_URL_USER = "http://m.api.example/boutique/user.asmx/";
	/** 会员新接口（返回 JSON） */
	public static final String NEW_URL_USER = "http://m.api.example/boutique/member.asmx/";
	/** 订单新接口（返回 JSON） */
	public static final String NEW_URL_ORDER = "http://m.api.example/boutique/order.asmx/";

	/** 每个请求的公共参数，调用方再往里添加 */
	public static Map<String, String> GetActionMap(Context context) {
		// A new LinkedHashMap on every call, so callers may fill it freely and parameters go out
		// in the order they were put.
		return new LinkedHashMap<String, String>();
	}

	/** 参数串 a=1&b=2（仅用于日志） */
	public static String GetFullUrl(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 0) sb.append("&");
			// Values are not URL-encoded here, so this text can differ from the body postRequest
			// actually sends.
			sb.append(e.getKey()).append("=").append(e.getValue());
		}
		return sb.toString();
	}

	public static String GetFullUrl(Map<String, String> map, String url) {
		return url + "?" + GetFullUrl(map);
	}

	public static String GetFullUrl(String url, Map<String, String> map) {
		return GetFullUrl(map, url);
	}

	/** 表单 POST，失败时抛出异常，不返回 null */
	public static String postRequest(String url, Map<String, String> map) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (body.length() > 0) body.append("&");
			// A null value is sent as an empty string; for example {a=1, b=null} becomes a=1&b=.
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("http " + conn.getResponseCode() + " " + url);
		}
		return new String(read(conn), "UTF-8");
	}

	/** 读出连接的全部内容并断开 */
	public static byte[] read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Collects chunks of up to 4096 bytes until the stream reports its end.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return out.toByteArray();
	}
}
