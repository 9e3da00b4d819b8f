/*
 * Runs the feedback and report screens against the test server after logging in. The feedback
 * list's header button starts FeedbackAddActivity; submitting the form finishes it, and the list
 * must reload to one row holding the sent text, the phone number and a time. ReportActivity is
 * then built with the extras a request reply's menu gives it. Its submission is checked by reading
 * the stored reports back as Bob. Last, a second list has its pull-up listener fired during its
 * first load and must still end with a single row.
 */
package com.cms.activity;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * N3: feedback and abuse reports. Feedback written from the feedback list reaches the server and
 * the list reloads with its row reading what was sent and when; a reply reported from its menu
 * reaches the server with its type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FeedbackListActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void feedbackAndAReportReachTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);

		FeedbackListActivity feedbacks = Robolectric.buildActivity(FeedbackListActivity.class, new Intent(app, FeedbackListActivity.class)).setup().get();
		final ListView rows = ((PullToRefreshListView) feedbacks.findViewById(R.id.pulllistview_worktask)).getRefreshableView();
		// Idling lets the list's first layout and load start before the title is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(ScreenDriver.shows(feedbacks.getWindow().getDecorView(), "反馈"));
		((UIHeaderBarView) feedbacks.findViewById(R.id.ui_navigation_header)).getButtonLast().performClick();
		// The header's last button only records an intent, and the form is built from it by hand.
		Intent add = shadowOf(feedbacks).getNextStartedActivity();
		assertEquals(FeedbackAddActivity.class.getName(), add.getComponent().getClassName());
		final FeedbackAddActivity form = Robolectric.buildActivity(FeedbackAddActivity.class, add).setup().get();
		((EditText) form.findViewById(R.id.et_content)).setText("打卡页面偶尔定位失败");
		((EditText) form.findViewById(R.id.mobile_et)).setText("13800000000");
		assertTrue(ScreenDriver.shows(form.findViewById(R.id.bottom_btn), "提交"));
		form.findViewById(R.id.bottom_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		// the form's broadcast reloads the list
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Counts data rows only: the adapter count includes header and footer views, so
				// both are subtracted; for example, 3 items with one header and one footer is one
				// row.
				return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1;
			}
		});
		// its row reads what was sent, and when
		ScreenDriver.waitForText(rows, "打卡页面偶尔定位失败");
		ScreenDriver.waitForText(rows, "13800000000");
		// The time is only checked to start with 20, a four-digit year in this century, so the
		// exact time sent is not pinned down.
		assertTrue(ScreenDriver.texts(rows).toString(), ((TextView) rows.findViewById(R.id.shijian_tv)).getText().toString().startsWith("20"));

		// as a request reply's menu opens it
		Intent intent = new Intent(app, ReportActivity.class);
		intent.putExtra("name", "bob");
		// The address extra is expected back verbatim in the stored report below.
		intent.putExtra("address", "请示/41/7");
		intent.putExtra("informant", "1");
		intent.putExtra("informer", "2");
		final ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		assertTrue(ScreenDriver.shows(report.findViewById(R.id.layout_type3_report), "违法信息"));
		// Choosing layout_type3_report is what makes the stored report carry type="3".
		report.findViewById(R.id.layout_type3_report).performClick();
		((EditText) report.findViewById(R.id.ed_content_report)).setText("发布广告");
		assertTrue(ScreenDriver.shows(report.findViewById(R.id.tv_finsh_report), "提交"));
		report.findViewById(R.id.tv_finsh_report).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return report.isFinishing();
			}
		});
		// The reports are read back from the server as Bob, so the report must have been stored,
		// not only sent.
		String reported = askAsBob(IQ.IqType.GET, "<query xmlns=\"mos:iq:reports\"><reports/></query>").toXML();
		assertTrue(reported, reported.contains("contents=\"发布广告\"") && reported.contains("type=\"3\"")
				&& reported.contains("address=\"请示/41/7\""));

		// a pull up while the list's first load runs asks for no second first page: the row is listed once
		final FeedbackListActivity again = Robolectric.buildActivity(FeedbackListActivity.class, new Intent(app, FeedbackListActivity.class)).create().get();
		PullToRefreshListView pull = (PullToRefreshListView) again.findViewById(R.id.pulllistview_worktask);
		// The refresh listener is private to PullToRefreshBase, so it is read by reflection and
		// onPullUpToRefresh is called directly. By then the activity has only been created, so its
		// first load is still running.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(pull)).onPullUpToRefresh(pull);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Waits on the activity's private isloading flag, read by reflection.
				return !(Boolean) ScreenDriver.field(again, "isloading");
			}
		});
		// The extra half second and idle give a second first-page request, if one was made, time
		// to land before counting.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		ListView listed = pull.getRefreshableView();
		assertEquals(ScreenDriver.texts(listed).toString(), 1, listed.getAdapter().getCount() - listed.getHeaderViewsCount() - listed.getFooterViewsCount());
	}
}
