/*
 * Lets the user write a new comment on a forum post, or edit an existing one, and send it to the
 * server over XMPP. The "commInfoImpl" extra picks the mode: when it is present the screen edits
 * that comment, and when it is absent it creates one. ContentFragment holds the text and the
 * attachments. The OK button checks them and then starts one of two AsyncTasks. Each task sends a
 * ForumCommentPacket IQ of type SET and waits for the reply with the same packet ID. On success
 * the task updates the comment list of postInfoImpl in memory, shows a tip, and after a short
 * delay broadcasts ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH and finishes.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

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

public class ForumPostsPostCommmentActvity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;

	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	/**
	 * Comment being edited, taken from the intent. The new-comment task also assigns it after a
	 * successful post, and the OK handler then takes the edit path on any later press.
	 */
	private ForumCommentInfoImpl commInfoImpl;
	/**
	 * Post whose comment list both tasks change in place; the same object goes back in the refresh
	 * broadcast.
	 */
	private ForumPostInfoImpl postInfoImpl;
	/**
	 * Position from the caller, or -1 when the extra is absent; it is echoed unchanged in the
	 * refresh broadcast.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post_postcomment);
		postInfoImpl = (ForumPostInfoImpl) getIntent().getSerializableExtra(
				"postInfoImpl");

		commInfoImpl = (ForumCommentInfoImpl) getIntent().getSerializableExtra(
				"commInfoImpl");
		
		position = getIntent().getIntExtra("position", -1);

		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Only edit mode changes the title; in new-comment mode the header keeps the title the
		// layout gives it.
		if (commInfoImpl != null){
			mHeader.setTitle("修改回复");
		}
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		Bundle b = new Bundle();
		// Arguments for ContentFragment: "moduleId" is always 13, and in edit mode the old text
		// and attachments prefill the editor.
		b.putInt("moduleId", 13);

		if (commInfoImpl != null) {
			b.putString("content", commInfoImpl.getContents());
			if (commInfoImpl.getAttachments() != null
					&& commInfoImpl.getAttachments().size() > 0) {
				// Attachments are passed only when the list is non-empty; the cast needs the list
				// to really be an ArrayList at runtime, or it throws ClassCastException.
				b.putSerializable("atts",
						(ArrayList) commInfoImpl
								.getAttachments());
			}
		}

		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// The exit animation is set right after finish() so the screen slides out to the
				// right; the cancel button does the same.
				ForumPostsPostCommmentActvity.this.finish();
				ForumPostsPostCommmentActvity.this.overridePendingTransition(
						R.anim.none, R.anim.out_of_right);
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
				ForumPostsPostCommmentActvity.this.finish();
				ForumPostsPostCommmentActvity.this.overridePendingTransition(
						R.anim.none, R.anim.out_of_right);
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Checks run in order: nothing to send (empty text and no attachment ids) shows
				// one tip, an attachment still uploading shows another, and only then is a task
				// started.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(ForumPostsPostCommmentActvity.this
							.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
				} else if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(ForumPostsPostCommmentActvity.this
							.getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				} else {
					// The mode is chosen by whether commInfoImpl is set: edit the existing
					// comment, or post a new one.
					if (commInfoImpl != null) {
						new ForumPostsModifyCommentTask(commInfoImpl,
								content.toString(), attIds)
								.executeOnExecutor(
										ThreadUtils.DUAL_THREAD_EXECUTOR);
					} else {
						new ForumPostsCommentTask(postInfoImpl, content,
								attIds).executeOnExecutor(
								ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}
			}
		});

	}

	/**
	 * Edits a comment. It sends the comment id, post id, new text and attachment ids, and returns
	 * "success" or null; a null result shows the failure tip.
	 */
	class ForumPostsModifyCommentTask extends
			AsyncTask<String, Void, String> {
		private String content;
		private CProgressDialog dialog;
		private PacketCollector collector;
		private String attIds;
		private ForumCommentInfoImpl info;

		public ForumPostsModifyCommentTask(ForumCommentInfoImpl info, String content, String attIds) {
			this.info = info;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog appears before any
			// network work starts.
			dialog = new CProgressDialog(ForumPostsPostCommmentActvity.this,collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(ForumPostsPostCommmentActvity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");

				// Waits 1500 ms through the header view's handler so the success tip stays
				// visible, then broadcasts the refresh and closes the screen.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						
						ForumPostsPostCommmentActvity.this.finish();
					}
				}, 1500L);
			} else {
				DialogUtils.showTips(ForumPostsPostCommmentActvity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			// xmppPreExecute runs first. If the connection is not both authenticated and connected
			// afterwards, nothing is sent and null is returned.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {

				XMPPConnection conn = xm.getConnection();
				ForumCommentPacket commentPacket = new ForumCommentPacket();
				commentPacket.setType(IQ.IqType.SET);

				ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
				ForumCommentInfo commInfo = new ForumCommentInfo();
				commInfo.setCommentid(info.getCommentId());
				commInfo.setPostid(info.getPostId());
				commInfo.setContents(content);
				commInfo.setAttachmentids(attIds);
				commentsInfo.add(commInfo);
				commentPacket.addItem(commentsInfo);
				// The collector, filtered on the packet ID, is created before the packet is sent,
				// so a fast reply cannot arrive unseen.
				collector = conn
						.createPacketCollector(new PacketIDFilter(commentPacket
								.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(commentPacket);
					// Blocks for at most the Smack reply timeout; on timeout nextResult gives
					// null, which counts as failure below.
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The collector is cancelled whether the send succeeded or threw, so it stops
					// queuing packets.
					if (collector != null) {
						collector.cancel();
					}
				}

				// Success needs a reply that is not of type ERROR; a missing reply or an error
				// reply falls through to return null.
				if (response != null && response.getType() != IQ.IqType.ERROR) {

					ForumCommentPacket packet = (ForumCommentPacket) response;
					LoadAttachments.loadRemoteAtts(collector, conn, attIds,
							info.getPostId());
					contentFrg.copyUploadSuccessAttachments();
					List<ForumCommentInfoImpl> commentIMpls =  postInfoImpl.getComments();
					// Finds the edited comment in the post's list by id and updates its text and
					// attachments in place; the loop stops at the first match.
					for (ForumCommentInfoImpl cc : commentIMpls) {
						if (cc.getCommentId() == commInfoImpl.getCommentId()){
							cc.setAttachmentIds(attIds);
							cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
							cc.setContents(content);
							break;
						}
					}

					return "success";
				}
			}
			return null;
		}
	}

	/**
	 * Posts a new comment. The result is the comment built locally from the server's reply; a null
	 * result shows the failure tip.
	 */
	class ForumPostsCommentTask extends
			AsyncTask<String, Void, ForumCommentInfoImpl> {
		private String content;
		private CProgressDialog dialog;
		private ForumPostInfoImpl info;
		private PacketCollector collector;
		private String attIds;

		public ForumPostsCommentTask(ForumPostInfoImpl info, String content,
				String attids) {
			this.info = info;
			this.content = content;
			this.attIds = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(ForumPostsPostCommmentActvity.this,collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ForumCommentInfoImpl result) {
			// The null check keeps onPostExecute from failing if the dialog was never created.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				DialogUtils.showTips(ForumPostsPostCommmentActvity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");

				// The same refresh-and-finish sequence as the edit task, but after 1000 ms.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						ForumPostsPostCommmentActvity.this.finish();
					}
				}, 1000L);
			} else {
				DialogUtils.showTips(ForumPostsPostCommmentActvity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected ForumCommentInfoImpl doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {

				XMPPConnection conn = xm.getConnection();
				ForumCommentPacket commentPacket = new ForumCommentPacket();
				commentPacket.setType(IQ.IqType.SET);

				ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
				ForumCommentInfo commInfo = new ForumCommentInfo();
				// Sends comment id 0 because the new comment has no id yet; the reply is read
				// below for the id the server assigned.
				commInfo.setCommentid(0);
				commInfo.setAttachmentids(attIds);
				commInfo.setPostid(info.getPostId());
				commInfo.setContents(content);
				commentsInfo.add(commInfo);
				commentPacket.addItem(commentsInfo);
				collector = conn
						.createPacketCollector(new PacketIDFilter(commentPacket
								.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(commentPacket);
					response = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}

				if (response != null && response.getType() != IQ.IqType.ERROR) {

					ForumCommentPacket packet = (ForumCommentPacket) response;
					LoadAttachments.loadRemoteAtts(collector, conn, attIds,
							info.getPostId());
					contentFrg.copyUploadSuccessAttachments();
					// Reads the new id from the first item of the reply; with several entries the
					// last one's id is kept. If the reply has no items, commentId stays 0, no
					// local comment is built, and in new-comment mode null is returned and the
					// failure tip is shown.
					int commentId = 0;
					commentPacket = (ForumCommentPacket) response;
					if (commentPacket.getItemCount() > 0) {
						ForumCommentsInfo subjectsInfo = commentPacket
								.getItems().get(0);
						List<ForumCommentInfo> gs = subjectsInfo
								.getCommentInfos();
						if (gs.size() > 0) {
							for (ForumCommentInfo entry : gs) {
								commentId = entry.getCommentid();
							}
						}
					}
					if (commInfoImpl == null && commentId > 0) {
						// The author's name and avatar come from the local user table, looked up
						// by the XMPP user id.
						int iUserId = XmppManager.getInstance().getUserId();
						IUserProvider userProvider = DBHelper.getInstance()
								.getProvider(IUserProvider.class);
						UserInfoImpl userInfoImpl = userProvider
								.getUserById(iUserId);
						// The pattern gives year-month-day hours:minutes:seconds in the default
						// locale; creation and update time both get the same current time.
						final SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

						commInfoImpl = new ForumCommentInfoImpl();
						commInfoImpl.setCommentId(commentId);
						commInfoImpl.setAttachmentIds(attIds);
						commInfoImpl.setAttachments(LoadAttachments
								.loadLocalAtts(attIds));
						commInfoImpl.setContents(content);
						commInfoImpl.setPostId(info.getPostId());
						commInfoImpl.setUserName(userInfoImpl.getUserName());
						commInfoImpl.setAvator(userInfoImpl.getAvatar());
						commInfoImpl.setUserId(iUserId);

						String datetime = PARSE_DATE.format(new Date());
						commInfoImpl.setCreateDate(datetime);
						commInfoImpl.setUpdateTime(datetime);
						// The post may have no comment list yet; one is created so the new comment
						// can be appended and carried in the broadcast.
						if (postInfoImpl.getComments() == null){
							postInfoImpl.setComments(new ArrayList<ForumCommentInfoImpl>());
						}
						postInfoImpl.getComments().add(commInfoImpl);
					}

					return commInfoImpl;
				}
			}
			return null;
		}
	}

	/**
	 * Required by ContentFragment.OnContentChangeListener; changes to the content do nothing here.
	 */
	@Override
	public void onContentChange() {
		
	}
}
