/*
 * Covers EnterSelectCompanyActivity under Robolectric in two ways. One test starts it with shared
 * text while nobody is logged in and follows the intent it starts into LoginActivity. It logs in
 * with a saved account and polls until the login screen starts EnterSelectCompanyActivity again,
 * carrying the original share intent. The other test logs in first as carol, who belongs to no
 * organisation, then through TestServer.login. It checks the listed organisation, the
 * expired-licence dialog on tapping it, and that afterwards no organisation is stored and no
 * activity is started. The select helper opens the screen with the extras the switch-organisation
 * path passes.
 */
package com.cms.activity;

import static com.cms.activity.ScreenDriver.waitForShownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.activity_share.ShareBaseActivity;
import com.cms.activity.tasks.LoginProcess;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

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
 * The switch-organisation job: EnterSelectCompanyActivity as a login from the registration opens
 * it lists the user's organisations from the server (a user in none is told so); the organisation's licence is expired, so a
 * tap tells the user to call the service and switches nothing. A share arriving while logged out
 * goes through the login and comes back here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EnterSelectCompanyActivityJobTest {

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aShareWhileLoggedOutGoesThroughTheLoginAndBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The login button below is clicked without typing, so the credentials come from the
		// account saved here; the agreement flag and READ_CONTACTS are set before any screen is
		// built.
		TestServer.start();
		TestServer.saveAccount(app, "alice", "alice123");
		SharedPreferencesUtils.getInstance(app).saveParam("AGREEMENT", true);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// another app shares a text to this one
		Intent shared = new Intent(Intent.ACTION_SEND);
		// setClass aims the share straight at this activity while keeping ACTION_SEND and the
		// text, as a share would deliver them.
		shared.setClass(app, EnterSelectCompanyActivity.class);
		shared.putExtra(Intent.EXTRA_TEXT, "hello");
		EnterSelectCompanyActivity select = Robolectric.buildActivity(EnterSelectCompanyActivity.class, shared).setup().get();
		// While logged out, setup() makes the activity start LoginActivity, with SHARE_FROM naming
		// this class.
		Intent toLogin = shadowOf(select).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("EnterSelectCompanyActivity", toLogin.getStringExtra(ShareBaseActivity.SHARE_FROM));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		login.findViewById(R.id.button_login_account_login).performClick();
		Intent back = null;
		// The login finishes asynchronously, so the loop sleeps 25 ms and runs the main looper up
		// to 400 times, about 10 seconds. It keeps the first started intent that has a component.
		// If none arrives, back stays null and the next assertion fails with a
		// NullPointerException.
		for (int i = 0; i < 400 && back == null; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(login).getNextStartedActivity();
			back = next != null && next.getComponent() != null ? next : null;
		}
		assertEquals(EnterSelectCompanyActivity.class.getName(), back.getComponent().getClassName());
		// The original share intent travels as a parcelable under SHARE_INTENT, so its text comes
		// back unchanged.
		Intent again = back.getParcelableExtra(ShareBaseActivity.SHARE_INTENT);
		assertEquals("hello", again.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test(timeout = 60000)
	public void theOrganisationsAreListedAndTheExpiredOneIsNotEntered() throws Exception {
		// carol belongs to no organisation: she is told so
		Application app = RuntimeEnvironment.getApplication();
		TestServer.start();
		TestServer.saveAccount(app, "carol", "carol123");
		// processLogin runs the login directly and must return true for carol.
		assertTrue(new LoginProcess(app).processLogin());
		waitForShownText(select().findViewById(R.id.empty_tip_tv), "您还没有加入任何组织");
		// Carol's connection is closed before the next user logs in on the same singleton.
		XmppManager.getInstance().closeConnection();

		TestServer.login(app);
		// The stored organisation is cleared before the screen opens, so the final assertNull
		// proves the tap stored nothing, rather than catching a value left by the login.
		BaseApplication.getInstance().setGetCompanyInfo(null);
		EnterSelectCompanyActivity select = select();
		ListView list = ((PullToRefreshListView) select.findViewById(R.id.textview_alert_text)).getRefreshableView();
		// Polls up to 200 times, 25 ms of sleep plus 50 ms of looper time each, until the header
		// and one organisation are listed.
		for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		// the pull-to-refresh header, then the organisation
		assertEquals(2, list.getAdapter().getCount());
		GetCompanyInfo company = (GetCompanyInfo) list.getAdapter().getItem(1);
		assertEquals(1, company.getRootid());
		assertEquals("Example Organisation", company.getCompanyname());
		assertEquals(View.GONE, select.findViewById(R.id.empty_tip_tv).getVisibility());

		// performItemClick needs a row view, so one is built fresh from the adapter for position
		// 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		ShadowLooper.idleMainLooper();
		DialogFragment expired = (DialogFragment) select.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat");
		assertNotNull(expired);
		String text = ((TextView) expired.getDialog().findViewById(R.id.add_content_et)).getText().toString();
		assertTrue(text, text.contains("授权已过期"));
		// A further second of looper time lets any delayed work after the dialog run, so the two
		// checks below would catch a late switch or start.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(BaseApplication.getInstance().getGetCompanyInfo());
		assertNull(shadowOf(select).getNextStartedActivity());
	}

	/** Opens the organisation choice as switching organisation does. */
	private static EnterSelectCompanyActivity select() {
		// needRelogin false and changedCompany true are the extras the switch-organisation path
		// gives this screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterSelectCompanyActivity.class);
		intent.putExtra("needRelogin", false);
		intent.putExtra("changedCompany", true);
		return Robolectric.buildActivity(EnterSelectCompanyActivity.class, intent).setup().get();
	}
}
