/*
 * Drives the favourites screens end to end under Robolectric, against the server that TestServer
 * logs into over the shared XmppManager connection. The first test seeds a request and Bob's reply
 * by IQ. It walks RequestActivity into RequestDetailActivity to favourite the reply from its popup
 * menu, then opens EnshrineActivity and follows the row into EnshrineInfoDetailActivity. The other
 * two tests seed one favourite directly and switch the list into edit mode with the header's next
 * button. They remove rows through the confirmation dialog tagged DialogFragmentChat, and the
 * third recreates the activity while that dialog is open. Each test logs in first, and the
 * connection is closed after every test.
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
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowToast;

/**
 * N2: favourites. A request reply the user favourites is listed from the server, and a tapped row
 * opens its detail with what the reply says and where it came from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EnshrineActivityJobTest {

	/**
	 * Runs after each test, so the next test's login starts from a closed singleton connection.
	 */
	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	/**
	 * The timeout fails the test if any wait below never sees its condition.
	 */
	@Test(timeout = 60000)
	public void aFavouriteIsListedAndOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// The roster is loaded on the live connection right after login, before any screen that
		// lists users is opened.
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// a request bob made to alice, and his reply to it, as his app sends it
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:request\"><requests isread=\"1\"><request id=\"9101\" addtime=\"2026-12-14 09:00:00.000\""
				+ " lasttime=\"2026-12-14 09:00:00.000\"><title>Leave request</title><requestuser userid=\"2\" userstatus=\"1\" username=\"Bob\"/>"
				+ "<requestuser userid=\"1\" userstatus=\"2\" username=\"Alice\"/></request></requests></query>");
		// The reply's requestid 9101 matches the request id seeded just above, which attaches it
		// to that request; it is sent as Bob, the request's first requestuser.
		askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:requestreply\"><requestreplies isadd=\"1\"><requestreply"
				+ " requestid=\"9101\" client=\"3\"><content>每周五下班前提交</content></requestreply></requestreplies></query>");
		// favourited by alice from the reply's menu in the request's detail
		Intent mine = new Intent();
		// The moduleid extra is 4, the same module value the other two tests give their seeded
		// favourites.
		mine.putExtra("moduleid", 4);
		final RequestActivity list = ScreenDriver.open(RequestActivity.class, mine);
		ScreenDriver.until("the request", () -> ScreenDriver.shows(list.getWindow().getDecorView(), "Leave request"));
		// PullToRefreshListView wraps the real ListView, so the row is tapped on
		// getRefreshableView(), picked by its text.
		ScreenDriver.tapRow(((PullToRefreshListView) list.findViewById(R.id.pulllistview_ask)).getRefreshableView(), "Leave request");
		// The tap only records the started intent; the detail screen is built from that intent,
		// taken from the list activity.
		final RequestDetailActivity request = ScreenDriver.openHeld(RequestDetailActivity.class, ScreenDriver.next(list));
		// The reply text is only waited for after this element is clicked, so the replies appear
		// once it has been pressed.
		containing(request.getWindow().getDecorView(), "回复意见").performClick();
		ScreenDriver.until("the reply", () -> ScreenDriver.shows(request.getWindow().getDecorView(), "每周五下班前提交"));
		View row = containing(request.getWindow().getDecorView(), "每周五下班前提交");
		// The click handler sits on the enclosing TouchXYLinearLayout row, not on the text view
		// that was found, so the loop climbs the parents until it reaches that type.
		while (!(row instanceof TouchXYLinearLayout)) {
			row = (View) row.getParent();
		}
		row.performClick();
		// The row's click opens a popup window; the latest one the shadow application recorded
		// holds the reply menu, whose favourite entry must read 收藏.
		View favourite = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.textview_reply_content_menu_addenshrineinfo);
		assertTrue(ScreenDriver.shows(favourite, "收藏"));
		favourite.performClick();
		// The favourite is sent asynchronously, so the list is only opened once the tip reads
		// 收藏成功.
		ScreenDriver.until("the favourite", () -> "收藏成功".equals(ScreenDriver.tip()));

		// The favourites screen is built directly rather than started from the detail screen.
		EnshrineActivity favourites = Robolectric.buildActivity(EnshrineActivity.class, new Intent(app, EnshrineActivity.class)).setup().get();
		final ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.listview_collection_lv)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return containing(rows, "每周五下班前提交") != null;
			}
		});
		assertFalse(ScreenDriver.shows(favourites.getWindow().getDecorView(), "当前没有收藏"));
		// performItemClick needs the child view by its index among attached children, so the
		// adapter position is shifted by the first visible position; for example, position 3 with
		// first visible 1 is child 2.
		int position = rows.getPositionForView(containing(rows, "每周五下班前提交"));
		rows.performItemClick(rows.getChildAt(position - rows.getFirstVisiblePosition()), position, 0);
		// Again the item click only records an intent, and the detail activity is built from it by
		// hand.
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(EnshrineInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		EnshrineInfoDetailActivity shown = Robolectric.buildActivity(EnshrineInfoDetailActivity.class, detail).setup().get();
		// Idling runs the detail screen's posted work before its fields are read.
		ShadowLooper.idleMainLooper();
		assertEquals("每周五下班前提交", ((TextView) shown.findViewById(R.id.post_name_tv)).getText().toString());
		assertTrue(containing(shown.getWindow().getDecorView(), "每周五下班前提交") != null);
	}

	@Test(timeout = 60000)
	public void theLastFavouriteRemovedLeavesItsFooterWorking() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:enshrineinfo\"><enshrineinfo module=\"4\" active=\"true\""
				+ " title=\"周报\" contents=\"周五交周报\" updatedate=\"2026-12-14 09:00:00\"/></query>");
		final EnshrineActivity favourites = Robolectric.buildActivity(EnshrineActivity.class, new Intent(app, EnshrineActivity.class)).setup().get();
		final ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.listview_collection_lv)).getRefreshableView();
		// The list counts as loaded when the activity's isLoading field, read by reflection, is
		// false and the footer shows 没有更多了; the same check is reused after the removals.
		final Callable<Boolean> loaded = () -> !(Boolean) ScreenDriver.field(favourites, "isLoading") && ScreenDriver.shows(rows, "没有更多了");
		ScreenDriver.until("the favourites", loaded);
		((UIHeaderBarView) favourites.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		// The delete marks are only looked up after ScreenDriver.later lets the edit-mode toggle
		// take effect.
		ScreenDriver.later(1);
		// each favourite listed is removed by its row's delete mark, leaving the footer alone
		for (View mark; (mark = shownMark(rows)) != null; ScreenDriver.later(1)) {
			// The toast record is cleared before each removal, so the wait below sees this
			// removal's 操作成功 and not the previous one's.
			ShadowToast.reset();
			// The mark opens the DialogFragmentChat confirmation, whose okBtn carries out the
			// removal.
			mark.performClick();
			ScreenDriver.later(0);
			((DialogFragment) favourites.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
					.findViewById(R.id.okBtn).performClick();
			ScreenDriver.until("the favourite removed", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(ScreenDriver.shows(rows, "周五交周报"));
		// Tapping the footer once the list is empty must still run a load and come back to the
		// loaded state.
		containing(rows, "没有更多了").performClick();
		ScreenDriver.until("the footer again", loaded);
	}

	@Test(timeout = 60000)
	public void aRemovalAskedBeforeATurnIsAnsweredAfterIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:enshrineinfo\"><enshrineinfo module=\"4\" active=\"true\""
				+ " title=\"周报\" contents=\"周五交周报\" updatedate=\"2026-12-14 09:00:00\"/></query>");
		ActivityController<EnshrineActivity> screen = Robolectric.buildActivity(EnshrineActivity.class, new Intent(app, EnshrineActivity.class)).setup();
		final EnshrineActivity favourites = screen.get();
		final ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.listview_collection_lv)).getRefreshableView();
		// Waits for the seeded favourite's contents before edit mode is switched on.
		ScreenDriver.until("the favourites", () -> ScreenDriver.shows(rows, "周五交周报"));
		((UIHeaderBarView) favourites.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.later(1);
		// shownMark returns null when no mark is visible, so a missing mark fails here with a
		// NullPointerException.
		shownMark(rows).performClick();
		ScreenDriver.later(0);
		// the device turns while the question is open; its OK closes it
		screen.recreate();
		ScreenDriver.later(0);
		DialogFragment asked = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("DialogFragmentChat");
		asked.getDialog().findViewById(R.id.okBtn).performClick();
		ScreenDriver.later(0);
		// After OK, the dialog is gone and the recreated activity stays open.
		assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("DialogFragmentChat") == null);
		assertFalse(screen.get().isFinishing());
	}

	/**
	 * Scans only the rows currently attached to the list and returns the first edit_iv that is
	 * shown. Header and footer children without that id yield null from findViewById and are
	 * skipped. null comes back when none is shown, which ends the removal loop.
	 */
	private static View shownMark(ListView rows) {
		for (int row = 0; row < rows.getChildCount(); row++) {
			View mark = rows.getChildAt(row).findViewById(R.id.edit_iv);
			if (mark != null && mark.isShown()) {
				return mark;
			}
		}
		return null;
	}
}
