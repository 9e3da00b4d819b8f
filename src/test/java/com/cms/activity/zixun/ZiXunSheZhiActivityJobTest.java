/*
 * Drives the consultant's settings screen end to end against the test server. Each test logs in
 * first, opens the screen and waits for its asynchronous load, then edits fee fields, taps save
 * and waits for the success toast. It then opens a fresh screen to read the saved values back.
 * openSettings is the shared entry point, so every check starts from a loaded screen. Toasts are
 * read through ShadowToast, so a stale toast has to be cleared before waiting for the same text
 * again.
 */
package com.cms.activity.zixun;

import static com.cms.activity.ScreenDriver.open;
import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Z1, a consultant's settings: ZiXunSheZhiActivity (opened bare from the consulting home) loads
 * the organisation's consulting units and the consultant's own fees; the consultant opens the
 * service, sets the fees of a written question and the latest reply time, saves, and sees them
 * again when the settings open anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ZiXunSheZhiActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	/**
	 * Opens the screen with an empty intent and blocks, through ScreenDriver.until, until the tip
	 * field holds the 每100字 unit text, so no field is read before the load has filled it. The same
	 * helper reopens the screen to read saved values back.
	 */
	private static ZiXunSheZhiActivity openSettings() throws Exception {
		final ZiXunSheZhiActivity settings = open(ZiXunSheZhiActivity.class, new Intent());
		until("the consulting units", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) settings.findViewById(R.id.wenzi_tip)).getText().toString().contains("每100字");
			}
		});
		return settings;
	}

	@Test(timeout = 60000)
	public void feesSetAreSavedAndShownAgain() throws Exception {
		ZiXunSheZhiActivity settings = openSettings();
		ToggleButton open = (ToggleButton) settings.findViewById(R.id.toggle_open);
		// The test expects the service to be closed before its toggle is tapped. The
		// pricing-period label is fixed text, checked before anything is changed.
		assertFalse(open.isChecked());
		assertEquals("计价时段：30分钟，每个时段收取咨询费", ((TextView) settings.findViewById(R.id.shishijijia_tv)).getText().toString());

		open.performClick();
		until("the service opened", new Callable<Boolean>() {
			public Boolean call() {
				return "设置成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The toggle and the save both answer with the same 设置成功 toast. Without this reset, the
		// wait below would pass on the toggle's toast before the save's request had returned.
		ShadowToast.reset();
		// The written-question panel is expected to be visible once the service is open.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.liuyan_ll).getVisibility());
		((EditText) settings.findViewById(R.id.wenzi_jine_et)).setText("12.5");
		((EditText) settings.findViewById(R.id.shijia_jine_et)).setText("30");
		assertTrue(shows(settings.findViewById(R.id.liuyan_save_btn), "保存"));
		settings.findViewById(R.id.liuyan_save_btn).performClick();
		until("the fees saved", new Callable<Boolean>() {
			public Boolean call() {
				return "设置成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		ZiXunSheZhiActivity again = openSettings();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggle_open)).isChecked());
		// The typed 12.5 comes back as 12.50, so saved amounts are shown with two decimals. The
		// whole 30 in the reply-time field comes back unchanged, and the untouched audio fee stays
		// empty.
		assertEquals("12.50", ((EditText) again.findViewById(R.id.wenzi_jine_et)).getText().toString());
		assertEquals("30", ((EditText) again.findViewById(R.id.shijia_jine_et)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.yinpin_jine_et)).getText().toString());
	}

	@Test(timeout = 60000)
	public void aFeeWithCentsIsSavedAsTyped() throws Exception {
		ZiXunSheZhiActivity settings = openSettings();
		((EditText) settings.findViewById(R.id.shipin_jine_et)).setText("19.99");
		((EditText) settings.findViewById(R.id.shijia_jine_et)).setText("30");
		settings.findViewById(R.id.liuyan_save_btn).performClick();
		until("the fees saved", new Callable<Boolean>() {
			public Boolean call() {
				return "设置成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// 19.99 already has two decimals, so it has to round-trip exactly, with no rounding.
		assertEquals("19.99", ((EditText) openSettings().findViewById(R.id.shipin_jine_et)).getText().toString());
	}

	@Test(timeout = 60000)
	public void aFeeThatIsNoNumberIsNotSent() throws Exception {
		ZiXunSheZhiActivity settings = openSettings();
		((EditText) settings.findViewById(R.id.wenzi_jine_et)).setText(".");
		((EditText) settings.findViewById(R.id.shijia_jine_et)).setText("30");
		settings.findViewById(R.id.liuyan_save_btn).performClick();
		// A lone dot is rejected on the tap itself: the toast is asserted with no wait, so the
		// check runs before any request is made.
		assertEquals("请输入有效的数字", ShadowToast.getTextOfLatestToast());
	}
}
