/*
 * Handles clicks on the action buttons of a work-request detail screen. It opens the matching
 * edit, conversion or menu activity, or changes the request's archive state on the server.
 * onClicked dispatches on the clicked view's id; it uses the two wrapper fields to turn the
 * request into a task or help record and passes the request and its intent parameters to each
 * target activity. archive toggles the close flag through an HTTP GET and reports the outcome
 * through OnArchiveClickListener, staying silent when no listener is set. The context must be an
 * Activity, since every navigating branch casts it to apply a transition.
 */
package com.cms.activity.utils.detailtask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.RequestDetailMenuActivity;
import com.cms.activity.RequestEditActivity;
import com.cms.activity.SeekHelpEditActivity;
import com.cms.activity.WorkTaskEditActivity;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.fragment.AskCommon;
import com.cms.activity.mingpian.MingPianChiHasTitleDialog;
import com.cms.adapter.AskTopMenuAdapter;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.xmpp.packet.model.RequestState;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class RequestButtonClick extends ButtonClick {
	private RequestInfoImpl requestInfo;
	private AskCommon.RequestIntentParam paramIntent;
	/**
	 * Both wrappers are built once in the constructor from the same requestInfo. They are only
	 * asked for their result when the 103 or 104 button is clicked.
	 */
	private ConverWarpper<RequestInfoImpl, TaskInfoImpl> taskInfoWarpper;  
	private ConverWarpper<RequestInfoImpl, SeekHelpInfoImpl> seektaskInfoWarpper; 
	/**
	 * 当点击了归档/撤销归档的回调
	 */
	public interface OnArchiveClickListener {
		/**
		 * result is the server's result code, or -1 when the call fails. typeClose is the close
		 * value that was sent: 1 to archive, 0 to undo.
		 */
		void onArchiveClisckListener(int result, String message, int typeClose);
	}
	
	/**
	 * May stay null; both archive callbacks check it before calling.
	 */
	OnArchiveClickListener onArchiveClickListener;

	public OnArchiveClickListener getOnArchiveClickListener() {
		return onArchiveClickListener;
	}

	public void setOnArchiveClickListener(
			OnArchiveClickListener onArchiveClickListener) {
		this.onArchiveClickListener = onArchiveClickListener;
	}

	/**
	 * 构造函数
	 * @param context
	 * @param requestInfo
	 * @param paramIntent
	 */
	public RequestButtonClick(Context context, RequestInfoImpl requestInfo, AskCommon.RequestIntentParam paramIntent) {
		super(context);
		this.requestInfo = requestInfo;
		this.paramIntent = paramIntent;
		taskInfoWarpper = new RequestInfoWarpper(requestInfo);
		seektaskInfoWarpper = new RequestToSeekHelpInfoWarpper(requestInfo);
	}

	@Override
	protected void onClicked(View v, ButtonItem buttonItem) {
		// The fixed ids 102 to 104 are tested before the RequestState values, so a state whose
		// value equals one of them takes the earlier branch.
		int id = v.getId();
		if (id == 102) {// 编辑
			Intent i = new Intent(context, RequestEditActivity.class);
			i.putExtra("ARGUMENTS_WORKTASK_INFO", requestInfo);
			i.putExtra("paramIntent", paramIntent);
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		} else if (id == 103) {// 转任务
			TaskInfoImpl taskInfo = taskInfoWarpper.get();
			Intent i = new Intent(context, WorkTaskEditActivity.class);
			i.putExtra("ARGUMENTS_WORKTASK_INFO", taskInfo);
			i.putExtra("ARGUMENTS_FROM", 4);
			i.putExtra("ztitle", "工作请示转任务");
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		} else if (id == 104) {// 转求助
			SeekHelpInfoImpl seekHelpInfo = seektaskInfoWarpper.get();
			Intent i = new Intent(context, SeekHelpEditActivity.class);
			i.putExtra("helpInfoImpl", seekHelpInfo);
			i.putExtra("ARGUMENTS_FROM", 4);
			i.putExtra("ztitle", "请示转求助");
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		} else if (id == RequestState.Close.getValue()) {// 归档
			String tip2 = "指令归档后只能在\"已归档的\"列表中显示，其他列表中不再显示此指令。您确认进行归档操作吗?";
			MingPianChiHasTitleDialog enterDialog = new MingPianChiHasTitleDialog(
					context, "是", "否", tip2,
					new MingPianChiHasTitleDialog.OnEnterDialogButtonClickedListener() {
						@Override
						public void onOk() {
							archive();
						}

						@Override
						public void onCancel() {
						}
					});
			enterDialog.show();
		} else if (id == RequestState.unClose.getValue()) {// 撤销归档
			archive();
		} else if (id == RequestState.Cancel.getValue()) {// 撤回
			MingPianChiHasTitleDialog enterDialog = new MingPianChiHasTitleDialog(
					context, "确定", "取消", "确定要撤销该请示吗?",
					new MingPianChiHasTitleDialog.OnEnterDialogButtonClickedListener() {
						@Override
						public void onOk() {
							// The withdrawal reaches RequestDetailMenuActivity only after
							// confirmation and carries the same extras as the other menu branches.
							Intent i = new Intent(context,RequestDetailMenuActivity.class);
							i.putExtra("menuItem", new AskTopMenuAdapter.MenuItem(buttonItem.id, buttonItem.name));
							i.putExtra("requestInfoImpl", requestInfo);
							i.putExtra("paramIntent", paramIntent);
							context.startActivity(i);
							((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
						}

						@Override
						public void onCancel() {
						}
					});
			enterDialog.setTitleCenter(false);
			enterDialog.show();
		} else if (id == RequestState.DutyCompleted.getValue()) {// 责任已完成
			Intent i = new Intent(context,RequestDetailMenuActivity.class);
			i.putExtra("menuItem", new AskTopMenuAdapter.MenuItem(buttonItem.id,buttonItem.name));
			i.putExtra("requestInfoImpl", requestInfo);
			i.putExtra("paramIntent", paramIntent);
			// tip is shown to the user; inputlessWord is 3 to match its demand for a summary of at
			// least three characters.
			i.putExtra("tip", "请总结(不得少于3个字)!");
			i.putExtra("inputlessWord", 3);
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		} else if (id == RequestState.DutyNotCompleted.getValue()) {// 完不成此工作请示
			Intent i = new Intent(context,RequestDetailMenuActivity.class);
			i.putExtra("menuItem", new AskTopMenuAdapter.MenuItem(buttonItem.id, buttonItem.name));
			i.putExtra("requestInfoImpl", requestInfo);
			i.putExtra("paramIntent", paramIntent);
			i.putExtra("tip", "您认为完不成此工作请示，系统会自动生成一个罚单！请同时总结(不得少于3个字)！");
			i.putExtra("inputlessWord", 3);
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		} else if (id == RequestState.Pause.getValue()) {// 暂停请示
			Intent i = new Intent(context,RequestDetailMenuActivity.class);
			i.putExtra("menuItem", new AskTopMenuAdapter.MenuItem(buttonItem.id, buttonItem.name));
			i.putExtra("requestInfoImpl", requestInfo);
			i.putExtra("paramIntent", paramIntent);
			i.putExtra("tip", "您认为此工作请示需要暂停，请说明原因！");
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		} else {
			Intent i = new Intent(context,RequestDetailMenuActivity.class);
			i.putExtra("menuItem", new AskTopMenuAdapter.MenuItem(buttonItem.id, buttonItem.name));
			i.putExtra("requestInfoImpl", requestInfo);
			i.putExtra("paramIntent", paramIntent);
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
		}
	}

	/**
	 * 归档接口
	 */
	private void archive() {
		NetManager netManager = new NetManager(context);
		String url = "/api/request/CloseRequest";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", "" + requestInfo.getId());
		// close flips the stored flag: isclose 1 sends 0, while 0 or any other value sends 1. It
		// is final so the callbacks below can capture it and report the value that was sent.
		final int finalClose = requestInfo.isclose == 1 ? 0:1;
		params.put("close", "" + finalClose);
		netManager.get("archive", url, params,
				new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						NetManager.JSONResult res = new NetManager.JSONResult(response.body());
						// The listener hears the response only if it is set. requestInfo.isclose is
						// not changed here, so the listener must handle the new state.
						if (res != null && onArchiveClickListener != null) {
							onArchiveClickListener.onArchiveClisckListener(res.getResult(), res.getMessage(), finalClose);
						}
					}

					@Override
					public void onError(Response<String> response) {
						super.onError(response);
						// A failed request reaches the listener as -1 with 服务器错误.
						if (onArchiveClickListener != null) {
							onArchiveClickListener.onArchiveClisckListener(-1, "服务器错误", finalClose);
						}
					}
				});
	}
}
