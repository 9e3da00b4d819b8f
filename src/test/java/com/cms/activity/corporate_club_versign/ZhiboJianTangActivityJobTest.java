/*
 * Logs in, opens the lecture hall screen with an empty intent, then polls its window until the
 * first non-empty text found begins with the load-failure text, and checks the screen has not
 * finished.
 */
package com.cms.activity.corporate_club_versign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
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
 * Weex pages: the live lecture hall, as the menus open it (no extras), opens and renders its
 * page through the Weex SDK; the stand-in SDK has no page engine, so the screen shows its
 * load-failure text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ZhiboJianTangActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theLectureHallOpens() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Activity screen = Robolectric.buildActivity(ZhiboJianTangActivity.class, new Intent()).setup().get();
		String shown = "";
		// At most 100 rounds, each running main-looper work due within 100 ms and then sleeping 30
		// ms so background threads can post results; the assert below shows the last text seen if
		// none matched.
		for (int i = 0; i < 100 && !shown.startsWith("页面加载失败"); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
			shown = text(screen.getWindow().getDecorView());
		}
		assertFalse(screen.isFinishing());
		assertTrue(shown, shown.startsWith("页面加载失败"));
	}

	/**
	 * Depth-first, in child order: returns the first non-empty TextView text, or "" when none has
	 * any.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = text(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					return text;
				}
			}
		}
		return "";
	}
}
