package com.cms.activity.activity_regist;

import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.waitForShownText;
import static com.cms.activity.ScreenDriver.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.cms.TestServer;
import com.cms.activity.LoginActivity;
import com.cms.activity.MainActivity;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.sea.main.init.UserDetailProcess;
import com.cms.activity.sea.widget.WheelView;
import com.cms.activity.tasks.LoginProcess;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.OrgInfo;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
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
 * The find-password part of the register job, as the login screen's "forgot password" opens it:
 * the mobile number is checked, the code the server sends is entered, the new password is set, and
 * the account then logs in with it; a new number registers the same way, with its code, its name
 * and a password, and logs in (from the login screen's 注册, under an industry picked from the
 * server's). Creating an organisation stops at the licence's organisation limit;
 * joining one chooses one of its departments and sends the application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RegistFindPwdActivityJobTest {

	private static final String PHONE = "13800000003";
	private static final String NEW_PHONE = "13800000004";
	private static final String INDUSTRY_PHONE = "13800000005";

	@After
	public void settle() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test(timeout = 60000)
	public void aMobileNumbersCodeSetsANewPassword() throws Exception {
		TestServer.start();
		TestServer.saveAccount(RuntimeEnvironment.getApplication(), "", "");

		RegistFindPwdActivity find = Robolectric.buildActivity(RegistFindPwdActivity.class).setup().get();
		((EditText) find.findViewById(R.id.etName)).setText(PHONE);
		assertTrue(shows(find.findViewById(R.id.btnRegist), "下一步"));
		find.findViewById(R.id.btnRegist).performClick();
		Intent next = waitForStart(find);
		assertEquals(RegistFindPwdNextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("phone"));

		// the code is asked for as the screen opens; it is typed into the six boxes
		RegistFindPwdNextActivity code = Robolectric.buildActivity(RegistFindPwdNextActivity.class, next).setup().get();
		String sent = typeCode(code, PHONE);
		Intent finish = waitForStart(code);
		assertEquals(RegistFindPwdFinishActivity.class.getName(), finish.getComponent().getClassName());
		assertEquals(sent, finish.getStringExtra("code"));

		RegistFindPwdFinishActivity password = Robolectric.buildActivity(RegistFindPwdFinishActivity.class, finish).setup().get();
		((EditText) password.findViewById(R.id.password_et)).setText("carol456");
		((EditText) password.findViewById(R.id.password_et2)).setText("carol456");
		assertTrue(shows(password.findViewById(R.id.btnRegist), "完成"));
		password.findViewById(R.id.btnRegist).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStart(password).getComponent().getClassName());

		XMPPConnection carol = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", TestServer.xmppPort));
		carol.connect();
		carol.login("carol", "carol456");
		assertEquals(3, carol.getUserId());
		carol.disconnect(null);

		// a delete in the sixth box clears that box only: the fifth keeps its digit
		RegistFindPwdNextActivity again = Robolectric.buildActivity(RegistFindPwdNextActivity.class, next).setup().get();
		int[] boxes = { R.id.step_1, R.id.step_2, R.id.step_3, R.id.step_4, R.id.step_5, R.id.step_6 };
		for (int i = 0; i < 6; i++) {
			((EditText) again.findViewById(boxes[i])).setText(String.valueOf(i + 1));
		}
		assertTrue(again.findViewById(R.id.step_6).hasFocus());
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("", ((EditText) again.findViewById(R.id.step_6)).getText().toString());
		assertEquals("5", ((EditText) again.findViewById(R.id.step_5)).getText().toString());
	}

	@Test(timeout = 60000)
	public void aNewNumberRegistersWithItsCodeAndLogsIn() throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		TestServer.saveAccount(app, "", "");

		RegistNewActivity regist = Robolectric.buildActivity(RegistNewActivity.class).setup().get();
		((EditText) regist.findViewById(R.id.etName)).setText(NEW_PHONE);
		regist.findViewById(R.id.btnRegist).performClick();
		Intent next = waitForStart(regist);
		assertEquals(RegistNewNextActivity.class.getName(), next.getComponent().getClassName());

		// the code is sent to the new number as the screen opens
		RegistNewNextActivity code = Robolectric.buildActivity(RegistNewNextActivity.class, next).setup().get();
		typeCode(code, NEW_PHONE);
		Intent finish = waitForStart(code);
		assertEquals(RegistNewFinishActivity.class.getName(), finish.getComponent().getClassName());

		RegistNewFinishActivity names = Robolectric.buildActivity(RegistNewFinishActivity.class, finish).setup().get();
		((EditText) names.findViewById(R.id.name_et)).setText("Dave");
		((EditText) names.findViewById(R.id.password_et)).setText("dave123");
		names.findViewById(R.id.btnRegist).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStart(names).getComponent().getClassName());
		assertEquals("注册成功!", ShadowToast.getTextOfLatestToast());

		// the new account logs in as the login screen logs in
		TestServer.saveAccount(app, NEW_PHONE, "dave123");
		try {
			assertTrue(new LoginProcess(app).processLogin());
			assertEquals(4, XmppManager.getInstance().getUserId());
			// its own sea profile is answered, which the sea 我 card names it by
			new UserDetailProcess(app).process();
			assertEquals("Dave", BaseApplication.getInstance().getSeaUserDetailInfoImpl().getRealname());
		} finally {
			XmppManager.getInstance().closeConnection();
			DBHelper.getInstance().resetDb();
		}
	}

	@Test(timeout = 60000)
	public void aNewNumberRegistersFromTheLoginScreensRegisterUnderAnIndustryAndLogsIn() throws Exception {
		TestServer.start();
		TestServer.saveAccount(RuntimeEnvironment.getApplication(), "", "");
		// the login screen's 注册, before any login
		final RegistPersonActivity regist = Robolectric.buildActivity(RegistPersonActivity.class).setup().get();
		((EditText) regist.findViewById(R.id.etName)).setText(INDUSTRY_PHONE);
		ScreenDriver.until("the free number", () -> regist.findViewById(R.id.btnVerify).isEnabled());
		regist.findViewById(R.id.btnVerify).performClick();
		((EditText) regist.findViewById(R.id.etVerify)).setText(TestServer.code(INDUSTRY_PHONE));
		waitForShownText(regist.getWindow().getDecorView(), "验证码输入正确");
		((EditText) regist.findViewById(R.id.etRealName)).setText("Erin");
		((EditText) regist.findViewById(R.id.etPwd)).setText("erin123");
		((EditText) regist.findViewById(R.id.etPwd_confirm)).setText("erin123");
		// the industry popup lists the server's industries after 不限; the wheel turned to the first
		regist.findViewById(R.id.tvHangye).performClick();
		PopupWindow industries = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final WheelView wheel = (WheelView) industries.getContentView().findViewById(R.id.id_province);
		ScreenDriver.until("the industries", () -> wheel.getViewAdapter().getItemsCount() == 5);
		wheel.setCurrentItem(1);
		industries.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
		assertTrue(shows(regist.findViewById(R.id.tvHangye), "信息技术"));
		((CheckBox) regist.findViewById(R.id.readMark_ch)).setChecked(true);
		assertTrue(regist.findViewById(R.id.btnRegist).isEnabled());
		// the checked code cut short is refused on 注册, and the form says so (its words stood in a hidden row)
		EditText code = (EditText) regist.findViewById(R.id.etVerify);
		String sent = code.getText().toString();
		code.setText(sent.substring(1));
		regist.findViewById(R.id.btnRegist).performClick();
		waitForShownText(regist.getWindow().getDecorView(), "验证码已过期或为空");
		code.setText(sent);
		waitForShownText(regist.getWindow().getDecorView(), "验证码输入正确");
		regist.findViewById(R.id.btnRegist).performClick();
		Intent success = waitForStart(regist);
		assertEquals(RegistPersonSuccessActivity.class.getName(), success.getComponent().getClassName());

		// its 立即登录 logs the new number in
		RegistPersonSuccessActivity done = Robolectric.buildActivity(RegistPersonSuccessActivity.class, success).setup().get();
		done.findViewById(R.id.btnLogin).performClick();
		try {
			assertEquals(MainActivity.class.getName(), waitForStart(done).getComponent().getClassName());
			assertTrue(XmppManager.getInstance().isAuthenticated());
		} finally {
			XmppManager.getInstance().closeConnection();
		}
	}

	@Test(timeout = 60000)
	public void joiningAnOrganisationChoosesOneOfItsDepartments() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.start();
		TestServer.saveAccount(app, "carol", "carol123");
		try {
			assertTrue(new LoginProcess(app).processLogin());
			// the organisation carol found to join, as the join screen hands it on
			OrgInfo org = new OrgInfo();
			org.setRootId(1);
			org.setCompanyName("Example Organisation");
			Intent intent = new Intent(app, RegistSelectDepartActivity.class);
			intent.putExtra("companyinfo", org);
			RegistSelectDepartActivity depart = Robolectric.buildActivity(RegistSelectDepartActivity.class, intent).setup().get();
			View list = depart.findViewById(R.id.listOrganization);
			waitForShownText(list, "Example Organisation");
			((View) containing(list, "Example Organisation").getParent()).findViewById(R.id.imageview_expanedImage_holder).performClick();
			waitForShownText(list, "Office");
			((View) ((View) containing(list, "Office").getParent()).findViewById(R.id.ivSelect).getParent()).performClick();
			assertTrue(depart.findViewById(R.id.btnSave).isEnabled());
			depart.findViewById(R.id.btnSave).performClick();
			Intent joined = waitForStart(depart);
			assertEquals(RegisJoinSuccessActivity.class.getName(), joined.getComponent().getClassName());
			// carol is in no organisation yet: her application awaits its audit
			assertEquals("2", joined.getStringExtra("successtype"));
		} finally {
			XmppManager.getInstance().closeConnection();
		}
	}

	/** Waits for the code the server sent to the number, types it into the six boxes and sends it. */
	private static String typeCode(Activity screen, String phone) throws Exception {
		String sent = TestServer.code(phone);
		assertNotNull(sent);
		int[] boxes = { R.id.step_1, R.id.step_2, R.id.step_3, R.id.step_4, R.id.step_5, R.id.step_6 };
		for (int i = 0; i < 6; i++) {
			assertEquals("第" + (i + 1) + "位", ((EditText) screen.findViewById(boxes[i])).getHint().toString());
			((EditText) screen.findViewById(boxes[i])).setText(sent.substring(i, i + 1));
		}
		screen.findViewById(R.id.btnRegist).performClick();
		return sent;
	}

	@Test(timeout = 60000)
	public void creatingAnOrganisationIsRefusedAtTheOrganisationLimit() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistCreateOrJoinActivity.class);
			intent.putExtra(RegistCreateOrJoinActivity.TITLE, "创建组织");
			intent.putExtra(RegistCreateOrJoinActivity.INTENT_FROM, "RegistSuccessActivity");
			RegistCreateOrJoinActivity create = Robolectric.buildActivity(RegistCreateOrJoinActivity.class, intent).setup().get();
			((EditText) create.findViewById(R.id.etFullName)).setText("Second Organisation");
			((EditText) create.findViewById(R.id.etShortName)).setText("Second");
			create.findViewById(R.id.btnComplete).performClick();
			for (int i = 0; i < 200 && !"创建失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper();
			}
			assertEquals("创建失败", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(create).getNextStartedActivity());
		} finally {
			XmppManager.getInstance().closeConnection();
		}
	}
}
