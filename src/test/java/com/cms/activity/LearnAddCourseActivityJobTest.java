/*
 * Drives the add-course form end to end against the test server after logging in. It seeds a
 * category as Bob, opens the form from the course list's header, picks a type and that category,
 * fills in the text fields and saves. It then checks the success tip and that the server's course
 * list holds the name and typeid 11. Next it reads the course id back from the server, opens the
 * edit screen with it and saves while the server holds its answers, expecting the failure tip.
 */
package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnCourseInfo;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding a course to learning: the add-course form, opened from the course list's header,
 * takes a type, a category from the server's, a name, a teacher and a description, and sends the
 * course to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LearnAddCourseActivityJobTest {

	@After
	public void logout() {
		// Runs after each test, so the next test's login does not find this test's connection
		// still open.
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void anOnlineCourseIsSent() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// The category's typeid 11 matters: the category dialog below is searched for a radio
		// button whose view id is 11, and the sent course must carry typeid="11".
		ScreenDriver.seedAsBob("mos:iq:learntype", "<learntypes isread=\"1\"><learntype typeid=\"11\" parentid=\"1\""
				+ " typename=\"Office skills\" leftvalue=\"2\" rightvalue=\"3\" updatetime=\"2026-12-01 10:00:00.000\"/></learntypes>");

		LearnActivity list = ScreenDriver.open(LearnActivity.class, new Intent());
		((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		final LearnAddCourseActivity form = ScreenDriver.open(LearnAddCourseActivity.class, ScreenDriver.next(list));

		form.findViewById(R.id.coursetype_et).performClick();
		// Lets the click's pending main-thread work run, so the DialogSingleChoice fragment can be
		// found by its tag.
		ScreenDriver.later(0);
		ListView types = (ListView) ((DialogFragment) form.getSupportFragmentManager().findFragmentByTag("DialogSingleChoice"))
				.getDialog().findViewById(R.id.textview_alert_text);
		// Chooses the first course type, at position 0 of the dialog's list.
		types.performItemClick(types.getChildAt(0), 0, types.getItemIdAtPosition(0));
		ScreenDriver.later(0);

		form.findViewById(R.id.courseclass_et).performClick();
		final Dialog classes = ShadowDialog.getLatestDialog();
		// The categories reach the dialog only after the server answers, so the test waits for
		// button 11 before checking it.
		ScreenDriver.until("the categories", new Callable<Boolean>() {
			public Boolean call() {
				return classes.findViewById(11) != null;
			}
		});
		((RadioButton) classes.findViewById(11)).setChecked(true);
		assertTrue(ScreenDriver.shows(classes.findViewById(R.id.okBtn), "确定"));
		classes.findViewById(R.id.okBtn).performClick();

		((EditText) form.findViewById(R.id.coursename_et)).setText("Excel basics");
		((EditText) form.findViewById(R.id.coursetearcher_et)).setText("Bob");
		((EditText) form.findViewById(R.id.worktask_new_content)).setText("Formulas and charts");
		assertTrue(ScreenDriver.shows(form.findViewById(R.id.button_save), "保存"));
		form.findViewById(R.id.button_save).performClick();
		// Waits for either tip, so a failed save ends the wait at once instead of running into the
		// timeout.
		ScreenDriver.until("the course sent", new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功！".equals(ScreenDriver.tip()) || "提交失败".equals(ScreenDriver.tip());
			}
		});
		assertEquals("提交成功！", ScreenDriver.tip());
		// An empty query returns the stored courses; the XML must show both the name and the
		// chosen category's typeid.
		String kept = ScreenDriver.answered(ScreenDriver.ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:learncorse\"/>")).toXML();
		assertTrue(kept, kept.contains("Excel basics") && kept.contains("typeid=\"11\""));

		// Alice edits it and saves while the server gives no answer: she is told it failed, not that it was saved
		LearnCourseInfoImpl course = new LearnCourseInfoImpl();
		// The course id is one the server assigns, so it is found by name; if two courses match,
		// the last one read wins.
		for (LearnCourseInfo sent : ((LearnCoursePacket) ScreenDriver.ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:learncorse\"/>")).getItems().get(0).getCourses()) {
			if ("Excel basics".equals(sent.getCoursename()))
				course.setCourseid(sent.getCourseid());
		}
		final LearnEditCourseActivity editor = ScreenDriver.open(LearnEditCourseActivity.class, new Intent().putExtra("learnCourseInfo", course));
		ScreenDriver.until("the course to edit", () -> editor.findViewById(R.id.button_save).isShown() && editor.findViewById(R.id.coursetype_et) != null);
		// A new popup window marks the edit's outcome, because the tip text may still read the
		// earlier "提交成功！".
		final PopupWindow before = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// While held, the server gives no answer; the finally block releases it even if the wait
		// fails.
		TestServer.hold(true);
		try {
			editor.findViewById(R.id.button_save).performClick();
			ScreenDriver.until("the edit's outcome", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		} finally {
			TestServer.hold(false);
		}
		assertEquals("提交失败", ScreenDriver.tip());
	}
}
