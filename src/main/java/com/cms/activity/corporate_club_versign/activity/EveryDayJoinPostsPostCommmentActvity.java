/*
 * Lets the user write a new reply to an every-day-join post or edit an existing reply, and sends
 * it to the server as an XMPP SET IQ. onCreate reads the post, an optional comment and a list
 * position from the intent. A non-null comment switches the screen to edit mode and preloads its
 * text and attachments into the ContentFragment. The OK button checks the input and starts one of
 * two AsyncTasks. Each task sends an EveryDayJoinCommentPacket, waits for the reply with the
 * matching packet id, and on success updates the comments held in postInfoImpl, then broadcasts a
 * list refresh and closes.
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
import com.cms.db.model.EveryDayJoinCommentInfoImpl;
import com.cms.db.model.EveryDayJoinPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.EveryDayJoinCommentPacket;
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

/**
 * 记录评论和修改评论的内容
 * 
 * 
 */
public class EveryDayJoinPostsPostCommmentActvity extends BaseFragmentActivity
		implements ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;
	private Button cancelBtn;
	private Button okBtn;
	private ContentFragment contentFrg;
	private FragmentManager fmanger;
	/** 试用comment时传入 */
	private EveryDayJoinPostInfoImpl postInfoImpl;
	/** 试用commjentInfo时传入 */
	private EveryDayJoinCommentInfoImpl commInfoImpl;
	/**
	 * List position that is passed back unchanged in the refresh broadcast; it is -1 when the
	 * intent has none.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post_postcomment);
		// Either extra may be absent; whether commInfoImpl is non-null is what selects edit mode
		// in every branch below.
		postInfoImpl = (EveryDayJoinPostInfoImpl) getIntent()
				.getSerializableExtra("postInfoImpl");
		commInfoImpl = (EveryDayJoinCommentInfoImpl) getIntent()
				.getSerializableExtra("commInfoImpl");
		position = getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		if (commInfoImpl != null) {
			mHeader.setTitle("修改回复");
		}
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		Bundle b = new Bundle();
		// The fragment always gets moduleId 13, but content and attachments are added only when
		// editing, so a new reply starts empty.
		b.putInt("moduleId", 13);
		if (commInfoImpl != null) {
			b.putString("content", commInfoImpl.getContents());
			if (commInfoImpl.getAttachments() != null
					&& commInfoImpl.getAttachments().size() > 0) {
				// Attachments are passed only when the list is non-empty; the cast to ArrayList
				// lets the list go into the Bundle as a Serializable.
				b.putSerializable("atts",
						(ArrayList) commInfoImpl
								.getAttachments());
			}
		}
		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);

		// replace is used rather than add, so any fragment already in content_fl is swapped out.
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// Back and cancel both close the screen without sending anything and slide it out
				// to the right.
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
				final String content = contentFrg.getTextContent();
				final String attIds = contentFrg.getAllSuccessAttachmentIds();
				// Input is rejected only when the text is null or empty and no attachment has
				// finished uploading, so text alone or one uploaded attachment alone is enough.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}
				// Sending waits until no attachment is still uploading, because attIds holds only
				// the uploads that have already succeeded.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}

				// Edit mode sends the existing comment's id, while reply mode sends only the post,
				// and both tasks run on the shared dual-thread executor.
				if (commInfoImpl != null) {
					// 编辑
					ForumPostsModifyCommentTask omt = new ForumPostsModifyCommentTask(
							commInfoImpl, content.toString(), attIds);
					omt.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					// 回复
					ForumPostsCommentTask omt = new ForumPostsCommentTask(
							postInfoImpl, content.toString(), attIds);
					omt.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Sends an edited comment and, on success, patches the matching comment inside postInfoImpl in
	 * place; it returns "success" or null, and null produces the failure tip.
	 */
	class ForumPostsModifyCommentTask extends
			AsyncTask<String, Void, String> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private EveryDayJoinCommentInfoImpl info;
		private String content;
		private String attIds;

		public ForumPostsModifyCommentTask(
				EveryDayJoinCommentInfoImpl info, String content, String attIds) {
			this.info = info;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(EveryDayJoinPostsPostCommmentActvity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// On success a tip is shown, then after 1500 ms ACTION_FORUM_POSTS_REFRESH is
			// broadcast with the position and the updated postInfoImpl, and the screen closes.
			dialog.dismiss();
			// 跳转到列表页面
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl",
								postInfoImpl);
						sendBroadcast(i);
						finish();
					}
				}, 1500);

			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}

			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			XmppManager xm = XmppManager.getInstance();
			// xmppPreExecute runs before the checks; if the connection is still not both connected
			// and authenticated, the task returns null and nothing is sent.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}

			XMPPConnection conn = xm.getConnection();
			EveryDayJoinCommentPacket commentPacket = new EveryDayJoinCommentPacket();

			// The SET IQ wraps one ForumCommentInfo in a ForumCommentsInfo, carrying the existing
			// comment id and post id together with the new text and attachment ids.
			commentPacket.setType(IQ.IqType.SET);
			ForumCommentsInfo commentsInfo = new ForumCommentsInfo();

			ForumCommentInfo commInfo = new ForumCommentInfo();
			commInfo.setCommentid(info.getCommentId());
			commInfo.setPostid(info.getPostId());
			commInfo.setContents(content);
			commInfo.setAttachmentids(attIds);
			commentsInfo.add(commInfo);
			commentPacket.addItem(commentsInfo);

			// The collector is made before sending and filters on this packet's id, so the reply
			// cannot arrive unseen and only the matching response is taken.
			collector = conn.createPacketCollector(new PacketIDFilter(
					commentPacket.getPacketID()));
			IQ response = null;
			try {

				conn.sendPacket(commentPacket);
				// nextResult waits up to Smack's packet reply timeout and yields null if none
				// comes; exceptions are only printed, so both cases count as failure below.
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());

			} catch (Exception e) {

				e.printStackTrace();

			} finally {

				if (collector != null) {
					// Cancelling in finally stops the collector queuing packets, whether or not a
					// reply came.
					collector.cancel();// 停止请求results（是否成功的结果）
				}

			}

			// Only a non-null reply whose type is not ERROR counts as success.
			if (response != null && response.getType() != IQ.IqType.ERROR) {

				@SuppressWarnings("unused")
				EveryDayJoinCommentPacket packet = (EveryDayJoinCommentPacket) response;

				// Attachment loading and copying happen before the in-memory comment is updated,
				// and that update reads the attachments back by id through loadLocalAtts.
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						info.getPostId());
				contentFrg.copyUploadSuccessAttachments();
				// 更新界面
				List<EveryDayJoinCommentInfoImpl> commentIMpls = postInfoImpl
						.getComments();
				// Finds the edited comment by id in the post's list, overwrites its ids,
				// attachments and text, and stops at the first match; this post object is the one
				// broadcast on success.
				for (EveryDayJoinCommentInfoImpl cc : commentIMpls) {
					if (cc.getCommentId() == commInfoImpl.getCommentId()) {
						cc.setAttachmentIds(attIds);
						cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
						cc.setContents(content);
						break;
					}
				}
			} else {
				return null;
			}
			return "success";
		}
	}

	/**
	 * Posts a new reply and returns the comment object built locally from the server-assigned id,
	 * or null on failure.
	 */
	class ForumPostsCommentTask extends
			AsyncTask<String, Void, EveryDayJoinCommentInfoImpl> {
		private PacketCollector collector;
		private CProgressDialog dialog;
		private EveryDayJoinPostInfoImpl info;
		private String content;
		private String attIds;

		public ForumPostsCommentTask(EveryDayJoinPostInfoImpl info,
				String content, String attids) {
			this.info = info;
			this.content = content;
			this.attIds = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(EveryDayJoinPostsPostCommmentActvity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(EveryDayJoinCommentInfoImpl result) {

			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			if (dialog != null)
				dialog.dismiss();
			// 跳转到列表页面
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The reply path waits 1000 ms before broadcasting the refresh and closing,
				// shorter than the edit path.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl",
								postInfoImpl);
						sendBroadcast(i);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected EveryDayJoinCommentInfoImpl doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}
			XMPPConnection conn = xm.getConnection();
			EveryDayJoinCommentPacket commentPacket = new EveryDayJoinCommentPacket();
			commentPacket.setType(IQ.IqType.SET);

			ForumCommentsInfo commentsInfo = new ForumCommentsInfo();

			ForumCommentInfo commInfo = new ForumCommentInfo();
			// Comment id 0 marks a new comment, and the server's reply is read below for the id it
			// assigned.
			commInfo.setCommentid(0);
			commInfo.setAttachmentids(attIds);
			commInfo.setPostid(info.getPostId());
			commInfo.setContents(content);
			commentsInfo.add(commInfo);
			commentPacket.addItem(commentsInfo);

			collector = conn.createPacketCollector(new PacketIDFilter(
					commentPacket.getPacketID()));
			IQ response = null;
			try {

				conn.sendPacket(commentPacket);

				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());

			} catch (Exception e) {

				e.printStackTrace();

			} finally {

				if (collector != null) {
					collector.cancel();// 停止请求results（是否成功的结果）
				}

			}

			if (response != null && response.getType() != IQ.IqType.ERROR) {

				@SuppressWarnings("unused")
				EveryDayJoinCommentPacket packet = (EveryDayJoinCommentPacket) response;

				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						info.getPostId());
				contentFrg.copyUploadSuccessAttachments();

				// 更新界面
				int commentId = 0;
				// The reply is read as the same packet type; if several comment entries come back,
				// the loop keeps the last id, e.g. entries 5 and 9 give 9.
				commentPacket = (EveryDayJoinCommentPacket) response;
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

				// A local comment is built only in reply mode with a positive id; with id 0,
				// commInfoImpl stays null and the user sees failure. Once it is set, a second OK
				// tap edits this comment instead of posting again.
				if (commInfoImpl == null && commentId > 0) {
					// The author's name and avatar come from the local user record for the
					// logged-in id, and both dates are set to the current local time in yyyy-MM-dd
					// HH:mm:ss.
					int iUserId = XmppManager.getInstance().getUserId();
					IUserProvider userProvider = DBHelper.getInstance()
							.getProvider(IUserProvider.class);
					UserInfoImpl userInfoImpl = userProvider
							.getUserById(iUserId);
					SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

					commInfoImpl = new EveryDayJoinCommentInfoImpl();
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

					// 添加到comment
					if (postInfoImpl.getComments() == null) {
						postInfoImpl.setComments(new ArrayList<EveryDayJoinCommentInfoImpl>());
					}
					postInfoImpl.getComments().add(commInfoImpl);
				}
				return commInfoImpl;
			} else {
				return null;
			}
		}

	}

	/**
	 * Required by OnContentChangeListener; content changes need no action on this screen.
	 */
	@Override
	public void onContentChange() {
	}

}
