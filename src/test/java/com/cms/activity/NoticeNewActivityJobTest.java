package com.cms.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The notices job (通知): a public meeting notice written in the editor, as the notices page opens
 * it, reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NoticeNewActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aNoticeIsSent() throws Exception {
		Intent add = new Intent();
		add.putExtra("moduleid", 130);
		final NoticeNewActivity editor = ScreenDriver.open(NoticeNewActivity.class, add);
		ScreenDriver.until("the editor", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Fragment) ScreenDriver.field(editor, "contentFrg")).isAdded();
			}
		});
		((EditText) editor.findViewById(R.id.worktask_new_title)).setText("Staff meeting");
		((ContentFragment) ScreenDriver.field(editor, "contentFrg")).getContentEditText().setText("Monday at nine");
		choose(editor, R.id.notifiy_type_rl, 0);
		ScreenDriver.pickTime(editor, R.id.notification_end_time);
		choose(editor, R.id.notifiy_range_rl, 1);
		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.until("the notice sent", new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		InputStream in = new URL("http://127.0.0.1:" + TestServer.httpPort + "/api/Notify/GetList").openStream();
		String kept = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(kept, kept.contains("Staff meeting") && kept.contains("Monday at nine"));
	}

	/** Picks the row of the single-choice dialog the view opens. */
	private static void choose(NoticeNewActivity editor, int view, int row) {
		editor.findViewById(view).performClick();
		ScreenDriver.later(0);
		ListView rows = (ListView) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DialogSingleChoice"))
				.getDialog().findViewById(R.id.textview_alert_text);
		rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
		ScreenDriver.later(0);
	}
}
