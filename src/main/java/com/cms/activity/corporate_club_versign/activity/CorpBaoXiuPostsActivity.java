/*
 * Shows one repair-request subject, with its posts rendered by CorpBaoXiuPostsFragment, and lets
 * the user post replies from a reply bar. The subject comes in the "subjectImpl" intent extra and
 * is handed on to the fragment in its arguments. A reply from the send button, or from a result
 * with request code 119, goes through submitReply, which runs ForumPostsTask on
 * ThreadUtils.DUAL_THREAD_EXECUTOR. The task sends an XMPP IQ SET and waits for the reply with the
 * same packet ID. On success the input is cleared and a refresh broadcast is sent; both back paths
 * ask for confirmation while an upload is running.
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
import com.cms.activity.corporate_club_versign.fragment.CorpBaoXiuPostsFragment;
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
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.db.provider.CorpBaoXiuPostProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpBaoXiuPostPacket;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 报修主题查看
 * 
 */
public class CorpBaoXiuPostsActivity extends BaseFragmentActivity
		implements UIReplyBarView.OnSelectedAttachmentResultListener {

	private UIHeaderBarView mHeader;
	private ViewGroup rootView;

	private UIReplyBarView sendReplyView;

	private ForumPostsTask forumPostsTask;

	private FragmentManager fm;
	private CorpBaoXiuPostsFragment postsFragment;
	/**
	 * Read from the intent in onCreate; initView calls getTitle on it and doInBackground reads its
	 * thread id, so it must be present.
	 */
	private CorpBaoXiuSubjectInfoImpl subjectImpl;
	/**
	 * Captured on each send-button click so onPostExecute can clear it and hide the keyboard; it
	 * stays null for replies that come only through onActivityResult.
	 */
	private EditText send_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) View.inflate(this,
				R.layout.activity_forum_posts, null);
		setContentView(rootView);
		fm = getSupportFragmentManager();

		subjectImpl = (CorpBaoXiuSubjectInfoImpl) getIntent()
				.getSerializableExtra("subjectImpl");

		// When the receiver reports lock type 2, the app-lock need is turned off; onResume turns
		// it back on.
		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {

			@Override
			public void onLockApp(int lockType) {
				if (lockType == 2) {
					setNeedLockApp(false);
				}
			}
		});
		// initView must run first, because initEvents attaches listeners to mHeader and
		// sendReplyView, which initView assigns.
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(subjectImpl.getTitle());

		Bundle b = new Bundle();
		b.putSerializable("subjectImpl", subjectImpl);
		postsFragment = new CorpBaoXiuPostsFragment();
		postsFragment.setArguments(b);

		FragmentTransaction trans = fm.beginTransaction();
		// The fragment fills posts_ll; the back button and onSelectedAttachmentResult both rely on
		// postsFragment set here.
		trans.add(R.id.posts_ll, postsFragment);
		trans.commit();

		sendReplyView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
		// The voice view is created hidden, added to the root layout, then handed to the reply
		// bar.
		UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(this);
		voiceView.setVisibility(View.GONE);
		rootView.addView(voiceView);
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		// intentFrom 14 and modelId 0 are passed to the reply bar as they are.
		replyParamModel.intentFrom = 14;
		replyParamModel.modelId = 0;
		sendReplyView.setOnSelectedAttachmentResultListener(this);
		sendReplyView.setVoiceView(voiceView);
		sendReplyView.setReplyParamModel(replyParamModel);
	}

	/**
	 * 各种事件的监听处理
	 */
	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// postsFragment is assigned in initView, so this branch is the normal path; the
				// fallback below uses a different enter animation.
				if (postsFragment != null) {
					boolean f = postsFragment.hasFileIsUplading();
					// While the fragment reports an upload, a confirmation dialog is shown and the
					// screen finishes only from its submit button.
					if (f) {
						String title = "提示信息";
						String content = "正在上传文件，确定要退出吗?";
						DialogTitleWithContent
								.getInstance(title, content,
										new DialogTitleWithContent.OnSubmitClickListener() {
											@Override
											public void onSubmitClick() {
												finish();
												overridePendingTransition(
														R.anim.in_from_left_half,
														R.anim.out_of_right);
											}
										})
								.show(CorpBaoXiuPostsActivity.this
										.getSupportFragmentManager(),
										"showAlerDialogWhenUploadFile");
						return;
					}
					finish();
					overridePendingTransition(R.anim.in_from_left_half,
							R.anim.out_of_right);
					return;
				}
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

		sendReplyView
				.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
					@Override
					public void onSendBtnClick(EditText et, String content) {
						send_et = et;
						submitReply(content, null);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back presses go through the header's back button so both ways out share the upload
		// confirmation.
		mHeader.getButtonPrev().performClick();
	}

	/**
	 * 提交回复信息
	 * 
	 * @param contents
	 * @param attids
	 */
	public void submitReply(String contents, String attids) {
		// Each call replaces the field, so onDestroy can cancel only the most recent task.
		forumPostsTask = new ForumPostsTask(contents, attids);
		forumPostsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	class ForumPostsTask extends AsyncTask<String, Void, String> {
		private PacketCollector collector;

		private String content;
		private CProgressDialog dialog;
		String attids;

		public ForumPostsTask(String content, String attids) {
			this.content = content;
			this.attids = attids;
		}

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(CorpBaoXiuPostsActivity.this,
					collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// "success" comes only from doInBackground when a non-error IQ arrived; null covers no
			// connection, timeout and error replies.
			if (result != null && result.equals("success")) {
				if (send_et != null) {
					send_et.setText(null);
					Util.hideSoftInputWindow(CorpBaoXiuPostsActivity.this,
							send_et);
				}

				DialogUtils.showTips(CorpBaoXiuPostsActivity.this.getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// Uses ForumPostsFragment's refresh action, with isBaoXiuReloadReply set to true.
				Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
				i.putExtra("isBaoXiuReloadReply", true);
				CorpBaoXiuPostsActivity.this.sendBroadcast(i);
			} else {
				DialogUtils.showTips(CorpBaoXiuPostsActivity.this.getWindow()
						.getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// Runs before the checks below; if the connection is not both authenticated and
			// connected, the task returns null and shows the failure tip.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				XMPPConnection conn = xm.getConnection();
				CorpBaoXiuPostPacket postsPacket = new CorpBaoXiuPostPacket();
				postsPacket.setType(IQ.IqType.SET);

				ForumPostsInfo postsInfo = new ForumPostsInfo();
				postsInfo.setThreadId(subjectImpl.getTheradId());
				CorpBaoXiuPostProviderImpl postsProvider = new CorpBaoXiuPostProviderImpl();
				// maxTime is whatever the local post provider returns for this thread id.
				String maxUpdateTime = postsProvider.getMaxTime(subjectImpl
						.getTheradId());
				postsInfo.setMaxTime(maxUpdateTime);

				ForumPostInfo postInfo = new ForumPostInfo();
				// Post id 0 is sent along with the thread id, while the edit screen sends the
				// existing post's id.
				postInfo.setPostId(0);
				postInfo.setThreadId(subjectImpl.getTheradId());
				postInfo.setContents(content);
				postInfo.setAttachmentids(attids);
				postsInfo.add(postInfo);
				postsPacket.addItem(postsInfo);

				// The collector matches on this packet's ID and is created before sending, so the
				// reply cannot arrive unseen.
				collector = conn.createPacketCollector(new PacketIDFilter(
						postsPacket.getPacketID()));

				IQ response = null;
				try {
					conn.sendPacket(postsPacket);
					// nextResult returns null when the reply timeout passes, which leads to the
					// failure path.
					response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (collector != null) {
						// Cancelling unregisters the collector from the connection on every path,
						// including exceptions.
						collector.cancel();
					}
				}
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return "success";
				}
			}
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setNeedLockApp(true);
	}

	@Override
	protected void onDestroy() {
		// Only a finishing activity cancels the task; a destroy that is not finishing leaves it
		// running.
		if (isFinishing()) {
			if (forumPostsTask != null) {
				forumPostsTask.cancel(true);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 119 with RESULT_OK submits the returned "content" and "attids"; any other
		// code goes to the reply bar.
		if (requestCode == 119) {
			if (resultCode == RESULT_OK) {
				String content = data.getStringExtra("content");
				String attIds = data.getStringExtra("attids");
				submitReply(content, attIds);
			}
		} else {
			sendReplyView.onActivityResult(this, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		// Attachments picked in the reply bar are passed on to the posts fragment.
		postsFragment.addAttCorpBaoXiuPostInfoImpl(atts);
	}
}
