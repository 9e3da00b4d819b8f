package com.cms.activity.jiaoliuhui;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.chooseSales;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.field;
import static com.cms.activity.ScreenDriver.next;
import static com.cms.activity.ScreenDriver.pick;
import static com.cms.activity.ScreenDriver.pickBob;
import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.open;
import static com.cms.activity.ScreenDriver.openHeld;
import static com.cms.activity.ScreenDriver.seed;
import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.tapRow;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver.Condition;
import com.cms.activity.community_versign.SubjectTypesActivity;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.utils.companytask.SelectCompanyTask;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.activity.utils.detailtask.BottomButtonView;
import com.cms.activity.utils.detailtask.JiaoLiuHuiButtonClick;
import com.cms.activity.utils.detailtask.JiaoLiuHuiButtonFactory;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.xmpp.XmppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.IQ;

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
 * Exchange meetings: the meeting list as the menus open it (no extras) shows the server's
 * meeting, and a tap starts its detail with the meeting's id, which shows it. The list used to
 * start a load-more on its footer row before its first load and fail on the emptied list. The
 * editor, as the list's new button opens it, loads the platform fee and creates a meeting
 * (/ExchangeMeeting/Add), in a category picked among the server's and for a department picked in the company picker
 * (it offered none), that the list then shows with its number and host, and its detail with its category (分类) and
 * the attendee chosen (参会人).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class JiaoLiuHuiListActivityJobTest {

	@After
	public void logout() {
		// the screens' pending dialog and layout passes run while this test's application is still there
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theListShowsTheServersMeetingAndOpensIt() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		seed("<query xmlns=\"mos:iq:exchangemeeting\"><exchangemeetings isread=\"1\"><exchangemeeting exchangemeetingid=\"80\" title=\"Suppliers\" state=\"1\" starttime=\"2027-01-05 09:00\" endtime=\"2027-01-05 11:00\""
				+ " createuserid=\"1\" createdate=\"2026-12-01 10:00:00\" updatetime=\"2026-12-01 10:00:00\""
				// the detail's fields as its HTTP reply names them
				+ " ExchangeMeetingId=\"80\" CanEditExchangeMeeting=\"false\" CanEditUser=\"false\" MustAcceptFirst=\"false\" Title=\"Suppliers\""
				+ " IsFollow=\"0\" IsOnlyLook=\"0\" UserCanTopReplys=\"0\" RootId=\"1\" TypeId=\"1\" IsOpenRedPacket=\"0\" RedPacketId=\"0\" GratuityTotalMoney=\"0\""
				+ " GratuityTotalNumber=\"0\" RedPoolPercent=\"0\" ComapnyPercent=\"0\" ReplyPercent=\"0\" AuthorPercent=\"0\" GratuityMoney=\"0\" RedPacketMoney=\"0\""
				+ " IsAudit=\"0\" MeetingFormat=\"0\" IsExtend=\"0\" IsSpeak=\"0\" IsCanGratuity=\"0\" CategoryId=\"0\" ProjectId=\"0\" ProjectRank=\"0\" ProjectSerialId=\"0\""
				+ " NeedConfirm=\"0\" CreateDate=\"2026-12-01 10:00:00\" StartTime=\"2027-01-05 09:00\" EndTime=\"2027-01-05 11:00\" CreateUserId=\"1\" CreateUserSex=\"1\" State=\"0\"/>"
				+ "</exchangemeetings></query>");

		final Activity list = Robolectric.buildActivity(JiaoLiuHuiListActivity.class, new Intent()).setup().get();
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(rows, "Suppliers");
			}
		});

		rows.getRefreshableView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(JiaoLiuHuiLivingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(80L, detail.getLongExtra("meetingid", 0L));
		final Activity shown = openHeld(JiaoLiuHuiLivingDetailActivity.class, detail);
		until("the detail loaded", new Callable<Boolean>() {
			public Boolean call() {
				return displays(shown.getWindow().getDecorView(), "Suppliers") && hasText(shown.getWindow().getDecorView(), "2027-01-05 09:00-2027-01-05 11:00");
			}
		});
		// its replies page has the strip that picks whose replies to read above the replies
		until("the reply strip above the replies", new Callable<Boolean>() {
			public Boolean call() {
				int[] strip = new int[2], replies = new int[2];
				shown.findViewById(R.id.users_hsv).getLocationInWindow(strip);
				shown.findViewById(R.id.replyListView).getLocationInWindow(replies);
				return hasText(shown.findViewById(R.id.users_hsv), "全部") && strip[1] < replies[1];
			}
		});
	}

	@Test(timeout = 60000)
	public void theEditorCreatesAMeetingThatTheListShows() throws Exception {
		// the settings' shared instance is this test's application's, as on a device (the picker reads them anew)
		Field settings = SharedPreferencesUtils.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		TestServer.login(RuntimeEnvironment.getApplication());
		// entered as the login screen enters it, with the organisation as the server lists it (its short name names the
		// company picker's root)
		new SetSelectCompanyTask(RuntimeEnvironment.getApplication(), 1,
				new SelectCompanyTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR).get().get(0), false).registCompanyRootId();
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// the server grants alice the creating of meetings (LoadPower's answer)
		seed("<query xmlns=\"mos:iq:power\" result=\"1\"/>");
		final JiaoLiuHuiListActivity list = open(JiaoLiuHuiListActivity.class, new Intent());
		final UIHeaderBarView header = (UIHeaderBarView) list.findViewById(R.id.ui_navigation_header);
		until("the create button", new Callable<Boolean>() {
			public Boolean call() {
				return header.getButtonLast().getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(shows(header.getButtonLast(), "新建") && header.getButtonLast().getWidth() > 0);
		header.getButtonLast().performClick();
		final JiaoLiuHuiNewActivity editor = open(JiaoLiuHuiNewActivity.class, next(list));
		until("the red packet defaults", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(editor, "defaultConfig") != null;
			}
		});
		// the platform's fee for large meetings, 10 cents a person a minute
		until("the platform fee", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Integer.valueOf(10).equals(field(editor, "platformCost"));
			}
		});
		((EditText) editor.findViewById(R.id.worktask_new_title)).setText("Partners day");
		editor.findViewById(R.id.type_tv).performClick();
		// the category picked among the server's
		pick(editor, SubjectTypesActivity.class, R.id.month_ll, "供需交流");
		pickBob((Fragment) field(editor, "supervisionfrg"));
		// the 参会部门 picker offers the organisation's departments (it read none): opening its root shows them, Sales is chosen
		chooseSales(editor, true);
		assertTrue(shows(editor.findViewById(R.id.cyr_bm_tv), "Sales"));
		for (int time : new int[] { R.id.starttime_tv, R.id.endtime_tv }) {
			editor.findViewById(time).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		}
		// a meeting under way, whose row then reads 进行中
		((TextView) editor.findViewById(R.id.starttime_tv)).setText("2020-03-01 09:00");
		((TextView) editor.findViewById(R.id.endtime_tv)).setText("2099-03-01 11:00");
		// the cover as the crop screen hands it back: a directory holding temp.jpg
		File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop");
		cropped.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cropped, "temp.jpg"));
		Bitmap.createBitmap(6, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		editor.startPhotoZoom(Uri.fromFile(new File(cropped, "temp.jpg")));
		shadowOf(editor).receiveResult(next(editor), Activity.RESULT_OK, new Intent().putExtra("data", cropped.getPath()));
		until("the cover uploaded", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(editor, "imgURL") != null;
			}
		});
		assertTrue(shows(((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext(), "发布"));
		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		until("the meeting created", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "会议创建完成!");
			}
		});
		String held = askAsBob(IQ.IqType.GET, "<query xmlns=\"mos:iq:exchangemeeting\"><exchangemeetings/></query>").toXML();
		assertTrue(held, held.contains("title=\"Partners day\""));

		// its OK closes the editor and has the list load again, which shows the new meeting
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertTrue(editor.isFinishing());
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(rows, "Partners day");
			}
		});
		// its row's state comes from its start and end times
		assertTrue(hasText(rows, "进行中"));
		// and it reads the number the server stamped and its host, its maker (编号:null and a blank 主持人 before)
		assertTrue(containing(rows, "编号:JL") != null && hasText(rows, "Alice"));
		// a tap opens its detail, which loads the meeting as the server stored it
		tapRow(rows.getRefreshableView(), "Partners day");
		final Activity shown = openHeld(JiaoLiuHuiLivingDetailActivity.class, next(list));
		until("the new meeting's detail loaded", new Callable<Boolean>() {
			public Boolean call() {
				return displays(shown.getWindow().getDecorView(), "Partners day") && hasText(shown.getWindow().getDecorView(), "2020-03-01 09:00-2099-03-01 11:00");
			}
		});
		// its 分类 row reads the category picked (it was empty: the server answered no TypeName)
		assertTrue(shows(shown.findViewById(R.id.tv_fenlei), "供需交流"));
		// its 参会人 row reads Bob, chosen as attendee (无 before: the server kept only its host)
		assertTrue(shows((View) containing(shown.getWindow().getDecorView(), "参会人").getParent().getParent(), "Bob"));
	}

	// a meeting's detail buttons: one not yet begun (state 0) offers 修改 and 撤销
	@Test(timeout = 60000)
	public void aMeetingNotYetBegunOffersEditAndCancel() throws Exception {
		MeetingInfoImpl meeting = new MeetingInfoImpl();
		meeting.setState(0);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		BottomButtonView buttons = new BottomButtonView(screen, new JiaoLiuHuiButtonFactory(screen, meeting), new JiaoLiuHuiButtonClick(screen, meeting));
		buttons.initLayout();
		assertEquals(2, buttons.getVisiableBtnCount());
		assertTrue(shows(buttons, "修改") && shows(buttons, "撤销"));
	}
}
