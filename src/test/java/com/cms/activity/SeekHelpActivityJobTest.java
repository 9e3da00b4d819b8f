package com.cms.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.SeekHelpBaseReplyFragment;
import com.cms.adapter.SeekHelpReplyAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpState;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The seek-help job (求助): two calls for help written in the editor show in "my calls for help",
 * and one opens and shows its reply (read back from /api/askhelp/GetAskHelpReplies); bob, the one asked, finds
 * both in his list and accepts one, which reopens accepted for him and reads 已接受 in hers; a call for
 * help made to the user shows there, opens its detail with the answers the user may give, and
 * takes and shows a reply (whose row is the item layout its adapter casts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SeekHelpActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void listOpenReplyToAndAskForHelp() throws Exception {
		// two calls for help made in the editor, as the list's add button opens it
		for (String title : new String[] { "Printer help", "Scanner help" }) {
			Intent add = new Intent();
			add.putExtra("userId", 1);
			final SeekHelpNewActivity editor = ScreenDriver.open(SeekHelpNewActivity.class, add);
			((EditText) editor.findViewById(R.id.title_et)).setText(title);
			ScreenDriver.until("the editor", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return ((Fragment) ScreenDriver.field(editor, "receiverUserFrg")).isAdded();
				}
			});
			((ContentFragment) ScreenDriver.field(editor, "contentFrg")).getContentEditText().setText("It jams");
			// the row of those asked reads 添加人员, then 修改人员 in its place once Bob is picked
			View people = ((Fragment) ScreenDriver.field(editor, "receiverUserFrg")).getView();
			assertTrue(ScreenDriver.worded(people.findViewById(R.id.add_user_iv), "添加人员"));
			ScreenDriver.pickBob((Fragment) ScreenDriver.field(editor, "receiverUserFrg"));
			assertTrue(ScreenDriver.worded(people.findViewById(R.id.ivPen), "修改人员") && !ScreenDriver.displays(people, "添加人员"));
			ScreenDriver.pickTime(editor, R.id.lastovertime_tv);
			ScreenDriver.send(editor, "求助成功", "<query xmlns=\"mos:iq:askhelpinfo\"><askhelpinfos/></query>", title);
		}

		// bob, the one asked, finds both in his list and accepts one (接受求助, 确定): it reopens accepted
		XmppManager.getInstance().closeConnection();
		TestServer.login(RuntimeEnvironment.getApplication(), "bob", "bob123");
		Intent his = new Intent();
		his.putExtra("moduleid", 15);
		final SeekHelpActivity bobs = ScreenDriver.open(SeekHelpActivity.class, his);
		ScreenDriver.until("bob's list", () -> ScreenDriver.shows(bobs.getWindow().getDecorView(), "Printer help")
				&& ScreenDriver.shows(bobs.getWindow().getDecorView(), "Scanner help"));
		ListView bobsRows = ((PullToRefreshListView) bobs.findViewById(R.id.helps_plv)).getRefreshableView();
		ScreenDriver.tapRow(bobsRows, "Scanner help");
		ActivityController<SeekHelpDetailActivity> askedScreen = ScreenDriver.buildHeld(SeekHelpDetailActivity.class, ScreenDriver.next(bobs));
		final SeekHelpDetailActivity asked = askedScreen.get();
		ScreenDriver.until("the accept", () -> ScreenDriver.shows(asked.getWindow().getDecorView(), "接受求助"));
		ScreenDriver.containing(asked.getWindow().getDecorView(), "接受求助").performClick();
		ScreenDriver.open(SeekHelpDetailMenuActivity.class, ScreenDriver.next(asked)).findViewById(R.id.okBtn).performClick();
		ScreenDriver.until("accepted", () -> "提交成功".equals(ScreenDriver.tip()));
		// the accept screen's refresh of the open details, a second after its tip, runs before any other detail opens
		ScreenDriver.later(2);
		// and he leaves it for his list: a detail left open reloads the same item's replies beside any other, wiping them under its read
		askedScreen.pause().stop().destroy();
		// his list pulled down reads it accepted, and opens it with his answers to an accepted one (the row as the server sends it)
		((PullToRefreshListView) bobs.findViewById(R.id.helps_plv)).setRefreshing();
		ScreenDriver.until("bob's list reading it accepted", () -> ScreenDriver.texts(bobsRows).toString().matches(".*Scanner help, [^()]*\\(已接受\\).*"));
		ScreenDriver.tapRow(bobsRows, "Scanner help");
		ActivityController<SeekHelpDetailActivity> acceptedScreen = ScreenDriver.buildHeld(SeekHelpDetailActivity.class, ScreenDriver.next(bobs));
		final SeekHelpDetailActivity accepted = acceptedScreen.get();
		// loaded, its 操作 shown
		ScreenDriver.until("the accepted call for help", () -> ScreenDriver.shows(accepted.getWindow().getDecorView(), "Scanner help")
				&& accepted.findViewById(R.id.reply_content_et) != null && accepted.findViewById(R.id.reply_content_et).isEnabled()
				&& ScreenDriver.shows(accepted.getWindow().getDecorView(), "操作"));
		assertTrue(ScreenDriver.texts(accepted.getWindow().getDecorView()).toString(), ScreenDriver.shows(accepted.getWindow().getDecorView(), "标记我已完成")
				&& !ScreenDriver.shows(accepted.getWindow().getDecorView(), "接受求助"));
		// he leaves it before alice logs in, as logging out leaves every screen
		acceptedScreen.pause().stop().destroy();
		XmppManager.getInstance().closeConnection();
		TestServer.login(RuntimeEnvironment.getApplication());

		// a call for help bob made to alice, as the server answers it
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:askhelpinfo\"><askhelpinfos isread=\"1\">"
				+ "<askhelpinfo askhelpid=\"9201\" formatidstr=\"H9201\" title=\"Projector broken\" contents=\"Room 2\""
				+ " createdate=\"2026-12-14 09:00:00.000\" updatetime=\"2026-12-14 09:00:00.000\" replydate=\"2026-12-15 18:00:00\""
				+ " finshdate=\"2026-12-16 18:00:00\" state=\"0\"><statetext>新求助</statetext>"
				+ "<askhelpuser askhelpid=\"9201\" userid=\"2\" userrole=\"1\" username=\"Bob\"/>"
				+ "<askhelpuser askhelpid=\"9201\" userid=\"1\" userrole=\"2\" username=\"Alice\"/></askhelpinfo></askhelpinfos></query>");

		Intent mine = new Intent();
		mine.putExtra("moduleid", 15);
		final SeekHelpActivity list = ScreenDriver.open(SeekHelpActivity.class, mine);
		ScreenDriver.until("the row", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(list.getWindow().getDecorView(), "Projector broken");
			}
		});
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "我的求助"));
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "被求助人:Alice"));

		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.helps_plv)).getRefreshableView();
		// alice's own two; one opens and shows its reply
		assertTrue(ScreenDriver.texts(rows).toString(), ScreenDriver.shows(rows, "Printer help") && ScreenDriver.shows(rows, "Scanner help")
				&& !ScreenDriver.texts(rows).toString().contains("(null)"));
		// the one bob accepted reads so
		assertTrue(ScreenDriver.texts(rows).toString(), ScreenDriver.texts(rows).toString().matches(".*Scanner help, [^()]*\\(已接受\\).*"));
		ScreenDriver.tapRow(rows, "Scanner help");
		final ActivityController<SeekHelpDetailActivity> madeScreen = ScreenDriver.buildHeld(SeekHelpDetailActivity.class, ScreenDriver.next(list));
		final SeekHelpDetailActivity made = madeScreen.get();
		ScreenDriver.until("the own call for help", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(made.getWindow().getDecorView(), "Scanner help") && made.findViewById(R.id.reply_content_et) != null;
			}
		});
		// its number and the one asked, as the server made them
		assertTrue(ScreenDriver.texts(made.getWindow().getDecorView()).toString(), ScreenDriver.shows(made.getWindow().getDecorView(), "Bob")
				&& !ScreenDriver.texts(made.getWindow().getDecorView()).toString().contains("(null)"));
		// its replies loaded (none yet): a reply's reload waits for no load running
		repliesLoaded(made);
		ScreenDriver.reply(made, "Still broken");
		ScreenDriver.waitForShownText(made.getWindow().getDecorView(), "Still broken");
		// and left before the next call for help opens: a detail left open takes in the call any other detail reloads
		repliesLoaded(made);
		madeScreen.pause().stop().destroy();

		ScreenDriver.tapRow(rows, "Projector broken");
		final SeekHelpDetailActivity detail = ScreenDriver.openHeld(SeekHelpDetailActivity.class, ScreenDriver.next(list));
		ScreenDriver.until("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(detail.getWindow().getDecorView(), "Projector broken")
						&& detail.findViewById(R.id.reply_content_et) != null;
			}
		});
		// the one asked may accept it or not
		assertTrue(ScreenDriver.shows(detail.getWindow().getDecorView(), "接受求助"));

		repliesLoaded(detail);
		ScreenDriver.reply(detail, "On my way");
		ScreenDriver.waitForShownText(detail.getWindow().getDecorView(), "On my way");
		// under the time the server stamped it with (it came back empty: 未知时间 and no time)
		assertTrue(ScreenDriver.texts(detail.getWindow().getDecorView()).toString(),
				ScreenDriver.texts(detail.getWindow().getDecorView()).toString().matches(".*, \\d\\d:\\d\\d, On my way,.*"));
		String sent = ScreenDriver.ask(IQ.IqType.GET,
				"<query xmlns=\"mos:iq:askhelpreply\"><askhelpreplies askhelpid=\"9201\"/></query>").toXML();
		assertTrue(sent, sent.contains("On my way"));

		// alice accepts it (接受求助, 确定) with the finish time the accept screen offers: the detail then shows that time
		ScreenDriver.containing(detail.getWindow().getDecorView(), "接受求助").performClick();
		SeekHelpDetailMenuActivity accept = ScreenDriver.open(SeekHelpDetailMenuActivity.class, ScreenDriver.next(detail));
		final String finish = ((TextView) accept.findViewById(R.id.lastovertime_tv)).getText().toString();
		assertTrue(finish, finish.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		accept.findViewById(R.id.okBtn).performClick();
		ScreenDriver.later(2);
		ScreenDriver.until("the finish time shown", () -> ScreenDriver.texts(detail.getWindow().getDecorView()).contains(finish));

		// she notes her reply (批注) with an SMS copy: it goes to the one who asked, and the note is sent
		SeekHelpReplyInfoImpl onMyWay = null;
		for (SeekHelpReplyInfoImpl r : ((SeekHelpReplyAdapter) ScreenDriver.field(ScreenDriver.field(detail, "replyFragment"), "replyAdapter")).getList()) {
			onMyWay = "On my way".equals(r.getContent()) ? r : onMyWay;
		}
		Intent note = new Intent();
		note.putExtra("replyInfoImpl", onMyWay);
		final SeekHelpReplyCommentAddActivity noter = ScreenDriver.open(SeekHelpReplyCommentAddActivity.class, note);
		ScreenDriver.until("the SMS row", () -> noter.findViewById(R.id.issendsms_ch) != null);
		((ContentFragment) ScreenDriver.field(noter, "contentFrg")).getContentEditText().setText("Bring a bulb");
		((CheckBox) noter.findViewById(R.id.issendsms_ch)).setChecked(true);
		noter.findViewById(R.id.okBtn).performClick();
		ScreenDriver.until("the note sent", () -> "操作成功".equals(ScreenDriver.tip()) && noter.isFinishing());

		// its reply filters 有人@我 then 带附件的回复, the second picked before the first has loaded (the server held):
		// the second starts its own load, which ends (the first's cancelled load left the replies busy, so the
		// second never started, its spinner turned on and no later filter, pull or reload ran)
		final Object replies = ScreenDriver.field(detail, "replyFragment");
		View filterTab = detail.findViewById(R.id.tv_button_2);
		Object first = null;
		TestServer.hold(true);
		try {
			for (int filter : new int[] { 2, 3 }) {
				PopupWindow shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				filterTab.performClick();
				if (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == shown) {
					// the first tap only selects the reply tab
					filterTab.performClick();
				}
				ListView filters = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
						.getContentView().findViewById(R.id.popup_menu_lv);
				filters.performItemClick(null, filter, filter);
				if (first == null) {
					first = ScreenDriver.field(replies, "loadTabRepliesTask");
				}
			}
			assertTrue(ScreenDriver.field(replies, "loadTabRepliesTask") != first);
		} finally {
			TestServer.hold(false);
		}
		ScreenDriver.until("the second filter loaded", () -> !(Boolean) ScreenDriver.field(replies, "isLoading")
				&& detail.findViewById(R.id.progress_bar_pb).getVisibility() != View.VISIBLE);
	}

	@Test(timeout = 60000)
	public void aStateActionAfterAnEditOffersNoReplyTime() throws Exception {
		// alice's call for help, done by bob (已完成): his row's menu offers 修改 and 认定未完成
		SeekHelpInfoImpl help = new SeekHelpInfoImpl();
		help.setAskHelpId(9301);
		help.setTitle("Lamp");
		List<SeekHelpUserInfoImpl> users = new ArrayList<SeekHelpUserInfoImpl>();
		for (int id = 1; id <= 2; id++) {
			SeekHelpUserInfoImpl u = new SeekHelpUserInfoImpl();
			u.setUserid(id);
			u.setUserrole(id);
			u.setUserName(id == 1 ? "Alice" : "Bob");
			u.askhelpstate = SeekHelpState.DutyCompleted.getValue();
			users.add(u);
		}
		help.setHelpUsers(users);
		Intent people = new Intent();
		people.putExtra("helpInfoImpl", help);
		people.putExtra("helpUserRole", SeekHelpUserRole.FOR_REQUEST);
		SeekHelpDetailPersonsActivity screen = ScreenDriver.open(SeekHelpDetailPersonsActivity.class, people);
		ListView rows = (ListView) screen.findViewById(R.id.userlistview_lv);
		boolean[] offered = new boolean[2];
		int[] actions = { R.id.textview_content_menu_edit, R.id.textview_menu_renDingWeiwanCheng };
		for (int i = 0; i < actions.length; i++) {
			ScreenDriver.later(0);
			rows.getChildAt(0).performClick();
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(actions[i]).performClick();
			offered[i] = ScreenDriver.next(screen).getBooleanExtra("isCanShowReplyTimeRl", false);
		}
		assertTrue(offered[0] && !offered[1]);
	}

	// the older reply page (its bar above the replies) shown in a call for help's detail builds its two reply lists
	@Test(timeout = 60000)
	public void theOlderReplyPageBuildsItsRepliesWhenShown() throws Exception {
		SeekHelpInfoImpl help = new SeekHelpInfoImpl();
		help.setAskHelpId(9401);
		help.setTitle("Heater");
		Intent open = new Intent();
		open.putExtra("helpInfoImpl", help);
		open.putExtra("userId", 1);
		SeekHelpDetailActivity detail = ScreenDriver.openHeld(SeekHelpDetailActivity.class, open);
		Bundle args = new Bundle();
		args.putSerializable("helpInfoImpl", help);
		SeekHelpBaseReplyFragment page = new SeekHelpBaseReplyFragment();
		page.setArguments(args);
		detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		page.onSetPrimaryItem();
		page.getChildFragmentManager().executePendingTransactions();
		assertTrue(page.getChildFragmentManager().findFragmentByTag("frg_0").isAdded()
				&& page.getChildFragmentManager().findFragmentByTag("frg_1").isAdded());
	}

	// a reply deleted, the last pinned one counted in the title row, takes its resent copy from the list too (the title
	// row was dropped while the list was walked, which stopped the walk before the copy)
	@Test(timeout = 60000)
	public void aDeletedReplyTakesItsResentCopyWithTheLastPinnedTitle() throws Exception {
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SeekHelpReplyAdapter replies = new SeekHelpReplyAdapter(screen, new ListView(screen), 2, 1);
		SeekHelpReplyInfoImpl title = new SeekHelpReplyInfoImpl();
		title.setContent("置顶回复(1)");
		SeekHelpReplyInfoImpl reply = new SeekHelpReplyInfoImpl();
		reply.setId(5);
		reply.setContent("Lamp fixed");
		SeekHelpReplyInfoImpl copy = new SeekHelpReplyInfoImpl();
		copy.setId(6);
		copy.setContent("Lamp fixed");
		copy.setTopFromReplyInfoImpl(reply);
		replies.add(title);
		replies.add(reply);
		replies.add(copy);
		Class<?> task = Class.forName("com.cms.adapter.SeekHelpReplyAdapter$SubmitDeleteTopHangReplyTask");
		Constructor<?> make = task.getDeclaredConstructor(SeekHelpReplyAdapter.class, int.class, SeekHelpReplyInfoImpl.class, int.class, int.class);
		make.setAccessible(true);
		Object delete = make.newInstance(replies, R.id.textview_content_menu_delete, reply, 1, 1);
		Method pre = task.getDeclaredMethod("onPreExecute");
		pre.setAccessible(true);
		pre.invoke(delete);
		Method post = task.getDeclaredMethod("onPostExecute", String.class);
		post.setAccessible(true);
		post.invoke(delete, "success");
		assertTrue(replies.getList().size() + " rows", !replies.getList().contains(copy) && !replies.getList().contains(title)
				&& reply.getIsdelete() == 1);
	}

	/** Waits for the detail's first load of its replies to end. */
	private static void repliesLoaded(final SeekHelpDetailActivity detail) throws Exception {
		ScreenDriver.until("the replies loaded", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object replies = ScreenDriver.field(detail, "replyFragment");
				return !(Boolean) ScreenDriver.field(replies, "isLoading")
						&& ((PullToRefreshBase) ScreenDriver.field(replies, "replyListView")).getMode() != PullToRefreshBase.Mode.DISABLED;
			}
		});
	}
}
