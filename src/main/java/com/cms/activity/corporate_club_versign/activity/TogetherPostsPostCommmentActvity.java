/*
 * Lets the user write a new reply to a post or edit an existing one. The intent supplies the post,
 * an optional comment and the list position. A present comment switches the screen to edit mode
 * and prefills the ContentFragment editor. After the OK button's checks pass, one of two
 * AsyncTasks sends an IQ SET comment packet over the XMPP connection and waits for the reply with
 * the same packet ID. On success the task updates the post's in-memory comment list, broadcasts a
 * refresh carrying the position and the post, and closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.cms.activity.R;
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
import com.cms.db.model.TogetherCommentInfoImpl;
import com.cms.db.model.TogetherPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherCommentPacket;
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

public class TogetherPostsPostCommmentActvity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	/** 头部栏控件 */
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;
	private ContentFragment contentFrg;
	private TogetherPostInfoImpl postInfoImpl;
	/**
	 * Comment being edited, or null for a new reply; after a successful new reply the background
	 * task replaces it with the comment it builds.
	 */
	private TogetherCommentInfoImpl commInfoImpl;
	/**
	 * List position of the post, -1 when the intent lacks it; it is echoed back in the refresh
	 * broadcast.
	 */
	private int position;
	private Button cancelBtn;
	private Button okBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forum_post_postcomment);

		postInfoImpl = (TogetherPostInfoImpl) this.getIntent().getSerializableExtra("postInfoImpl");
		commInfoImpl = (TogetherCommentInfoImpl) this.getIntent().getSerializableExtra("commInfoImpl");
		position = this.getIntent().getIntExtra("position", -1);
		fmanger = this.getSupportFragmentManager();

		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Only edit mode changes the header title; a new reply keeps the layout's default title.
		if (this.commInfoImpl != null) {
			mHeader.setTitle("修改回复");
		}
		cancelBtn = (Button) this.findViewById(R.id.cancelBtn);
		okBtn = (Button) this.findViewById(R.id.okBtn);
		Bundle b = new Bundle();
		// ContentFragment reads moduleId, content and atts from these arguments; only edit mode
		// adds content, and atts only when the list is non-empty, so a new reply starts blank.
		b.putInt("moduleId", 13);
		if (commInfoImpl != null) {
			b.putString("content", commInfoImpl.getContents());
			if (commInfoImpl.getAttachments() != null && commInfoImpl.getAttachments().size() > 0) {
				b.putSerializable("atts", (ArrayList) commInfoImpl.getAttachments());
			}
		}
		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);
		FragmentTransaction ft = fmanger.beginTransaction();
		// Uses replace rather than add so the container holds just this editor fragment.
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	private void initEvent() {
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

				// Rejects a submit only when both the text and the attachment id string are empty,
				// so a reply with only attachments is allowed.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}

				// Submitting waits until the editor reports that no attachment upload is running.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}

				// Edit mode resends the existing comment's id; otherwise a new reply goes out with
				// id 0.
				if (commInfoImpl != null) {
					new ForumPostsModifyCommentTask(commInfoImpl, content.toString(), attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					new ForumPostsCommentTask(postInfoImpl, content, attIds).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}

		});
	}

	/** 回复任务 */
	class ForumPostsCommentTask extends AsyncTask<String, Void, TogetherCommentInfoImpl> {

		private CProgressDialog dialog;
		private PacketCollector collector;
		private TogetherPostInfoImpl info;
		private String content;
		private String attIds;

		public ForumPostsCommentTask(TogetherPostInfoImpl info, String content, String attids) {
			super();
			this.info = info;
			this.content = content;
			this.attIds = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(TogetherPostsPostCommmentActvity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(TogetherCommentInfoImpl result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A non-null result means the server accepted the reply and a positive comment id came
			// back. The tip then shows for 1000 ms before the broadcast and finish.
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected TogetherCommentInfoImpl doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// Prepares the shared XMPP connection. The packet is sent only if it is then both
			// authenticated and connected; otherwise null is returned and the failure tip shows.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherCommentPacket commentPacket = new TogetherCommentPacket();
				commentPacket.setType(IQ.IqType.SET);
				ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
				ForumCommentInfo commInfo = new ForumCommentInfo();
				// Id 0 marks a new comment; the server's id is read back from the response.
				commInfo.setCommentid(0);
				commInfo.setAttachmentids(this.attIds);
				commInfo.setPostid(info.getPostId());
				commInfo.setContents(content);
				commentsInfo.add(commInfo);
				commentPacket.addItem(commentsInfo);

				// The collector accepts only packets with this packet's ID, and it is created
				// before sending so an early reply is still caught.
				collector = conn.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(commentPacket);
					// Waits up to Smack's reply timeout; a timeout leaves response null, as does
					// any exception, and both end as failure.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}

				// An ERROR-typed IQ is treated like no reply at all.
				if (null != response && response.getType() != IQ.IqType.ERROR) {
					commentPacket = (TogetherCommentPacket) response;

					// 下载未上传的草稿附件.
					LoadAttachments.loadRemoteAtts(collector, conn, this.attIds, this.info.getPostId());
					// 更新本地数据库附件,变成草稿
					contentFrg.copyUploadSuccessAttachments();

					// 从响应中取出新回复的ID
					int commentId = 0;
					commentPacket = (TogetherCommentPacket) response;
					if (commentPacket.getItemCount() > 0) {
						ForumCommentsInfo subjectsInfo = commentPacket.getItems().get(0);
						List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
						if (gs.size() > 0) {
							// If several entries come back, commentId ends as the last one's id.
							// For example, ids 41 and 42 leave 42.
							for (ForumCommentInfo entry : gs) {
								commentId = entry.getCommentid();
							}
						}
					}

					// With no positive id, commInfoImpl stays null and null is returned, so the
					// user sees the failure tip even though the server answered.
					if (commInfoImpl == null && commentId > 0) {
						int iUserId = XmppManager.getInstance().getUserId();
						IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
						UserInfoImpl userInfoImpl = userProvider.getUserById(iUserId);

						// Create and update times are both the local current time, formatted as
						// year-month-day hour:minute:second in the default locale.
						SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

						commInfoImpl = new TogetherCommentInfoImpl();
						commInfoImpl.setCommentId(commentId);
						commInfoImpl.setAttachmentIds(attIds);
						commInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
						commInfoImpl.setContents(content);
						commInfoImpl.setPostId(info.getPostId());
						commInfoImpl.setUserName(userInfoImpl.getUserName());
						commInfoImpl.setAvator(userInfoImpl.getAvatar());
						commInfoImpl.setUserId(iUserId);

						String datetime = PARSE_DATE.format(new Date());
						commInfoImpl.setCreateDate(datetime);
						commInfoImpl.setUpdateTime(datetime);
						// Appends the new comment to the post so the post sent in the broadcast
						// already includes it.
						if (postInfoImpl.getComments() == null) {
							postInfoImpl.setComments(new ArrayList<TogetherCommentInfoImpl>());
						}
						postInfoImpl.getComments().add(commInfoImpl);
					}

					return commInfoImpl;
				}
			}
			return null;
		}
	}

	/** 修改回复任务 */
	class ForumPostsModifyCommentTask extends AsyncTask<String, Void, String> {

		private CProgressDialog dialog;
		private PacketCollector collector;
		private TogetherCommentInfoImpl info;
		private String content;
		private String attIds;

		public ForumPostsModifyCommentTask(TogetherCommentInfoImpl info, String content, String attIds) {
			super();
			this.info = info;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(TogetherPostsPostCommmentActvity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// The success path mirrors the new-reply task, but it waits 1500 ms before
			// broadcasting and closing.
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						finish();
					}
				}, 1500);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherCommentPacket commentPacket = new TogetherCommentPacket();
				commentPacket.setType(IQ.IqType.SET);
				ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
				ForumCommentInfo commInfo = new ForumCommentInfo();
				// Sends the existing comment's id so the server updates that comment instead of
				// creating a new one.
				commInfo.setCommentid(info.getCommentId());
				commInfo.setPostid(info.getPostId());
				commInfo.setContents(content);
				commInfo.setAttachmentids(attIds);
				commentsInfo.add(commInfo);
				commentPacket.addItem(commentsInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(commentPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(commentPacket);
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (collector != null)
						collector.cancel();
				}

				if (null != response && response.getType() != IQ.IqType.ERROR) {
					commentPacket = (TogetherCommentPacket) response;

					// 下载未上传的草稿附件.
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, info.getPostId());
					// 更新本地数据库附件,变成草稿
					contentFrg.copyUploadSuccessAttachments();

					// Finds the comment in the post's list by id, using commInfoImpl, the same
					// object passed in as info. Its text and attachments are updated there; if no
					// id matches, the list is unchanged and success is still returned.
					List<TogetherCommentInfoImpl> commentIMpls = postInfoImpl.getComments();

					for (TogetherCommentInfoImpl cc : commentIMpls) {
						if (cc.getCommentId() == commInfoImpl.getCommentId()) {
							cc.setAttachmentIds(attIds);
							cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
							cc.setContents(content);
							break;
						}
					}

					// A marker only: onPostExecute checks the result just for null.
					return "success";
				}
			}
			return null;
		}
	}

	@Override
	public void onContentChange() {

	}
}
