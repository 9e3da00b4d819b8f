package com.cms.activity.activity_society;

import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.utils.societytask.SocietyAddMemberTask;
import com.cms.activity.utils.societytask.SocietyCreateTask;
import com.cms.activity.utils.societytask.SocietyTopThreadTask;
import com.cms.activity.utils.societytask.SocietyUserStateTask;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseApplication;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.DBHelper;
import com.cms.db.ISocietyThreadProvider;
import com.cms.db.provider.SocietyThreadProviderImpl;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SocietyInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The societies job: the organisation's society manager makes a society with a member (its
 * detail shows 审核成员 while he applies), the list shows it, its master opens it on its subjects,
 * and a new subject there, opened on its opening post (楼主) and two replies and still listed, set
 * on top and still listed once, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SocietyListActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aSocietyOpensOnItsSubjectsAndGetsANewOne() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// the organisation's society manager may create one: its master Alice, and Bob a member
		SocietyListActivity first = Robolectric.buildActivity(SocietyListActivity.class, new Intent()).setup().get();
		waitUntil(() -> ((UIHeaderBarView) first.findViewById(R.id.ui_navigation_header)).getButtonNext().getVisibility() == View.VISIBLE);
		// its form's 团长 row reads 添加人员, then 修改人员 in its place once one is picked
		((UIHeaderBarView) first.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		SocietyCreateActivity form = Robolectric.buildActivity(SocietyCreateActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		assertTrue(ScreenDriver.worded(form.findViewById(R.id.ivAddUser), "添加人员") && !displays(form.getWindow().getDecorView(), "修改人员"));
		form.findViewById(R.id.ivAddUser).performClick();
		PersonInfo alice = new PersonInfo();
		alice.setUserId(1);
		alice.setUserName("Alice");
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST", new ArrayList<PersonInfo>(List.of(alice))));
		assertTrue(ScreenDriver.worded(form.findViewById(R.id.ivPen), "修改人员") && !displays(form.getWindow().getDecorView(), "添加人员"));
		final AtomicInteger created = new AtomicInteger(-1);
		SocietyInfo chess = new SocietyInfo();
		chess.setSocietyname("Chess");
		chess.setTypeid(1);
		chess.setMaster(1);
		chess.setDisabled(0);
		new SocietyCreateTask(first, result -> created.set(result)).execute(chess);
		waitUntil(() -> created.get() == SocietyCreateTask.CREATE_RESULT_SUCCESS);

		SocietyListActivity listed = Robolectric.buildActivity(SocietyListActivity.class, new Intent()).setup().get();
		final ListView made = ((PullToRefreshSwipeMenuListView) listed.findViewById(R.id.listAssociation)).getRefreshableView();
		waitUntil(() -> made.getAdapter() != null && made.getAdapter().getCount() >= 2);
		// its maker is in it, its president: it counts her, and offers her no 申请加入
		waitUntil(() -> displays(made, "(1人)"));
		assertNull(containing(made, "申请加入"));
		SocietyUserInfo bob = new SocietyUserInfo();
		bob.setSocietyid(((SocietyInfo) made.getAdapter().getItem(1)).getSocietyid());
		bob.setUserid(2);
		bob.setUserstate(1);
		final AtomicBoolean applied = new AtomicBoolean(), joined = new AtomicBoolean();
		new SocietyAddMemberTask(first, result -> applied.set(result)).execute(new ArrayList<SocietyUserInfo>(List.of(bob)));
		waitUntil(() -> applied.get());
		// while it waits, the society's detail shows its president 审核成员
		Intent waiting = new Intent().putExtra(SocietyDetailActivity.SOCIETY, (SocietyInfo) made.getAdapter().getItem(1));
		SocietyDetailActivity examine = Robolectric.buildActivity(SocietyDetailActivity.class, waiting).setup().get();
		waitUntil(() -> displays(examine.findViewById(R.id.root_sv), "审核成员"));
		assertTrue(shows(examine.findViewById(R.id.tvApplyingNum), "1"));
		// his application approved, as the examine list sends it
		bob.setUserstate(4);
		new SocietyUserStateTask(first, result -> joined.set(result)).execute(bob);
		waitUntil(() -> joined.get());

		SocietyListActivity list = Robolectric.buildActivity(SocietyListActivity.class, new Intent()).setup().get();
		final ListView societies = ((PullToRefreshSwipeMenuListView) list.findViewById(R.id.listAssociation)).getRefreshableView();
		waitUntil(() -> societies.getAdapter() != null && societies.getAdapter().getCount() >= 2);
		SocietyInfo chessListed = (SocietyInfo) societies.getAdapter().getItem(1);
		assertEquals("Chess", chessListed.getSocietyname());
		assertTrue(chessListed.getSocietyid() > 0);
		// with its maker, its president, and its member, joined
		assertEquals(2, chessListed.getUsers().size());
		assertEquals(2, chessListed.getUsers().get(0).getUsertype());
		assertEquals(2, chessListed.getUsers().get(1).getUserid());
		assertEquals(4, chessListed.getUsers().get(1).getUserstate());
		// whose row reads his department and duty
		Intent members = new Intent().putExtra(SocietyMemberActivity.SOCIETY_ID, chessListed.getSocietyid());
		SocietyMemberActivity memberList = Robolectric.buildActivity(SocietyMemberActivity.class, members).setup().get();
		waitUntil(() -> displays(memberList.getWindow().getDecorView(), "Sales职员"));
		// and which takes its notices and its logout from this app alone
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (receiver.intentFilter.hasAction("ACTION_NOTIFICATION_SOCIETY") || receiver.intentFilter.hasAction("ACTION_TIRENT_LOGOUT"))
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
		assertTrue(displays(list.findViewById(R.id.ui_navigation_header), "社团"));

		// its master opens it on its subjects
		societies.performItemClick(null, 1, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		SocietyThreadActivity society = Robolectric.buildActivity(SocietyThreadActivity.class, open).setup().get();
		final ListView subjects = ((PullToRefreshSwipeMenuListView) society.findViewById(R.id.listAssociation)).getRefreshableView();
		View post = ((UIHeaderBarView) society.findViewById(R.id.ui_navigation_header)).getButtonLast();
		assertTrue(shows(post, "发帖") && post.getWidth() > 0);
		post.performClick();
		final SocietyAddSubjectActivity adder = Robolectric.buildActivity(SocietyAddSubjectActivity.class,
				shadowOf(society).getNextStartedActivity()).setup().get();
		((EditText) adder.findViewById(R.id.forum_title_et)).setText("Openings");
		((EditText) adder.findViewById(R.id.worktask_new_content)).setText("Which one first?");
		adder.findViewById(R.id.btn_submit).performClick();
		// and confirms it
		waitUntil(() -> adder.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat") != null);
		((DialogFragment) adder.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
				.findViewById(R.id.okBtn).performClick();
		waitUntil(() -> adder.isFinishing());
		waitUntil(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() >= 2);
		assertEquals("Openings", ((SocietyThreadInfoImpl) subjects.getAdapter().getItem(1)).getTitle());
		// listed once: none is on top
		assertEquals(2, subjects.getAdapter().getCount());
		// with new posts stored (as a load keeps them), opened (the server held: no reply stores it again meanwhile), its count of new posts is cleared in the store
		SocietyThreadInfoImpl unread = (SocietyThreadInfoImpl) subjects.getAdapter().getItem(1);
		unread.setNewNums(2);
		SocietyThreadProviderImpl stored = (SocietyThreadProviderImpl) DBHelper.getInstance().getProvider(ISocietyThreadProvider.class);
		TestServer.hold(true);
		try {
			stored.updateSocietyThread(new ArrayList<SocietyThreadInfoImpl>(List.of(unread)));
			// opened, its posts lie above the reply bar, whose box is on screen: its opening post, 楼主, then two replies
			subjects.performItemClick(null, 1, 0);
			assertEquals(0, stored.getSocietyThreadBeforTime(unread.getSocietyid(), null, 10).getList().get(0).getNewNums());
		} finally {
			TestServer.hold(false);
		}
		SocietyPostListActivity posts = Robolectric.buildActivity(SocietyPostListActivity.class, shadowOf(society).getNextStartedActivity()).setup().get();
		Rect seen = new Rect();
		waitUntil(() -> posts.findViewById(R.id.reply_content_et).getGlobalVisibleRect(seen) && seen.height() > 0);
		View thread = posts.findViewById(R.id.posts_ll);
		waitUntil(() -> displays(thread, "楼主") && displays(thread, "Which one first?"));
		for (String reply : new String[] { "e4", "d4" }) {
			EditText box = posts.findViewById(R.id.reply_content_et);
			box.setText(reply);
			posts.findViewById(R.id.sendIvBtn).performClick();
			waitUntil(() -> box.length() == 0 && displays(thread, reply));
		}
		// the later above, the first still below it
		posts.findViewById(R.id.comment_to_bottom_iv).performClick();
		waitUntil(() -> displays(thread, "1楼") && displays(thread, "e4"));
		// opened, it is still listed by its title, seen once
		final ListView again = ((PullToRefreshSwipeMenuListView) Robolectric.buildActivity(SocietyThreadActivity.class, open).setup().get()
				.findViewById(R.id.listAssociation)).getRefreshableView();
		waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2 && ((SocietyThreadInfoImpl) again.getAdapter().getItem(1)).getLooknum() == 1);
		assertEquals("Openings", ((SocietyThreadInfoImpl) again.getAdapter().getItem(1)).getTitle());
		// its row counts its two replies (回复)
		waitUntil(() -> again.findViewById(R.id.tvReplayNum) != null && shows(again.findViewById(R.id.tvReplayNum), "2"));
		// set on top, it is listed once, on top
		SocietyThreadInfoImpl openings = (SocietyThreadInfoImpl) subjects.getAdapter().getItem(1);
		new SocietyTopThreadTask(society, society).execute(openings.getThreadid(), 1);
		waitUntil(() -> ((SocietyThreadInfoImpl) subjects.getAdapter().getItem(1)).getIstop() == 1);
		assertEquals("Openings", ((SocietyThreadInfoImpl) subjects.getAdapter().getItem(1)).getTitle());
		assertEquals(2, subjects.getAdapter().getCount());

		// its 详情 shows its master the rows that add members and list them
		((UIHeaderBarView) society.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		SocietyDetailActivity detail = Robolectric.buildActivity(SocietyDetailActivity.class, shadowOf(society).getNextStartedActivity()).setup().get();
		waitUntil(() -> displays(detail.findViewById(R.id.root_sv), "添加成员"));
		View add = detail.findViewById(R.id.tvAddMemebers);
		assertTrue(shows(add, "添加成员") && add.getHeight() > 0 && shows(detail.findViewById(R.id.llSeeMember), "社团成员"));
		add.performClick();
		assertEquals(SelectUserActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.llSeeMember).performClick();
		assertEquals(SocietyMemberActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
