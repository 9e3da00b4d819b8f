/*
 * Shows the posts of one shared subject and lets the user send a new reply to it. onCreate reads
 * the subject from the "subjectImpl" intent extra, hands the same object to a
 * TogetherPostsFragment placed in posts_ll, and sets up a reply bar with a hidden voice view. A
 * reply typed in the bar, or returned under request code 119, goes through submitReply into
 * ForumPostsTask. That task sends one XMPP IQ SET carrying the new post and waits for the answer
 * with the same packet ID. On success the input is cleared and a refresh broadcast is sent;
 * leaving asks for confirmation while the fragment reports an upload in progress.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.TogetherPostsFragment;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITogetherPostProvider;
import com.cms.db.model.TogetherSubjectInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TogetherPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 一起写留言页，
 * 显示留言列表，回复
 *
 */

public class TogetherPostsActivity extends BaseFragmentActivity implements UIReplyBarView.OnSelectedAttachmentResultListener {
	private ViewGroup rootView;
	private UIHeaderBarView mHeader;
	private UIReplyBarView sendReplyView;
	private EditText send_et;
	
	private ForumPostsTask forumPostsTask;

	private FragmentManager fm;
	private TogetherPostsFragment postsFragment;
	/**
	 * Read from the intent in onCreate; its thread ID addresses both the local max-time query and
	 * the outgoing post.
	 */
	private TogetherSubjectInfoImpl subjectImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) View.inflate(this, R.layout.activity_forum_posts, null);
		setContentView(rootView);

		fm = getSupportFragmentManager();
		
		// Must be read before initView, which takes the header title from it and passes it on to
		// the fragment.
		subjectImpl = (TogetherSubjectInfoImpl) getIntent().getSerializableExtra("subjectImpl");

		// Only lock type 2 turns the app lock off for this screen; onResume turns it back on each
		// time the screen returns.
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int type) {
				if (type == 2)
					setNeedLockApp(false);
			}
		});

		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(subjectImpl.getTitle());

        // The fragment receives the subject under the same "subjectImpl" key the activity was
        // started with.
        Bundle args = new Bundle();
        args.putSerializable("subjectImpl", subjectImpl);
        
        postsFragment = new TogetherPostsFragment();
        postsFragment.setArguments(args);
		
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.posts_ll, postsFragment);
		trans.commit();
		
		sendReplyView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
		sendReplyView.setTuWenEtHint("请输入文字");
		sendReplyView.setReplyCommentCanSendSms(false) ;
		
		// The voice view starts hidden on the root layout; the reply bar gets it through
		// setVoiceView and controls it from there.
		UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(this) ;
		voiceView.setVisibility(View.GONE) ;
		rootView.addView(voiceView) ;
		
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 14;
		replyParamModel.modelId = 0;
		
		sendReplyView.setOnSelectedAttachmentResultListener(this);
		sendReplyView.setVoiceView(voiceView);
		sendReplyView.setReplyParamModel(replyParamModel);
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View btn) {
				// Three exits: ask first while a file is uploading, leave directly otherwise, and
				// use a different exit animation when no fragment exists.
				if (postsFragment != null) {
					boolean isUploading = postsFragment.hasFileIsUplading();
					if (isUploading) {
						DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?",new DialogTitleWithContent.OnSubmitClickListener() {
									@Override
									public void onSubmitClick() {
										finish();
										overridePendingTransition(
												R.anim.in_from_left_half,R.anim.out_of_right);
									}
								}).show(getSupportFragmentManager(),"showAlerDialogWhenUploadFile");
						
					} else {
						finish();
						overridePendingTransition(R.anim.in_from_left_half,
								R.anim.out_of_right);
					}
				} else {
					finish();
					overridePendingTransition(R.anim.none, R.anim.out_of_right);
				}
			}

			@Override
			public void onButtonNextClick(View btn) {
				
			}

			@Override
			public void onButtonLastClick(View btn) {
				
			}
		});
		
		// The field is remembered so onPostExecute can clear it and hide the keyboard; replies
		// from the bar carry no attachment IDs.
		sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
			public void onSendBtnClick(EditText v,String replyContent) {
				send_et = v;
				submitReply(replyContent, null);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The back key reuses the header's back button, so the upload confirmation applies to
		// both.
		mHeader.getButtonPrev().performClick();
	}

	/**
	 * Each call builds a new task and replaces forumPostsTask, so onDestroy can only cancel the
	 * most recent one; attids is null for text typed in the reply bar.
	 */
	public void submitReply(String reply, String attids) {
		forumPostsTask = new ForumPostsTask(reply, attids);
		forumPostsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNeedLockApp(true);
	}

	@Override
	protected void onDestroy() {
		// The task is cancelled only when the activity is really closing, not when it is destroyed
		// while staying open.
		if (isFinishing() && forumPostsTask != null)
			forumPostsTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results for 119 carry "content" and "attids" extras; every other request code is handed
		// to the reply bar, and the superclass sees all of them.
		if (requestCode == 119) {
			if (resultCode == RESULT_OK) {
				String content = intent.getStringExtra("content");
				String attIds = intent.getStringExtra("attids");
				//有可能回复为空、比如只有一张或多张图片 
				submitReply(content, attIds);
			}
		} else {
			sendReplyView.onActivityResult(this, requestCode, resultCode, intent);
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	class ForumPostsTask extends AsyncTask<String, Void, String> {
		private CProgressDialog dialog;
		private PacketCollector collector;
		private String content;
		String attids;

		public ForumPostsTask(String content, String attids) {
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(TogetherPostsActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// doInBackground returns "success" only for a non-error reply; not being connected, a
			// timeout, an exception or an error IQ all come back as null.
			if (result != null && result.equals("success")) {
				if (send_et != null) {
					send_et.setText(null);
					Util.hideSoftInputWindow(TogetherPostsActivity.this, send_et);
				}

				DialogUtils.showTips(
						TogetherPostsActivity.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				
				// isNeedReloadReply tells listeners of the refresh action to reload the reply
				// list.
				Intent refreshIntent = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
				refreshIntent.putExtra("isNeedReloadReply", true);
				sendBroadcast(refreshIntent);
			} else {
				DialogUtils.showTips(
						TogetherPostsActivity.this.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// xmppPreExecute runs before the state check; if the connection is not both
			// authenticated and connected, nothing is sent and null is returned.
			xm.xmppPreExecute(new XmppManager.XmppParams());

			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				TogetherPostPacket postsPacket = new TogetherPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				ForumPostsInfo postsInfo = new ForumPostsInfo();
				postsInfo.setThreadId(subjectImpl.getTheradId());
				ITogetherPostProvider postsProvider = DBHelper.getInstance().getProvider(ITogetherPostProvider.class);
				// The newest stored time for this thread is read from the local database and sent
				// along with the post.
				String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
				postsInfo.setMaxTime(maxUpdateTime);

				ForumPostInfo postInfo = new ForumPostInfo();
				// Post ID 0 is sent for a new reply, whereas the edit screen sends the existing
				// post's ID.
				postInfo.setPostId(0);
				postInfo.setThreadId(subjectImpl.getTheradId());
				postInfo.setContents(content);
				postInfo.setAttachmentids(attids);
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);
				// The collector is registered before sending so a fast reply with this packet ID
				// cannot be missed.
				collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					// Waits at most Smack's packet reply timeout; on timeout the result is null
					// and the task fails.
					response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling the collector unregisters it from the connection whether the send
					// succeeded or threw.
					if (collector != null)
						collector.cancel();
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return "success";
				}
			}
			return null;
		}
	}

	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		// postsFragment is set in initView, so attachments picked in the reply bar always reach
		// the fragment once onCreate has run.
		postsFragment.addAttTogetherPostInfoImpl(atts);
	}
}
