/*
 * Points ServerInterface at a loopback HttpServer that records the last request, and checks how
 * API names map to paths, HTTP methods, form fields and headers. It also checks how answers are
 * parsed and how error statuses come back. record overwrites the request fields on every call, so
 * each assertion checks only the most recent request. answerCode and answer set what the next
 * reply will be. The second test goes through WhisperDataPrivoder.executeNetworkApi and waits for
 * its listener on the main looper.
 */
package com.alrerex.mobile.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.BlackListResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.NetworkException;
import com.alrerex.mobile.dataprovider.network.NetworkHelper;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.network.ServerInterface;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * ServerInterface against a local HTTP server that records each request. All hosts point there,
 * so the host a rule picks shows in the path: /QQHApiServer/api/ (api, bbs and netstat hosts),
 * /QQHApiServer/rest/ (new-version and group hosts) or /conferencecall/.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerInterfaceTest {

	private HttpServer http;
	/**
	 * Method, path and raw body of the last request, overwritten by each request.
	 */
	private String method;
	private String path;
	private String body;
	/**
	 * Decoded form fields of the last request; left empty when the body is JSON.
	 */
	private final Map<String, String> form = new HashMap<String, String>();
	/**
	 * Header names are stored lower-cased, so lookups such as "sessionkey" match whatever case the
	 * client sent.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Status and body sent back for every request until a test changes them; the default carries
	 * status 2000.
	 */
	private int answerCode = 200;
	private String answer = "{\"status\":2000}";

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 takes the default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::record);
		http.start();
		// Must be set before any request so NetworkHelper builds its URLs from this server. The
		// port is read after start, when it is bound.
		System.setProperty(NetworkHelper.SERVER_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
		// Requests that carry a session key take it from here; stopServer resets it.
		GlobalVar.SESSION_KEY = "key1";
	}

	@After
	public void stopServer() {
		System.clearProperty(NetworkHelper.SERVER_PROPERTY);
		GlobalVar.SESSION_KEY = "";
		http.stop(0);
	}

	@Test
	public void eachApiGoesToItsHostWithItsMethodAndParameters() throws Exception {
		ServerInterface si = new ServerInterface();

		// login goes out with v=2.3 even though the caller passed 2.2, and it gains the session
		// key.
		si.request("login", params());
		assertRequest("POST", "/QQHApiServer/api/login");
		assertEquals("2.3", form.get("v"));
		assertEquals("key1", form.get("sessionkey"));

		// getCommunities keeps the caller's v and sends no session key.
		si.request("getCommunities", params());
		assertRequest("POST", "/QQHApiServer/api/getCommunities");
		assertEquals("2.2", form.get("v"));
		assertNull(form.get("sessionkey"));

		// An answer laid out over lines, one of them blank, is read whole.
		answer = "{\"status\":2000,\n\n\"data\":[{\"frdId\":\"5\",\"banStatus\":\"10\"}]}";
		// A GET to a rest path sends the session key and version as headers, not form fields, and
		// the answer is parsed into BlackListResultVO.
		ResponseResult blackList = si.request("/rest/2.3/friend/blacklist", params());
		assertRequest("GET", "/QQHApiServer/rest/2.3/friend/blacklist");
		assertEquals("key1", headers.get("sessionkey"));
		assertEquals("2.3", headers.get("v"));
		assertEquals("5", ((BlackListResultVO) blackList).getData().get(0).getFrdId());

		// The ban call is a POST whose parameters travel as form fields.
		RequestParams ban = params();
		ban.put("frdId", "5");
		si.request("/rest/2.3/friend/ban", ban);
		assertRequest("POST", "/QQHApiServer/rest/2.3/friend/ban");
		assertEquals("5", form.get("frdId"));

		// The post-json-data value becomes the raw request body, which starts with "{", so record
		// parses no form; the session key still goes in a header.
		RequestParams push = params();
		push.put("post-json-data", "{\"isPush\":\"0\",\"clubid\":\"9\"}");
		si.request("/rest/2.0/club/member/isPush", push);
		assertRequest("POST", "/QQHApiServer/rest/2.0/club/member/isPush");
		assertEquals("{\"isPush\":\"0\",\"clubid\":\"9\"}", body);
		assertEquals("key1", headers.get("sessionkey"));

		si.request("/rest/2.0/club/list", params());
		assertRequest("GET", "/QQHApiServer/rest/2.0/club/list");

		si.request("conferencecall/rpc/conferenceCall", params());
		assertRequest("POST", "/conferencecall/rpc/conferenceCall");
		assertEquals("2.2", form.get("v"));

		// A non-2xx status is raised as NetworkException carrying that status, here 500.
		answerCode = 500;
		try {
			si.request("login", params());
			fail();
		} catch (NetworkException e) {
			assertEquals(500, e.getNetworkStatus());
		}
	}

	@Test
	public void theListenerHearsTheParsedAnswerOrTheError() throws Exception {
		answer = "{\"status\":2000,\"items\":{\"item\":[]}}";
		// A one-element array lets the anonymous listener hand its result back to the test.
		final Object[] heard = new Object[1];
		ResponseListener listener = new ResponseListener() {
			public void onResponse(ResponseResult result) {
				heard[0] = result;
			}

			public void onFailure(int httpStatus, String detailMessage) {
				heard[0] = httpStatus;
			}
		};
		WhisperDataPrivoder.executeNetworkApi("getCommunities", params(), listener);
		assertTrue(await(heard) instanceof CommunityResult);

		// heard is reset so await waits for the new callback, which must be onFailure with status
		// 503.
		answerCode = 503;
		heard[0] = null;
		WhisperDataPrivoder.executeNetworkApi("getCommunities", params(), listener);
		assertEquals(503, await(heard));
	}

	private static RequestParams params() {
		RequestParams params = new RequestParams();
		params.put("v", "2.2");
		return params;
	}

	/**
	 * Up to 500 rounds of a 10 ms sleep followed by running the main looper's queued tasks, where
	 * the listener is called; gives null if nothing arrived.
	 */
	private static Object await(Object[] heard) throws InterruptedException {
		for (int i = 0; i < 500 && heard[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return heard[0];
	}

	private void assertRequest(String expectedMethod, String expectedPath) {
		assertEquals(expectedMethod, method);
		assertEquals(expectedPath, path);
	}

	/**
	 * Runs on the server's thread for every request and replies with the current answer.
	 */
	private void record(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		headers.clear();
		for (String name : ex.getRequestHeaders().keySet()) {
			headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
		}
		form.clear();
		// Only non-JSON bodies are split into pairs; a pair with no '=' or with '=' first is
		// skipped.
		if (!body.startsWith("{")) {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		byte[] data = answer.getBytes(StandardCharsets.UTF_8);
		// The length is given up front so the client reads exactly these bytes.
		ex.sendResponseHeaders(answerCode, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops when read returns -1 at the end of the body.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
