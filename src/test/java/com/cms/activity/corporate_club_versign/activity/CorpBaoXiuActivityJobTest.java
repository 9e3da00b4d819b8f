/*
 * Drives the corp-club board screens against the test server: it seeds a group, a section and
 * subjects with SET packets, waits until the listeners have stored them locally, then builds each
 * screen with the intent extras a tap would pass and reads its lists, rows and dialogs. The steps
 * depend on each other in order: the subjects screen built early is reused later for posting and
 * deleting, and subject 9 (Broken lift) also serves the reply, edit, search and delete checks. The
 * second test seeds a service-board subject with a reply, deletes the reply through its row menu
 * and then asks the server what remains. The private helpers look subjects up in adapters that
 * also hold other item types, and let the main looper run briefly.
 */
package com.cms.activity.corporate_club_versign.activity;

import static com.cms.activity.ScreenDriver.answered;
import static com.cms.activity.ScreenDriver.ask;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.ScreenDriver.Condition;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.TouchXYRelativeLayout;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.db.provider.CorpBaoXiuSubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuGroupPacket;
import com.cms.xmpp.packet.CorpBaoXiuSectionPacket;
import com.cms.xmpp.packet.CorpBaoXiuSubjectPacket;
import com.cms.xmpp.packet.CorporateServicePostPacket;
import com.cms.xmpp.packet.CorporateServiceSubjectPacket;
import com.cms.xmpp.packet.EveryDayJoinSubjectPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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

