package com.cms.activity.thirdlogin;

import static com.cms.activity.ScreenDriver.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.sea.SeaMainActivity;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.DBHelper;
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
 * The WeChat sign-in job from the point WeChat's answer has reached the app (WeChat itself is a
 * sign-in service not rebuilt here): WXEntryActivity opens ThirdMainActivity with the WeChat
 * user, who binds an existing account, or gets a new one, and is logged in with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ThirdMainActivityJobTest {

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
		DBHelper.getInstance().resetDb();
	}

	@Test(timeout = 60000)
	public void theWeChatUserBindsAnExistingAccount() throws Exception {
		ThirdMainActivity third = openConnected();
		assertEquals("微信昵称：Ali", ((TextView) third.findViewById(R.id.name_tv)).getText().toString());

		assertTrue(ScreenDriver.shows(third.findViewById(R.id.bing_btn), "绑定已有帐号"));
		third.findViewById(R.id.bing_btn).performClick();
		assertEquals(View.VISIBLE, third.findViewById(R.id.input_ll).getVisibility());
		((EditText) third.findViewById(R.id.phone_tv)).setText("alice");
		((EditText) third.findViewById(R.id.password_tv)).setText("alice123");
		assertTrue(ScreenDriver.shows(third.findViewById(R.id.ok_btn), "绑定并登录"));
		third.findViewById(R.id.ok_btn).performClick();
		Intent next = waitForStart(third);
		assertEquals(SeaMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(XmppManager.getInstance().isAuthenticated());
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, prefs.getParam("LOGIN_USER_ID", 0).intValue());
		assertEquals("alice", prefs.getParam("USERNAME", ""));
	}

	@Test(timeout = 60000)
	public void orGetsANewAccount() throws Exception {
		ThirdMainActivity third = openConnected();
		assertTrue(ScreenDriver.shows(third.findViewById(R.id.regist_btn), "注册新帐号"));
		third.findViewById(R.id.regist_btn).performClick();
		Intent next = waitForStart(third);
		assertEquals(SeaMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(XmppManager.getInstance().isAuthenticated());
		SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(prefs.getParam("USERNAME", "").startsWith("weixin_"));
		assertTrue(prefs.getParam("LOGIN_USER_ID", 0).intValue() > 3);
		// its own sea profile is answered, which the sea 我 card names it by
		new UserDetailProcess(RuntimeEnvironment.getApplication()).process();
		assertEquals(prefs.getParam("USERNAME", ""), BaseApplication.getInstance().getSeaUserDetailInfoImpl().getRealname());
	}

	/** ThirdMainActivity as WXEntryActivity opens it, WeiXinLoginTask having left the app connected, not logged in. */
	private static ThirdMainActivity openConnected() throws Exception {
		TestServer.start();
		TestServer.saveAccount(RuntimeEnvironment.getApplication(), "", "");
		// WeChat's code is not honoured here (WeChat is not reached), and the connection stays for the binding
		assertEquals(0, new WeiXinLoginTask(RuntimeEnvironment.getApplication(), "wx-code", null).doInBackground().intValue());
		assertTrue(XmppManager.getInstance().isConnected());
		ThirdMainActivity.WinXinInfoBean wxbean = new ThirdMainActivity.WinXinInfoBean();
		wxbean.token = "wx-token";
		wxbean.nickname = "Ali";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdMainActivity.class);
		intent.putExtra("wxbean", wxbean);
		return Robolectric.buildActivity(ThirdMainActivity.class, intent).setup().get();
	}
}
