/*
 * Helpers for WeChat payment: a blocking GET that returns the response body as bytes, and a SHA-1
 * hex digest of a string. Both report any failure by returning null instead of throwing, so
 * callers must check for null.
 */
package com.solravik.xs.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import com.solravik.xs.net.HttpManager;

/**
 * 微信支付用到的 GET 请求和 SHA1
 */
public class WXUtil {

	private static final String TAG = "WXUtil";

	/** GET，失败返回 null */
	public static byte[] httpGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 15 seconds; the resulting exception lands in
			// the catch below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Only 200 is accepted. Any other code is logged with the URL and yields null, and the
			// body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utility.log(TAG, "httpGet " + conn.getResponseCode() + " " + url);
				return null;
			}
			// Reading the body is handed to HttpManager.read with the open connection.
			return HttpManager.read(conn);
		} catch (Exception e) {
			Utility.log(TAG, "httpGet " + e.toString());
			return null;
		}
	}

	/** 小写十六进制 SHA1 */
	public static String sha1(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA1").digest(str.getBytes("UTF-8"))) {
				// %02x pads each byte to two lowercase hex digits and prints a negative byte as
				// its unsigned value, so a digest always gives 40 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null str also ends here, through the NullPointerException from getBytes.
			return null;
		}
	}
}
