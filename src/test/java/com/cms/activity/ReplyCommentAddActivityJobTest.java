/*
 * Opens the reply editor with the extras the reply bar passes, types a reply, and then opens the
 * SMS recipient picker from the editor. After checking every recipient in the picker, the test
 * hands the picker's result back to the editor through receiveResult, because each activity is
 * built on its own. Pressing OK must finish the editor with a result carrying the text, no
 * attachment ids, the SMS flag and the recipient ids. A second test recreates the picker and
 * expects exactly one fragment afterwards.
 */
package com.cms.activity;

import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.adapter.PersonInfo;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsSelectUsersActivity;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rich reply editor the reply bar opens (ContentFragment in
 * ReplyCommentAddActivity) hands back the text and an SMS copy to the users picked in
 * SmsSelectUsersActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ReplyCommentAddActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theReplyAndItsSmsRecipientsGoBackToTheCaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// as UIReplyBarView opens it, with the users that may be @-ed
		ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();
		// Bob, user 2, is the only user offered, which is why the picked list later reads bob and
		// the ids come back as "2".
		AtActivity.AtUser bob = new AtActivity.AtUser();
		bob.userId = 2;
		bob.userName = "bob";
		atUsers.add(bob);
		Intent intent = new Intent(app, ReplyCommentAddActivity.class);
		intent.putExtra("atusers", atUsers);
		intent.putExtra("etHint", "说点什么");
		// Lets the editor offer an SMS copy; the hint set above must show in the content field.
		intent.putExtra("replyCommentCanSendSms", true);
		final ReplyCommentAddActivity editor = Robolectric.buildActivity(ReplyCommentAddActivity.class, intent).setup().get();
		ContentFragment content = (ContentFragment) editor.getSupportFragmentManager().findFragmentById(R.id.content_ll);
		assertEquals("说点什么", content.getContentEditText().getHint().toString());
		content.getContentEditText().setText("同意，按计划推进");

		// the organisation lets this user send SMS copies: the row shows
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The SMS row is added later, not during setup, so the test polls until its
				// checkbox exists.
				return editor.findViewById(R.id.issendsms_ch) != null;
			}
		});
		editor.findViewById(R.id.sms_editusers_iv).performClick();
		ShadowActivity shown = shadowOf(editor);
		// The intent the pencil icon started must target the picker; it is also the request intent
		// that receiveResult matches below.
		Intent pick = shown.getNextStartedActivity();
		assertEquals(SmsSelectUsersActivity.class.getName(), pick.getComponent().getClassName());
		final SmsSelectUsersActivity picker = Robolectric.buildActivity(SmsSelectUsersActivity.class, pick).setup().get();
		// Runs the picker's queued main-thread work before select-all is ticked.
		ShadowLooper.idleMainLooper();
		((CheckBox) picker.findViewById(R.id.checked_all_cb)).setChecked(true);
		((UIHeaderBarView) picker.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ShadowActivity pickerShown = shadowOf(picker);
		assertEquals(Activity.RESULT_OK, pickerShown.getResultCode());
		// Delivers the picker's OK result to the editor as if the picker had returned.
		shown.receiveResult(pick, Activity.RESULT_OK, pickerShown.getResultIntent());
		assertEquals("bob", ((TextView) editor.findViewById(R.id.users_tv)).getText().toString());
		((CheckBox) editor.findViewById(R.id.issendsms_ch)).setChecked(true);

		editor.findViewById(R.id.okBtn).performClick();
		// Gives the click's posted work 200 ms of main-looper time before finishing is checked.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shown.getResultCode());
		Intent result = shown.getResultIntent();
		assertEquals("同意，按计划推进", result.getStringExtra("content"));
		// No attachment was added, so the ids come back as an empty string rather than null.
		assertEquals("", result.getStringExtra("attids"));
		// The ticked checkbox is reported as the int 1.
		assertEquals(1, result.getIntExtra("canSendSms", 0));
		// Recipient ids come back as a string; the single user picked gives "2".
		assertEquals("2", result.getStringExtra("receiveSmsUserids"));
	}

	@Test(timeout = 60000)
	public void theRecipientPickerShowsOneListAfterTurningTheScreen() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), SmsSelectUsersActivity.class);
		pick.putExtra(SmsSelectUsersActivity.AT_PARAM_USERS, new ArrayList<PersonInfo>());
		ActivityController<SmsSelectUsersActivity> picker = Robolectric.buildActivity(SmsSelectUsersActivity.class, pick).setup();
		// Recreation stands in for turning the screen; exactly one fragment must remain
		// afterwards.
		picker.recreate();
		assertEquals(1, picker.get().getSupportFragmentManager().getFragments().size());
	}
}
