/*
 * Two Robolectric tests drive the sea main screen against the test server, each first logging in
 * with TestServer and seeding SeaStore with alice and her friend bob, so the screens find their
 * data on first load. The first clicks through the tabs by their position in the tab RadioGroup (2
 * for me, 1 for the phone book, 3 for organisations), refreshes and searches the phone book, then
 * follows the settings row to the screen it starts. The second stores a chat group locally, finds
 * it through the chat list's search, and gives the account password to the lock pattern dialog.
 * Both tests share the XMPP connection and the database singletons, which tearDown releases.
 */
package com.cms.activity.sea;

import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.texts;
import static com.cms.activity.ScreenDriver.waitForText;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.SetupLockPatternActivity;
import com.cms.activity.sea.adapter.SeaPhoneBookAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sea shell as the login screen opens it for a user with no organisation: the main
 * screen's tabs (phone book, me, organisations) filled from the server, and the settings screen
 * that "me" opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeaMainActivityJobTest {

	/**
	 * Runs after each test, so neither test sees the other's connection or stored rows.
	 */
	@After
	public void tearDown() {
		XmppManager.getInstance().closeConnection();
		// Without this reset, group 9 stored by the chat search test would still be in the
		// database for a later test.
		DBHelper.getInstance().resetDb();
	}

	@Test(timeout = 60000)
	public void theSeaShellShowsMyProfileMyFriendsAndTheExpiredOrganisation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SeaStore.aliceAndHerFriendBob();
		// as LoginActivity opens it
		Intent intent = new Intent(app, SeaMainActivity.class);
		// The extras match what the login screen puts in; tab card 0 selects the first tab on
		// open.
		intent.putExtra("isFamliyUser", false);
		intent.putExtra("intentFrom", "LoginActivity");
		intent.putExtra("defaultseltabcard", 0);
		SeaMainActivity main = Robolectric.buildActivity(SeaMainActivity.class, intent).setup().get();
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rl_tab_item_container);
		View root = main.findViewById(R.id.vp_container);

		// Child 2 is the me tab; the title asserted next is "我".
		tabs.getChildAt(2).performClick();
		waitForText(root, "Alice");
		assertEquals("我", ((TextView) main.findViewById(R.id.textview_title)).getText().toString());
		assertTrue(texts(root).contains("微令号:alice"));

		tabs.getChildAt(1).performClick();
		waitForText(root, "Bob");
		// pulled down, the phone book is read again and still ends with its count of contacts
		final PullToRefreshStickyListView book = (PullToRefreshStickyListView) main.findViewById(R.id.listview_colleague_result);
		// The adapter is captured before the refresh, so the assertion below reads the rows as
		// they stand once the refresh has ended.
		final SeaPhoneBookAdapter rows = (SeaPhoneBookAdapter) book.getRefreshableView().getAdapter();
		book.setRefreshing();
		// Polls until the pull-to-refresh reports it has finished reloading.
		waitUntil(() -> !book.isRefreshing());
		// Position count - 1 is the last row; it is built fresh (null convertView) and must still
		// hold the contact count after the reload.
		assertTrue(texts(rows.getView(rows.getCount() - 1, null, book)).toString().contains("位联系人"));
		// its search row searches the friends: a name no friend has, searched twice, is told once
		book.getRefreshableView().getWrappedList().performItemClick(null, 1, 0);
		ShadowLooper.idleMainLooper();
		EditText keyword = (EditText) main.findViewById(R.id.search_keyword);
		keyword.setText("Zed");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The same search runs twice; a frequency of 1 below means the second run replaces the "no
		// results" row and does not add another.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, Collections.frequency(texts(main.findViewById(R.id.search_result_rl)), "暂无搜索结果"));
		// Back closes the open search before the organisation tab is checked.
		main.onBackPressed();
		// the organisation tab lists the user's organisation, marked as its licence is
		waitForText(root, "(授权已过期)Example Organisation");
		tabs.getChildAt(3).performClick();
		ShadowLooper.idleMainLooper();
		// the chosen tab is told apart by its colour; the header's add button and the demo federation's strip read their words
		assertEquals(main.getResources().getColor(R.color.main_tabbar_text_press_bg), ((TextView) tabs.getChildAt(3)).getCurrentTextColor());
		assertTrue(shows(main.findViewById(R.id.ui_navigation_header), "添加"));
		View join = main.findViewById(R.id.ad_company_img);
		// The join image must fill its parent's full height, not only appear in it.
		assertTrue(shows((View) join.getParent(), "加入示范联合会") && join.getHeight() == ((View) join.getParent()).getHeight());

		// "setting" on the me tab opens the settings screen
		assertTrue(shows(main.findViewById(R.id.textview_setting), "设置"));
		main.findViewById(R.id.textview_setting).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// Other activities may have been started earlier by the tab clicks; these are skipped
		// until the settings screen is found, and the loop also ends on null.
		while (started != null && !SeaSettingActivity.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedActivity();
		}
		SeaSettingActivity settings = Robolectric.buildActivity(SeaSettingActivity.class, started).setup().get();
		assertTrue(settings.findViewById(R.id.textview_logout).isShown());
	}

	@Test(timeout = 60000)
	public void theChatSearchFindsAGroupAndTheLockPatternAsksForThePassword() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		SeaStore.aliceAndHerFriendBob();
		SeaChatMessageGroupInfoImpl group = new SeaChatMessageGroupInfoImpl();
		group.messagegroupid = 9;
		group.messagegroupname = "Sailing club";
		// Stored before the main screen is built, so the chat list can load the group when the
		// screen sets up.
		DBHelper.getInstance().getProvider(ISeaChatMessageGroupProvider.class)
				.updateChatMessageGroupInfos(Collections.singletonList(group));
		SeaMainActivity main = Robolectric.buildActivity(SeaMainActivity.class, new Intent(app, SeaMainActivity.class))
				.setup().get();
		ListView chats = ((PullToRefreshSwipeMenuListView) main.findViewById(R.id.listview_chat)).getRefreshableView();
		// Waits up to 200 × 50 ms = 10 s for at least two items; item 1 is then clicked as the
		// search row.
		for (int i = 0; i < 200 && chats.getAdapter().getCount() < 2; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}

		// the chat list's search row opens the search over chats, groups and friends
		chats.performItemClick(chats.getChildAt(1), 1, 1);
		EditText keyword = (EditText) main.findViewById(R.id.search_keyword);
		keyword.setText("Sail");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForText(main.findViewById(R.id.search_result_rl), "Sailing club");
		main.onBackPressed();
		// Leaving the search hides its view entirely (GONE), not just its results.
		assertEquals(View.GONE, main.findViewById(R.id.searchView).getVisibility());

		// settings: the lock pattern is set up once the password is given
		Activity settings = Robolectric.buildActivity(SeaSettingActivity.class, new Intent(app, SeaSettingActivity.class))
				.setup().get();
		assertTrue(shows(settings.findViewById(R.id.textview_lockpattern_setting), "手势密码"));
		settings.findViewById(R.id.textview_lockpattern_setting).performClick();
		ShadowLooper.idleMainLooper();
		Dialog asked = ShadowDialog.getLatestDialog();
		assertTrue(texts(asked.getWindow().getDecorView()).contains("请输入您的帐号密码"));
		((EditText) asked.findViewById(R.id.add_content_et)).setText("alice123");
		asked.findViewById(R.id.okBtn).performClick();
		// Polls up to 10 s; any started activity other than the lock pattern setup is discarded
		// and the polling goes on, so only that screen ends the loop early.
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			started = shadowOf(app).getNextStartedActivity();
			if (started != null && !SetupLockPatternActivity.class.getName().equals(started.getComponent().getClassName())) {
				started = null;
			}
		}
		assertNotNull("the lock pattern setup did not open", started);
	}
}
