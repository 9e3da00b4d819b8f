package com.cms.activity.sea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * SEA1: the sea shell as the login screen opens it for a user with no organisation: the main
 * screen's tabs (phone book, me, organisations) filled from the server, and the settings screen
 * that "me" opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeaMainActivityJobTest {

	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
	}

	@Test(timeout = 60000)
	public void theSeaShellShowsMyProfileMyFriendsAndTheExpiredOrganisation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SeaStore.aliceAndHerFriendBob();
		// as LoginActivity opens it
		Intent intent = new Intent(app, SeaMainActivity.class);
		intent.putExtra("isFamliyUser", false);
		intent.putExtra("intentFrom", "LoginActivity");
		intent.putExtra("defaultseltabcard", 0);
		SeaMainActivity main = Robolectric.buildActivity(SeaMainActivity.class, intent).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_tab_item_container);
		View root = main.findViewById(R.id.vp_container);

		tabs.getChildAt(2).performClick();
		waitForText(root, "Alice");
		assertEquals("我", ((TextView) main.findViewById(R.id.textview_title)).getText().toString());
		assertTrue(texts(root).contains("微令号:alice"));

		tabs.getChildAt(1).performClick();
		waitForText(root, "Bob");
		// the organisation tab lists the user's organisation, marked as its licence is
		waitForText(root, "(授权已过期)Example Organisation");

		// "setting" on the me tab opens the settings screen
		main.findViewById(R.id.textview_setting).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		while (started != null && !SeaSettingActivity.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedActivity();
		}
		SeaSettingActivity settings = Robolectric.buildActivity(SeaSettingActivity.class, started).setup().get();
		assertTrue(settings.findViewById(R.id.textview_logout).isShown());
	}

	private static void waitForText(View root, String text) throws InterruptedException {
		for (int i = 0; i < 200 && !texts(root).contains(text); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(text + " not shown in " + texts(root), texts(root).contains(text));
	}

	private static List<String> texts(View v) {
		List<String> all = new ArrayList<String>();
		if (v instanceof TextView) {
			all.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}
}
