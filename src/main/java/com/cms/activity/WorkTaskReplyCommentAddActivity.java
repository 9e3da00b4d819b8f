/*
 * Lets the user annotate a task reply with text, attachments, @-mentioned users and an optional
 * SMS reminder, then submits it over XMPP. onCreate reads the reply and its list position from the
 * intent and loads the task from the local database. It then hosts a ContentFragment for the
 * editor and builds an SmsView for recipients. @-picks returned through onActivityResult are
 * merged into selectUsers and the SMS list, and checking the SMS box adds more recipients based on
 * task roles. The OK button validates the input and starts ReplyCommentAddTask, which sends the
 * comment and, on success, broadcasts a refresh and closes the screen.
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
import android.widget.Toast;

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
import com.cms.db.IUserProvider;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskCommentPacket;
import com.cms.xmpp.packet.model.TaskCommentInfo;
import com.cms.xmpp.packet.model.TaskCommentsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class WorkTaskReplyCommentAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;
	private ContentFragment contentFrg;

	private FragmentManager fm;
	/**
	 * The reply being annotated. When its baseReplyData is set, that base reply supplies both the
	 * title number and the reply id sent to the server.
	 */
	private TaskReplyBean.ReplyData replyInfoImpl;
	/**
	 * 位置id
	 */
	private int position;
	/**
	 * Users picked through @, kept free of duplicate ids by add2SelectUsers. The SMS checkbox
	 * listener copies every one of them into the SMS recipients.
	 */
	List<AtActivity.AtUser> selectUsers = new ArrayList<AtActivity.AtUser>();
	ViewGroup sms_parent_rl;
	SmsView smsView;
	TaskInfoImpl task;
	/**
	 * Taken from smsView.canSendSms() when OK is pressed; the value 1 means an SMS reminder was
	 * requested. The background task sends it as smsremindreplyer.
	 */
	private int canSendSms;
	/**
	 * Comma-free string of recipient ids from smsView, refreshed after each activity result and
	 * again on OK, and sent as smsreminduserids.
	 */
	private String smsReceiveUserIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		replyInfoImpl = (TaskReplyBean.ReplyData) getIntent().getSerializableExtra("replyInfoImpl");
		// Defaults to -1 when absent and is only echoed back in the refresh broadcast.
		position = getIntent().getIntExtra("position", -1);
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		// The title shows the base reply's global number when there is a base reply. For example,
		// a reply numbered 5 whose base is numbered 2 gives a title with 2.
		int n = replyInfoImpl.getGlobalNo();

		if (replyInfoImpl.baseReplyData != null) {
			n = replyInfoImpl.baseReplyData.getGlobalNo();
		}
		mHeader.setTitle(String.format("批注第%s条回复", n));
		ArrayList<AtActivity.AtUser> atusers = null;
		ITaskProvider taskProvider = DBHelper.getInstance().getProvider(ITaskProvider.class);
		// The task may be missing locally. atusers then stays null, so the fragment gets no @
		// candidates and the SMS candidate list is empty.
		task = taskProvider.getTaskById(replyInfoImpl.taskId);
		if (task != null) {
			AtUsers au = new AtUsers();
			au.setTaskSingleUser(task.getIsDirect());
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

		// Runs after the fragment transaction is committed. Both SMS listeners later read
		// contentFrg, so the fragment must already exist here.
		initSmsView(atusers);
	}

	public List<AtActivity.AtUser> getAllSelectUsers() {
		return selectUsers;
	}

	public void clearAllSelectUsers() {
		selectUsers.clear();
	}

	/**
	 * Linear scan by user id, used to avoid adding the same person twice to an SMS recipient list.
	 */
	private boolean containsUser(List<PersonInfo> list, int userId) {
		for (PersonInfo p : list) {
			if (p.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * count ends as the index of the first selected user with the same id, or as the list size
	 * when there is none. Only two cases act: an empty selection, or a new user (count == size).
	 * With ids [3,7], picking 7 gives count 1 and is ignored, while picking 9 gives count 2 and is
	 * added.
	 */
	private void add2SelectUsers(AtActivity.AtUser atUser) {
		int count = 0;
		for (AtActivity.AtUser user : selectUsers) {
			if (user.userId == atUser.userId) {
				break;
			}
			count++;
		}
		if (selectUsers.size() == 0) {
			List<PersonInfo> users = new ArrayList<PersonInfo>();
			// The all-members entry expands to every @ candidate from the fragment. The SMS
			// default list is then replaced by exactly those users rather than merged with earlier
			// SMS picks.
			if (atUser.userName.equals("全体成员")) {
				List<AtActivity.AtUser> allusers = contentFrg.getAtUsers();
				for (int i = 0; i < allusers.size(); i++) {
					AtActivity.AtUser user = allusers.get(i);
					PersonInfo personInfo = new PersonInfo();
					personInfo.setUserId(user.userId);
					personInfo.setUserName(user.userName);
					personInfo.setRoleId(user.roleId);

					users.add(personInfo);
					selectUsers.add(user);
				}
			} else {
				selectUsers.add(atUser);
				PersonInfo personInfo = new PersonInfo();
				personInfo.setUserId(atUser.userId);
				personInfo.setUserName(atUser.userName);
				personInfo.setRoleId(atUser.roleId);
				// For a single first pick, the user is appended to whatever the SMS view already
				// has selected.
				users = smsView.getSelectedUsers();
				users.add(personInfo);
			}
			smsView.setDefaultUsers(users);
		} else if (count == selectUsers.size()) {
			List<PersonInfo> users = new ArrayList<PersonInfo>();
			if (atUser.userName.equals("全体成员")) {
				List<AtActivity.AtUser> allusers = contentFrg.getAtUsers();
				for (int i = 0; i < allusers.size(); i++) {
					AtActivity.AtUser user = allusers.get(i);
					PersonInfo personInfo = new PersonInfo();
					personInfo.setUserId(user.userId);
					personInfo.setUserName(user.userName);
					personInfo.setRoleId(user.roleId);

					users.add(personInfo);
					// Skips candidates already in selectUsers, so an earlier single pick is not
					// stored twice.
					if (!selectUsers.contains(user))
						selectUsers.add(user);
				}
			} else {
				selectUsers.add(atUser);
				// After adding the new pick, every selected user missing from the SMS list is
				// appended, so earlier @-picks also reach the SMS recipients.
				users = smsView.getSelectedUsers();
				for (int i = 0; i < selectUsers.size(); i++) {
					AtActivity.AtUser user = selectUsers.get(i);
					if (!contentFrg.isInList(users, user)) {
						PersonInfo personInfo = new PersonInfo();
						personInfo.setUserId(user.userId);
						personInfo.setUserName(user.userName);
						personInfo.setRoleId(user.roleId);
						users.add(personInfo);
					}
				}
			}
			smsView.setDefaultUsers(users);
		}
	}

	/**
	 * The candidate listener turns the task's @ users into PersonInfo entries, and a null atusers
	 * yields an empty list. init runs only after both listeners are attached.
	 */
	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers) {
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(WorkTaskReplyCommentAddActivity.this, sms_parent_rl, new SmsView.GetSMSUsersListener() {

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
		smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {

			@Override
			public void onSmsCheckboxChecked(boolean isChecked) {
				// Only checking the box changes recipients; unchecking leaves the current
				// selection as it is.
				if (isChecked) {
					int iUserId = XmppManager.getInstance().getUserId();
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					list = smsView.getSelectedUsers();

					// Starts from the SMS view's current selection and adds any @-picked user not
					// yet in it.
					for (int i = 0; i < selectUsers.size(); i++) {
						AtActivity.AtUser user = selectUsers.get(i);
						if (!contentFrg.isInList(list, user)) {
							PersonInfo personInfo = new PersonInfo();
							personInfo.setUserId(user.userId);
							personInfo.setUserName(user.userName);
							personInfo.setRoleId(user.roleId);
							list.add(personInfo);
						}
					}

					// Without a loaded task, only the @-selected users are kept.
					if (task == null) {
						smsView.setDefaultUsers(list);
						return;
					}
					List<TaskUserInfoImpl> authors = task.getUsers(TaskUserRole.Author);
					// The first Author entry is treated as the task's author; with no author, only
					// the @-picked users are kept.
					TaskUserInfoImpl author = authors != null && !authors.isEmpty() ? authors.get(0) : null;
					task.getUsers();
					List<TaskUserInfoImpl> executors = task.getUsers(TaskUserRole.Executor);
					List<TaskUserInfoImpl> alerters = task.getUsers(TaskUserRole.Alerter);

					if (author != null) {
						// Four cases: the author annotating their own reply adds all executors;
						// the author annotating someone else's reply adds that reply's writer; a
						// non-author annotating their own reply adds the author; anyone else adds
						// the reply's writer.
						if (author.getUserId() == iUserId) {
							if (replyInfoImpl.getUserId() == author.getUserId()) {
								if (executors != null)
									for (TaskUserInfoImpl p : executors) {
										if (containsUser(list, p.getUserId()))
											continue;
										PersonInfo personInfo = new PersonInfo();
										personInfo.setUserName(p.getUserName());
										personInfo.setUserId(p.getUserId());
										personInfo.setRoleName("承担者");
										list.add(personInfo);
									}
							} else {
								// Scans every role list, because the reply's writer may hold any
								// role. containsUser stops a person with several roles from being
								// added more than once.
								for (Map.Entry<TaskUserRole, List<TaskUserInfoImpl>> entry : task.getUsers().entrySet()) {
									for (TaskUserInfoImpl p : entry.getValue()) {
										if (replyInfoImpl.getUserId() == p.getUserId() && !containsUser(list, p.getUserId())) {
											PersonInfo personInfo = new PersonInfo();
											personInfo.setUserName(p.getUserName());
											personInfo.setUserId(p.getUserId());
											personInfo.setRoleName("被批注者");
											list.add(personInfo);
										}
									}
								}
								// Repeats the writer lookup over alerters; containsUser makes this
								// a no-op when the map scan already added them.
								if (alerters != null)
									for (int i = 0; i < alerters.size(); i++) {
										TaskUserInfoImpl p = alerters.get(i);
										if (replyInfoImpl.getUserId() == p.getUserId() && !containsUser(list, p.getUserId())) {
											PersonInfo personInfo = new PersonInfo();
											personInfo.setUserName(p.getUserName());
											personInfo.setUserId(p.getUserId());
											personInfo.setRoleName("被批注者");
											list.add(personInfo);
										}
									}
							}
						} else {
							if (replyInfoImpl.getUserId() == iUserId) {
								if (!containsUser(list, author.getUserId())) {
									PersonInfo personInfo = new PersonInfo();
									personInfo.setUserName(author.getUserName());
									personInfo.setUserId(author.getUserId());
									personInfo.setRoleName("下达者");
									list.add(personInfo);
								}
							} else {
								for (Map.Entry<TaskUserRole, List<TaskUserInfoImpl>> entry : task.getUsers().entrySet()) {
									for (TaskUserInfoImpl p : entry.getValue()) {
										if (replyInfoImpl.getUserId() == p.getUserId() && !containsUser(list, p.getUserId())) {
											PersonInfo personInfo = new PersonInfo();
											personInfo.setUserName(p.getUserName());
											personInfo.setUserId(p.getUserId());
											personInfo.setRoleName("被批注者");
											list.add(personInfo);
										}
									}
								}
								if (alerters != null)
									for (int i = 0; i < alerters.size(); i++) {
										TaskUserInfoImpl p = alerters.get(i);
										if (replyInfoImpl.getUserId() == p.getUserId() && !containsUser(list, p.getUserId())) {
											PersonInfo personInfo = new PersonInfo();
											personInfo.setUserName(p.getUserName());
											personInfo.setUserId(p.getUserId());
											personInfo.setRoleName("被批注者");
											list.add(personInfo);
										}
									}
							}
						}
					}

					// The merged list becomes the SMS view's default selection, replacing what it
					// showed before.
					smsView.setDefaultUsers(list);
				}

			}
		});

		smsView.init();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// If data is null or lacks a selected user, the exception is caught, so the SMS view
			// is still updated below.
			AtActivity.AtUser atUser = (AtActivity.AtUser) data.getSerializableExtra("AT_SELECTED_USER_RESULT");
			if (atUser != null)
				add2SelectUsers(atUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (smsView != null) {
			// Every result is forwarded to the SMS view whatever its request code, and the
			// recipient ids are re-read afterwards.
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}

	private void initEvents() {
		// 左右按钮点击事件监听
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				WorkTaskReplyCommentAddActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WorkTaskReplyCommentAddActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Checks run in a fixed order: SMS recipients, then content, then pending uploads.
				// Each failure shows a tip and aborts without submitting.
				if (smsView != null) {
					canSendSms = smsView.canSendSms();
					smsReceiveUserIds = smsView.getUserIds();
					// An enabled SMS reminder with no recipient ids blocks submission.
					if (canSendSms == 1)
						if (Util.isNullOrEmpty(smsReceiveUserIds)) {
							String tip = getResources().getString(R.string.sms_send_nouser_error_tip);
							Toast.makeText(WorkTaskReplyCommentAddActivity.this, tip, Toast.LENGTH_SHORT).show();
							return;
						}
				}
				// Text may be empty as long as at least one attachment uploaded successfully.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
							"请填写内容");
					return;
				}
				// Submission waits until uploads finish so the attachment ids sent are complete.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(WorkTaskReplyCommentAddActivity.this.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}
				// Uses ThreadUtils.DUAL_THREAD_EXECUTOR rather than AsyncTask's default serial
				// executor.
				new ReplyCommentAddTask(replyInfoImpl, content, attIds)
						.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		});

	}

	/**
	 * Submits the comment off the UI thread behind a non-cancelable progress dialog. It returns a
	 * locally built Comment on success and null on any failure.
	 */
	private class ReplyCommentAddTask extends AsyncTask<CharSequence, Void, TaskReplyBean.Comment> {
		private PacketCollector collector;
		private ProgressDialog dialog;
		private TaskReplyBean.ReplyData replyInfoImpl;
		private String content;
		private String attIds;

		public ReplyCommentAddTask(TaskReplyBean.ReplyData replyInfoImpl, String content, String attIds) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			collector.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(WorkTaskReplyCommentAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(TaskReplyBean.Comment result) {
			super.onPostExecute(result);
			// The collector stays null when the connection check fails before any packet is sent.
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			if (result != null) {
				result.setClient(3);
				Util.hideSoftInputWindow(WorkTaskReplyCommentAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(WorkTaskReplyCommentAddActivity.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "批注成功");
				// The new comment is appended to the reply's comment list, created if absent, so
				// the broadcast carries the updated reply.
				if (replyInfoImpl.getTaskComments() == null) {
					replyInfoImpl.setTaskComments(new ArrayList<TaskReplyBean.Comment>());
				}
				replyInfoImpl.getTaskComments().add(result);

				// The one-second delay lets the success tip show before the refresh broadcast is
				// sent and the screen closes.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_TASK_REPLY_REFLASH2");
						intent.putExtra("isNeedReloadReply", true);
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						intent.putExtra("position", position);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				// On failure the screen stays open with its input intact, so the user can retry.
				DialogUtils.showTips(WorkTaskReplyCommentAddActivity.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "批注失败");
			}
		}

		@Override
		protected TaskReplyBean.Comment doInBackground(CharSequence... params) {
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			XmppManager xmpp = XmppManager.getInstance();
			// The connection is prepared first. If it is then not both connected and
			// authenticated, null is returned and the failure tip appears.
			xmpp.xmppPreExecute(xmppParams);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				return submitComment(xmpp);
			}
			return null;
		}

		private TaskReplyBean.Comment submitComment(XmppManager xmpp) {
			// When there is a base reply, the comment is attached to it instead of to the
			// displayed reply.
			TaskReplyBean.ReplyData reply = replyInfoImpl;
			if (replyInfoImpl.baseReplyData != null) {
				reply = replyInfoImpl.baseReplyData;
			}
			TaskCommentInfo comment = new TaskCommentInfo();
			comment.setReplyId(reply.getReplyId());
			comment.setCommentContent(content);
			comment.setAttachmentids(attIds);
			comment.smsremindreplyer = canSendSms;
			comment.smsreminduserids = smsReceiveUserIds;
			TaskCommentsInfo comments = new TaskCommentsInfo();
			comments.setComments(comment);
			comments.setIsAdd(1);
			TaskCommentPacket packet = new TaskCommentPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(comments);
			XMPPConnection connection = xmpp.getConnection();
			// The collector is created before sending so the reply matching this packet id cannot
			// arrive unseen.
			collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			connection.sendPacket(packet);
			// Blocks for up to Smack's packet reply timeout; a timeout gives null, which is
			// treated as failure.
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			TaskReplyBean.Comment commentResult = null;
			if (response != null && response.getType() != IQ.IqType.ERROR) {
				packet = (TaskCommentPacket) response;
				int commentId = 0;
				if (packet.getItemCount() > 0) {
					TaskCommentsInfo taskComments = packet.getItems().get(0);
					if (taskComments != null) {
						// commentId ends as the id of the last returned entry, and stays 0 when
						// the response has no items.
						for (TaskCommentInfo entry : taskComments.getComments()) {
							commentId = entry.getId();
						}
					}
				}
				// Runs for any non-error response, even when no comment id came back.
				LoadAttachments.loadRemoteAtts(collector, connection, attIds, reply.getReplyId());
				// A local Comment is built only for a positive server id; otherwise null is
				// returned and the failure tip appears.
				if (commentId > 0) {
					int iUserId = XmppManager.getInstance().getUserId();
					IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
					UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
					// Create and update times are both the device's current local time in this
					// pattern, since the server response is read only for the id.
					SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					commentResult = new TaskReplyBean.Comment();
					commentResult.setCommentId(commentId);
					commentResult.setCommentContent(content);
					commentResult.setMobileContent(content);
					commentResult.localAttachments = LoadAttachments.loadLocalAtts(attIds);
					commentResult.replyId = reply.getReplyId();
					commentResult.setUserId(iUserId);
					commentResult.setUserName(userInfoImpl.getUserName());
					commentResult.setAvatar(userInfoImpl.getAvatar());
					String datetime = PARSE_DATE.format(new Date());
					commentResult.setCreateTime(datetime);
					commentResult.setUpdateTime(datetime);
				}
			}
			return commentResult;
		}
	}

	/**
	 * Content changes need no handling on this screen.
	 */
	@Override
	public void onContentChange() {
	}
}
