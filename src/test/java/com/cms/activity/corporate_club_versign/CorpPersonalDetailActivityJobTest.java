package com.cms.activity.corporate_club_versign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.activity_myspace.MySpaceActivity;
import com.cms.base.BaseApplication;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A person's detail in the corporate club version, as JumPersonalDetail opens it: it loads the
 * organisation the user is in (/api/weixin/getcompanyuserinfo) beside the person.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CorpPersonalDetailActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theDetailLoadsTheOrganisation() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent intent = new Intent();
		intent.putExtra(CorpPersonalDetailActivity.MOS_PERSONAL_DETAIL_USER_ID, 2);
		final CorpPersonalDetailActivity detail = ScreenDriver.open(CorpPersonalDetailActivity.class, intent);
		ScreenDriver.until("the organisation", new Callable<Boolean>() {
			public Boolean call() {
				return "企业暂没有填写简介".equals(((TextView) detail.findViewById(R.id.company_content)).getText().toString());
			}
		});
		// the buttons the page listens to read their words (they were empty boxes)
		assertTrue(ScreenDriver.displays(detail.findViewById(R.id.rl_exchange_mingpian), "交换名片")
				&& ScreenDriver.displays(detail.findViewById(R.id.yutaliaotian_ll), "与TA聊天"));

		// a user the roster does not hold: the header shows no name (not Bob's from the page
		// before), and the space entry opens that user's space
		final TextView bobsName = (TextView) detail.findViewById(R.id.personal_username_tv);
		ScreenDriver.until("Bob's name", () -> "Bob".equals(bobsName.getText().toString()));
		Intent unknown = new Intent();
		unknown.putExtra(CorpPersonalDetailActivity.MOS_PERSONAL_DETAIL_USER_ID, 99);
		final CorpPersonalDetailActivity other = ScreenDriver.open(CorpPersonalDetailActivity.class, unknown);
		final Object page = other.getSupportFragmentManager().findFragmentById(R.id.top_userInfo_fl);
		ScreenDriver.until("the user's load", () -> ((AsyncTask<?, ?, ?>) ScreenDriver.field(page, "loadUserPhotoTask"))
				.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("", ((TextView) other.findViewById(R.id.personal_username_tv)).getText().toString());
		other.findViewById(R.id.kongjian_ll).performClick();
		assertEquals(MySpaceActivity.class.getName(), ScreenDriver.next(other).getComponent().getClassName());
	}
}
