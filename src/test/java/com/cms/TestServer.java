package com.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cms.activity.tasks.LoginProcess;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

/**
 * The server stand-in (stubs/server/Server.java on its data.xml) started anew from its data file for
 * each test class, on free loopback ports, and the app logged in to it as the login screen leaves
 * it.
 */
public final class TestServer {

	public static int xmppPort;
	private static final Map<String, String> CODES = new HashMap<String, String>();
	public static int httpPort;
	public static int mqttPort;
	private static Process server;
	private static String testClass;

	private TestServer() {
	}

	public static synchronized void start() throws Exception {
		String caller = null;
		for (StackTraceElement frame : new Throwable().getStackTrace()) {
			if (frame.getClassName().endsWith("Test")) {
				caller = frame.getClassName();
				break;
			}
		}
		if (server != null && (caller == null || caller.equals(testClass))) {
			return;
		}
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		testClass = caller;
		httpPort = 0;
		mqttPort = 0;
		synchronized (CODES) {
			CODES.clear();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/Server.java", "stubs/server/data.xml", "0", "0", "0")
				.redirectErrorStream(true).start();
		final Process started = server;
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				started.destroy();
			}
		});
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		String line;
		int xmpp = 0;
		while ((xmpp == 0 || httpPort == 0 || mqttPort == 0) && (line = out.readLine()) != null) {
			if (line.startsWith("xmpp ")) {
				xmpp = Integer.parseInt(line.substring(5));
			} else if (line.startsWith("http ")) {
				httpPort = Integer.parseInt(line.substring(5));
			} else if (line.startsWith("mqtt ")) {
				mqttPort = Integer.parseInt(line.substring(5));
			}
		}
		assertTrue("the server did not start", xmpp > 0 && httpPort > 0 && mqttPort > 0);
		xmppPort = xmpp;
		// the rest of its output: the codes it would send as text messages ("code ACCOUNT CODE")
		final BufferedReader rest = out;
		Thread codes = new Thread() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = rest.readLine()) != null) {
						String[] parts = line.split(" ");
						if (parts.length == 3 && parts[0].equals("code")) {
							synchronized (CODES) {
								CODES.put(parts[1], parts[2]);
								CODES.notifyAll();
							}
						}
					}
				} catch (Exception e) {
					// the server stopped
				}
			}
		};
		codes.setDaemon(true);
		codes.start();
	}

	/** The last code the server sent to the account, waiting up to 10 s for it (the main looper runs meanwhile). */
	public static String code(String account) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			synchronized (CODES) {
				if (CODES.containsKey(account)) {
					return CODES.remove(account);
				}
				CODES.wait(25);
			}
			ShadowLooper.idleMainLooper();
		}
		return null;
	}

	/**
	 * Holds the server (stopped) or lets it go on. On a device a screen's launch is one message, so its
	 * first layout comes before any reply; here each step of setup() runs the looper, so a screen whose
	 * reply fills views its first layout makes is opened with the server held.
	 */
	public static void hold(boolean held) throws Exception {
		new ProcessBuilder("kill", held ? "-STOP" : "-CONT", String.valueOf(server.pid())).start().waitFor();
	}

	/** Saves the host and the account as HostSettingActivity and LoginActivity do. */
	public static void saveAccount(Context context, String username, String password) {
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(context);
		prefs.saveParam("HOST", "127.0.0.1");
		prefs.saveParam("MOBILE_PORT", String.valueOf(xmppPort));
		prefs.saveParam("HTTP_PORT", String.valueOf(httpPort));
		prefs.saveParam("MQTT_PORT", String.valueOf(mqttPort));
		ImageFetcherFectory.resetHttpBase();
		prefs.saveParam("USERNAME", username);
		prefs.saveParam("PASSWORD", password);
	}

	/**
	 * Logs in as alice (user 1) and registers her organisation (root 1) as choosing it does, which
	 * leaves its info in BaseApplication; the stand-in's licence is expired, so the app itself would
	 * stop here: a test of a screen behind that gate begins after it.
	 */
	public static void login(Context context) throws Exception {
		login(context, "alice", "alice123");
	}

	/** Logs in as the account and registers its organisation (root 1), as login(context) does alice. */
	public static void login(Context context, String username, String password) throws Exception {
		start();
		// the local database opens anew on this test's application, as at an app's start
		DBHelper.getInstance().resetDb();
		saveAccount(context, username, password);
		assertTrue("login", new LoginProcess(context).processLogin());
		assertEquals(1, new SetSelectCompanyTask(context, 1, null, false).registCompanyRootId());
	}
}
