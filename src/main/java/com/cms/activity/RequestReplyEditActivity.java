/*
 * Lets the user edit an existing request reply, or its base reply when one is set. It loads that
 * reply's text and attachments into a ContentFragment and offers SMS reminder recipients built
 * from the request's at-users. Confirming starts ReplyModifyTask, which shows a blocking progress
 * dialog, sends an edit IQ over XMPP and waits for the answer with the same packet ID. On success
 * the reply object gets the new content and attachments, is broadcast after one second, and the
 * screen closes; on failure an error tip is shown and the screen stays open.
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
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestReplyPacket;
import com.cms.xmpp.packet.model.RequestRepliesInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class RequestReplyEditActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;
	
	private ContentFragment contentFrg;
	private FragmentManager fm;

	// 需要修改的回复
	private RequestReplyInfoImpl replyInfoImpl;
	
	/**
	 * Read from the SMS view each time confirm is pressed and copied into the packet's
	 * smsremindreplyer by the task.
	 */
	private int canSendSms;
	/**
	 * Only set after an activity result is forwarded to the SMS view; until then it stays null,
	 * and null is what the packet carries.
	 */
	private String smsReceiveUserIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		// The caller must pass the reply under the key "replyInfoImpl"; initView dereferences it
		// without a null check.
		replyInfoImpl = (RequestReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		initView();
		initEvents();
	}
	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button)findViewById(R.id.cancelBtn);
		okBtn = (Button)findViewById(R.id.okBtn);
	
			{
			// When the reply has a base reply, the base's number and content are shown and edited
			// instead; e.g. a reply wrapping base reply 7 gets a title built from 7.
			int globalNo = replyInfoImpl.getGlobalNo();
			String content = replyInfoImpl.getContent();
			if(replyInfoImpl.getBaseReplyInfoImpl() != null){
				content = replyInfoImpl.getBaseReplyInfoImpl().getContent();
				globalNo = replyInfoImpl.getBaseReplyInfoImpl().getGlobalNo();
			}
			mHeader.setTitle(String.format("修改第%s条回复", globalNo));
			
			
			ArrayList<AtActivity.AtUser> atUsersArray = null;
			// At-users come from the parent request in the local database; if the request is not
			// stored, the list stays null and neither the fragment nor the SMS view gets
			// candidates.
			IRequestProvider requestPvd = DBHelper.getInstance().getProvider(IRequestProvider.class);
			RequestInfoImpl requestInfo = requestPvd.getRequestById(replyInfoImpl.getRequestId());
			if(requestInfo != null){
				AtUsers atUsers = new AtUsers();
				atUsersArray = atUsers.processRequestInfoImpl(requestInfo);
			}
			
			Bundle bundle = new Bundle();
			bundle.putInt("intent_from", 11);
			bundle.putString("content", content);
			bundle.putBoolean("showFaces", true);
			// Attachments follow the same base-reply rule as the text; only a non-empty list is
			// added, so the fragment sees no "atts" key when there are none.
			RequestReplyInfoImpl attSource = replyInfoImpl.getBaseReplyInfoImpl() != null ? replyInfoImpl.getBaseReplyInfoImpl() : replyInfoImpl;
			if(attSource.getAttachments() != null && attSource.getAttachments().size() > 0){
				bundle.putSerializable("atts", (ArrayList)attSource.getAttachments());
			}
			bundle.putSerializable("atUsers", atUsersArray);
			
			contentFrg = new ContentFragment();
			bundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(bundle);
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.content_ll, contentFrg);
			trans.commit();
			
			// The SMS view gets the same at-user list that was passed to the fragment.
			initSmsView(atUsersArray);
		}
	}
	
	ViewGroup sms_parent_rl;
	SmsView smsView;
	public void initSmsView(final ArrayList<AtActivity.AtUser> atusers){
		sms_parent_rl = (ViewGroup) findViewById(R.id.sms_parent_rl);
		smsView = new SmsView(this, sms_parent_rl, new SmsView.GetSMSUsersListener() {
			
			@Override
			public List<PersonInfo> getSmsUsers() {
				// Builds a fresh PersonInfo list on each call; a null at-user list yields an empty
				// list rather than null.
				List<PersonInfo> atUsers = new ArrayList<PersonInfo>();
				if (atusers != null) {
					for (AtActivity.AtUser atUser : atusers) {
						PersonInfo p = new PersonInfo();
						p.setRoleName(atUser.role);
						p.setUserName(atUser.userName);
						p.setUserId(atUser.userId);
						atUsers.add(p);
					}
				}
				return atUsers;
			}
		});
		
		smsView.init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(smsView != null){
			// Results go to the SMS view so its recipient picker can update; the chosen user IDs
			// are then cached for the next submit.
			smsView.onActivityResult(requestCode, resultCode, data);
			smsReceiveUserIds = smsView.getUserIds();
		}
	}
	
	private void initEvents(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
			
			@Override
			public void onButtonLastClick(View view) {}
			
			@Override
			public void onButtonNextClick(View view) {}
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
				// Checks run in order: empty text with no uploaded attachment IDs is rejected
				// first, then any upload still running; only then is a task started on the shared
				// dual-thread executor.
				final String content = contentFrg.getTextContent();
				final String attIds = contentFrg.getAllSuccessAttachmentIds();
				
				canSendSms = smsView.canSendSms();
				
				if(Util.isNullOrEmpty(content) && attIds.length() <= 0){
					DialogUtils.showTips(getWindow().getDecorView(), 
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
				}
				else if(contentFrg.hasAttUploading()){
					DialogUtils.showTips(getWindow().getDecorView(), 
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				}
				else{
					ReplyModifyTask replyModifyTask = new ReplyModifyTask(replyInfoImpl, content, attIds);
					replyModifyTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

		});
	}
	
	/**
	 * Returns the updated reply, or null on every failure path: not connected or authenticated,
	 * error IQ, timeout or exception.
	 */
	private class ReplyModifyTask extends AsyncTask<CharSequence, Void, RequestReplyInfoImpl>{
		private RequestReplyInfoImpl replyInfoImpl;
		private String attIds;
		private String content;
		
		private ProgressDialog dialog;
		
		/**
		 * Created in submitEdit on the worker thread and read again by onCancelled and
		 * onPostExecute on the UI thread.
		 */
		private PacketCollector collector;
		
		public ReplyModifyTask(RequestReplyInfoImpl replyInfoImpl, String content, String attIds){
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
			dialog = new ProgressDialog(RequestReplyEditActivity.this);
			// Back and outside touches can't dismiss the dialog, so the user waits for the task to
			// finish.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}
		
		@Override
		protected void onPostExecute(final RequestReplyInfoImpl result) {
			super.onPostExecute(result);
			if(collector != null){
				collector.cancel();
			}
			dialog.dismiss();
			if(result != null){
				Util.hideSoftInputWindow(RequestReplyEditActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_success, "修改回复成功");
				// The one-second delay keeps the success tip visible before the broadcast and
				// finish; the broadcast carries the updated reply so listeners can refresh it.
				mHeader.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", result);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			}
			else{
				DialogUtils.showTips(getWindow().getDecorView(), 
						R.drawable.abc_popupwindow_icon_error, "修改回复失败");
			}
		}
		@Override
		protected RequestReplyInfoImpl doInBackground(CharSequence... params) {
			XmppManager xmppManager = XmppManager.getInstance();
			// Prepares the connection first; the task then returns null at once unless it is both
			// connected and authenticated.
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			/* 判断连接是否正常 */
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated()) {
				return null;
			}
			return submitEdit(xmppManager);
		}
		private RequestReplyInfoImpl submitEdit(XmppManager xmppManager) {
			// The edit targets the base reply's ID when one exists, matching what initView showed.
			RequestReplyInfoImpl replyInfoImpl2 = replyInfoImpl;
			if(replyInfoImpl.getBaseReplyInfoImpl() != null){
				replyInfoImpl2 = replyInfoImpl.getBaseReplyInfoImpl();
			}
			XMPPConnection connection = null;
			XmppManager xm = XmppManager.getInstance();
			if (!xm.isAuthenticated()) { return null; }
			if (!xm.isConnected()) { return null; }
			connection = xm.getConnection();
			
			RequestReplyPacket replyPacket = new RequestReplyPacket();
			// The collector filters on this packet's ID and is registered before sendPacket, so
			// the answer can't arrive before anything is listening.
			collector = connection.createPacketCollector(new PacketIDFilter(replyPacket.getPacketID()));
			
			RequestRepliesInfo replies = new RequestRepliesInfo();
			replyPacket.setType(IQ.IqType.SET);
			// isEdit set to 1 marks this SET IQ as a change to the reply with the given ID.
			replies.setIsEdit(1);
			RequestReplyInfo reply = new RequestReplyInfo();
			reply.setId(replyInfoImpl2.getId());
			reply.setContent(content);
			reply.setAttIds(attIds);
			
			reply.smsremindreplyer = canSendSms;
			reply.smsreminduserids = smsReceiveUserIds;
			
			replies.setReply(reply);
			replyPacket.addItem(replies);
			IQ result = null;
			try{
				connection.sendPacket(replyPacket);
				// Blocks up to Smack's configured reply timeout; a timeout leaves result null, and
				// an exception is only printed, so both end in a null return below.
				result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(collector != null){
					collector.cancel();
				}
			}
			if (result != null) {
				if(result.getType() == IQ.IqType.ERROR){
					return null;
				}
				else{
					// The local object is updated only after a non-error response, so a failed
					// edit leaves the reply unchanged.
					Log.d("RequestReplyPacket", result.toXML());
					// 设置回复内容
					replyInfoImpl2.setContent(content);
					replyInfoImpl2.setAttIds(attIds);
					
					// 获取远程附件信息
					LoadAttachments.loadRemoteAtts(collector, connection, attIds, replyInfoImpl2.getId());
					contentFrg.copyUploadSuccessAttachments();
					replyInfoImpl2.setAttachments(LoadAttachments.loadLocalAtts(attIds));
									
					return replyInfoImpl2;
				}
			}
			else{
				return null;
			}
		}
		
	};

	@Override
	public void onContentChange() {
		
	}

}
