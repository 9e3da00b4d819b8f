package com.cms.activity.review.activity;

import static com.cms.activity.ScreenDriver.ask;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The approvals job (审批): the approvals home shows the flows the server offers and its four
 * labelled lists; a flow opens the approval form for it, a list the approvals of its kind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ReviewActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theFlowsAndListsOpenTheirScreens() throws Exception {
		// a flow the organisation offers, as the server answers it
		ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:flow\"><flowsets isgetapply=\"1\"><flowset flowid=\"31\" templateid=\"5\""
				+ " title=\"Claims\" describe=\"Claim costs\" icon=\"1\" sort=\"1\"/></flowsets></query>");

		Intent open = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class);
		open.putExtra("moduleid", 21);
		final ReviewActivity home = Robolectric.buildActivity(ReviewActivity.class, open).setup().get();
		final GridView flows = (GridView) home.findViewById(R.id.gv_review_myfunc);
		long end = System.currentTimeMillis() + 15000;
		while (flows.getCount() == 0 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertEquals(1, flows.getCount());
		assertEquals("我的审批", ((TextView) home.findViewById(R.id.review_me_tv)).getText().toString());
		assertEquals("全部审批", ((TextView) home.findViewById(R.id.review_all_tv)).getText().toString());

		flows.performItemClick(flows.getChildAt(0), 0, 0);
		Intent form = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(StartApprovalActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(31, form.getIntExtra("flowid", 0));
		assertEquals("Claims", form.getStringExtra("funcName"));

		home.findViewById(R.id.review_me_tv).performClick();
		Intent mine = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(MyApprovalActivity.class.getName(), mine.getComponent().getClassName());
	}
}
