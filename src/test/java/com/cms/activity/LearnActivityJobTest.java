package com.cms.activity;

import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.seedAsBob;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The learning job (P5): the course list and a course's detail, against the server stand-in.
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
		seedAsBob("mos:iq:learncorse", "<courses><course courseid=\"501\" coursetype=\"1\" coursename=\"Excel basics\""
				+ " createuserid=\"2\" teacher=\"Bob\" contents=\"Formulas\" createdate=\"2026-12-01 10:00:00.000\""
				+ " updatetime=\"2026-12-01 10:00:00.000\"/></courses>");

		LearnActivity learn = Robolectric.buildActivity(LearnActivity.class, new Intent()).setup().get();
		final ListView courses = ((PullToRefreshListView) learn.findViewById(R.id.learn_plv)).getRefreshableView();
		waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getCount() >= 3);
		assertEquals("Excel basics", ((LearnCourseInfoImpl) courses.getAdapter().getItem(1)).getCoursename());
		// the header names the courses and shows its add and more buttons' words
		View header = learn.findViewById(R.id.ui_navigation_header);
		assertTrue(displays(header, "学海无涯") && displays(header, "添加") && displays(header, "更多"));

		waitUntil(() -> courses.getChildCount() >= 2);
		courses.getChildAt(1).performClick();
		Intent open = shadowOf(learn).getNextStartedActivity();
		final LearnDetailActivity detail = Robolectric.buildActivity(LearnDetailActivity.class, open).setup().get();
		waitUntil(() -> displays(detail.getWindow().getDecorView(), "Excel basics"));
	}
}
