/*
 * Lets the user write one of four follow-ups to a topic reply: a comment on it, a quoted reply, an
 * edit of the reply, or an edit of one of its comments. The "type" intent extra picks the mode.
 * onCreate reads the reply and the type, initView builds a ContentFragment for text and
 * attachments plus an SmsView for SMS reminders, and initEvents makes the OK button start the
 * AsyncTask for that mode. Each task sends an IQ SET packet over the shared XMPP connection and
 * waits for the answer with the same packet id. It then updates the in-memory reply or comment,
 * and on success broadcasts a refresh action and closes the screen. Users picked in the at-user
 * screen build up in selectUsers and are merged into the SMS recipients, and canSendSms and
 * smsReceiveUserIds carry the SMS choice into every packet.
 */
package com.cms.activity.community_versign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.AtActivity;
import com.cms.activity.AtActivity.AtUser;
import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.smss.SmsView;
import com.cms.adapter.AtUsers;
import com.cms.adapter.PersonInfo;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.SubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SubjectCommentsPacket;
import com.cms.xmpp.packet.SubjectReplyPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectCommentsInfo;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubjectReplyRefAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	/**
	 * Type value for editing an existing comment. The other three modes use view ids from R as
	 * their type values, and initView and the OK handler both switch on the same field, so all
	 * four values must stay distinct.
	 */
	public final static int CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT = 100;
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;
	/**
	 * The reply passed in by the caller. Where it carries a base reply, that base reply's number,
	 * content and id are used for titles and packets, while comment lists are still read from and
	 * written to this object.
	 */
	private SubjectReplyInfoImpl replyInfoImpl;
	/**
	 * Set only in the comment-edit mode, from the "commentInfoImpl" extra; the other modes leave
	 * it null.
	 */
	private SubjectCommentInfoImpl commentInfoImpl;
	/**
	 * Mode selector read from the intent. It defaults to 0 when absent; 0 matches no case, so the
	 * fragment gets no arguments and OK starts no task.
	 */
	private int type;
	private ContentFragment contentFrg;
	private FragmentManager fm;
	SmsView smsView;
	ViewGroup sms_parent_rl;
	/**
	 * Users picked in the at-user screen, filled by add2SelectUsers and merged into the SMS
	 * recipient list when the SMS checkbox is checked.
	 */
	List<AtActivity.AtUser> selectUsers = new ArrayList<AtUser>();
	/**
	 * Value of smsView.canSendSms() taken when OK is pressed. The value 1 requires non-empty
	 * receiver ids, and every packet copies it as smsremindreplyer.
	 */
	private int canSendSms;
	/**
	 * Receiver ids read from the SMS view when its checkbox is checked and after every activity
	 * result; every packet sends them as smsreminduserids.
	 */
	private String smsReceiveUserIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		replyInfoImpl = (SubjectReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		type = getIntent().getIntExtra("type", 0);
		// initView reads replyInfoImpl and type, and initEvents uses the views that initView looks
		// up, so the extras are read first and these two calls keep this order.
		initView();
		initEvents();
	}
	
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		ArrayList<AtUser> atusers = null;
		ISubjectProvider requestProvider = new SubjectProviderImpl();
		// At-user candidates come from the topic stored by the local provider. When the topic is
		// not found, atusers stays null, the fragment gets a null list and the SMS view offers
		// nobody.
		SubjectInfoImpl requestInfo = requestProvider.getSubjectById(replyInfoImpl.getSubjectid());
		if(requestInfo!=null){
			AtUsers at = new AtUsers();
			atusers = at.processRequestInfoImpl(requestInfo, 1);
		}
		Bundle attBundle = new Bundle();
		contentFrg = new ContentFragment();
		String content = replyInfoImpl.getContent();
		// Default number for the title; the three reply modes replace it with the base reply's
		// number when there is one. Example: a reply numbered 7 whose base reply is number 3 gives
		// a title with 3.
		int n = replyInfoImpl.getGlobalno();
		switch (type) {
		case R.id.textview_reply_content_menu_comment:// 回复中的 批注
			if (replyInfoImpl.getBaseReplyInfoImpl() != null)
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			mHeader.setTitle(String.format("批注第%s条回复", n));
			// All four modes pass the same intent_from value, the at-user list and the hint text;
			// only the two edit modes prefill content and attachments.
			attBundle.putInt("intent_from", 11);
			attBundle.putSerializable("atUsers", atusers);
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", getResources()
					.getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		case R.id.textview_reply_content_menu_reference:// 回复中的 引用
			if (replyInfoImpl.getBaseReplyInfoImpl() != null)
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			mHeader.setTitle(String.format("引用第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putSerializable("atUsers", atusers);
			attBundle.putString("PARAM_ET_HINT", getResources()
					.getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		case R.id.textview_content_menu_edit:// 回复的修改
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				// The edit mode prefills text and number from the base reply, but the attachment
				// list below is still taken from replyInfoImpl itself.
				content = replyInfoImpl.getBaseReplyInfoImpl().getContent();
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			}
			mHeader.setTitle(String.format("修改第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putString("content", content);
			attBundle.putBoolean("showFaces", true);
			// Attachments are put only when the list is non-empty; the cast requires the stored
			// list to be an ArrayList at run time.
			if (replyInfoImpl.getAttachments() != null
					&& replyInfoImpl.getAttachments().size() > 0)
				attBundle.putSerializable("atts", (ArrayList) replyInfoImpl.getAttachments());
			attBundle.putSerializable("atUsers", atusers);
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", getResources()
					.getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:// 回复中的 批注的修改
			// The comment being edited is read only here, and the title carries no reply number.
			commentInfoImpl = (SubjectCommentInfoImpl) getIntent().getSerializableExtra("commentInfoImpl");
			mHeader.setTitle("修改批注");
			attBundle.putInt("intent_from", 11);
			attBundle.putString("content",commentInfoImpl.getCommentcontent());
			if (commentInfoImpl.getAttachments() != null
					&& commentInfoImpl.getAttachments().size() > 0)
				attBundle.putSerializable("atts", (ArrayList) commentInfoImpl.getAttachments());
			attBundle.putSerializable("atUsers", atusers);
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", getResources()
					.getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		}
		
		initSmsView(atusers);
		// The transaction commits asynchronously, so the fragment's views exist only after this
		// method returns. The click handlers that call contentFrg run later than that.
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();
	}
	
	/**
	 * Creates the SMS panel inside sms_parent_rl. The first listener offers the topic's at-users
	 * as candidate receivers. The second rebuilds the default receiver list each time the SMS
	 * checkbox is checked.
	 */
	public void initSmsView(final ArrayList<AtUser> atusers) {
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);		
		smsView = new SmsView(this,sms_parent_rl ,new SmsView.GetSMSUsersListener() {
			
			@Override
			public List<PersonInfo> getSmsUsers() {
				// Builds a fresh list from atusers on every call. This path sets the role name and
				// no role id, while the other paths below set the role id.
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				if(atusers!=null){
					for (AtUser atUser : atusers) {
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
				// Unchecking does nothing here, so smsReceiveUserIds keeps its last value; the OK
				// handler checks it only when canSendSms is 1.
				if(isChecked){
					List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
					List<PersonInfo> list = smsView.getSelectedUsers();
					// Adds each at-selected user that the SMS view's current selection lacks, with
					// contentFrg.isInList as the membership test.
					for (int i = 0; i < selectUsers.size(); i++) {
						AtUser user = selectUsers.get(i);
						if (!contentFrg.isInList(list,user)) {
							PersonInfo personInfo = new PersonInfo();
							personInfo.setUserId(user.userId);
							personInfo.setUserName(user.userName);
							personInfo.setRoleId(user.roleId);
							list.add(personInfo);
						}
					}
					// The author of the passed reply is appended with no membership check, so a
					// checked box always includes the person being replied to.
					PersonInfo pi = new PersonInfo();
					pi.setUserId(replyInfoImpl.getUserid());
					pi.setUserName(replyInfoImpl.getUsername());
					list.add(pi);
					smsView.setDefaultUsers(list);
					// Receiver ids now hold the ids of every user listed above, until an SMS picker
					// result replaces them in onActivityResult.
					smsReceiveUserIds = smsView.getUserIds();
				}
			}
		});
		smsView.init();	
	}
	
	/**
	 * Returns the live list, not a copy, so a caller that changes it changes this activity's
	 * selection.
	 */
	public List<AtUser> getAllSelectUsers() {
		return selectUsers;
	}
	
	public void clearAllSelectUsers() {
		selectUsers.clear();
	}
	
	/**
	 * Records one user returned by the at-user screen and pushes the resulting receiver list into
	 * the SMS view. A user whose id is already present changes nothing. The all-members label
	 * expands to every at-user that the fragment holds.
	 */
	private void add2SelectUsers(AtUser atUser) {
		// After the loop, count is the index of the first entry with the same userId, or the list
		// size when there is none. Example: with ids [5, 9], picking 9 breaks at count 1, which is
		// not equal to 2, so nothing is added; picking 4 ends at 2 and is added.
		int count = 0;
		for (AtUser user : selectUsers) {
			if (user.userId == atUser.userId) {
				break;
			}
			count++;
		}
		// First pick. The SMS defaults are replaced by either the expanded all-members list or the
		// SMS view's current selection plus this user.
		if (selectUsers.size() == 0) {
			List<PersonInfo> users = new ArrayList<PersonInfo>();
			// The all-members label adds every fragment at-user to selectUsers and builds a fresh
			// PersonInfo list, so receivers chosen in the SMS view before are not in the list
			// passed on.
			if (atUser.userName.equals("全体成员")) {
				List<AtUser> allusers = contentFrg.getAtUsers();
				for (int i = 0; i < allusers.size(); i++) {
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
				// The new user is appended to the SMS view's current selection, which then goes
				// back in as the defaults.
				users = smsView.getSelectedUsers();
				users.add(personInfo);
			}
			smsView.setDefaultUsers(users);
		} else if (count == selectUsers.size()) {
			List<PersonInfo> users = new ArrayList<PersonInfo>();
			if (atUser.userName.equals("全体成员")) {
				// The same expansion as the first pick; at-users already in selectUsers are added
				// again without a check.
				List<AtUser> allusers = contentFrg.getAtUsers();
				for (int i = 0; i < allusers.size(); i++) {
					AtUser user = allusers.get(i);
					PersonInfo personInfo = new PersonInfo();
					personInfo.setUserId(user.userId);
					personInfo.setUserName(user.userName);
					personInfo.setRoleId(user.roleId);
					users.add(personInfo);
					selectUsers.add(user);
				}
			} else {
				// After the new user is added, the whole of selectUsers is merged into the SMS
				// selection by the same isInList test as in the checkbox listener.
				selectUsers.add(atUser);
				users = smsView.getSelectedUsers();
				for (int i = 0; i < selectUsers.size(); i++) {
					AtUser user = selectUsers.get(i);
					if (!contentFrg.isInList(users,user)) {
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Results without this extra give null and are skipped. A null data intent throws here
			// and is caught, so the SMS view below still gets the call.
			AtActivity.AtUser atUser = (AtActivity.AtUser)data.getSerializableExtra("AT_SELECTED_USER_RESULT");
			if(atUser!=null){
				add2SelectUsers(atUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(smsView!=null){
			smsView.onActivityResult(requestCode, resultCode, data);
			// Read after the SMS view has handled the result, so the ids reflect any picker result
			// it has just taken.
			smsReceiveUserIds = smsView.getUserIds();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initEvents() {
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
				// Hides the soft keyboard through the decor view's window token before finishing;
				// peekDecorView returns null when no window exists yet, and that case is skipped.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text and the ids of successfully uploaded attachments are read on the UI thread
				// and handed to the task, so later edits do not change what is sent.
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				
				canSendSms = smsView.canSendSms();
				// With an SMS reminder requested, at least one receiver id is required; the check
				// runs before the content checks.
				if (canSendSms == 1
						&& Util.isNullOrEmpty(smsReceiveUserIds)) {
					String tip = getResources().getString(R.string.sms_send_nouser_error_tip);
					Toast.makeText(SubjectReplyRefAddActivity.this, tip, Toast.LENGTH_SHORT).show();
				}else{
					// A post needs text or at least one uploaded attachment, and none may still be
					// uploading.
					if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
						DialogUtils.showTips(getWindow().getDecorView(),
								com.cms.activity.R.drawable.abc_popupwindow_icon_error, "请填写内容");
					} else if (contentFrg.hasAttUploading()) {
						DialogUtils.showTips(getWindow().getDecorView(),
								com.cms.activity.R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					}else{
						// Each task runs on the shared dual-thread executor. It reads canSendSms
						// and smsReceiveUserIds from this activity while in the background, after
						// this handler has set them.
						switch (type) {
						case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
							new ReplyCommentModifyTask(commentInfoImpl,content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							break;
						case R.id.textview_content_menu_edit:
							new ReplyModifyTask(replyInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							break;
						case R.id.textview_reply_content_menu_reference:
							new ReplyRefAddTask(replyInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							break;
						case R.id.textview_reply_content_menu_comment:
							new ReplyCommentAddTask(replyInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
							break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onContentChange() {
	}

	/************************************************* Task ***************************************************/
	private class ReplyModifyTask extends
			AsyncTask<CharSequence, Void, SubjectReplyInfoImpl> {
		/**
		 * Edits the text and attachments of a reply. The result is the updated local reply object,
		 * or null for no connection, a timeout or an error response.
		 */
		private SubjectReplyInfoImpl replyInfoImpl;
		private String content;
		private String attIds;
		private ProgressDialog dialog;
		/**
		 * Created in the background method before the packet is sent, so the answer carrying that
		 * packet id is caught. It is cancelled in finally and again in onPostExecute.
		 */
		private PacketCollector collector;

		public ReplyModifyTask(SubjectReplyInfoImpl replyInfoImpl,
				String content, String attIds) {
			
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
			// The dialog cannot be dismissed by the user, so the form stays blocked until
			// onPostExecute dismisses it.
			dialog = new ProgressDialog(SubjectReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final SubjectReplyInfoImpl result) {
			super.onPostExecute(result);
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			
			if (result != null) {
				Util.hideSoftInputWindow(
						SubjectReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "修改回复成功");
				// The 1000 ms delay leaves the success tip visible before the refresh broadcast is
				// sent and the screen closes; on failure the screen stays open for another try.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(
								"MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", result);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "修改回复失败");
			}
		}

		@Override
		protected SubjectReplyInfoImpl doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			// xmppPreExecute runs before the connection state is checked, and the state is checked
			// again inside submitEdit.
			xmpp.xmppPreExecute(xmppParams);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				return submitEdit(xmpp);
			}
			return null;
		}

		private SubjectReplyInfoImpl submitEdit(XmppManager xmpp) {
			// The packet and the local update target the base reply when one is present.
			SubjectReplyInfoImpl reply = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply = replyInfoImpl.getBaseReplyInfoImpl();
			}
			XmppManager xm = XmppManager.getInstance();
			if (!xm.isAuthenticated() || !xm.isConnected())
				return null;
			XMPPConnection conn = xm.getConnection();
			// The filter matches the id of this exact packet, so only the server's answer to this
			// request is collected.
			SubjectReplyPacket packet = new SubjectReplyPacket(SubjectListActivity.ModID);
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			SubjectRepliesInfo replies = new SubjectRepliesInfo();
			packet.setType(IQ.IqType.SET);
			// An edit is marked both by the isEdit flag and by the "edit" action.
			replies.setIsEdit(1);
			replies.setAction("edit");
			SubjectReplyInfo replyInfo = new SubjectReplyInfo();
			replyInfo.setId(reply.getReplyid());
			replyInfo.setContent(content);
			replyInfo.setAttIds(attIds);
			replyInfo.smsremindreplyer = canSendSms;
			replyInfo.smsreminduserids = smsReceiveUserIds;
			replies.setReply(replyInfo);
			packet.addItem(replies);
			IQ response = null;
			try {
				conn.sendPacket(packet);
				// Waits at most Smack's packet reply timeout; a timeout gives null, and an
				// exception is printed and also leaves null.
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			// Only a non-null answer whose type is not ERROR counts as success.
			if (response != null
					&& !(response.getType() == IQ.IqType.ERROR)) {
				Log.d("RequestReplyPacket", response.toXML());
				// The local reply is updated only after the server accepts, so a failed edit
				// leaves the shown data unchanged.
				reply.setContent(content);
				reply.setAttids(attIds);
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						reply.getReplyid());
				contentFrg.copyUploadSuccessAttachments();
				reply.setAttachments(LoadAttachments
						.loadLocalAtts(attIds));
				return reply;
			}
			return null;
		}
	}

	private class ReplyRefAddTask extends AsyncTask<CharSequence, Void, String> {
		/**
		 * Posts a new reply that quotes an existing one. The result is a message string whose
		 * content decides success or failure in onPostExecute.
		 */
		private SubjectReplyInfoImpl replyInfoImpl;
		private String content;
		private String attIds;
		private ProgressDialog dialog;
		private PacketCollector collector;

		public ReplyRefAddTask(SubjectReplyInfoImpl replyInfoImpl, String content,
				String attIds) {
			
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
			dialog = new ProgressDialog(SubjectReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			// Success is detected by a marker substring that only the success message of
			// submitReference contains; the failure and not-logged-in messages lack it, so
			// changing these strings changes this branch.
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(
						SubjectReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, result);
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(
								"MOS_ACTION_REQUEST_REPLY_REFLASH");
						// Asks listeners to reload replies, since the new quoted reply exists only
						// on the server; no reply object is attached.
						intent.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
				// The keyboard is hidden again through the decor view right away, while the finish
				// waits for the delayed runnable.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				return submitReference(xmpp);
			}
			// Shown as an error tip, because the string lacks the success marker.
			return "尚未登录";
		}

		private String submitReference(XmppManager xmpp) {
			SubjectReplyInfoImpl reply = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply = replyInfoImpl.getBaseReplyInfoImpl();
			}
			XmppManager xm = XmppManager.getInstance();
			if (!xm.isAuthenticated() || !xm.isConnected())
				return "引用失败";
			XMPPConnection conn = xm.getConnection();
			SubjectReplyPacket packet = new SubjectReplyPacket(SubjectListActivity.ModID);
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			SubjectRepliesInfo replies = new SubjectRepliesInfo();
			packet.setType(IQ.IqType.SET);
			// A quote uses the "ref" action with the quoted reply's id and no isEdit flag.
			replies.setAction("ref");
			SubjectReplyInfo replyInfo = new SubjectReplyInfo();
			replyInfo.setId(reply.getReplyid());
			replyInfo.setContent(content);
			replyInfo.setAttIds(attIds);
			replyInfo.smsremindreplyer = canSendSms;
			replyInfo.smsreminduserids = smsReceiveUserIds;
			replies.setReply(replyInfo);
			packet.addItem(replies);
			IQ response = null;
			try {
				conn.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response != null
					&& !(response.getType() == IQ.IqType.ERROR)) {
				Log.d("RequestReplyPacket", response.toXML());
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						reply.getReplyid());
				contentFrg.copyUploadSuccessAttachments();
				return "引用成功";
			}
			return "引用失败";
		}
	}

	private class ReplyCommentAddTask extends AsyncTask<CharSequence, Void, String> {
		/**
		 * Adds a comment to a reply. On success it appends a locally built comment to
		 * replyInfoImpl, so the refresh broadcast can carry it.
		 */
		private SubjectReplyInfoImpl replyInfoImpl;
		private String content;
		private String attIds;
		private ProgressDialog dialog;
		private PacketCollector collector;

		public ReplyCommentAddTask(SubjectReplyInfoImpl replyInfoImpl,
				String content, String attIds) {
			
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
			dialog = new ProgressDialog(SubjectReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(
						SubjectReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, result);
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(
								"MOS_ACTION_REQUEST_REPLY_REFLASH");
						// Sends both the updated reply, which holds the new comment, and a reload
						// request.
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						intent.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				return submitComment(xmpp);
			}
			return "尚未登录";
		}

		private String submitComment(XmppManager xmpp) {
			SubjectReplyInfoImpl reply = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply = replyInfoImpl.getBaseReplyInfoImpl();
			}
			XmppManager xm = XmppManager.getInstance();
			// The connection is prepared a second time here, before its state is checked again.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected())
				return "批注失败 ";
			XMPPConnection conn = xm.getConnection();
			SubjectCommentsPacket packet = new SubjectCommentsPacket(SubjectListActivity.ModID);
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			SubjectCommentsInfo comments = new SubjectCommentsInfo();
			packet.setType(IQ.IqType.SET);
			// The same comments packet type serves adding and editing; isAdd marks this as a new
			// comment.
			comments.setIsAdd(1);
			SubjectCommentInfo comment = new SubjectCommentInfo();
			comment.setReplyId(reply.getReplyid());
			comment.setCommentContent(content);
			comment.setAttIds(attIds);
			comment.smsremindreplyer = canSendSms;
			comment.smsreminduserids = smsReceiveUserIds;
			comments.setComments(comment);
			packet.addItem(comments);
			IQ response = null;
			try {
				conn.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response != null
					&& !(response.getType() == IQ.IqType.ERROR)) {
				Log.d("RequestCommentPacket", response.toXML());
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						reply.getReplyid());

				contentFrg.copyUploadSuccessAttachments();
				// The count is raised on the base reply, or on the passed reply when it has none,
				// as soon as the server accepts the packet.
				reply.setCommentCount(reply.getCommentCount() + 1);

				// The answer is read back as a comments packet so the id the server gave the new
				// comment can be found.
				packet = (SubjectCommentsPacket) response;
				int commentId = 0;
				if (packet.getItemCount() > 0) {
					SubjectCommentsInfo requestComments = packet.getItems()
							.get(0);
					if (requestComments != null) {
						List<SubjectCommentInfo> entries = requestComments
								.getComments();
						// the id of the new comment is taken from the last returned entry
						for (SubjectCommentInfo entry : entries) {
							// Example: returned entries with ids 41 and 42 leave commentId at 42.
							// No items or an empty list leave it 0, and the method then reports
							// failure even though the server accepted the packet.
							commentId = entry.getId();
						}
					}
				}
				if (commentId > 0) {
					// Author name and avatar come from the locally stored user with the logged-in
					// id.
					int iUserId = XmppManager.getInstance().getUserId();
					IUserProvider userProvider = DBHelper.getInstance()
							.getProvider(IUserProvider.class);
					UserInfoImpl userInfoImpl = userProvider
							.getUserById(iUserId);
					// Creation and update times are both set to the device's current local time in
					// this pattern, as the server's times are not read from the answer.
					SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					SubjectCommentInfoImpl commentInfo = new SubjectCommentInfoImpl();
					commentInfo.setId(commentId);
					commentInfo.setCommentcontent(content);
					commentInfo.setAttids(attIds);
					commentInfo.setAttachments(LoadAttachments
							.loadLocalAtts(attIds));
					commentInfo.setReplyid(reply.getReplyid());
					commentInfo.setUserid(iUserId);
					commentInfo.setUserName(userInfoImpl.getUserName());
					commentInfo.setAvatar(userInfoImpl.getAvatar());
					String datetime = PARSE_DATE.format(new Date());
					commentInfo.setCreatedate(datetime);
					commentInfo.setUpdatetime(datetime);
					commentInfo.setClient(3);
					// The new comment is added to the passed reply's list, created here if absent,
					// and not to the base reply's.
					if (replyInfoImpl.getComments() == null) {
						replyInfoImpl
								.setComments(new ArrayList<SubjectCommentInfoImpl>());
					}
					replyInfoImpl.getComments().add(commentInfo);
					return "批注成功";
				}
			}
			return "批注失败 ";
		}

	}

	/**
	 * 回复 中的 批注的修改
	 * 
	 * */
	private class ReplyCommentModifyTask extends
			AsyncTask<CharSequence, Void, String> {
		/**
		 * Edits an existing comment's text and attachments. The matching entry in the activity's
		 * replyInfoImpl comment list is updated in place before the refresh broadcast.
		 */
		private SubjectCommentInfoImpl commentInfoImpl;
		private String content;
		private String attIds;
		private ProgressDialog dialog;
		private PacketCollector collector;

		public ReplyCommentModifyTask(
				SubjectCommentInfoImpl commentInfoImpl,
				String content,
				String attIds) {
			this.commentInfoImpl = commentInfoImpl;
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
			dialog = new ProgressDialog(SubjectReplyRefAddActivity.this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (collector != null) {
				collector.cancel();
			}
			dialog.dismiss();
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(
						SubjectReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, result);
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(
								"MOS_ACTION_REQUEST_REPLY_REFLASH");
						// This broadcasts the activity's replyInfoImpl, whose comment list was
						// updated by submitComment.
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				return submitComment(xmpp);
			}
			return "尚未登录";
		}

		private String submitComment(XmppManager xmpp) {
			XmppManager xm = XmppManager.getInstance();
			if (!xm.isAuthenticated() || !xm.isConnected())
				return "修改失败";
			XMPPConnection conn = xm.getConnection();
			SubjectCommentsPacket packet = new SubjectCommentsPacket(SubjectListActivity.ModID);
			packet.setType(IQ.IqType.SET);
			collector = conn.createPacketCollector(new PacketIDFilter(packet
					.getPacketID()));
			SubjectCommentsInfo comments = new SubjectCommentsInfo();
			// isEdit together with the existing comment id makes the server change that comment
			// rather than add one.
			comments.setIsEdit(1);
			SubjectCommentInfo comment = new SubjectCommentInfo();
			comment.setId(commentInfoImpl.getId());
			comment.setCommentContent(content);
			comment.setAttIds(attIds);
			comment.smsremindreplyer = canSendSms;
			comment.smsreminduserids = smsReceiveUserIds;
			comments.setComments(comment);
			packet.addItem(comments);
			IQ response = null;
			try {
				conn.sendPacket(packet);
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (collector != null) {
					collector.cancel();
				}
			}
			if (response != null
					&& !(response.getType() == IQ.IqType.ERROR)) {
				Log.d("RequestCommentPacket", response.toXML());

				// Attachments here are loaded under the comment's id, whereas the add and quote
				// tasks use the reply's id.
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						commentInfoImpl.getId());
				contentFrg.copyUploadSuccessAttachments();
				// The task has no reply field of its own, so this is the activity's reply. The
				// first comment with the same id gets the new text and attachments, and the loop
				// stops there.
				List<SubjectCommentInfoImpl> commentIMpls = replyInfoImpl.getComments();
				for (SubjectCommentInfoImpl cc : commentIMpls) {
					if (cc.getId() == commentInfoImpl.getId()) {
						cc.setAttids(attIds);
						cc.setAttachments(LoadAttachments
								.loadLocalAtts(attIds));
						cc.setCommentcontent(content);
						break;
					}
				}
				return "修改成功";
			}
			return "修改失败";
		}
	}
}
