package com.cms.activity;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;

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
 * N2: favourites. The user's favourites are listed from the server, and a tapped row opens its
 * detail with the title and where it came from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EnshrineActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aFavouriteIsListedAndOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// a reply of bob's in a task (module 2), kept by alice
		askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:enshrineinfo\"><enshrineinfos updatedate=\"2026-12-14 10:00:00\"><enshrineinfo enshrineid=\"9\" active=\"true\" module=\"2\""
				+ " moduleid=\"77\" fromuserId=\"2\" fromusername=\"bob\" userid=\"2\" username=\"bob\" updatedate=\"2026-12-14 10:00:00\""
				+ " title=\"周报模板\" contents=\"每周五下班前提交\"/></enshrineinfos></query>");

		EnshrineActivity favourites = Robolectric.buildActivity(EnshrineActivity.class, new Intent(app, EnshrineActivity.class)).setup().get();
		final ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.listview_collection_lv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return containing(rows, "周报模板") != null;
			}
		});
		assertFalse(ScreenDriver.shows(favourites.getWindow().getDecorView(), "当前没有收藏"));
		int position = rows.getPositionForView(containing(rows, "周报模板"));
		rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, 0);
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(EnshrineInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		EnshrineInfoDetailActivity shown = Robolectric.buildActivity(EnshrineInfoDetailActivity.class, detail).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("周报模板", ((TextView) shown.findViewById(R.id.post_name_tv)).getText().toString());
		assertTrue(containing(shown.getWindow().getDecorView(), "每周五下班前提交") != null);
	}
}
