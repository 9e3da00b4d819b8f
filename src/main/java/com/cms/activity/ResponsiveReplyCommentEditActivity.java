/*
 * Edits an existing comment on a task reply. The comment and its parent reply arrive as serialized
 * intent extras, and a ContentFragment is pre-filled with the comment text, its attachments and
 * the users that can be mentioned. On OK, ReplyCommentModifyTask sends the new text and attachment
 * ids as an XMPP IQ SET off the UI thread and waits for the answer matched by packet id. On
 * success it patches the matching comment inside replyInfoImpl in memory, broadcasts that reply
 * for refresh and closes the screen a second later.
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
import com.cms.db.IResponsiveProvider;
import com.cms.db.model.ResponsiveCommentInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ResCommentPacket;
import com.cms.xmpp.packet.model.ResCommentInfo;
import com.cms.xmpp.packet.model.ResCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 描述:任务回复批注编辑
 */
public class ResponsiveReplyCommentEditActivity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;
	private FragmentManager fm;
	private ContentFragment contentFrg;
	private ReplyCommentModifyTask replyCommentModifyTask;
	/**
	 * The comment being edited; its id is sent in the request and used to find the same comment in
	 * replyInfoImpl's comment list.
	 */
	private ResponsiveCommentInfoImpl commentInfoImpl;
	/**
	 * Parent reply; its responsive id selects the mentionable users, and after a successful edit
	 * its comment list is patched and it is sent in the refresh broadcast.
	 */
	private ResponsiveReplyInfoImpl replyInfoImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();
		Intent intent = getIntent();
		// Both extras must be read before initView, which uses them directly.
		commentInfoImpl = (ResponsiveCommentInfoImpl) intent
				.getSerializableExtra("commentInfoImpl");
		replyInfoImpl = (ResponsiveReplyInfoImpl) intent.getSerializableExtra("replyInfoImpl");
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("修改批注");
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		ArrayList<AtActivity.AtUser> atusers = null;
		IResponsiveProvider taskProvider = DBHelper.getInstance()
				.getProvider(IResponsiveProvider.class);
		// Mentionable users come from the task record in the local database; if no record is
		// found, atusers stays null and is still put into the bundle.
		ResponsiveInfoImpl requestInfo = taskProvider.getResponsiveById(replyInfoImpl
						.getResponsiveid());
		if (requestInfo != null) {
			AtUsers au = new AtUsers();
			atusers = au.processReponsiveInfoImpl(requestInfo);
		}
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 11);
		attBundle.putString("content", commentInfoImpl.getCommentContent());
		// The atts key is only set when there is at least one attachment, so an empty list leaves
		// the key absent.
		if (commentInfoImpl.getAttachments() != null
				&& commentInfoImpl.getAttachments().size() > 0) {
			attBundle.putSerializable("atts", (ArrayList) commentInfoImpl
					.getAttachments());
		}
		attBundle.putSerializable("atUsers", atusers);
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
				// Submission is refused only when both the text and the attachment ids are empty;
				// text alone or attachments alone is accepted.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error,
							"请填写内容");
				} else {
					// The task is kept in a field so onDestroy can cancel it.
					replyCommentModifyTask = new ReplyCommentModifyTask(commentInfoImpl, content,
							attIds);
					replyCommentModifyTask.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	@Override
	public void onContentChange() {

	}

	/**
	 * The result is a user-facing message; onPostExecute treats it as success only if it contains
	 * 成功, and of the three messages doInBackground can return only 修改批注成功 does.
	 */
	private class ReplyCommentModifyTask extends
			AsyncTask<CharSequence, Void, String> {
		/**
		 * Collector for the server's answer; it is cancelled both in onCancelled and in
		 * onPostExecute.
		 */
		private PacketCollector collector;
		private ProgressDialog dialog;
		private ResponsiveCommentInfoImpl commentInfoImpl;
		private String content;
		private String attIds;

		public ReplyCommentModifyTask(
				ResponsiveCommentInfoImpl commentInfoImpl, String content,
				String attIds) {
			super();
			this.commentInfoImpl = commentInfoImpl;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (collector != null) {
				collector.cancel();
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ResponsiveReplyCommentEditActivity.this);
			// The dialog cannot be dismissed by the user, so the screen stays blocked until
			// onPostExecute dismisses it.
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
			if (result.contains("成功")) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, result);
				// Broadcasting and finishing are delayed one second so the success tip is visible
				// before the activity closes.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 发送广播刷新数据
						Intent intent = new Intent(
								"MOS_ACTION_TASK_REPLY_REFLASH");
						// Sends the activity's replyInfoImpl, whose matching comment was already
						// updated in submitComment.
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
			XmppManager xmppManager = XmppManager.getInstance();
			XmppManager.XmppParams para = new XmppManager.XmppParams();
			xmppManager.xmppPreExecute(para);
			// After xmppPreExecute, a connection that is down or not authenticated ends the task
			// with the not-logged-in message and nothing is sent.
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
				return "尚未登录";
			return submitComment(xmppManager);
		}

		private String submitComment(XmppManager xmppManager) {
			ResCommentInfo commentInfo = new ResCommentInfo();
			commentInfo.setId(commentInfoImpl.getId());
			commentInfo.setCommentContent(content);
			commentInfo.setAttids(attIds);
			ResCommentsInfo comments = new ResCommentsInfo();
			comments.setComments(commentInfo);
			comments.setIsEdit(1);
			ResCommentPacket resCommentPacket = new ResCommentPacket();
			resCommentPacket.setType(IQ.IqType.SET);
			resCommentPacket.addItem(comments);

			XMPPConnection connection = xmppManager.getConnection();
			// The collector is created before sendPacket so an answer carrying the same packet id
			// cannot arrive before anything is listening for it.
			collector = connection.createPacketCollector(new PacketIDFilter(
					resCommentPacket.getPacketID()));
			connection.sendPacket(resCommentPacket);
			// nextResult blocks for up to Smack's reply timeout; a null result (timeout) or an
			// ERROR IQ produces the failure message.
			IQ packet = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			if (packet != null && packet.getType() != IQ.IqType.ERROR) {
				LoadAttachments.loadRemoteAtts(collector, connection, attIds,
						commentInfoImpl.getId());
				contentFrg.copyUploadSuccessAttachments();
				List<ResponsiveCommentInfoImpl> commentIMpls = replyInfoImpl.getComments();
				// Only the first comment with a matching id is updated; if none matches, the list
				// is left unchanged but success is still returned.
				for (ResponsiveCommentInfoImpl cc : commentIMpls) {
					if (cc.getId() == commentInfoImpl.getId()) {
						cc.setAttids(attIds);
						cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
						cc.setCommentContent(content);
						break;
					}
				}
				return "修改批注成功";
			} else {
				return "修改批注失败";
			}
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(true) leads to onCancelled, which cancels the collector.
		if (replyCommentModifyTask != null) {
			replyCommentModifyTask.cancel(true);
		}
		super.onDestroy();
	}
}
