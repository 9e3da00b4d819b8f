/*
 * Logs in, opens PayActivity on a task reply, picks the balance and pays, then polls the fragment
 * manager until the result dialog appears and checks its failure texts; the @After step closes the
 * XMPP connection the login opened, so each test starts from a fresh session.
 */
package com.cms.activity.redpacket2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.bean.TaskReplyBean;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Tipping a task reply (打赏): WorkTaskReplyAdapter opens PayActivity with the reply; paying the
 * tip from the wallet (/api/Wallet/MakeCmsGratuityRecordJson) is refused by the server, and the
 * user is told it failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PayActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aTipIsNotPaid() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		TaskReplyBean.ReplyData reply = new TaskReplyBean.ReplyData();
		// Only the task's creator and id are set on the reply; PayActivity reads the reply and its
		// list position from these extras.
		reply.taskCreateUserId = 1;
		reply.taskId = 7;
		Intent intent = new Intent();
		intent.putExtra("replyInfoImpl", reply);
		intent.putExtra("replyPosition", 0);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// the balance radio and the pay button show their words
		assertEquals("余额", ((TextView) pay.findViewById(R.id.yue_rb)).getText().toString());
		assertEquals("支付", ((TextView) pay.findViewById(R.id.pay_tv)).getText().toString());
		// The balance radio is clicked before pay so the payment goes through the wallet.
		pay.findViewById(R.id.yue_rb).performClick();
		pay.findViewById(R.id.pay_tv).performClick();
		Fragment result = null;
		// The loop waits up to 15 seconds: each round advances the main looper 100 ms and sleeps
		// 20 ms of real time so the server's answer can arrive; if time runs out, result stays
		// null and the instanceof check below fails.
		long end = System.currentTimeMillis() + 15000;
		while (result == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			result = pay.getSupportFragmentManager().findFragmentByTag("SignDialog");
			Thread.sleep(20);
		}
		assertTrue("the result is shown", result instanceof PayResultDialog);
		// Idling lets the dialog fill its views before their texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("打赏失败", ((TextView) result.getView().findViewById(R.id.result_tv)).getText().toString());
		assertEquals("支付未确认", ((TextView) result.getView().findViewById(R.id.result_msg_tip_tv)).getText().toString());
	}
}
