/*
 * Sends each button click by view id to one of four outcomes. State changes go through menuIntent,
 * which packs the task, the user's executor entry from getMyTaskUser and the target TaskStatus for
 * WorkTaskDetailMenuActivity. Edits, conversions, restarts and reviews open their own screens
 * through start. Receiving is left to the receive listener, and archiving calls the server and
 * reports the outcome to the archive listener.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.SeekHelpEditActivity;
import com.cms.activity.WorkTaskDetailMenuActivity;
import com.cms.activity.WorkTaskDetailRestartTaskActivity;
import com.cms.activity.WorkTaskEditActivity;
import com.cms.activity.WorkTaskPingPanListActivity;
import com.cms.activity.WorkTaskPingPanTXDuoRenActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.MingPianChiHasTitleDialog;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskStatus;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

/**
 * Handles the detail-screen buttons of a work task (the ids WorkTaskButtonFactory gives): state
 * changes go through WorkTaskDetailMenuActivity for the signed-in executor, the others open their
 * screens, "我已收到" is handed to the receive listener and archiving is toggled on the server.
 */
public class WorkTaskButtonClick extends ButtonClick {

	/**
	 * Set through setReceiveListener; without one, the 我已收到 click does nothing.
	 */
	public interface IReceiveListener {
		void receive();
	}

	/**
	 * 当点击了归档/撤销归档的回调: result and message of the server's reply, and the close value
	 * sent (1 archives, 0 unarchives).
	 */
	public interface OnArchiveClickListener {
		void onArchiveClisckListener(int result, String message, int typeClose);
	}

	/**
	 * Passed to most screens opened here; its close flag decides whether archive closes the task
	 * or reopens it.
	 */
	private TaskInfoImpl mTaskInfoImpl;
	private IReceiveListener receiveListener;
	private OnArchiveClickListener onArchiveClickListener;

	public WorkTaskButtonClick(Context context, TaskInfoImpl mTaskInfoImpl) {
		super(context);
		this.mTaskInfoImpl = mTaskInfoImpl;
	}

	public void setReceiveListener(IReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}

	public void setOnArchiveClickListener(OnArchiveClickListener onArchiveClickListener) {
		this.onArchiveClickListener = onArchiveClickListener;
	}

	@Override
	protected void onClicked(View v, ButtonItem buttonItem) {
		int id = v.getId();
		if (id == R.id.worktask_menu_item_receive) {// 我已收到
			if (receiveListener != null) {
				receiveListener.receive();
			}
		} else if (id == R.id.worktask_menu_item_edit) {// 编辑
			Intent i = new Intent(context, WorkTaskEditActivity.class);
			i.putExtra(WorkTaskEditActivity.ARGUMENTS_WORKTASK_INFO, mTaskInfoImpl);
			start(i);
		} else if (id == 103) {// 任务转任务
			Intent i = new Intent(context, WorkTaskEditActivity.class);
			// The editor gets the result of TaskInfoWarpper on the task, not the task itself,
			// along with ARGUMENTS_FROM 2.
			i.putExtra(WorkTaskEditActivity.ARGUMENTS_WORKTASK_INFO, new TaskInfoWarpper(mTaskInfoImpl).get());
			i.putExtra(WorkTaskEditActivity.ARGUMENTS_FROM, 2);
			i.putExtra("ztitle", "任务转任务");
			start(i);
		} else if (id == 104) {// 任务转求助
			SeekHelpInfoImpl seekHelpInfo = new TaskToSeekHelpInfoWarpper(mTaskInfoImpl).get();
			Intent i = new Intent(context, SeekHelpEditActivity.class);
			// The seek-help editor receives a SeekHelpInfoImpl built from the task, under the key
			// helpInfoImpl.
			i.putExtra("helpInfoImpl", seekHelpInfo);
			i.putExtra("ARGUMENTS_FROM", 2);
			i.putExtra("ztitle", "任务转求助");
			start(i);
		} else if (id == R.id.worktask_menu_item_archive) {// 归档
			String tip = "指令归档后只能在\"已归档的\"列表中显示，其他列表中不再显示此指令。您确认进行归档操作吗?";
			// Archiving asks for confirmation first: onOk runs archive and onCancel does nothing,
			// while unarchiving below runs at once.
			new MingPianChiHasTitleDialog(context, "是", "否", tip,
					new MingPianChiHasTitleDialog.OnEnterDialogButtonClickedListener() {
						@Override
						public void onOk() {
							archive();
						}

						@Override
						public void onCancel() {
						}
					}).show();
		} else if (id == R.id.worktask_menu_item_unarchive) {// 取消归档
			archive();
		} else if (id == R.id.worktask_menu_item_restart || id == R.id.worktask_menu_item_restart_all) {// 重启
			Intent i = new Intent(context, WorkTaskDetailRestartTaskActivity.class);
			i.putExtra("title", "任务重启");
			i.putExtra("content", "已重新启动任务");
			i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
			// Null when the task has no executors.
			i.putExtra("userInfoImpl", getMyTaskUser());
			i.putExtra("taskStatus", TaskStatus.Restart);
			start(i);
		} else if (id == R.id.worktask_menu_item_pingpanlv) {// 评判完成率
			Intent i = new Intent(context, WorkTaskPingPanListActivity.class);
			// The screen title is the button's own label.
			i.putExtra("title", buttonItem.name);
			i.putExtra("content", "");
			i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
			start(i);
		} else if (id == R.id.worktask_menu_item_tixingjindu) {// 提醒通报进度
			Intent i = new Intent(context, WorkTaskPingPanTXDuoRenActivity.class);
			i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
			start(i);
		} else if (id == R.id.command_bar_accept) {// 接受
			openMenu(buttonItem.name, "", TaskStatus.Accept, null);
		} else if (id == R.id.command_bar_refuse) {// 不接受
			openMenu(buttonItem.name, "", TaskStatus.Refuse, null);
		} else if (id == R.id.worktask_menu_item_finish) {
			openMenu(buttonItem.name, "", TaskStatus.ConsiderCompleted, null);
		} else if (id == R.id.worktask_menu_item_unfinish) {
			openMenu(buttonItem.name, "", TaskStatus.ConsiderNotCompleted, null);
		} else if (id == R.id.worktask_menu_item_report) {
			openMenu(buttonItem.name, "", TaskStatus.Report, null);
		} else if (id == R.id.worktask_menu_item_request_delay) {
			// Same extras as openMenu, plus the labels for picking the new completion date.
			Intent i = menuIntent(buttonItem.name, "", TaskStatus.RequestDelay, null);
			i.putExtra("timeContent", "完成日期");
			i.putExtra("dialogTitle", "请选择完成日期");
			start(i);
		} else if (id == R.id.worktask_menu_item_allow_delay) {
			Intent i = menuIntent("同意延期", "", TaskStatus.AllowDelay, null);
			i.putExtra("timeContent", "完成日期");
			i.putExtra("dialogTitle", "请选择完成日期");
			start(i);
		} else if (id == R.id.worktask_menu_item_refuse_delay) {
			// A non-null tip makes menuIntent mark a reason as required, so refusing a delay or a
			// cancellation cannot go through without one.
			openMenu("拒绝延期任务", "拒绝延期任务。", TaskStatus.NotAllowDelay, "请输入拒绝延期理由");
		} else if (id == R.id.worktask_menu_item_request_cancel) {
			openMenu(buttonItem.name, "", TaskStatus.RequestCancel, null);
		} else if (id == R.id.worktask_menu_item_allow_cancel) {
			openMenu("撤销任务", "撤销任务。", TaskStatus.Cancel, null);
		} else if (id == R.id.worktask_menu_item_refuse_cancel) {
			openMenu("拒绝撤销任务", "拒绝撤销任务", TaskStatus.NotAllowCancel, "请输入拒绝撤销理由");
		} else if (id == R.id.worktask_menu_item_continue) {
			// Continuing sends the same NotAllowCancel status as refusing a cancellation, but with
			// fixed content and no required reason.
			openMenu(buttonItem.name, "继续执行任务。", TaskStatus.NotAllowCancel, null);
		}
	}

