/*
 * Downloads a URL with a plain GET and returns the full body decoded as UTF-8, or logs and returns
 * null on any IOException.
 */
package com.cms.common;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApiClient {

	public static final String TAG = "ApiClient";

	/**
	 * 发起GET请求。
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求地址
	 * @return 响应内容(UTF-8)，失败时为null
	 */
	public static String http_get(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// For a status of 400 or above getInputStream throws, so error responses also yield
			// null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// Decoding once after the loop keeps UTF-8 characters that are split across 1024-byte
			// reads intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "GET " + url + " 失败", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
