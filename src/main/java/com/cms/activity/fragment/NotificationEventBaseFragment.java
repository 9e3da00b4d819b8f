/*
 * Base fragment that listens for one module's notification-event broadcast and passes each
 * received notification to a listener, optionally only for a single data id.
 * setResponseNotification must be called before creation, because onCreate registers the receiver
 * and onDestroy unregisters it, both gated by the same flag. The module id picks the broadcast
 * action: 2 registers for the task action, 15 for help, 4 for request and 16 for responsive. Any
 * other id registers nothing. The OPERATION_* constants name operation strings grouped by module,
 * with no logic attached.
 */
package com.cms.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.NotificationPromptInfoImpl;

import java.util.ArrayList;

/**
 * Module 接收事件广播
 */
public class NotificationEventBaseFragment extends Fragment {
	/**
	 * Task-module operation strings.
	 */
	public static final String OPERATION_TASK_TASKDATE = "TaskDate";//截至日期被编辑时会触发
	public static final String OPERATION_TASK_ADDALERTUSER = "AddAlertUser";// 抄送或其他角色被编辑时会触发
	public static final String OPERATION_TASK_EDITUSER = "EditUser";// 参与人被编辑时会触发
	public static final String OPERATION_TASK_EDITTITLE = "EditTitle";// 标题被编辑时会触发
	public static final String OPERATION_TASK_EDITCONTENT = "EditContent";// 主内容被编辑时会触发
	public static final String OPERATION_TASK_EDITCOMMENT = "EditComment";// 任务评论被编辑时会触发
	public static final String OPERATION_TASK_DELETECOMENT = "DeleteComment";// 删除评论时会触发
	public static final String OPERATION_TASK_REPLYCOMENT = "ReplyComment";// 回复部分评论时触发
	public static final String OPERATION_TASK_EDITREPLY = "EditReply";// 部分回复被编辑时
	public static final String OPERATION_TASK_DELETEREPLY = "DeleteReply";// 删除回复时触发
	public static final String OPERATION_TASK_ADMINFINSH = "AdminFinsh";
	public static final String OPERATION_TASK_ISSUEDTASK = "IssuedTask";
	public static final String OPERATION_TASK_UPDATEALERTUSER = "UpdateAlertUser"; //当角色状态被修改时（关注，关闭等...）
	public static final String OPERATION_TASK_EDITDATE = "EditDate";// 截至日期更改时触发
	public static final String OPERATION_TASK_EDITTAG = "EditTag";// 类型被编辑时触发
	public static final String OPERATION_TASK_USERACCEPT = "UserAccept";// 接受任务时触发
	public static final String OPERATION_TASK_RESTART = "Restart";// 重新开始时触发
	public static final String OPERATION_TASK_ISCLOSE = "CloseAskHelp";// 关闭/开启
	public static final String OPERATION_TASK_USERFINSH = "UserFinsh";//用户提交汇报时会触发
	public static final String OPERATION_TASK_USERDELAY = "UserDelay";// 延时申请时
	public static final String OPERATION_TASK_CloseRequest = "CloseRequest";// 用户关闭.
	public static final String OPERATION_TASK_USERNOTACCEPT = "UserNotAccept";// 拒绝任务时会触发
	public static final String OPERATION_TASK_USERCANCEL = "UserCancel";// 申请取消
	public static final String OPERATION_TASK_DELALERTUSERS = "DelAlertUsers";// 抄送或者其他角色被删除 为空时触发
	public static final String OPERATION_TASK_DELALERTUSER = "DelAlertUser";// 单个抄送被删除时
	public static final String OPERATION_TASK_TASKREPLY = "TaskReply";
	public static final String OPERATION_TASK_TASKREPLYREF = "TaskReplyRef";
	public static final String OPERATION_TASK_ADMINTOTOPREPLY = "AdminToTopReply";// 管理员设定为重要评论时会触发
	public static final String OPERATION_TASK_TOTOPREPLY = "ToTopReply";// 重要评论时会触发
	public static final String OPERATION_TASK_DELTOPREPLY = "DelTopReply";// 解除重要评论时会触发
	public static final String OPERATION_TASK_ANSWER = "Answer";// 任务问答

