package com.cms.activity;

import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.seedAsBob;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshStickyListView;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.model.ForumSectionImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.xmpp.XmppManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The forum job: the forum's groups and sections, a section's subjects, a new subject, the
 * replies of a subject with a new reply, and a vote started on it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ForumActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aSubjectIsAddedRepliedToAndGetsAVote() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// a group and a section the administrator made, and a subject of alice's in it
		seedAsBob("mos:iq:forumgroup", "<forumgroups><forumgroup groupid=\"7\" groupname=\"Talk\" sort=\"1\""
				+ " updatetime=\"2026-12-01 10:00:00.000\"/></forumgroups>");
		seedAsBob("mos:iq:forum", "<forums><forum forumid=\"9\" groupid=\"7\" forumname=\"Coffee\" sort=\"1\""
				+ " updatetime=\"2026-12-01 10:00:00.000\"/></forums>");
		seedAsBob("mos:iq:forumthread", "<forumthreads forumid=\"9\"><forumthread threadid=\"901\" forumid=\"9\" title=\"Beans\""
				+ " contents=\"Which beans?\" userid=\"1\" createdate=\"2026-12-02 10:00:00.000\""
				+ " updatetime=\"2026-12-02 10:00:00.000\"/></forumthreads>");

		// the forum opens on its groups, each followed by its sections (row 0 is the pull header)
		ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(displays(forum.findViewById(R.id.ui_navigation_header), "论坛"));
		final ListView sections = ((PullToRefreshListView) forum.findViewById(R.id.forum_list)).getRefreshableView();
		waitUntil(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 3);
		assertEquals("Coffee", ((ForumSectionImpl) sections.getAdapter().getItem(2)).getForumName());
		sections.performItemClick(null, 2, 0);

		ForumSectionSubjectActivity section = Robolectric.buildActivity(ForumSectionSubjectActivity.class,
				shadowOf(forum).getNextStartedActivity()).setup().get();
		final ListView subjects = ((PullToRefreshSwipeMenuListView) section.findViewById(R.id.forum_subject_plv)).getRefreshableView();
		// the subject, then the footer row
		waitUntil(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 3);
		assertEquals("Beans", ((ForumSubjectInfoImpl) subjects.getAdapter().getItem(1)).getTitle());

		// the header's 发帖 opens the editor
		View post = ((UIHeaderBarView) section.findViewById(R.id.ui_navigation_header)).getButtonLast();
		assertTrue(ScreenDriver.shows(post, "发帖") && post.getWidth() > 0);
		post.performClick();
		final ForumAddSubjectActivity adder = Robolectric.buildActivity(ForumAddSubjectActivity.class,
				shadowOf(section).getNextStartedActivity()).setup().get();
		((EditText) adder.findViewById(R.id.forum_title_et)).setText("Milk");
		((EditText) adder.findViewById(R.id.worktask_new_content)).setText("Oat or cow?");
		adder.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> adder.isFinishing());
		// the section's list reloads with the new subject first
		waitUntil(() -> subjects.getAdapter().getCount() == 4);
		assertEquals("Milk", ((ForumSubjectInfoImpl) subjects.getAdapter().getItem(1)).getTitle());

		subjects.performItemClick(null, 2, 0);
		ForumPostsActivity posts = Robolectric.buildActivity(ForumPostsActivity.class,
				shadowOf(section).getNextStartedActivity()).setup().get();
		assertEquals("Beans", ((UIHeaderBarView) posts.findViewById(R.id.ui_navigation_header)).getTitle());
		final ListView replies = ((PullToRefreshStickyListView) posts.findViewById(R.id.forum_posts_plv)).getRefreshableView().getWrappedList();
		waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
		// its floating jump buttons read their words, each picture spanning its word
		View top = posts.findViewById(R.id.comment_to_top_iv), bottom = posts.findViewById(R.id.comment_to_bottom_iv);
		assertTrue(displays((View) top.getParent(), "回到顶部") && top.getWidth() == ((View) top.getParent()).getWidth());
		assertTrue(displays((View) bottom.getParent(), "到底部") && bottom.getWidth() == ((View) bottom.getParent()).getWidth());
		// the reply bar lies on screen below the posts: its box, and 发送 once a reply is typed there
		((EditText) posts.findViewById(R.id.reply_content_et)).setText("Arabica");
		shadowOf(Looper.getMainLooper()).idle();
		Rect seen = new Rect();
		assertTrue(posts.findViewById(R.id.reply_content_et).getGlobalVisibleRect(seen) && seen.height() > 0);
		assertTrue(displays(posts.findViewById(R.id.sendIvBtn), "发送") && posts.findViewById(R.id.sendIvBtn).getGlobalVisibleRect(seen));
		ScreenDriver.reply(posts, "Arabica");
		waitUntil(() -> replies.getAdapter().getCount() == 3);
		// a second reply: each on its own floor below the subject's 楼主
		ScreenDriver.reply(posts, "Robusta");
		waitUntil(() -> replies.getAdapter().getCount() == 4 && displays(replies, "2楼") && displays(replies, "Robusta"));
		posts.findViewById(R.id.comment_to_bottom_iv).performClick();
		waitUntil(() -> displays(replies, "1楼") && displays(replies, "Arabica"));
		posts.findViewById(R.id.comment_to_top_iv).performClick();
		// the section's list counts them
		sections.performItemClick(null, 2, 0);
		final ListView counted = ((PullToRefreshSwipeMenuListView) Robolectric.buildActivity(ForumSectionSubjectActivity.class,
				shadowOf(forum).getNextStartedActivity()).setup().get().findViewById(R.id.forum_subject_plv)).getRefreshableView();
		waitUntil(() -> counted.getAdapter() != null && displays(counted, "2个回复"));

		// the subject's author starts a vote from its first row
		waitUntil(() -> posts.findViewById(R.id.assocication_create_vote) != null);
		posts.findViewById(R.id.assocication_create_vote).performClick();
		Intent start = shadowOf(posts).getNextStartedActivity();
		assertEquals(901, start.getIntExtra("voteThreadId", 0));
		final ForumCreateVoteActivity vote = Robolectric.buildActivity(ForumCreateVoteActivity.class, start).setup().get();
		((EditText) vote.findViewById(R.id.etTitle)).setText("Roast?");
		LinearLayout choices = (LinearLayout) vote.findViewById(R.id.moreChoice);
		((EditText) ((LinearLayout) choices.getChildAt(0)).getChildAt(0)).setText("Light");
		((EditText) ((LinearLayout) choices.getChildAt(1)).getChildAt(0)).setText("Dark");
		((TextView) vote.findViewById(R.id.etStartTime)).setText("2026-12-01 08:00");
		((TextView) vote.findViewById(R.id.etEndTime)).setText("2099-12-01 08:00");
		vote.findViewById(R.id.btnSave).performClick();
		waitUntil(() -> vote.isFinishing());
		// the posts screen shows the vote
		waitUntil(() -> displays(posts.getWindow().getDecorView(), "Roast?"));
		// its options one under the other, and a submit button that says so
		shadowOf(Looper.getMainLooper()).idle();
		int[] light = new int[2], dark = new int[2];
		containing(posts.getWindow().getDecorView(), "Light").getLocationInWindow(light);
		containing(posts.getWindow().getDecorView(), "Dark").getLocationInWindow(dark);
		assertTrue(dark[1] > light[1]);
		assertTrue(displays(posts.findViewById(R.id.btnSave), "提交"));

		// offline (no server where the refresh logs in again), a pull-down keeps the replies it has
		final int shown = replies.getAdapter().getCount();
		XmppManager.getInstance().getConnection().disconnect();
		SharedPreferencesUtils.getInstance(posts).saveParam("MOBILE_PORT", "1");
		final PullToRefreshStickyListView pulled = (PullToRefreshStickyListView) posts.findViewById(R.id.forum_posts_plv);
		pulled.setRefreshing();
		waitUntil(() -> !pulled.isRefreshing());
		assertEquals(shown, replies.getAdapter().getCount());
	}
}