/**
 * The corp-club boards through the repairs board: its groups and sections, a section's
 * subjects, a subject's posts and a reply to it, and a new subject posted to the server. The other boards repeat the same screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "h1000dp")
public class CorpBaoXiuActivityJobTest {

	/**
	 * Closes the XMPP connection after each test so the next login starts a new session.
	 */
	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theBoardShowsItsSectionsTheirSubjectsAndPostsANewSubject() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// the users, as the main screen loads them
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// a group, a section and a subject on the server (their replies are stored by the listeners)
		CorpBaoXiuGroupPacket group = new CorpBaoXiuGroupPacket();
		// Each seed packet is typed SET so the server keeps its items; group 5 is the parent that
		// the section below names with setGroupId(5).
		group.setType(IQ.IqType.SET);
		ForumGroupsInfo groups = new ForumGroupsInfo();
		ForumGroupInfo groupInfo = new ForumGroupInfo();
		groupInfo.setGroupId(5);
		groupInfo.setGroupName("Building A");
		groupInfo.setUpdateTime("2026-12-01 10:00:00");
		groups.addGroupInfo(groupInfo);
		group.addItem(groups);
		answered(ask(group));
		CorpBaoXiuSectionPacket section = new CorpBaoXiuSectionPacket();
		section.setType(IQ.IqType.SET);
		ForumSectionsInfo sections = new ForumSectionsInfo();
		ForumSectionInfo sectionInfo = new ForumSectionInfo();
		// Forum id 7 links this section to subject 9, to the new subject posted later and to the
		// server query near the end, which all use forum 7.
		sectionInfo.setForumId(7);
		sectionInfo.setGroupId(5);
		sectionInfo.setForumName("Water");
		sectionInfo.setForumModerators("1");
		sectionInfo.setUpdateTime("2026-12-01 10:00:00");
		sections.addSectionInfo(sectionInfo);
		section.addItem(sections);
		answered(ask(section));
		CorpBaoXiuSubjectPacket subject = new CorpBaoXiuSubjectPacket();
		subject.setType(IQ.IqType.SET);
		ForumSubjectsInfo subjects = new ForumSubjectsInfo();
		ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
		// Thread id 9 is the key the wait below and the editor step use to read this subject back
		// from the local store.
		subjectInfo.setTheradId(9);
		subjectInfo.setForumId(7);
		subjectInfo.setTitle("Broken lift");
		subjectInfo.setContent("Stuck on 3");
		subjectInfo.setUserId(1);
		subjectInfo.setCreateDate("2026-12-01 09:00:00.000");
		subjectInfo.setUpdateTime("2026-12-01 09:00:00.000");
		subjects.addSubjectInfo(subjectInfo);
		subject.addItem(subjects);
		answered(ask(subject));
		// The screens below read from the local store, so this waits until the listeners have
		// written subject 9 and its author, user 1.
		until(new Condition() {
			public boolean holds() {
				return new CorpBaoXiuSubjectProviderImpl().getForumSubjectInfoById(9) != null
						&& DBHelper.getInstance().getProvider(IUserProvider.class).getUserById(1) != null;
			}
		});

		// the board lists the group with its section
		final Activity board = Robolectric.buildActivity(CorpBaoXiuActivity.class, new Intent()).setup().get();
		final PullToRefreshExpandableListView sectionList = (PullToRefreshExpandableListView) board.findViewById(R.id.forum_list);
		// The list has no adapter until the board fills it, so the adapter is polled for before
		// any row is read.
		until(new Condition() {
			public boolean holds() {
				return sectionList.getRefreshableView().getExpandableListAdapter() != null;
			}
		});
		ExpandableListAdapter adapter = sectionList.getRefreshableView().getExpandableListAdapter();
		// Group 0 is Building A, the only group seeded, and its one child must be the Water
		// section.
		assertEquals(1, adapter.getChildrenCount(0));
		CorpBaoXiuSectionImpl water = (CorpBaoXiuSectionImpl) adapter.getChild(0, 0);
		assertEquals("Water", water.getForumName());

		// the section's subjects, as a tap on the section opens them
		Intent intent = new Intent();
		// The section read from the board goes in as the sectionImpl extra, as a tap on its row
		// would pass it; this same intent builds the later subjects screens too.
		intent.putExtra("sectionImpl", water);
		final Activity subjectsScreen = Robolectric.buildActivity(CorpBaoXiuSectionSubjectActivity.class, intent).setup().get();
		final PullToRefreshSwipeMenuListView subjectList = (PullToRefreshSwipeMenuListView) subjectsScreen.findViewById(R.id.forum_subject_plv);
		until(new Condition() {
			public boolean holds() {
				return titleShown(subjectList.getRefreshableView().getAdapter(), "Broken lift");
			}
		});

		// the subject's posts, and a reply to it (as the reply bar sends it) shown among them
		Intent postsIntent = new Intent();
		// Takes the adapter's item at position 1 as Broken lift; the adapter holds more than
		// subjects, which is why indexOf and titleShown check each item's type.
		postsIntent.putExtra("subjectImpl", (CorpBaoXiuSubjectInfoImpl) subjectList.getRefreshableView().getAdapter().getItem(1));
		final CorpBaoXiuPostsActivity posts = Robolectric.buildActivity(CorpBaoXiuPostsActivity.class, postsIntent).setup().get();
		until(new Condition() {
			public boolean holds() {
				return hasText(posts.getWindow().getDecorView(), "Stuck on 3");
			}
		});
		// Sends the reply as the reply bar would, with its text and a null second argument, then
		// waits for the text to be drawn.
		posts.submitReply("Fixed now", null);
		until(new Condition() {
			public boolean holds() {
				return hasText(posts.getWindow().getDecorView(), "Fixed now");
			}
		});
		// the reply's time stands above its text, not drawn over it
		idle();
		View said = containing(posts.getWindow().getDecorView(), "Fixed now");
		View row = said;
		// Climbs from the reply's text to the nearest ancestor holding a time_tv, which is the
		// reply's row; the loop relies on such an ancestor existing.
		while (row.findViewById(R.id.time_tv) == null) {
			row = (View) row.getParent();
		}
		View time = row.findViewById(R.id.time_tv);
		int[] timeAt = new int[2], saidAt = new int[2];
		time.getLocationOnScreen(timeAt);
		said.getLocationOnScreen(saidAt);
		// The time's bottom edge must not pass the text's top; for example, a time at y 100 with
		// height 20 needs the text at y 120 or below.
		assertTrue(timeAt[1] + time.getHeight() <= saidAt[1]);

		// a new subject in the section, by the header's 发帖, reaches the server
		View post = ((UIHeaderBarView) subjectsScreen.findViewById(R.id.ui_navigation_header)).getButtonLast();
		assertTrue(ScreenDriver.shows(post, "发帖") && post.getWidth() > 0);
		post.performClick();
		// ScreenDriver.next yields the intent the 发帖 tap started, so the editor is built from what
		// the subjects screen actually sent.
		final Activity editor = Robolectric.buildActivity(CorpBaoXiuAddSubjectActivity.class, ScreenDriver.next(subjectsScreen)).setup().get();
		idle();
		((EditText) editor.findViewById(R.id.forum_title_et)).setText("Leak in the hall");
		((EditText) editor.findViewById(R.id.subject_ll).findViewById(R.id.worktask_new_content)).setText("The pipe drips");
		// The editor finishing is the sign that submission is done, so only then is the server
		// asked for the section's subjects.
		editor.findViewById(R.id.btn_submit).performClick();
		until(new Condition() {
			public boolean holds() {
				return editor.isFinishing();
			}
		});
		// A query with no type set asks for forum 7's subjects; the reply's first item holds them
		// in order, Broken lift at index 0 and the new subject at index 1.
		CorpBaoXiuSubjectPacket query = new CorpBaoXiuSubjectPacket();
		ForumSubjectsInfo inSection = new ForumSubjectsInfo();
		inSection.setForumId(7);
		query.addItem(inSection);
		ForumSubjectsInfo kept = ((CorpBaoXiuSubjectPacket) answered(ask(query))).getItems().get(0);
		assertEquals(2, kept.getSubjectInfos().size());
		assertEquals("Leak in the hall", kept.getSubjectInfos().get(1).getTitle());
		assertEquals("The pipe drips", kept.getSubjectInfos().get(1).getContent());
		// the subject replied to counts its reply (留言)
		assertEquals(1, kept.getSubjectInfos().get(0).getPostNum());

		// a subject whose update time has no seconds shows no date, not the date its row view showed before
		CorpBaoXiuSubjectPacket undated = new CorpBaoXiuSubjectPacket();
		undated.setType(IQ.IqType.SET);
		ForumSubjectsInfo undatedSubjects = new ForumSubjectsInfo();
		ForumSubjectInfo undatedInfo = new ForumSubjectInfo();
		// Thread 90 is a new id in the same forum 7, so the reopened subjects screen lists it next
		// to Broken lift.
		undatedInfo.setTheradId(90);
		undatedInfo.setForumId(7);
		undatedInfo.setTitle("Door jammed");
		undatedInfo.setContent("Room 12");
		undatedInfo.setUserId(1);
		undatedInfo.setCreateDate("2026-12-02 09:00");
		undatedInfo.setUpdateTime("2026-12-02 09:00");
		undatedSubjects.addSubjectInfo(undatedInfo);
		undated.addItem(undatedSubjects);
		answered(ask(undated));
		final Activity again = Robolectric.buildActivity(CorpBaoXiuSectionSubjectActivity.class, intent).setup().get();
		final PullToRefreshSwipeMenuListView againList = (PullToRefreshSwipeMenuListView) again.findViewById(R.id.forum_subject_plv);
		until(new Condition() {
			public boolean holds() {
				return titleShown(againList.getRefreshableView().getAdapter(), "Door jammed");
			}
		});
		ListAdapter rows = againList.getRefreshableView().getAdapter();
		// Builds Broken lift's row fresh and checks it shows a date, then passes that same view as
		// convertView for Door jammed, so a date left over from the first bind would remain as
		// non-empty text.
		View reused = rows.getView(indexOf(rows, "Broken lift"), null, againList.getRefreshableView());
		TextView date = (TextView) reused.findViewById(R.id.reply_date_tv);
		assertTrue(date.getText().length() > 0);
		rows.getView(indexOf(rows, "Door jammed"), reused, againList.getRefreshableView());
		assertEquals("", date.getText().toString());

		// on the gatherings board (每日一聚) a subject made today, its time without milliseconds, is marked as today's
		EveryDayJoinSubjectPacket gathering = new EveryDayJoinSubjectPacket();
		gathering.setType(IQ.IqType.SET);
		ForumSubjectsInfo gatherings = new ForumSubjectsInfo();
		ForumSubjectInfo gatheringInfo = new ForumSubjectInfo();
		gatheringInfo.setTheradId(91);
		gatheringInfo.setForumId(8);
		gatheringInfo.setTitle("Lunch together");
		gatheringInfo.setContent("At noon");
		gatheringInfo.setUserId(1);
		// The current time, formatted with seconds but no milliseconds, makes this subject one
		// created today.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		gatheringInfo.setCreateDate(now);
		gatheringInfo.setUpdateTime(now);
		gatherings.addSubjectInfo(gatheringInfo);
		gathering.addItem(gatherings);
		answered(ask(gathering));
		EveryDayJoinSectionImpl lunch = new EveryDayJoinSectionImpl();
		// Forum id 8 matches the gathering subject's forum, so this section's screen lists it.
		lunch.setForumId(8);
		lunch.setForumName("Lunch");
		Intent lunchIntent = new Intent();
		lunchIntent.putExtra("sectionImpl", lunch);
		final Activity lunches = Robolectric.buildActivity(EveryDayJoinSectionSubjectActivity.class, lunchIntent).setup().get();
		final PullToRefreshSwipeMenuListView lunchList = (PullToRefreshSwipeMenuListView) lunches.findViewById(R.id.forum_subject_plv);
		until(new Condition() {
			public boolean holds() {
				return hasText(lunches.getWindow().getDecorView(), "Lunch together");
			}
		});
		View lunchRow = containing(lunchList.getRefreshableView(), "Lunch together");
		// Climbs from the title's view to the row that holds the day-tip icon, then requires that
		// icon to be visible.
		while (lunchRow.findViewById(R.id.daytip_iv) == null) {
			lunchRow = (View) lunchRow.getParent();
		}
		assertEquals(View.VISIBLE, lunchRow.findViewById(R.id.daytip_iv).getVisibility());

		// the subject's editor counts the letters of the title it holds
		Intent editIntent = new Intent();
		// Passes subject 9 from the local store; its title Broken lift is 6 letters, a space and 4
		// letters, 11 characters, hence the count of 11 expected.
		editIntent.putExtra("subjectInfoImpl", new CorpBaoXiuSubjectProviderImpl().getForumSubjectInfoById(9));
		ActivityController<CorpBaoXiuEditSubjectActivity> edit = Robolectric.buildActivity(CorpBaoXiuEditSubjectActivity.class, editIntent).setup();
		idle();
		assertEquals("已输入11个字", ((TextView) edit.get().findViewById(R.id.title_input_tv)).getText().toString());
		edit.pause().stop().destroy();

		// turned, the section's screen keeps one list of subjects
		final ActivityController<CorpBaoXiuSectionSubjectActivity> turned = Robolectric.buildActivity(CorpBaoXiuSectionSubjectActivity.class, intent).setup();
		until(new Condition() {
			public boolean holds() {
				return titleShown(((PullToRefreshSwipeMenuListView) turned.get().findViewById(R.id.forum_subject_plv)).getRefreshableView().getAdapter(), "Broken lift");
			}
		});
		// recreate tears the activity down and builds it again on the same controller, as a
		// configuration change would; the list is waited for again because the new instance loads
		// on its own.
		turned.recreate();
		until(new Condition() {
			public boolean holds() {
				return titleShown(((PullToRefreshSwipeMenuListView) turned.get().findViewById(R.id.forum_subject_plv)).getRefreshableView().getAdapter(), "Broken lift");
			}
		});
		// subject_ll must hold a single child after the recreate, so only one subjects list is on
		// screen.
		assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.subject_ll)).getChildCount());
		turned.pause().stop().destroy();

		// searched in vain on the sections' page and then on the hot subjects' page, a tap on the
		// found subject opens its posts
		ScreenDriver.seed("<query xmlns=\"mos:iq:repairthreadnew\"><threads><thread threadid=\"9\" forumid=\"7\""
				+ " title=\"Broken lift\" contents=\"Stuck on 3\" userid=\"1\" createdate=\"2026-12-01 09:00:00.000\" updatetime=\"2026-12-01 09:00:00.000\"/></threads></query>");
		// The thread list seeded just above gives the board's second page Broken lift to show; the
		// wait below checks the pager displays it before the search starts.
		final Activity searched = Robolectric.buildActivity(CorpBaoXiuActivity.class, new Intent()).setup().get();
		until(new Condition() {
			public boolean holds() {
				return hasText(searched.findViewById(R.id.vp_container), "Broken lift");
			}
		});
		// The keyword lift is searched first on the sections' page, where Water does not match, so
		// the no-result view must appear.
		searched.findViewById(R.id.searchTv).performClick();
		idle();
		final PullToRefreshSwipeMenuListView found = (PullToRefreshSwipeMenuListView) searched.findViewById(R.id.searchList);
		final View none = searched.findViewById(R.id.noResult_tv);
		((EditText) searched.findViewById(R.id.search_keyword)).setText("lift");
		searched.findViewById(R.id.quickSearchBtn).performClick();
		until(new Condition() {
			public boolean holds() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		((ViewPager) searched.findViewById(R.id.vp_container)).setCurrentItem(1);
		// After the pager moves to page 1, the same keyword is searched there, and Broken lift
		// must appear in the search list.
		searched.findViewById(R.id.quickSearchBtn).performClick();
		until(new Condition() {
			public boolean holds() {
				return ScreenDriver.shows(found, "Broken lift");
			}
		});
		ScreenDriver.tapRow(found.getRefreshableView(), "Broken lift");
		// Tapping the found row must start the posts screen for that subject.
		assertEquals(CorpBaoXiuPostsActivity.class.getName(), ScreenDriver.next(searched).getComponent().getClassName());

		// deleting a subject by a long press (删除) takes that subject's row off the list, not the next one
		until(new Condition() {
			public boolean holds() {
				return titleShown(subjectList.getRefreshableView().getAdapter(), "Leak in the hall");
			}
		});
		// The subjects screen built earlier must by now list the new subject too; Broken lift's
		// position is then found by skipping items that are not subjects or have other titles.
		ListAdapter listed = subjectList.getRefreshableView().getAdapter();
		int at = 0;
		while (!(listed.getItem(at) instanceof CorpBaoXiuSubjectInfoImpl) || !"Broken lift".equals(((CorpBaoXiuSubjectInfoImpl) listed.getItem(at)).getTitle())) {
			at++;
		}
		// Calls the long-click listener directly with Broken lift's position as both position and
		// id, and no row view.
		subjectList.getRefreshableView().getOnItemLongClickListener().onItemLongClick(subjectList.getRefreshableView(), null, at, at);
		idle();
		// The action menu is a child fragment of the subjects fragment under the tag showdialog,
		// while the confirmation below sits in that fragment's own manager under
		// DialogFragmentChat.
		Fragment subjectsFragment = ((FragmentActivity) subjectsScreen).getSupportFragmentManager().findFragmentById(R.id.subject_ll);
		ListView menu = (ListView) ((DialogFragment) subjectsFragment.getChildFragmentManager().findFragmentByTag("showdialog"))
				.getDialog().findViewById(R.id.textview_alert_text);
		int delete = 0;
		// Scans the menu's rows until one shows 删除; the loop relies on that row being present.
		while (!ScreenDriver.shows(menu.getChildAt(delete), "删除")) {
			delete++;
		}
		menu.performItemClick(menu.getChildAt(delete), delete, menu.getItemIdAtPosition(delete));
		idle();
		((DialogFragment) subjectsFragment.getFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
				.findViewById(R.id.okBtn).performClick();
		// Waits for Broken lift to leave the list, then requires Leak in the hall to remain, so
		// the removed row is the one pressed and not its neighbour.
		until(new Condition() {
			public boolean holds() {
				return !titleShown(subjectList.getRefreshableView().getAdapter(), "Broken lift");
			}
		});
		assertTrue(titleShown(subjectList.getRefreshableView().getAdapter(), "Leak in the hall"));

		// searched while its sections are still loading, the board still lists its sections
		final Activity early = Robolectric.buildActivity(CorpBaoXiuActivity.class, new Intent()).setup().get();
		// Reads the board's sections fragment by field name and waits until its
		// loadForumSectionTask is set, so the search is started while that load is under way.
		final Object sectionsPage = ScreenDriver.field(early, "forumFragment");
		early.findViewById(R.id.searchTv).performClick();
		((EditText) early.findViewById(R.id.search_keyword)).setText("Water");
		ScreenDriver.until("the sections' load", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ScreenDriver.field(sectionsPage, "loadForumSectionTask") != null;
			}
		});
		early.findViewById(R.id.quickSearchBtn).performClick();
		final PullToRefreshExpandableListView earlySections = (PullToRefreshExpandableListView) early.findViewById(R.id.forum_list);
		until(new Condition() {
			public boolean holds() {
				return earlySections.getRefreshableView().getExpandableListAdapter() != null;
			}
		});
		// Even with the search started mid-load, child 0 of group 0 must still be the Water
		// section.
		assertEquals("Water", ((CorpBaoXiuSectionImpl) earlySections.getRefreshableView().getExpandableListAdapter().getChild(0, 0)).getForumName());
	}

	@Test(timeout = 60000)
	public void deletingMyReplyOnTheServiceBoardKeepsItsSubject() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// a subject of the service board and alice's reply to it
		CorporateServiceSubjectPacket subject = new CorporateServiceSubjectPacket();
		subject.setType(IQ.IqType.SET);
		ForumSubjectsInfo subjects = new ForumSubjectsInfo();
		ForumSubjectInfo subjectInfo = new ForumSubjectInfo();
		// Thread 19 in forum 17 is by user 2, while the reply below is by user 1, so deleting the
		// reply must not touch the subject.
		subjectInfo.setTheradId(19);
		subjectInfo.setForumId(17);
		subjectInfo.setTitle("Parking");
		subjectInfo.setContent("Where to park");
		subjectInfo.setUserId(2);
		subjects.addSubjectInfo(subjectInfo);
		subject.addItem(subjects);
		answered(ask(subject));
		CorporateServicePostPacket reply = new CorporateServicePostPacket();
		reply.setType(IQ.IqType.SET);
		ForumPostsInfo replies = new ForumPostsInfo();
		replies.setThreadId(19);
		ForumPostInfo replyInfo = new ForumPostInfo();
		replyInfo.setPostId(29);
		replyInfo.setThreadId(19);
		replyInfo.setUserid(1);
		replyInfo.setContents("Behind the hall");
		replyInfo.setGlobalno(1);
		replyInfo.setCreatedate("2026-12-01 09:00:00.000");
		replyInfo.setUpdatetime("2026-12-01 09:00:00.000");
		replies.add(replyInfo);
		reply.addItem(replies);
		answered(ask(reply));

		// the reply's menu deletes it (删除, confirmed)
		CorporateServiceSubjectInfoImpl parking = new CorporateServiceSubjectInfoImpl();
		parking.setTheradId(19);
		parking.setForumId(17);
		parking.setTitle("Parking");
		parking.setContent("Where to park");
		parking.setUserId(2);
		final FragmentActivity posts = Robolectric.buildActivity(CorporateServicePostsActivity.class, new Intent().putExtra("subjectImpl", parking)).setup().get();
		until(new Condition() {
			public boolean holds() {
				return hasText(posts.getWindow().getDecorView(), "Behind the hall");
			}
		});
		View row = containing(posts.getWindow().getDecorView(), "Behind the hall");
		// Climbs to the TouchXYRelativeLayout that is the reply's row; a click on it opens the
		// row's menu in a popup window.
		while (!(row instanceof TouchXYRelativeLayout)) {
			row = (View) row.getParent();
		}
		row.performClick();
		// The latest popup is that menu; its delete entry raises a confirmation dialog under the
		// tag DialogFragmentChat.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textview_content_menu_delete).performClick();
		idle();
		((DialogFragment) posts.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog().findViewById(R.id.okBtn).performClick();
		// Any tip beginning with 操作 ends the wait, whether success or failure, and the assert then
		// requires the success text.
		until(new Condition() {
			public boolean holds() {
				return ScreenDriver.tip() != null && ScreenDriver.tip().startsWith("操作");
			}
		});
		assertEquals("操作成功", ScreenDriver.tip());

		// the server drops the reply alone: the subject stays
		CorporateServicePostPacket postsQuery = new CorporateServicePostPacket();
		ForumPostsInfo ofSubject = new ForumPostsInfo();
		ofSubject.setThreadId(19);
		postsQuery.addItem(ofSubject);
		// Queries with no type set: thread 19 must have no posts left, while forum 17 must still
		// hold its one subject.
		assertEquals(0, ((CorporateServicePostPacket) answered(ask(postsQuery))).getItems().get(0).getPostInfos().size());
		CorporateServiceSubjectPacket subjectsQuery = new CorporateServiceSubjectPacket();
		ForumSubjectsInfo inSection = new ForumSubjectsInfo();
		inSection.setForumId(17);
		subjectsQuery.addItem(inSection);
		assertEquals(1, ((CorporateServiceSubjectPacket) answered(ask(subjectsQuery))).getItems().get(0).getSubjectInfos().size());
	}

	/**
	 * Returns the first position whose item is a subject with this title, or -1 if there is none;
	 * items of other types are skipped.
	 */
	private static int indexOf(ListAdapter adapter, String title) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof CorpBaoXiuSubjectInfoImpl && title.equals(((CorpBaoXiuSubjectInfoImpl) item).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A null adapter, as before the list is filled, counts as not shown, so the callers' waits
	 * keep polling instead of failing.
	 */
	private static boolean titleShown(ListAdapter adapter, String title) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof CorpBaoXiuSubjectInfoImpl && title.equals(((CorpBaoXiuSubjectInfoImpl) item).getTitle())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs main-looper work due within 100 ms, then sleeps 30 ms so background threads have time
	 * to post their results.
	 */
	private static void idle() throws InterruptedException {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Thread.sleep(30);
	}
}
