package com.alrerex.mobile.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alrerex.mobile.util.UserInfoUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The server stand-in for the screen tests: started once on a free loopback port, the app's
 * server URLs pointed at it; accounts are made through its HTTP API as a phone would.
 */
class ServerFixture {
	static server.Server server;
	private static String base;

	static void start() throws Exception {
		if (server == null) {
			server = new server.Server();
			base = server.start();
		}
		System.setProperty("alrerex.server", base);
	}

	/** Posts a form to an API and gives the JSON answer as a map. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> call(String api, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/QQHApiServer/api/" + api).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new Gson().fromJson(json, Map.class);
	}

	/** Asks for an SMS code and verifies it, as the register screens do; gives the account id. */
	static String verifiedNumber(String tel) throws Exception {
		call("getPIN", "countrycode", "86", "tel", tel);
		return (String) call("verifyUserPIN", "countrycode", "86", "tel", tel, "verificode",
				server.getPin("86", tel)).get("userid");
	}

	/** A registered account with the given password, logged in on this device. */
	static Map<String, Object> loggedInUser(Context context, String tel, String password) throws Exception {
		String userId = verifiedNumber(tel);
		call("setPassword", "userid", userId, "password", password);
		Map<String, Object> user = call("registerUserInfo", "userid", userId, "nickname", "Tester");
		UserInfoUtil.setUserId(context, userId);
		UserInfoUtil.setVICid(context, (String) user.get("vicid"));
		UserInfoUtil.setSession(context, (String) user.get("sessionKey"));
		UserInfoUtil.setLogin(context, true);
		return user;
	}

	/** Runs the main looper until the condition holds (server answers come from other threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
