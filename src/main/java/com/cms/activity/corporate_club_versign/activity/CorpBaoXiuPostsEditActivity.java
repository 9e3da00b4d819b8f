/*
 * Edits an existing repair-request post, which comes in the "postInfoImpl" extra together with an
 * int "position" that defaults to -1. A ContentFragment is seeded with the post's text and
 * attachments. The OK button checks the input and then runs ForumPostsModifyTask, which sends an
 * IQ SET with the post id, new text and attachment ids and waits for the reply with the matching
 * packet ID. On success the task updates postInfoImpl in place. After a one-second delay the
 * activity broadcasts the refresh action with position and the updated post, then finishes.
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
import com.cms.attachment.Attachment;
import com.cms.attachment.LoadAttachments;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CorpBaoXiuPostInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 论坛回复编辑
 * 
 * 
 */
public class CorpBaoXiuPostsEditActivity extends BaseFragmentActivity implements
		ContentFragment.OnContentChangeListener {

	private UIHeaderBarView mHeader;

	private FragmentManager fmanger;
	private ContentFragment contentFrg;

	private Button cancelBtn;
	private Button okBtn;

	/**
	 * Changed by doInBackground only on success, then sent in the refresh broadcast.
	 */
	private CorpBaoXiuPostInfoImpl postInfoImpl;

	/**
	 * Returned unchanged in the refresh broadcast.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post_edit);
		postInfoImpl = (CorpBaoXiuPostInfoImpl) getIntent()
				.getSerializableExtra("postInfoImpl");
		position = getIntent().getIntExtra("position", -1);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("修改留言");

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn = (Button) findViewById(R.id.okBtn);

		Bundle b = new Bundle();
		// Module id 13, the current text and showFaces are the fragment's starting arguments.
		b.putInt("moduleId", 13);
		b.putString("content", postInfoImpl.getContents());
		b.putBoolean("showFaces", true);
		// Attachments are passed only when the list is non-empty; the cast requires the stored
		// list to be an ArrayList.
		if (postInfoImpl.getAttachments() != null
				&& postInfoImpl.getAttachments().size() > 0) {
			b.putSerializable("atts", (ArrayList<Attachment>) postInfoImpl
					.getAttachments());
		}

		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);

		FragmentTransaction ft = fmanger.beginTransaction();
		// replace puts the fragment into content_fl.
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
	}

	private void initEvent() {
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

				// Checks run in order: no text and an empty attachment-id string show "请填写内容";
				// then a running upload blocks submission; only after both does the task start.
				if (Util.isNullOrEmpty(content) && (attIds.length() <= 0)) {
					DialogUtils.showTips(
							CorpBaoXiuPostsEditActivity.this.getWindow()
									.getDecorView(), R.drawable.abc_popupwindow_icon_error,
							"请填写内容");
				} else if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(
							CorpBaoXiuPostsEditActivity.this.getWindow()
									.getDecorView(), R.drawable.abc_popupwindow_icon_error,
							"有文件正在上传!");
				} else {
					new ForumPostsModifyTask(postInfoImpl, content.toString(),
							attIds.toString()).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	@Override
	public void onContentChange() {
	}

	class ForumPostsModifyTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;

		private String contents;
		private String attIds;
		private CorpBaoXiuPostInfoImpl info;

		private CProgressDialog dialog;

		public ForumPostsModifyTask(CorpBaoXiuPostInfoImpl info,
				String contents, String attIds) {
			this.info = info;
			this.contents = contents;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpBaoXiuPostsEditActivity.this,
					collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				DialogUtils.showTips(CorpBaoXiuPostsEditActivity.this
						.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The one-second delay keeps the success tip visible before the broadcast and
				// finish.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent i = new Intent(
								ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						// This object already holds the new contents and attachments written in
						// doInBackground.
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(CorpBaoXiuPostsEditActivity.this
						.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error,
						"操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuPostPacket postsPacket = new CorpBaoXiuPostPacket();
				postsPacket.setType(IQ.IqType.SET);

				ForumPostsInfo postsInfo = new ForumPostsInfo();
				// maxTime here is the device's current time, with HH on a 24-hour clock, so 2 PM
				// prints as 14.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();
				String maxUpdateTime = format.format(cal.getTime());
				postsInfo.setMaxTime(maxUpdateTime);

				ForumPostInfo postInfo = new ForumPostInfo();
				// Only the post id, contents and attachment ids are set; no thread id is sent,
				// unlike the reply screen.
				postInfo.setPostId(info.getPostId());
				postInfo.setContents(contents);
				postInfo.setAttachmentids(attIds);
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(
						postsPacket.getPacketID()));

				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					// After a non-error reply, remote attachments for these ids and this post are
					// loaded, the fragment copies its uploaded files, and the in-memory post takes
					// the local attachments, ids and text.
					LoadAttachments.loadRemoteAtts(collector, conn, attIds,
							info.getPostId());
					contentFrg.copyUploadSuccessAttachments();
					postInfoImpl.setAttachments(LoadAttachments
							.loadLocalAtts(attIds));
					postInfoImpl.setAttachmentids(attIds);
					postInfoImpl.setContents(contents);
					return "success";
				}
			}
			// A missing connection, timeout or error reply returns null and leaves postInfoImpl
			// unchanged.
			return null;
		}
	}

}
