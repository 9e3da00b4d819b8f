/*
 * Drives the password-change screen against TestServer as a logged-in user: a save with the wrong
 * old password must bring up the refusal tip, and a save with the right one must bring up the
 * success tip. A login from scratch with the new password must then succeed. Finally the server's
 * replies are held so that a further change meets the timeout tip. The hold is released in a
 * finally block so the server answers again afterwards.
 */
package com.cms.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.cms.TestServer;
import com.cms.activity.tasks.LoginProcess;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Changing one's password: a wrong old password is refused, the right one changes it, and the
 * next login takes the new password.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PersonalInfoModifyPwdActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aWrongOldPasswordIsRefusedAndTheNewOneLogsIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		Activity change = ScreenDriver.open(PersonalInfoModifyPwdActivity.class, new Intent());
		// bob123 is not the current password, so the server refuses and the password stays
		// unchanged.
		save(change, "bob123", "alice456");
		ScreenDriver.until("the refusal", () -> "原密码错误".equals(ScreenDriver.tip()));
		// The same screen is reused; only the old password differs from the refused attempt.
		save(change, "alice123", "alice456");
		ScreenDriver.until("the change", () -> "修改密码成功".equals(ScreenDriver.tip()));

		// The session is closed and the new credentials saved first, so that processLogin has to
		// log in again with alice456.
		XmppManager.getInstance().closeConnection();
		TestServer.saveAccount(app, "alice", "alice456");
		assertTrue(new LoginProcess(app).processLogin());

		// a change the server does not answer in time is not told as made (it read 修改密码成功 and kept the new password)
		Activity unanswered = ScreenDriver.open(PersonalInfoModifyPwdActivity.class, new Intent());
		// While held, the server leaves requests unanswered, so the screen can only reach its
		// timeout tip.
		TestServer.hold(true);
		try {
			save(unanswered, "alice456", "alice789");
			ScreenDriver.until("the timeout", () -> "服务器响应超时".equals(ScreenDriver.tip()));
		} finally {
			// Released even if the wait fails, so later tests find a server that answers.
			TestServer.hold(false);
		}
	}

	/**
	 * The new field and its confirmation always get the same value, so only the old password
	 * decides the outcome; the button's label is checked before it is clicked.
	 */
	private static void save(Activity change, String old, String now) {
		((EditText) change.findViewById(R.id.old_pwd_et)).setText(old);
		((EditText) change.findViewById(R.id.new_pwd_et)).setText(now);
		((EditText) change.findViewById(R.id.new_pwd_confirm_et)).setText(now);
		assertTrue(ScreenDriver.shows(change.findViewById(R.id.personl_information_button_save), "保 存"));
		change.findViewById(R.id.personl_information_button_save).performClick();
	}
}
