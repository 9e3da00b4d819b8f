/*
 * Lets the user write a new comment on a corporate-service post or edit an existing one, depending
 * on whether the launching intent carries a "commInfoImpl" extra. A ContentFragment holds the text
 * and attachment editor. The OK button reads its text and uploaded attachment ids, then starts one
 * of two AsyncTasks on ThreadUtils.DUAL_THREAD_EXECUTOR. Each task sends a SET IQ
 * CorporateServiceCommentPacket over the shared XMPP connection, waits for the reply carrying the
 * same packet id, and on success updates the comment list that postInfoImpl holds in memory. Back
 * on the UI thread a tip is shown, then after a delay ACTION_FORUM_POSTS_REFRESH is broadcast with
 * the post and its list position, and the activity finishes.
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
import com.cms.db.model.CorporateServiceCommentInfoImpl;
import com.cms.db.model.CorporateServicePostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorporateServiceCommentPacket;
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

public class CorporateServicePostsPostCommmentActvity extends BaseFragmentActivity implements ContentFragment.OnContentChangeListener {
	private UIHeaderBarView mHeader;
	private ContentFragment contentFrg;
	private Button cancelBtn, okBtn;
	private FragmentManager fmanger;
	private CorporateServicePostInfoImpl postInfoImpl;
	/**
	 * Comment being edited, or null when writing a new one; the create task also stores the
	 * comment it builds here, so after a successful add this field is no longer null.
	 */
	private CorporateServiceCommentInfoImpl commInfoImpl;
	/**
	 * Defaults to -1 when the caller passes no position; it is only handed back unchanged in the
	 * refresh broadcast.
	 */
	private int position;// 当前点击的帖子位置

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post_postcomment);
		postInfoImpl = (CorporateServicePostInfoImpl) this.getIntent()
				.getSerializableExtra("postInfoImpl");
		commInfoImpl = (CorporateServiceCommentInfoImpl) this.getIntent()
				.getSerializableExtra("commInfoImpl");
		position = this.getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Only edit mode changes the header title; a new comment keeps the layout's default title.
		if (commInfoImpl != null) {
			mHeader.setTitle("修改回复");
		}
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		// 实例化Fragment并传递参数
		Bundle b = new Bundle();
		b.putInt("moduleId", 13);
		// In edit mode the editor is pre-filled with the existing text, and with the existing
		// attachments only when that list is non-empty; the cast requires the returned list to be
		// an ArrayList, or a ClassCastException is thrown.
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
		// replace swaps out any fragment already in the container, so the editor always starts
		// from the arguments built above.
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			// The back button and the cancel button behave the same: they finish without sending
			// anything and slide the screen out to the right.
			public void onButtonPrevClick(View view) {
				CorporateServicePostsPostCommmentActvity.this.finish();
				CorporateServicePostsPostCommmentActvity.this
						.overridePendingTransition(R.anim.none,
								R.anim.out_of_right);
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
				CorporateServicePostsPostCommmentActvity.this.finish();
				CorporateServicePostsPostCommmentActvity.this
						.overridePendingTransition(R.anim.none,
								R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
				// A comment needs text or at least one successfully uploaded attachment id; empty
				// text with an empty id string shows a tip and sends nothing. attIds must not be
				// null here.
				if (Util.isNullOrEmpty(content)
						&& attIds.length() <= 0) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "请填写内容");
					return;
				}
				// Sending is refused while any attachment is still uploading, so the id string
				// cannot miss files that are still in flight.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
					return;
				}
				// A non-null commInfoImpl selects the update task; otherwise the add task runs
				// against postInfoImpl.
				if (commInfoImpl != null) {
					new ForumPostsModifyCommentTask(commInfoImpl,
							content.toString(), attIds)
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				} else {
					new ForumPostsCommentTask(postInfoImpl, content, attIds)
							.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	/**
	 * Update task whose result is "success" or null; onPostExecute only checks it for null to pick
	 * the tip.
	 */
	class ForumPostsModifyCommentTask extends
			AsyncTask<String, Void, String> {
		private CorporateServiceCommentInfoImpl info;
		private CProgressDialog dialog;
		private PacketCollector collector;
		private String content;
		private String attIds;

		public ForumPostsModifyCommentTask(CorporateServiceCommentInfoImpl info,
				String content, String attIds) {
			this.info = info;
			this.content = content;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorporateServicePostsPostCommmentActvity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// Waits 1500 ms so the success tip stays visible before the list is told to
				// refresh and this screen closes.
				CorporateServicePostsPostCommmentActvity.this.mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 刷新该帖的评论
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						// Sends the same postInfoImpl whose comment list doInBackground has just
						// updated, so the receiver gets the edited comment.
						i.putExtra("postInfoImpl", postInfoImpl);
						CorporateServicePostsPostCommmentActvity.this.sendBroadcast(i);
						CorporateServicePostsPostCommmentActvity.this.finish();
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
			final XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// A failed login or connection returns null, which onPostExecute reports as failure
			// without sending anything.
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}
			XMPPConnection conn = xm.getConnection();
			CorporateServiceCommentPacket commentPacket = new CorporateServiceCommentPacket();
			commentPacket.setType(IQ.IqType.SET);
			ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
			// Carries the existing comment id and post id, unlike the add task, which sends
			// comment id 0.
			ForumCommentInfo commInfo = new ForumCommentInfo();
			commInfo.setCommentid(info.getCommentId());
			commInfo.setPostid(info.getPostId());
			commInfo.setContents(content);
			commInfo.setAttachmentids(attIds);
			commentsInfo.add(commInfo);
			commentPacket.addItem(commentsInfo);
			// The collector is filtered on this packet's id and created before sending, so the
			// reply cannot arrive unseen. nextResult waits up to Smack's reply timeout and yields
			// null on timeout, and finally cancels the collector on every path.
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
					collector.cancel();
				}
			}
			// Success needs a reply whose type is not ERROR; a timeout or an exception leaves
			// response null and the task returns null.
			if (response != null&&response.getType()!=IQ.IqType.ERROR) {
				CorporateServiceCommentPacket packet = (CorporateServiceCommentPacket) response;
				// 清除本地已删除的和下载远程要显示的附件
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						info.getPostId());
				contentFrg.copyUploadSuccessAttachments();
				List<CorporateServiceCommentInfoImpl> commentIMpls = postInfoImpl
						.getComments();
				// Mirrors the edit in memory: the first comment with a matching id gets the new
				// attachment ids, the attachments loaded locally for them, and the new text. If no
				// id matches, the list stays unchanged but the task still reports success.
				for (CorporateServiceCommentInfoImpl cc : commentIMpls) {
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

	/**
	 * Add task: returns the comment object built from the server reply, or null on any failure.
	 */
	class ForumPostsCommentTask extends AsyncTask<String, Void, CorporateServiceCommentInfoImpl> {
		private CorporateServicePostInfoImpl info;
		private CProgressDialog dialog;
		private PacketCollector collector;
		private String content;
		private String attIds;

		public ForumPostsCommentTask(CorporateServicePostInfoImpl info, String content, String attids) {
			this.info = info;
			this.content = content;
			this.attIds = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorporateServicePostsPostCommmentActvity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(CorporateServiceCommentInfoImpl result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// Same refresh-and-finish sequence as the update task, but after 1000 ms.
				CorporateServicePostsPostCommmentActvity.this.mHeader.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 刷新该帖的评论
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl", postInfoImpl);
						CorporateServicePostsPostCommmentActvity.this.sendBroadcast(i);
						CorporateServicePostsPostCommmentActvity.this.finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected CorporateServiceCommentInfoImpl doInBackground(String... params) {
			final XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (!xm.isAuthenticated() || !xm.isConnected()) {
				return null;
			}
			XMPPConnection conn = xm.getConnection();
			CorporateServiceCommentPacket commentPacket = new CorporateServiceCommentPacket();
			commentPacket.setType(IQ.IqType.SET);
			ForumCommentsInfo commentsInfo = new ForumCommentsInfo();
			ForumCommentInfo commInfo = new ForumCommentInfo();
			// 添加为0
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
					collector.cancel();
				}
			}

			if (response != null && response.getType()!= IQ.IqType.ERROR) {
				CorporateServiceCommentPacket packet = (CorporateServiceCommentPacket) response;
				// 清除本地已删除的和下载远程要显示的附件
				LoadAttachments.loadRemoteAtts(collector, conn, attIds,
						info.getPostId());
				contentFrg.copyUploadSuccessAttachments();
				// 处理得到返回值
				// 返回以发布的评论ID
				int commentId = 0;
				// Only the first item group of the reply is read, and the loop keeps the last
				// entry's id. Replies with ids 7 and 9 give 9; with no entries it stays 0.
				commentPacket = (CorporateServiceCommentPacket) response;
				if (commentPacket.getItemCount() > 0) {
					ForumCommentsInfo subjectsInfo = commentPacket
							.getItems().get(0);
					List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
					if (gs.size() > 0) {
						for (ForumCommentInfo entry : gs) {
							commentId = entry.getCommentid();
						}
					}

				}
				// A local object is built only when no comment exists yet and the server returned
				// a positive id. If the id is 0 and commInfoImpl is null, the method returns null
				// and the failure tip is shown even though the server answered without error.
				if (commInfoImpl == null && commentId > 0) {
					// 实例化到本地对象
					int iUserId = XmppManager.getInstance().getUserId();
					IUserProvider userProvider = DBHelper.getInstance()
							.getProvider(IUserProvider.class);
					UserInfoImpl userInfoImpl = userProvider
							.getUserById(iUserId);
					// 格式化时间
					SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					commInfoImpl = new CorporateServiceCommentInfoImpl();
					commInfoImpl.setCommentId(commentId);
					commInfoImpl.setAttachmentIds(attIds);
					commInfoImpl
							.setAttachments(LoadAttachments.loadLocalAtts(attIds));
					commInfoImpl.setContents(content);
					commInfoImpl.setPostId(info.getPostId());
					commInfoImpl.setUserName(userInfoImpl.getUserName());
					commInfoImpl.setAvator(userInfoImpl.getAvatar());
					commInfoImpl.setUserId(iUserId);
					// 以当前日期作为发布日期和最后更新日期
					String datetime = PARSE_DATE.format(new Date());
					// Creation and update times share one timestamp in the "yyyy-MM-dd HH:mm:ss"
					// pattern using the device's default locale.
					commInfoImpl.setCreateDate(datetime);
					commInfoImpl.setUpdateTime(datetime);
					// Creates the list when the post has none, so the new comment can be appended
					// and carried in the refresh broadcast.
					if (postInfoImpl.getComments() == null) {
						postInfoImpl.setComments(new ArrayList<CorporateServiceCommentInfoImpl>());
					}
					postInfoImpl.getComments().add(commInfoImpl);
				}
				return commInfoImpl;
			}
			return null;
		}

	}

	/**
	 * Content edits in the fragment trigger nothing here; the text is read only when OK is
	 * pressed.
	 */
	@Override
	public void onContentChange() {

	}

}