	private void openMenu(String title, String content, TaskStatus status, String verfiyErrorTip) {
		start(menuIntent(title, content, status, verfiyErrorTip));
	}

	/**
	 * @param verfiyErrorTip
	 *            when set, a reason must be written, and this tip asks for it
	 */
	private Intent menuIntent(String title, String content, TaskStatus status, String verfiyErrorTip) {
		Intent i = new Intent(context, WorkTaskDetailMenuActivity.class);
		i.putExtra("title", title);
		i.putExtra("content", content);
		i.putExtra("mTaskInfoImpl", mTaskInfoImpl);
		i.putExtra("userInfoImpl", getMyTaskUser());
		i.putExtra("taskStatus", status);
		// Without a tip, isMustVerfiy is left out of the intent entirely.
		if (verfiyErrorTip != null) {
			i.putExtra("isMustVerfiy", true);
			i.putExtra("verfiyErrorTip", verfiyErrorTip);
		}
		return i;
	}

	/**
	 * The signed-in user's executor entry, else the first executor's.
	 */
	private TaskUserInfoImpl getMyTaskUser() {
		List<TaskUserInfoImpl> executors = mTaskInfoImpl.getUsers(TaskUserRole.Executor);
		if (executors == null || executors.isEmpty()) {
			return null;
		}
		int iUserId = XmppManager.getInstance().getUserId();
		for (TaskUserInfoImpl user : executors) {
			if (user.getUserId() == iUserId) {
				return user;
			}
		}
		// When the signed-in user is not an executor, the first executor's entry is used; for
		// example, executors 5 and 9 with user 7 give the entry for 5.
		return executors.get(0);
	}

	private void start(Intent i) {
		// context must be an Activity: the cast below otherwise throws ClassCastException after
		// the new screen has already been started.
		context.startActivity(i);
		((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	/**
	 * 归档接口: closes an open task and reopens a closed one.
	 */
	private void archive() {
		NetManager netManager = new NetManager(context);
		String url = "/api/task/CloseTask";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "" + mTaskInfoImpl.getTaskId());
		// Flips the flag: isClose 1 sends close 0 to reopen the task, and any other value sends
		// close 1.
		final int finalClose = mTaskInfoImpl.getIsClose() == 1 ? 0 : 1;
		params.put("close", "" + finalClose);
		netManager.get("archive", url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				// The listener gets the parsed result and message as the server sent them.
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				if (onArchiveClickListener != null) {
					onArchiveClickListener.onArchiveClisckListener(res.getResult(), res.getMessage(), finalClose);
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				if (onArchiveClickListener != null) {
					// A failed request reports result -1 with a fixed message, along with the
					// close value that was tried, so the caller can tell which action failed.
					onArchiveClickListener.onArchiveClisckListener(-1, "服务器错误", finalClose);
				}
			}
		});
	}
}
