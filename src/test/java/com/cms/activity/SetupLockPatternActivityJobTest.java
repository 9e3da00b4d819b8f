package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
import com.cms.base.widget.lockpattern.LockPatternView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The gesture-lock job: set from the settings after the account's password is checked
 * (SetupLockPatternActivity, drawn twice), then asked for at the next start (WelcomeActivity to
 * LockPatternActivity), where a wrong pattern is refused and the right one opens the main screen;
 * a screen resumed after the timeout asks for it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SetupLockPatternActivityJobTest {

	/** top row, then down the right column: an L of five dots */
	private static final float[][] PATTERN = { { 50, 50 }, { 150, 50 }, { 250, 50 }, { 250, 150 }, { 250, 250 } };
	private static final float[][] WRONG = { { 50, 50 }, { 50, 150 }, { 50, 250 } };

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
		// the settings object outlives the test: the lock would guard the next tests' screens
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		prefs.removeParam("LOCK_PATTERN_OPEN1");
		prefs.removeParam("LOCK_PATTERN_KEY1");
	}

	@Test(timeout = 60000)
	public void setTheLockThenItGuardsTheNextStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
		prefs.saveParam("LOGIN_USER_ID", 1);

		// settings: the gesture lock asks for the account's password first
		SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
		// a wrong password is refused
		settings.findViewById(R.id.textview_lockpattern_setting).performClick();
		ShadowLooper.idleMainLooper();
		DialogFragment ask = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat");
		((EditText) ask.getDialog().findViewById(R.id.add_content_et)).setText("bob123");
		ask.getDialog().findViewById(R.id.okBtn).performClick();
		ScreenDriver.until("the refusal", () -> "密码错误".equals(ScreenDriver.tip()));
		assertNull(shadowOf(settings).getNextStartedActivity());
		settings.findViewById(R.id.textview_lockpattern_setting).performClick();
		ShadowLooper.idleMainLooper();
		ask = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat");
		((EditText) ask.getDialog().findViewById(R.id.add_content_et)).setText("alice123");
		assertTrue(ScreenDriver.shows(ask.getDialog().findViewById(R.id.okBtn), "确定"));
		ask.getDialog().findViewById(R.id.okBtn).performClick();
		Intent setup = null;
		for (int i = 0; i < 200 && setup == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			setup = shadowOf(settings).getNextStartedActivity();
		}
		assertNotNull(setup);
		assertEquals(SetupLockPatternActivity.class.getName(), setup.getComponent().getClassName());

		// drawn, then drawn again to confirm
		SetupLockPatternActivity lockSetup = Robolectric.buildActivity(SetupLockPatternActivity.class, setup).setup().get();
		LockPatternView view = (LockPatternView) lockSetup.findViewById(R.id.ui_lockpattern_view);
		// the tip and the pattern are laid out under the preview, not pushed off by it
		assertTrue(lockSetup.findViewById(R.id.tv_lockpattern_tips).getHeight() > 0 && view.getHeight() > 0);
		draw(view, PATTERN);
		assertEquals(app.getString(R.string.str_lockpattern_comfirm),
				((TextView) lockSetup.findViewById(R.id.tv_lockpattern_tips)).getText().toString());
		draw(view, PATTERN);
		assertTrue(prefs.getParam("LOCK_PATTERN_OPEN1", false));
		assertFalse(prefs.getParam("LOCK_PATTERN_KEY1", "").isEmpty());

		// the next start asks for it before the main screen
		XmppManager.getInstance().closeConnection();
		prefs.saveParam("toplistrootid", 1);
		prefs.saveParam("FIRST_START_APP_PIC", 1);
		// (it finishes in onCreate, so it is not resumed)
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		Intent lock = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
		LockPatternActivity check = Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get();
		LockPatternView checkView = (LockPatternView) check.findViewById(R.id.ui_lockpattern_view);
		draw(checkView, WRONG);
		assertEquals(String.format(app.getString(R.string.str_lockpattern_checking_error), 4),
				((TextView) check.findViewById(R.id.tv_lockpattern_tips)).getText().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		draw(checkView, PATTERN);
		Intent main = shadowOf(check).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("needRelogin", false));
		assertTrue(check.isFinishing());

		// a screen resumed within the timeout is not locked; one resumed later is
		Robolectric.buildActivity(AboutActivity.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		prefs.saveParam("LAST_ACTIVITY_TIME", System.currentTimeMillis() - 60000);
		AboutActivity later = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(LockPatternActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	/** One stroke through the points on a 300 px square pattern view. */
	private static void draw(LockPatternView view, float[][] points) {
		view.measure(android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.onTouchEvent(MotionEvent.obtain(down, down + i * 100, action, points[i][0], points[i][1], 0));
		}
		float[] last = points[points.length - 1];
		view.onTouchEvent(MotionEvent.obtain(down, down + points.length * 100, MotionEvent.ACTION_UP, last[0], last[1], 0));
		ShadowLooper.idleMainLooper();
	}
}
