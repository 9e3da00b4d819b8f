package com.cms.activity.corporate_club_versign.browserfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.model.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The HTTP calls as NetManager makes them (NetManager itself needs classes that are still
 * missing): the mosoa cookie saved in OkGo's cookie store, then a tagged request with the
 * parameters, answered on the main thread with onFinish after success and after error.
 */
@RunWith(RobolectricTestRunner.class)
public class NetManagerRequestTest {
	private HttpServer server;
	private String base;
	private final List<String> seen = new ArrayList<String>();
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				String body = scanner.hasNext() ? scanner.next() : "";
				synchronized (seen) {
					seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " cookie="
							+ exchange.getRequestHeaders().getFirst("Cookie") + " body=" + body);
				}
				if (path.equals("/slow")) {
					try {
						release.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				byte[] reply = "{\"Result\":1}".getBytes("UTF-8");
				exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	@Test
	public void getSendsTheSavedMosoaCookieAndParamsAndAnswersOnTheMainThread() {
		String url = base + "/api/list";
		HttpUrl httpUrl = HttpUrl.parse(url);
		Cookie cookie = new Cookie.Builder().name("mosoa").value("s3ss10n").domain(httpUrl.host()).build();
		CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
		cookieStore.saveCookie(httpUrl, cookie);
		HashMap params = new HashMap();
		params.put("page", 2);
		params.put("key", "a b");

		Recorder recorder = new Recorder();
		OkGo.<String>get(url).tag("list").params(params).execute(recorder);
		recorder.await();

		assertEquals("[success 200 {\"Result\":1} main, finish main]", recorder.events.toString());
		assertEquals(1, seen.size());
		String request = seen.get(0);
		assertTrue(request, request.startsWith("GET /api/list?"));
		assertTrue(request, request.contains("page=2") && request.contains("key=a%20b"));
		assertTrue(request, request.contains("cookie=mosoa=s3ss10n"));
	}

	@Test
	public void errorsReachOnErrorAndThenOnFinish() throws IOException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", 7);
		Recorder failed = new Recorder();
		OkGo.<String>post(base + "/fail").tag("post").params(params).execute(failed);
		failed.await();
		assertEquals("[error 500 {\"Result\":1} main, finish main]", failed.events.toString());
		assertTrue(seen.get(0), seen.get(0).startsWith("POST /fail") && seen.get(0).endsWith("body=id=7"));

		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		Recorder unreachable = new Recorder();
		OkGo.<String>get("http://127.0.0.1:" + port + "/x").tag("down").execute(unreachable);
		unreachable.await();
		assertEquals("[error -1 null main, finish main]", unreachable.events.toString());

		// HostSettingActivity builds its probe url from the typed host.
		Recorder malformed = new Recorder();
		OkGo.<String>get("http://my host:80/custom/CheckAndroidVersion").tag("checkHostIp").execute(malformed);
		malformed.await();
		assertEquals("[error -1 null main, finish main]", malformed.events.toString());
	}

	@Test
	public void cancelTagDropsTheAnswerOfThatTagOnly() throws InterruptedException {
		Recorder cancelled = new Recorder();
		OkGo.<String>get(base + "/slow").tag("checkHostIp").execute(cancelled);
		while (seen.isEmpty()) {
			Thread.sleep(10);
		}
		OkGo.getInstance().cancelTag("checkHostIp");
		release.countDown();
		Recorder other = new Recorder();
		OkGo.<String>get(base + "/other").tag("other").execute(other);
		other.await();
		while (OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[]", cancelled.events.toString());
		assertEquals("[success 200 {\"Result\":1} main, finish main]", other.events.toString());
	}

	/** Notes each callback with the thread it ran on. */
	static class Recorder extends StringCallback {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onSuccess(Response<String> response) {
			events.add("success " + response.code() + " " + response.body() + " " + thread());
		}

		@Override
		public void onError(Response<String> response) {
			events.add("error " + response.code() + " " + response.body() + " " + thread());
		}

		@Override
		public void onFinish() {
			events.add("finish " + thread());
		}

		private static String thread() {
			return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
		}

		void await() {
			long end = System.currentTimeMillis() + 10000;
			while (!events.contains("finish main") && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