	/**
	 * Ask-module strings; several reuse the same values as the task group, for example "EditTitle"
	 * and "EditUser", so a value alone does not tell which module sent it.
	 */
	public static final String OPERATION_ASK_EDITTITLE = "EditTitle";// 标题被编辑时会触发
	public static final String OPERATION_ASK_EDITCONTENT = "EditContent";// 主内容被编辑时会触发
	public static final String OPERATION_ASK_ADDASKHELP = "AddAskHelp";// 新建成功
	public static final String OPERATION_ASK_REPLY = "Reply";// 回复时会触发
	public static final String OPERATION_ASK_CHANGESTATE = "ChangeState";// 转为任务
	public static final String OPERATION_ASK_DELETECOMENT = "DeleteComment";// 删除评论时会触发
	public static final String OPERATION_ASK_REPLYCOMENT = "ReplyComment";// 回复评论时触发
	public static final String OPERATION_ASK_EDITCOMMENT = "EditComment";// 评论被编辑时触发
	public static final String OPERATION_ASK_EDITUSER = "EditUser";// 参与人被编辑时会触发
	public static final String OPERATION_ASK_DELETEREPLY = "DeleteReply";// 删除回复时触发
	public static final String OPERATION_ASK_EDITREPLY = "EditReply";// 部分回复被编辑时触发
	public static final String OPERATION_ASK_ADMINTOTOPREPLY = "AdminToTopReply";// 管理员设定为重要回复时会触发
	public static final String OPERATION_ASK_TOTOPREPLY = "ToTopReply";// 重要回复时会触发
	public static final String OPERATION_ASK_DELTOPREPLY = "DelTopReply";// 解除重要回复时会触发
	public static final String OPERATION_ASK_REPLYREF = "ReplyRef";// 如果有从帮助转入

	/**
	 * Request-module strings, again sharing values such as "Reply" and "EditUser" with other
	 * groups.
	 */
	public static final String OPERATION_REQUEST_ADDREQUEST = "AddRequest"; //添加请求完成时会触发
	public static final String OPERATION_REQUEST_EDITUSER = "EditUser";// 参与人被编辑时会触发
	public static final String OPERATION_REQUEST_ADDALERTUSER = "AddAlertUser"; //抄送有更改时会触发
	public static final String OPERATION_REQUEST_DELALERTUSERS = "DelAlertUsers";// 抄送被删除时组空时触发
	public static final String OPERATION_REQUEST_EDITREQUEST = "EditRequest"; //请求内容被编辑时会触发
	public static final String OPERATION_REQUEST_EDITREQUESTTIME = "EditRequestTime"; //请求时间被编辑时会触发
	public static final String OPERATION_REQUEST_EDITREQUESTTITLE = "EditRequestTitle"; //请求标题被编辑时会触发
	public static final String OPERATION_REQUEST_STATE = "State"; //请求执行后会触发
	public static final String OPERATION_REQUEST_REPLY = "Reply";// 回复时会触发
	public static final String OPERATION_REQUEST_DELETECOMENT = "DeleteComment";// 删除评论时会触发
	public static final String OPERATION_REQUEST_REPLYCOMENT = "ReplyComment";// 回复评论时触发
	public static final String OPERATION_REQUEST_EDITCOMMENT = "EditComment";// 评论被编辑时触发
	public static final String OPERATION_REQUEST_DELETEREPLY = "DeleteReply";// 删除回复时触发
	public static final String OPERATION_REQUEST_EDITREPLY = "EditReply";// 部分回复被编辑时触发

	public static final String OPERATION_REQUEST_ADMINTOTOPREPLY = "AdminToTopReply";// 管理员设定为重要评论时会触发
	public static final String OPERATION_REQUEST_TOTOPREPLY = "ToTopReply";// 重要评论时会触发
	public static final String OPERATION_REQUEST_DELTOPREPLY = "DelTopReply";// 解除重要评论时会触发
	public static final String OPERATION_REQUEST_REPLYREF = "ReplyRef";// 如果有从帮助转入

