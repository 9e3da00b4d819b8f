package com.cms.activity.community_versign;

import static com.cms.activity.ScreenDriver.shows;
import static com.cms.activity.ScreenDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.TestServer;
import com.cms.activity.R;
import com.cms.activity.ScreenDriver;
import com.cms.activity.ScreenDriver.Condition;
import com.cms.activity.community_versign.enums.EnumProceduretType;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseApplication;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ProcedureInfo;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Community deliberations: the list of the user's deliberations, one added by its header's 新建, the detail a row opens,
 * a vote on it reaching the server, and, ended (its due time past), its maker's 结论报告.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CmtAssemblyActivityJobTest {

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void aDeliberationIsListedOpenedAndVotedOn() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		LoadRosterUtil.loadRoster(XmppManager.getInstance().getConnection());
		// the list, as the community home opens it (no extras): the user's own deliberations, none yet;
		// 发起议事 waits in the empty-list guide, hidden, and the header's 新建 starts one
		final Activity list = Robolectric.buildActivity(CmtAssemblyActivity.class, new Intent()).setup().get();
		final View add = ((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getButtonLast();
		until(new Condition() {
			public boolean holds() {
				return add.isShown();
			}
		});
		assertTrue(shows(add, "新建") && add.getWidth() > 0 && !list.findViewById(R.id.empty_add_btn).isShown());
		add.performClick();
		// Alice asks Bob to host and join; the server numbers it, its vote and people
		FragmentActivity editor = ScreenDriver.open(CmtAssemblyNewActivity.class, ScreenDriver.next(list));
		((EditText) editor.findViewById(R.id.requesttitle_et)).setText("Car park");
		((ContentFragment) ScreenDriver.field(editor, "contentFrg")).getContentEditText().setText("Where to park");
		ScreenDriver.pickBob((Fragment) ScreenDriver.field(editor, "participantFrg"));
		ScreenDriver.pickBob((Fragment) ScreenDriver.field(editor, "hostFrg"));
		ViewGroup choices = (ViewGroup) editor.findViewById(R.id.vote_view).findViewById(R.id.layout);
		for (int i = 0; i < 3; i++) {
			((EditText) choices.getChildAt(i).findViewById(R.id.content_et)).setText(new String[] { "Yes", "No", "Later" }[i]);
		}
		// 其他 picked as its type reads back as 其他 from the key it is sent as (it read 家具: the two had one key)
		editor.findViewById(R.id.type_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn6).performClick();
		assertEquals("其他", EnumProceduretType.keyToValue((Integer) editor.findViewById(R.id.type_tv).getTag()));
		// due a day ago, as its date picker sets the finish time
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DAY_OF_MONTH, -1);
		editor.findViewById(R.id.finishdate_tv).setTag(due);
		((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		until(new Condition() {
			public boolean holds() {
				return "发起议事成功".equals(ScreenDriver.tip());
			}
		});
		ScreenDriver.later(2);
		until(new Condition() {
			public boolean holds() {
				PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pulllistview_ask);
				return rows != null && rows.getRefreshableView().getAdapter().getCount() > 1;
			}
		});
		assertEquals("我的议事", ((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getTitle().toString());
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pulllistview_ask)).getRefreshableView();
		assertEquals("Car park", ((ProcedureInfo) rows.getAdapter().getItem(1)).getTitle());
		// its row reads the number the server stamped it with (编号:null before)
		assertNotNull(ScreenDriver.containing(rows.getAdapter().getView(1, null, rows), "编号:YS"));

		// a tap opens the detail with the deliberation as json
		rows.performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(CmtAssemblyDetailActivity.class.getName(), detail.getComponent().getClassName());
		Activity detailScreen = ScreenDriver.openHeld(CmtAssemblyDetailActivity.class, detail);
		idle();
		assertEquals("Car park", ((UIHeaderBarView) detailScreen.findViewById(R.id.ui_navigation_header)).getTitle().toString());
		assertNotNull(ScreenDriver.containing(detailScreen.getWindow().getDecorView(), "议事标题(YS"));
		// a title another detail changes meanwhile, broadcast as MeetingBaseInfoFragment puts it
		Intent retitled = new Intent(CmtAssemblyDetailActivity.ACTION_REFRESH_REQUEST_TITLE);
		retitled.putExtra(CmtAssemblyDetailActivity.ACTION_REFRESH_REQUEST_TITLE, "Garden day");
		RuntimeEnvironment.getApplication().sendBroadcast(retitled);
		idle();
		assertEquals("Garden day", ((UIHeaderBarView) detailScreen.findViewById(R.id.ui_navigation_header)).getTitle().toString());

		// the vote screen, with the extras the detail's vote button passes; "Yes" is sent
		ProcedureInfo info = JSON.parseObject(detail.getStringExtra("json"), ProcedureInfo.class);
		Intent vote = new Intent();
		vote.putExtra("json", JSON.toJSONString(info.getVote()));
		vote.putExtra("title", info.getTitle());
		vote.putExtra("userid", info.getCreateuserid());
		vote.putExtra("time", info.getUpdateTime());
		final Activity voteScreen = Robolectric.buildActivity(CmtAssemblyVoteActivity.class, vote).setup().get();
		idle();
		assertEquals("Car park", ((TextView) voteScreen.findViewById(R.id.title_tv)).getText().toString());
		LinearLayout items = (LinearLayout) voteScreen.findViewById(R.id.vote_layout);
		assertEquals(3, items.getChildCount());
		((CheckBox) items.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
		voteScreen.findViewById(R.id.ok_btn).performClick();
		until(new Condition() {
			public boolean holds() {
				return voteScreen.isFinishing();
			}
		});
		// the server took it
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());

		// due, it has ended (已结束), and its maker reports the conclusion from the menu (操作)'s 结论报告: its people and vote stay
		View menu = ScreenDriver.containing(detailScreen.findViewById(R.id.ui_navigation_header), "操作");
		assertTrue(menu != null && shows(menu, "操作"));
		menu.performClick();
		idle();
		ScreenDriver.containing(detailScreen.getWindow().getDecorView(), "结论报告").performClick();
		final Activity report = Robolectric.buildActivity(AssemblyResultActivity.class, shadowOf(detailScreen).getNextStartedActivity()).setup().get();
		((EditText) report.findViewById(R.id.worktask_new_content)).setText("Park behind");
		report.findViewById(R.id.okBtn).performClick();
		until(new Condition() {
			public boolean holds() {
				return report.isFinishing();
			}
		});
		// reopened, the ballot is counted and the user's, and the detail opens again
		final Activity again = Robolectric.buildActivity(CmtAssemblyActivity.class, new Intent()).setup().get();
		until(new Condition() {
			public boolean holds() {
				// the list's fragment comes once the user's level is loaded
				PullToRefreshListView list = (PullToRefreshListView) again.findViewById(R.id.pulllistview_ask);
				if (list == null) {
					return false;
				}
				ListView rows = list.getRefreshableView();
				// the server's answer, not the rows kept from before the vote
				return rows.getAdapter().getCount() > 1 && ((ProcedureInfo) rows.getAdapter().getItem(1)).getVote() != null
						&& ((ProcedureInfo) rows.getAdapter().getItem(1)).getVote().getVoteusercount() == 1;
			}
		});
		((PullToRefreshListView) again.findViewById(R.id.pulllistview_ask)).getRefreshableView().performItemClick(null, 1, 0);
		Intent reopened = shadowOf(again).getNextStartedActivity();
		ProcedureInfo counted = JSON.parseObject(reopened.getStringExtra("json"), ProcedureInfo.class);
		assertEquals(1, counted.getVote().getIsvoted());
		assertEquals(1, counted.getVote().getVoteItems().get(0).getNumbers());
		ScreenDriver.openHeld(CmtAssemblyDetailActivity.class, reopened);
		idle();

		// a draft's end time, picked and left, shows again when the next 新建 restores the draft
		((UIHeaderBarView) again.findViewById(R.id.ui_navigation_header)).getButtonLast().performClick();
		Intent fresh = ScreenDriver.next(again);
		FragmentActivity drafter = ScreenDriver.open(CmtAssemblyNewActivity.class, new Intent(fresh));
		ScreenDriver.pickTime(drafter, R.id.finishdate_tv);
		String end = ((TextView) drafter.findViewById(R.id.finishdate_tv)).getText().toString();
		FragmentActivity restored = ScreenDriver.open(CmtAssemblyNewActivity.class, new Intent(fresh));
		ScreenDriver.later(0);
		((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("DialogFragmentChat")).getDialog()
				.findViewById(R.id.okBtn).performClick();
		assertTrue(end.length() > 0);
		assertEquals(end, ((TextView) restored.findViewById(R.id.finishdate_tv)).getText().toString());

		// a search by a phone number, too long for an id, is answered (its parse threw in the load, which never ended)
		((EditText) again.findViewById(R.id.search_keyword_et)).setText("13800138000");
		until(new Condition() {
			public boolean holds() {
				return !((PullToRefreshListView) again.findViewById(R.id.pulllistview_ask)).isRefreshing();
			}
		});

		// the senior search's results refresh each time they are pulled, not only the first
		Activity senior = ScreenDriver.open(CmtAssemblySeniorSearchActivity.class, new Intent());
		idle();
		senior.findViewById(R.id.search_btn).performClick();
		final PullToRefreshListView found = (PullToRefreshListView) senior.findViewById(R.id.pull_list_worktask_with_notification);
		until(new Condition() {
			public boolean holds() {
				return found.getRefreshableView().getAdapter().getCount() > 1;
			}
		});
		for (int i = 0; i < 2; i++) {
			found.setRefreshing();
			until(new Condition() {
				public boolean holds() {
					return !found.isRefreshing();
				}
			});
		}
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}
}
