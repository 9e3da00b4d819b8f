package com.cms.activity.activity_colleaguecircle;

import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.seedAsBob;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.ArticleCommentInfoImpl;
import com.cms.db.model.ColleagueCircleArticleInfoImpl;
import com.cms.xmpp.XmppManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The member circle job: the circle's articles, a new article, and an article's detail with a
 * praise and a comment, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ColleagueCircleActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void anArticleIsPublishedPraisedAndCommented() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the members, as the main screen loads them
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// bob's article with a picture he uploaded, sent as the publish screen sends one (no id: the server numbers it)
		RequestBody picture = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", "photo.png", RequestBody.create(MediaType.parse("image/png"), new byte[] { 1 })).build();
		String uploaded = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + TestServer.httpPort
				+ "/Attachment/UploadFile").post(picture).build()).execute().body().string();
		seedAsBob("mos:iq:userarticle", "<articles isadd=\"1\"><article userid=\"2\" title=\"Hello\" contents=\"First day\" attids=\""
				+ JSON.parseObject(uploaded).getJSONArray("Data").getJSONObject(0).getString("Id") + "\"/></articles>");

		ColleagueCircleActivity circle = Robolectric.buildActivity(ColleagueCircleActivity.class, new Intent()).setup().get();
		final ListView articles = ((PullToRefreshListView) circle.findViewById(R.id.listArticle)).getRefreshableView();
		waitUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 3);
		assertEquals("Hello", ((ColleagueCircleArticleInfoImpl) articles.getAdapter().getItem(1)).getTitle());

		// the header names the circle, and its publish button shows its word
		UIHeaderBarView header = (UIHeaderBarView) circle.findViewById(R.id.ui_navigation_header);
		assertTrue(displays(header, "同事圈") && displays(header, "发布"));
		header.getButtonLast().performClick();
		final ColleagueCriclePublishArticleActivity publish = Robolectric.buildActivity(ColleagueCriclePublishArticleActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		((EditText) publish.findViewById(R.id.etTitle)).setText("Lunch");
		((EditText) publish.findViewById(R.id.worktask_new_content)).setText("Noodles at noon");
		publish.findViewById(R.id.btnSave).performClick();
		waitUntil(() -> publish.isFinishing());
		// the list reloads from the newest, the new article first
		waitUntil(() -> articles.getAdapter().getCount() == 4);
		assertEquals("Lunch", ((ColleagueCircleArticleInfoImpl) articles.getAdapter().getItem(1)).getTitle());

		// rows by their positions: the list may be laid out scrolled past its pull header
		waitUntil(() -> articles.getFirstVisiblePosition() <= 1 && articles.getLastVisiblePosition() >= 2);
		// my own article's header offers its edit button with its word
		articles.getChildAt(1 - articles.getFirstVisiblePosition()).findViewById(R.id.main_container).performClick();
		final ColleagueCircleAriticleDetailActivity mine = Robolectric.buildActivity(ColleagueCircleAriticleDetailActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		waitUntil(() -> displays(mine.getWindow().getDecorView(), "Lunch"));
		assertTrue(displays(((UIHeaderBarView) mine.findViewById(R.id.ui_navigation_header)).getButtonLast(), "编辑"));
		articles.getChildAt(2 - articles.getFirstVisiblePosition()).findViewById(R.id.main_container).performClick();
		Intent open = shadowOf(circle).getNextStartedActivity();
		final ColleagueCircleAriticleDetailActivity detail = Robolectric.buildActivity(ColleagueCircleAriticleDetailActivity.class, open).setup().get();
		waitUntil(() -> displays(detail.getWindow().getDecorView(), "Hello"));
		detail.findViewById(R.id.parsiseLayout).performClick();
		waitUntil(() -> "1".equals(((TextView) detail.findViewById(R.id.tvPraise)).getText().toString()));
		detail.findViewById(R.id.commentLayout).performClick();
		((EditText) detail.findViewById(R.id.reply_content_et)).setText("Welcome!");
		detail.findViewById(R.id.sendIvBtn).performClick();
		// the comment is listed under the article
		final ListView comments = (ListView) detail.findViewById(R.id.lvComments);
		waitUntil(() -> comments.getAdapter().getCount() == 1);
		assertEquals("Welcome!", ((ArticleCommentInfoImpl) comments.getAdapter().getItem(0)).getContents());
		// its row reads the author's name over the comment, not squeezed beside it
		waitUntil(() -> comments.getChildCount() == 1 && comments.getChildAt(0).findViewById(R.id.tvComment).isShown());
		int[] name = new int[2], text = new int[2];
		comments.getChildAt(0).findViewById(R.id.tvCommentName).getLocationInWindow(name);
		comments.getChildAt(0).findViewById(R.id.tvComment).getLocationInWindow(text);
		assertTrue(text[1] > name[1]);

		// reopened, the circle keeps the praise and the comment, shows the picture and reads Bob's duty
		ColleagueCircleActivity again = Robolectric.buildActivity(ColleagueCircleActivity.class, new Intent()).setup().get();
		final ListView reread = ((PullToRefreshListView) again.findViewById(R.id.listArticle)).getRefreshableView();
		waitUntil(() -> reread.getAdapter() != null && reread.getAdapter().getCount() == 4 && reread.getLastVisiblePosition() >= 2);
		ColleagueCircleArticleInfoImpl hello = (ColleagueCircleArticleInfoImpl) reread.getAdapter().getItem(2);
		assertEquals("Hello", hello.getTitle());
		assertEquals(1, hello.getPraisecount());
		assertEquals(1, hello.getCommentcount());
		assertEquals(1, hello.getPicAttachList().size());
		assertEquals("(职员)", ((TextView) reread.getChildAt(2 - reread.getFirstVisiblePosition()).findViewById(R.id.dutyName_tv)).getText().toString());

		// a search for Hello finds it alone, and the circle pulled down afterwards shows both articles again
		again.findViewById(R.id.searchTv).performClick();
		waitUntil(() -> again.findViewById(R.id.search_result_rl).findViewById(R.id.listArticle) != null);
		((EditText) again.findViewById(R.id.search_keyword)).setText("Hello");
		again.findViewById(R.id.quickSearchBtn).performClick();
		final ListView found = ((PullToRefreshListView) again.findViewById(R.id.search_result_rl).findViewById(R.id.listArticle)).getRefreshableView();
		waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
		again.findViewById(R.id.cancelTv).performClick();
		final PullToRefreshListView feed = (PullToRefreshListView) again.findViewById(R.id.fragmentReplace).findViewById(R.id.listArticle);
		feed.setRefreshing();
		waitUntil(() -> !feed.isRefreshing());
		assertEquals(4, reread.getAdapter().getCount());
		assertEquals("Lunch", ((ColleagueCircleArticleInfoImpl) reread.getAdapter().getItem(1)).getTitle());
	}
}
