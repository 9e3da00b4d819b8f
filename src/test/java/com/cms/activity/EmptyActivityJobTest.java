/*
 * Checks the member-news shell. It seeds two news items through ScreenDriver.seedAsBob and opens
 * EmptyActivity with the title the menu uses. It waits for the list's adapter, taps the first news
 * item and checks the web-page intent it starts. It then opens the search screen from the shell's
 * quick-search button and checks that only the matching item is listed.
 */
package com.cms.activity;

import static com.cms.activity.ScreenDriver.seedAsBob;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.community_versign.MemberNewsSearchActivity;
import com.cms.activity.corporate_club_versign.ShowWebViewActivity;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.MemberNewInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The member news job: the news list in its shell, a news item opening its web page, and the
 * search screen's results (the news holding its keyword), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class EmptyActivityJobTest {

	@After
	public void logout() {
		// Closes the shared connection so the next test logs in afresh.
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theNewsListOpensAnItemAndSearches() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// Seeds the first item with id 401 and the second with id 402; only the first title
		// contains "office".
		seedAsBob("mos:iq:membernews", "<membernews><membernew newsid=\"401\" enterpriseid=\"1\" enterprisename=\"Example\""
				+ " title=\"New office\" describe=\"We moved\" createtime=\"2026-12-01 10:00:00\"/><membernew newsid=\"402\""
				+ " enterpriseid=\"1\" enterprisename=\"Example\" title=\"Spring fair\" describe=\"Come along\""
				+ " createtime=\"2026-11-30 10:00:00\"/></membernews>");

		// as the menu opens member news
		EmptyActivity shell = Robolectric.buildActivity(EmptyActivity.class, new Intent().putExtra("title", "会员动态")).setup().get();
		final ListView news = ((PullToRefreshListView) shell.findViewById(R.id.pulllistview_ask)).getRefreshableView();
		// Waits for at least four adapter entries; position 1 holds the first news item, as the
		// next line checks.
		waitUntil(() -> news.getAdapter() != null && news.getAdapter().getCount() >= 4);
		assertEquals("New office", ((MemberNewInfo) news.getAdapter().getItem(1)).getTitle());
		// A null view and id 0 are passed, so the item listener has to go by the position alone.
		news.performItemClick(null, 1, 0);
		Intent page = shadowOf(shell).getNextStartedActivity();
		assertEquals(ShowWebViewActivity.class.getName(), page.getComponent().getClassName());
		// 401 is the id of the first seeded item, the one at position 1.
		assertEquals(401, page.getIntExtra("newsid", 0));

		shell.findViewById(R.id.quickSearchBtn).performClick();
		Intent search = shadowOf(shell).getNextStartedActivity();
		final MemberNewsSearchActivity searching = Robolectric.buildActivity(MemberNewsSearchActivity.class, search).setup().get();
		((EditText) searching.findViewById(R.id.search_keyword_et)).setText("office");
		searching.findViewById(R.id.btnEnter).performClick();
		// The result list is looked up only after it exists, which happens once the search has
		// been entered.
		waitUntil(() -> searching.findViewById(R.id.pulllistview_ask) != null);
		final ListView results = ((PullToRefreshListView) searching.findViewById(R.id.pulllistview_ask)).getRefreshableView();
		waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() >= 3);
		// only the news that holds the keyword
		assertEquals(3, results.getAdapter().getCount());
		assertEquals("New office", ((MemberNewInfo) results.getAdapter().getItem(1)).getTitle());
	}
}
