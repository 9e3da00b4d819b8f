package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.cms.TestServer;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.ListenerManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The log-in job: the server settings saved through HostSettingActivity once the server answers,
 * then LoginActivity logging alice in; the server's organisation licence is expired, so the app
 * stops at entering it and stays on the login screen; and carol, in no organisation, logging in by
 * a code sent to her mobile number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoginActivityJobTest {

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theLoginBySmsCodeUsesTheCodeTheServerSent() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.saveAccount(app, "", "");
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
		prefs.saveParam("AGREEMENT", true);
		prefs.removeParam("LOGIN_USER_ID");
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = screen.get();
		login.findViewById(R.id.select_auth_way).performClick();
		// carol types her mobile number, as the tab asks
		((EditText) login.findViewById(R.id.editview_login_account_name)).setText("13800000003");
		login.findViewById(R.id.tv_authcode).performClick();
		String code = TestServer.code("13800000003");
		assertNotNull(code);
		((EditText) login.findViewById(R.id.editview_login_account_password)).setText(code);
		Button button = (Button) login.findViewById(R.id.button_login_account_login);
		button.performClick();
		// carol is in no organisation: the login screen gives way to the sea's main screen
		for (int i = 0; i < 400 && !login.isFinishing(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(XmppManager.getInstance().isAuthenticated());
		assertEquals(3, prefs.getParam("LOGIN_USER_ID", 0).intValue());
		assertEquals(SeaMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// closed as the system closes a finished screen, so its code's countdown lays out no window in the next test
		screen.pause().stop().destroy();
	}

	@Test(timeout = 60000)
	public void serverSettingsThenLoginStopAtTheExpiredOrganisation() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
		prefs.saveParam("AGREEMENT", true);
		// a first start: no server set yet (the settings object outlives a test)
		for (String key : new String[] { "HOST", "MOBILE_PORT", "HTTP_PORT", "LOGIN_USER_ID", "toplistrootid" }) {
			prefs.removeParam(key);
		}
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

		// the server settings, opened from the login screen's setting button
		ActivityController<HostSettingActivity> settings = Robolectric.buildActivity(HostSettingActivity.class).setup();
		HostSettingActivity host = settings.get();
		((EditText) host.findViewById(R.id.host_settings_address_edt)).setText("127.0.0.1");
		((EditText) host.findViewById(R.id.host_settings_port_mobile)).setText(String.valueOf(TestServer.xmppPort));
		// first a port where no server answers: nothing is saved
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int nobody = closed.getLocalPort();
		closed.close();
		((EditText) host.findViewById(R.id.host_settings_port_http)).setText(String.valueOf(nobody));
		Button save = (Button) host.findViewById(R.id.btn_save);
		assertTrue(ScreenDriver.shows(save, "保存"));
		save.performClick();
		for (int i = 0; i < 200 && !"请输入有效的服务器地址".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("请输入有效的服务器地址", ShadowToast.getTextOfLatestToast());
		assertFalse(host.isFinishing());
		assertEquals("", prefs.getParam("HOST", ""));

		((EditText) host.findViewById(R.id.host_settings_port_http)).setText(String.valueOf(TestServer.httpPort));
		assertTrue(save.isEnabled());
		save.performClick();
		for (int i = 0; i < 200 && !host.isFinishing(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(host.isFinishing());
		assertEquals("127.0.0.1", prefs.getParam("HOST", ""));
		assertEquals(String.valueOf(TestServer.xmppPort), prefs.getParam("MOBILE_PORT", ""));
		assertEquals(String.valueOf(TestServer.httpPort), prefs.getParam("HTTP_PORT", ""));

		// the login, first with a wrong password
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editview_login_account_name)).setText("alice");
		((EditText) login.findViewById(R.id.editview_login_account_password)).setText("alice12");
		Button button = (Button) login.findViewById(R.id.button_login_account_login);
		button.performClick();
		ScreenDriver.waitUntil(() -> "用户名或密码错误".equals(ScreenDriver.tip()));
		((EditText) login.findViewById(R.id.editview_login_account_password)).setText("alice123");
		assertTrue(button.isEnabled());
		button.performClick();
		// the button is enabled and reads "登录" again once the login has ended
		for (int i = 0; i < 400 && !(XmppManager.getInstance().isAuthenticated() && button.isEnabled()
				&& app.getString(R.string.button_login).equals(button.getText().toString())); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		// logged in
		assertTrue(XmppManager.getInstance().isAuthenticated());
		assertEquals(1, prefs.getParam("LOGIN_USER_ID", 0).intValue());
		assertEquals("alice", prefs.getParam("USERNAME", ""));
		// the organisation is not entered: the login button is back, the wrong password's message gone, and no main screen opens
		assertTrue(button.isEnabled());
		assertEquals(app.getString(R.string.str_login_failure), ScreenDriver.tip());
		assertEquals(app.getString(R.string.button_login), button.getText().toString());
		Intent started;
		while ((started = shadowOf(login).getNextStartedActivity()) != null) {
			assertNull(started.getComponent());
		}
		// the login thread connected; the chat listener (a main-thread handler) is attached
		assertNotNull(ListenerManager.getInstance().getPacketListener("com.cms.xmpp.listener.MessageListener"));
	}
}
