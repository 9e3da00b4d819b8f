package com.cms.activity.activity_myspace;

import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.seed;
import static com.cms.activity.ScreenDriver.seedAsBob;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.MyArticleInfoImpl;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.xmpp.XmppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The my-space job: the user's own space with its articles, a new article, and an article's
 * detail with a praise, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MySpaceActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theSpaceShowsItsArticlesAndANewOne() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// before she writes any, her space invites her to write the first one
		MySpaceActivity empty = Robolectric.buildActivity(MySpaceActivity.class, new Intent().putExtra("userid", 1)).setup().get();
		final ListView none = ((PullToRefreshListView) empty.findViewById(R.id.listArticle)).getRefreshableView();
		waitUntil(() -> none.getAdapter() != null && none.getAdapter().getCount() > 1
				&& none.getAdapter().getView(1, null, none).findViewById(R.id.tip_text).getVisibility() == View.VISIBLE);

		// an article of hers and one of Bob's, each sent as the publish screen sends one (the server numbers them)
		seed("<query xmlns=\"mos:iq:userarticle\"><articles isadd=\"1\"><article title=\"Diary\" contents=\"Day one\""
				+ " experience=\"Worth sharing\"/></articles></query>");
		seedAsBob("mos:iq:userarticle", "<articles isadd=\"1\"><article title=\"Not mine\" contents=\"Bob's\"/></articles>");

		// as the "me" page opens the user's own space
		Intent intent = new Intent().putExtra("userid", 1);
		MySpaceActivity space = Robolectric.buildActivity(MySpaceActivity.class, intent).setup().get();
		final ListView articles = ((PullToRefreshListView) space.findViewById(R.id.listArticle)).getRefreshableView();
		// the profile row, the user's own article (not bob's), the footer
		waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 4);
		assertEquals("Alice", ((MyDetailInfoImpl) articles.getAdapter().getItem(1)).getUserName());
		assertEquals("Diary", ((MyArticleInfoImpl) articles.getAdapter().getItem(2)).getTitle());

		UIHeaderBarView header = (UIHeaderBarView) space.findViewById(R.id.ui_navigation_header);
		assertTrue(displays(header, "个人空间") && displays(header, "发布"));
		header.getButtonLast().performClick();
		final MySpacePublishArticleActivity publish = Robolectric.buildActivity(MySpacePublishArticleActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		((EditText) publish.findViewById(R.id.etTitle)).setText("Trip");
		((EditText) publish.findViewById(R.id.worktask_new_content)).setText("To the sea");
		publish.findViewById(R.id.btnSave).performClick();
		waitUntil(() -> publish.isFinishing());
		// pulled down, the space shows it first
		((PullToRefreshListView) space.findViewById(R.id.listArticle)).setRefreshing();
		waitUntil(() -> articles.getAdapter().getCount() == 5);
		assertEquals("Trip", ((MyArticleInfoImpl) articles.getAdapter().getItem(2)).getTitle());

		articles.performItemClick(null, 3, 0);
		final MySpaceAriticleDetailActivity detail = Robolectric.buildActivity(MySpaceAriticleDetailActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		waitUntil(() -> displays(detail.getWindow().getDecorView(), "Diary"));
		// a shared article shows its note above the inset article
		assertTrue(displays(detail.getWindow().getDecorView(), "Worth sharing"));
		// its header has a title, and its owner's delete has a word
		assertTrue(displays(detail.findViewById(R.id.ui_navigation_header), "文章详情") && displays(detail.findViewById(R.id.deleteLayout), "删除"));
		detail.findViewById(R.id.parsiseLayout).performClick();
		waitUntil(() -> "1".equals(((TextView) detail.findViewById(R.id.tvPraise)).getText().toString()));

		// an article with a web address shows the address as a link
		seed("<query xmlns=\"mos:iq:userarticle\"><articles isadd=\"1\"><article title=\"Links\" contents=\"See www.example.com\"/></articles></query>");
		((PullToRefreshListView) space.findViewById(R.id.listArticle)).setRefreshing();
		waitUntil(() -> articles.getAdapter().getCount() == 6);
		articles.performItemClick(null, 2, 0);
		final MySpaceAriticleDetailActivity links = Robolectric.buildActivity(MySpaceAriticleDetailActivity.class,
				shadowOf(space).getNextStartedActivity()).setup().get();
		final TextView content = (TextView) links.findViewById(R.id.tvArticleContent);
		waitUntil(() -> content.getText().toString().contains("www.example.com"));
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class).length);
	}
}
