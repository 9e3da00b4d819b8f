/*
 * Lets the user edit a comment on a meeting reply, edit a reply, add a comment to a reply, or
 * quote a reply, all in one hosted ContentFragment editor. The int "type" extra read in onCreate
 * picks the operation: initView uses it to set the title and the fragment arguments, and
 * ReplyModifyTask uses it to choose which XMPP IQ SET packet to send. On OK the typed text and
 * uploaded attachment ids go to the task, which waits for the server response matched by packet ID
 * and updates the shared replyInfoImpl in memory. On success it broadcasts a refresh intent
 * carrying that reply and finishes after one second.
 */
package com.cms.activity.community_versign;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.cms.activity.AtActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.AtUsers;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IMeetingProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.MeetingCommentInfoImpl;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.MeetingProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MeetingCommentsPacket;
import com.cms.xmpp.packet.MeetingReplyPacket;
import com.cms.xmpp.packet.model.MeetingCommentInfo;
import com.cms.xmpp.packet.model.MeetingCommentsInfo;
import com.cms.xmpp.packet.model.MeetingRepliesInfo;
import com.cms.xmpp.packet.model.MeetingReplyInfo;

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
 * 回复/修改/批注
 */
public class MeetingReplyRefAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener{
	/**
	 * Type value for editing a comment; the other three types are view ids (R.id values), so this
	 * constant must not collide with them.
	 */
	public static final int CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT = 100; //回复评论修改
	private ContentFragment contentFrg;
	/**
	 * Reply from the "replyInfoImpl" extra; it is required, since initView dereferences it at
	 * once, and the task changes this same object before it is broadcast back.
	 */
	private MeetingReplyInfoImpl replyInfoImpl;
	/**
	 * Set only in the comment-edit branch of initView; submitCommentEdit reads its id, so that
	 * branch must run before the task does.
	 */
	private MeetingCommentInfoImpl commentInfoImpl;
	private Button cancelBtn,okBtn;
	private UIHeaderBarView mHeader;
	private FragmentManager fm;
	/**
	 * Operation selector from the "type" extra; the default 0 matches no switch case, so the
	 * fragment is added with no arguments and doInBackground returns null.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = this.getSupportFragmentManager();
		this.replyInfoImpl = (MeetingReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		this.type = getIntent().getIntExtra("type", 0);
		initView();
		initEvents();
	}
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		IMeetingProvider requestProvider = new MeetingProviderImpl();
		// Looks up the meeting by the reply's conference id to build @-mention candidates; if none
		// is found, atusers stays null and null is stored under "atUsers".
		MeetingInfoImpl requestInfo = requestProvider.getMeetingById(replyInfoImpl.getConferenceid());
		List<AtActivity.AtUser> atusers = null;
		if (requestInfo != null) {
			atusers = new AtUsers().processRequestInfoImpl(requestInfo, 2);
		}
		Bundle attBundle = new Bundle();
		contentFrg = new ContentFragment();
		// Defaults taken from the reply itself; the edit, comment and quote branches replace them
		// with the base reply's values when one exists, e.g. a base reply numbered 5 gives the
		// title 第5条.
		String content = replyInfoImpl.getContent();
		int n = replyInfoImpl.getGlobalno();
		switch (type) {
		case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
			commentInfoImpl = (MeetingCommentInfoImpl) getIntent().getSerializableExtra("commentInfoImpl");
			mHeader.setTitle("修改批注");
			attBundle.putInt("intent_from", 11);
			// The comment-edit branch prefills the editor with the comment text, not the reply
			// text.
			attBundle.putString("content", commentInfoImpl.getCommentcontent());
			if (commentInfoImpl.getAttachments() != null && commentInfoImpl.getAttachments().size() > 0) {
				// "atts" is put only when the list is non-empty, so the fragment sees no key at
				// all for an empty or null list.
				attBundle.putSerializable("atts", (ArrayList)commentInfoImpl.getAttachments());
			}
			attBundle.putSerializable("atUsers", (ArrayList<AtActivity.AtUser>) atusers);
			// A fresh fragment replaces the one made above; the quote branch keeps the earlier
			// instance, and either way arguments are set before the fragment is added.
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		case R.id.textview_content_menu_edit:
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				content = replyInfoImpl.getBaseReplyInfoImpl().getContent();
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			}
			mHeader.setTitle(String.format("修改第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putString("content", content);
			// Only the reply-edit branch turns on "showFaces".
			attBundle.putBoolean("showFaces", true);
			if (replyInfoImpl.getAttachments() != null && replyInfoImpl.getAttachments().size() > 0) {
				attBundle.putSerializable("atts", (ArrayList)replyInfoImpl.getAttachments());
			}
			attBundle.putSerializable("atUsers", (ArrayList<AtActivity.AtUser>) atusers);
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		// Adding a comment starts with an empty editor: no "content" or "atts" key is put.
		case R.id.textview_reply_content_menu_comment:
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			}
			mHeader.setTitle(String.format("批注第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putSerializable("atUsers", (ArrayList<AtActivity.AtUser>) atusers);
			contentFrg = new ContentFragment();
			attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		case R.id.textview_reply_content_menu_reference:
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalno();
			}
			mHeader.setTitle(String.format("引用第%s条回复", n));
			attBundle.putInt("intent_from", 11);
			attBundle.putSerializable("atUsers", (ArrayList<AtActivity.AtUser>) atusers);
			attBundle.putString("PARAM_ET_HINT", getResources().getString(R.string.et_hint_at));
			contentFrg.setArguments(attBundle);
			break;
		}
		// The fragment is added in every case, including a type that matches no branch.
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();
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
			public void onButtonNextClick(View view) {}
			@Override
			public void onButtonLastClick(View view) {}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// peekDecorView returns null if the window's view is not yet created, hence the
				// check before hiding the keyboard.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) MeetingReplyRefAddActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only attachments that finished uploading are reported here, so attIds is assumed
				// non-null by the length check below.
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Submission is refused only when both the text and the attachment id list are
				// empty; either one alone is enough.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"请填写内容");
				} else {
					// Blocks the submit while any upload is still running, since its id would not
					// yet be in attIds.
					if (contentFrg.hasAttUploading()) {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,"有文件正在上传!");
					} else {
						// A new task per click, run on the shared two-thread executor, carrying
						// the activity's type so it sends the matching packet.
						new ReplyModifyTask(replyInfoImpl, content,attIds, type).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
			}
		});
	}
	/**
	 * Runs one submission: onPreExecute shows a blocking dialog, doInBackground sends one packet
	 * chosen by type and returns a status string, and onPostExecute reports it and, on success,
	 * notifies listeners.
	 */
	private class ReplyModifyTask extends AsyncTask<CharSequence, Void, String>{
		private MeetingReplyInfoImpl replyInfoImpl;
		private String content,attIds;
		private ProgressDialog dialog;
		/**
		 * Shared by every submit method so onCancelled and onPostExecute can also cancel it.
		 */
		private PacketCollector collector;
		private int type;
		public ReplyModifyTask(MeetingReplyInfoImpl replyInfoImpl,String content,String attIds,int type) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
			this.type = type;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			collector.cancel();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(MeetingReplyRefAddActivity.this);
			// Not cancelable by back or outside touch, so the user waits for the response or
			// timeout.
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
			// Success is detected only by the text suffix 成功; every success string ends with it
			// and no failure string does, while a null result shows the generic failure text.
			if (result != null && result.endsWith("成功")) {
				Util.hideSoftInputWindow(MeetingReplyRefAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success,result); 
				// The one-second delay keeps the success tip visible before the broadcast and
				// finish.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						// Only quoting sets isNeedReloadReply; submitReply is the one path that
						// leaves replyInfoImpl unchanged in memory.
						if (type == R.id.textview_reply_content_menu_reference) {
							intent.putExtra("isNeedReloadReply", true);
						}
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,result != null ? result : "提交失败"); 
			}
			
		}
		@Override
		protected String doInBackground(CharSequence... params) {
			String result = null; 
			XmppManager xmpp = XmppManager.getInstance();
			// Connection setup runs before the check; if the session is still not connected and
			// authenticated, result stays null.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				switch (type) {
				case CONTENT_MENU_ITEM_REPLY_COMMENT_EDIT:
					result = submitCommentEdit(xmpp);
					break;
				case R.id.textview_content_menu_edit:
					result = submitEdit(xmpp);
					break;
				case R.id.textview_reply_content_menu_comment:
					result  = submitComment(xmpp);
					break;
				case R.id.textview_reply_content_menu_reference:
					result  = submitReply(xmpp);
					break;
				}
			}
			return result;
		}
		private String submitEdit(XmppManager xmpp) {
			// The edit is sent for the base reply when present, but the new text and ids are
			// written to replyInfoImpl itself further down.
			MeetingReplyInfoImpl reply = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply = replyInfoImpl.getBaseReplyInfoImpl();
			}
			String result = null;
			IQ response = null;
			XmppManager xm = XmppManager.getInstance();
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				MeetingReplyPacket packet = new MeetingReplyPacket();
				// The collector is created before sending so a response carrying the same packet
				// ID cannot arrive unseen.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				MeetingRepliesInfo replies = new MeetingRepliesInfo();
				packet.setType(IQ.IqType.SET);
				// isEdit marks this SET as a change to an existing reply rather than a new one.
				replies.setIsEdit(1);
				MeetingReplyInfo replyInfo = new MeetingReplyInfo();
				replyInfo.setId(reply.getReplyid());
				replyInfo.setContent(content);
				replyInfo.setAttIds(attIds);
				replies.setReply(replyInfo);
				packet.addItem(replies);
				try {
					conn.sendPacket(packet); 
					// Waits at most Smack's reply timeout; a timeout or exception leaves response
					// null, which is reported as failure.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel(); // Remove the collector  
					}
				}
				// A response counts as success only if it arrived and is not of type ERROR.
				if (response != null && response.getType() != IQ.IqType.ERROR){
					Log.d("RequestReplyPacket", response.toXML());
					result = "修改成功";
					replyInfoImpl.setContent(content);
					replyInfoImpl.setAttids(attIds);
					// Remote attachments are loaded, the fragment copies its uploaded files, and
					// only then is the reply's attachment list rebuilt from attIds.
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, reply.getReplyid());
					contentFrg.copyUploadSuccessAttachments();
					replyInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
				} else {							
					result = "修改失败";
				}
			} else {
				result = "修改失败";
			}
			return result;
		}
		private String submitReply(XmppManager xmpp) {
			MeetingReplyInfoImpl reply = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply  = reply.getBaseReplyInfoImpl();
			}
			String result = null;
			IQ response = null;
			XmppManager xm = XmppManager.getInstance();
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				MeetingReplyPacket packet = new MeetingReplyPacket();
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				MeetingRepliesInfo replies = new MeetingRepliesInfo();
				packet.setType(IQ.IqType.SET);
				// isRef marks this SET as quoting the reply whose id is sent.
				replies.setIsRef(1);
				MeetingReplyInfo replyInfo = new MeetingReplyInfo();
				replyInfo.setId(reply.getReplyid());
				replyInfo.setContent(content);
				replyInfo.setAttIds(attIds);
				replies.setReply(replyInfo);
				packet.addItem(replies);
				try {
					conn.sendPacket(packet); 
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel(); // Remove the collector  
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR){
					Log.d("RequestReplyPacket", response.toXML());
					// Quoting updates no local model; only attachments are loaded and copied.
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, reply.getReplyid());
					contentFrg.copyUploadSuccessAttachments();
					result = "引用成功";
				} else {							
					result = "引用失败";
				}
			} else {
				result = "引用失败";
			}
			return result;
		}
		private String submitComment(XmppManager xmpp) {
			MeetingReplyInfoImpl reply = replyInfoImpl;
			if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
				reply  = replyInfoImpl.getBaseReplyInfoImpl();
			}
			String result = null;
			IQ response = null;
			XmppManager xm = XmppManager.getInstance();
			// Connection setup runs a second time here after the call in doInBackground.
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				MeetingCommentsPacket packet = new MeetingCommentsPacket();
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				MeetingCommentsInfo comments = new MeetingCommentsInfo();
				packet.setType(IQ.IqType.SET);
				// isAdd marks this SET as creating a comment on the target reply.
				comments.setIsAdd(1);
				MeetingCommentInfo comment = new MeetingCommentInfo();
				comment.setReplyId(reply.getReplyid());
				comment.setCommentContent(content);
				comment.setAttIds(attIds);
				comments.setComments(comment);
				packet.addItem(comments);
				try {
					conn.sendPacket(packet); 
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel(); // Remove the collector  
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR){
					Log.d("RequestCommentPacket", response.toXML());
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, reply.getReplyid());
					contentFrg.copyUploadSuccessAttachments();
					// The comment count is raised on the target (base reply when present) before
					// the new id is known, so it is raised even if the result is a failure below.
					reply.setCommentCount(reply.getCommentCount() + 1);
					// The response is read as a comments packet to get the id the server assigned.
					packet  = (MeetingCommentsPacket) response;
					int commentId = 0;
					if (packet.getItemCount() > 0) {
						MeetingCommentsInfo requestComments = packet.getItems().get(0);
						if (requestComments != null) {
							// Keeps the last entry's id; with no entries commentId stays 0, which
							// is treated as failure.
							for (MeetingCommentInfo entry : requestComments.getComments()) {
								commentId = entry.getId();
							}
						}
					}
					// A positive id is required before any local comment record is built.
					if (commentId > 0) {
						int iUserId = XmppManager.getInstance().getUserId();
						IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
						UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
						// Builds a local comment by the current user, stamped with the current
						// time as yyyy-MM-dd HH:mm:ss for both created and updated fields.
						SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						MeetingCommentInfoImpl commentInfo = new MeetingCommentInfoImpl();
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
						// The list is created lazily, and the new comment goes on replyInfoImpl,
						// not on the base reply used for the request.
						if (replyInfoImpl.getComments() == null) {
							replyInfoImpl.setComments(new ArrayList<MeetingCommentInfoImpl>());
						}
						replyInfoImpl.getComments().add(commentInfo);
						result = "批注成功";
					} else {
						// Failure strings here end with a space; they still do not end with 成功, so
						// onPostExecute treats them as failures.
						result = "批注失败 ";
					}
				} else {							
					result = "批注失败 ";
				}
			} else {
				result = "批注失败 ";
			}
			return result;
		}
		private String submitCommentEdit(XmppManager xmpp) {
			String result = null;
			IQ response = null;
			XmppManager xm = XmppManager.getInstance();
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				MeetingCommentsPacket packet = new MeetingCommentsPacket();
				packet.setType(IQ.IqType.SET);
				// The packet type is set before the collector; order does not matter here since
				// only the packet ID is filtered.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				MeetingCommentsInfo comments = new MeetingCommentsInfo();
				comments.setIsEdit(1);
				MeetingCommentInfo comment = new MeetingCommentInfo();
				// The comment id comes from commentInfoImpl, set only in the comment-edit branch
				// of initView.
				comment.setId(commentInfoImpl.getId());
				comment.setCommentContent(content);
				comment.setAttIds(attIds);
				comments.setComments(comment);
				packet.addItem(comments);
				try {
					conn.sendPacket(packet); 
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel(); 
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR){
					Log.d("RequestCommentPacket", response.toXML());
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, commentInfoImpl.getId());
					contentFrg.copyUploadSuccessAttachments();
					
					List<MeetingCommentInfoImpl> commentIMpls = replyInfoImpl.getComments();
					// Updates the first local comment whose id matches and stops; if none matches
					// the list is unchanged but the result is still success.
					for(MeetingCommentInfoImpl cc : commentIMpls) {
						if(cc.getId() == commentInfoImpl.getId()) {
							cc.setAttids(attIds);
							cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
							cc.setCommentcontent(content);
							
							break;
						}
					}
					
					
					result = "修改成功";
				} else {							
					result = "修改失败";
				}
			} else {
				result = "修改失败";
			}
			return result;
		}
		
	}
	@Override
	public void onContentChange() {
		
	}
	
}
