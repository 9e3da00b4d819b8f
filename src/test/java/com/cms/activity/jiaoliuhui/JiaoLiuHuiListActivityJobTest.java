package com.cms.activity.jiaoliuhui;

import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.open;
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

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Exchange meetings (M1): the meeting list as the menus open it (no extras) shows the server's
 * meeting, and a tap starts its detail with the meeting's id, which shows it. The list used to
 * start a load-more on its footer row before its first load and fail on the emptied list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class JiaoLiuHuiListActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theListShowsTheServersMeetingAndOpensIt() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		seed("<query xmlns=\"mos:iq:exchangemeeting\"><exchangemeetings isread=\"1\"><exchangemeeting exchangemeetingid=\"80\" title=\"Suppliers\" state=\"1\" starttime=\"2027-01-05 09:00\" endtime=\"2027-01-05 11:00\""
				+ " createuserid=\"1\" createdate=\"2026-12-01 10:00:00\" updatetime=\"2026-12-01 10:00:00\""
				// the detail's fields as its HTTP reply names them
				+ " ExchangeMeetingId=\"80\" CanEditExchangeMeeting=\"false\" CanEditUser=\"false\" MustAcceptFirst=\"false\" Title=\"Suppliers\"/>"
				+ "</exchangemeetings></query>");

		final Activity list = Robolectric.buildActivity(JiaoLiuHuiListActivity.class, new Intent()).setup().get();
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(rows, "Suppliers");
			}
		});

		rows.getRefreshableView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(JiaoLiuHuiLivingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(80L, detail.getLongExtra("meetingid", 0L));
		final Activity shown = open(JiaoLiuHuiLivingDetailActivity.class, detail);
		until("the detail loaded", new Callable<Boolean>() {
			public Boolean call() {
				return displays(shown.getWindow().getDecorView(), "Suppliers");
			}
		});
	}
}
