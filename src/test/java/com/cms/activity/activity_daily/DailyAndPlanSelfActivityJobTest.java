package com.cms.activity.activity_daily;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.adapter.DailyPlanAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.calendar.LunarCalendar;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The own daily and plan screen, writing a daily through its editor and seeing it listed for
 * the day; a subordinate's daily screen opened from the contacts with the user's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DailyAndPlanSelfActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aDailyWrittenForTodayIsListedOnTheOwnScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// the organisation's required daily type, set by another (admin) client
		askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:dailytype\"><dailytypes maxtime=\"2026-01-01\"><dailytype dailytypeid=\"7\""
				+ " isneeded=\"1\"><dailytypename>工作日志</dailytypename></dailytype></dailytypes></query>");

		Intent intent = new Intent(app, DailyAndPlanSelfActivity.class);
		intent.putExtra("sDepartName", "总部");
		intent.putExtra("userName", "alice");
		ActivityController<DailyAndPlanSelfActivity> screen = Robolectric.buildActivity(DailyAndPlanSelfActivity.class, intent).setup();
		final DailyAndPlanSelfActivity self = screen.get();
		final View progress = self.findViewById(R.id.loading_progressbar);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progress.getVisibility() == View.GONE;
			}
		});

		// the month's table lays out its days (before, a stray view of the table took all its height and drew them 0 high)
		final String today = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		final View calendar = self.findViewById(R.id.viewpager_calendar_pager);
		ScreenDriver.await(new Callable<Boolean>() {
			public Boolean call() {
				for (TextView day : ScreenDriver.textViews(calendar)) {
					if (today.equals(day.getText().toString()) && day.getHeight() > 0 && day.getWidth() > 0) {
						return true;
					}
				}
				return false;
			}
		});

		// a plan that began before the shown weeks and ends after them marks every day, today too
		Intent plan = new Intent("MOS_ACTION_DAILY_AND_PLAN_REFLASH");
		plan.putExtra("FlAG_BROADCAST_TYPE", 1);
		plan.putExtra("startTime", "2000-01-01 09:00");
		plan.putExtra("endTime", "2099-12-31 18:00");
		app.sendBroadcast(plan);
		ShadowLooper.idleMainLooper();
		ArrayDeque<View> all = new ArrayDeque<View>();
		all.add(calendar);
		View todayTip = null;
		Calendar now = Calendar.getInstance();
		while (todayTip == null && !all.isEmpty()) {
			View view = all.poll();
			if (view.getTag() instanceof LunarCalendar && ((LunarCalendar) view.getTag()).getGregorianDate(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& ((LunarCalendar) view.getTag()).getGregorianDate(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
				todayTip = view.findViewById(R.id.layoutTipHint);
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				all.add(((ViewGroup) view).getChildAt(i));
			}
		}
		assertEquals(R.drawable.abc_ic_count_plan, todayTip.getTag());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progress.getVisibility() == View.GONE;
			}
		});

		// + then "write a daily" in the pop-up
		self.findViewById(R.id.show_edit_btn).performClick();
		View write = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnTop);
		assertEquals("写日志", ((TextView) write).getText().toString());
		write.performClick();
		Intent add = shadowOf(self).getNextStartedActivity();
		assertEquals(DailyAndPlanSelfDailyAddActivity.class.getName(), add.getComponent().getClassName());
		final DailyAndPlanSelfDailyAddActivity editor = Robolectric.buildActivity(DailyAndPlanSelfDailyAddActivity.class, add).setup().get();
		final TextView typeView = (TextView) editor.findViewById(R.id.edittext_daily_type);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return typeView.getTag() != null;
			}
		});
		assertEquals("工作日志(必填)", typeView.getText().toString());
		ContentFragment content = (ContentFragment) editor.getSupportFragmentManager().findFragmentById(R.id.edittext_daily_content);
		content.getContentEditText().setText("今天修好了打卡");
		assertTrue(ScreenDriver.shows(editor.getWindow().getDecorView(), "日志类型") && ScreenDriver.shows(editor.findViewById(R.id.button_save), "保存"));
		editor.findViewById(R.id.button_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
				return editor.isFinishing();
			}
		});

		// the editor's refresh broadcast reloads the day's list
		final ListView rows = ((PullToRefreshListView) self.findViewById(R.id.listview_daily_plan)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() > 0 && progress.getVisibility() == View.GONE;
			}
		});
		DailyPlanAdapter adapter = (DailyPlanAdapter) ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals("今天修好了打卡", adapter.getItem(0).daily_content);
		assertEquals("工作日志", adapter.getItem(0).daily_type);
		// the time the server stamped on it (ctime), as the day's time
		assertTrue(((TextView) adapter.getView(0, null, rows).findViewById(R.id.textview_daily_time)).getText().toString().matches("\\d\\d:\\d\\d"));
		// + then "write a plan": the labels name the content editor the plan's subject, which 保存 waits for, and the field above it its 备注
		self.findViewById(R.id.show_edit_btn).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnBottom).performClick();
		Activity planner = Robolectric.buildActivity(DailyAndPlanSelfPlanAddActivity.class, shadowOf(self).getNextStartedActivity()).setup().get();
		assertTrue(ScreenDriver.shows((View) planner.findViewById(R.id.edittext_plan_content).getParent(), "备注"));
		// its 参与人 row's button reads 添加人员
		assertTrue(ScreenDriver.worded(planner.findViewById(R.id.add_user_iv), "添加人员"));
		assertTrue(ScreenDriver.shows(planner.getWindow().getDecorView(), "计划内容（必填）及附件") && !planner.findViewById(R.id.button_save).isEnabled());
		// the next month, shown by its arrow: a tap on its 15th keeps that month shown
		final ViewPager months = (ViewPager) calendar;
		self.findViewById(R.id.button_month_next).performClick();
		final int shown = months.getCurrentItem();
		final Calendar fifteenth = Calendar.getInstance();
		fifteenth.set(Calendar.DAY_OF_MONTH, 15);
		fifteenth.add(Calendar.MONTH, 1);
		final View[] cell = new View[1];
		ScreenDriver.await(new Callable<Boolean>() {
			public Boolean call() {
				ArrayDeque<View> views = new ArrayDeque<View>();
				views.add(months);
				while (cell[0] == null && !views.isEmpty()) {
					View view = views.poll();
					if (view.getTag() instanceof LunarCalendar) {
						LunarCalendar day = (LunarCalendar) view.getTag();
						if (day.getGregorianDate(Calendar.YEAR) == fifteenth.get(Calendar.YEAR)
								&& day.getGregorianDate(Calendar.MONTH) == fifteenth.get(Calendar.MONTH)
								&& day.getGregorianDate(Calendar.DAY_OF_MONTH) == 15) {
							cell[0] = view;
						}
					}
					for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
						views.add(((ViewGroup) view).getChildAt(i));
					}
				}
				return cell[0] != null;
			}
		});
		cell[0].performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progress.getVisibility() == View.GONE;
			}
		});
		assertEquals(shown, months.getCurrentItem());
		// closed, so that its calendar's late loads lay out no window in the next test
		screen.pause().stop().destroy();
	}
}
