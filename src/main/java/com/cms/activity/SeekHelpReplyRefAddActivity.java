/*
 * Composes a reply that quotes an existing seek-help reply and sends it to the server over XMPP.
 * onCreate reads the quoted reply from the intent. initView builds a ContentFragment for text,
 * attachments and @-mentions, plus an SmsView for SMS reminder recipients, and both are seeded
 * from the same list of mentionable users. Users picked through @ come back in onActivityResult
 * and are merged into selectUsers and the SMS recipient list. Pressing OK captures the input on
 * the UI thread, and ReplyRefTask then sends an IQ SET packet and waits for the matching response;
 * on success it broadcasts a reload request and closes the screen.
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

import com.cms.activity.AtActivity.AtUser;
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
import com.cms.db.ISeekHelpReplyProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeekHelpReplyRefAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{

	private UIHeaderBarView mHeader;
	private SeekHelpReplyInfoImpl replyInfoImpl;
	private FragmentManager fmanger;
	private int position;
	private ContentFragment contentFrg;
	private Button cancelBtn;
	private Button okBtn;
	private ForumCommentInfoImpl commentResult;
	private String smsReceiveUserIds;
	private int canSendSms;
	SeekHelpInfoImpl helpInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_seekhelp_reply_edit);
		// The quoted reply is required: initView and ReplyRefTask call methods on it with no null
		// check.
		replyInfoImpl = (SeekHelpReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		position = getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}
	
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The title shows the top reply's number when the quoted reply has one, e.g. quoting a
		// nested reply whose top reply has globalno 5 gives "引用第5条回复". ReplyRefTask picks its
		// target id the same way.
		int globalNo = replyInfoImpl.getGlobalno();
		SeekHelpReplyInfoImpl reply = replyInfoImpl.getTopFromReplyInfoImpl();
		if (reply != null) {
			globalNo = reply.getGlobalno();
		}
		mHeader.setTitle("引用第"+globalNo+"条回复");
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		ArrayList<AtUser> atusers = null ;
		ISeekHelpProvider seekProvider = DBHelper.getInstance().getProvider(ISeekHelpProvider.class);
		// When the request is not found locally, atusers stays null, and neither the fragment nor
		// the SMS view gets any candidates.
		helpInfo = seekProvider.getSeekHelpInfoImplById((int)replyInfoImpl.getAskhelpid());
		if(helpInfo != null) {
			AtUsers au = new AtUsers();
			atusers = au.processSeekHelpInfoImpl(helpInfo);
		}
		
		Bundle b = new Bundle();
		b.putInt("moduleId", 13); //模块ID，告知ContentFragment需要生成的布局
		b.putSerializable("atUsers", atusers); // 可@的用户列表
		contentFrg = new ContentFragment();
		b.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
		contentFrg.setArguments(b);
		
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
		
		initSmsView(atusers);
	}
	
	/**
	 * Users chosen through @ on this screen, kept unique by userId in add2SelectUsers and never
	 * cleared there.
	 */
	List<AtUser> selectUsers = new ArrayList<AtUser>();
		 
	/**得到所有At选择的用户数据*/
	public List<AtUser> getAllSelectUsers() {
		return selectUsers;
	}
	
	/**清除所有At选择的用户数据*/
	public void clearAllSelectUsers() {
		selectUsers.clear();
	}
	
	/**
	 * Two AtUser objects count as the same user when their userId fields compare equal with ==.
	 */
	private boolean isSelected(AtUser atUser) {
		for (AtUser user : selectUsers) {
			if (user.userId == atUser.userId) return true;
		}
		return false;
	}
	
	/**
	 * count ends as the index of the user with the same userId, or as size() when there is none.
	 * For selectUsers [A, B], adding B stops at 1, so neither branch runs and nothing changes;
	 * adding C reaches 2 and takes the second branch.
	 */
	private void add2SelectUsers(AtUser atUser ){
		int count = 0 ;
		for (AtUser user : selectUsers) {
			if(user.userId == atUser.userId) 
				break;
			count++;
		}
		// On the first pick, "全体成员" selects every candidate from the fragment and replaces the SMS
		// recipients with all of them. Any other user is appended to the SMS view's current
		// recipients.
		if(selectUsers.size() == 0 ) { 
			List<PersonInfo> users = new ArrayList<PersonInfo>(); //屏幕上显示的相关联系人
			if(atUser.userName.equals("全体成员")) {
				//如果选择是全体成员，则加入所有用户
				List<AtUser> allusers = contentFrg.getAtUsers();
				for (int i=0;i<allusers.size();i++) {
					AtUser user = allusers.get(i);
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

				// users is swapped for the SMS view's own current list, so the new person joins
				// the existing recipients rather than an empty list.
				users = smsView.getSelectedUsers(); 
				users.add(personInfo);
			}
			smsView.setDefaultUsers(users);
		} else if( count==selectUsers.size()) {
			List<PersonInfo> users = new ArrayList<PersonInfo>(); //屏幕上显示的相关联系人
			// For later picks, "全体成员" adds only the candidates not yet selected to selectUsers.
			// The SMS recipients are still reset to the full candidate list.
			if(atUser.userName.equals("全体成员")) {
				//如果选择是全体成员，则加入所有用户
				List<AtUser> allusers = contentFrg.getAtUsers();
				for (int i=0;i<allusers.size();i++) {
					AtUser user = allusers.get(i);
					PersonInfo personInfo = new PersonInfo();
					personInfo.setUserId(user.userId);
					personInfo.setUserName(user.userName);
					personInfo.setRoleId(user.roleId);
						
					users.add(personInfo);
					if (!isSelected(user)) {
						selectUsers.add(user);
					}
				}
			} else {
				selectUsers.add(atUser);
				
				users = smsView.getSelectedUsers(); 
				// Every selected user, not only the new one, is checked against the SMS list, so
				// an earlier pick missing from the SMS view is appended again.
				for (int i=0;i<selectUsers.size();i++) {
					AtUser user = selectUsers.get(i);
					if(contentFrg.isInList(users, user)) {
						//已存在，则不插入
					} else {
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
	
	
	SmsView smsView;
	ViewGroup sms_parent_rl;
	/**
	 * The listener turns each @ candidate into a PersonInfo carrying role name, name and id. It
	 * returns an empty list when the request had no candidates.
	 */
	public void initSmsView(final ArrayList<AtUser> atusers){
		sms_parent_rl = (ViewGroup)findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				if(atusers!= null)
				for (AtUser atUser : atusers) {
					PersonInfo p = new PersonInfo();
					p.setRoleName(atUser.role);
					p.setUserName(atUser.userName);
					p.setUserId(atUser.userId);
					list.add(p);
				}
				return list;
			}
		});
		smsView.init();
		smsView.setOnSmsCheckboxCheckedListener(new SmsView.OnSmsCheckboxCheckedListener() {
			@Override
			public void onSmsCheckboxChecked(boolean isChecked) {
				// Only a check sets defaults; unchecking leaves the recipients as they are. If the
				// quoted reply is someone else's, its author is the default. If it is the current
				// user's own reply, the defaults depend on whether the current user is the
				// submitter.
				if(isChecked){
					List<String> userIds = new ArrayList<String>();
					List<String> list2 = new ArrayList<String>();
					int iUserId = XmppManager.getInstance().getUserId();
					List<PersonInfo> list;
					list = new ArrayList<PersonInfo>();
					//【提单人】，【承担者】如果是自己，那么默认选中此时已回复人（如果不是自己则选中提单人或承担者）
					if (iUserId != replyInfoImpl.getUserid()) {
						// 如果不是自己
						PersonInfo personInfo = new PersonInfo();
						personInfo.setUserId(replyInfoImpl.getUserid());
						personInfo.setUserName(replyInfoImpl.getUsername());
						list.add(personInfo);
					} else if (helpInfo != null) {
						// The first REQUEST-role user is treated as the submitter. If the current
						// user is the submitter, every FOR_REQUEST user becomes a recipient
						// labelled 承担者; otherwise the submitter becomes the recipient, labelled
						// 下达者.
						List<SeekHelpUserInfoImpl> forRequestUsers = helpInfo.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
						// 提单人
						SeekHelpUserInfoImpl author = helpInfo.getHelpUser(SeekHelpUserRole.REQUEST.getValue()).get(0);
						if (author != null) {
							if (author.getUserid() == iUserId) {
								if (forRequestUsers != null) {
									for (SeekHelpUserInfoImpl p : forRequestUsers) {
										PersonInfo personInfo = new PersonInfo();
										personInfo.setUserName(p.getUserName());
										personInfo.setUserId(p.getUserid());
										personInfo.setRoleName("承担者");
										list.add(personInfo);
									}
								}
							} else {
								PersonInfo personInfo = new PersonInfo();
								personInfo.setUserName(author.getUserName());
								personInfo.setUserId(author.getUserid());
								personInfo.setRoleName("下达者");
								list.add(personInfo);
							}
						}
					}
					// With the user's own reply and no local request record, list is empty here
					// and the SMS view gets no defaults.
					smsView.setDefaultUsers(list);
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cast sits inside try, so a result with no intent data is logged and skipped instead
		// of stopping the forwarding below.
		try {
			AtUser atUser = (AtUser) data.getSerializableExtra("AT_SELECTED_USER_RESULT");
			if(atUser!=null) {
				add2SelectUsers(atUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Every result reaches the SMS view whatever its requestCode. The recipient ids are
		// re-read afterwards so the field matches the view.
		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}	
	private void initEvent() {
		// Back and Cancel both close without sending and use the same slide-out animation.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonLastClick(View view) {
				
			}
			
			@Override
			public void onButtonNextClick(View view) {
				
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Read on the UI thread at click time; doInBackground sends these values.
				canSendSms = smsView.canSendSms();
				smsReceiveUserIds = smsView.getUserIds();

				// Sending is refused only when the text is empty and there are no uploaded
				// attachment ids; either one on its own is enough.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "请填写内容");
				} else {
					// Sending is also blocked while any attachment is still uploading, so the ids
					// read above are complete.
					if(contentFrg.hasAttUploading()) {
						DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					} else {
						new ReplyRefTask(replyInfoImpl, content.toString(),
								attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
			}
		});
	}
	
	@Override
	public void onContentChange() {
		
	}
	
	/**
	 * Yields "success" or null. onPostExecute treats anything other than "success" as failure.
	 */
	class ReplyRefTask extends AsyncTask<String, Void, String>{
		private SeekHelpReplyInfoImpl info;
		private PacketCollector collector;
		private CProgressDialog dialog;
		private String content;
		private String attIds;
		private int replyId;
		
		
		public ReplyRefTask(SeekHelpReplyInfoImpl info,String contents,String attIds) {
			this.info = info;
			content = contents;
			this.attIds =attIds;
			// The server gets the top reply's id when the quoted reply has a top reply, and the
			// quoted reply's own id otherwise.
			this.replyId = info.getId();
			
			SeekHelpReplyInfoImpl reply = replyInfoImpl.getTopFromReplyInfoImpl();
			if (reply != null) {
				this.replyId = reply.getId();
			}
		}
		
		@Override
		protected void onPreExecute() {
			this.dialog = new CProgressDialog(SeekHelpReplyRefAddActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				Util.hideSoftInputWindow(SeekHelpReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The broadcast asks other screens to reload replies. The broadcast and finish run
				// 1000 ms after the success tip appears.
				mHeader.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent i = new Intent("MOS_ACTION_SEEKHELP_REPLY_REFLASH");
						i.putExtra("isNeedReloadReply", true);
						sendBroadcast(i);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			ISeekHelpReplyProvider replyProvider = DBHelper.getInstance().getProvider(ISeekHelpReplyProvider.class);
			// The newest locally stored reply time for this request is sent in the packet as
			// maxTime.
			String maxTime = replyProvider.getMaxReplyTime(info.getAskhelpid());
			IQ response = null;
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// After xmppPreExecute, a connection that is still not authenticated or not connected
			// ends the task with null, which is shown as "操作失败".
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}
			XMPPConnection conn = xm.getConnection();
			SeekHelpReplyPacket packet = new SeekHelpReplyPacket();
			packet.setType(IQ.IqType.SET);
			// The collector is created before sending and filters on this packet's ID, so only the
			// matching response is received.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			SeekHelpRepliesInfo replies = new SeekHelpRepliesInfo();
			// isRef 1 marks this reply as a quote of replyId, not a plain reply.
			replies.setIsRef(1);
			replies.setMaxTime(maxTime);
			SeekHelpReplyInfo replyInfo = new SeekHelpReplyInfo();
			replyInfo.setId(replyId);
			replyInfo.setContent(content);
			replyInfo.setAttids(attIds);
			// These read the fields captured on the UI thread at click time.
			replyInfo.smsremindreplyer = canSendSms;
			replyInfo.smsreminduserids = smsReceiveUserIds;
			replies.addReply(replyInfo);
			packet.addItem(replies);
			try {
				conn.sendPacket(packet);
				// nextResult waits up to Smack's reply timeout and returns null on timeout; a send
				// exception also leaves response null.
				response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The collector is cancelled on every path, whether the response arrived, timed
				// out or the send failed.
				if (collector != null) {
					collector.cancel();
				}
			}
			// No response, or an IQ of type ERROR, counts as failure.
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return null;
			}
			// Attachment steps run only after the server accepted the reply. Their exceptions are
			// logged and do not turn the result into failure.
			try {
				LoadAttachments.loadRemoteAtts(collector,conn,attIds,3);
				contentFrg.copyUploadSuccessAttachments();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return "success";
		} 
	}
}
