package com.cms.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the job tests of the office screens share: a screen opened as its caller opens it, the main
 * looper run until the screen's background work shows, and IQs sent to the server stand-in on the
 * logged-in connection or as bob from a second one (to seed what another user made, or to read back
 * what a screen sent).
 */
public final class ScreenDriver {

	private ScreenDriver() {
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Runs the main looper until the condition holds (background tasks post their results to it),
	 * its clock going on as time does (a screen may start its load a moment after it shows).
	 */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the screen's delayed posts (a tip's dismissal, a finish after a tip) run. */
	public static void later(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** The text of the last tip shown (DialogUtils.showTips), or null. */
	public static String tip() {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null) {
			return null;
		}
		TextView message = (TextView) popup.getContentView().findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** The started screen's intent, which the test opens in turn. */
	public static Intent next(Activity from) {
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	/** Whether a shown view of the tree shows the text. */
	public static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (shows(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sends the query (its xml) and answers with the reply as the app's provider read it. */
	public static IQ ask(IQ.IqType type, final String query) throws Exception {
		IQ iq = new IQ() {
			@Override
			public String getChildElementXML() {
				return query;
			}
		};
		iq.setType(type);
		XMPPConnection connection = XmppManager.getInstance().getConnection();
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
		try {
			connection.sendPacket(iq);
			return (IQ) collector.nextResult(5000);
		} finally {
			collector.cancel();
		}
	}

	/** Runs the main looper (its clock standing) until the condition holds; the test's timeout bounds it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	/** The first text view of the tree whose text contains the text, or null. */
	public static View containing(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = containing(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Sends the packet from a second connection, logged in as bob, and answers with its reply (not an error). */
	public static IQ askAsBob(IQ packet) throws Exception {
		XMPPConnection bob = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", TestServer.xmppPort));
		bob.connect();
		bob.login("bob", "bob123");
		PacketCollector collector = bob.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		bob.sendPacket(packet);
		IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		bob.disconnect(null);
		assertTrue(String.valueOf(reply == null ? null : reply.toXML()), reply != null && reply.getType() != IQ.IqType.ERROR);
		return reply;
	}

	/** Sends the query (its xml) as bob: a set seeds what bob made, a get reads back what the server holds. */
	public static IQ askAsBob(IQ.IqType type, final String query) throws Exception {
		IQ packet = new IQ() {
			@Override
			public String getChildElementXML() {
				return query;
			}
		};
		packet.setType(type);
		return askAsBob(packet);
	}
}
