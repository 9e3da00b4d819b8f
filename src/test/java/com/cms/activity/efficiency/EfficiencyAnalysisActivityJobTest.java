package com.cms.activity.efficiency;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.utils.ticketexchange.TicketMainDialogTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Efficiency. The analysis screen opens on my scores; the honour wall, with the
 * efficiency details the main screen loads (TicketMainDialogTask), shows the department's
 * podium and the rest of the ranking, and its button opens the certificates. The main screen's
 * group page shows my department and role; the main screen, left before its pages have read me
 * from the store, goes without a crash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EfficiencyAnalysisActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theHonourWallShowsTheDepartmentsRanking() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// the organisation's figures for alice's department and its ranking
		askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:efficiency\"><efficiencydetails departid=\"3\" departname=\"研发部\" efficiencyscore=\"88\" personalranking=\"1\"/></query>");
		askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:efficiency\"><rankings departid=\"3\"><ranking num=\"1\" userid=\"1\" realname=\"爱丽丝\" calcscore=\"88\"/>"
				+ "<ranking num=\"2\" userid=\"2\" realname=\"鲍勃\" calcscore=\"80\"/><ranking num=\"3\" userid=\"3\" realname=\"卡罗尔\""
				+ " calcscore=\"75\"/><ranking num=\"4\" userid=\"4\" realname=\"戴夫\" calcscore=\"60\"/></rankings></query>");

		// as the main screen does once its data is loaded
		new TicketMainDialogTask(null).execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BaseApplication.getInstance().efficiencydetailsInfo != null;
			}
		});
		TicketEfficiencydetailsInfo details = BaseApplication.getInstance().efficiencydetailsInfo;
		assertEquals(3, details.departid);

		// the main screen, its group page opened too, left before either page has read me from the
		// store: the reads end after the pages are gone
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		synchronized (DBHelper.class) {
			ActivityController<EfficiencyMainActivity> main = Robolectric.buildActivity(EfficiencyMainActivity.class,
					new Intent(app, EfficiencyMainActivity.class)).setup();
			main.get().onTabClick(2);
			shadowOf(Looper.getMainLooper()).idle();
			main.get().finish();
			main.pause().stop().destroy();
		}
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadUtils.THREAD_POOL_EXECUTOR;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		// the analysis screen lists my scores
		askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:efficiency\"><efficiencys><efficiency userid=\"1\" title=\"季度报告\" score=\"5\" calcscore=\"5\" recorddate=\"2024-03-01\"/></efficiencys></query>");
		EfficiencyAnalysisActivity analysis = Robolectric.buildActivity(EfficiencyAnalysisActivity.class,
				new Intent(app, EfficiencyAnalysisActivity.class)).setup().get();
		UIHeaderBarView header = (UIHeaderBarView) analysis.findViewById(R.id.ui_navigation_header);
		assertTrue(ScreenDriver.texts(header).contains("效能分析"));
		// a row of mine reads its number, title, score and date
		ListView scores = ((PullToRefreshListView) analysis.findViewById(R.id.scores_lv)).getRefreshableView();
		ScreenDriver.waitForShownText(scores, "季度报告");
		assertTrue(ScreenDriver.texts(scores, true).containsAll(Arrays.asList("1", "5.0分", "2024-03-01")));
		header.getButtonPrev().performClick();
		assertTrue(analysis.isFinishing());

		// left while its load waits on the server: the reply comes after the list is gone
		final AsyncTask<?, ?, ?> load;
		TestServer.hold(true);
		try {
			ActivityController<EfficiencyAnalysisActivity> left = Robolectric.buildActivity(EfficiencyAnalysisActivity.class,
					new Intent(app, EfficiencyAnalysisActivity.class)).setup();
			Fragment gone = left.get().getSupportFragmentManager().findFragmentById(R.id.fragment_my_efficiency_scores);
			load = (AsyncTask<?, ?, ?>) ScreenDriver.field(gone, "loadMyRankings");
			left.get().finish();
			left.pause().stop().destroy();
		} finally {
			TestServer.hold(false);
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return load.getStatus() == AsyncTask.Status.FINISHED;
			}
		});

		final EfficiencyHonorWallActivity wall = Robolectric.buildActivity(EfficiencyHonorWallActivity.class,
				new Intent(app, EfficiencyHonorWallActivity.class)).setup().get();
		final View progress = wall.findViewById(R.id.progress_bar_pb);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progress.getVisibility() == View.GONE;
			}
		});
		assertEquals("爱丽丝", ((TextView) wall.findViewById(R.id.one_username_tv)).getText().toString());
		assertEquals("鲍勃", ((TextView) wall.findViewById(R.id.two_username_tv)).getText().toString());
		assertEquals("卡罗尔", ((TextView) wall.findViewById(R.id.three_username_tv)).getText().toString());
		ListView rest = ((PullToRefreshListView) wall.findViewById(R.id.scores_lv)).getRefreshableView();
		assertEquals(1, rest.getAdapter().getCount() - rest.getHeaderViewsCount() - rest.getFooterViewsCount());

		assertTrue(ScreenDriver.shows(wall.getWindow().getDecorView(), "荣誉墙") && ScreenDriver.shows(wall.getWindow().getDecorView(), "第 1 名")
				&& ScreenDriver.shows(((UIHeaderBarView) wall.findViewById(R.id.ui_navigation_header)).getButtonNext(), "我的证书"));
		((UIHeaderBarView) wall.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		Intent certificates = shadowOf(wall).getNextStartedActivity();
		assertEquals(EfficiencyCertificatesActivity.class.getName(), certificates.getComponent().getClassName());
		final EfficiencyCertificatesActivity mine = Robolectric.buildActivity(EfficiencyCertificatesActivity.class, certificates).setup().get();
		final View loading = mine.findViewById(R.id.progress_bar_pb);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loading.getVisibility() == View.GONE;
			}
		});
	}

	@Test(timeout = 60000)
	public void theGroupPageShowsMyDepartmentAndRoleWithTheDefaultAvatar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// alice (no avatar of her own) and her department and role, as the main screen loads them
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		ScreenDriver.waitUntil(() -> DBHelper.getInstance().getProvider(IUserProvider.class).getUserById(1) != null
				&& DBHelper.getInstance().getProvider(IUserSectorProvider.class).getSectors(1).getList().size() > 0);
		EfficiencyMainActivity main = Robolectric.buildActivity(EfficiencyMainActivity.class,
				new Intent(app, EfficiencyMainActivity.class)).setup().get();
		main.onTabClick(2);
		ScreenDriver.waitForShownText(main.findViewById(R.id.container_fl), "Office-主任");
	}
}
