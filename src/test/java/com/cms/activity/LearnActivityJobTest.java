package com.cms.activity;

import static com.cms.activity.ScreenDriver.ask;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.later;
import static com.cms.activity.ScreenDriver.seed;
import static com.cms.activity.ScreenDriver.seedAsBob;
import static com.cms.activity.ScreenDriver.textViews;
import static com.cms.activity.ScreenDriver.tip;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.DBHelper;
import com.cms.db.ILearnCourseProvider;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnCourseInfo;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The learning job: the course list and a course's detail with its comment, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LearnActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theCourseListOpensACourse() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the roster as the main screen syncs it at start
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		ContactsActivityJobTest.waitForTheStoredRoster(XmppManager.getInstance().getConnection());
		// Bob's course, as the add-course form sends it (the server numbers it)
		seedAsBob("mos:iq:learncorse", "<courses isadd=\"1\"><course coursetype=\"1\" coursename=\"Excel basics\" lectuer=\"Bob\""
				+ " description=\"Formulas\"/></courses>");

		LearnActivity learn = Robolectric.buildActivity(LearnActivity.class, new Intent()).setup().get();
		final ListView courses = ((PullToRefreshListView) learn.findViewById(R.id.learn_plv)).getRefreshableView();
		waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getCount() >= 3);
		LearnCourseInfoImpl course = (LearnCourseInfoImpl) courses.getAdapter().getItem(1);
		assertEquals("Excel basics", course.getCoursename());
		// and his comment on it, by its own id
		seedAsBob("mos:iq:learncomment", "<comments isadd=\"1\"><comment courseid=\"" + course.getCourseid() + "\" contents=\"Nice course\"/></comments>");
		// and one of Alice's own, from before
		seed("<query xmlns=\"mos:iq:learncomment\"><comments isadd=\"1\"><comment courseid=\"" + course.getCourseid()
				+ "\" userid=\"1\" contents=\"My note\"/></comments></query>");
		// the header names the courses and shows its add and more buttons' words
		View header = learn.findViewById(R.id.ui_navigation_header);
		assertTrue(displays(header, "学海无涯") && displays(header, "添加") && displays(header, "更多"));

		waitUntil(() -> courses.getChildCount() >= 2);
		courses.getChildAt(1).performClick();
		Intent open = shadowOf(learn).getNextStartedActivity();
		final LearnDetailActivity detail = Robolectric.buildActivity(LearnDetailActivity.class, open).setup().get();
		waitUntil(() -> displays(detail.getWindow().getDecorView(), "Excel basics"));
		// with its teacher and introduction
		assertTrue(displays(detail.getWindow().getDecorView(), "Bob") && displays(detail.getWindow().getDecorView(), "Formulas"));
		waitUntil(() -> displays(detail.getWindow().getDecorView(), "Nice course"));
		// under it the bar to praise and comment on the course, with its words
		assertTrue(displays(detail.getWindow().getDecorView(), "赞") && displays(detail.getWindow().getDecorView(), "评论"));

		// Alice deletes her comment from its menu, her reply bar never opened, and is told it is done
		waitUntil(() -> displays(detail.getWindow().getDecorView(), "My note"));
		((View) containing(detail.getWindow().getDecorView(), "My note").getParent()).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.bottom_popup_menu_lv);
		menu.getAdapter().getView(1, null, menu).findViewById(R.id.tv_1).performClick();
		later(0);
		((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
				.findViewById(R.id.okBtn).performClick();
		waitUntil(() -> "提交成功！".equals(tip()));

		// Alice praises the course, which nobody had praised: a praise row names her
		detail.findViewById(R.id.parsiseLayout).performClick();
		waitUntil(() -> textViews(detail.getWindow().getDecorView()).stream()
				.anyMatch(t -> t.getId() == R.id.textview_content && t.isShown() && "Alice".equals(t.getText().toString())));

		// Bob adds a second course; its detail, asked for as the detail screen asks, leaves the first one stored
		seedAsBob("mos:iq:learncorse", "<courses isadd=\"1\"><course coursetype=\"1\" coursename=\"Word basics\" lectuer=\"Bob\"/></courses>");
		LearnCoursesInfo listed = ((LearnCoursePacket) ask(IQ.IqType.GET,
				"<query xmlns=\"mos:iq:learncorse\"><courses isread=\"1\" size=\"15\" index=\"1\"/></query>")).getItems().get(0);
		for (LearnCourseInfo other : listed.getCourses()) {
			if ("Word basics".equals(other.getCoursename())) {
				ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:learncorse\"><courses isread=\"1\" courseid=\"" + other.getCourseid() + "\"/></query>");
			}
		}
		assertNotNull(DBHelper.getInstance().getProvider(ILearnCourseProvider.class).getLearnCourseInfoById(course.getCourseid()));
	}
}
