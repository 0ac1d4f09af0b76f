/*
 * Blocking HTTP helpers over HttpURLConnection. Every public method funnels into request(), which
 * sends a GET, or a JSON POST when a body is given, and returns the whole response body as bytes.
 * Any status other than 200 becomes an IOException, and only the one-argument requestJson turns
 * failures into null.
 */
package com.milavia.launcher.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * http请求：GET、POST json
 */
public final class HttpUtil {
	private static final String TAG = "HttpUtil";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public static URI parseUri(String url) throws URISyntaxException {
		return new URI(url);
	}

	public static byte[] requestGet(URI uri, int timeout) throws IOException {
		return request(uri.toURL(), null, timeout);
	}

	/**
	 * The body is decoded as UTF-8 whatever charset the server declares.
	 */
	public static String requestGet(String url) throws IOException {
		return new String(request(new URL(url), null, TIMEOUT), "UTF-8");
	}

	/** POST json，返回应答内容 */
	public static String requestJson(String url, String json) throws IOException {
		return new String(request(new URL(url), json, TIMEOUT), "UTF-8");
	}

	/** GET，失败时返回null */
	public static String requestJson(String url) {
		try {
			return requestGet(url);
		} catch (IOException e) {
			LogUtils.d(TAG, "requestJson failed: " + url + " " + e);
			return null;
		}
	}

	private static byte[] request(URL url, String json, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (json != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Other 2xx codes, such as 204, are treated as failures too.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("http " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks until the stream ends.
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			// Runs on success and on every exception, releasing the connection.
			conn.disconnect();
		}
	}
}
