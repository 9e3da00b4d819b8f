package com.cms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cms.TestServer;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.LoadOnlineUserTask;
import com.cms.activity.fragment.WorkTaskOtherUserFragment;
import com.cms.activity.fragment.WorkTaskShowBaseInfoFragment;
import com.cms.activity.utils.detailtask.TaskInfoWarpper;
import com.cms.activity.utils.worktask.LoadTaskDetail;
import com.cms.adapter.WorkTaskAdapter2;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.ITaskProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.bubbleseekbar.BubbleSeekBar;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.xmpp.XmppManager;

import java.util.concurrent.Callable;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The work-task job: two tasks issued in the editor show in "my tasks" as the server numbers them
 * (their author, number and state), and one opens and shows its reply; a task given to the user
 * shows in "my tasks", opens its detail with the menu of what the user may do, takes a reply, and
 * its executor's completion is rated; made into a new task, its people come back from the server as
 * the new task's reportors and copiors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WorkTaskActivityJobTest {

	@Before
	public void login() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void logout() {
		XmppManager.getInstance().closeConnection();
	}

	@Test(timeout = 60000)
	public void issueListOpenAndReplyToTasks() throws Exception {
		// two tasks issued in the editor as the list's add button opens it, the executor as the user picker hands it back
		for (String title : new String[] { "Plan the fair", "Print the flyers" }) {
			Intent add = new Intent();
			add.putExtra("ARGUMENTS_WORKTASK_TO", 1);
			final WorkTaskNewActivity editor = ScreenDriver.open(WorkTaskNewActivity.class, add);
			ScreenDriver.until("the editor", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return ScreenDriver.field(editor, "contentFrg") != null && ((Fragment) ScreenDriver.field(editor, "executorFrg")).isAdded();
				}
			});
			((EditText) editor.findViewById(R.id.worktask_new_title)).setText(title);
			((ContentFragment) ScreenDriver.field(editor, "contentFrg")).getContentEditText().setText("Book the hall");
			ScreenDriver.pickBob((Fragment) ScreenDriver.field(editor, "executorFrg"));
			assertTrue(ScreenDriver.shows(((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext(), "下达"));
			((UIHeaderBarView) editor.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
			ScreenDriver.until("the issue", new Callable<Boolean>() {
				public Boolean call() {
					return "任务下达成功".equals(ScreenDriver.tip()) && editor.isFinishing();
				}
			});
			ScreenDriver.later(2);
		}

		// a task bob gave alice, as the server answers it
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:task\"><tasks isread=\"1\">"
				+ "<task id=\"9001\" formatidstr=\"T9001\" lasttime=\"2026-12-14 09:00:00.000\" addtime=\"2026-12-14 09:00:00.000\""
				+ " replydate=\"2026-12-15 18:00\"><title>Quarterly report</title><content>Collect the figures</content><statetext>新任务</statetext>"
				+ "<taskuser userid=\"2\" userstatus=\"1\" username=\"Bob\"/>"
				+ "<taskuser userid=\"1\" userstatus=\"2\" username=\"Alice\"/></task>"
				+ "<task id=\"9002\" formatidstr=\"T9002\" isdirect=\"1\" lasttime=\"2026-12-14 08:00:00.000\" addtime=\"2026-12-14 08:00:00.000\">"
				+ "<title>Hidden survey</title><content>Ask each one</content><statetext>已接受</statetext><taskuser userid=\"2\" userstatus=\"1\" username=\"Bob\"/>"
				+ "<taskuser userid=\"2\" userstatus=\"2\" username=\"Bob\"/><taskuser userid=\"1\" userstatus=\"3\" username=\"Alice\"/></task></tasks></query>");

		// alice's superiors and subordinates, as the main screen's data load asks for them
		new LoadOnlineUserTask().loadOnlineFromRemote(XmppManager.getInstance().getConnection());
		Intent mine = new Intent();
		mine.putExtra("moduleid", 2);
		final WorkTaskActivity list = ScreenDriver.open(WorkTaskActivity.class, mine);
		ScreenDriver.until("the task row", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(list.getWindow().getDecorView(), "Quarterly report");
			}
		});
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "我的工作任务"));
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "下达者:Bob"));
		assertTrue(ScreenDriver.shows(list.getWindow().getDecorView(), "高级搜索"));
		// alice has a subordinate (bob), so she may make tasks
		assertTrue(ScreenDriver.shows(((UIHeaderBarView) list.findViewById(R.id.ui_navigation_header)).getButtonLast(), "新建"));

		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pulllistview_worktask)).getRefreshableView();
		// alice's own two tasks are listed too, numbered by the server; one opens for its author and shows its reply
		String own = "";
		for (int i = 1; i < rows.getCount() - 1; i++) {
			WorkTaskAdapter2.TaskItem item = (WorkTaskAdapter2.TaskItem) rows.getItemAtPosition(i);
			own += item.task_author + " " + item.task_id_char + " " + item.task_title + ";";
		}
		assertTrue(own, own.contains("Alice RW") && own.contains(" Plan the fair;") && own.contains(" Print the flyers;"));
		rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));

		ActivityController<WorkTaskDetailActivity> opened = ScreenDriver.buildHeld(WorkTaskDetailActivity.class, ScreenDriver.next(list));
		final WorkTaskDetailActivity made = opened.get();
		ScreenDriver.until("the own task", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(made.getWindow().getDecorView(), "Plan the fair") && made.findViewById(R.id.reply_content_et) != null;
			}
		});
		ScreenDriver.reply(made, "Hall booked");
		ScreenDriver.waitForShownText(made.getWindow().getDecorView(), "Hall booked");
		// a second reply sent as the detail is left: the server's answer finds the screen gone (it crashed)
		((EditText) made.findViewById(R.id.reply_content_et)).setText("Chairs too");
		ScreenDriver.later(0);
		made.findViewById(R.id.sendIvBtn).performClick();
		// and left before the next task opens: a detail left open takes in the task any other detail reloads
		opened.pause().stop().destroy();
		final long madeId = made.getIntent().getLongExtra("MOS_PARAMS_WORK_TASK_TASKID", 0);
		ScreenDriver.until("the reply kept", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.ask(IQ.IqType.GET, "<query xmlns=\"mos:iq:taskreply\"><taskreplies taskid=\"" + madeId + "\"/></query>")
						.toXML().contains("Chairs too");
			}
		});
		ScreenDriver.later(1);

		int row = 1;
		while (!"Quarterly report".equals(((WorkTaskAdapter2.TaskItem) rows.getItemAtPosition(row)).task_title)) {
			row++;
		}
		rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
		Intent open = ScreenDriver.next(list);
		assertEquals(9001L, open.getLongExtra("MOS_PARAMS_WORK_TASK_TASKID", 0));
		final WorkTaskDetailActivity detail = ScreenDriver.openHeld(WorkTaskDetailActivity.class, open);
		// alice accepts it by its 操作 menu's 接受 and the accept screen's submit
		ScreenDriver.waitForShownText(detail.getWindow().getDecorView(), "接受");
		((UIHeaderBarView) detail.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.containing(detail.getWindow().getDecorView(), "接受").performClick();
		final WorkTaskDetailMenuActivity accept = ScreenDriver.open(WorkTaskDetailMenuActivity.class, ScreenDriver.next(detail));
		// its submit is the header's worded 提交 (a blank button before, beside a dead 确定)
		View submit = ScreenDriver.containing(accept.getWindow().getDecorView(), "提交");
		assertTrue(ScreenDriver.texts(accept.getWindow().getDecorView(), true).toString(), submit != null && submit.isShown() && submit.getWidth() > 0);
		assertTrue(!ScreenDriver.displays(accept.getWindow().getDecorView(), "确定"));
		submit.performClick();
		ScreenDriver.until("the task accepted", new Callable<Boolean>() {
			public Boolean call() {
				return accept.isFinishing();
			}
		});
		ScreenDriver.until("the detail", new Callable<Boolean>() {
			public Boolean call() {
				return ScreenDriver.shows(detail.getWindow().getDecorView(), "Quarterly report")
						&& detail.findViewById(R.id.reply_content_et) != null && detail.findViewById(R.id.reply_content_et).isEnabled();
			}
		});
		// reopened from the list, its 任务状态 row reads the state's text the server now gives it
		ActivityController<WorkTaskDetailActivity> reopened = ScreenDriver.buildHeld(WorkTaskDetailActivity.class, open);
		View again = reopened.get().getWindow().getDecorView();
		ScreenDriver.waitForShownText(again, "任务状态");
		View state = (View) ScreenDriver.containing(again, "任务状态").getParent();
		assertEquals("已接受", ((TextView) state.findViewById(R.id.textview_content)).getText().toString());
		reopened.pause().stop().destroy();
		// reopened, its 操作 menu offers the executor who accepted it to finish or ask for a delay
		((UIHeaderBarView) detail.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.waitForShownText(detail.getWindow().getDecorView(), "申请延期");
		assertTrue(ScreenDriver.shows(detail.getWindow().getDecorView(), "已完成"));
		((UIHeaderBarView) detail.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		// the reply tab: a first tap selects it, a second opens its menu of reply filters
		detail.findViewById(R.id.tv_button_2).performClick();
		detail.findViewById(R.id.tv_button_2).performClick();
		ShadowLooper.idleMainLooper();
		PopupWindow filters = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(ScreenDriver.texts(filters.getContentView()).toString(), ScreenDriver.hasText(filters.getContentView(), "最新批注"));
		filters.dismiss();

		ScreenDriver.reply(detail, "Figures are in");
		ScreenDriver.waitForShownText(detail.getWindow().getDecorView(), "Figures are in");
		// laid out where it can be read (the reply row's text was pushed off its row, 0 wide)
		assertTrue(ScreenDriver.containing(detail.getWindow().getDecorView(), "Figures are in").getWidth() > 0);
		String sent = ScreenDriver.ask(IQ.IqType.GET,
				"<query xmlns=\"mos:iq:taskreply\"><taskreplies taskid=\"9001\"/></query>").toXML();
		assertTrue(sent, sent.contains("Figures are in"));

		// the executor's own progress, as its row opens it: titled 进度 and sent by 提交
		View jindu = ScreenDriver.containing(detail.getWindow().getDecorView(), "进度");
		while (jindu.getId() != R.id.jindu_item_rl) {
			jindu = (View) jindu.getParent();
		}
		jindu.performClick();
		final WorkTaskPingPanLookJinduActivity progress = ScreenDriver.open(WorkTaskPingPanLookJinduActivity.class, ScreenDriver.next(detail));
		View send = ((UIHeaderBarView) progress.findViewById(R.id.ui_navigation_header)).getButtonNext();
		assertTrue(ScreenDriver.shows(progress.findViewById(R.id.ui_navigation_header), "进度") && ScreenDriver.shows(send, "提交") && send.getWidth() > 0);
		((BubbleSeekBar) progress.findViewById(R.id.complite_seek_bar)).setProgress(40);
		send.performClick();
		ScreenDriver.until("the progress sent", new Callable<Boolean>() {
			public Boolean call() {
				return progress.isFinishing();
			}
		});
		// the executor's own progress is what the detail reads back
		ScreenDriver.waitForShownText(detail.getWindow().getDecorView(), "40%");

		// rating the executor's completion, as the detail's people list opens it
		TaskUserInfoImpl executor = ((TaskInfoImpl) ScreenDriver.field(detail, "mTaskInfoImpl")).getUsers(TaskUserRole.Executor).get(0);
		Intent rate = new Intent();
		rate.putExtra("title", "评判" + executor.getUserName() + "的任务完成率");
		rate.putExtra("content", "");
		rate.putExtra("taskUserInfo", executor);
		final WorkTaskPingPanActivity rating = ScreenDriver.open(WorkTaskPingPanActivity.class, rate);
		assertTrue(ScreenDriver.shows(rating.getWindow().getDecorView(), "评判Alice的任务完成率"));
		((EditText) rating.findViewById(R.id.et_input)).setText("80");
		send = ((UIHeaderBarView) rating.findViewById(R.id.ui_navigation_header)).getButtonNext();
		assertTrue(ScreenDriver.shows(send, "提交") && send.getWidth() > 0);
		send.performClick();
		ScreenDriver.until("the rating sent", new Callable<Boolean>() {
			public Boolean call() {
				return rating.isFinishing();
			}
		});
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// the task made into a new task, as the detail's menu opens the editor: the server splits the
		// task's people into reportors (alice's superiors: none) and copiors (bob, below her)
		Intent toTask = new Intent();
		toTask.putExtra(WorkTaskEditActivity.ARGUMENTS_WORKTASK_INFO, new TaskInfoWarpper((TaskInfoImpl) ScreenDriver.field(detail, "mTaskInfoImpl")).get());
		toTask.putExtra(WorkTaskEditActivity.ARGUMENTS_FROM, 2);
		toTask.putExtra("ztitle", "任务转任务");
		final WorkTaskEditActivity edit = ScreenDriver.open(WorkTaskEditActivity.class, toTask);
		ScreenDriver.until("the task's people", new Callable<Boolean>() {
			public Boolean call() {
				return edit.mWorktaskCacheInfo.getCopiors() != null && edit.mWorktaskCacheInfo.getCopiors().size() == 1
						&& edit.mWorktaskCacheInfo.getCopiors().get(0).getUserId() == 2 && edit.mWorktaskCacheInfo.getReportors().isEmpty();
			}
		});

		// a hidden task alice supervises: its reply tab starts with the strip that picks whose replies to read, over the list
		Intent hiddenTask = new Intent();
		hiddenTask.putExtra(WorkTaskDetailActivity.ARGUMENT_WORK_TASK_TASKID, 9002L);
		final WorkTaskDetailActivity hidden = ScreenDriver.openHeld(WorkTaskDetailActivity.class, hiddenTask);
		ScreenDriver.waitForShownText(hidden.getWindow().getDecorView(), "全部");
		int[] strip = new int[2], replies = new int[2];
		hidden.findViewById(R.id.users_rg).getLocationInWindow(strip);
		hidden.findViewById(R.id.pulllistview_worktask_reply).getLocationInWindow(replies);
		assertTrue(strip[1] + " " + replies[1], strip[1] < replies[1]);
		// pulled down, the task reloads and 全部 stays picked, white on blue (it turned black: no pick was kept for the reload)
		final Fragment base = hidden.getSupportFragmentManager().getFragments().get(0);
		final Object loaded = ScreenDriver.field(base, "loadTask");
		((WorkTaskShowBaseInfoFragment) base).refreshDetailTaskInfo();
		ScreenDriver.until("the reload", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Object load = ScreenDriver.field(base, "loadTask");
				return load != loaded && ((AsyncTask<?, ?, ?>) load).getStatus() == AsyncTask.Status.FINISHED;
			}
		});
		ShadowLooper.idleMainLooper();
		assertEquals(Color.WHITE, ((RadioButton) ((RadioGroup) hidden.findViewById(R.id.users_rg)).getChildAt(0)).getCurrentTextColor());

		// a delay allowed for the executor's row, which asked for no date: it is sent (it crashed on the missing date)
		Intent allow = new Intent();
		allow.putExtra("title", "同意延期");
		allow.putExtra("content", "");
		allow.putExtra("taskUserInfo", executor);
		allow.putExtra("taskStatus", TaskStatus.AllowDelay);
		allow.putExtra("timeContent", "完成日期");
		allow.putExtra("dialogTitle", "请选择完成日期");
		allow.putExtra("mTaskInfoImpl", (TaskInfoImpl) ScreenDriver.field(detail, "mTaskInfoImpl"));
		final WorkTaskDetailPeoplesMenuActivity allowing = ScreenDriver.open(WorkTaskDetailPeoplesMenuActivity.class, allow);
		ScreenDriver.until("the allow form", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((Fragment) ScreenDriver.field(allowing, "contentFrg")).isAdded();
			}
		});
		final PopupWindow shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((UIHeaderBarView) allowing.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.until("the delay allowed", new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != shown && "提交成功".equals(ScreenDriver.tip());
			}
		});

		// a task bob copies alice on (抄送人), unread: its 操作 menu offers her 我已收到 (it offered nothing)
		ScreenDriver.ask(IQ.IqType.SET, "<query xmlns=\"mos:iq:task\"><tasks isread=\"1\"><task id=\"9003\" formatidstr=\"T9003\""
				+ " lasttime=\"2026-12-14 07:00:00.000\" addtime=\"2026-12-14 07:00:00.000\"><title>Stock count</title><content>Count the shelves</content>"
				+ "<statetext>新任务</statetext><taskuser userid=\"2\" userstatus=\"1\" username=\"Bob\"/><taskuser userid=\"2\" userstatus=\"2\" username=\"Bob\"/>"
				+ "<taskuser userid=\"1\" userstatus=\"5\" isread=\"0\" username=\"Alice\"/></task></tasks></query>");
		Intent copied = new Intent();
		copied.putExtra(WorkTaskDetailActivity.ARGUMENT_WORK_TASK_TASKID, 9003L);
		final WorkTaskDetailActivity copy = ScreenDriver.openHeld(WorkTaskDetailActivity.class, copied);
		ScreenDriver.waitForShownText(copy.getWindow().getDecorView(), "Stock count");
		((UIHeaderBarView) copy.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.waitForShownText(copy.getWindow().getDecorView(), "我已收到");
	}

	// a draft's report time, added and left, comes back as its row when the next editor restores the draft (no row came
	// back, and the next draft write dropped the time)
	@Test(timeout = 60000)
	public void aDraftsReportTimeIsRestored() throws Exception {
		Intent add = new Intent();
		add.putExtra("ARGUMENTS_WORKTASK_TO", 1);
		final WorkTaskNewActivity drafter = ScreenDriver.open(WorkTaskNewActivity.class, add);
		ScreenDriver.until("the editor", () -> ((Fragment) ScreenDriver.field(drafter, "contentFrg")).isAdded());
		drafter.findViewById(R.id.worktask_new_require_reply_time_clear).performClick();
		ScreenDriver.pickTime(drafter, R.id.report_add_tv, "report");
		String time = ((TextView) drafter.findViewById(R.id.worktask_report_time)).getText().toString();
		final WorkTaskNewActivity restored = ScreenDriver.open(WorkTaskNewActivity.class, add);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		ScreenDriver.until("the restored editor", () -> ((Fragment) ScreenDriver.field(restored, "contentFrg")).isAdded());
		assertTrue(time.length() > 0);
		assertEquals(time, ((TextView) restored.findViewById(R.id.worktask_report_time)).getText().toString());
		// that row removed, the task is issued (it was refused: the removed time was still checked against the reply time)
		((EditText) restored.findViewById(R.id.worktask_new_title)).setText("Weekly notes");
		restored.findViewById(R.id.worktask_report_clear).performClick();
		ScreenDriver.pickBob((Fragment) ScreenDriver.field(restored, "executorFrg"));
		((UIHeaderBarView) restored.findViewById(R.id.ui_navigation_header)).getButtonNext().performClick();
		ScreenDriver.until("the tip", () -> ScreenDriver.tip() != null);
		assertEquals("任务下达成功", ScreenDriver.tip());
	}

	// judging two executors' completion rates at once, as the detail's 评判完成率 opens it: a 60 typed with 统一评判
	// on, and Done, moves both bars to 60% (they moved to 15%: the percent was set as the bar's scale)
	@Test(timeout = 60000)
	public void aRateTypedForAllMovesEveryBarThere() throws Exception {
		TaskInfoImpl task = new TaskInfoImpl();
		task.setTaskId(9005);
		for (int id = 1; id <= 2; id++) {
			TaskUserInfoImpl executor = new TaskUserInfoImpl();
			executor.setUserId(id);
			executor.setUserName(id == 1 ? "Alice" : "Bob");
			executor.setUserStatus(TaskUserRole.Executor.toInteger());
			executor.setTaskState(TaskStatus.Completed.toInteger());
			task.addUser(executor);
		}
		Intent judge = new Intent();
		judge.putExtra("title", "评判完成率");
		judge.putExtra("content", "");
		judge.putExtra("mTaskInfoImpl", task);
		WorkTaskPingPanListActivity rates = ScreenDriver.open(WorkTaskPingPanListActivity.class, judge);
		((CheckBox) rates.findViewById(R.id.checked_all_cb)).setChecked(true);
		EditText percent = (EditText) rates.findViewById(R.id.et_input);
		percent.setText("60");
		percent.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ViewGroup rows = (ViewGroup) rates.findViewById(R.id.container_ll);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < 2; i++) {
			BubbleSeekBar bar = (BubbleSeekBar) rows.getChildAt(i).findViewById(R.id.complite_seek_bar);
			assertEquals(bar.converProgress(60), bar.getProgress());
		}
	}

	// another user's tasks searched, and their next page not answered in time (the server held): the retry asks for that page again
	@Test(timeout = 60000)
	public void anotherUsersFailedNextPageIsAskedForAgain() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final WorkTaskOtherUserFragment tasks = new WorkTaskOtherUserFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tasks).commitNow();
		WorkTaskSearchDialog.QueryParams query = new WorkTaskSearchDialog.QueryParams();
		query.mUserId = 2;
		tasks.doSearch(query);
		ScreenDriver.until("the first page", () -> ScreenDriver.field(tasks, "mLoadWorkTask") == null);
		TestServer.hold(true);
		try {
			((View.OnClickListener) ScreenDriver.field(ScreenDriver.field(tasks, "taskAdapter"), "mOnProgressBarClickListener")).onClick(null);
			ScreenDriver.waitFor(() -> ScreenDriver.field(tasks, "mLoadWorkTask") == null);
		} finally {
			TestServer.hold(false);
		}
		assertEquals(1, ScreenDriver.field(tasks, "page"));
	}

	// a task kept here that the server no longer holds (its author deleted it): its detail loads from what is kept, and the
	// screen is told to close (it crashed on the reply's missing task)
	@Test(timeout = 60000)
	public void aTaskGoneFromTheServerLoadsAsKept() throws Exception {
		TaskInfoImpl gone = new TaskInfoImpl();
		gone.setTaskId(9999);
		DBHelper.getInstance().getProvider(ITaskProvider.class).updateTask(gone);
		final AtomicBoolean told = new AtomicBoolean();
		new LoadTaskDetail(gone, 1, (task, close) -> told.set(task != null && close)).startTask();
		ScreenDriver.until("the detail loaded", () -> told.get());
	}
}
