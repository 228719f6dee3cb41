/*
 * httpGet wraps get and turns any IOException into a logged null, including the one thrown for a
 * non-200 status, so callers only test for null.
 */
package com.pelritor.aphone.common.utils;

import android.content.Context;

import com.android.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步的 HTTP 请求, 请勿在主线程调用
 */
public class HttpUtils {

	private HttpUtils() {
	}

	/**
	 * Blocking GET; the params, if any, are added to the query string. Returns the body, or null
	 * when the request fails or the server answers other than 200.
	 */
	public static String httpGet(Context context, String url, Map<String, String> params) {
		try {
			return get(url, params);
		} catch (IOException e) {
			LogUtils.e(e.toString(), e);
			return null;
		}
	}

	private static String get(String url, Map<String, String> params) throws IOException {
		StringBuilder full = new StringBuilder(url);
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Each pair is URL-encoded as UTF-8 and joined with '?' while the URL has none,
				// then with '&'. For example, "a?x=1" with k → "v w" gives "a?x=1&k=v+w".
				full.append(full.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
		// Each connect or read wait is capped at 15 s, so a stalled server ends in an IOException
		// rather than a thread blocked for good.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Bytes are gathered until the stream ends and decoded as UTF-8 only at the end, so a
			// multi-byte character split across two reads stays whole.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, including the throw for a non-200 status.
			conn.disconnect();
		}
	}
}
