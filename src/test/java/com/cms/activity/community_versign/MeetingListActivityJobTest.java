package com.cms.activity.community_versign;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.tip;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.ScreenDriver.Condition;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.slidemenu.SlidingMenu;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Community meetings: the meeting list as the community home opens it (no extras) shows
 * the meeting the user is asked to join, and a tap on it opens its detail, numbered (it read
 * 会议主题(null): the server gave a new meeting no formatidstr). The list used
 * to start a load-more on its footer row before its first load and fail on the emptied list. Once
 * the meeting has ended (its finish time past), its host writes the minutes from its 会议纪要 row. A meeting still to
 * come, revoked from its menu (撤销), reads 已撤销 in the list (the server kept no revoke: it stayed 即将开始).
 * A detail opened on a meeting the store does not hold says so and closes.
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
		// Bob calls one, held earlier, with Alice its host and asked to join, as MeetingInfoAddActivity sends it (the server
		// numbers it and its people)
		MeetingPacket call = new MeetingPacket();
		call.setType(IQ.IqType.SET);
		MeetingListInfo meetings = new MeetingListInfo();
		MeetingDetilInfo meeting = new MeetingDetilInfo();
		meeting.setTitle("Garden day");
		meeting.setContent("Plants");
		meeting.setStartdate("2026-01-05 09:00");
		meeting.setFinishdate("2026-01-05 11:00");
		meeting.setType(1);
		meeting.setCompereuserid(1);
		meeting.setJoinuserid("1");
		meetings.setmDetilInfos(meeting);
		meetings.setClient(3);
		call.addItem(meetings);
		askAsBob(call);

		final Activity list = Robolectric.buildActivity(MeetingListActivity.class, new Intent()).setup().get();
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.lv_meetinglist);
		until(new Condition() {
			public boolean holds() {
				return hasText(rows, "Garden day");
			}
		});

		// the header's 新建 calls a meeting
		View add = ((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getButtonLast();
		assertTrue(shows(add, "新建") && add.getWidth() > 0);
		add.performClick();
		assertEquals(MeetingInfoAddActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		rows.getRefreshableView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(MeetingInfoDetilActivity.class.getName(), detail.getComponent().getClassName());
		ActivityController<MeetingInfoDetilActivity> detailShown = Robolectric.buildActivity(MeetingInfoDetilActivity.class, detail).setup();
		Activity detailScreen = detailShown.get();
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(hasText(detailScreen.getWindow().getDecorView(), "Garden day"));
		assertNull(containing(detailScreen.getWindow().getDecorView(), "null"));
		// its host's menu is read by its word, and a tap opens it on 提交纪要 (held: ended)
		View menu = containing(detailScreen.findViewById(R.id.ui_navigation_header), "操作");
		assertTrue(menu != null && shows(menu, "操作"));
		menu.performClick();
		assertTrue(((SlidingMenu) ScreenDriver.field(detailScreen, "mSlidingMenu")).isMenuShowing() && hasText(detailScreen.getWindow().getDecorView(), "提交纪要"));

		// ended (已结束: the editor opens only then), its host writes its minutes from the 会议纪要 row: its people stay,
		// and the detail opens again
		ListView rowsShown = (ListView) detailScreen.findViewById(R.id.meeting_detail_container);
		rowsShown.setSelection(rowsShown.getCount() - 1);
		ShadowLooper.idleMainLooper();
		View minutesRow = containing(rowsShown, "会议纪要");
		while (minutesRow.getId() != R.id.titlt_fl) {
			minutesRow = (View) minutesRow.getParent();
		}
		minutesRow.performClick();
		Intent writing = shadowOf(detailScreen).getNextStartedActivity();
		assertNotNull("会议结束后才可编写会议纪要", writing);
		final MeetingMinutescontentsActivity editor = Robolectric.buildActivity(MeetingMinutescontentsActivity.class, writing).setup().get();
		((EditText) editor.findViewById(R.id.worktask_new_content)).setText("Roses planted");
		editor.findViewById(R.id.okBtn).performClick();
		until(new Condition() {
			public boolean holds() {
				return "提交成功".equals(tip());
			}
		});
		// a second on the editor closes and the detail, told so, reloads; the user goes back to the list once it has
		ScreenDriver.later(1);
		until("the detail reloaded", () -> !(Boolean) ScreenDriver.field(ScreenDriver.field(detailScreen, "baseFragment"), "isLoading"));
		// (left: a detail left open reloads its meeting beside the next one's, and the two loads can empty each other's people)
		detailShown.pause().stop().destroy();
		final Activity again = Robolectric.buildActivity(MeetingListActivity.class, new Intent()).setup().get();
		final PullToRefreshListView reread = (PullToRefreshListView) again.findViewById(R.id.lv_meetinglist);
		until(new Condition() {
			public boolean holds() {
				return hasText(reread, "Garden day");
			}
		});
		reread.getRefreshableView().performItemClick(null, 1, 0);
		ActivityController<MeetingInfoDetilActivity> reopenedShown = Robolectric.buildActivity(MeetingInfoDetilActivity.class, shadowOf(again).getNextStartedActivity()).setup();
		Activity reopened = reopenedShown.get();
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(hasText(reopened.getWindow().getDecorView(), "Bob"));
		ListView rowsAgain = (ListView) reopened.findViewById(R.id.meeting_detail_container);
		rowsAgain.setSelection(rowsAgain.getCount() - 1);
		ShadowLooper.idleMainLooper();
		assertTrue(hasText(rowsAgain, "Roses planted"));
		reopenedShown.pause().stop().destroy();

		// a meeting still to come, revoked by its maker from its menu (撤销), reads 已撤销 in the list (it stayed 即将开始)
		meeting.setTitle("Pond day");
		meeting.setStartdate("2099-01-05 09:00");
		meeting.setFinishdate("2099-01-05 11:00");
		MeetingPacket next = new MeetingPacket();
		next.setType(IQ.IqType.SET);
		next.addItem(meetings);
		ScreenDriver.ask(next);
		final Activity third = Robolectric.buildActivity(MeetingListActivity.class, new Intent()).setup().get();
		final PullToRefreshListView rowsThird = (PullToRefreshListView) third.findViewById(R.id.lv_meetinglist);
		until(new Condition() {
			public boolean holds() {
				return hasText(rowsThird, "Pond day");
			}
		});
		// the newest row, first
		rowsThird.getRefreshableView().performItemClick(null, 1, 0);
		final Activity pond = Robolectric.buildActivity(MeetingInfoDetilActivity.class, shadowOf(third).getNextStartedActivity()).setup().get();
		until(new Condition() {
			public boolean holds() {
				return hasText(pond.getWindow().getDecorView(), "Pond day") && containing(pond.getWindow().getDecorView(), "撤销") != null;
			}
		});
		containing(pond.findViewById(R.id.ui_navigation_header), "操作").performClick();
		// revoked while the server does not answer, it says so and stays (it said 会议已被撤销 and closed)
		TestServer.hold(true);
		try {
			containing(pond.getWindow().getDecorView(), "撤销").performClick();
			until("the failed revoke", () -> "撤销失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestServer.hold(false);
		}
		assertTrue(!pond.isFinishing());
		containing(pond.getWindow().getDecorView(), "撤销").performClick();
		until(new Condition() {
			public boolean holds() {
				return pond.isFinishing();
			}
		});
		final Activity fourth = Robolectric.buildActivity(MeetingListActivity.class, new Intent()).setup().get();
		final PullToRefreshListView rowsFourth = (PullToRefreshListView) fourth.findViewById(R.id.lv_meetinglist);
		until(new Condition() {
			public boolean holds() {
				return hasText(rowsFourth, "Pond day") && hasText(rowsFourth, "已撤销");
			}
		});

		// a detail left while it reloads (its meeting changed) closes quietly (the reload's end read the gone screen and threw)
		ActivityController<MeetingInfoDetilActivity> leaving = Robolectric.buildActivity(MeetingInfoDetilActivity.class, detail).setup();
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		until("the detail loaded", () -> hasText(leaving.get().getWindow().getDecorView(), "Bob")
				&& !(Boolean) ScreenDriver.field(ScreenDriver.field(leaving.get(), "baseFragment"), "isLoading"));
		final Object base = ScreenDriver.field(leaving.get(), "baseFragment");
		TestServer.hold(true);
		try {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_MEETING_LIST_REFRESH"));
			ShadowLooper.idleMainLooper();
			assertTrue((Boolean) ScreenDriver.field(base, "isLoading"));
			leaving.pause().stop().destroy();
		} finally {
			TestServer.hold(false);
		}
		until("the reload ended", () -> !(Boolean) ScreenDriver.field(base, "isLoading"));

		// a meeting under way asks for its check-in (会议报到); the list made again (turned, or its process restored)
		// closes it (its 立即报到 stayed, closed and checked in no one)
		meeting.setTitle("Tea day");
		meeting.setStartdate("2026-01-05 09:00");
		MeetingPacket under = new MeetingPacket();
		under.setType(IQ.IqType.SET);
		under.addItem(meetings);
		ScreenDriver.ask(under);
		ActivityController<MeetingListActivity> fifth = Robolectric.buildActivity(MeetingListActivity.class, new Intent()).setup();
		final PullToRefreshListView rowsFifth = (PullToRefreshListView) fifth.get().findViewById(R.id.lv_meetinglist);
		until("the meeting under way", () -> hasText(rowsFifth, "Tea day"));
		rowsFifth.getRefreshableView().performItemClick(null, 1, 0);
		ShadowLooper.idleMainLooper();
		assertNotNull(fifth.get().getSupportFragmentManager().findFragmentByTag("DialogFragmentChat"));
		fifth.recreate();
		ShadowLooper.idleMainLooper();
		assertNull(fifth.get().getSupportFragmentManager().findFragmentByTag("DialogFragmentChat"));
	}

	@Test(timeout = 60000)
	public void aMeetingTheStoreDoesNotHoldClosesItsDetail() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// a meeting neither the server nor the store holds: its reload finds none
		MeetingInfoImpl gone = new MeetingInfoImpl();
		gone.setConferenceid(9999);
		gone.setTitle("Gone day");
		final Activity detail = Robolectric.buildActivity(MeetingInfoDetilActivity.class, new Intent().putExtra("meetingInfoImpl", gone)).setup().get();
		// it says so and closes (the reload read the missing meeting on its thread and threw, and the screen stayed loading)
		until("the detail closed", () -> "获取请示数据错误".equals(tip()) && detail.isFinishing());
	}
}
