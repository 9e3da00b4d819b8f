/*
 * Checks that tapping a chat notification opens the chat screen for its sender, using a server
 * program run as a child Java process. The test reads the XMPP and HTTP ports from that process's
 * output, saves them with an account into shared preferences, and logs in through LoginProcess. It
 * stores a friend row, posts a chat notification and takes the intent saved in its PendingIntent.
 * It then broadcasts that intent, idles the main looper and inspects the activity that was
 * started. tearDown closes the XMPP connection, resets the database and kills the child process.
 */
package com.cms.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cms.activity.sea.SeaChatActivity;
import com.cms.activity.tasks.LoginProcess;
import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.SeaNotifyManager;
import com.cms.xmpp.XmppManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tapping a sea chat notification (SeaNotifyManager's PendingIntent) reaches the manifest receiver
 * and opens the chat with the sender, while logged in to the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeaNotificationClickedReceiverTest {

	/**
	 * The child server process; null if the test failed before starting it, which is why tearDown
	 * checks it.
	 */
	private Process server;

	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
		if (server != null) {
			server.destroy();
		}
	}

	@Test(timeout = 60000)
	public void tappingASeaChatNotificationOpensTheChatWithTheSender() throws Exception {
		// Uses the same Java runtime as the test to run the server source file directly.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/Server.java", "stubs/server/data.xml", "0", "0", "0")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
		int xmppPort = 0;
		int httpPort = 0;
		String line;
		// Reads the child's merged output line by line until both an "xmpp " and an "http " line
		// have appeared. The port is the text after the five-character prefix, so "xmpp 40123"
		// gives 40123. If the stream ends first, the missing port stays 0 and is saved as "0".
		while ((xmppPort == 0 || httpPort == 0) && (line = out.readLine()) != null) {
			if (line.startsWith("xmpp ")) {
				xmppPort = Integer.parseInt(line.substring(5));
			} else if (line.startsWith("http ")) {
				httpPort = Integer.parseInt(line.substring(5));
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
		// Host, ports and account go into the preferences before processLogin runs, and the ports
		// are stored as strings.
		prefs.saveParam("HOST", "127.0.0.1");
		prefs.saveParam("MOBILE_PORT", String.valueOf(xmppPort));
		prefs.saveParam("HTTP_PORT", String.valueOf(httpPort));
		prefs.saveParam("USERNAME", "alice");
		prefs.saveParam("PASSWORD", "alice123");
		assertTrue(new LoginProcess(app).processLogin());

		// Friend user id 9 is the sender passed to notifyChat below, the id the notification is
		// looked up by, and the value checked on the started screen's extra.
		SeaFirendInfoImpl friend = new SeaFirendInfoImpl();
		friend.setFriendid(3);
		friend.setUserid(1);
		friend.setFrienduserid(9);
		friend.setFriendrealname("Bob");
		DBHelper.getInstance().getProvider(ISeaFriendsProvider.class).updateFriendUser(friend);

		// The arguments 1 and 9 match the userid and frienduserid of the stored friend row.
		SeaNotifyManager.getInstance(app).notifyChat(1, 9, "hello", false);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is found by the CHAT_TAG tag and id 9; a different id for the sender
		// would give null here.
		Notification shown = shadowOf(manager).getNotification(SeaNotifyManager.CHAT_TAG, 9);
		// SeaNotifyManager is a singleton that may hold an earlier test's application, so its
		// broadcast is sent from this one.
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		// The tap intent must be limited to this app's package before it is broadcast.
		assertEquals(app.getPackageName(), tapped.getPackage());
		app.sendBroadcast(tapped);
		// The broadcast is delivered on the main looper, so idling it runs the receiver and its
		// activity start before the checks below.
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SeaChatActivity.class.getName(), started.getComponent().getClassName());
		// The friend arrives as a serializable extra, and frienduserid 9 shows that the stored row
		// was the one opened.
		assertEquals(9, ((SeaFirendInfoImpl) started.getSerializableExtra("seaFirendInfoImpl")).getFrienduserid());
	}
}
