/*
 * Lets the user write a new reply to a post, or edit an existing one, by hosting a ContentFragment
 * and sending the result to the server as an XMPP IQ of type SET. The launching Intent decides the
 * mode: if it carries "commInfoImpl", that reply is edited; otherwise a new reply is posted under
 * "postInfoImpl". The OK button checks the fragment's text and attachments and then runs one of
 * two AsyncTasks. Each task waits for the matching response packet and updates the post's
 * in-memory comment list. On success it broadcasts ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH
 * with the post and its list position, then closes the screen. The activity's commInfoImpl field
 * is shared with the tasks, and the create task assigns it once the server returns a new comment
 * id.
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
import com.cms.db.model.CorpNeedCommentInfoImpl;
import com.cms.db.model.CorpNeedPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedCommentPacket;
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

public class CorpNeedPostsPostCommmentActvity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;

	private Button cancelBtn, okBtn;
	/**
	 * Post being replied to. The background tasks change its comments list, and the whole object
	 * is sent back in the refresh broadcast.
	 */
	private CorpNeedPostInfoImpl postInfoImpl;

	private ContentFragment contentFrg;

	private FragmentManager fmanger;
	/**
	 * Null means create mode and non-null means edit mode. After a successful create, the create
	 * task also assigns this field, so it then holds the reply just posted.
	 */
	private CorpNeedCommentInfoImpl commInfoImpl;
	/**
	 * List position of the post, read from the Intent (-1 when absent). It is only passed back in
	 * the refresh broadcast.
	 */
	private int position;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_forum_post_postcomment);
		postInfoImpl = (CorpNeedPostInfoImpl) getIntent()
				.getSerializableExtra("postInfoImpl");
		commInfoImpl = (CorpNeedCommentInfoImpl) getIntent()
				.getSerializableExtra("commInfoImpl");
		position = getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// In edit mode the header is retitled "edit reply"; in create mode the layout's own title
		// stays.
		if (commInfoImpl != null) {
			mHeader.setTitle("修改回复");
		}

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		Bundle b = new Bundle();
		// The fragment receives moduleId 13. In edit mode it also gets the existing text and
		// attachments, so the user starts from the current reply.
		b.putInt("moduleId", 13);
		if (commInfoImpl != null) {
			b.putString("content", commInfoImpl.getContents());
			if (commInfoImpl.getAttachments() != null
					&& commInfoImpl.getAttachments().size() > 0) {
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
				CorpNeedPostsPostCommmentActvity.this.finish();
				// Slides the screen out to the right; the cancel button uses the same exit.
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
				CorpNeedPostsPostCommmentActvity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();

				String attIds = contentFrg.getAllSuccessAttachmentIds();

				// A reply needs either text or at least one uploaded attachment id. Empty text
				// together with a zero-length id string is rejected with a "please fill in
				// content" tip.
				if (Util.isNullOrEmpty(content) && attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error,
							"请填写内容");
					return;
				} else if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(
							getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error,
							"有文件正在上传!");
					return;
				} else if (commInfoImpl != null) {
					new ForumPostsModifyCommentTask(commInfoImpl, content
							.toString(), attIds).executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					new ForumPostsCommentTask(postInfoImpl, content, attIds)
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Creates a new reply. Returns the built CorpNeedCommentInfoImpl on success and null on any
	 * failure; onPostExecute picks the success or failure tip from that.
	 */
	class ForumPostsCommentTask extends
			AsyncTask<String, Void, CorpNeedCommentInfoImpl> {
		private CProgressDialog dialog;
		private CorpNeedPostInfoImpl info;
		private PacketCollector collector;
		private String content;
		private String attIds;

		public ForumPostsCommentTask(CorpNeedPostInfoImpl info,
				String content, String attids) {
			this.info = info;
			this.content = content;
			this.attIds = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpNeedPostsPostCommmentActvity.this,
					collector);
			dialog.show();
			super.onPreExecute();
		}

		protected void onPostExecute(CorpNeedCommentInfoImpl result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				DialogUtils
						.showTips(
								getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_success,
								"操作成功");
				// Waits one second with the success tip on screen, then tells the list screen to
				// refresh this post and closes the activity.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						CorpNeedPostsPostCommmentActvity.this.finish();
					}
				}, 1000);
			} else {
				DialogUtils
						.showTips(
								getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected CorpNeedCommentInfoImpl doInBackground(String... params) {

			XmppManager xm = XmppManager.getInstance();

			// Calls xmppPreExecute first, then requires an authenticated and connected session.
			// Otherwise the task returns null and the failure tip is shown.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!(xm.isAuthenticated() && xm.isConnected())) {
				return null;
			}

			XMPPConnection conn = xm.getConnection();
			CorpNeedCommentPacket commentPacket = new CorpNeedCommentPacket();
			commentPacket.setType(IQ.IqType.SET);
			ForumCommentsInfo commentsInfo = new ForumCommentsInfo();

			ForumCommentInfo commInfo = new ForumCommentInfo();
			// Id 0 is sent for a new reply; the edit task sends the reply's existing id instead.
			commInfo.setCommentid(0);
			commInfo.setAttachmentids(attIds);
			commInfo.setPostid(info.getPostId());
			commInfo.setContents(content);
			commentsInfo.add(commInfo);
			commentPacket.addItem(commentsInfo);
			// The collector filters on this packet's id, so only the answer to this request is
			// picked up. It is created before sendPacket so a fast reply cannot arrive before
			// anyone is listening.
			collector = conn.createPacketCollector(new PacketIDFilter(
					commentPacket.getPacketID()));
			IQ response = null;
			try {
				conn.sendPacket(commentPacket);
				// Waits up to Smack's configured reply timeout. A timeout leaves response null,
				// and an exception is only logged; both paths end in failure. The finally block
				// cancels the collector in every case.
				response = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (collector != null)
					collector.cancel();
			}

			if (response != null && response.getType() != IQ.IqType.ERROR) {
				commentPacket = (CorpNeedCommentPacket) response;
				// After an accepted reply, the attachments are loaded by id for this post, then
				// the fragment's copyUploadSuccessAttachments is called.
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						info.getPostId());
				contentFrg.copyUploadSuccessAttachments();

				int commentId = 0;
				commentPacket = (CorpNeedCommentPacket) response;
				if (commentPacket.getItemCount() > 0) {
					ForumCommentsInfo subjectsInfo = commentPacket
							.getItems().get(0);
					List<ForumCommentInfo> gs = subjectsInfo
							.getCommentInfos();
					if (gs.size() > 0) {
						// If the response lists several comments, the loop keeps the id of the
						// last one; if it lists none, commentId stays 0.
						for (ForumCommentInfo g : gs) {
							commentId = g.getCommentid();
						}
					}
				}

				// A local reply object is built only in create mode and only when the server
				// returned a positive id. If the id is 0, commInfoImpl stays null, so null is
				// returned and the failure tip is shown.
				if (commInfoImpl == null && commentId > 0) {
					int iUserId = XmppManager.getInstance().getUserId();
					IUserProvider userProvider = DBHelper.getInstance()
							.getProvider(IUserProvider.class);
					UserInfoImpl userInfoImpl = userProvider
							.getUserById(iUserId);

					// Create and update times both get the device's current local time in
					// yyyy-MM-dd HH:mm:ss form with a 24-hour clock, so 2 PM is written as
					// 14:00:00.
					SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

					commInfoImpl = new CorpNeedCommentInfoImpl();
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

					// The post's comments list is created on first use so the new reply can be
					// appended. This post object is what the refresh broadcast carries.
					if (postInfoImpl.getComments() == null) {
						postInfoImpl
								.setComments(new ArrayList<CorpNeedCommentInfoImpl>());
					}

					postInfoImpl.getComments().add(commInfoImpl);
				}

				// Returns the shared field, so once it is set, another OK tap before the screen
				// closes runs the edit task instead.
				return commInfoImpl;
			}
			return null;
		}
	}

	/**
	 * Edits an existing reply. Returns "success" or null, and onPostExecute checks only whether
	 * the result is null.
	 */
	class ForumPostsModifyCommentTask extends AsyncTask<String, Void, String> {
		private CProgressDialog dialog;
		private CorpNeedCommentInfoImpl info;
		private PacketCollector collector;
		private String content;
		private String attIds;

		public ForumPostsModifyCommentTask(CorpNeedCommentInfoImpl info,
				String content, String attIds) {
			this.info = info;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpNeedPostsPostCommmentActvity.this,
					collector);
			dialog.show();
			super.onPreExecute();
		}

		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null) {
				DialogUtils
						.showTips(
								getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_success,
								"操作成功");
				// Same refresh-and-close step as the create task, but after 1.5 seconds.
				mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						CorpNeedPostsPostCommmentActvity.this.finish();
					}
				}, 1500);
			} else {
				DialogUtils
						.showTips(
								getWindow().getDecorView(),
								R.drawable.abc_popupwindow_icon_error,
								"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			XmppManager xm = XmppManager.getInstance();

			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!(xm.isAuthenticated() && xm.isConnected())) {
				return null;
			}

			XMPPConnection conn = xm.getConnection();
			CorpNeedCommentPacket commentPacket = new CorpNeedCommentPacket();
			commentPacket.setType(IQ.IqType.SET);
			ForumCommentsInfo commentsInfo = new ForumCommentsInfo();

			ForumCommentInfo commInfo = new ForumCommentInfo();
			// Sends the reply's existing comment id and post id together with the new text and
			// attachment ids.
			commInfo.setCommentid(info.getCommentId());
			commInfo.setPostid(info.getPostId());
			commInfo.setContents(content);
			commInfo.setAttachmentids(attIds);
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
				if (collector != null)
					collector.cancel();
			}

			if (response != null && response.getType() != IQ.IqType.ERROR) {
				commentPacket = (CorpNeedCommentPacket) response;
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						info.getPostId());
				contentFrg.copyUploadSuccessAttachments();

				// Finds the reply in the post's in-memory list by comment id and updates its text
				// and attachments, so the broadcast carries the edited version. The first match
				// wins, and if nothing matches the list is left unchanged.
				List<CorpNeedCommentInfoImpl> commentIMpls = postInfoImpl
						.getComments();
				for (CorpNeedCommentInfoImpl cc : commentIMpls) {
					if (cc.getCommentId() == commInfoImpl.getCommentId()) {
						cc.setAttachmentIds(attIds);
						cc.setAttachments(LoadAttachments.loadLocalAtts(attIds));
						cc.setContents(content);
						break;
					}
				}

				return "success";
			}
			return null;

		}
	}

	@Override
	public void onContentChange() {

	}
}
