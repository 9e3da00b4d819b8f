/*
 * Edits an existing comment on a request reply and submits the change over XMPP. onCreate reads
 * the comment and its reply from the intent extras. initView then loads the request's at-users,
 * builds a ContentFragment from the comment's text and attachments, and builds an SMS reminder
 * view. Tapping OK checks the input and starts ReplyCommentModifyTask, which sends an IQ SET and
 * waits for the reply that matches its packet ID. On success the task updates the matching comment
 * inside replyInfoImpl, broadcasts a refresh and finishes. smsReceiveUserIds and canSendSms are
 * written on the UI thread and read by the background task.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IRequestProvider;
import com.cms.db.model.RequestCommentInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestCommentPacket;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 修改批注
 */
public class RequestReplyCommentEditActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;
	ViewGroup sms_parent_rl;
	SmsView smsView;
	/**
	 * Recipient ids for the SMS reminder. Checking the box sets it to the reply author's id, and
	 * every activity result replaces it with smsView.getUserIds().
	 */
	private String smsReceiveUserIds;
	/**
	 * Captured from smsView.canSendSms() when OK is tapped. A value of 1 makes a missing recipient
	 * list block submission, and the value is sent as smsremindreplyer.
	 */
	private int canSendSms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		// All three fields must be set before initView, which reads replyInfoImpl and
		// commentInfoImpl straight away.
		fm = getSupportFragmentManager();
		commentInfoImpl = (RequestCommentInfoImpl) getIntent()
				.getSerializableExtra("commentInfoImpl");
		replyInfoImpl = (RequestReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		initView();
		initEvents();
	}

	private Button cancelBtn, okBtn;
	private FragmentManager fm;
	private ContentFragment contentFrg;
	private RequestReplyInfoImpl replyInfoImpl;
	private RequestCommentInfoImpl commentInfoImpl;

	@SuppressWarnings("unused")
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("修改批注");
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		// Stays null when the request is not found locally, so the SMS candidate list comes out
		// empty and the fragment receives null atUsers.
		ArrayList<AtActivity.AtUser> atusers = null;
		IRequestProvider requestProvider = DBHelper.getInstance().getProvider(IRequestProvider.class);
		RequestInfoImpl requestInfo = requestProvider.getRequestById(replyInfoImpl.getRequestId());
		if(requestInfo != null){
			AtUsers au = new AtUsers();
			atusers = au.processRequestInfoImpl(requestInfo);
		}
		
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 11);
		attBundle.putString("content", commentInfoImpl.getCommentContent());
		// The "atts" key is only added when the comment has at least one attachment. With zero or
		// null attachments the fragment gets no such key.
		if (commentInfoImpl.getAttachments() != null
				&& commentInfoImpl.getAttachments().size() > 0) {
			attBundle.putSerializable("atts",
					(ArrayList) commentInfoImpl
							.getAttachments());
		}
		attBundle.putSerializable("atUsers", atusers);
		attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		// The transaction is committed asynchronously, so contentFrg may not have its views yet
		// when onCreate returns.
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();
		
		initSmsView(atusers);
	}
	
	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers){
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		// Each call builds a fresh PersonInfo list from the captured atusers. A null atusers gives
		// an empty list, not null.
		smsView = new SmsView(this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
			
			@Override
			public List<PersonInfo> getSmsUsers() {
				List<PersonInfo> list = new ArrayList<PersonInfo>();
				if(atusers != null)
				{
					for (AtActivity.AtUser atUser : atusers) 
					{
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
				// Checking makes the reply author the default recipient. Unchecking leaves
				// smsReceiveUserIds as it was.
				if(isChecked){
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					PersonInfo pi = new PersonInfo();
					pi.setUserId(replyInfoImpl.getUserId());
					pi.setUserName(replyInfoImpl.getUsername());
					list.add(pi);
					smsView.setDefaultUsers(list);
					// The concatenation turns the numeric id into text; for example an id of 42
					// becomes "42".
					smsReceiveUserIds = "" + replyInfoImpl.getUserId();
				}
			}
		});
		smsView.init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to smsView first, so recipients picked on another screen overwrite
		// the default author id.
		if(smsView != null)
		{
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}
	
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
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				
				// Checks run in a fixed order: SMS requested with no recipients, then empty text
				// with no attachments, then uploads still running. The task starts only when all
				// three pass.
				canSendSms = smsView.canSendSms();
				if(canSendSms == 1 && Util.isNullOrEmpty(smsReceiveUserIds)) {
					String tip = RequestReplyCommentEditActivity.this.getResources().getString(R.string.sms_send_nouser_error_tip);
			    	Toast.makeText(RequestReplyCommentEditActivity.this, tip, Toast.LENGTH_SHORT).show();
				} else {
					// Content may be empty if attachments exist. attIds must be non-null here
					// because length() is called on it.
					if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "请填写内容");
					} else if (contentFrg.hasAttUploading()) {
						DialogUtils.showTips(getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					} else {
						new ReplyCommentModifyTask(commentInfoImpl, content, attIds)
								.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
				
			}
		});
	}

	@Override
	public void onContentChange() {
	}

	private class ReplyCommentModifyTask extends
			AsyncTask<CharSequence, Void, String> {
		private ProgressDialog dialog;
		private RequestCommentInfoImpl commentInfoImpl;
		private String content;
		private String attIds;

		public ReplyCommentModifyTask(
				RequestCommentInfoImpl commentInfoImpl, String content,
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
			dialog = new ProgressDialog(RequestReplyCommentEditActivity.this);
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
			// Success is detected by the substring "成功". Of the task's three possible results
			// ("修改成功", "修改失败", "尚未登录"), only "修改成功" contains it.
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(RequestReplyCommentEditActivity.this,
						contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, result);
				// The 1000 ms delay keeps the success tip visible before the broadcast and finish.
				// The broadcast carries replyInfoImpl, whose comment was updated in the
				// background.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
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

		private PacketCollector collector;

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager mXmppManager = XmppManager.getInstance();
			mXmppManager.xmppPreExecute(new XmppManager.XmppParams());

			// A missing connection or login returns "尚未登录", which onPostExecute shows as an error
			// because it lacks "成功".
			if (mXmppManager.isConnected() && mXmppManager.isAuthenticated()) {
				return submitComment(mXmppManager);
			} else {
				return "尚未登录";
			}
		}

		private String submitComment(XmppManager mXmppManager) {
			XmppManager xm = XmppManager.getInstance();
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection connection = xm.getConnection();
				IQ response = null;

				RequestCommentPacket packet = new RequestCommentPacket();
				packet.setType(IQ.IqType.SET);
				// The collector is created, filtered on this packet's ID, before sending, so a
				// reply that arrives immediately is still captured.
				collector = connection.createPacketCollector(new PacketIDFilter(
						packet.getPacketID()));
				RequestCommentsInfo comments = new RequestCommentsInfo();
				// The edit flag together with the existing comment id makes the server modify that
				// comment rather than add a new one.
				comments.setIsEdit(1);
				RequestCommentInfo comment = new RequestCommentInfo();
				comment.setId(commentInfoImpl.getId());
				comment.setCommentContent(content);
				comment.setAttIds(attIds);
				comment.smsremindreplyer = canSendSms;
				comment.smsreminduserids = smsReceiveUserIds;
				comments.setComments(comment);
				packet.addItem(comments);

				try {
					connection.sendPacket(packet);
					// Waits up to Smack's configured reply timeout. A timeout yields null and an
					// exception is treated the same way, both ending in "修改失败".
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());

				} catch (Exception e) {
					e.printStackTrace();
					response = null;
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				// Both a missing response and an ERROR-type IQ fall through to the failure string.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					Log.d("RequestCommentPacket", response.toXML());
					LoadAttachments.loadRemoteAtts(collector, connection,
							attIds, commentInfoImpl.getId());
					contentFrg.copyUploadSuccessAttachments();

					// 更新批注日志,attids字段和获取最新的附件
					List<RequestCommentInfoImpl> commentIMpls = replyInfoImpl
							.getComments();
					// Finds the edited comment by id in the reply's comment list. It then replaces
					// that comment's attachment ids, its attachments (rebuilt from local data for
					// those ids) and its text, stopping at the first match. This mutation is what
					// the refresh broadcast carries.
					for (RequestCommentInfoImpl cc : commentIMpls) {
						if (cc.getId() == commentInfoImpl.getId()) {
							cc.setAttids(attIds);
							cc.setAttachments(LoadAttachments
									.loadLocalAtts(attIds));
							cc.setCommentContent(content);
							break;
						}
					}
					return "修改成功";
				}
			}
			// Also reached if the connection or login is lost between doInBackground's check and
			// this one.
			return "修改失败";
		}
	}

}
