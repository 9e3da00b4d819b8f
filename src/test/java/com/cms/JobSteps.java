package com.cms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/** The steps the job tests share: waiting for the app's tasks, and data another client leaves. */
public final class JobSteps {

	private JobSteps() {
	}

	/** Runs the main looper, its delayed posts too, until done holds (at most 10 s). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Whether the view or one under it shows the text. */
	public static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sets the items of a namespace as another client (bob) would. */
	public static void seed(final String ns, final String xml) throws Exception {
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", TestServer.xmppPort));
		other.connect();
		other.login("bob", "bob123");
		IQ set = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"" + ns + "\">" + xml + "</query>";
			}
		};
		set.setType(IQ.IqType.SET);
		PacketCollector collector = other.createPacketCollector(new PacketIDFilter(set.getPacketID()));
		other.sendPacket(set);
		assertNotNull(collector.nextResult(SmackConfiguration.getPacketReplyTimeout()));
		collector.cancel();
		other.disconnect(null);
	}
}
