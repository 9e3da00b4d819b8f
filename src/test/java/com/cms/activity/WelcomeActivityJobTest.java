package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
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
 * The launch job: WelcomeActivity's first-run guide, its routing on the saved login and a deep
 * link, and InitDataActivity's version check and sync before the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WelcomeActivityJobTest {

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void guideThenLoginThenTheSavedLoginAndADeepLinkOpenTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
		// a first start (the settings object outlives a test)
		prefs.saveParam("FIRST_START_APP_PIC", 0);
		for (String key : new String[] { "LOGIN_USER_ID", "toplistrootid", "rootid", "SEA_DEFAULT_SETTING_ROOT_ID", "LOCK_PATTERN_OPEN1" }) {
			prefs.removeParam(key);
		}

		// first start: the five-page guide; its last page's button opens the login
		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		View button = guide.findViewById(R.id.button);
		assertTrue(ScreenDriver.shows(button, "立即体验"));
		button.performClick();
		assertStarted(guide, LoginActivity.class);

		// the next start, not logged in: the login after a second
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertStarted(again, LoginActivity.class);

		// logged in before, in an organisation: the main screen, which logs in again
		prefs.saveParam("LOGIN_USER_ID", 1);
		prefs.saveParam("toplistrootid", 1);
		Intent main = assertStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);
		assertTrue(main.getBooleanExtra("needRelogin", false));

		// a deep link carrying an organisation and an account
		String s = Base64.encodeToString("{\"rootid\":1,\"username\":\"bob\",\"password\":\"bob123\"}".getBytes("UTF-8"), Base64.NO_WRAP);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cms://open?s=" + Uri.encode(s)));
		main = assertStarted(Robolectric.buildActivity(WelcomeActivity.class, link).setup().get(), MainActivity.class);
		assertTrue(main.getBooleanExtra("changedCompany", false));
		assertEquals("bob", prefs.getParam("USERNAME", ""));
		assertEquals(1, prefs.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0).intValue());
	}

	@Test(timeout = 60000)
	public void initDataChecksTheVersionSyncsAndOpensTheMainScreen() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		InitDataActivity init = Robolectric.buildActivity(InitDataActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 400 && next == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			next = shadowOf(init).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(init.isFinishing());
	}

	private static Intent assertStarted(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		assertTrue(from.isFinishing());
		return next;
	}
}
