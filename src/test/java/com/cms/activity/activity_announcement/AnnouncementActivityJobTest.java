package com.cms.activity.activity_announcement;

import static com.cms.activity.ScreenDriver.ask;
import static com.cms.activity.ScreenDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The announcements job (公告): two announcements written in the editor, of a type the server
 * offers, show in the list as the server keeps them (their ids, times and maker) and one opens its
 * detail; an announcement of the organisation shows in the list (whose load reaches an hour past
 * now, at any hour of the day) and opens its detail. Each of the two lists its readers (one is sent
 * to bob, the other to all the staff).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AnnouncementActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void anAnnouncementIsListedAndOpened() throws Exception {
		// an announcement bob made, as the server answers it
		ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:announcements\"><announcements><announcement announcementid=\"9401\""
				+ " createtime=\"2026-12-14 09:00:00.000\" updatetime=\"2026-12-14 09:00:00.000\" createuserid=\"2\""
				+ " createusername=\"Bob\" isalluser=\"1\"><title>Office closed Friday</title>"
				+ "<content>Heating repair</content></announcement></announcements></query>");

		// two announcements written in the editor, of a type the server offers
		ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:announcementtype\"><announcementtypes>"
				+ "<announcementtype typeid=\"3\" typeName=\"通知\" disabled=\"0\" updatetime=\"2026-12-14 09:00:00\"/></announcementtypes></query>");
		for (final String title : new String[] { "Fire drill", "New printer" }) {
			final AnnouncementAddActivity editor = ScreenDriver.open(AnnouncementAddActivity.class, new Intent());
			ScreenDriver.until("the editor", new Callable<Boolean>() {
				public Boolean call() {
					return editor.getSupportFragmentManager().findFragmentById(R.id.announcement_add_fl) != null;
				}
			});
			Fragment form = editor.getSupportFragmentManager().findFragmentById(R.id.announcement_add_fl);
			((EditText) editor.findViewById(R.id.title_et)).setText(title);
			((ContentFragment) ScreenDriver.field(form, "contentFrg")).getContentEditText().setText(title + " at noon");
			// sent to bob, as the user picker hands him back (Fire drill to no one picked: all the staff)
			PersonInfo bob = new PersonInfo();
			bob.setUserId(2);
			bob.setUserName("Bob");
			if (title.equals("New printer")) {
				// its 通知员工 row reads 添加人员, then 修改人员 once Bob is picked
				assertTrue(ScreenDriver.worded(editor.findViewById(R.id.announ_user_iv), "添加人员"));
				form.onActivityResult(1119, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST",
						new ArrayList<PersonInfo>(Arrays.asList(bob))));
				assertTrue(ScreenDriver.worded(editor.findViewById(R.id.announ_user_iv), "修改人员"));
			}
			assertTrue(shows(editor.getWindow().getDecorView(), "公告类型") && shows(editor.findViewById(R.id.bottom_btn), "发布"));
			editor.findViewById(R.id.type_tv).performClick();
			ScreenDriver.later(0);
			ListView types = (ListView) ((DialogFragment) form.getFragmentManager().findFragmentByTag("DialogSingleChoice"))
					.getDialog().findViewById(R.id.textview_alert_text);
			types.performItemClick(types.getChildAt(0), 0, types.getItemIdAtPosition(0));
			editor.findViewById(R.id.bottom_btn).performClick();
			ScreenDriver.until("the announcement made", new Callable<Boolean>() {
				public Boolean call() {
					return "提交成功".equals(ScreenDriver.tip()) && ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:announcements\"/>").toXML().contains(title);
				}
			});
			ScreenDriver.later(2);
		}

		Intent open = new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class);
		AnnouncementActivity list = Robolectric.buildActivity(AnnouncementActivity.class, open).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.noticeListView)).getRefreshableView();
		View decor = list.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 15000;
		while (!shows(decor, "Office closed Friday") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(shows(decor, "Office closed Friday"));
		// alice administers the organisation: she may add announcements
		assertTrue(shows(((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getButtonLast(), "新建"));
		// the button right of it, which the screen never uses, draws nothing
		assertTrue(!((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getButtonNext().isShown());
		assertTrue(shows(decor, "公告"));
		assertTrue(!shows(decor, "当前没有公告"));

		assertTrue(ScreenDriver.texts(rows).toString(), shows(decor, "Fire drill") && shows(decor, "New printer"));
		ScreenDriver.tapRow(rows, "New printer");
		final AnnouncementDetialActivity made = ScreenDriver.open(AnnouncementDetialActivity.class, ScreenDriver.next(list));
		ScreenDriver.waitForText(made.getWindow().getDecorView(), "New printer at noon");
		assertTrue(((TextView) made.findViewById(R.id.announcement_person_tv)).getText().toString().startsWith("发布人:Alice 发布时间:"));
		// its readers: alice, who opened it, and bob, who has not yet
		ScreenDriver.waitForShownText(made.findViewById(R.id.readuser_tv), "Alice");
		ScreenDriver.waitForShownText(made.findViewById(R.id.unreaduser_tv), "Bob");
		// Fire drill went to all the staff: once bob has read it too, it lists two readers
		ScreenDriver.tapRow(rows, "Fire drill");
		Intent drill = ScreenDriver.next(list);
		ScreenDriver.askAsBob(IQ.IqType.GET, "<query xmlns=\"mos:iq:announcements\" announcementid=\"" + drill.getIntExtra("announcementId", 0) + "\"/>");
		ScreenDriver.waitForShownText(ScreenDriver.open(AnnouncementDetialActivity.class, drill).findViewById(R.id.readuser_total_tv), "等2人");

		ScreenDriver.tapRow(rows, "Office closed Friday");
		Intent detailIntent = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(9401, detailIntent.getIntExtra("announcementId", 0));
		AnnouncementDetialActivity detail = Robolectric.buildActivity(AnnouncementDetialActivity.class, detailIntent).setup().get();
		end = System.currentTimeMillis() + 15000;
		while (!shows(detail.getWindow().getDecorView(), "Heating repair") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("Heating repair", ((TextView) detail.findViewById(R.id.announcement_content_tv)).getText().toString());
		assertEquals("发布人:Bob 发布时间:2026-12-14 09:00:00.000",
				((TextView) detail.findViewById(R.id.announcement_person_tv)).getText().toString());
	}
}
