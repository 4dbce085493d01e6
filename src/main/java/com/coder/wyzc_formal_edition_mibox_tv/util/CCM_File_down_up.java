/*
 * Synchronous HTTP helpers that block the calling thread, so callers such as WelcomeActivity's
 * task run them off the main thread. Both public methods end in read, which returns the body as
 * UTF-8 text. Both turn any exception into null.
 */
package com.coder.wyzc_formal_edition_mibox_tv.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 请求服务器数据（在调用者的线程中执行）
 */
public class CCM_File_down_up {

	/**
	 * GET请求，返回应答内容，失败时返回null
	 */
	public String read_Json_NoThread(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 登录的POST请求，返回应答内容，失败时返回null
	 */
	public String read_Json_Post_login(String url, String c, String email, String password, String deviceId) {
		try {
			// Each value is percent-encoded, so a value like "a b&c" is sent as "a+b%26c" and
			// cannot break the field list.
			String body = "c=" + URLEncoder.encode(c, "UTF-8")
					+ "&email=" + URLEncoder.encode(email, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8")
					+ "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			// Needed before getOutputStream, which otherwise refuses to give a stream for the
			// body.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String read(HttpURLConnection conn) throws Exception {
		try {
			// Asking for the code sends the request; any status but 200, redirects included, gives
			// null without reading a body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on every exit, including the null return and a throw while reading.
			conn.disconnect();
		}
	}
}
