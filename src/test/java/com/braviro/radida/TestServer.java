/*
 * Shared test helpers around one StubServer: get starts it lazily, login and post send requests to
 * it directly over HTTP, and await pumps the Robolectric main looper until the app has handled a
 * reply. Each helper calls get first, so the server exists before any request.
 */
package com.braviro.radida;

import android.os.Looper;

import com.braviro.radida.cache.SharePCache;
import com.braviro.radida.common.Base64Coder;
import com.braviro.radida.common.SpiderMD5;
import com.braviro.radida.http.Urls;

import org.json.JSONObject;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server once, points Urls at it, and waits for replies on the main looper. */
public final class TestServer {
	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer get() {
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port; the chosen URL is then written to the
				// radida.server system property for code that reads it.
				server = StubServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("radida.server", server.url());
		}
		return server;
	}

	/** Runs r with the stand-in server stopped, as with no network; a freshly seeded one then listens on the same port. */
	public static void offline(Runnable r) throws Exception {
		// Reusing the port keeps the URL already stored in radida.server valid after the restart.
		int port = new URL(get().url()).getPort();
		server.stop();
		try {
			r.run();
		} finally {
			server = StubServer.start(port);
		}
	}

	/** Logs the phone in on the stand-in server and saves uid, sid and userPhone as LoginActivity does. */
	public static void login(String phone, String password) {
		get();
		try {
			JSONObject p = new JSONObject().put("phone", phone).put("password", SpiderMD5.MD5(password));
			JSONObject r = new JSONObject(post(Urls.submitLogin, p));
			SharePCache.saveStringCach("uid", r.getString("user_gid"));
			SharePCache.saveStringCach("sid", r.getString("sid"));
			SharePCache.saveStringCach("userPhone", phone);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in the seeded user (phone 13800138000, password 123456). */
	public static void login() {
		login("13800138000", "123456");
	}

	/** Posts params to the stand-in server directly and returns its reply. */
	public static String post(String url, JSONObject params) throws Exception {
		get();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		// One form field, params, carries the JSON, Base64-encoded and then URL-encoded; enabling
		// output makes HttpURLConnection send a POST.
		String body = "params=" + URLEncoder.encode(new String(Base64Coder.encode(params.toString().getBytes())), "UTF-8");
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// The \A delimiter makes the Scanner return the whole reply as one token; an empty reply
		// yields an empty string.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return in.hasNext() ? in.next() : "";
	}

	/** Runs the main looper until the condition holds (the HTTP stand-in answers on a worker thread). */
	public static void await(Callable<Boolean> condition) {
		// Polls every 20 ms for at most 10 seconds before failing.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (holds(condition)) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the server's reply");
				}
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean holds(Callable<Boolean> condition) {
		try {
			return condition.call();
		} catch (Exception e) {
			// An exception from the condition, such as a view or code that is not there yet,
			// counts as not yet true, so polling continues.
			return false;
		}
	}
}
