package com.cms.activity.community_versign;

import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.seed;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver.Condition;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
		seed("<query xmlns=\"mos:iq:subject\"><subjects isread=\"1\"><subject subjectid=\"50\" title=\"Noise at night\" state=\"1\" createuserid=\"1\""
				+ " createdate=\"2026-12-01 10:00:00\" updatetime=\"2026-12-01 10:00:00\"/></subjects></query>");

		Intent intent = new Intent();
		intent.putExtra("moduleid", 23);
		final Activity list = Robolectric.buildActivity(SubjectListActivity.class, intent).setup().get();
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(rows, "Noise at night");
			}
		});

		rows.getRefreshableView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(SubjectDetailActivity.class.getName(), detail.getComponent().getClassName());
	}
}
