package com.cms.activity;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.utils.AddEnshrineInfoTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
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
 * N2: favourites. A request reply the user favourites is listed from the server, and a tapped row
 * opens its detail with what the reply says and where it came from.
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
		// a reply bob wrote to a request, as his app sends it, favourited by alice as the reply's menu does
		String reply = askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:requestreply\"><requestreplies isadd=\"1\"><requestreply"
				+ " requestid=\"9101\" client=\"3\"><content>每周五下班前提交</content></requestreply></requestreplies></query>").toXML();
		java.util.regex.Matcher id = java.util.regex.Pattern.compile(" id=\"(\\d+)\"").matcher(reply);
		assertTrue(reply, id.find());
		assertEquals("收藏成功", new AddEnshrineInfoTask(Robolectric.setupActivity(Activity.class)).executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, 1, Integer.parseInt(id.group(1))).get());

		EnshrineActivity favourites = Robolectric.buildActivity(EnshrineActivity.class, new Intent(app, EnshrineActivity.class)).setup().get();
		final ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.listview_collection_lv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return containing(rows, "每周五下班前提交") != null;
			}
		});
		assertFalse(ScreenDriver.shows(favourites.getWindow().getDecorView(), "当前没有收藏"));
		int position = rows.getPositionForView(containing(rows, "每周五下班前提交"));
		rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, 0);
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(EnshrineInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		EnshrineInfoDetailActivity shown = Robolectric.buildActivity(EnshrineInfoDetailActivity.class, detail).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("每周五下班前提交", ((TextView) shown.findViewById(R.id.post_name_tv)).getText().toString());
		assertTrue(containing(shown.getWindow().getDecorView(), "每周五下班前提交") != null);
	}
}
