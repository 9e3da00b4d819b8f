/*
 * Drives the memorandum screens against the test server after logging in. One test sends a memo to
 * the server as Bob and waits for the list to load it. It then checks the row's text and date,
 * opens and cancels the row's delete confirmation, and opens the memo's detail. The other test
 * writes a memo in the editor, then pauses and resumes the list and searches its rows for the
 * memo. Loads run off the main thread, so both tests poll conditions until they hold instead of
 * asserting at once.
 */
package com.cms.activity.memorandum;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.field;
import static com.cms.activity.ScreenDriver.waitForStart;
import static com.cms.activity.ScreenDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogConfirm;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The memorandum list (through J/net's MCAPI and NetAskTask) shows the user's memos, and a
 * memo opens in its detail screen; a memo written in the editor (AddMemorandumActivity, done when
 * the server answers 添加成功) is listed when the list shows again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MemorandumListActivityJobTest {

	@After
	public void logout() throws Exception {
		// the memo screens' last request (NetAskTask, on AsyncTask's serial executor) answered before the
		// connection closes: one cut off waits 500 s for its reply and holds the next tests' tasks
		final CountDownLatch answered = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this no-op runs only after
		// every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				answered.countDown();
			}
		});
		// The boolean result is ignored: if the earlier tasks take longer than 10 seconds, the
		// connection is closed anyway.
		answered.await(10, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aMemoIsListedAndOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:memorandum\"><memorandums><memorandum memoid=\"12\" userid=\"1\" contents=\"周五交季度报告\""
				+ " createtime=\"2026-12-14 08:00:00.000\" updatetime=\"2026-12-14 08:30:00.000\"/></memorandums></query>");

		MemorandumListActivity memos = Robolectric.buildActivity(MemorandumListActivity.class,
				new Intent(app, MemorandumListActivity.class)).setup().get();
		final PullToRefreshBase<?> pull = (PullToRefreshBase<?>) memos.findViewById(R.id.lv_memorandun);
		final ListView rows = (ListView) pull.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list's adapter counts header and footer views too, so only a count above
				// their sum means at least one memo row has arrived.
				return !pull.isRefreshing() && rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
			}
		});
		// Data rows start after the header views: with one header, the first memo is at position
		// 1.
		int first = rows.getHeaderViewsCount();
		// Asking the adapter for a fresh row view reads the memo's text without depending on which
		// rows are laid out on screen.
		View row = rows.getAdapter().getView(first, null, rows);
		assertEquals("周五交季度报告", ((TextView) row.findViewById(R.id.title_item_mem_list)).getText().toString());
		// Both of the memo's timestamps fall on 2026-12-14, and the row shows only the date part.
		assertEquals("2026-12-14", ((TextView) row.findViewById(R.id.date_item_mem_list)).getText().toString());
		// the row's 删除 asks first, its buttons worded
		((View) ScreenDriver.containing(row, "删除").getParent()).performClick();
		ShadowLooper.idleMainLooper();
		// The confirmation is taken to be the most recently added fragment.
		DialogConfirm ask = (DialogConfirm) memos.getSupportFragmentManager().getFragments().get(memos.getSupportFragmentManager().getFragments().size() - 1);
		assertEquals("确定", ((TextView) ask.getView().findViewById(R.id.okBtn)).getText().toString());
		assertEquals("取消", ((TextView) ask.getView().findViewById(R.id.cancelBtn)).getText().toString());
		// Cancelling keeps the memo, so the same row can still be tapped below.
		ask.getView().findViewById(R.id.cancelBtn).performClick();

		rows.performItemClick(row, first, 0);
		Intent detail = shadowOf(memos).getNextStartedActivity();
		assertEquals(MemorandumDetailsActivity.class.getName(), detail.getComponent().getClassName());
		MemorandumDetailsActivity shown = Robolectric.buildActivity(MemorandumDetailsActivity.class, detail).setup().get();
		// Running the main looper's queued work lets the detail screen fill its content view
		// before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("周五交季度报告", ((TextView) shown.findViewById(R.id.tv_content_memorandum)).getText().toString());
	}

	@Test(timeout = 60000)
	public void aMemoWrittenIsListed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		ActivityController<MemorandumListActivity> shown = Robolectric.buildActivity(MemorandumListActivity.class,
				new Intent(app, MemorandumListActivity.class)).setup();
		MemorandumListActivity memos = shown.get();
		assertTrue(ScreenDriver.shows(memos.getWindow().getDecorView(), "新建"));
		((UIHeaderBarView) memos.findViewById(R.id.ui_navigation_header)).getButtonLast().performClick();
		final AddMemorandumActivity editor = Robolectric.buildActivity(AddMemorandumActivity.class, waitForStart(memos)).setup().get();
		((ContentFragment) field(editor, "fragment")).getContentEditText().setText("周一续签合同");
		assertTrue(ScreenDriver.shows(((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonLast(), "保存"));
		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonLast().performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return editor.isFinishing();
			}
		});

		// Pausing and resuming the same controller plays the list being shown again after the
		// editor closes.
		shown.pause().resume();
		final PullToRefreshBase<?> pull = (PullToRefreshBase<?>) memos.findViewById(R.id.lv_memorandun);
		final ListView rows = (ListView) pull.getRefreshableView();
		// the list of this class's server may hold the other test's memo too
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// While the list is refreshing, the loop body never runs and the check returns
				// false, so it is polled again. Otherwise only the data rows between headers and
				// footers are searched.
				for (int i = rows.getHeaderViewsCount(); !pull.isRefreshing() && i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
					View row = rows.getAdapter().getView(i, null, rows);
					if ("周一续签合同".equals(((TextView) row.findViewById(R.id.title_item_mem_list)).getText().toString())) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
