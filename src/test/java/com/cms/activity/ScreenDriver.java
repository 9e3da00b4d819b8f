package com.cms.activity;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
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
 * logged-in connection (to seed what another user made, or to read back what a screen sent).
 */
final class ScreenDriver {

	private ScreenDriver() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Runs the main looper until the condition holds (background tasks post their results to it),
	 * its clock going on as time does (a screen may start its load a moment after it shows).
	 */
	static void until(String what, Callable<Boolean> condition) throws Exception {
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
	static void later(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** The text of the last tip shown (DialogUtils.showTips), or null. */
	static String tip() {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null) {
			return null;
		}
		TextView message = (TextView) popup.getContentView().findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** The started screen's intent, which the test opens in turn. */
	static Intent next(Activity from) {
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	/** Whether a shown view of the tree shows the text. */
	static boolean shows(View view, String text) {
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
	static IQ ask(IQ.IqType type, final String query) throws Exception {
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
}
