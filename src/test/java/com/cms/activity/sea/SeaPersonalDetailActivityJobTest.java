/*
 * Drives the sea profile screens end to end. After logging in through TestServer and seeding
 * Alice's sea data with SeaStore, UserDetailProcess loads her profile into BaseApplication, and
 * the detail activity is opened with that profile. The test reads the shown fields, taps the name
 * row, and follows the started intents to the rename activity. It then saves a new name and polls
 * until the success toast appears. Finally it checks both the profile the app keeps and what the
 * server now answers for the seafriends query.
 */
package com.cms.activity.sea;

import static com.cms.activity.ScreenDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeaFriedsPacket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The sea profile: my details as the "me" tab opens them, and a new name given on the name
 * screen reaching the server and the profile the app keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeaPersonalDetailActivityJobTest {

	/**
	 * Closing the connection and resetting the database here keeps this test's login and stored
	 * sea rows from carrying over into the next test.
	 */
	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
	}

	/**
	 * The 60-second timeout bounds the whole run, including the login and the toast-polling loop
	 * below.
	 */
	@Test(timeout = 60000)
	public void myProfileIsShownAndMyNameChanged() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SeaStore.aliceAndHerFriendBob();
		// Loads the profile the server now answers into BaseApplication. The activity below is
		// opened with that object, so this call must come after the store is seeded.
		new UserDetailProcess(app).process();

		// as the "me" tab opens it
		Intent intent = new Intent(app, SeaPersonalDetailActivity.class);
		intent.putExtra("mUserInfoImpl", BaseApplication.getInstance().getSeaUserDetailInfoImpl());
		Activity detail = Robolectric.buildActivity(SeaPersonalDetailActivity.class, intent).setup().get();
		assertEquals("Alice", ((TextView) detail.findViewById(R.id.realname_tv)).getText().toString());
		assertEquals("alice", ((TextView) detail.findViewById(R.id.wlingaccount_tv)).getText().toString());
		// The seeded seauser has sex="2", and this is the character the screen renders for it.
		assertEquals("女", ((TextView) detail.findViewById(R.id.sex_tv)).getText().toString());
		assertEquals("Hello sea", ((TextView) detail.findViewById(R.id.sign_info_tv)).getText().toString());

		// the name row reads its label and the name, where a user can tap it (it was an empty box, 0 high)
		assertTrue(shows(detail.findViewById(R.id.realname_rl), "名字") && shows(detail.findViewById(R.id.realname_rl), "Alice"));
		detail.findViewById(R.id.realname_rl).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// One click may start more than one activity, so this loop drains the application's
		// started-intent queue until it reaches the rename screen. If none is queued,
		// getNextStartedActivity returns null and the loop fails with a NullPointerException.
		while (!SeaUserNameChangeActivity.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedActivity();
		}
		// Building the activity from the intercepted intent gives it the extras the detail screen
		// passed, which is why its field starts with the current name.
		Activity rename = Robolectric.buildActivity(SeaUserNameChangeActivity.class, started).setup().get();
		assertEquals("Alice", ((EditText) rename.findViewById(R.id.etSign)).getText().toString());
		((EditText) rename.findViewById(R.id.etSign)).setText("Alice Sea");
		assertTrue(shows(rename.findViewById(R.id.btnChange), "保存"));
		rename.findViewById(R.id.btnChange).performClick();
		// Polls at most 200 times at 50 ms, about 10 seconds in all. Each pass idles the main
		// looper so the save's callback can post its toast.
		for (int i = 0; i < 200 && !"修改成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The profile object kept in BaseApplication is updated as well, not only the server's
		// copy.
		assertEquals("Alice Sea", BaseApplication.getInstance().getSeaUserDetailInfoImpl().getRealname());
		// the server was asked to set the name
		SeaFriedsPacket kept = (SeaFriedsPacket) SeaStore.get("<query xmlns=\"mos:iq:seafriends\"/>");
		// The issetrealname field on the parsed reply carries the name the server stored.
		assertEquals("Alice Sea", kept.issetrealname);
	}
}
