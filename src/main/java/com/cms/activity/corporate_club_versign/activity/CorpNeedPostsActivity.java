/*
 * Shows the posts of one subject thread and lets the user add a reply to it. The subject arrives
 * as a serialized intent extra. It is passed to a CorpNeedPostsFragment that lists the posts, and
 * it also supplies the header title and the thread id. A reply typed in the reply bar, or one
 * returned from another screen under request code 119, goes to submitReply. That method runs
 * ForumPostsTask, which sends an XMPP IQ SET and waits for the answer. On success the input box is
 * cleared and a refresh broadcast tells the posts list to reload.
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
import com.cms.activity.corporate_club_versign.fragment.CorpNeedPostsFragment;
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
import com.cms.db.model.CorpNeedSubjectInfoImpl;
import com.cms.db.provider.CorpNeedPostProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpNeedPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpNeedPostsActivity extends BaseFragmentActivity implements UIReplyBarView.OnSelectedAttachmentResultListener{

	/**
	 * Holds the most recently started reply task so onDestroy can cancel it when the activity is
	 * finishing. Each submit overwrites it, so only the newest task can be cancelled.
	 */
	private ForumPostsTask forumPostsTask;
	
	private CorpNeedSubjectInfoImpl subjectImpl;

	private UIHeaderBarView mHeader;
	
	private UIReplyBarView sendReplyView;
	
	/**
	 * Only the send-button callback sets this, and it stays null until the first send there. A
	 * reply that arrives through onActivityResult does not change it.
	 */
	private EditText send_et;

	private CorpNeedPostsFragment postsFragment;
	
	private ViewGroup rootView;
	
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) View.inflate(this, R.layout.activity_forum_posts,
				null);
		setContentView(rootView);
		fm = getSupportFragmentManager();
		// Must be present, because initView and the reply task read it without a null check.
		subjectImpl = (CorpNeedSubjectInfoImpl) getIntent().getSerializableExtra("subjectImpl");
		// A lock broadcast of type 2 turns the app-lock check off, and onResume turns it back on
		// each time the activity comes to the foreground.
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int type) {
				if (type == 2) {
					setNeedLockApp(false);
				}
			}
		});
		// initView must run first so that mHeader and sendReplyView exist when initEvents attaches
		// listeners to them.
		initView();
		initEvents();
	}

	
	private void initView() {
		//Title
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(subjectImpl.getTitle());
		
		//PostsFragment
		Bundle b = new Bundle();
		// The fragment receives the same subject, under the same key, that this activity was
		// started with.
		b.putSerializable("subjectImpl", subjectImpl);
		postsFragment = new CorpNeedPostsFragment();
		postsFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.posts_ll, postsFragment);
		trans.commit();
		
		//send Posts
		sendReplyView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
		sendReplyView.setTuWenEtHint("请输入文字");
		sendReplyView.setReplyCommentCanSendSms(false);
		
		// The voice panel starts hidden and is attached to the root layout, then handed to the
		// reply bar through setVoiceView.
		UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(this);
		voiceView.setVisibility(View.GONE);
		rootView.addView(voiceView);
		
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 14;
		replyParamModel.modelId = 0;
		// Attachments picked in the reply bar come back through onSelectedAttachmentResult, which
		// passes them on to the posts fragment.
		sendReplyView.setOnSelectedAttachmentResultListener(this);
		sendReplyView.setVoiceView(voiceView);
		sendReplyView.setReplyParamModel(replyParamModel);
		
	}
	
	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View button) {
				// Leaving asks for confirmation only while the fragment reports an upload in
				// progress; otherwise the activity finishes at once. The branch with no fragment
				// uses a different enter animation from the other two exits.
				if (postsFragment != null) {
					boolean f = postsFragment.hasFileIsUplading();
					if (f) {
						DialogTitleWithContent.getInstance("提示信息", "正在上传文件，确定要退出吗?", new DialogTitleWithContent.OnSubmitClickListener() {
							@Override
							public void onSubmitClick() {
								CorpNeedPostsActivity.this.finish();
								CorpNeedPostsActivity.this.overridePendingTransition(com.cms.activity.R.anim.in_from_left_half, com.cms.activity.R.anim.out_of_right);
							}
						}).show(CorpNeedPostsActivity.this.getSupportFragmentManager(), "showAlerDialogWhenUploadFile");
					} else {
						CorpNeedPostsActivity.this.finish();
						CorpNeedPostsActivity.this.overridePendingTransition(com.cms.activity.R.anim.in_from_left_half, com.cms.activity.R.anim.out_of_right);
					}
				} else {
					CorpNeedPostsActivity.this.finish();
					CorpNeedPostsActivity.this.overridePendingTransition(com.cms.activity.R.anim.none, com.cms.activity.R.anim.out_of_right);
				}
			}
			@Override
			public void onButtonNextClick(View button) {
			}
			@Override
			public void onButtonLastClick(View button) {

			}
		});


		sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
			@Override
			public void onSendBtnClick(EditText v, String content) {
				send_et = v;
				submitReply(content, null);
			}
		});
	}
	
	

	@Override
	public void onBackPressed() {
		// Back is routed through the header's back button, so the upload confirmation also applies
		// to the hardware back key.
		mHeader.getButtonPrev().performClick();
	}
	
	public void submitReply(String content, String attids) {
		forumPostsTask = new ForumPostsTask(content, attids);
		forumPostsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNeedLockApp(true);
	}

	@Override
	protected void onDestroy() {
		// The task is cancelled only on a real finish, not when the activity is destroyed while it
		// is not finishing.
		if (isFinishing()) {
			if (forumPostsTask != null) forumPostsTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 119 carries a finished reply in its content and attids extras, which is
		// posted directly; a cancelled 119 result is ignored. Any other request code is handed to
		// the reply bar.
		if (requestCode == 119) {
			if (resultCode == RESULT_OK) {
				String content = intent.getStringExtra("content");
				String attIds = intent.getStringExtra("attids");
				submitReply(content, attIds);
			}
		} else {
			sendReplyView.onActivityResult(this, requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Posts one reply. onPreExecute shows a progress dialog, doInBackground sends the packet and
	 * returns "success" or null, and onPostExecute reports the outcome on the UI thread.
	 */
	class ForumPostsTask extends AsyncTask<String, Void, String> {
		private String content;
		private CProgressDialog dialog;
		private PacketCollector collector;
		String attids;
		
		public ForumPostsTask(String content, String attids) {
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpNeedPostsActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Any result other than "success" shows the failure tip. That includes null from a
			// missing session, an error reply or a timeout.
			if (result != null && result.equals("success")) {
				if (send_et != null) {
					send_et.setText(null);
					Util.hideSoftInputWindow(CorpNeedPostsActivity.this, send_et);
				}
				DialogUtils.showTips(CorpNeedPostsActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// 通知刷新
				Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
				i.putExtra("isNeedReloadReply", true);
				sendBroadcast(i);
			} else {
				DialogUtils.showTips(CorpNeedPostsActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());

			// The session is checked only after xmppPreExecute. Without an authenticated,
			// connected session nothing is sent and null is returned.
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpNeedPostPacket postsPacket = new CorpNeedPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				
				ForumPostsInfo postsInfo = new ForumPostsInfo();
				postsInfo.setThreadId(subjectImpl.getTheradId());
				// 最大时间
				CorpNeedPostProviderImpl postsProvider = new CorpNeedPostProviderImpl();
				// maxTime is the newest time the local provider has stored for this thread.
				String maxUpdateTime = postsProvider.getMaxTime(subjectImpl.getTheradId());
				postsInfo.setMaxTime(maxUpdateTime);
				// 回帖内容
				ForumPostInfo postInfo = new ForumPostInfo();
				// A new reply is sent with post id 0 plus the thread id, whereas the edit screen
				// sends the existing post's id.
				postInfo.setPostId(0);
				postInfo.setThreadId(subjectImpl.getTheradId());
				postInfo.setContents(content);
				postInfo.setAttachmentids(attids);
				
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);

				// The collector matches only packets carrying this request's id, which pairs the
				// answer with this send. The finally block cancels it whether sending succeeds,
				// throws or times out.
				collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				IQ response = null;
				try {
					try {
						conn.sendPacket(postsPacket);
						// nextResult waits up to the configured reply timeout and yields null if
						// nothing arrives. An exception while sending is printed and also leaves
						// response null.
						response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					if (collector != null) collector.cancel();
				}
				// Success requires a reply whose type is not ERROR.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return "success";
				}
			}
			return null;
		}
	}
	
	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		postsFragment.addAttCorpNeedPostInfoImpl(atts);
	}

}
