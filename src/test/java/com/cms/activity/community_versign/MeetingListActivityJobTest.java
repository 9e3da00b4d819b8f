package com.cms.activity.community_versign;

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
import com.cms.activity.tasks.LoadRosterUtil;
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
 * Community meetings (CM3): the meeting list as the community home opens it (no extras) shows
 * the server's meeting the user has checked in to, and a tap on it opens its detail. The list used
 * to start a load-more on its footer row before its first load and fail on the emptied list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MeetingListActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theMeetingListShowsTheServersMeetingAndOpensIt() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		seed("<conferences><conference conferenceid=\"60\" title=\"Garden day\" state=\"1\" type=\"1\" ischeckin=\"1\""
				+ " startdate=\"2027-01-05 09:00:00\" finishdate=\"2027-01-05 11:00:00\" updatetime=\"2026-12-01 10:00:00\">"
				+ "<contents>Plants</contents><conferenceuser conferenceid=\"60\" userid=\"1\" userroleid=\"1\" ischeckin=\"1\"/>"
				+ "</conference></conferences>");

		final Activity list = Robolectric.buildActivity(MeetingListActivity.class, new Intent()).setup().get();
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.lv_meetinglist);
		until(new Condition() {
			public boolean holds() {
				return shows(rows, "Garden day");
			}
		});

		rows.getRefreshableView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(MeetingInfoDetilActivity.class.getName(), detail.getComponent().getClassName());
		Activity detailScreen = Robolectric.buildActivity(MeetingInfoDetilActivity.class, detail).setup().get();
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(shows(detailScreen.getWindow().getDecorView(), "Garden day"));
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
				return "<query xmlns=\"mos:iq:conference\">" + items + "</query>";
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
