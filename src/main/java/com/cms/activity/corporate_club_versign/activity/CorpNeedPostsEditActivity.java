/*
 * Edits an existing post, which arrives as a serialized intent extra together with its list
 * position; its text and attachments are loaded into a ContentFragment editor. Confirming
 * validates the editor contents and runs ForumPostsModifyTask, which sends an XMPP IQ SET carrying
 * the post id, the new text and the attachment ids. After a non-error reply the task updates the
 * post object in place. One second after the success tip, a refresh broadcast carries the position
 * and the updated post, and the activity finishes. Cancel and the header back button leave without
 * sending anything.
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
import com.cms.db.model.CorpNeedPostInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpNeedPostsEditActivity extends BaseFragmentActivity  implements ContentFragment.OnContentChangeListener {
	
	private ContentFragment contentFrg;
	
	private FragmentManager fmanger;
	
	private UIHeaderBarView mHeader;
	
	private Button cancelBtn;
	
	private Button okBtn;
	
	private CorpNeedPostInfoImpl postInfoImpl;
	
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post_edit);
		postInfoImpl = (CorpNeedPostInfoImpl) getIntent().getSerializableExtra("postInfoImpl");
		// Defaults to -1 when the caller gives no position; the value is only echoed back in the
		// refresh broadcast.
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
		
		//初始化编辑器
		Bundle b = new Bundle();
		b.putInt("moduleId", 13);
		b.putString("content", postInfoImpl.getContents());
		b.putBoolean("showFaces", true);
		// The attachment list is added only when the post has at least one attachment, so for a
		// post without attachments the editor gets no atts key.
		if(postInfoImpl.getAttachments() != null && postInfoImpl.getAttachments().size() > 0) {
			b.putSerializable("atts", (ArrayList)postInfoImpl.getAttachments());
		} 
		
		contentFrg = new ContentFragment();
		contentFrg.setArguments(b);

		FragmentTransaction ft = fmanger.beginTransaction();
		// Uses replace rather than add, so the container holds only this editor.
		ft.replace(R.id.content_fl, contentFrg);
		ft.commit();
		
	}

	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View button) {
				CorpNeedPostsEditActivity.this.finish();
				CorpNeedPostsEditActivity.this.overridePendingTransition(com.cms.activity.R.anim.none, com.cms.activity.R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View button) {
			}

			@Override
			public void onButtonLastClick(View button) {
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CorpNeedPostsEditActivity.this.finish();
				CorpNeedPostsEditActivity.this.overridePendingTransition(com.cms.activity.R.anim.none, com.cms.activity.R.anim.out_of_right);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentFrg.getTextContent();
				String attIds = contentFrg.getAllSuccessAttachmentIds();
					
				// The edit is rejected only when both the text and the attachment ids are empty,
				// so text alone or attachments alone is enough. An upload still in progress also
				// blocks sending.
				if (Util.isNullOrEmpty(content)&& attIds.length() <= 0) {
					DialogUtils.showTips(CorpNeedPostsEditActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "请填写内容");
				} else if(contentFrg.hasAttUploading()) {
					DialogUtils.showTips(CorpNeedPostsEditActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "有文件正在上传!");
				} else {					
					ForumPostsModifyTask task = new ForumPostsModifyTask(postInfoImpl, content.toString(), attIds);
					task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		});
	}

	@Override
	public void onContentChange() {
	}
	
	/**
	 * Sends one edit: a progress dialog is shown first, doInBackground performs the network
	 * exchange and returns "success" or null, and the outcome is shown afterwards.
	 */
	class ForumPostsModifyTask extends AsyncTask<String, Void, String> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		private CorpNeedPostInfoImpl info;
		private String contents;
		private String attIds;
		public ForumPostsModifyTask(CorpNeedPostInfoImpl info, String contents, String attIds) {
			this.info = info;
			this.contents = contents;
			this.attIds = attIds;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpNeedPostsEditActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null && result.equals("success")) {
				DialogUtils.showTips(CorpNeedPostsEditActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				//通知刷新
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 通知刷新
						Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
						i.putExtra("position", position);
						i.putExtra("postInfoImpl", postInfoImpl);
						sendBroadcast(i);
						CorpNeedPostsEditActivity.this.finish();
					}
				}, 1000);
			} else {
				DialogUtils.showTips(CorpNeedPostsEditActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpNeedPostPacket postsPacket = new CorpNeedPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				
				ForumPostsInfo postsInfo = new ForumPostsInfo();
				// 最大时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Calendar calendar = Calendar.getInstance();
				Date date = calendar.getTime();

				String maxUpdateTime = sdf.format(date);
				postsInfo.setMaxTime(maxUpdateTime);
				
				// 回帖内容
				ForumPostInfo postInfo = new ForumPostInfo();
				// The item is identified only by the post id; no thread id is set on it.
				postInfo.setPostId(info.getPostId());
				postInfo.setContents(contents);
				postInfo.setAttachmentids(attIds);
				
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);

				// The answer is matched by packet id, the wait is bounded by the reply timeout,
				// and the collector is cancelled in the finally block on every path.
				collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				IQ response = null;
				try {
					try {
						conn.sendPacket(postsPacket);
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					if (collector != null) collector.cancel();
				}
				// Local state changes only after a non-error reply. Remote attachments are loaded
				// for this post id, the editor copies its uploaded attachments, and the post
				// object gets the new attachments, ids and text.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					LoadAttachments.loadRemoteAtts(collector, conn, attIds, info.getPostId());
					
					contentFrg.copyUploadSuccessAttachments();
					//修改到model
					postInfoImpl.setAttachments(LoadAttachments.loadLocalAtts(attIds));
					postInfoImpl.setAttachmentids(attIds);
					postInfoImpl.setContents(contents);
					
					
					return "success";
				}
			}
			return null;
		}
	}
}
