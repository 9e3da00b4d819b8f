package com.cms.activity.activity_announcement;

import static com.cms.activity.ScreenDriver.ask;
import static com.cms.activity.ScreenDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The announcements job (公告): an announcement of the organisation shows in the list (whose load
 * reaches an hour past now, at any hour of the day) and opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AnnouncementActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void anAnnouncementIsListedAndOpened() throws Exception {
		// an announcement bob made, as the server answers it
		ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:announcements\"><announcements><announcement announcementid=\"9401\""
				+ " createtime=\"2026-12-14 09:00:00.000\" updatetime=\"2026-12-14 09:00:00.000\" createuserid=\"2\""
				+ " createusername=\"Bob\" isalluser=\"1\"><title>Office closed Friday</title>"
				+ "<content>Heating repair</content></announcement></announcements></query>");

		Intent open = new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class);
		AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class, open).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.noticeListView)).getRefreshableView();
		View decor = list.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 15000;
		while (!shows(decor, "Office closed Friday") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(shows(decor, "Office closed Friday"));
		assertTrue(shows(decor, "公告"));
		assertTrue(!shows(decor, "当前没有公告"));

		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		Intent detailIntent = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(9401, detailIntent.getIntExtra("announcementId", 0));
		AnnouncementDetialActivity detail = Robolectric.buildActivity(AnnouncementDetialActivity.class, detailIntent).setup().get();
		end = System.currentTimeMillis() + 15000;
		while (!shows(detail.getWindow().getDecorView(), "Heating repair") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("Heating repair", ((TextView) detail.findViewById(R.id.announcement_content_tv)).getText().toString());
		assertEquals("发布人:Bob 发布时间:2026-12-14 09:00:00.000",
				((TextView) detail.findViewById(R.id.announcement_person_tv)).getText().toString());
	}
}
