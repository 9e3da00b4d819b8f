/*
 * Drives the "more" screens under Robolectric against the test server, logging in before each test
 * and closing the XMPP connection after it. The first test reaches the module list the way a user
 * does, through the main screen's third tab and its 更多 grid cell. It then uses tap to click list
 * rows by funcId and read the intent each click started, and builds that intent into the next
 * screen. The second test seeds a system message through the server, polls each message screen
 * until the message's row appears, and checks that the filter tabs take the highlight colour.
 */
package com.cms.activity;

import static com.cms.activity.ScreenDriver.bobsReply;
import static com.cms.activity.ScreenDriver.iq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.activity_announcement.AnnouncementActivity;
import com.cms.activity.activity_society.SocietyListActivity;
import com.cms.activity.corporate_club_versign.CorpModuleGengDuoActivity;
import com.cms.activity.corporate_club_versign.CorpShouYeChaKanGengDuoActivity;
import com.cms.activity.zixun.ZhuanjiaModuleGengDuoActivity;
import com.cms.adapter.FuncAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.bean.ShouYeXiaoXiBean;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;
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
 * The "more" job: the module lists opened from the home and "me" pages (ModuleGengDuoActivity,
 * CorpModuleGengDuoActivity, ZhuanjiaModuleGengDuoActivity) routing a tap to its module, the
 * living area, and the home page's message list (ShouYeChaKanGengDuoActivity and its corp twin).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ModuleGengDuoActivityJobTest {

	/**
	 * Each screen built later needs a live session, so login runs before every test; logout undoes
	 * it after.
	 */
	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		// the screens' pending layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// XmppManager is reached through getInstance, so its connection is shared; closing it here
		// keeps one test's session from carrying into the next.
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theModuleListsOpenTheModuleTapped() throws Exception {
		// opened as a user opens it: the main screen's 我的 tab, its 更多
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.rl_tab_item_container)).getChildAt(2).performClick();
		// The tab at index 2 is clicked first, and the fragment list is then read at the same
		// index 2 to reach that tab's grid.
		GridView mine = (GridView) main.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.gv_personal_myfunc);
		int cell = 0;
		// Walks the laid-out grid cells in order until one shows 更多; the cell index found is
		// passed below as both position and id.
		while (!ScreenDriver.shows(mine.getChildAt(cell), "更多")) {
			cell++;
		}
		// The grid click makes the main screen start the module list; the next line picks up the
		// intent it recorded.
		mine.performItemClick(mine.getChildAt(cell), cell, cell);
		// Building the activity from the recorded intent gives the module list the same extras a
		// real tap would.
		ModuleGengDuoActivity more = Robolectric.buildActivity(ModuleGengDuoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(ScreenDriver.displays(more.findViewById(R.id.ui_navigation_header), "更多"));
		ListView list = (ListView) more.findViewById(R.id.ask_detail_container);
		// The list must hold exactly seven modules for the logged-in test user.
		assertEquals(7, list.getAdapter().getCount());
		// the living area, whose tiles show their logos and words on screen and open the appeals, societies and learning
		Intent living = tap(more, list, 100);
		// Module 100 must route to the living area; the component's class name shows which screen
		// the tap started.
		assertEquals(LivingAreaActivity.class.getName(), living.getComponent().getClassName());
		LivingAreaActivity area = Robolectric.buildActivity(LivingAreaActivity.class, living).setup().get();
		// Runs the pending main-looper work so the tiles are laid out before their visible
		// rectangles are measured.
		ShadowLooper.idleMainLooper();
		// The three arrays are parallel: index i pairs a tile's word, its logo view id and the
		// screen its click must start.
		String[] words = { "诉求", "社团", "学习" };
		int[] logos = { R.id.r1_logo, R.id.r2_logo, R.id.r3_logo };
		Class<?>[] modules = { ResponsiveActivity.class, SocietyListActivity.class, LearnActivity.class };
		for (int i = 0; i < 3; i++) {
			View tile = ScreenDriver.containing(area.getWindow().getDecorView(), words[i]);
			// The text is found in an inner view; climbing parents to the first clickable one
			// reaches the tile that owns the click listener.
			while (!tile.isClickable()) {
				tile = (View) tile.getParent();
			}
			ImageView logo = (ImageView) tile.findViewById(logos[i]);
			// getGlobalVisibleRect returns false when a view has no visible area, so both the tile
			// and its logo must be on screen, and the logo must hold a drawable.
			assertTrue(ScreenDriver.displays(tile, words[i]) && tile.getGlobalVisibleRect(new Rect())
					&& logo.getDrawable() != null && logo.getGlobalVisibleRect(new Rect()));
			tile.performClick();
			// getNextStartedActivity consumes the intent it returns, so each pass reads only the
			// start caused by its own click.
			assertEquals(modules[i].getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
		}
		// my footprint, whose search row takes the button's margin
		Robolectric.buildActivity(MyFootprintActivity.class, tap(more, list, 104)).setup();

		// the organisation's menu sets: the announcements (module 8) open from either
		for (Class<? extends Activity> screen : new Class[] { CorpModuleGengDuoActivity.class, ZhuanjiaModuleGengDuoActivity.class }) {
			// Both organisation menu screens are built with no intent extras; each must list more
			// than one menu and send module 8 to the announcements.
			Activity corp = Robolectric.buildActivity(screen).setup().get();
			ListView menus = (ListView) corp.findViewById(R.id.ask_detail_container);
			assertTrue(menus.getAdapter().getCount() > 1);
			assertEquals(AnnouncementActivity.class.getName(), tap(corp, menus, 8).getComponent().getClassName());
		}
	}

	@Test(timeout = 60000)
	public void theMessageListShowsTheServersMessages() throws Exception {
		// bob's task reply waits in alice's messages
		assertNotNull(bobsReply(iq(IQ.IqType.SET, "<query xmlns=\"mos:iq:systemmessage\"><item ModuleId=\"2\" DataId=\"5\" MessageTpye=\"1\""
				+ " Message=\"done\" SendTimeStr=\"2026-12-14 10:00:00\"><ReplyUser UserId=\"2\" RealName=\"Bob\"/>"
				+ "<ThemeInfo Title=\"Quarterly report\"/></item></query>")));

		// Both message screens read the same seeded message and are checked one after the other.
		for (Class<? extends Activity> screen : new Class[] { ShouYeChaKanGengDuoActivity.class, CorpShouYeChaKanGengDuoActivity.class }) {
			Activity messages = Robolectric.buildActivity(screen).setup().get();
			// The pull-to-refresh wrapper holds the real ListView. The first message sits at
			// adapter position 1 rather than 0, so the loop below waits for more than one item and
			// checks the item's type before it casts.
			ListView list = ((PullToRefreshListView) messages.findViewById(R.id.ask_detail_container)).getRefreshableView();
			ShouYeXiaoXiBean row = null;
			// Each pass sleeps 25 ms of real time so the background load can reach the server,
			// then advances the main looper by 50 ms so results posted to it run. With at most 200
			// passes, the sleeping adds up to about 5 s. The loop ends as soon as a row is found.
			for (int i = 0; i < 200 && row == null; i++) {
				Thread.sleep(25);
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				ListAdapter adapter = list.getAdapter();
				if (adapter.getCount() > 1 && adapter.getItem(1) instanceof ShouYeXiaoXiBean) {
					row = (ShouYeXiaoXiBean) adapter.getItem(1);
				}
			}
			// A null row here means the message never reached the list within the polling bound.
			assertNotNull(row);
			assertEquals("Quarterly report", row.getThemeInfo().getTitle());
			// getView with a null convertView inflates a fresh row, so the title is checked as the
			// adapter binds it.
			View item = list.getAdapter().getView(1, null, list);
			assertEquals("Quarterly report", ((TextView) item.findViewById(R.id.title_tv)).getText().toString());
			// the filter tabs above the list: the one tapped is marked
			TextView all = (TextView) messages.findViewById(R.id.quanbu_tv);
			all.performClick();
			// The tapped tab's text must take the highlight colour given by this hex string.
			assertEquals(Color.parseColor("#316BFF"), all.getCurrentTextColor());
			// another tab tapped while that load still runs is taken too (it was ignored)
			ViewGroup tabs = (ViewGroup) messages.findViewById(R.id.menus_ll);
			// Picks the first clickable TextView other than the tab just tapped. It is clicked
			// right after that tab, so the earlier load may still be running, and its text must
			// take the same highlight colour. The break stops after one tab.
			for (int i = 0; i < tabs.getChildCount(); i++) {
				View tab = tabs.getChildAt(i);
				if (tab instanceof TextView && tab != all && tab.hasOnClickListeners()) {
					tab.performClick();
					assertEquals(Color.parseColor("#316BFF"), ((TextView) tab).getCurrentTextColor());
					break;
				}
			}
		}
	}

	/**
	 * Finds the row whose FuncAdapter.FuncInfo carries funcId, clicks it with position and id both
	 * set to its index, and drains the main looper so the click handler runs. Returns the intent
	 * the screen started, or null if it started none. Every item must be a FuncInfo or the cast
	 * fails; when no row matches, throws an AssertionError naming the id.
	 */
	private static Intent tap(Activity screen, ListView list, int funcId) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((FuncAdapter.FuncInfo) adapter.getItem(i)).funcId == funcId) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				ShadowLooper.idleMainLooper();
				return shadowOf(screen).getNextStartedActivity();
			}
		}
		throw new AssertionError("no module " + funcId);
	}
}
