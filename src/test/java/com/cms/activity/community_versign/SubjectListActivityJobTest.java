package com.cms.activity.community_versign;

import static com.cms.activity.ScreenDriver.askAsBob;
import static com.cms.activity.ScreenDriver.chooseSales;
import static com.cms.activity.ScreenDriver.containing;
import static com.cms.activity.ScreenDriver.displays;
import static com.cms.activity.ScreenDriver.field;
import static com.cms.activity.ScreenDriver.hasText;
import static com.cms.activity.ScreenDriver.next;
import static com.cms.activity.ScreenDriver.open;
import static com.cms.activity.ScreenDriver.openHeld;
import static com.cms.activity.ScreenDriver.pick;
import static com.cms.activity.ScreenDriver.pickBob;
import static com.cms.activity.ScreenDriver.seed;
import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.tap;
import static com.cms.activity.ScreenDriver.tapRow;
import static com.cms.activity.ScreenDriver.tip;
import static com.cms.activity.ScreenDriver.until;
import static com.cms.activity.ScreenDriver.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver.Condition;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.activity.utils.companytask.SelectCompanyTask;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.provider.SubjectReplyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.listener.SubjectReplyPacketListener;
import com.cms.xmpp.packet.SubjectReplyPacket;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Subjects: the seminar list (module 23) as the personal page opens it shows the server's
 * subject, not 商谈's (module 29, mod 1), and a tap on it opens its detail, which shows it, its
 * number (it read 编号:null: the server gave a new subject no formatidstr) and its live talk (the
 * live row used to lack the container its talks go in, and the detail crashed). The 商谈 list
 * holds its own subject and opens it, and the seminar's detail then reloads its subject (it read it
 * under the module last opened, and the server stand-in answered none). The list used to start a
 * load-more on its footer row before its first load and fail on the emptied list. The editor, as
 * the list's new button opens it, reads the red packet defaults from the wallet's gratuity config,
 * turns its red packet switch on (it was forced back off) and publishes a seminar with its participant, in a category picked among the server's (the
 * picker listed none: the editor loaded no types), which the list then shows, its row naming the
 * category and its maker (发起人). A talk (商谈) lists the department it is launched from (发起方). A new talk
 * is sent to the receiver (接收方) chosen in the company picker, which its row then names; the picker
 * opens on a tap on the editor's receiver row, which reads 接收单位 (it was empty and 0 px wide), a row the
 * seminar editor does not show. A participant its maker adds from the seminar's 参与人 row and then takes out
 * again is taken out on the server too (the second change, back to the people first listed, was never sent), and the
 * seminar edited and confirmed is sent again (the editor crashed on the red packet defaults an edit never loads).
 * A reply that the server's replies flag deleted leaves the local store (only its comments did). A seminar list
 * left before its power check answers shows no prompt of missed tips on the gone screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SubjectListActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void theSeminarListShowsTheServersSubjectAndOpensIt() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// with a live talk, which its detail shows (the server numbers it)
		seed("<query xmlns=\"mos:iq:subject\"><subjects isread=\"1\"><subject title=\"Noise at night\" state=\"1\" createuserid=\"1\""
				+ " createdate=\"2026-12-01 10:00:00.000\" updatetime=\"2026-12-01 10:00:00.000\"><lives><live webinarid=\"7\" title=\"Evening talk\" anchorusername=\"Bob\""
				+ " startdate=\"2027-01-05\" starttime=\"19:00\" type=\"2\" num=\"3\"/></lives></subject></subjects></query>");
		// and a subject of 商谈 (module 29, mod 1), which is not the seminars'
		seed("<query xmlns=\"mos:iq:subject\" mod=\"1\"><subjects><subject title=\"Supplier terms\" state=\"1\" createuserid=\"1\" launchdepartid=\"2\"/></subjects></query>");

		Intent intent = new Intent();
		intent.putExtra("moduleid", 23);
		final Activity list = Robolectric.buildActivity(SubjectListActivity.class, intent).setup().get();
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(rows, "Noise at night");
			}
		});
		assertTrue(!hasText(rows, "Supplier terms"));

		rows.getRefreshableView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(SubjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		final Activity shown = openHeld(SubjectDetailActivity.class, detail);
		until("the detail loaded", new Callable<Boolean>() {
			public Boolean call() {
				return displays(shown.getWindow().getDecorView(), "Noise at night") && displays(shown.getWindow().getDecorView(), "Evening talk");
			}
		});
		assertNull(containing(shown.getWindow().getDecorView(), "null"));

		// the 商谈 list holds its own subject, which opens too
		final Activity talks = open(SubjectListActivity.class, new Intent().putExtra("moduleid", 29));
		final PullToRefreshListView talkRows = (PullToRefreshListView) talks.findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(talkRows, "Supplier terms");
			}
		});
		// its row names the department it is launched from (发起方)
		assertTrue(hasText(talkRows, "Office"));
		talkRows.getRefreshableView().performItemClick(null, 1, 0);
		final Activity talk = openHeld(SubjectDetailActivity.class, next(talks));
		until("the 商谈 detail loaded", new Callable<Boolean>() {
			public Boolean call() {
				return displays(talk.getWindow().getDecorView(), "Supplier terms");
			}
		});
		// and the seminar's detail, refreshed as its edits ask, reads its subject again (its load read it from the store
		// under the module last opened, found none and stopped)
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SubjectDetailActivity.ACTION_REFRESH_REQUEST_STATE));
		final PullToRefreshBase<?> refreshed = (PullToRefreshBase<?>) shown.findViewById(R.id.pull_container_sv);
		until("the seminar's detail reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return !refreshed.isRefreshing();
			}
		});
		assertTrue(displays(shown.getWindow().getDecorView(), "Noise at night"));

		// a search on the list, while a notice comes in, still ends with its subject shown (the notice cancelled it, nothing
		// loaded again and the list stayed loading)
		((EditText) list.findViewById(R.id.search_keyword_et)).setText("Noise");
		list.findViewById(R.id.searchBtn).performClick();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_REFRESH_NOTIFICATION"));
		until(new Condition() {
			public boolean holds() {
				return hasText(rows, "Noise at night");
			}
		});

		// a list left before its power check answers, naming tips the user missed, shows no prompt on the gone screen
		// (the answer showed it there)
		seed("<query xmlns=\"mos:iq:power\" result=\"1\" gratuityfailuser=\"Bob\"/>");
		final Dialog before = ShadowDialog.getLatestDialog();
		ActivityController<SubjectListActivity> left;
		TestServer.hold(true);
		try {
			left = Robolectric.buildActivity(SubjectListActivity.class, new Intent().putExtra("moduleid", 23)).setup();
			left.get().finish();
			left.pause().stop().destroy();
		} finally {
			TestServer.hold(false);
		}
		final AsyncTask<?, ?, ?> check = (AsyncTask<?, ?, ?>) field(left.get(), "getPowerTask");
		until("the power check ended", () -> check.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(ShadowDialog.getLatestDialog() == before);
		seed("<query xmlns=\"mos:iq:power\" gratuityfailuser=\"\"/>");
	}

	@Test(timeout = 60000)
	public void theEditorPublishesASeminar() throws Exception {
		// the settings' shared instance is this test's application's, as on a device (the picker reads them anew)
		Field settings = SharedPreferencesUtils.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		TestServer.login(RuntimeEnvironment.getApplication());
		// entered with the organisation as the server lists it (its short name names the company picker's root)
		new SetSelectCompanyTask(RuntimeEnvironment.getApplication(), 1,
				new SelectCompanyTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR).get().get(0), false).registCompanyRootId();
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());

		// the editor as the list's 新建 opens it, once the list has read the user's power to (and her agreement to the tips' terms)
		seed("<query xmlns=\"mos:iq:power\" result=\"1\" agreement=\"1\"/>");
		final Activity list = open(SubjectListActivity.class, new Intent().putExtra("moduleid", 23));
		final View add = ((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getButtonLast();
		until("the new button", new Callable<Boolean>() {
			public Boolean call() {
				return add.getVisibility() == View.VISIBLE && add.getWidth() > 0;
			}
		});
		assertTrue(shows(add, "新建"));
		add.performClick();
		final SubjectNewActivity editor = open(SubjectNewActivity.class, next(list));
		until("the red packet defaults", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(editor, "defaultConfig") != null;
			}
		});
		// its red packet switch turns on, showing its rows (it was forced back off), and off again for this seminar
		ToggleButton redPacket = (ToggleButton) editor.findViewById(R.id.redpacket_tb);
		redPacket.performClick();
		assertTrue(redPacket.isChecked() && editor.findViewById(R.id.hongbao1_ll).getVisibility() == View.VISIBLE);
		redPacket.performClick();
		((EditText) editor.findViewById(R.id.worktask_new_title)).setText("Parking rules");
		editor.findViewById(R.id.type_tv).performClick();
		// the category picked among the server's
		pick(editor, SubjectTypesActivity.class, R.id.month_ll, "电影");
		pickBob((Fragment) field(editor, "supervisionfrg"));
		// the seminar has no receiver: no such row shows
		assertTrue(!editor.findViewById(R.id.cyr_bm_tv).isShown());
		assertTrue(shows(((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext(), "发布"));
		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		until("the subject published", new Callable<Boolean>() {
			public Boolean call() {
				return "提交成功".equals(tip());
			}
		});

		String held = askAsBob(IQ.IqType.GET, "<query xmlns=\"mos:iq:subject\"><subjects/></query>").toXML();
		assertTrue(held, held.contains("title=\"Parking rules\"") && held.contains("joinuserid=\"2\"") && held.contains(" type=\"3\""));

		// the seminar list (its read answer marked isread by the server) shows the new subject
		Intent shown = new Intent();
		shown.putExtra("moduleid", 23);
		final PullToRefreshListView rows = (PullToRefreshListView) open(SubjectListActivity.class, shown).findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(rows, "Parking rules");
			}
		});
		// its maker named (发起人)
		assertTrue(hasText(rows, "Alice"));
		// its row names the category picked
		assertTrue(hasText(rows, "类别:电影"));

		// the 商谈 editor as its list's 新建 opens it
		final Activity talks = open(SubjectListActivity.class, new Intent().putExtra("moduleid", 29));
		final View talkAdd = ((UIHeaderBarView) talks.findViewById(R.id.ui_navigation_header)).getButtonLast();
		until("the 商谈 new button", new Callable<Boolean>() {
			public Boolean call() {
				return talkAdd.getVisibility() == View.VISIBLE && talkAdd.getWidth() > 0;
			}
		});
		talkAdd.performClick();
		final SubjectNewActivity talk = open(SubjectNewActivity.class, next(talks));
		((EditText) talk.findViewById(R.id.worktask_new_title)).setText("Delivery dates");
		talk.findViewById(R.id.type_tv).performClick();
		pick(talk, SubjectTypesActivity.class, R.id.month_ll, "汽车");
		pickBob((Fragment) field(talk, "supervisionfrg"));
		// the receiver row reads its word across the screen, and a tap on it opens the company picker (it was an empty, 0 px wide text)
		TextView receiver = (TextView) talk.findViewById(R.id.cyr_bm_tv);
		receiver.requestRectangleOnScreen(new Rect(0, 0, receiver.getWidth(), receiver.getHeight()), true);
		ShadowLooper.idleMainLooper();
		assertTrue(receiver.isShown() && "接收单位".equals(String.valueOf(receiver.getHint())) && receiver.getWidth() > 0);
		tap(receiver);
		assertEquals("选择接收方", waitForStart(talk).getStringExtra("title"));
		// 选择接收方: the company picker's single choice confirms Sales (确定 never showed: the server gave no enterpriseid,
		// and the picker took every user's main department for the user's own)
		chooseSales(talk, false);
		assertTrue(shows(talk.findViewById(R.id.cyr_bm_tv), "Sales"));
		((UIHeaderBarView) talk.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		final String talkQuery = "<query xmlns=\"mos:iq:subject\" mod=\"1\"><subjects/></query>";
		until("the talk sent", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return askAsBob(IQ.IqType.GET, talkQuery).toXML().contains("Delivery dates");
			}
		});
		held = askAsBob(IQ.IqType.GET, talkQuery).toXML();
		assertTrue(held, held.contains("title=\"Delivery dates\"") && held.contains("partakedepartid=\"3\"") && held.contains("launchdepartid=\"2\""));
		// and its row in the 商谈 list names it (接收方)
		final PullToRefreshListView talkRows = (PullToRefreshListView) open(SubjectListActivity.class, new Intent().putExtra("moduleid", 29)).findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(talkRows, "Delivery dates");
			}
		});
		assertTrue(hasText(talkRows, "接收方:Sales"));

		// the seminar's maker takes herself in among its participants (参与人), then out again: the server keeps Bob alone
		// (the second change, back to the first load's people, was never sent)
		final Activity seminars = open(SubjectListActivity.class, new Intent().putExtra("moduleid", 23));
		final PullToRefreshListView seminarRows = (PullToRefreshListView) seminars.findViewById(R.id.pulllistview_ask);
		until(new Condition() {
			public boolean holds() {
				return hasText(seminarRows, "Parking rules");
			}
		});
		tapRow(seminarRows.getRefreshableView(), "Parking rules");
		final Activity parking = openHeld(SubjectDetailActivity.class, next(seminars));
		until("the seminar's detail loaded", new Callable<Boolean>() {
			public Boolean call() {
				return displays(parking.getWindow().getDecorView(), "Parking rules") && displays(parking.getWindow().getDecorView(), "参与人");
			}
		});
		View people = containing(parking.getWindow().getDecorView(), "参与人");
		while (!people.hasOnClickListeners()) {
			people = (View) people.getParent();
		}
		people.performClick();
		final Activity persons = open(SubjectDetailPersonsActivity.class, next(parking));
		until("the participants listed", new Callable<Boolean>() {
			public Boolean call() {
				return hasText(persons.getWindow().getDecorView(), "Bob");
			}
		});
		for (final String ids : new String[] { "2,1", "2" }) {
			((UIHeaderBarView) persons.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
			Intent asked = next(persons);
			ArrayList<PersonInfo> picked = new ArrayList<PersonInfo>();
			for (String id : ids.split(",")) {
				PersonInfo p = new PersonInfo();
				p.setUserId(Integer.parseInt(id));
				picked.add(p);
			}
			final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			shadowOf(persons).receiveResult(asked, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST", picked));
			until("participants " + ids + " saved", new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before && "修改成功".equals(tip());
				}
			});
			held = askAsBob(IQ.IqType.GET, "<query xmlns=\"mos:iq:subject\"><subjects/></query>").toXML();
			assertTrue(held, held.contains("joinuserid=\"" + ids + "\"") || ids.length() > 1 && held.contains("joinuserid=\"1,2\""));
		}

		// the seminar, edited as its detail's 编辑 opens it, is sent again (the red packet's empty start day was read from
		// the defaults, which an edit never loads, and the editor crashed)
		final SubjectNewActivity edit = open(SubjectNewActivity.class, new Intent().putExtra("moduleid", 23)
				.putExtra("subjectInfoImpl", (Serializable) field(parking, "subjectInfoImpl")));
		until("the edit loaded", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(edit, "contentFrg") != null && ((Fragment) field(edit, "contentFrg")).getView() != null;
			}
		});
		final PopupWindow lastTip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((UIHeaderBarView) edit.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		until("the edit sent", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != lastTip && "提交成功".equals(tip());
			}
		});
	}

	@Test
	public void aReplyTheServerFlagsDeletedLeavesTheStore() {
		SubjectReplyPacketListener listener = new SubjectReplyPacketListener();
		listener.processPacket(replies(41, 0));
		assertTrue(new SubjectReplyProviderImpl().existsRequestReply(41));
		listener.processPacket(replies(41, 1));
		assertFalse(new SubjectReplyProviderImpl().existsRequestReply(41));
	}

	private static SubjectReplyPacket replies(int replyId, int isDel) {
		SubjectReplyInfo reply = new SubjectReplyInfo();
		reply.setId(replyId);
		reply.setRequestId(8);
		reply.setUserId(2);
		reply.setIsDel(isDel);
		SubjectRepliesInfo group = new SubjectRepliesInfo();
		group.setRequestId(8);
		group.setReply(reply);
		SubjectReplyPacket packet = new SubjectReplyPacket(23);
		packet.addItem(group);
		return packet;
	}
}
