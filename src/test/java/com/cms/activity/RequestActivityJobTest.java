package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.SparseArray;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.fragment.AskCommon;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.utils.detailtask.RequestDetailTask;
import com.cms.activity.utils.requesttastk.LoadRequestDetailTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.TouchXYLinearLayout;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The request job (请示): two requests written in the editor show in "my requests" as the server
 * numbers them, and one opens and shows its reply, and bob's reply there is reported (举报) from its menu; a request made to the user shows in "my
 * requests", opens its detail with the answers the user may give, and takes and shows a reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RequestActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	// drawn with real text widths on a phone-wide screen, so that a menu's row is measured as on a device
	@Test(timeout = 60000)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void makeListOpenAndReplyToRequests() throws Exception {
		// two requests made in the editor as the list's add button opens it (its rootView an AbsoluteLayout)
		for (String title : new String[] { "Budget request", "Room request" }) {
			Intent add = new Intent();
			add.putExtra("userId", 1);
			final RequestNewActivity editor = ScreenDriver.open(RequestNewActivity.class, add);
			((EditText) editor.findViewById(R.id.requesttitle_et)).setText(title);
			ScreenDriver.until("the editor", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return ((Fragment) ScreenDriver.field(editor, "receiverUserFrg")).isAdded();
				}
			});
			((ContentFragment) ScreenDriver.field(editor, "contentFrg")).getContentEditText().setText("Need 100 for chairs");
			// the 被请示人 row's button reads 添加人员, then 修改人员 in its place once Bob is picked
			View people = ((Fragment) ScreenDriver.field(editor, "receiverUserFrg")).getView();
			assertTrue(ScreenDriver.worded(people.findViewById(R.id.add_user_iv), "添加人员"));
			ScreenDriver.pickBob((Fragment) ScreenDriver.field(editor, "receiverUserFrg"));
			assertTrue(ScreenDriver.worded(people.findViewById(R.id.ivPen), "修改人员") && !ScreenDriver.displays(people, "添加人员"));
			ScreenDriver.pickTime(editor, R.id.lastovertime_tv);
			ScreenDriver.send(editor, "提出请示成功", "<query xmlns=\"mos:iq:request\"><requests/></query>", title);
		}

		// the reminder form (提醒) opens on 添加人员 alone
		Activity remind = ScreenDriver.open(RequestAlertUserAddActivity.class,
				new Intent().putExtra(RequestAlertUserAddActivity.ASK_PARAM_INTEN_NAME, new AskCommon.RequestIntentParam()));
		assertTrue(ScreenDriver.worded(remind.findViewById(R.id.add_user_iv), "添加人员") && !ScreenDriver.displays(remind.getWindow().getDecorView(), "修改人员"));

		// a request bob made to alice, as the server answers it
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:request\"><requests isread=\"1\">"
				+ "<request id=\"9101\" formatidstr=\"R9101\" lasttime=\"2026-12-14 09:00:00.000\" addtime=\"2026-12-14 09:00:00.000\""
				+ " replydate=\"2026-12-15 18:00\" finishdate=\"2026-12-16 18:00\"><title>Leave request</title>"
				+ "<content>Two days off</content><statetext>未回复</statetext>"
				+ "<requestuser userid=\"2\" userstatus=\"1\" username=\"Bob\"/>"
				+ "<requestuser userid=\"1\" userstatus=\"2\" username=\"Alice\"/></request></requests></query>");

		Intent mine = new Intent();
		mine.putExtra("moduleid", 4);
		final RequestActivity list = ScreenDriver.open(RequestActivity.class, mine);
		ScreenDriver.until("the request row", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(list.getWindow().getDecorView(), "Leave request");
			}
		});
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "我的请示"));
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "被请示人:Alice"));

		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pulllistview_ask)).getRefreshableView();
		// alice's own two, numbered by the server; one opens and shows its reply
		assertTrue(ScreenDriver.shows(rows, "Budget request") && ScreenDriver.shows(rows, "Room request"));
		assertTrue(ScreenDriver.texts(rows).toString(), ScreenDriver.containing(rows, "编号:QS") != null);
		ScreenDriver.tapRow(rows, "Room request");
		Intent room = ScreenDriver.next(list);
		ScreenDriver.askAsBob(IQ.IqType.SET, "<query xmlns=\"mos:iq:requestreply\"><requestreplies isadd=\"1\"><requestreply requestid=\""
				+ ((RequestInfoImpl) room.getSerializableExtra("requestInfoImpl")).getId() + "\" client=\"3\"><content>Room 2 is free</content></requestreply></requestreplies></query>");
		ActivityController<RequestDetailActivity> opened = ScreenDriver.buildHeld(RequestDetailActivity.class, room);
		final RequestDetailActivity made = opened.get();
		ScreenDriver.until("the own request", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(made.getWindow().getDecorView(), "Room request") && made.findViewById(R.id.reply_content_et) != null;
			}
		});
		ScreenDriver.reply(made, "Any room will do");
		ScreenDriver.waitForShownText(made.getWindow().getDecorView(), "Any room will do");
		// bob's reply in it offers 举报 in its menu (the menu's layout had no such row), which opens the report screen;
		// her own reply's menu and his show every item whole once scrolled to (the row ran past the screen: 分享, 放大, 举报 0 wide),
		// its white words on a dark ground (the menu's art was light grey)
		ScreenDriver.waitForShownText(made.getWindow().getDecorView(), "Room 2 is free");
		View menu = null;
		for (String reply : new String[] { "Any room will do", "Room 2 is free" }) {
			View row = ScreenDriver.containing(made.getWindow().getDecorView(), reply);
			while (!(row instanceof TouchXYLinearLayout)) {
				row = (View) row.getParent();
			}
			row.performClick();
			menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			ShadowLooper.idleMainLooper();
			Rect seen = new Rect();
			for (TextView item : ScreenDriver.textViews(menu)) {
				if (item.isShown()) {
					item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()), true);
					assertTrue(item.getText() + " cut off", item.getGlobalVisibleRect(seen)
							&& seen.width() >= item.getPaint().measureText(item.getText().toString()));
					int back = ((BitmapDrawable) ((ViewGroup) menu).getChildAt(0).getBackground()).getBitmap().getPixel(0, 0);
					assertTrue(item.getText() + " unreadable", Math.abs(Color.luminance(item.getCurrentTextColor()) - Color.luminance(back)) > 0.5f);
				}
			}
		}
		assertTrue(ScreenDriver.texts(menu, true).toString(), ScreenDriver.shows(menu, "举报"));
		menu.findViewById(R.id.textview_menu_report).performClick();
		ReportActivity report = ScreenDriver.open(ReportActivity.class, ScreenDriver.next(made));
		assertTrue(ScreenDriver.shows(report.getWindow().getDecorView(), "Bob"));
		report.findViewById(R.id.layout_type1_report).performClick();
		((EditText) report.findViewById(R.id.ed_content_report)).setText("Not about a room");
		report.findViewById(R.id.tv_finsh_report).performClick();
		ScreenDriver.until("the report", () -> ShadowToast.showedToast("举报成功"));
		// and left before the next request opens: a detail left open takes in the request any other detail reloads
		opened.pause().stop().destroy();

		ScreenDriver.tapRow(rows, "Leave request");
		final RequestDetailActivity detail = ScreenDriver.openHeld(RequestDetailActivity.class, ScreenDriver.next(list));
		ScreenDriver.until("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(detail.getWindow().getDecorView(), "Leave request")
						&& detail.findViewById(R.id.reply_content_et) != null;
			}
		});
		// opening it copied nothing; one long press on the long-text screen offers 复制, which copies its text, and
		// leaves it open (the press offered nothing and its lift was a tap, which closes it); so does a row's
		assertFalse(ShadowToast.showedToast("已复制"));
		ShowLargeTextActivity large = ScreenDriver.open(ShowLargeTextActivity.class, new Intent().putExtra(ShowLargeTextActivity.SHOW_TEXT, "Two days off, from Monday"));
		assertEquals("Two days off, from Monday", copy(large.findViewById(R.id.tvSign)));
		assertFalse(large.isFinishing());
		assertEquals("Two days off", copy(ScreenDriver.containing(detail.getWindow().getDecorView(), "Two days off")));
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		// the one asked may accept it or not
		assertTrue(ScreenDriver.shows(detail.getWindow().getDecorView(), "接受请示"));
		// accepted (接受请示, 确定), it reads back accepted when it opens again: the reply box is open
		ScreenDriver.containing(detail.getWindow().getDecorView(), "接受请示").performClick();
		RequestDetailMenuActivity accept = ScreenDriver.open(RequestDetailMenuActivity.class, ScreenDriver.next(detail));
		accept.findViewById(R.id.okBtn).performClick();
		ScreenDriver.until("the acceptance", () -> "操作成功".equals(ScreenDriver.tip()));
		ScreenDriver.tapRow(rows, "Leave request");
		ActivityController<RequestDetailActivity> reopened = ScreenDriver.buildHeld(RequestDetailActivity.class, ScreenDriver.next(list));
		final RequestDetailActivity again = reopened.get();
		ScreenDriver.until("the accepted request", () -> ScreenDriver.shows(again.getWindow().getDecorView(), "已接受")
				&& again.findViewById(R.id.reply_content_et).isEnabled()
				&& ((AsyncTask<?, ?, ?>) ScreenDriver.field(again, "loadRequestAttachTask")).getStatus() == AsyncTask.Status.FINISHED
				&& !(Boolean) ScreenDriver.field(ScreenDriver.field(again, "replyFragment"), "isLoading"));
		// and left: a detail left open reloads the request beside the other's, and the two loads can empty each other's list
		reopened.pause().stop().destroy();
		// its base information fills the page (the list had only half of it, the rest an empty pull-to-refresh view)
		assertTrue(detail.findViewById(R.id.ask_detail_container).getHeight() * 4 > detail.findViewById(R.id.vp_container).getHeight() * 3);

		ScreenDriver.reply(detail, "Approved in part");
		ScreenDriver.waitForShownText(detail.getWindow().getDecorView(), "Approved in part");
		// laid out where it can be read (the reply row's root ran its column sideways, the text 0 wide)
		assertTrue(ScreenDriver.containing(detail.getWindow().getDecorView(), "Approved in part").getWidth() > 0);
		// under the time the server stamped it with (it came back empty: no time, a blank date header)
		assertTrue(ScreenDriver.texts(detail.getWindow().getDecorView()).toString(),
				ScreenDriver.texts(detail.getWindow().getDecorView()).toString().matches(".*, \\d\\d:\\d\\d, Approved in part,.*"));
		String sent = ScreenDriver.ask(IQ.IqType.GET,
				"<query xmlns=\"mos:iq:requestreply\"><requestreplies requestid=\"9101\"/></query>").toXML();
		assertTrue(sent, sent.contains("Approved in part"));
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

		// the list left (paused) while it still loads and come back to fills in as before (its load stayed cancelled: an empty page)
		final ActivityController<RequestActivity> left = Robolectric.buildActivity(RequestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RequestActivity.class).putExtra("moduleid", 4));
		left.create().start().resume().pause().resume().visible();
		ScreenDriver.until("the list come back to", () -> ScreenDriver.shows(left.get().getWindow().getDecorView(), "Leave request"));
	}

	// a request the server no longer holds, never stored here (opened from an old notice): its detail loads as none, and the
	// screen is told to close (it crashed on the missing row)
	@Test(timeout = 60000)
	public void aRequestNotStoredLoadsAsNone() throws Exception {
		RequestInfoImpl gone = new RequestInfoImpl();
		gone.setId(9999);
		final AtomicBoolean told = new AtomicBoolean();
		new LoadRequestDetailTask(gone, 1, (result, close) -> told.set(result == null && close)).startTask();
		ScreenDriver.until("the detail loaded", () -> told.get());
	}

	// the person asked (被请示人) picked anew on the request's people screen reaches the server
	@Test(timeout = 60000)
	public void theAskedPersonPickedAnewReachesTheServer() throws Exception {
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:request\"><requests><request id=\"9102\"><title>Desk request</title>"
				+ "</request></requests></query>");
		RequestInfoImpl asked = new RequestInfoImpl();
		asked.setId(9102);
		SparseArray<String> picked = new SparseArray<String>();
		picked.put(RequestUserRole.BEIREQUESTUSER.getValue(), "2");
		new RequestDetailTask(Robolectric.buildActivity(Activity.class).setup().get(), asked, RequestUserRole.BEIREQUESTUSER.getValue(), picked, 4)
				.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR).get(30, TimeUnit.SECONDS);
		String kept = ScreenDriver.answered(ScreenDriver.ask(IQ.IqType.GET,
				"<query xmlns=\"mos:iq:request\"><requests id=\"9102\" isdetail=\"1\"/></query>")).toXML();
		assertTrue(kept, kept.contains("cdr=\"2\""));
	}

	/** One long press on the text (down, held, up), then 复制 in the menu it shows; answers what the clipboard holds. */
	private static String copy(View text) {
		long at = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		text.dispatchTouchEvent(MotionEvent.obtain(at, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		PopupWindow shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("no 复制 offered", shown.isShowing() && ScreenDriver.shows(shown.getContentView(), "复制"));
		ListView menu = (ListView) shown.getContentView();
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		return ((ClipboardManager) text.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}
}
