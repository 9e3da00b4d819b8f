/*
 * Screen for writing a comment on a reply. It receives the reply as a serialized intent extra and
 * hosts a ContentFragment for text, @-mentions and attachments. ReplyCommentAddTask sends an add
 * request over XMPP, reads the new comment id from the server answer, saves a locally built
 * comment record in the database and hands it to the UI thread. On success the comment is appended
 * to the reply, a refresh broadcast carrying the reply is sent and the screen closes one second
 * later. onDestroy cancels any task still running.
 */
package com.cms.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.adapter.AtUsers;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IResponsiveCommentProvider;
import com.cms.db.IResponsiveProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ResponsiveCommentInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResCommentPacket;
import com.cms.xmpp.packet.model.ResCommentInfo;
import com.cms.xmpp.packet.model.ResCommentsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 回复批注添加
 */
public class ResponsiveReplyCommentAddActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;

	private FragmentManager fm;

	private ContentFragment contentFrg;

	/**
	 * The reply being commented on comes from the starting intent and must be present, since
	 * initView reads it at once.
	 */
	private ResponsiveReplyInfoImpl replyInfoImpl;

	/**
	 * Kept so onDestroy can cancel a submission still in flight.
	 */
	private ReplyCommentAddTask replyCommentAddTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();

		replyInfoImpl = (ResponsiveReplyInfoImpl) this.getIntent()
				.getSerializableExtra("replyInfoImpl");

		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		// The title numbers the base reply when one exists: a reply with global number 5 whose
		// base reply has number 2 gets a title about reply 2.
		int n = replyInfoImpl.getGlobalNo();
		if (replyInfoImpl.getBaseReply() != null)
			n = replyInfoImpl.getBaseReply().getGlobalNo();
		mHeader.setTitle(String.format("批注第%s条回复", n));
		ArrayList<AtActivity.AtUser> atusers = null;
		IResponsiveProvider taskProvider = DBHelper.getInstance().getProvider(
				IResponsiveProvider.class);
		ResponsiveInfoImpl requestInfo = taskProvider
				.getResponsiveById(replyInfoImpl.getResponsiveid());
		// If the responsive record is not in the database, atusers stays null and the fragment
		// receives a null mention list.
		if (requestInfo != null) {
			AtUsers au = new AtUsers();
			atusers = au.processReponsiveInfoImpl(requestInfo);
		}
		Bundle attBundle = new Bundle();
		attBundle.putSerializable("atUsers", atusers);
		attBundle.putInt("intent_from", 11);
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.content_ll, contentFrg);
		trans.commit();
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				ResponsiveReplyCommentAddActivity.this.finish();
				// The exit animation is set right after finish so the screen slides out to the
				// right; the cancel button does the same.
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
				ResponsiveReplyCommentAddActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Submission is refused only when the text is empty and there are no successfully
				// uploaded attachment ids; either one alone is enough.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(ResponsiveReplyCommentAddActivity.this
							.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}

				replyCommentAddTask = new ReplyCommentAddTask(replyInfoImpl,
						content, attIds);
				// The task ignores its parameters, so an empty array is passed; the data travels
				// through the constructor instead.
				replyCommentAddTask.executeOnExecutor(
						ThreadUtils.DUAL_THREAD_EXECUTOR, new CharSequence[0]);
			}
		});
	}

	@Override
	public void onContentChange() {

	}

	/**
	 * Runs one add request: a progress dialog on the UI thread, network and database work in the
	 * background, then the reply update and navigation back on the UI thread.
	 */
	private class ReplyCommentAddTask extends
			AsyncTask<CharSequence, Void, ResponsiveCommentInfoImpl> {

		private ProgressDialog dialog;
		private PacketCollector collector;
		/**
		 * This is the same object the activity holds, so appending the result to it also changes
		 * what the broadcast carries.
		 */
		private ResponsiveReplyInfoImpl replyInfoImpl;
		private String content;
		private String attIds;

		public ReplyCommentAddTask(ResponsiveReplyInfoImpl replyInfoImpl,
				String content, String attIds) {
			this.replyInfoImpl = replyInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (collector != null)
				collector.cancel();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ResponsiveReplyCommentAddActivity.this);
			// The user cannot dismiss the dialog, so the screen stays blocked until onPostExecute
			// runs.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(ResponsiveCommentInfoImpl result) {
			super.onPostExecute(result);

			if (collector != null)
				collector.cancel();

			dialog.dismiss();

			if (result != null) {
				DialogUtils
						.showTips(ResponsiveReplyCommentAddActivity.this
								.getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_success, "批注成功");

				// The new comment is appended to the reply that was opened, even when the server
				// request targeted its base reply.
				if (replyInfoImpl.getComments() == null)
					replyInfoImpl
							.setComments(new ArrayList<ResponsiveCommentInfoImpl>());
				replyInfoImpl.getComments().add(result);
				// The one-second delay keeps the success tip visible before the broadcast and
				// finish.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 刷新回复列表
						Intent intent=new Intent("MOS_ACTION_TASK_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						sendBroadcast(intent);
						ResponsiveReplyCommentAddActivity.this.finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(ResponsiveReplyCommentAddActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "批注失败");
			}
		}

		@Override
		protected ResponsiveCommentInfoImpl doInBackground(
				CharSequence... params) {
			final XmppManager manager = XmppManager.getInstance();
			manager.xmppPreExecute(new XmppManager.XmppParams());
			// Without a connected, authenticated session the task returns null and the failure tip
			// is shown.
			if (!manager.isConnected() || !manager.isAuthenticated()) {
				return null;
			}

			return submitComment(manager);

		}

		private ResponsiveCommentInfoImpl submitComment(XmppManager manager) {
			// 设置评论
			ResponsiveReplyInfoImpl reply = replyInfoImpl;
			// Comments are filed under the base reply when one exists, so its id is sent and its
			// comment count is raised.
			if (replyInfoImpl.getBaseReply() != null)
				reply = reply.getBaseReply();

			ResCommentInfo resCommentInfo = new ResCommentInfo();
			resCommentInfo.setReplyId(reply.getReplyId());
			// Client code 3 is sent here and is also stored on the local record below.
			resCommentInfo.setClient(3);
			resCommentInfo.setCommentContent(content);
			resCommentInfo.setAttids(attIds);
			ResCommentsInfo resCommentsInfo = new ResCommentsInfo();
			resCommentsInfo.setComments(resCommentInfo);
			resCommentsInfo.setIsAdd(1);
			ResCommentPacket resCommentPacket = new ResCommentPacket();
			resCommentPacket.setType(IQ.IqType.SET);
			resCommentPacket.addItem(resCommentsInfo);

			XMPPConnection connection = manager.getConnection();
			this.collector = connection
					.createPacketCollector(new PacketIDFilter(resCommentPacket
							.getPacketID()));

			connection.sendPacket(resCommentPacket);
			// Returns null when no matching answer arrives within Smack's reply timeout, which
			// ends as failure.
			IQ response = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			if (response == null || response.getType() == IQ.IqType.ERROR) {
				return null;
			}

			int commentId = 0;
			resCommentPacket = (ResCommentPacket) response;
			// Only the first item of the answer is read, and if it lists several comments the id
			// of the last one wins. An answer with no items leaves the id at 0.
			if (resCommentPacket.getItemCount() > 0) {
				ResCommentsInfo taskComments = resCommentPacket
						.getItems().get(0);
				if (taskComments != null) {

					for (ResCommentInfo entry : taskComments.getComments()) {
						commentId = entry.getId();
					}
				}
			}

			// Attachment handling and the comment count change happen whenever the server accepted
			// the request, whether or not an id came back.
			LoadAttachments.loadRemoteAtts(this.collector,
					connection, attIds, reply.getReplyId());
			contentFrg.copyUploadSuccessAttachments();
			reply.setCommentCount(reply.getCommentCount() + 1);

			ResponsiveCommentInfoImpl result = null;
			// Without a positive id no local record is built and null is returned, so the UI shows
			// the failure tip.
			if (commentId > 0) {
				int iUserId = XmppManager.getInstance().getUserId();
				IUserProvider userProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);
				UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
				// The creation and update times are both set to the current device time in this
				// pattern.
				SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				ResponsiveCommentInfoImpl comment = new ResponsiveCommentInfoImpl();
				comment.setId(commentId);
				comment.setCommentContent(content);
				comment.setAttids(attIds);
				comment.setAttachments(LoadAttachments.loadLocalAtts(attIds));
				comment.setReplyId(reply.getReplyId());
				comment.setUserId(iUserId);
				comment.setUserName(userInfoImpl.getUserName());
				comment.setAvatar(userInfoImpl.getAvatar());
				comment.setClient(3);
				Date date = new Date();
				String datetime = PARSE_DATE.format(date);
				comment.setCreateTime(datetime);
				comment.setUpdateTime(datetime);

				ArrayList<ResponsiveCommentInfoImpl> commentInfoList = new ArrayList<ResponsiveCommentInfoImpl>(
						1);
				commentInfoList.add(comment);
				IResponsiveCommentProvider dbProvider = DBHelper.getInstance()
						.getProvider(IResponsiveCommentProvider.class);
				// The single record is stored through the provider's list-based update, wrapped in
				// a one-element list.
				dbProvider.updateResponsiveComments(commentInfoList);
				result = comment;
			}
			return result;

		}

	}

	@Override
	protected void onDestroy() {
		if (replyCommentAddTask != null) {
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no
			// result reaches a destroyed screen and the collector is released there.
			replyCommentAddTask.cancel(true);
		}
		super.onDestroy();
	}

}
