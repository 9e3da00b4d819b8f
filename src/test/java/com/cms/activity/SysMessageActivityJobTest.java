/*
 * Checks two paths of system reminders. The first feeds a prompt packet straight to its listener
 * while the keyguard reports restricted input, expects the pop-up reminder with the prompt's rows,
 * and double-taps the list to open MainActivity carrying the prompt's data id. The second has the
 * other test account store a reminder on the server, checks that the messages screen lists it,
 * that marking read with nothing selected leaves it unread, and that the header opens the history.
 * It then turns do not disturb on for the whole day and sets a span crossing midnight, checking
 * that DisturbActivity.isCanRemindUser returns false after each.
 */
package com.cms.activity;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.support.v4.app.DialogFragment;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
import com.cms.base.ScreenDialogActivity;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.enums.NotificationPromptModule;
import com.cms.xmpp.listener.NotificationPromptPacketListener;
import com.cms.xmpp.packet.NotificationPromptPacket;
import com.cms.xmpp.packet.model.NotificationPromptInfo;
import com.cms.base.widget.UIDatePickerView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * N1: the system messages screen lists the reminders the server keeps for the user (the text
 * and its time), and its header button opens the history; do not disturb, switched on, is kept on
 * the server and holds reminders back. A prompt pushed while the screen is locked shows in the
 * pop-up reminder (ScreenDialogActivity), whose double tap opens the main screen on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SysMessageActivityJobTest {

	/**
	 * Closes the shared connection so each test logs in afresh.
	 */
	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aPromptPushedOnTheLockedScreenPopsUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// Restricted input mode makes the keyguard report the screen as locked, the state in which
		// the prompt is expected to open the pop-up activity.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// the notification sound it rings, a second long
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the server's push of a task prompt, as the connection hands it to its listener
		NotificationPromptPacket push = new NotificationPromptPacket();
		NotificationPromptInfo prompt = new NotificationPromptInfo();
		// Module 2 is the one whose name the first row must show, and data id 77 is the value
		// MainActivity must receive.
		prompt.setId(5);
		prompt.setModuleid(2);
		prompt.setDataid(77);
		prompt.setPrompttime("2026-12-14 10:00:00");
		prompt.setMessage("整理周报 今天到期");
		push.addItem(prompt);
		// The packet is handed to the listener directly, without the connection; idling the main
		// looper lets any work it posted run before the started activity is read.
		new NotificationPromptPacketListener().processPacket(push);
		ShadowLooper.idleMainLooper();
		// The pop-up is started from the application, so it is read from the application's shadow
		// rather than from an activity.
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenDialogActivity.class.getName(), popup.getComponent().getClassName());

		final ScreenDialogActivity dialog = Robolectric.buildActivity(ScreenDialogActivity.class, popup).setup().get();
		final ListView rows = (ListView) dialog.findViewById(R.id.notice_lv);
		// This single prompt yields two adapter rows: the first holds the module name and time,
		// the second the message.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 2;
			}
		});
		assertTrue(ScreenDriver.hasText(rows.getAdapter().getView(0, null, rows), NotificationPromptModule.getName(2)));
		assertTrue(ScreenDriver.hasText(rows.getAdapter().getView(0, null, rows), "10:00"));
		assertTrue(ScreenDriver.hasText(rows.getAdapter().getView(1, null, rows), "整理周报 今天到期"));

		// Each pair is an action and a millisecond offset from t: down at 0, up at 60, down again
		// at 150, so the second down lands within the platform's double-tap timeout.
		long t = SystemClock.uptimeMillis();
		for (long[] touch : new long[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_UP, 60 }, { MotionEvent.ACTION_DOWN, 150 } }) {
			rows.dispatchTouchEvent(MotionEvent.obtain(t + touch[1], t + touch[1], (int) touch[0], 10, 10, 0));
		}
		Intent main = shadowOf(dialog).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The prompt's data id, 77, must reach MainActivity inside the NotificationInfoImpl extra.
		assertEquals(77, ((NotificationInfoImpl) main.getSerializableExtra("NOTIFICATION_LAST_IMPLINFO")).getDataId());
		assertTrue(dialog.isFinishing());
	}

	@Test(timeout = 60000)
	public void aReminderIsListedAndDoNotDisturbIsKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// a task reminder (module 2) left for alice
		askAsBob(IQ.IqType.SET, "<query xmlns=\"push:iq:notification\"><notify moduleid=\"2\" dataid=\"77\" sendtime=\"2026-12-14 10:00:00.000\">"
				+ "<message>鲍勃给你分配了任务：整理周报</message></notify></query>");

		SysMessageActivity messages = Robolectric.buildActivity(SysMessageActivity.class, new Intent(app, SysMessageActivity.class)).setup().get();
		// The pull-to-refresh list adds header and footer views to its adapter, so those counts
		// are subtracted everywhere to get the data rows.
		final ListView rows = ((PullToRefreshListView) messages.findViewById(R.id.prompt_plv)).getRefreshableView();
		final View progress = messages.findViewById(R.id.loading_progressbar);
		// Loading ends when the progress bar is gone and at least one data row is present.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return progress.getVisibility() == View.GONE && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
			}
		});
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertTrue(containing(row, "鲍勃给你分配了任务：整理周报") != null);
		// 全选 ticked and then cleared leaves nothing chosen, so 标为已读 leaves the reminder unread
		CheckBox all = (CheckBox) messages.findViewById(R.id.cbAll);
		assertTrue(ScreenDriver.shows(all, "全选"));
		// Two clicks tick "全选" and then clear it, so no row stays selected.
		all.performClick();
		all.performClick();
		assertFalse(all.isChecked());
		// If marking read opens no new dialog, the latest dialog stays the one captured before,
		// and the wait ends at once; otherwise it waits until the new dialog closes.
		final android.app.Dialog before = ShadowDialog.getLatestDialog();
		messages.findViewById(R.id.tvMarkRead).performClick();
		final android.app.Dialog marking = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return marking == before || !marking.isShowing();
			}
		});
		ShadowLooper.idleMainLooper();
		// still unread: its box can be ticked
		assertTrue(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.cbSelect).isEnabled());

		assertEquals("历史", ((UIHeaderBarView) messages.findViewById(R.id.ui_navigation_header)).getButtonNext().getText().toString());
		((UIHeaderBarView) messages.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		Intent history = shadowOf(messages).getNextStartedActivity();
		assertEquals(SysMessageHistoryActivity.class.getName(), history.getComponent().getClassName());
		// The history screen is only built and idled, with no assertion on its contents.
		Robolectric.buildActivity(SysMessageHistoryActivity.class, history).setup();
		ShadowLooper.idleMainLooper();

		// do not disturb, from the settings: on for the whole day, kept on the server
		final DisturbActivity quiet = Robolectric.buildActivity(DisturbActivity.class, new Intent(app, DisturbActivity.class)).setup().get();
		final ToggleButton toggle = (ToggleButton) quiet.findViewById(R.id.toggle_lockpattern_open);
		// The quiet span is filled in after setup, so the text is polled until it reads the
		// whole-day range.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return quiet.findViewById(R.id.textview_time) != null
						&& "00:00-23:59".equals(((TextView) quiet.findViewById(R.id.textview_time)).getText().toString());
			}
		});
		assertFalse(toggle.isChecked());
		// While the toggle is off, reminders may reach the user.
		assertTrue(DisturbActivity.isCanRemindUser(app));
		assertTrue(ScreenDriver.shows(toggle, "关闭"));
		toggle.performClick();
		// The dialog shown by the toggle is taken as the send in progress, and its closing as the
		// server's reply.
		final android.app.Dialog sending = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !sending.isShowing();
			}
		});
		// A second screen is built so that the checked state is read back from stored settings,
		// not from the toggle clicked on the first one.
		final DisturbActivity again = Robolectric.buildActivity(DisturbActivity.class, new Intent(app, DisturbActivity.class)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ToggleButton) again.findViewById(R.id.toggle_lockpattern_open)).isChecked();
			}
		});
		assertEquals("00:00-23:59", ((TextView) again.findViewById(R.id.textview_time)).getText().toString());
		// reminders are held back all day now
		assertFalse(DisturbActivity.isCanRemindUser(app));

		// a quiet time over midnight, 00:01 to 00:00, holds reminders back at any time of day too
		again.findViewById(R.id.textview_time).performClick();
		ScreenDriver.later(0);
		// The time dialog keeps its two date pickers as tags on its OK button, which is how the
		// test sets them.
		View ok = ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("DialogSelectTime")).getDialog()
				.findViewById(R.id.okBtn);
		// From is 00:01 today, and to is a copy with the minute set to 0, i.e. 00:00; since the
		// end is earlier than the start, the span wraps past midnight.
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 1);
		Calendar to = (Calendar) from.clone();
		to.set(Calendar.MINUTE, 0);
		((UIDatePickerView) ok.getTag(R.id.dialog_date_time_container)).setCalendar(from);
		((UIDatePickerView) ok.getTag(R.id.dialog_date_time2_container)).setCalendar(to);
		ok.performClick();
		final android.app.Dialog saving = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !saving.isShowing();
			}
		});
		// The saved span is shown as "00:01-00:00", and reminders stay held back.
		assertEquals("00:01-00:00", ((TextView) again.findViewById(R.id.textview_time)).getText().toString());
		assertFalse(DisturbActivity.isCanRemindUser(app));
	}
}
