/*
 * Starts a server process from stubs/server once for the class, reads its XMPP and HTTP ports from
 * its output, and points the saved account preferences at them before each test. The tests log in
 * through XmppManager.xmppPreExecute or LoginProcess.processLogin. One test publishes a
 * notification from a second connection as bob and follows it as a broadcast and a status-bar
 * entry; another makes an HTTP call through NetManager that relies on the session saved at login.
 * After each test the shared XmppManager connection is closed, and the process is destroyed once
 * the class has finished.
 */
package com.cms.activity.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;
import com.cms.xmpp.packet.model.NotificationInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The re-login job (XmppManager.xmppPreExecute through LoginProcess) and the server's
 * notifications reaching the status bar through NotificationReceiver, against the server stand-in
 * (stubs/server) on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoginProcessTest {

	/**
	 * One server process and the two ports it printed are shared by every test in the class.
	 * startServer sets them and saveTheAccount reads them.
	 */
	private static Process server;
	private static int xmppPort;
	private static int httpPort;
	private Application app;
	private SharedPreferencesUtils prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs the server source file with the test JVM's own java launcher. Merging stderr into
		// stdout leaves a single stream to read for the port lines.
		server = new ProcessBuilder(java, "stubs/server/Server.java", "stubs/server/data.xml", "0", "0", "0")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		String line;
		// Reads lines until both ports are known or the stream ends. Each port line is a
		// five-character prefix followed by the number, so "xmpp 40123" gives 40123. If the
		// process exits before printing both, a port stays 0 and the assertion below fails.
		while ((xmppPort == 0 || httpPort == 0) && (line = out.readLine()) != null) {
			if (line.startsWith("xmpp ")) {
				xmppPort = Integer.parseInt(line.substring(5));
			} else if (line.startsWith("http ")) {
				httpPort = Integer.parseInt(line.substring(5));
			}
		}
		assertTrue("the server did not start", xmppPort > 0 && httpPort > 0);
	}

	@AfterClass
	public static void stopServer() {
		// Ends the process started in startServer once every test in the class has run.
		server.destroy();
	}

	@Before
	public void saveTheAccount() {
		app = RuntimeEnvironment.getApplication();
		prefs = SharedPreferencesUtils.getInstance(app);
		// These are the keys the login code reads for host, ports and credentials. They are
		// rewritten before every test because the wrong-password test overwrites PASSWORD.
		prefs.saveParam("HOST", "127.0.0.1");
		prefs.saveParam("MOBILE_PORT", String.valueOf(xmppPort));
		prefs.saveParam("HTTP_PORT", String.valueOf(httpPort));
		prefs.saveParam("USERNAME", "alice");
		prefs.saveParam("PASSWORD", "alice123");
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void reloginUsesTheSavedAccountAndLeavesTheExpiredOrganisationUnentered() {
		// the organisation chosen at the last login
		prefs.saveParam("toplistrootid", 1);
		XmppManager xmpp = XmppManager.getInstance();
		// False comes back even though the connection authenticates on the next line. Per the
		// test's name, the saved organisation is not entered, which the isRegistRootId check below
		// confirms.
		assertFalse(xmpp.xmppPreExecute(new XmppManager.XmppParams()));
		assertTrue(xmpp.isAuthenticated());
		assertEquals(1, prefs.getParam("LOGIN_USER_ID", 0).intValue());
		assertFalse(BaseApplication.getInstance().isRegistRootId());

		// the sea screens need the login only
		XmppManager.XmppParams sea = new XmppManager.XmppParams();
		sea.isSea = true;
		// The same call with isSea set returns true on the already authenticated connection.
		assertTrue(xmpp.xmppPreExecute(sea));
	}

	@Test(timeout = 60000)
	public void aWrongSavedPasswordFailsWithTheServersReason() {
		prefs.saveParam("PASSWORD", "wrong");
		// processLogin reports the refused password as false, leaving the connection
		// unauthenticated with a non-null login error.
		assertFalse(new LoginProcess(app).processLogin());
		assertFalse(XmppManager.getInstance().isAuthenticated());
		assertNotNull(XmppManager.getInstance().getLoginError());
	}

	@Test(timeout = 60000)
	public void aNotificationIsStoredAndBroadcastOnceForNotificationReceiver() throws Exception {
		assertTrue(new LoginProcess(app).processLogin());

		// another client leaves a task notification (module 2) in the server's store
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", xmppPort));
		// Using a separate connection as bob means the notification is stored by another client,
		// not by alice's own session.
		other.connect();
		other.login("bob", "bob123");
		NotificationPacket put = new NotificationPacket();
		put.setType(IQ.IqType.SET);
		NotificationInfo info = new NotificationInfo();
		info.setModuleid(2);
		info.setDataid(77);
		info.setSendtime("2026-12-14 10:00");
		put.addItem(info);
		// A non-null reply means the server answered the SET within the packet reply timeout.
		assertNotNull(ask(other, put));
		other.disconnect(null);

		// as LoadNotificationTask asks for the user's notifications; the listener stores them
		ask(XmppManager.getInstance().getConnection(), new NotificationPacket());
		// The empty GET makes the server return alice's notifications on her connection. The app's
		// listener stores and broadcasts them, and the test sees only that broadcast.
		List<Intent> shown = waitForNotifications(1);
		Intent intent = shown.get(0);
		assertEquals(app.getPackageName(), intent.getPackage());
		assertEquals(2, intent.getIntExtra("NOTIFICATION_MODULEID", 0));
		// One stored notification for module 2 gives a count of 1.
		assertEquals(1, intent.getIntExtra("NOTIFICATION_COUNT", 0));
		NotificationInfoImpl last = (NotificationInfoImpl) intent.getSerializableExtra("NOTIFICATION_LAST_IMPLINFO");
		assertEquals(77, last.getDataId());
		// User id 1 is the same LOGIN_USER_ID the re-login test expects for alice.
		assertEquals(1, last.getUserId());
		// NotificationReceiver puts it in the status bar
		ShadowLooper.idleMainLooper();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Idling the main looper lets the receiver post its notification, and exactly one entry
		// must result.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		// a tap reaches the manifest's NotificationClickedReceiver
		Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("com.mos.client.NOTIFICATION_CLICKED", tap.getAction());
		assertEquals(app.getPackageName(), tap.getPackage());

		// asked again, the stored notification is not shown a second time
		ask(XmppManager.getInstance().getConnection(), new NotificationPacket());
		// This pause gives the second reply time to arrive. waitForNotifications(1) then returns
		// after a single pass, so a size of 1 shows no second SHOW_NOTIFICATION broadcast
		// appeared.
		Thread.sleep(500);
		assertEquals(1, waitForNotifications(1).size());

	}

	@Test(timeout = 60000)
	public void anHttpCallThroughNetManagerCarriesTheSessionCookieAndComesBack() throws Exception {
		assertTrue(new LoginProcess(app).processLogin());
		final String[] body = new String[1];
		final boolean[] finished = new boolean[1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rowId", "0");
		params.put("nums", "20");
		// as CustomTagManageActivity loads the tag list
		new NetManager(app).get("tags", "/api/tag/GetPhoneTagsListJson", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				body[0] = response.body();
			}

			@Override
			public void onFinish() {
				finished[0] = true;
			}
		});
		// Polls at most 200 times at 50 ms, about 10 seconds. Idling the main looper lets OkGo's
		// callbacks run there, and onFinish ends the loop whether the call succeeded or failed.
		for (int i = 0; i < 200 && !finished[0]; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(body[0]);
		// A result of 1 in the JSON body is read as success.
		assertEquals(1, new NetManager.JSONResult(body[0]).getResult());
		// the session cookie the server handed out over XMPP was saved for the HTTP calls
		assertNotNull(prefs.getParam("mosoa", (String) null));
	}

	private static IQ ask(XMPPConnection connection, IQ request) {
		// The collector is created before sending so that a fast reply with the same packet id
		// cannot be missed, and cancel releases it afterwards. nextResult returns null if nothing
		// arrives within the reply timeout.
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		return response;
	}

	/**
	 * Rebuilds the list from all broadcasts on each pass, so it counts every matching broadcast so
	 * far, not only new ones. It stops once count are seen, or after 100 passes of 100 ms (about
	 * 10 seconds), in which case it may return fewer. Iterating over a copy guards against the
	 * shadow's list changing during the loop.
	 */
	private List<Intent> waitForNotifications(int count) throws InterruptedException {
		List<Intent> shown = new ArrayList<Intent>();
		for (int i = 0; i < 100 && shown.size() < count; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			shown.clear();
			for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
				if ("com.mos.client.SHOW_NOTIFICATION".equals(intent.getAction())) {
					shown.add(intent);
				}
			}
		}
		return shown;
	}
}
