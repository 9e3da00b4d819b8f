/*
 * Lets the user write a reply that quotes an existing task reply, and submits it over XMPP.
 * onCreate reads the quoted reply from the intent. initView loads the task from the local database
 * to build the @-mention list, hosts a ContentFragment for text and attachments, and sets up an
 * SmsView for SMS reminders. Users picked for @-mention come back through onActivityResult and are
 * merged into selectUsers and the SMS recipients. The OK button checks the input, then
 * ReplyRefAddTask sends a SET IQ, waits for the matching response, and on success broadcasts a
 * refresh and closes.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsView;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.bean.TaskReplyBean;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskProvider;
import com.cms.db.ITaskReplyProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.TaskRepliesInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 工作任务，添加引用回复
 *
 */
public class WorkTaskReplyRefAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;
	SmsView smsView;
	private FragmentManager fm;
	private ContentFragment contentFrg;
	/**
	 * The reply being quoted, read from the "replyInfoImpl" intent extra. initView uses it without
	 * a null check, so callers must always supply it.
	 */
	private TaskReplyBean.ReplyData replyInfoImpl;

	/**
	 * Comma-free view of the SMS recipients as returned by smsView.getUserIds(). It is refreshed
	 * in onActivityResult and again just before submitting.
	 */
	private String smsReceiveUserIds;

	private int canSendSms;
	ViewGroup sms_parent_rl;
	/**
	 * Stays null when the task is not in the local database. In that case no @-mention users or
	 * SMS candidates are offered.
	 */
	TaskInfoImpl task;

	/**
	 * Users chosen through @-mention. add2SelectUsers and isSelected compare by userId, so each
	 * userId is kept at most once per selection path.
	 */
	List<AtActivity.AtUser> selectUsers = new ArrayList<AtActivity.AtUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		replyInfoImpl = (TaskReplyBean.ReplyData) getIntent().getSerializableExtra("replyInfoImpl");
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		replyInfoImpl.getMobileContent();
		// If the quoted reply itself quotes another, the base reply's number is shown. For
		// example, quoting reply 5, which refers to reply 2, gives a title of reply 2, matching
		// the reply that submitReference targets.
		int n = replyInfoImpl.getGlobalNo();
		if (replyInfoImpl.baseReplyData != null) {
			n = replyInfoImpl.baseReplyData.getGlobalNo();
		}
		mHeader.setTitle(String.format("引用第%s条回复", n));

		ArrayList<AtActivity.AtUser> atusers = null;
		ITaskProvider dao = DBHelper.getInstance().getProvider(ITaskProvider.class);
		task = dao.getTaskById(replyInfoImpl.taskId);
		if (task != null) {
			AtUsers au = new AtUsers();
			atusers = au.processWorkTaskInfoImpl(task);
		}
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 11);
		attBundle.putSerializable("atUsers", atusers);
		contentFrg = new ContentFragment();
		attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();
		// Gets the same list as the fragment's @-mention users, so the SMS picker offers the same
		// people. The list is null when the task is missing.
		initSmsView(atusers);
	}

	public List<AtActivity.AtUser> getAllSelectUsers(){
		return selectUsers;
	}

	public void clearAllSelectUsers(){
		selectUsers.clear();
	}

	/**
	 * The loop leaves count at the index of the first entry with the same userId, or at the list
	 * size if none matches. With [A,B] already selected, picking B stops at 1, which is not 2, so
	 * nothing changes. Picking C reaches 2, so C is added. Picking "全体成员" expands to every user
	 * the fragment offers. Each path finally replaces smsView's default recipients with
	 * personList.
	 */
	private void add2SelectUsers(AtActivity.AtUser atUser) {
		List<PersonInfo> personList;
		int count = 0;
		for (AtActivity.AtUser user:selectUsers) {
			if (user.userId == atUser.userId){
				break;
			}
			count ++;
		}
		if (selectUsers.size() == 0){
			personList = new ArrayList<>();
			// The "全体成员" entry stands for all members, so every fragment user is selected instead
			// of the entry itself.
			if (atUser.userName.equals("全体成员")){
				List<AtActivity.AtUser> allusers = contentFrg.getAtUsers();
				for (int i=0; i<allusers.size(); i++){
					AtActivity.AtUser user = allusers.get(i);
					PersonInfo personInfo = new PersonInfo();
					personInfo.setUserId(user.userId);
					personInfo.setUserName(user.userName);
					personInfo.setRoleId(user.roleId);
					personList.add(personInfo);
					selectUsers.add(user);
				}
			}
			else {
				selectUsers.add(atUser);
				PersonInfo personInfo = new PersonInfo();
				personInfo.setUserId(atUser.userId);
				personInfo.setUserName(atUser.userName);
				personInfo.setRoleId(atUser.roleId);
				// A single pick is appended to smsView's current recipient list, so earlier SMS
				// choices are kept.
				personList = smsView.getSelectedUsers();
				personList.add(personInfo);
			}
			smsView.setDefaultUsers(personList);
		}
		else {
			if (count == selectUsers.size()){
				personList = new ArrayList<>();
				if (atUser.userName.equals("全体成员")) {
					List<AtActivity.AtUser> allusers = contentFrg.getAtUsers();
					for (int i = 0; i < allusers.size(); i++) {
						AtActivity.AtUser user = allusers.get(i);
						PersonInfo personInfo = new PersonInfo();
						personInfo.setUserId(user.userId);
						personInfo.setUserName(user.userName);
						personInfo.setRoleId(user.roleId);
						personList.add(personInfo);
						// Skips members already chosen earlier, so selectUsers gets no duplicate
						// userIds.
						if (!isSelected(user)) {
							selectUsers.add(user);
						}
					}
				} else {
					selectUsers.add(atUser);
					personList = smsView.getSelectedUsers();
					// Adds any selected user still missing from smsView's list. This keeps the SMS
					// recipients a superset of selectUsers.
					for (int i = 0; i < selectUsers.size(); i++) {
						AtActivity.AtUser user = selectUsers.get(i);
						if (!contentFrg.isInList(personList, user)) {
							PersonInfo personInfo = new PersonInfo();
							personInfo.setUserId(user.userId);
							personInfo.setUserName(user.userName);
							personInfo.setRoleId(user.roleId);
							personList.add(personInfo);
						}
					}
				}
				smsView.setDefaultUsers(personList);
			}
		}
	}

	private boolean isSelected(AtActivity.AtUser atUser) {
		for (AtActivity.AtUser user : selectUsers) {
			if (user.userId == atUser.userId) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * The listener turns the @-mention candidates into SMS candidates. It returns an empty list
	 * when atusers is null.
	 */
	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers){
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				if (atusers != null) {
					for (AtActivity.AtUser atUser : atusers) {
						PersonInfo p = new PersonInfo();
						p.setAvator(atUser.avator);
						p.setRoleName(atUser.role);
						p.setUserName(atUser.userName);
						p.setUserId(atUser.userId);

						list.add(p);
					}
				}
				return list;
			}
		});
		smsView.init();
		smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {

			@Override
			public void onSmsCheckboxChecked(boolean isChecked) {
				// Checking the box fills in default recipients, and unchecking leaves them as they
				// are. The default is the quoted reply's author. If that is the current user, it
				// is the task's executors when the current user created the task, otherwise the
				// task's author. A null task gives an empty list.
				if (isChecked) {
					int iUserId = XmppManager.getInstance().getUserId();
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					if (iUserId != replyInfoImpl.getUserId()) {
						PersonInfo personInfo = new PersonInfo();
						personInfo.setUserId(replyInfoImpl.getUserId());
						personInfo.setUserName(replyInfoImpl.getUserName());
						personInfo.setRoleId(replyInfoImpl.getUserRoleId());
						list.add(personInfo);
					} else {// 回复自己的回复：强制短信提醒给下达者或当前任务承办者
						List<TaskUserInfoImpl> authors = task != null ? task.getUsers(TaskUserRole.Author) : null;
						// Only the first Author entry is used.
						TaskUserInfoImpl author = (authors != null && !authors.isEmpty()) ? authors.get(0) : null;
						if (author != null) {
							if(author.getUserId()==iUserId){// 自己下达的任务
								List<TaskUserInfoImpl> executors = task.getUsers(TaskUserRole.Executor);
								if(executors!=null){
									for(TaskUserInfoImpl p:executors){
										PersonInfo personInfo = new PersonInfo();
										personInfo.setUserName(p.getUserName());
										personInfo.setUserId(p.getUserId());
										personInfo.setRoleName("承担者");
										list.add(personInfo);
									}
								}
							}
							else{
								PersonInfo personInfo = new PersonInfo();
								personInfo.setUserName(author.getUserName());
								personInfo.setUserId(author.getUserId());
								personInfo.setRoleName("下达者");
								list.add(personInfo);
							}
						}
					}
					smsView.setDefaultUsers(list);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择用户
		try {
			AtActivity.AtUser atUser = (AtActivity.AtUser) data.getSerializableExtra("AT_SELECTED_USER_RESULT");
			if (atUser != null) {
				add2SelectUsers(atUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// smsView sees every result so its own picker screens work. Its recipient ids are then
		// re-read.
		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				WorkTaskReplyRefAddActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
		cancelBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				WorkTaskReplyRefAddActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});
		okBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				canSendSms = smsView.canSendSms();
				// Needs either text or at least one uploaded attachment. attIds is expected to be
				// non-null, since length() is called on it.
				if (Util.isNullOrEmpty(content) && attIds.length()<=0) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}
				// Blocks sending while uploads run, so attIds is not missing files that are still
				// uploading.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}
				// While this runs, the non-cancelable progress dialog from onPreExecute covers the
				// screen.
				ReplyRefAddTask replyInsertTask = new ReplyRefAddTask(replyInfoImpl, content,attIds);
				replyInsertTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		});
	}



	/**
	 * Submits the quoted reply off the UI thread. It returns a tip string that onPostExecute shows
	 * and tests for success.
	 */
	private class ReplyRefAddTask extends AsyncTask<CharSequence, Void, String> {
		private String content;
		private String attIds;
		private TaskReplyBean.ReplyData replyInfoImpl;
		private ProgressDialog dialog;
		private PacketCollector collector;

		public ReplyRefAddTask(TaskReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Stops a pending wait for the server's response.
			collector.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(WorkTaskReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			// Success is detected by the substring "成功" in the tip. "引用成功" contains it, while
			// "尚未登录" and "引用失败" do not, so the tip wording must keep this split.
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(WorkTaskReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, result);
				// The 1000 ms delay leaves the success tip visible before the refresh broadcast
				// and finish().
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
						i.putExtra("isNeedReloadReply", true);
						sendBroadcast(i);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			// Prepares the XMPP manager before the connection and authentication state is checked.
			xmpp.xmppPreExecute(xmppParams);
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return "尚未登录";
			} else {
				return submitReference(xmpp);
			}
		}

		private String submitReference(XmppManager xmpp) {
			String tip = "";
			TaskReplyBean.ReplyData reply = replyInfoImpl;
			// Quoting a reply that already quotes another one targets the base reply, with its
			// task id and reply id.
			if (replyInfoImpl.baseReplyData != null) {
				reply = reply.baseReplyData;
			}
			ITaskReplyProvider dao = DBHelper.getInstance().getProvider(ITaskReplyProvider.class);
			// The latest locally stored reply time for the task is sent together with the new
			// reply.
			String maxTime = dao.getReplyMaxTime(reply.taskId);
			TaskReplyInfo replyInfo = new TaskReplyInfo();
			TaskRepliesInfo repliesInfo = new TaskRepliesInfo();
			repliesInfo.setTaskId(reply.taskId);
			repliesInfo.setMaxTime(maxTime);
			repliesInfo.setReply(replyInfo);
			repliesInfo.setIsRef(1);
			replyInfo.setReplyId(reply.getReplyId());
			replyInfo.setContent(content);
			replyInfo.setAttIds(attIds);
			// This value was captured on the UI thread when OK was pressed.
			replyInfo.smsremindreplyer = canSendSms;
			if (smsView != null) {
				smsReceiveUserIds = smsView.getUserIds();
			}
			replyInfo.smsreminduserids = smsReceiveUserIds;

			TaskReplyPacket packet = new TaskReplyPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(repliesInfo);

			XMPPConnection connection = xmpp.getConnection();
			// The collector is created before sending and filters on this packet's ID. Because of
			// that order, a fast response cannot arrive before anyone is listening.
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			// Waits up to Smack's packet reply timeout. A timeout returns null and is reported as
			// a failure, just like an ERROR IQ.
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				tip = "引用失败";
			} else {
				tip = "引用成功";

				// Only after the server accepts the reply, the attachments are loaded from the
				// server with the same collector and connection. The fragment then copies its
				// successfully uploaded attachments.
				LoadAttachments.loadRemoteAtts(collector, connection, attIds, (int)reply.taskId);
				contentFrg.copyUploadSuccessAttachments();
			}
			return tip;
		}

	}


	/**
	 * This is required by ContentFragment.OnContentChangeListener. Content changes need no
	 * handling here.
	 */
	@Override
	public void onContentChange() {
	}
}
