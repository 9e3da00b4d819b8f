/*
 * Hosts one editor screen for an exchange-meeting reply that, depending on the integer "type"
 * extra, edits a reply, edits a comment on it, adds a comment, or adds a quoting reply. onCreate
 * reads the reply, topic and type from the intent; initView builds a ContentFragment for that mode
 * and, in the comment-edit, comment-add and quote modes, an SMS reminder panel; initEvents wires
 * the header and buttons. The OK button validates the input and starts one of four AsyncTasks,
 * each of which sends an XMPP IQ SET packet and waits for the response carrying the same packet
 * ID. The tasks read the shared canSendSms and smsReceiveUserIds fields, which the OK handler, the
 * SMS checkbox listener and onActivityResult keep current. On success each task broadcasts
 * MOS_ACTION_REQUEST_REPLY_REFLASH and finishes the screen.
 */
package com.cms.activity.jiaoliuhui;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.cms.db.IUserProvider;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.SubjectProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ExchangemeetingCommentsPacket;
import com.cms.xmpp.packet.ExchangemeetingReplyPacket;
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

/**
 * 交流会回复
 */
public class JiaoLiuHuiReplyRefAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	/**
	 * 修改批注
	 */

	public static final int CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT = 100;

	/**
	 * Editor fragment created in initView; the OK handler reads text and attachment IDs from it,
	 * and each task calls copyUploadSuccessAttachments on it after a non-error response.
	 */
	private ContentFragment contentFrg;
	private UIHeaderBarView mHeader;
	private Button okBtn;
	private Button cancelBtn;
	private FragmentManager fm;
	private SubjectInfoImpl subjectInfoImpl; // 话题
	private SubjectReplyInfoImpl replyInfoImpl; // 待编辑的回复

	/**
	 * Comment being edited; it is read from the intent only in the comment-edit mode, so it stays
	 * null in the other modes.
	 */
	private SubjectCommentInfoImpl commentInfoImpl;

	/**
	 * Mode selector from the "type" extra, default 0. It is matched against
	 * CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT and three menu view IDs in both initView and the OK
	 * handler, so a new mode has to be added to both switches.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = this.getSupportFragmentManager();
		replyInfoImpl = (SubjectReplyInfoImpl) this.getIntent().getSerializableExtra(
				"replyInfoImpl");
		subjectInfoImpl = (SubjectInfoImpl) this.getIntent().getSerializableExtra(
				"subjectInfoImpl");
		type = this.getIntent().getIntExtra("type", 0);
		// The intent fields are read first because initView dereferences replyInfoImpl and
		// switches on type; initEvents runs afterwards because it uses the views that initView
		// looks up.
		initView();
		initEvents();
	}

	/**
	 * Builds the argument Bundle for a ContentFragment according to type, sets the header title,
	 * and adds the fragment to content_ll in one transaction. replyInfoImpl must be non-null,
	 * since its content and global number are read before the switch. subjectInfoImpl may be null,
	 * in which case the @-user list passed on is null.
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		ArrayList<AtActivity.AtUser> atusers = null;
		new SubjectProviderImpl();
		// The topic's participants become the @-candidates handed to the fragment and, through
		// initSmsView, the source of the SMS recipient list.
		if (subjectInfoImpl != null) {// 设置参与者

			AtUsers au = new AtUsers();
			atusers = au.processRequestInfoImpl(subjectInfoImpl, 1);
		}

		Bundle attBundle = new Bundle();

		contentFrg = new ContentFragment();

		// Default text and number come from the reply itself. The edit case below replaces them
		// with the base reply's values when a base reply is present.
		String content = replyInfoImpl.getContent();
		int n = replyInfoImpl.getGlobalno();
		// If type matches none of the cases, the argument-less fragment created above is still
		// added, and no SMS view is built.
		switch (type) {
		case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
			commentInfoImpl = (SubjectCommentInfoImpl) this.getIntent().getSerializableExtra(
					"commentInfoImpl");
			mHeader.setTitle("修改批注");

			// 加载内容

			attBundle.putInt("intent_from", 11);
			attBundle.putString("content", commentInfoImpl.getCommentcontent());
			if (commentInfoImpl.getAttachments() != null &&
					commentInfoImpl.getAttachments().size() > 0) {
				attBundle.putSerializable("atts",
						(ArrayList) commentInfoImpl.getAttachments());
			}
			attBundle.putSerializable("atUsers", atusers);
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", this.getResources()
					.getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			// The SMS panel is set up in the comment-edit, comment-add and quote modes. The
			// reply-edit mode leaves smsView null, so the OK handler skips the SMS check and the
			// edit task sends canSendSms 0 with null receiver IDs.
			initSmsView(atusers);
			break;
		case R.id.textview_content_menu_edit: // 编辑
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				content = replyInfoImpl.getBaseReplyInfoImpl().getContent();
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			}
			// String.format with %s on the int number: n = 12 puts 12 in place of %s in the title.
			mHeader.setTitle(String.format("修改第%s条回复", n));

			// 加载内容

			attBundle.putInt("intent_from", 11);
			attBundle.putString("content", content);
			// Only the reply-edit mode asks the fragment to show the faces option.
			attBundle.putBoolean("showFaces", true);
			if (replyInfoImpl.getAttachments() != null
					&& replyInfoImpl.getAttachments().size() > 0) {
				attBundle.putSerializable("atts",
						(ArrayList) replyInfoImpl.getAttachments());
			}
			attBundle.putSerializable("atUsers", atusers);
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", this.getResources()
					.getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		case R.id.textview_reply_content_menu_comment: // 添加批注

			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			}
			// Adding a comment starts from empty text, so no content or attachments are put into
			// the bundle.
			mHeader.setTitle(String.format("批注第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putSerializable("atUsers", atusers);

			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", this.getResources()
					.getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			initSmsView(atusers);
			break;

		case R.id.textview_reply_content_menu_reference: // 添加引用
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			}
			mHeader.setTitle(String.format("引用第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putSerializable("atUsers", atusers);

			attBundle.putString("PARAM_ET_HINT", this.getResources()
					.getString(R.string.et_hint_at));
			// Unlike the other cases, this reuses the fragment instance created before the switch
			// instead of making a new one.
			contentFrg.setArguments(attBundle);
			initSmsView(atusers);
			break;

		}
		// The fragment is added only after the switch, so whichever instance the chosen case left
		// in contentFrg is the one shown.
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();

	}

	/**
	 * Set to 1 when the SMS panel reports that a reminder SMS should be sent. The OK handler sets
	 * it just before a task starts, and each task copies it into its packet as smsremindreplyer.
	 */
	private int canSendSms;

	/**
	 * Receiver IDs string taken from smsView.getUserIds(). It stays null until the SMS checkbox is
	 * checked or an activity result arrives while an SMS view exists.
	 */
	private String smsReceiveUserIds;

	SmsView smsView;
	ViewGroup sms_parent_rl;

	/**
	 * Creates the SmsView inside sms_parent_rl. Its user source converts the topic participants
	 * into PersonInfo entries, or returns an empty list when atusers is null. init() runs last,
	 * after both listeners are attached.
	 */
	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers) {
		sms_parent_rl = (ViewGroup) this.findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				if (atusers != null) {// 设置参与者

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
				// On checking, the SMS view's current selection is merged with each @-selected
				// user not yet in it, with membership decided by the fragment's isInList. The
				// reply's author is then appended, and the merged list becomes the SMS view's
				// default users.
				if (isChecked) {
					List<PersonInfo> personInfos = new ArrayList<PersonInfo>();
					List<PersonInfo> list = smsView.getSelectedUsers();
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

					PersonInfo pi = new PersonInfo();
					pi.setUserId(replyInfoImpl.getUserid());
					pi.setUserName(replyInfoImpl.getUsername());
					list.add(pi);
					smsView.setDefaultUsers(list);
					// Receivers are taken from the SMS view's list here. onActivityResult later
					// refreshes them with smsView.getUserIds().
					smsReceiveUserIds = smsView.getUserIds();
				}
			}
		});

		smsView.init();
	}


	/**
	 * Users picked through @ selection. add2SelectUsers fills it, and it is merged into the SMS
	 * recipients when the SMS checkbox is checked.
	 */
	List<AtActivity.AtUser> selectUsers = new ArrayList<AtActivity.AtUser>();

	public List<AtActivity.AtUser> getAllSelectUsers() {
		return selectUsers;
	}

	public void clearAllSelectUsers() {
		selectUsers.clear();
	}

	/**
	 * 将@选中的用户加入已选列表，并同步到短信接收人
	 */
	private void add2SelectUsers(AtActivity.AtUser atUser) {
		// count ends equal to selectUsers.size() only when no entry has the same userId. With [A,
		// B] and atUser B, the loop stops at count 1, so the later size check fails and the repeat
		// pick changes nothing. With atUser C, count stays at 2 and C is added.
		int count = 0;
		for (AtActivity.AtUser user : selectUsers) {
			if (user.userId == atUser.userId) {
				break;
			}
			count++;
		}
		// With an empty list the pick is always taken. The all-members entry expands into every
		// user from the fragment's @ list and passes just those users to setDefaultUsers. A single
		// user is instead appended to the SMS view's current selection.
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
		} else {
			// For a non-empty list, a single-user pick also pulls back into the SMS selection
			// every earlier @ pick that is missing from it, using the fragment's isInList test.
			if (count == selectUsers.size()) {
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, from the @ picker or not, is checked for an AT_SELECTED_USER_RESULT extra.
		// Any exception there, including a null data intent, is caught and printed so the SMS view
		// still receives the result. The receiver IDs are then reread from the SMS view.
		try {
			AtActivity.AtUser atUser = (AtActivity.AtUser) data.getSerializableExtra("AT_SELECTED_USER_RESULT");
			if (atUser != null) {
				add2SelectUsers(atUser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (smsView != null) {
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back and cancel both finish with the slide-out animation, and cancel first hides the soft
	 * keyboard if a decor view exists. The next and last header buttons do nothing.
	 */
	private void initEvents() {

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
			public void onClick(View v) {
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Validation runs in this order. SMS enabled with no receivers shows a toast and
				// stops; no text and no attachment IDs shows a tip; an attachment still uploading
				// shows a tip. Otherwise the task for the current type starts on the dual-thread
				// executor, and a type matching no case starts nothing.
				if (smsView != null) {// 发送手机短信
					// Stored in the field because the tasks copy it into the packet from their
					// background thread.
					canSendSms = smsView.canSendSms();
					if (canSendSms == 1) {
						if (Util.isNullOrEmpty(smsReceiveUserIds)) {
							String tip = getResources().getString(R.string.sms_send_nouser_error_tip);
							Toast.makeText(JiaoLiuHuiReplyRefAddActivity.this, tip, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					// 显示错误消息
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
							"请填写内容");
				} else
				// 附件是否在上传中
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
							"有文件正在上传!");
					return;
				} else {
					switch (type) {
					case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
						new ReplyCommentModifyTask(commentInfoImpl, content, attIds)
								.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						break;

					case R.id.textview_content_menu_edit: {// 编辑
						new ReplyModifyTask(replyInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						break;
					}
					case R.id.textview_reply_content_menu_comment: // 添加批注
						new ReplyCommentAddTask(replyInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						break;

					case R.id.textview_reply_content_menu_reference: // 添加引用
						new ReplyRefAddTask(replyInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
						break;

					}
				}
			}
		});
	}

	/**
	 * Required by OnContentChangeListener; edits in the fragment trigger no reaction here.
	 */
	@Override
	public void onContentChange() {

	}

	/**
	 * 修改批注
	 */
	private class ReplyCommentModifyTask extends AsyncTask<CharSequence, Void, String> {

		private ProgressDialog dialog;

		/**
		 * Created in submitComment with a filter on the outgoing packet's ID. It is cancelled in a
		 * finally block after the wait, and again in onPostExecute when non-null.
		 */
		private PacketCollector collector;
		private SubjectCommentInfoImpl commentInfoImpl;
		private String content;
		private String attIds;

		public ReplyCommentModifyTask(SubjectCommentInfoImpl commentInfoImpl, String content,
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
			// The non-cancelable dialog covers the screen until onPostExecute dismisses it, so OK
			// cannot be pressed again while the request runs.
			dialog = new ProgressDialog(JiaoLiuHuiReplyRefAddActivity.this);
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
			// Success is recognised by the result containing 成功, which only 修改成功 holds here. Any
			// other string, including 尚未登录 when not logged in, is shown as an error tip.
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(JiaoLiuHuiReplyRefAddActivity.this,
						contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
						result);
				// The broadcast and finish run 1000 ms later on the header's handler, so the
				// success tip is visible before the screen closes. The broadcast carries the
				// activity's reply, whose comment list submitComment has already updated.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						sendBroadcast(intent);

						finish();
					}
				}, 1000L);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						result);
			}

		}

		@Override
		protected String doInBackground(CharSequence... params) {
			// xmppPreExecute runs with fresh parameters before the connection check. If the
			// session is still not connected and authenticated, the task returns without building
			// a packet.
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return "尚未登录";
			}
			return submitComment(xmpp);
		}

		private String submitComment(XmppManager xmpp) {
			XmppManager xm = XmppManager.getInstance();
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return "修改失败";
			}
			XMPPConnection conn = xm.getConnection();
			ExchangemeetingCommentsPacket packet = new ExchangemeetingCommentsPacket(0);
			packet.setType(IQ.IqType.SET);
			// The collector is registered before sendPacket, so a fast response with the same
			// packet ID is already queued for nextResult.
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

			// The comment is marked as an edit and identified by its existing ID. Content,
			// attachment IDs and the SMS settings are sent as the new values.
			SubjectCommentsInfo comments = new SubjectCommentsInfo(1);
			comments.setIsEdit(1);
			SubjectCommentInfo comment = new SubjectCommentInfo(1);
			comment.setId(commentInfoImpl.getId());
			comment.setCommentContent(content);

			comment.setAttIds(attIds);

			comment.smsremindreplyer = canSendSms;
			comment.smsreminduserids = smsReceiveUserIds;

			comments.setComments(comment);
			packet.addItem(comments);
			IQ response = null;

			try {
				try {
					conn.sendPacket(packet);
					// nextResult waits at most Smack's packet reply timeout. A timeout or a send
					// exception leaves response null, which returns the failure text.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} finally {
				if (collector != null)
					collector.cancel();// Stop queuing results
			}

			if (response == null) {
				return "修改失败";
			}
			if (response.getType() == IQ.IqType.ERROR) {
				return "修改失败";
			}
			Log.d("RequestCommentPacket", response.toXML().toString());
			// After a non-error response, the attachments are fetched for the comment ID and the
			// fragment's uploaded files are copied. The local copy in the reply's comment list is
			// then updated so the broadcast reflects the edit.
			LoadAttachments.loadRemoteAtts(collector, conn, attIds, commentInfoImpl.getId());

			contentFrg.copyUploadSuccessAttachments();

			List<SubjectCommentInfoImpl> commentIMpls = replyInfoImpl.getComments();
			// Only the first comment with a matching ID is updated. If none matches, the method
			// still returns the success text.
			for (SubjectCommentInfoImpl cc : commentIMpls) {
				if (cc.getId() == commentInfoImpl.getId()) {
					cc.setAttids(attIds);
					cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
					cc.setCommentcontent(content);
					break;
				}
			}

			return "修改成功";
		}

	}

	/**
	 * Edits the text and attachments of a reply and returns the updated reply object, or null on
	 * any failure. onPostExecute uses null as the failure signal instead of a message string.
	 */
	private class ReplyModifyTask extends AsyncTask<CharSequence, Void, SubjectReplyInfoImpl> {

		private ProgressDialog dialog;

		private PacketCollector collector;
		private SubjectReplyInfoImpl replyInfoImpl;
		private String content;
		private String attIds;

		public ReplyModifyTask(SubjectReplyInfoImpl replyInfoImpl, String content, String attIds) {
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
			dialog = new ProgressDialog(JiaoLiuHuiReplyRefAddActivity.this);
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
				Util.hideSoftInputWindow(JiaoLiuHuiReplyRefAddActivity.this,
						contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
						"修改回复成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						// The broadcast carries the returned reply, which is the base reply when
						// one exists, rather than the reply the screen was opened with.
						intent.putExtra("replyInfoImpl", result);
						sendBroadcast(intent);

						finish();
					}
				}, 1000L);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"修改回复失败");
			}

		}

		@Override
		protected SubjectReplyInfoImpl doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return null;
			}
			return submitEdit(xmpp);
		}

		private SubjectReplyInfoImpl submitEdit(XmppManager xmpp) {
			// When the reply has a base reply, the base is what gets edited and returned. Its
			// reply ID goes into the packet, and its fields receive the new content.
			SubjectReplyInfoImpl reply = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply = replyInfoImpl.getBaseReplyInfoImpl();
			}
			XmppManager xm = XmppManager.getInstance();
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}
			XMPPConnection conn = xm.getConnection();
			ExchangemeetingReplyPacket packet = new ExchangemeetingReplyPacket(0);
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

			SubjectRepliesInfo replies = new SubjectRepliesInfo();
			packet.setType(IQ.IqType.SET);
			replies.setIsEdit(1);
			// Action "edit" with isEdit 1 targets the existing reply whose ID is set below.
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
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} finally {
				if (collector != null)
					collector.cancel();// Stop queuing results
			}

			if (response == null) {
				return null;
			}
			if (response.getType() == IQ.IqType.ERROR) {
				return null;
			}

			Log.d("RequestReplyPacket", response.toXML().toString());

			// Local fields change only after a non-error response, so a failed request leaves the
			// reply object untouched.
			reply.setContent(content);// 设置修改后的内容
			reply.setAttids(attIds);
			// 加载远程附件
			LoadAttachments.loadRemoteAtts(collector, conn, attIds, reply.getReplyid());

			contentFrg.copyUploadSuccessAttachments();

			reply.setAttachments(LoadAttachments.loadLocalAtts(attIds));
			return reply;
		}

	}

	/**
	 * Adds a new comment to a reply, then builds a local comment from the ID the server returns so
	 * the caller can show it. Because of this, the broadcast sets isNeedReloadReply to false.
	 */
	private class ReplyCommentAddTask extends AsyncTask<CharSequence, Void, String> {

		private ProgressDialog dialog;

		private PacketCollector collector;
		private SubjectReplyInfoImpl replyInfoImpl;
		private String content;
		private String attIds;

		public ReplyCommentAddTask(SubjectReplyInfoImpl replyInfoImpl, String content, String attIds) {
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
			dialog = new ProgressDialog(JiaoLiuHuiReplyRefAddActivity.this);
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
				Util.hideSoftInputWindow(JiaoLiuHuiReplyRefAddActivity.this,
						contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
						result);
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						intent.putExtra("isNeedReloadReply", false);
						sendBroadcast(intent);

						finish();
					}
				}, 1000L);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						result);
			}

		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return "尚未登录";
			}
			return submitComment(xmpp);
		}

		private String submitComment(XmppManager xmpp) {
			// The comment targets the base reply's ID when present, and the base's comment count
			// is incremented. The new local comment object, however, is appended to the reply the
			// screen was opened with.
			SubjectReplyInfoImpl reply = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply = reply.getBaseReplyInfoImpl();
			}
			XmppManager xm = XmppManager.getInstance();
			// xmppPreExecute runs a second time here, after the call in doInBackground and before
			// the connection check.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return "批注失败 ";
			}
			XMPPConnection conn = xm.getConnection();
			ExchangemeetingCommentsPacket packet = new ExchangemeetingCommentsPacket(0);
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

			SubjectCommentsInfo comments = new SubjectCommentsInfo(1);
			packet.setType(IQ.IqType.SET);
			comments.setIsAdd(1);
			SubjectCommentInfo comment = new SubjectCommentInfo(1);
			comment.setReplyId(reply.getReplyid());
			comment.setCommentContent(content);

			comment.setAttIds(attIds);

			comment.smsremindreplyer = canSendSms;
			comment.smsreminduserids = smsReceiveUserIds;

			comments.setComments(comment);
			packet.addItem(comments);

			IQ response = null;

			try {
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} finally {
				if (collector != null)
					collector.cancel();// Stop queuing results
			}

			if (response == null) {
				return "批注失败 ";
			}
			if (response.getType() == IQ.IqType.ERROR) {
				return "批注失败 ";
			}
			Log.d("RequestCommentPacket", response.toXML().toString());

			// 加载远程附件
			LoadAttachments.loadRemoteAtts(collector, conn, attIds, reply.getReplyid());

			contentFrg.copyUploadSuccessAttachments();

			reply.setCommentCount(reply.getCommentCount() + 1);

			// The response is cast to the comments packet type and only its first item is read.
			// With several comment entries, the last entry's ID wins: entries with IDs 7 and 9
			// leave commentId at 9.
			ExchangemeetingCommentsPacket commentsPacket = (ExchangemeetingCommentsPacket) response;
			int commentId = 0;
			if (commentsPacket.getItemCount() > 0) {
				SubjectCommentsInfo requestComments = commentsPacket.getItems()
						.get(0);
				if (requestComments != null) {

					List<SubjectCommentInfo> commentInfos = requestComments.getComments();

					for (SubjectCommentInfo entry : commentInfos) {
						commentId = entry.getId();
					}

				}
			}

			// A non-positive ID returns the failure text even though the server did not answer
			// with an error.
			if (commentId > 0) {
				// 转化为本地批注
				int iUserId = XmppManager.getInstance().getUserId();
				IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				// The author name and avatar come from the local user table, looked up by the
				// logged-in user's ID.
				UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);

				// Creation and update time are both set to the current device time, formatted as
				// yyyy-MM-dd HH:mm:ss in the default locale.
				SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.getDefault());

				SubjectCommentInfoImpl commentInfo = new SubjectCommentInfoImpl();
				commentInfo.setId(commentId);
				commentInfo.setCommentcontent(content);
				commentInfo.setAttids(attIds);
				commentInfo.setAttachments(LoadAttachments.loadLocalAtts(attIds));
				commentInfo.setReplyid(reply.getReplyid());
				commentInfo.setUserid(iUserId);
				commentInfo.setUserName(userInfoImpl.getUserName());
				commentInfo.setAvatar(userInfoImpl.getAvatar());
				String datetime = PARSE_DATE.format(new Date());
				commentInfo.setCreatedate(datetime);
				commentInfo.setUpdatetime(datetime);
				commentInfo.setClient(3);

				// The comment list is created on first use, so the append never meets a null list.
				if (replyInfoImpl.getComments() == null) {
					replyInfoImpl.setComments(new ArrayList<SubjectCommentInfoImpl>());
				}
				replyInfoImpl.getComments().add(commentInfo);

			} else {
				return "批注失败 ";
			}

			return "批注成功";

		}

	}

	/**
	 * Posts a new reply that quotes the selected one, using action "ref" and the quoted reply's
	 * ID. Nothing is built locally, so the success broadcast only sets isNeedReloadReply to true.
	 */
	private class ReplyRefAddTask extends AsyncTask<CharSequence, Void, String> {

		private ProgressDialog dialog;

		private PacketCollector collector;
		private SubjectReplyInfoImpl replyInfoImpl;
		private String content;
		private String attIds;

		public ReplyRefAddTask(SubjectReplyInfoImpl replyInfoImpl, String content, String attIds) {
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
			dialog = new ProgressDialog(JiaoLiuHuiReplyRefAddActivity.this);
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
				Util.hideSoftInputWindow(JiaoLiuHuiReplyRefAddActivity.this,
						contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,
						result);
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent);

						finish();
					}
				}, 1000L);
				// The keyboard is hidden at once, while the broadcast and finish still wait for
				// the 1000 ms delay.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						result);
			}

		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return "尚未登录";
			}
			return submitReference(xmpp);
		}

		private String submitReference(XmppManager xmpp) {
			SubjectReplyInfoImpl reply = replyInfoImpl;
			// The quote points at the base reply when one exists, matching the number shown in the
			// header title.
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply = replyInfoImpl.getBaseReplyInfoImpl();
			}
			XmppManager xm = XmppManager.getInstance();
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return "引用失败";
			}
			XMPPConnection conn = xm.getConnection();
			ExchangemeetingReplyPacket packet = new ExchangemeetingReplyPacket(0);
			collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

			SubjectRepliesInfo replies = new SubjectRepliesInfo();
			packet.setType(IQ.IqType.SET);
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
				try {
					conn.sendPacket(packet);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} finally {
				if (collector != null)
					collector.cancel();// Stop queuing results
			}

			if (response == null) {
				return "引用失败";
			}
			if (response.getType() == IQ.IqType.ERROR) {
				return "引用失败";
			}
			Log.d("RequestReplyPacket", response.toXML().toString());

			// Attachments are fetched under the quoted reply's ID, because the response is not
			// parsed for a new reply ID.
			LoadAttachments.loadRemoteAtts(collector, conn, attIds, reply.getReplyid());

			contentFrg.copyUploadSuccessAttachments();

			return "引用成功";

		}

	}

}
