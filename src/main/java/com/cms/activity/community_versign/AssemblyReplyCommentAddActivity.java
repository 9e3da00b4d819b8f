/*
 * Lets the user add a comment, made of text, attachments or both, to a reply under an assembly
 * request, and sends it to the server as an XMPP IQ set. onCreate reads the reply from the intent.
 * initView titles the screen and embeds a ContentFragment seeded with users taken from the
 * request, and the OK button checks the input before starting ReplyCommentAddTask. The task sends
 * an AssemblyCommentPacket off the UI thread, waits for the answer carrying the same packet ID,
 * and on success raises the reply's comment count and appends a locally built comment.
 * onPostExecute then shows the outcome and, on success, broadcasts a reload carrying the reply and
 * closes the screen after a delay.
 */
package com.cms.activity.community_versign;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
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
import com.cms.db.IUserProvider;
import com.cms.db.model.AssemblyCommentInfoImpl;
import com.cms.db.model.AssemblyInfoImpl;
import com.cms.db.model.AssemblyReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AssemblyProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AssemblyCommentPacket;
import com.cms.xmpp.packet.model.AssemblyCommentInfo;
import com.cms.xmpp.packet.model.AssemblyCommentsInfo;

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
 * 批示回复
 */
public class AssemblyReplyCommentAddActivity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;

	private FragmentManager fm;

	private Button cancelBtn;
	private Button okBtn;

	private ContentFragment contentFrg;

	/**
	 * Reply being commented on, read from the "replyInfoImpl" extra; initView dereferences it at
	 * once, so the extra must be present.
	 */
	private AssemblyReplyInfoImpl replyInfoImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_reply_edit);
		fm = getSupportFragmentManager();

		replyInfoImpl = (AssemblyReplyInfoImpl) getIntent().getSerializableExtra("replyInfoImpl");
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		// The title uses the base reply's number when one exists, e.g. a reply with global number
		// 7 whose base reply is number 3 is titled with 3.
		int n = replyInfoImpl.getGlobalNo();

		if (replyInfoImpl.getBaseReplyInfoImpl() != null) {
			n = replyInfoImpl.getBaseReplyInfoImpl().getGlobalNo();
		}

		mHeader.setTitle(String.format("批注第%s条回复", n));

		// Stays null when the request is not found in the local provider, and the fragment then
		// receives null under "atUsers".
		ArrayList<AtActivity.AtUser> atusers = null;
		AssemblyProviderImpl requestProvider = new AssemblyProviderImpl();
		AssemblyInfoImpl requestInfo = requestProvider.getRequestById(replyInfoImpl.getProcedureid());
		if (requestInfo != null) {
			AtUsers au = new AtUsers();
			atusers = au.processRequestInfoImpl(requestInfo);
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
	}

	private void initEvents() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {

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
				// Accepts the input when the text is non-empty or at least one attachment finished
				// uploading; attIds is dereferenced, so the fragment must return a non-null
				// string.
				if (!Util.isNullOrEmpty(content) || attIds.length() > 0) {
					// Only successfully uploaded attachment ids are sent, so submitting is refused
					// while any upload is still running.
					if (!contentFrg.hasAttUploading()) {
						new ReplyCommentAddTask(replyInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					} else {
						DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
								"有文件正在上传!");
					}

				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
				}
			}
		});

	}

	@Override
	public void onContentChange() {

	}

	/**
	 * Sends one comment and reports a message string; the UI treats any message containing the
	 * success text as success.
	 */
	private class ReplyCommentAddTask extends AsyncTask<CharSequence, Void, String> {
		private AssemblyReplyInfoImpl replyInfoImpl;
		private PacketCollector collector;
		private String content;
		private String attIds;
		private ProgressDialog dialog;

		public ReplyCommentAddTask(AssemblyReplyInfoImpl replyInfoImpl, String content, String attIds) {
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
			dialog = new ProgressDialog(AssemblyReplyCommentAddActivity.this);
			// The dialog cannot be dismissed, so the user cannot leave the screen while the
			// request is pending.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (collector != null)
				collector.cancel();
			dialog.dismiss();
			// Both success returns of submitComment contain this text, while the not-logged-in and
			// failure messages do not.
			if (result.contains("成功")) {
				Util.hideSoftInputWindow(AssemblyReplyCommentAddActivity.this, contentFrg.getContentEditText());
				DialogUtils.showTips(AssemblyReplyCommentAddActivity.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, result);
				// The 1000 ms delay lets the success tip be seen before the broadcast and finish;
				// the broadcast carries this task's reply object, which already holds the new
				// comment.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent("MOS_ACTION_REQUEST_REPLY_REFLASH");
						intent.putExtra("replyInfoImpl", replyInfoImpl);
						intent.putExtra("isNeedReloadReply", true);
						sendBroadcast(intent);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(AssemblyReplyCommentAddActivity.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, result);
			}
		}

		@Override
		protected String doInBackground(CharSequence... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Without a connected and authenticated session nothing is sent and the not-logged-in
			// message is returned.
			if (xm.isConnected() && xm.isAuthenticated()) {
				return submitComment(xm);
			} else {
				return "尚未登录";
			}
		}

		private String submitComment(XmppManager xm) {
			// The comment is filed against the base reply when one exists, matching the number
			// shown in the title.
			AssemblyReplyInfoImpl mReplyInfoImpl = this.replyInfoImpl;
			if (this.replyInfoImpl.getBaseReplyInfoImpl() != null) {
				mReplyInfoImpl = this.replyInfoImpl.getBaseReplyInfoImpl();
			}

			XmppManager xmpp = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isAuthenticated() && xmpp.isConnected()) {
				XMPPConnection conn = xmpp.getConnection();
				AssemblyCommentPacket packet = new AssemblyCommentPacket();
				// The collector is created before sending, so an answer with the matching packet
				// ID cannot arrive before anything is listening for it.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				AssemblyCommentsInfo comments = new AssemblyCommentsInfo();
				AssemblyCommentInfo comment = new AssemblyCommentInfo();
				comments.setComments(comment);

				packet.setType(IQ.IqType.SET);
				comments.setIsAdd(1);
				comment.setReplyId(mReplyInfoImpl.getId());
				comment.setCommentContent(content);
				comment.setAttIds(attIds);
				packet.addItem(comments);

				IQ result = null;
				try {
					conn.sendPacket(packet);
					// nextResult gives null on timeout; an exception also leaves result null, and
					// both end in the failure message.
					result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}
				if (result != null) {
					if (result.getType() != IQ.IqType.ERROR) {
						// Reached only for a non-error answer; the uploaded attachments are then
						// tied to the reply id and copied by the fragment.
						LoadAttachments.loadRemoteAtts(collector, conn, attIds, mReplyInfoImpl.getId());
						contentFrg.copyUploadSuccessAttachments();
						// 更新 回复的评论数
						mReplyInfoImpl.setCommentCount(mReplyInfoImpl.getCommentCount() + 1);
						// 将新的批注加入回复的批注列表
						AssemblyCommentPacket MPacket = (AssemblyCommentPacket) result;
						// Keeps the id of the last comment in the answer; it stays 0 when the
						// answer has no items, and then no local comment is built but success is
						// still reported.
						int commentId = 0;
						if (MPacket.getItemCount() > 0) {
							AssemblyCommentsInfo requestComments = MPacket.getItems().get(0);
							if (requestComments != null) {
								for (AssemblyCommentInfo newComment : requestComments.getComments()) {
									commentId = newComment.getId();
								}
							}
						}
						if (commentId > 0) {
							int iUserId = XmppManager.getInstance().getUserId();
							IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
							UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);
							// Comment and update times are formatted from the device clock in this
							// pattern, e.g. 2 PM on the 5th of a month becomes "...-05 14:00:00".
							SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
									.getDefault());
							AssemblyCommentInfoImpl commentInfo = new AssemblyCommentInfoImpl();
							commentInfo.setId(commentId);
							commentInfo.setCommentContent(this.content);
							commentInfo.setAttids(this.attIds);
							commentInfo.setAttachments(LoadAttachments.loadLocalAtts(this.attIds));
							commentInfo.setReplyId(mReplyInfoImpl.getId());
							commentInfo.setUserId(iUserId);
							commentInfo.setUserName(userInfoImpl.getUserName());
							commentInfo.setAvatar(userInfoImpl.getAvatar());
							String datetime = PARSE_DATE.format(new Date());
							commentInfo.setCommentTime(datetime);
							commentInfo.setUpdateTime(datetime);
							commentInfo.setClient(3);
							// The comment list is created on first use so the new comment can
							// always be appended.
							if (this.replyInfoImpl.getComments() == null) {
								this.replyInfoImpl.setComments(new ArrayList<AssemblyCommentInfoImpl>());
							}
							this.replyInfoImpl.getComments().add(commentInfo);
							return "批注成功";
						}
						return "批注成功";
					}
				}
			}
			return "批注失败";
		}

	}

}
