/*
 * Logs in, opens MyPayActivity with a wallet id, and drives both payment routes. For Alipay, the
 * test advances the main looper until the unconfirmed-payment toast appears and the screen stays
 * open. For WeChat Pay, WXPayEntryActivity is started with the amount in hundredths and finishes
 * at once with a cancelled result. A second test shows that a lone point as the amount is rejected
 * with the minimum-amount toast.
 */
package com.cms.activity.zhifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.wxapi.WXPayEntryActivity;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Topping up the wallet (the web wallet's ToJsApi opens MyPayActivity): an Alipay order
 * (/api/Wallet/MakePayCheckin) is refused by the server, and WeChat Pay ends at its entry
 * screen without WeChat; neither confirms a payment to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MyPayActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aTopUpStaysUnconfirmed() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent();
		intent.putExtra("walletid", 1);
		intent.putExtra("iscompany", 0);
		MyPayActivity pay = Robolectric.buildActivity(MyPayActivity.class, intent).setup().get();
		// Runs work posted during setup before the fields are read.
		shadowOf(Looper.getMainLooper()).idle();
		// the amount field has its hint, the Alipay radio its word
		assertEquals("请输入金额", ((EditText) pay.findViewById(R.id.amount_et)).getHint().toString());
		assertEquals("支付宝", ((TextView) pay.findViewById(R.id.zhifubao_rb)).getText().toString());
		((EditText) pay.findViewById(R.id.amount_et)).setText("12.5");

		pay.findViewById(R.id.zhifubao_rb).performClick();
		pay.findViewById(R.id.pay_btn).performClick();
		// Waits up to 15 seconds of wall-clock time. Each pass advances the main looper's clock by
		// 100 ms so posted and delayed messages from the order request can run.
		long end = System.currentTimeMillis() + 15000;
		while (!"支付未确认".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals("支付未确认", ShadowToast.getTextOfLatestToast());
		// The refused order leaves the screen open for another attempt.
		assertFalse(pay.isFinishing());

		pay.findViewById(R.id.weixin_rb).performClick();
		pay.findViewById(R.id.pay_btn).performClick();
		Intent wx = shadowOf(pay).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		// The amount is passed in hundredths: 12.5 × 100 = 1250.
		assertEquals(1250, wx.getIntExtra("money", 0));
		Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		// With no WeChat available, the entry screen finishes during setup, shows its toast and
		// sets a cancelled result.
		assertTrue(entry.isFinishing());
		assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(entry).getResultCode());
		assertFalse(pay.isFinishing());
	}

	@Test(timeout = 60000)
	public void aLonePointIsNoAmount() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent();
		intent.putExtra("walletid", 1);
		MyPayActivity pay = Robolectric.buildActivity(MyPayActivity.class, intent).setup().get();
		((EditText) pay.findViewById(R.id.amount_et)).setText(".");
		pay.findViewById(R.id.zhifubao_rb).performClick();
		pay.findViewById(R.id.pay_btn).performClick();
		// The test does not idle the looper before this check, so the toast must be posted
		// directly in the click handling.
		assertEquals("金额必须大于0,最少0.01元！", ShadowToast.getTextOfLatestToast());
	}
}
