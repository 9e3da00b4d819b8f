package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.ResponsiveReplyAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The appeals job (诉求): two appeals written in the editor, of a type the server offers, show
 * in the appeals list (as their maker may see them), and one opens and shows its reply; an appeal
 * given to the user shows there, opens its detail and takes and shows a reply, and its type's
 * verifier audits it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ResponsiveActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	// a draft's completion time, picked and left, shows again when the next editor restores the draft (it came back
	// empty, and the next draft write dropped it)
	@Test(timeout = 60000)
	public void aDraftsCompletionTimeIsRestored() throws Exception {
		Intent add = new Intent();
		add.putExtra("userId", 1);
		final ResponsiveNewActivity drafter = ScreenDriver.open(ResponsiveNewActivity.class, add);
		ScreenDriver.until("the editor", () -> ((Fragment) ScreenDriver.field(drafter, "contentFrg")).isAdded());
		ScreenDriver.pickTime(drafter, R.id.responsive_complete_time, "ResponsiveNewActivity");
		String time = ((TextView) drafter.findViewById(R.id.responsive_complete_time)).getText().toString();
		ResponsiveNewActivity restored = ScreenDriver.open(ResponsiveNewActivity.class, add);
		ScreenDriver.later(0);
		((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
				.findViewById(R.id.okBtn).performClick();
		assertTrue(time.length() > 0);
		assertEquals(time, ((TextView) restored.findViewById(R.id.responsive_complete_time)).getText().toString());
	}

	@Test(timeout = 60000)
	public void listOpenReplyToAndMakeAppeals() throws Exception {
		// an appeal bob made of a type alice verifies (data.xml), as the server answers it
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:responsive\"><responsives isread=\"1\">"
				+ "<responsive responsiveid=\"9301\" formatidstr=\"A9301\" typeid=\"1\" state=\"0\" intimity=\"1\""
				+ " createtime=\"2026-12-14 09:00:00.000\" updatetime=\"2026-12-14 09:00:00.000\" finshtime=\"2026-12-16 18:00:00\">"
				+ "<title>Noisy road</title><content>Trucks at night</content>"
				+ "<responsiveuser responsiveid=\"9301\" userid=\"2\" userroleid=\"1\" username=\"Bob\"/>"
				+ "<responsiveuser responsiveid=\"9301\" userid=\"1\" userroleid=\"2\" username=\"Alice\"/>"
				+ "</responsive></responsives></query>");

		// two appeals made in the editor, as the list's add button opens it
		for (String title : new String[] { "Broken heating", "Broken lift" }) {
			Intent add = new Intent();
			add.putExtra("userId", 1);
			final ResponsiveNewActivity editor = ScreenDriver.open(ResponsiveNewActivity.class, add);
			((EditText) editor.findViewById(R.id.responsive_title_et)).setText(title);
			ScreenDriver.until("the editor", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return ((Fragment) ScreenDriver.field(editor, "contentFrg")).isAdded();
				}
			});
			((ContentFragment) ScreenDriver.field(editor, "contentFrg")).getContentEditText().setText("Cold in hall B");
			editor.findViewById(R.id.type_tv).performClick();
			ScreenDriver.later(0);
			ListView types = (ListView) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DialogSingleChoice"))
					.getDialog().findViewById(R.id.textview_alert_text);
			types.performItemClick(types.getChildAt(0), 0, types.getItemIdAtPosition(0));
			ScreenDriver.pickTime(editor, R.id.responsive_complete_time, "ResponsiveNewActivity");
			ScreenDriver.send(editor, "提出诉求成功", "<query xmlns=\"mos:iq:responsive\"><responsives/></query>", title);
			// a second apart: the list's window of update times is kept to the second
			Thread.sleep(1000);
		}

		Intent mine = new Intent();
		mine.putExtra("moduleid", 16);
		final ResponsiveActivity list = ScreenDriver.open(ResponsiveActivity.class, mine);
		ScreenDriver.until("the row", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(list.getWindow().getDecorView(), "Noisy road");
			}
		});
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "诉求"));
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "新诉求"));
		assertFalse(ScreenDriver.shows(list.getWindow().getDecorView(), "当前没有诉求"));

		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pulllistview_ask)).getRefreshableView();
		// alice's own two; one opens and shows its reply
		assertTrue(ScreenDriver.texts(rows).toString(), ScreenDriver.shows(rows, "Broken heating") && ScreenDriver.shows(rows, "Broken lift"));
		ScreenDriver.tapRow(rows, "Broken lift");
		final ResponsiveDetailActivity made = ScreenDriver.openHeld(ResponsiveDetailActivity.class, ScreenDriver.next(list));
		ScreenDriver.until("the own appeal", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(made.getWindow().getDecorView(), "Broken lift") && made.findViewById(R.id.reply_content_et) != null;
			}
		});
		ScreenDriver.reply(made, "Stuck on 3");
		ScreenDriver.waitForShownText(made.getWindow().getDecorView(), "Stuck on 3");

		ScreenDriver.tapRow(rows, "Noisy road");
		final ResponsiveDetailActivity detail = ScreenDriver.openHeld(ResponsiveDetailActivity.class, ScreenDriver.next(list));
		ScreenDriver.until("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(detail.getWindow().getDecorView(), "Noisy road")
						&& detail.findViewById(R.id.reply_content_et) != null;
			}
		});
		assertTrue(ScreenDriver.shows(detail.getWindow().getDecorView(), "Trucks at night"));
		// labelled with the module's word (they read 应酬…), as is the list row's maker
		assertTrue(ScreenDriver.shows(detail.getWindow().getDecorView(), "诉求内容") && ScreenDriver.containing(rows, "诉求人：") != null);

		ScreenDriver.reply(detail, "Will check");
		ScreenDriver.waitForShownText(detail.getWindow().getDecorView(), "Will check");
		String sent = ScreenDriver.ask(IQ.IqType.GET,
				"<query xmlns=\"mos:iq:resreply\"><resreplies responsiveid=\"9301\"/></query>").toXML();
		assertTrue(sent, sent.contains("Will check"));

		// its type's verifier audits it: 不通过, which the list, opened again, shows
		assertTrue(ScreenDriver.displays(detail.findViewById(R.id.approve_btn), "审批"));
		detail.findViewById(R.id.approve_btn).performClick();
		ResponsiveStateActivity audit = ScreenDriver.open(ResponsiveStateActivity.class, ScreenDriver.next(detail));
		audit.findViewById(R.id.type_tv).performClick();
		ScreenDriver.later(0);
		ListView results = (ListView) ((DialogFragment) audit.getSupportFragmentManager().findFragmentByTag("DialogSingleChoice"))
				.getDialog().findViewById(R.id.textview_alert_text);
		results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
		audit.findViewById(R.id.btn_request_submit).performClick();
		ScreenDriver.until("诉求审核成功", new Callable<Boolean>() {
			public Boolean call() {
				return "诉求审核成功".equals(ScreenDriver.tip());
			}
		});
		ScreenDriver.later(2);
		final ResponsiveActivity again = ScreenDriver.open(ResponsiveActivity.class, mine);
		ScreenDriver.until("the audited row", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(again.getWindow().getDecorView(), "不通过");
			}
		});

	}

	// a reply row reused for a reply with no department or state shows none (it kept the last reply's)
	@Test(timeout = 60000)
	public void aReusedReplyRowShowsNoOtherReplysDepartment() throws Exception {
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListView parent = new ListView(screen);
		ResponsiveReplyAdapter replies = new ResponsiveReplyAdapter(screen, parent, 1);
		for (String depart : new String[] { "Sales", "" }) {
			ResponsiveReplyInfoImpl reply = new ResponsiveReplyInfoImpl();
			reply.setUserName("Bob");
			reply.setContent("Seen");
			reply.setDepartName(depart);
			reply.setRoleName("Head");
			reply.setUserStateName(depart.isEmpty() ? "" : "On leave");
			replies.add(reply);
		}
		View row = replies.getView(0, null, parent);
		assertTrue(ScreenDriver.hasText(row, "Sales-Head"));
		replies.getView(1, row, parent);
		assertFalse(ScreenDriver.texts(row).toString(), ScreenDriver.hasText(row, "Sales-Head") || ScreenDriver.hasText(row, "(On leave)"));
	}
}