	/**
	 * Responsive-module strings.
	 */
	public static final String OPERATION_RESPONSIVE_EDITTITLE = "EditTitle";// 标题被编辑时会触发
	public static final String OPERATION_RESPONSIVE_ADDRESPONSIVE = "AddResponsiveInfo";// 添加成功时会触发的通知
	public static final String OPERATION_RESPONSIVE_EDITCONTENT = "EditContent";// 主内容被编辑时会触发
	public static final String OPERATION_RESPONSIVE_EDITCOMMENT = "EditComment";// 评论被编辑时触发
	public static final String OPERATION_RESPONSIVE_DELETECOMENT = "DeleteComment";// 删除评论时会触发
	public static final String OPERATION_RESPONSIVE_REPLYCOMENT = "ReplyComment";// 回复评论时触发
	public static final String OPERATION_RESPONSIVE_EDITUSER = "EditUser";// 参与人被编辑时会触发
	public static final String OPERATION_RESPONSIVE_EDITINTIMITY = "Editintimity";// 亲密度被编辑时会触发
	public static final String OPERATION_RESPONSIVE_CHANGESTATE = "ChangetState";// 转为任务
	public static final String OPERATION_RESPONSIVE_REPLY = "Reply";// 回复时会触发
	public static final String OPERATION_RESPONSIVE_DELETEREPLY = "DeleteReply";// 删除回复时触发
	public static final String OPERATION_RESPONSIVE_EDITREPLY = "EditReply";// 部分回复被编辑时触发
	public static final String OPERATION_RESPONSIVE_ACCEPTSTATE = "AcceptState";// 接收执行人

	/**
	 * User-level operation for an avatar change, outside the module groups.
	 */
	public static final String OPERATION_USER_EDIT_AVATAR = "EditUserAvatar";// 修改头像

	public interface NewNotificationListener {
		void onNewNotification(NotificationInfoImpl chat);
	}

	/**
	 * May stay null, in which case received notifications are dropped.
	 */
	private NewNotificationListener replyListener;
	/**
	 * Gates both registration in onCreate and the unregister attempt in onDestroy.
	 */
	private boolean responseNotification;
	private ArrayList<NotificationPromptInfoImpl> notificationPromptInfoArrayList;
	/**
	 * With the default -1, none of the four branches matches, so enabling responses without a
	 * module id registers no receiver.
	 */
	private int notificationModuleId = -1;//接收模块广播
	/**
	 * -1 means every notification for the module is forwarded; any other value keeps only matching
	 * data ids.
	 */
	private int dataId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each branch registers the same receiver under a different action; for example, module 15
		// listens to "ACTION_NOTIFICATION_EVENT_HELP".
		if (responseNotification) {
			if (notificationModuleId == 2) {
				getActivity().registerReceiver(notificationReceiver,
						new IntentFilter("ACTION_NOTIFICATION_EVENT_TASK"));
			} else if (notificationModuleId == 15) {
				getActivity().registerReceiver(notificationReceiver,
						new IntentFilter("ACTION_NOTIFICATION_EVENT_HELP"));
			} else if (notificationModuleId == 4) {
				getActivity().registerReceiver(notificationReceiver,
						new IntentFilter("ACTION_NOTIFICATION_EVENT_REQUEST"));
			} else if (notificationModuleId == 16) {
				getActivity().registerReceiver(notificationReceiver,
						new IntentFilter("ACTION_NOTIFICATION_EVENT_RESPONSIVE"));
			}
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Leaves dataId untouched, so it stays -1 (accept all) unless the four-argument overload set
	 * it earlier.
	 */
	public void setResponseNotification(NewNotificationListener listener,
										boolean b, int moduleId) {
		replyListener = listener;
		responseNotification = b;
		notificationModuleId = moduleId;
	}
	/**
	 * 接收指定模块和数据id下的事件
	 */
	public void setResponseNotification(NewNotificationListener listener,
										boolean b, int moduleId, int dataId) {
		replyListener = listener;
		responseNotification = b;
		notificationModuleId = moduleId;
		this.dataId = dataId;
	}
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationInfoImpl n = (NotificationInfoImpl) intent
					.getSerializableExtra("ACTION_NOTIFICATION_EVENT_INFO");
			// The notification's data id is cast to int before comparing. With this fragment's
			// dataId at 42, only notifications whose id is 42 reach the listener; at -1, all do.
			int dataId = (int) n.getDataId();
			if (NotificationEventBaseFragment.this.dataId == -1 || NotificationEventBaseFragment.this.dataId == dataId) {
				if (replyListener != null) {
					replyListener.onNewNotification(n);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		if (responseNotification) {
			try {
				// The flag can be true while nothing was registered, when the module id matched no
				// branch. Unregistering an unknown receiver throws IllegalArgumentException, which
				// this catch absorbs.
				getActivity().unregisterReceiver(notificationReceiver);
			} catch (IllegalArgumentException e) {
				// 未注册过接收器
			}
		}
		super.onDestroy();
	}

}
