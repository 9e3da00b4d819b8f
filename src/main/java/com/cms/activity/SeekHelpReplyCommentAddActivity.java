/*
 * Lets the user add an annotation (comment) to one reply of a seek-help item, pick users to
 * @-mention and SMS recipients, and submit it over XMPP. onCreate reads the reply from the intent;
 * initView builds a ContentFragment whose @-user list comes from the seek-help record, and
 * initSmsView builds the SmsView from the same list. Users chosen in the @ picker come back
 * through onActivityResult and are merged by add2SelectUsers into both selectUsers and the SMS
 * selection. The OK button validates the input and starts ReplyCommentAddTask, which reads the
 * canSendSms and smsReceiveUserIds fields, so these must be current before the task starts. On
 * success the new comment is appended to the reply, a refresh broadcast is sent and the activity
 * closes.
 */
package com.cms.activity;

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
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeekHelpProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.SeekHelpCommentInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpReplyCommentPacket;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentsInfo;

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

public class SeekHelpReplyCommentAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;
	private SeekHelpReplyInfoImpl replyInfoImpl;
	private int position;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	private Button cancelBtn;
	private Button okBtn;
	private ForumCommentInfoImpl commentResult;

	/**
	 * Users @-mentioned so far, in the order they were picked; add2SelectUsers adds to it and the
	 * SMS checkbox handler reads it.
	 */
	List<AtActivity.AtUser> selectUsers = new ArrayList<AtActivity.AtUser>();
	ViewGroup sms_parent_rl;
	SmsView smsView;
	/**
	 * SMS flag copied from smsView when OK is pressed; doInBackground sends it as
	 * smsremindreplyer.
	 */
	private int canSendSms;
	/**
	 * Recipient ids sent with the comment; set by the SMS checkbox handler and refreshed after
	 * every activity result.
	 */
	private String smsReceiveUserIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekhelp_reply_comment_edit);
		// The same reply object is later given extra comments by the task and sent back in the
		// refresh broadcast.
		replyInfoImpl = (SeekHelpReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		position = getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(String.format("批注第%s条回复", replyInfoImpl.getGlobalno()));
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		ArrayList<AtActivity.AtUser> atusers = null;
		ISeekHelpProvider seekProvider = DBHelper.getInstance()
				.getProvider(ISeekHelpProvider.class);
		// The parent seek-help record may be missing locally; atusers then stays null and both the
		// fragment and the SMS view get no candidate users.
		SeekHelpInfoImpl helpInfo = seekProvider.getSeekHelpInfoImplById((int)replyInfoImpl.getAskhelpid());
		if (helpInfo != null) {
			AtUsers au = new AtUsers();
			atusers = au.processSeekHelpInfoImpl(helpInfo);
		}

		Bundle b = new Bundle();
		b.putInt("moduleId", 14);
		b.putSerializable("atUsers", atusers);
		contentFrg = new ContentFragment();
		b.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
		contentFrg.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();

		// Runs after the fragment transaction is committed, so the SMS view uses the same atusers
		// list as the fragment.
		initSmsView(atusers);
	}

	public List<AtActivity.AtUser> getAllSelectUsers() {
		return this.selectUsers;
	}

	public void clearAllSelectUsers() {
		this.selectUsers.clear();
	}

	/**
	 * Merges one picked user into selectUsers and the SMS default list; a user already in
	 * selectUsers changes nothing.
	 */
	private void add2SelectUsers(AtActivity.AtUser atUser) {

		// Ends as the index of the first entry with the same userId, or as selectUsers.size() when
		// none matches; e.g. with ids [1, 2], picking 3 gives 2 (new) and picking 2 gives 1
		// (duplicate).
		int count = 0;
		for (AtActivity.AtUser user : selectUsers) {
			if (user.userId == atUser.userId) {
				break;
			}
			count++;
		}

		// With nothing picked yet, the "全体成员" entry selects every @-candidate and sets the SMS
		// list to just those; any other user is added to the SMS view's current selection.
		if (selectUsers.size() == 0) {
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
					selectUsers.add(user);
				}

			} else {
				selectUsers.add(atUser);
				PersonInfo personInfo = new PersonInfo();
				personInfo.setUserId(atUser.userId);
				personInfo.setUserName(atUser.userName);
				personInfo.setRoleId(atUser.roleId);
				users = smsView.getSelectedUsers();
				users.add(personInfo);
			}
			smsView.setDefaultUsers(users);
		} else if (count == selectUsers.size()) {// 没有重复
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
					selectUsers.add(user);
				}

			} else {
				selectUsers.add(atUser);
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
	 * The listener below supplies the SMS picker's candidates, one PersonInfo per @-candidate with
	 * its role name, and an empty list when atusers is null.
	 */
	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers) {
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(SeekHelpReplyCommentAddActivity.this, sms_parent_rl, new SmsView.GetSMSUsersListener() {

			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				if (atusers != null) {
					for (AtActivity.AtUser atUser : atusers) {
						PersonInfo p = new PersonInfo();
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
				if (isChecked) {
					int iUserId = XmppManager.getInstance().getUserId();
					List<SeekHelpUserInfoImpl> authors = new ArrayList<SeekHelpUserInfoImpl>();
					List<PersonInfo> list = smsView.getSelectedUsers();

					// Starts from the SMS view's current selection and appends each @-mentioned
					// user not already in it.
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
					ISeekHelpProvider seekHelpProvider = DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
					SeekHelpInfoImpl seekHelpInfo = seekHelpProvider.getSeekHelpInfoImplById((int)replyInfoImpl.getAskhelpid());
					List<SeekHelpUserInfoImpl> executors = null;
					if (seekHelpInfo != null) {
						// The seek-help author is taken as the first user with the REQUEST role,
						// and the executors are the FOR_REQUEST users.
						authors = seekHelpInfo.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
						executors = seekHelpInfo
								.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
					}
					SeekHelpUserInfoImpl author = null;
					if (authors != null && authors.size() > 0) {
						author = authors.get(0);
					}

					// author can only be non-null when seekHelpInfo was found, so the branches
					// below may read seekHelpInfo.
					if (author != null) {
						if (author.getUserid() == iUserId) {// 如果是求助人批注
							// The author annotating their own reply notifies every executor;
							// annotating someone else's reply notifies that reply's writer.
							if(replyInfoImpl.getUserid() == author.getUserid()){
								for (SeekHelpUserInfoImpl p : executors) {
									PersonInfo personInfo = new PersonInfo();
									personInfo.setUserName(p.getUserName());
									personInfo.setUserId(p.getUserid());
									personInfo.setRoleName("被求助人");
									list.add(personInfo);
								}
							}else{
								
								// Adds one entry for each role list in which the reply's writer
								// appears.
								for (Map.Entry<Integer,List<SeekHelpUserInfoImpl>> entry : seekHelpInfo.getHelpUsers().entrySet()) {
									for (SeekHelpUserInfoImpl p : entry.getValue()) {
										if(replyInfoImpl.getUserid() == p.getUserid()){
											PersonInfo personInfo = new PersonInfo();
											personInfo.setUserName(p.getUserName());
											personInfo.setUserId(p.getUserid());
											personInfo.setRoleName("被批注人");
											list.add(personInfo);
										}
									}
								}
								
							}
							
						} else if(replyInfoImpl.getUserid() == iUserId){
							// The current user wrote the reply but is not the author, so the
							// author is notified.
							PersonInfo personInfo = new PersonInfo();
							personInfo.setUserName(author.getUserName());
							personInfo.setUserId(author.getUserid());
							personInfo.setRoleName("求助人");
							list.add(personInfo);
						}else {//如果不是求助人批注
							// A third party annotates: the reply's writer is notified, found
							// through any role list.
							for (Map.Entry<Integer,List<SeekHelpUserInfoImpl>> entry : seekHelpInfo.getHelpUsers().entrySet()) {
								for (SeekHelpUserInfoImpl p : entry.getValue()) {
									if(replyInfoImpl.getUserid() == p.getUserid()){
										PersonInfo personInfo = new PersonInfo();
										personInfo.setUserName(p.getUserName());
										personInfo.setUserId(p.getUserid());
										personInfo.setRoleName("被批注人");
										list.add(personInfo);
									}
								}
							}
						}
					} else {// 找不到求助人
						// Without an author the selection is replaced by the reply's writer alone,
						// and the id is set directly instead of being read back from smsView.
						list = new ArrayList<PersonInfo>();
						PersonInfo pi = new PersonInfo();
						pi.setUserId(replyInfoImpl.getUserid());
						pi.setUserName(replyInfoImpl.getUsername());
						list.add(pi);
						smsView.setDefaultUsers(list);
						smsReceiveUserIds =  replyInfoImpl.getUserid()+"";
					}
					smsView.setDefaultUsers(list);
					if (author != null) {
						// With an author the ids are read back from the view after the list has
						// been set.
						smsReceiveUserIds = smsView.getUserIds();
					}

				}
			}
		});
		smsView.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the started activity returns nothing; the resulting exception is
		// caught so the SMS handling below still runs.
		try {
			AtActivity.AtUser atUser = (AtActivity.AtUser) data.getSerializableExtra("AT_SELECTED_USER_RESULT");
			if (atUser != null) {
				add2SelectUsers(atUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every result, whatever the request code, is forwarded to the SMS view, and the recipient
		// ids are refreshed from it.
		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}

	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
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
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				canSendSms = smsView.canSendSms();
				String tip = null;
				// Checks run in this order: SMS on with no recipients, then no text and no
				// attachment, then uploads still running; the task starts only when all pass.
				if (canSendSms == 1 && Util.isNullOrEmpty(smsReceiveUserIds)) {
					tip = getResources().getString(R.string.sms_send_nouser_error_tip);
					Toast.makeText(SeekHelpReplyCommentAddActivity.this, tip, Toast.LENGTH_SHORT).show();
				}  else if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
				} else if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				} else {
					// Runs on ThreadUtils.DUAL_THREAD_EXECUTOR rather than AsyncTask's default
					// serial executor.
					new ReplyCommentAddTask(replyInfoImpl, content.toString(), attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Sends one add-comment IQ and, on a positive reply, records the comment locally; the result
	 * is "success" or null.
	 */
	class ReplyCommentAddTask extends AsyncTask<String, Void, String> {

		private SeekHelpReplyInfoImpl info;
		private String content;
		private String attIds;
		private PacketCollector collector;
		private CProgressDialog dialog;

		public ReplyCommentAddTask(SeekHelpReplyInfoImpl info, String contents, String attIds) {
			this.info = info;
			this.content = contents;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			// collector is still null here, as it is only created in doInBackground.
			dialog = new CProgressDialog(SeekHelpReplyCommentAddActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {

				Util.hideSoftInputWindow(SeekHelpReplyCommentAddActivity.this, contentFrg.getContentEditText());
				// 提示操作成功
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// Waits 1000 ms so the success tip is visible, then broadcasts the updated reply
				// and closes.
				mHeader.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent i = new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
						i.putExtra("replyInfoImpl", replyInfoImpl);
						sendBroadcast(i);
						finish();
					}
				}, 1000);
				
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// When the connection is not authenticated and connected, nothing is sent and the null
			// result shows the failure tip.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				SeekHelpReplyCommentPacket packet = new SeekHelpReplyCommentPacket();
				packet.setType(IQ.IqType.SET);
				// The collector is created before sending so the reply matching this packet ID is
				// captured.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				SeekHelpReplyCommentsInfo comms = new SeekHelpReplyCommentsInfo();
				comms.setIsAdd(1);
				SeekHelpReplyCommentInfo comment = new SeekHelpReplyCommentInfo();
				comment.setCommentContent(content);
				comment.setReplyId(info.getId());
				comment.setAttachmentids(attIds);
				// These fields are read from the activity when the task runs, not passed to the
				// constructor.
				comment.smsremindreplyer = canSendSms;
				comment.smsreminduserids = smsReceiveUserIds;
				
				comms.addComment(comment);
				packet.addItem(comms);

				IQ response = null;
				try {
					conn.sendPacket(packet);
					// Blocks up to Smack's packet reply timeout; a timeout leaves response null
					// and counts as failure.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled whatever the outcome, so it is already cancelled
					// when passed to loadRemoteAtts below.
					if (collector != null)
						collector.cancel(); // Stop the packet collector
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {
					try {
						// 上传附件
						LoadAttachments.loadRemoteAtts(collector, conn, attIds, 3);
						// Attachment handling runs only after the server accepted the comment.
						contentFrg.copyUploadSuccessAttachments();

						packet = (SeekHelpReplyCommentPacket) response;
						int commentId = 0;
						// The comment id is taken from the last comment of the first item in the
						// reply; a missing id leaves 0 and the result null.
						if (packet.getItemCount() > 0) {
							SeekHelpReplyCommentsInfo requestComments = packet.getItems()
									.get(0);
							if (requestComments != null) {
								for (SeekHelpReplyCommentInfo entry : requestComments.getComments()) {
									commentId = entry.getId();
								}
							}
						}

						if (commentId > 0) {
							// result is set before the local record is built, so an exception in
							// the steps below still reports success.
							result = "success";
							// Builds the local copy from the sent content, the current user's name
							// and avatar, and the current time used for both the comment and
							// update times.
							SeekHelpCommentInfoImpl commentInfo = new SeekHelpCommentInfoImpl();
							int iUserId = XmppManager.getInstance().getUserId();
							IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
							UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
							SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
							commentInfo.setId(commentId);
							commentInfo.setCommentContent(content);
							commentInfo.setAttachmentIds(attIds);
							commentInfo.setAttachments(LoadAttachments.loadLocalAtts(attIds));
							commentInfo.setReplyId(info.getId());
							commentInfo.setUserId(iUserId);
							commentInfo.setUserName(userInfoImpl.getUserName());
							commentInfo.setAvatar(userInfoImpl.getAvatar());
							String datetime = PARSE_DATE.format(new Date());
							commentInfo.setCommentTime(datetime);
							commentInfo.setUpdateTime(datetime);
							commentInfo.setClient(3);

							// 存入内存
							if (replyInfoImpl.getComments() == null) {
								replyInfoImpl.setComments(new ArrayList<SeekHelpCommentInfoImpl>());
							}
							// The comment list is created on first use so the new entry can be
							// appended to the reply held by this activity.
							replyInfoImpl.getComments().add(commentInfo);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return result;
		}

	}

	@Override
	public void onContentChange() {

	}
}
