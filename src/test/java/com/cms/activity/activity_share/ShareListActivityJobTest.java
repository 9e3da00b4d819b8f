/*
 * Each test logs in before it runs and closes the XMPP connection after it. pick opens
 * ShareListActivity with a SEND or VIEW intent, waits for its loading bar to go, checks a row's
 * label and taps it, then returns the intent the list started; the caller builds the chosen screen
 * from that intent. The first test publishes shared text to my space and reads the articles back
 * from the server to find it. The second opens a cached file, shares it through the colleague
 * screen while the server is held, pages and searches the colleague list, and sends the file to
 * Bob.
 */
package com.cms.activity.activity_share;

import static com.cms.activity.ScreenDriver.ask;
import static com.cms.activity.ScreenDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.fragment.ContactsColleagueFragment;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ArticlePacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

/**
 * The share from another app: ShareListActivity as the SEND/VIEW target hands the share on to the
 * screen the user picks, which publishes it (my space) or sends it to a colleague.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ShareListActivityJobTest {

	@Before
	public void login() throws Exception {
		// Every test starts logged in, because both share targets talk to the server.
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	/** A finger's drag up the list from its middle, as pulling for more. */
	private static void pullUp(View list) {
		// All four events share one down time and are spaced 20 ms apart. The finger rises 60 and
		// then 600 pixels from the list's centre before lifting.
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y - 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, x, y - 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y - 600, 0));
		ScreenDriver.later(1);
	}

	/**
	 * Asserts that the row shows the given word before tapping it. Also asserts that the list
	 * finishes after the tap, so the list only hands the share on. Returns the started intent, or
	 * null if nothing was started.
	 */
	private static Intent pick(Intent share, int row, String word) throws Exception {
		final Activity list = Robolectric.buildActivity(ShareListActivity.class, share).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Rows are tapped only once the loading bar is no longer visible.
				return list.findViewById(R.id.loading_progressbar).getVisibility() != android.view.View.VISIBLE;
			}
		});
		assertTrue(ScreenDriver.shows(list.findViewById(row), word));
		list.findViewById(row).performClick();
		assertTrue(list.isFinishing());
		return shadowOf(list).getNextStartedActivity();
	}

	@Test(timeout = 60000)
	public void aSharedTextIsPublishedToMySpace() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, "meeting notes");
		Intent next = pick(share, R.id.mySpaceLayout, "我的空间");
		assertEquals(ShareToMySpaceActivity.class.getName(), next.getComponent().getClassName());

		final ShareToMySpaceActivity space = Robolectric.buildActivity(ShareToMySpaceActivity.class, next).setup().get();
		// Runs the tasks posted during setup before the title is typed, so they cannot overwrite
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) space.findViewById(R.id.etTitle)).setText("From the web");
		assertTrue(ScreenDriver.shows(space.findViewById(R.id.btnSave), "分享"));
		space.findViewById(R.id.btnSave).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return space.isFinishing();
			}
		});

		// ask sends an empty article query and returns the server's reply. The whole XML is passed
		// as the assertion message, so a failure shows what came back.
		String xml = ask(new ArticlePacket()).toXML();
		assertTrue(xml, xml.contains("From the web"));
		assertTrue(xml, xml.contains("meeting notes"));

		// a share picked before its page was read comes without its parts: it is published too
		Intent bare = new Intent(Intent.ACTION_SEND);
		bare.setType("text/plain");
		bare.putExtra(Intent.EXTRA_TEXT, "meeting notes");
		// This share is built straight into ShareToMySpaceActivity, without passing through pick.
		final ShareToMySpaceActivity early = Robolectric.buildActivity(ShareToMySpaceActivity.class, bare).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) early.findViewById(R.id.etTitle)).setText("Picked early");
		early.findViewById(R.id.btnSave).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return early.isFinishing();
			}
		});
		xml = ask(new ArticlePacket()).toXML();
		assertTrue(xml, xml.contains("Picked early"));
	}

	@Test(timeout = 60000)
	public void aFileOpenedWithTheAppIsSentToAColleague() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
		FileWriter w = new FileWriter(file);
		w.write("minutes");
		w.close();
		Intent view = new Intent(Intent.ACTION_VIEW);
		// A file URI into the app's cache dir, as another app's open-with would hand it over.
		view.setDataAndType(Uri.fromFile(file), "text/plain");
		Intent next = pick(view, R.id.myColleagueLayout, "同事");

		// opened while the server is slow to say who is online, the screen comes up at once
		TestServer.hold(true);
		final ShareToColleagueActivity colleague;
		try {
			long start = System.currentTimeMillis();
			colleague = Robolectric.buildActivity(ShareToColleagueActivity.class, next).setup().get();
			// Setup must return within 2 seconds although the server is not answering.
			assertTrue(System.currentTimeMillis() - start < 2000);
		} finally {
			TestServer.hold(false);
		}
		final ContactsColleagueFragment fragment = (ContactsColleagueFragment) colleague.getSupportFragmentManager()
				.findFragmentById(R.id.fragmentColleague);
		assertNotNull("the layout holds the colleague list", fragment);
		// The pull-to-refresh view wraps the ListView whose adapter the checks count. More than
		// one row means at least one colleague below the header row.
		final ListView rows = ((PullToRefreshListView) fragment.getView().findViewById(R.id.listview_colleague_result)).getRefreshableView();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() > 1;
			}
		});
		// pulled up for more, then searched: the search lists just whom it finds
		final PullToRefreshListView pulled = (PullToRefreshListView) fragment.getView().findViewById(R.id.listview_colleague_result);
		pullUp(pulled);
		// The pull-up has to finish before the search, or its results could land after the
		// search's.
		ScreenDriver.waitUntil(() -> !pulled.isRefreshing());
		((WorkRequestHelpSearchView) fragment.getView().findViewById(R.id.search_bar_sv)).getOnSearchEditorActionListener().onAction("Bob");
		// Two rows are the header and the one match for the search.
		ScreenDriver.waitUntil(() -> rows.getAdapter().getCount() == 2);
		// pulled up again while the server is too slow to answer, it keeps whom it lists
		TestServer.hold(true);
		try {
			pullUp(pulled);
			assertTrue(pulled.isRefreshing());
			// Sleeps past Smack's reply timeout plus one second, so the held request gives up
			// before the server is released.
			Thread.sleep(SmackConfiguration.getPacketReplyTimeout() + 1000);
		} finally {
			TestServer.hold(false);
		}
		ScreenDriver.waitUntil(() -> !pulled.isRefreshing());
		assertEquals(2, rows.getAdapter().getCount());
		// row 0 is the list's header: row 1 is Bob, the only colleague but alice herself
		rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
		UIHeaderBarView header = (UIHeaderBarView) colleague.findViewById(R.id.ui_navigation_header);
		// Picking a colleague enables the header's last button, which sends the share.
		assertTrue(header.getButtonLast().isEnabled());
		header.getButtonLast().performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return colleague.isFinishing();
			}
		});
		// The screen finishes after a successful send, and its last toast reports success.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
