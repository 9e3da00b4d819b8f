package com.cms.activity.community_versign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * Subjects (CM2): the seminar list (module 23) as the personal page opens it shows the server's
 * subject, and a tap on it starts its detail. The list used to start a load-more on its footer row
 * before its first load and fail on the emptied list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SubjectListActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theSeminarListShowsTheServersSubjectAndOpensIt() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		seed("<subjects isread=\"1\"><subject subjectid=\"50\" title=\"Noise at night\" state=\"1\" createuserid=\"1\""
				+ " createdate=\"2026-12-01 10:00:00\" updatetime=\"2026-12-01 10:00:00\"/></subjects>");

		Intent intent = new Intent();
		intent.putExtra("moduleid", 23);
		final Activity list = Robolectric.buildActivity(SubjectListActivity.class, intent).setup().get();
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return shows(rows, "Noise at night");
			}
		});

		rows.getRefreshableView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(SubjectDetailActivity.class.getName(), detail.getComponent().getClassName());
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
				return "<query xmlns=\"mos:iq:subject\">" + items + "</query>";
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
