package com.cms.activity.community_versign.wlingpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Cloud disk (CM4): the disk's home shows its rows; "my disk" opens the details screen with
 * disktype 1, which lists the server's files. The home's rows had no label and the screen showed
 * nothing to tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DiskActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void myDiskListsTheServersFiles() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		seed("<diskfiles><diskfile id=\"70\" fileid=\"71\" filename=\"Plan.pdf\" filesize=\"1024\" filetype=\"pdf\""
				+ " uploaduserid=\"1\" uploadusername=\"Alice\" uploaddate=\"2026-12-01 10:00:00\"/></diskfiles>");

		Activity home = Robolectric.buildActivity(DiskActivity.class, new Intent()).setup().get();
		assertTrue(shows(home.getWindow().getDecorView(), "我的令盘"));
		home.findViewById(R.id.ly_my_disk).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(DiskDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("disktype", 0));

		final Activity files = Robolectric.buildActivity(DiskDetailsActivity.class, details).setup().get();
		until(new Condition() {
			public boolean holds() {
				PullToRefreshListView rows = (PullToRefreshListView) files.findViewById(R.id.lv_fileslist);
				return rows != null && shows(rows, "Plan.pdf");
			}
		});
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

	private static void seed(final String items) {
		IQ request = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<query xmlns=\"mos:iq:disk\">" + items + "</query>";
			}
		};
		request.setType(IQ.IqType.SET);
		XMPPConnection connection = XmppManager.getInstance().getConnection();
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		connection.sendPacket(request);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		assertNotNull(response);
	}

	interface Condition {
		boolean holds();
	}

	private static void until(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.holds()) {
				return;
			}
			Thread.sleep(30);
		}
		fail("not reached");
	}
}
