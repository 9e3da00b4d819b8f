package com.cms.activity.review.activity;

import static com.cms.activity.ScreenDriver.ask;
import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.next;
import static com.cms.activity.ScreenDriver.open;
import static com.cms.activity.ScreenDriver.pickTime;
import static com.cms.activity.ScreenDriver.textViews;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The approvals job (审批): the approvals home shows the flows the server offers and its four
 * labelled lists; a flow opens the approval form for it, a list the approvals of its kind. The form,
 * built from the flow's definition, starts an approval; the reply's approval, which has no chats
 * yet, used to make the reply's reader run on past the reply. Two approvals started are in 我的申请,
 * each under its own number; the newest opens its detail with its field as filled in, its approver
 * awaited and its copy list (the server used to keep it without them). Its approver agrees to it
 * from his approvals (its detail, turned, keeps his buttons), and it reads as passed there.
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

	@Test(timeout = 60000)
	public void theFormStartsAnApproval() throws Exception {
		// the flow's form as the server defines it: one approver step, one user told, one required field
		ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:flow\"><flowinfo flowid=\"31\" templateid=\"5\" title=\"Claims\" describe=\"Claim costs\""
				+ " icon=\"1\" sort=\"1\" informuserids=\"3\"><steps><step step=\"1\" userid=\"2\" username=\"Bob\" sex=\"1\" avatar=\"\"/></steps>"
				+ "<fields><field title=\"Amount\" type=\"input\" isrequired=\"1\" sort=\"1\"/></fields></flowinfo></query>");

		// two approvals started from the form
		String deadline = null;
		for (String amount : new String[] { "120", "80" }) {
			// the form as the approvals home opens it for the flow
			Intent intent = new Intent();
			intent.putExtra("flowid", 31);
			intent.putExtra("templateid", 5);
			intent.putExtra("funcName", "Claims");
			intent.putExtra("icon", 1);
			intent.putExtra("des", "Claim costs");
			final StartApprovalActivity form = open(StartApprovalActivity.class, intent);
			final View root = form.getWindow().getDecorView();
			until("the form built", new Callable<Boolean>() {
				public Boolean call() {
					return containing(root, "Amount") != null;
				}
			});
			for (TextView field : textViews(root)) {
				if (field instanceof EditText) {
					field.setText(amount);
				}
			}
			assertTrue(ScreenDriver.shows(root, "截止时间") && ScreenDriver.shows(root, "短信提醒审批人"));
			pickTime(form, R.id.worktask_new_require_reply_time, "require_reply_time");
			deadline = ((TextView) form.findViewById(R.id.worktask_new_require_reply_time)).getText().toString();
			((UIHeaderBarView) form.findViewById(R.id.ui_navigation_header)).getButtonLast().performClick();
			until("the approval started", new Callable<Boolean>() {
				public Boolean call() {
					return form.isFinishing();
				}
			});
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		}
		String held = askAsBob(IQ.IqType.GET, "<query xmlns=\"mos:iq:flow\"><workdetail flowid=\"31\"/></query>").toXML();
		assertTrue(held, held.contains("title=\"Claims\"") && held.contains("deadline=\"" + deadline + "\""));

		// both are in 我的申请, each under its own number, as the approvals home opens it
		Intent applied = new Intent();
		applied.putExtra("moduletype", 3);
		final MyApprovalActivity mine = open(MyApprovalActivity.class, applied);
		until("my approvals", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.texts(mine.getWindow().getDecorView()).toString().split("Claims", -1).length == 3;
			}
		});
		List<String> numbers = new ArrayList<String>();
		for (String text : ScreenDriver.texts(mine.getWindow().getDecorView())) {
			if (text.contains("SP")) {
				numbers.add(text);
			}
		}
		assertTrue(numbers.toString(), numbers.size() == 2 && !numbers.get(0).equals(numbers.get(1)));
		// a row reads its number on the line under its title
		TextView number = (TextView) containing(mine.getWindow().getDecorView(), numbers.get(0));
		View title = ((View) number.getParent().getParent()).findViewById(R.id.apporval_title_tv);
		int[] at = new int[2], under = new int[2];
		title.getLocationOnScreen(at);
		number.getLocationOnScreen(under);
		assertTrue(under[1] >= at[1] + title.getHeight());

		// the newest opens its detail: its field as filled in, its approver awaited and the user told
		ScreenDriver.tapRow(((PullToRefreshListView) mine.findViewById(R.id.pulllistview_apply)).getRefreshableView(), numbers.get(0));
		// (her tap on its work items before the detail has come does nothing yet)
		Intent opening = next(mine);
		TestServer.hold(true);
		final MyApprovalDetilActivity detail;
		try {
			detail = open(MyApprovalDetilActivity.class, opening);
			assertTrue(detail.findViewById(R.id.rl_change_project).isShown());
			detail.findViewById(R.id.rl_change_project).performClick();
		} finally {
			TestServer.hold(false);
		}
		until("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(detail.getWindow().getDecorView(), "审批编号");
			}
		});
		List<String> shown = ScreenDriver.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Amount", "80", "审批人", "Bob", "审批中"))
				&& ((GridView) detail.findViewById(R.id.gv_chaosongren)).getCount() == 1);

		// bob, its approver, opens it from his approvals and agrees with his opinion: it has passed
		// (the server offered him no agreeing, and kept one sent over the approval, still awaited)
		XmppManager.getInstance().closeConnection();
		TestServer.login(RuntimeEnvironment.getApplication(), "bob", "bob123");
		final Intent approving = new Intent();
		approving.putExtra("moduletype", 5);
		final MyApprovalActivity his = open(MyApprovalActivity.class, approving);
		final String newest = numbers.get(0);
		until("his approvals", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(his.getWindow().getDecorView(), newest);
			}
		});
		ScreenDriver.tapRow(((PullToRefreshListView) his.findViewById(R.id.pulllistview_apply)).getRefreshableView(), newest);
		final MyApprovalDetilActivity approval = open(MyApprovalDetilActivity.class, next(his));
		until("his buttons", new Callable<Boolean>() {
			public Boolean call() {
				return approval.findViewById(R.id.four_agree_button) != null && approval.findViewById(R.id.four_agree_button).isShown();
			}
		});
		// turned (or its process restored), the detail keeps its buttons (their bar had lost its approval: a crash)
		final ActivityController<MyApprovalDetilActivity> turned = Robolectric.buildActivity(MyApprovalDetilActivity.class, approval.getIntent()).setup();
		until("its buttons", () -> turned.get().findViewById(R.id.four_agree_button) != null);
		turned.recreate();
		ShadowLooper.idleMainLooper();
		assertTrue(turned.get().findViewById(R.id.four_agree_button).isShown());
		approval.findViewById(R.id.four_agree_button).performClick();
		final FlowWorkActivity agree = open(FlowWorkActivity.class, next(approval));
		((EditText) agree.findViewById(R.id.worktask_new_content)).setText("Fine by me");
		agree.findViewById(R.id.okBtn).performClick();
		until("agreed", new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(ScreenDriver.tip());
			}
		});
		final MyApprovalActivity after = open(MyApprovalActivity.class, approving);
		until("the approval passed", new Callable<Boolean>() {
			public Boolean call() {
				View row = containing(after.getWindow().getDecorView(), newest);
				return row != null && ScreenDriver.shows((View) row.getParent().getParent(), "已通过");
			}
		});
	}
}
