package com.cms.activity.activity_society;

import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.seedAsBob;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SocietyInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The societies job (P4): the list of societies, a society its master opens on its subjects, and a
 * new subject there, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SocietyListActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aSocietyOpensOnItsSubjectsAndGetsANewOne() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		seedAsBob("mos:iq:society", "<societies><society societyid=\"601\" societyname=\"Chess\" master=\"1\" typeid=\"1\""
				+ " usernums=\"1\" createtime=\"2026-12-01 10:00:00.000\"/></societies>");

		SocietyListActivity list = Robolectric.buildActivity(SocietyListActivity.class, new Intent()).setup().get();
		final ListView societies = ((PullToRefreshSwipeMenuListView) list.findViewById(R.id.listAssociation)).getRefreshableView();
		waitUntil(() -> societies.getAdapter() != null && societies.getAdapter().getCount() >= 2);
		assertEquals("Chess", ((SocietyInfo) societies.getAdapter().getItem(1)).getSocietyname());
		assertTrue(displays(list.findViewById(R.id.ui_navigation_header), "社团"));

		// its master opens it on its subjects
		societies.performItemClick(null, 1, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		SocietyThreadActivity society = Robolectric.buildActivity(SocietyThreadActivity.class, open).setup().get();
		final ListView subjects = ((PullToRefreshSwipeMenuListView) society.findViewById(R.id.listAssociation)).getRefreshableView();
		((UIHeaderBarView) society.findViewById(R.id.ui_navigation_header)).getButtonLast().performClick();
		final SocietyAddSubjectActivity adder = Robolectric.buildActivity(SocietyAddSubjectActivity.class,
				shadowOf(society).getNextStartedActivity()).setup().get();
		((EditText) adder.findViewById(R.id.forum_title_et)).setText("Openings");
		((EditText) adder.findViewById(R.id.worktask_new_content)).setText("Which one first?");
		adder.findViewById(R.id.btn_submit).performClick();
		// and confirms it
		waitUntil(() -> adder.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat") != null);
		((DialogFragment) adder.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
				.findViewById(R.id.okBtn).performClick();
		waitUntil(() -> adder.isFinishing());
		waitUntil(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() >= 2);
		assertEquals("Openings", ((SocietyThreadInfoImpl) subjects.getAdapter().getItem(1)).getTitle());
	}
}
