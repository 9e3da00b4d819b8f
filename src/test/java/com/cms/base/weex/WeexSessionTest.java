/*
 * Runs WXSessionModule and the Weex HTTP adapter against a local HttpServer whose address is
 * stored in the share_data preferences. The server records each request's method, path, body and
 * Cookie header, then answers with whatever reply the test has set. Tests call checkSession with a
 * JSON login and wait on an Answer callback. They then check the answer, the recorded requests and
 * what was written to the preferences. The last test sends a page request straight through the
 * adapter and checks the cookie it carries.
 */
package com.cms.base.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.cms.base.weex.modules.WXSessionModule;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Weex pages' session: login through the server's dologin, the stored session reused for a
 * day, and the mosoa cookie carried on the pages' requests.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexSessionTest {

	private HttpServer server;
	/**
	 * Each entry holds the method, path and body separated by spaces, the form the assertions
	 * compare against.
	 */
	private final List<String> bodies = new ArrayList<String>();
	/**
	 * The Cookie header of each request, at the same index as its body entry; null when no cookie
	 * was sent.
	 */
	private final List<String> cookies = new ArrayList<String>();
	/**
	 * Set on the test thread and read on the server's thread; each test sets it before its first
	 * request.
	 */
	private volatile String reply;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system choose a free port, which is read back below for the preferences
		// and the URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				// Both lists are updated under one lock, so their indexes stay paired.
				synchronized (bodies) {
					bodies.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
					cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
				}
				byte[] out = reply.getBytes("UTF-8");
				// The exact byte length is sent as the content length.
				exchange.sendResponseHeaders(200, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();

		Application app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("share_data", Context.MODE_PRIVATE);
		// HOST and HTTP_PORT point the module's requests at this server; commit writes them before
		// the test starts.
		prefs.edit().putString("HOST", "127.0.0.1").putString("HTTP_PORT", String.valueOf(server.getAddress().getPort())).commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Collects the single answer a module call gives, and lets the test wait for it.
	 */
	private static class Answer implements JSCallback {
		final CountDownLatch latch = new CountDownLatch(1);
		Map<String, Object> data;

		@SuppressWarnings("unchecked")
		@Override
		public void invoke(Object data) {
			this.data = (Map<String, Object>) data;
			latch.countDown();
		}

		Map<String, Object> await() throws InterruptedException {
			// Fails with "no answer" if the callback does not arrive within 10 seconds. Data is
			// read only after the latch, so the write made in invoke is visible.
			assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
			return data;
		}
	}

	@Test
	public void loginStoresTheSessionAndReusesItForTheSameRoot() throws Exception {
		reply = "{\"code\":1,\"msg\":\"ok\",\"userid\":7,\"rootid\":3,\"username\":\"li\",\"cookie\":\"abc\"}";
		WXSessionModule module = new WXSessionModule();
		Answer first = new Answer();
		module.checkSession("{\"username\":\"li\",\"password\":\"p&w\",\"rootid\":3}", first);
		Map<String, Object> data = first.await();

		assertEquals(Boolean.TRUE, data.get("ok"));
		assertEquals(7, ((JSONObject) data.get("data")).getIntValue("userid"));
		// The form body is URL-encoded: the & in the password becomes %26, so it does not split
		// the fields.
		assertEquals("POST /api/loginapi/dologin username=li&password=p%26w&rootid=3", bodies.get(0));
		assertEquals(7, prefs.getInt("LOGIN_USER_ID", 0));
		assertEquals(3, prefs.getInt("rootid", 0));
		assertEquals("abc", prefs.getString("mosoa_cookie", null));

		// Same root within the day: answered from the stored session, no request.
		Answer second = new Answer();
		module.checkSession("{\"username\":\"li\",\"password\":\"p&w\",\"rootid\":3}", second);
		JSONObject stored = (JSONObject) second.await().get("data");
		// The stored answer carries code 3 instead of the server's 1, and keeps the stored cookie.
		assertEquals(3, stored.getIntValue("code"));
		assertEquals("abc", stored.getString("cookie"));
		// Still only one recorded request, so the second answer came from the preferences.
		assertEquals(1, bodies.size());
	}

	@Test
	public void anotherUserWithinTheDayLogsInAtTheServer() throws Exception {
		reply = "{\"code\":1,\"msg\":\"ok\",\"userid\":7,\"rootid\":3,\"username\":\"li\",\"cookie\":\"abc\"}";
		WXSessionModule module = new WXSessionModule();
		Answer first = new Answer();
		module.checkSession("{\"username\":\"li\",\"password\":\"pw\",\"rootid\":3}", first);
		first.await();

		// Same root within the day, but another user: asked of the server, not li's stored session.
		reply = "{\"code\":1,\"msg\":\"ok\",\"userid\":8,\"rootid\":3,\"username\":\"wang\",\"cookie\":\"def\"}";
		Answer second = new Answer();
		module.checkSession("{\"username\":\"wang\",\"password\":\"pw2\",\"rootid\":3}", second);
		assertEquals(8, ((JSONObject) second.await().get("data")).getIntValue("userid"));
		// Index 1 is the second request: a different username on the same root is not answered
		// from storage.
		assertEquals("POST /api/loginapi/dologin username=wang&password=pw2&rootid=3", bodies.get(1));
	}

	@Test
	public void aRefusedLoginAndMissingFieldsAnswerNotOk() throws Exception {
		reply = "{\"code\":0,\"msg\":\"密码错误\"}";
		WXSessionModule module = new WXSessionModule();
		Answer refused = new Answer();
		module.checkSession("{\"username\":\"li\",\"password\":\"x\",\"rootid\":3}", refused);
		Map<String, Object> data = refused.await();
		assertEquals(Boolean.FALSE, data.get("ok"));
		assertEquals("密码错误", data.get(WXSessionModule.STATUS_TEXT));
		// A refused login stores no user id, so the preference keeps its default of 0.
		assertEquals(0, prefs.getInt("LOGIN_USER_ID", 0));

		Answer noPassword = new Answer();
		module.checkSession("{\"username\":\"li\",\"rootid\":3}", noPassword);
		assertEquals("密码不能为空", noPassword.await().get(WXSessionModule.STATUS_TEXT));
		// The missing password is answered without a request, so only the refused login was
		// recorded.
		assertEquals(1, bodies.size());
	}

	@Test
	public void thePagesRequestsCarryTheStoredMosoaCookie() throws Exception {
		reply = "{}";
		// A cookie with a current timeout is stored first, for the adapter to read.
		prefs.edit().putString("mosoa_cookie", "abc").putLong("mosoa_timeout", System.currentTimeMillis()).commit();
		WXRequest request = new WXRequest();
		request.method = "GET";
		// The URL points at the local server so that the Cookie header sent can be recorded.
		request.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Weex/Home.js";
		final CountDownLatch done = new CountDownLatch(1);
		final WXResponse[] response = new WXResponse[1];
		// the adapter BaseApplication started the engine with
		WXSDKManager.getInstance().getIWXHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
			@Override
			public void onHttpStart() {
			}

			@Override
			public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
			}

			@Override
			public void onHttpUploadProgress(int uploadProgress) {
			}

			@Override
			public void onHttpResponseProgress(int loadedLength) {
			}

			@Override
			public void onHttpFinish(WXResponse r) {
				response[0] = r;
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(null, response[0].errorCode);
		assertEquals("{}", new String(response[0].originalData, "UTF-8"));
		assertEquals("mosoa=abc", cookies.get(0));
		// The adapter sets a 10-second timeout on the request and fills its parameter map.
		assertEquals(10 * 1000, request.timeoutMs);
		assertFalse(request.paramMap.isEmpty());
	}
}
