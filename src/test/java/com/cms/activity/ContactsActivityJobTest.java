/*
 * Drives the contacts screens under Robolectric with a live login made before each test and closed
 * after it. Each test builds an activity from an Intent and then polls with idle() until the
 * expected row or text appears, for up to ten seconds. idle() runs queued main-looper work and
 * then sleeps briefly, so background loads get a chance to post their results. list() unwraps a
 * pull-to-refresh container to its inner ListView, and waitForRow() polls until that list has a
 * given child. Before opening the organisation tree, the tree test loads the roster and then
 * blocks in waitForTheStoredRoster until that reply has been handled.
 */
package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.corporate_club_versign.ToJsApi;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.db.DBHelper;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.OnlinePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Contacts: the colleague list of ContactsActivity opening a person's detail, the
 * organisation tree of OrganizationActivity, and the people search, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ContactsActivityJobTest {

	@Before
	public void login() throws Exception {
		// a database of this test's own: the helper outlives the tests of one sandbox
		DBHelper.getInstance().resetDb();
		// Runs after the reset, so every test starts from a fresh database and a new connection.
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		// XmppManager is reached through getInstance, so the connection outlives a test unless it
		// is closed here; the next test's login then opens its own.
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theColleagueListOpensThePersonsDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class);
		// The "from" extra carries "main", as when the main screen opens the colleague list.
		intent.putExtra("from", "main");
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are looked up.
		Activity contacts = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
		ListView list = list(contacts, R.id.listview_colleague_result);
		// the row of each colleague but oneself, after the list's header
		View row = waitForRow(list, 1);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_person_name)).getText().toString());

		// Position 1 and the adapter's id for that position are passed, as a real tap on that row
		// would pass them.
		list.performItemClick(row, 1, list.getAdapter().getItemId(1));
		// Robolectric only records the started intent; the detail page is then built from that
		// intent by hand.
		Intent detail = shadowOf(contacts).getNextStartedActivity();
		assertEquals(PersonalDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A default of 0 makes a missing user id fail the assertion instead of passing unnoticed.
		assertEquals(2, detail.getIntExtra("MOS_PERSONAL_DETAIL_USER_ID", 0));
		Activity person = Robolectric.buildActivity(PersonalDetailActivity.class, detail).setup().get();
		TextView name = (TextView) person.findViewById(R.id.personal_username_tv);
		long end = System.currentTimeMillis() + 10000;
		// contentEquals compares against the CharSequence directly; the loop idles until the name
		// loads or ten seconds pass.
		while (!"Bob".contentEquals(name.getText()) && System.currentTimeMillis() < end) {
			idle();
		}
		assertEquals("Bob", name.getText().toString());
		// his page's follow and space buttons read 关注 (once it has read that she doesn't follow him) and TA的空间
		ImageView follow = (ImageView) person.findViewById(R.id.guanzhu_iv);
		// The follow icon has no drawable until the follow state arrives, so its wording is only
		// checked after that.
		ScreenDriver.until("the follow state", () -> follow.getDrawable() != null);
		assertTrue(ScreenDriver.worded(follow, "关注") && ScreenDriver.worded(person.findViewById(R.id.edit_person_info_iv), "TA的空间"));
		// 关注 turns to 取消关注, and his page reopened reads it so
		follow.performClick();
		ScreenDriver.until("取消关注", () -> ScreenDriver.worded(follow, "取消关注"));
		// A second activity built from the same intent has to fetch the follow state afresh, so it
		// shows what was stored rather than the first page's view.
		View again = Robolectric.buildActivity(PersonalDetailActivity.class, detail).setup().get().findViewById(R.id.guanzhu_iv);
		ScreenDriver.until("取消关注 reopened", () -> ScreenDriver.worded(again, "取消关注"));

		// the dial tab's pad: a key typed shows 拨打, which calls the number
		contacts.findViewById(R.id.ui_navigation_tabbar_contact).findViewById(R.id.rb_button_3).performClick();
		idle();
		View five = contacts.findViewById(R.id.tv_dial_pad_five);
		// Checks that the key is shown and laid out with a width, not just present in the
		// hierarchy.
		assertTrue(five.isShown() && five.getWidth() > 0);
		five.performClick();
		assertTrue(ScreenDriver.shows(contacts.findViewById(R.id.btn_dial_pad_out), "拨打"));
		contacts.findViewById(R.id.btn_dial_pad_out).performClick();
		assertEquals("tel:5", shadowOf(contacts).getNextStartedActivity().getDataString());
		// a # and the digits after it are dialled too
		contacts.findViewById(R.id.tv_dial_pad_hashtag).performClick();
		contacts.findViewById(R.id.tv_dial_pad_one).performClick();
		contacts.findViewById(R.id.btn_dial_pad_out).performClick();
		// The decoded scheme-specific part is compared because a # must be percent-encoded inside
		// a URI. The pad keeps the earlier 5, so typing # and then 1 gives 5#1.
		assertEquals("5#1", shadowOf(contacts).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	@Test(timeout = 60000)
	public void theOrganisationTreeShowsTheDepartmentsAndTheirPeople() throws Exception {
		// the roster as the main screen syncs it at start
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		waitForTheStoredRoster(XmppManager.getInstance().getConnection());
		ToJsApi.Depart depart = new ToJsApi.Depart();
		// Department id 1 is the organisation itself, whose name the header shows as well.
		depart.setDepartid(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrganizationActivity.class);
		intent.putExtra("depart", depart);
		Activity org = Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
		ListView tree = list(org, R.id.origanization_depart_tree);
		// Waiting for row 3 ensures that rows 1 to 3 all exist; row 0 is the list's header.
		waitForRow(tree, 3);
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			names.add(((TextView) tree.getChildAt(i).findViewById(R.id.tv_depart_name)).getText().toString());
		}
		assertEquals("[Example Organisation(0/2), Office(0/1), Sales(0/1)]", names.toString());
		assertEquals("Example Organisation(0/2)", ((TextView) org.findViewById(R.id.origanization_name)).getText().toString());

		// a department opens its people
		tree.performItemClick(tree.getChildAt(3), 3, tree.getAdapter().getItemId(3));
		ListView people = list(org, R.id.origanization_person_list);
		View bob = waitForRow(people, 1);
		assertEquals("Bob", ((TextView) bob.findViewById(R.id.tv_person_name)).getText().toString());
	}

	@Test(timeout = 60000)
	public void thePeopleSearchListsOnlyThoseItsKeywordNames() throws Exception {
		// as the organisation tab's search opens it: every colleague first, then those the keyword names
		Activity search = Robolectric.buildActivity(SearchPersonNewActivity.class).setup().get();
		ListView found = list(search, R.id.listview_search_result);
		assertEquals("Bob", ((TextView) waitForRow(found, 1).findViewById(R.id.tv_person_name)).getText().toString());
		TextView keyword = (TextView) search.findViewById(R.id.search_keyword_et);
		keyword.setText("carol");
		// Sending IME_ACTION_SEARCH acts as the keyboard's search key, which starts the search.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		long end = System.currentTimeMillis() + 10000;
		// The no-result view becomes visible only once the search has answered with nothing for
		// this keyword.
		while (search.findViewById(R.id.not_result).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			idle();
		}
		assertEquals(View.VISIBLE, search.findViewById(R.id.not_result).getVisibility());
	}

	/**
	 * Polls until the list has more than index children, so index 1 needs two children. These are
	 * child views, not adapter positions; the two agree while the list is unscrolled.
	 */
	private static View waitForRow(ListView list, int index) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (list.getChildCount() <= index && System.currentTimeMillis() < end) {
			idle();
		}
		// The message names the missing index when the ten-second wait ends without that row.
		assertTrue("no row " + index, list.getChildCount() > index);
		return list.getChildAt(index);
	}

	private static void idle() throws InterruptedException {
		// Runs the main-looper tasks due within 50 ms of looper time, then sleeps 20 ms of real
		// time so background threads can progress.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		Thread.sleep(20);
	}

	private static ListView list(Activity activity, int id) {
		// The cast fails if the id does not belong to a PullToRefreshBase.
		return (ListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	/** Waits until the listener thread, which stores the roster reply, has handled a later reply too. */
	static void waitForTheStoredRoster(XMPPConnection connection) throws Exception {
		final CountDownLatch handled = new CountDownLatch(1);
		// A fresh packet carries its own id, which the filter below matches.
		OnlinePacket ping = new OnlinePacket();
		// The listener is added before the packet is sent, so a fast reply cannot arrive before
		// anything is listening.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				handled.countDown();
			}
		}, new PacketIDFilter(ping.getPacketID()));
		connection.sendPacket(ping);
		// Fails with "no reply" if no packet with the ping's id is handled within ten seconds.
		assertTrue("no reply", handled.await(10, TimeUnit.SECONDS));
	}
}
