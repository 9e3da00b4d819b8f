/*
 * Exercises the notice editor, the receipt form screens and the two reply screens against the test
 * server, logging in before each test and disconnecting after it. Screens are opened through
 * ScreenDriver.open with the extras their callers pass. Text is typed into views directly, or into
 * the ContentFragment reached by reflection through the contentFrg field; choose and
 * ScreenDriver.pickTime fill in the dialogs, and the header's next button sends. Each test then
 * waits for the screen to finish and fetches the server's notify list over HTTP to find the typed
 * text. Results between the editor and the receipt form are handed over with receiveResult,
 * because Robolectric does not deliver them between separately built activities.
 */
package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The notices job (通知): a public meeting notice written in the editor, as the notices page opens
 * it, reaches the server, with the receipt form made and previewed for it; replies to a notice and
 * its contact-card receipt, as the notices page opens them, reach the server too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NoticeNewActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aNoticeIsSent() throws Exception {
		Intent add = new Intent();
		// Every editor in this class is opened with moduleid 130.
		add.putExtra("moduleid", 130);
		final NoticeNewActivity editor = ScreenDriver.open(NoticeNewActivity.class, add);
		// The content fragment is attached after the editor opens, so typing waits until
		// contentFrg is added; ScreenDriver.field reads that private field by reflection.
		ScreenDriver.until("the editor", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Fragment) ScreenDriver.field(editor, "contentFrg")).isAdded();
			}
		});
		((EditText) editor.findViewById(R.id.worktask_new_title)).setText("Staff meeting");
		((ContentFragment) ScreenDriver.field(editor, "contentFrg")).getContentEditText().setText("Monday at nine");
		// choose picks row 0 of the type list and row 1 of the range list; the end time is set
		// between the two.
		choose(editor, R.id.notifiy_type_rl, 0);
		ScreenDriver.pickTime(editor, R.id.notification_end_time);
		choose(editor, R.id.notifiy_range_rl, 1);
		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		// The wait treats the editor finishing as the notice having been sent.
		ScreenDriver.until("the notice sent", new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		InputStream in = new URL("http://127.0.0.1:" + TestServer.httpPort + "/api/Notify/GetList").openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body makes it throw NoSuchElementException.
		String kept = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(kept, kept.contains("Staff meeting") && kept.contains("Monday at nine"));
	}

	@Test(timeout = 60000)
	public void aNoticeCarriesTheReceiptFormMadeForIt() throws Exception {
		final NoticeNewActivity editor = ScreenDriver.open(NoticeNewActivity.class, new Intent().putExtra("moduleid", 130));
		((ToggleButton) editor.findViewById(R.id.fill_receipt_tb)).setChecked(true);
		editor.findViewById(R.id.create_receipt_form_tv).performClick();
		// The click on create_receipt_form_tv records an intent for the form screen, and
		// ScreenDriver.next returns it.
		Intent create = ScreenDriver.next(editor);
		ReceiptCreateActivity form = ScreenDriver.open(ReceiptCreateActivity.class, create);
		// The first child of ly_custom is the first custom field row, where the name is typed and
		// the toggle set.
		View field = ((LinearLayout) form.findViewById(R.id.ly_custom)).getChildAt(0);
		((EditText) field.findViewById(R.id.option_name_edt)).setText("T-shirt size");
		((ToggleButton) field.findViewById(R.id.custom_tb)).setChecked(true);
		form.findViewById(R.id.preview_tv).performClick();
		Activity preview = ScreenDriver.open(ReceiptPreviewActivity.class, ScreenDriver.next(form));
		ListView rows = (ListView) preview.findViewById(R.id.list_custom);
		// The preview lists seven rows, with the custom field at position 5.
		assertEquals(7, rows.getAdapter().getCount());
		assertTrue(ScreenDriver.hasText(rows.getAdapter().getView(5, null, rows), "T-shirt size"));
		assertTrue(ScreenDriver.shows(((UIHeaderBarView) form.findViewById(R.id.ui_navigation_header)).getButtonNext(), "保存"));
		((UIHeaderBarView) form.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		// Hands the form's result code and intent back to the editor under the same request
		// intent, as the platform would when the form closes.
		Shadows.shadowOf(editor).receiveResult(create, Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());

		// the form made comes back to the receipt screen as it was left
		ReceiptCreateActivity again = ScreenDriver.open(ReceiptCreateActivity.class, ScreenDriver.next(clickReceipt(editor)));
		// The form reopened from the editor must show the field name saved before.
		View kept = ((LinearLayout) again.findViewById(R.id.ly_custom)).getChildAt(0);
		assertEquals("T-shirt size", ((EditText) kept.findViewById(R.id.option_name_edt)).getText().toString());

		((EditText) editor.findViewById(R.id.worktask_new_title)).setText("Outing");
		((ContentFragment) ScreenDriver.field(editor, "contentFrg")).getContentEditText().setText("Sign up by Friday");
		choose(editor, R.id.notifiy_type_rl, 0);
		ScreenDriver.pickTime(editor, R.id.notification_end_time);
		choose(editor, R.id.notifiy_range_rl, 1);
		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.until("the notice sent", new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});
		String notices = read("/api/Notify/GetList");
		// The sent notice's listing must include both its title and the receipt field name.
		assertTrue(notices, notices.contains("Outing") && notices.contains("T-shirt size"));

		// a repeat set on the next notice after its receipt form leaves that form as it was made
		NoticeNewActivity second = ScreenDriver.open(NoticeNewActivity.class, new Intent().putExtra("moduleid", 130));
		((ToggleButton) second.findViewById(R.id.fill_receipt_tb)).setChecked(true);
		// The second editor receives the first form's saved result, so it starts from that form.
		Shadows.shadowOf(second).receiveResult(ScreenDriver.next(clickReceipt(second)), Shadows.shadowOf(form).getResultCode(), Shadows.shadowOf(form).getResultIntent());
		second.findViewById(R.id.restart_add_tv).performClick();
		// Returns an OK result with position -1 to the screen that restart_add_tv started, before
		// the form is opened again.
		Shadows.shadowOf(second).receiveResult(ScreenDriver.next(second), Activity.RESULT_OK, new Intent().putExtra("position", -1));
		ReceiptCreateActivity third = ScreenDriver.open(ReceiptCreateActivity.class, ScreenDriver.next(clickReceipt(second)));
		View still = ((LinearLayout) third.findViewById(R.id.ly_custom)).getChildAt(0);
		// The field name must still be the one first saved.
		assertEquals("T-shirt size", ((EditText) still.findViewById(R.id.option_name_edt)).getText().toString());
	}

	@Test(timeout = 60000)
	public void aReplyAndAContactCardReachTheServer() throws Exception {
		// util.open.notifyreply
		Intent open = new Intent().putExtra("notifyNewId", 7).putExtra("corpId", 1).putExtra("type", "notifyreply");
		final ReplyNotifyActivity reply = ScreenDriver.open(ReplyNotifyActivity.class, open);
		ScreenDriver.until("the reply box", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Fragment) ScreenDriver.field(reply, "contentFrg")).isAdded();
			}
		});
		((ContentFragment) ScreenDriver.field(reply, "contentFrg")).getContentEditText().setText("I will come");
		reply.findViewById(R.id.okBtn).performClick();
		ScreenDriver.until("the reply sent", new Callable<Boolean>() {
			public Boolean call() {
				return reply.isFinishing();
			}
		});
		// This fetch uses a lower-case notify segment in the path, unlike the other reads.
		String replies = read("/api/notify/GetList");
		assertTrue(replies, replies.contains("I will come"));

		// util.open.notifyreceive
		open = new Intent().putExtra("notifyNewId", 7).putExtra("corpId", 1).putExtra("type", "notifyreceive");
		final ReplyNotifyNewActivity card = ScreenDriver.open(ReplyNotifyNewActivity.class, open);
		// All nine fields get "Acme " plus their id so none is left empty; the name field is then
		// overwritten with Acme Ltd, which is the value sought on the server.
		int[] fields = { R.id.mingcheng_et, R.id.faren_et, R.id.farenlianxidianhua_et, R.id.dizhi_et, R.id.lianxiren_et,
				R.id.lianxidianhua_et, R.id.lianxilingdao_et, R.id.zhiwu_et, R.id.tianbaorenxingming_et };
		for (int id : fields) {
			((EditText) card.findViewById(id)).setText("Acme " + id);
		}
		((EditText) card.findViewById(R.id.mingcheng_et)).setText("Acme Ltd");
		// the city as its picker sets it (the picker's yunnancity.json is not packaged for the tests)
		((TextView) card.findViewById(R.id.zhoushi_et)).setText("昆明市");
		// The card screen must show its company-name label and a header button labelled 提交 before
		// it is sent.
		assertTrue(ScreenDriver.shows(card.getWindow().getDecorView(), "企业名称")
				&& ScreenDriver.shows(((UIHeaderBarView) card.findViewById(R.id.ui_navigation_header)).getButtonNext(), "提交"));
		((UIHeaderBarView) card.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.until("the card sent", new Callable<Boolean>() {
			public Boolean call() {
				return card.isFinishing();
			}
		});
		String cards = read("/api/Notify/GetList");
		assertTrue(cards, cards.contains("Acme Ltd"));
	}

	/**
	 * Clicks the receipt-form link and returns the same editor, so a call can be nested inside
	 * ScreenDriver.next.
	 */
	private static NoticeNewActivity clickReceipt(NoticeNewActivity editor) {
		editor.findViewById(R.id.create_receipt_form_tv).performClick();
		return editor;
	}

	/**
	 * Fetches a path from the local test server and returns the whole body as one UTF-8 string,
	 * read with the \A delimiter.
	 */
	private static String read(String path) throws Exception {
		InputStream in = new URL("http://127.0.0.1:" + TestServer.httpPort + path).openStream();
		String kept = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return kept;
	}

	/** Picks the row of the single-choice dialog the view opens. */
	private static void choose(NoticeNewActivity editor, int view, int row) {
		// The dialog appears only after posted work runs, so later(0) drains it before the dialog
		// is looked up by the DialogSingleChoice tag.
		editor.findViewById(view).performClick();
		ScreenDriver.later(0);
		ListView rows = (ListView) ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DialogSingleChoice"))
				.getDialog().findViewById(R.id.textview_alert_text);
		// getChildAt(row) returns only a laid-out child, so the row has to be visible; the adapter
		// supplies the id for that position.
		rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
		// Runs the selection's posted handling before the caller's next step.
		ScreenDriver.later(0);
	}
}
