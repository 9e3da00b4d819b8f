/*
 * Shows the posts of one society thread and lets the user send a text reply from a reply bar at
 * the bottom. The thread arrives as the serializable extra DATA and is handed to a
 * SocietyPostsFragment. The reply bar is hidden when the current society user's isnotreply flag is
 * 1. Each send runs a SocietyPostsTask on ThreadUtils.DUAL_THREAD_EXECUTOR. The task posts a SET
 * IQ over the shared XMPP connection and waits for the matching reply; on success it clears the
 * input and broadcasts a refresh. Attachments picked in the reply bar go to the fragment, and
 * reply-permission changes from the base class show or hide the bar again.
 */
package com.cms.activity.activity_society;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.activity.fragment.ForumPostsFragment;
import com.cms.activity.fragment.SocietyPostsFragment;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.db.model.enums.EnumClients;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SocietyPostPacket;
import com.cms.xmpp.packet.model.SocietyPostInfo;
import com.cms.xmpp.packet.model.SocietyPostsInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SocietyPostListActivity extends SocietyBaseActivity implements UIReplyBarView.OnSelectedAttachmentResultListener{

	private ViewGroup rootView;
	private FragmentManager fm;
	private SocietyThreadInfoImpl threadImpl;
	private UIReplyBarView sendReplyView;
	private EditText send_et;
	/**
	 * Key used both for the incoming intent extra and for the fragment's argument bundle, so the
	 * fragment reads the thread under the same name.
	 */
	public static final String DATA = "subjectImpl";
	/**
	 * Only the latest send task is kept; each submit overwrites it, so onDestroy can cancel and
	 * dismiss only the most recent one.
	 */
	private SocietyPostsTask threadPostsTask;
	public final static int REFRESHTYPE_DOWN = 0;
	public final static int REFRESHTYPE_UP = 1;
	/**
	 * Snapshot taken once in onCreate; a null value is treated as replies allowed in initView.
	 */
	private SocietyUserInfo myInfo;
	private UIHeaderBarView mHeader;
	private SocietyPostsFragment postsFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) View.inflate(this,
				R.layout.activity_society_note_list, null);
		setContentView(rootView);
		
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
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
		fm = getSupportFragmentManager();
		// threadImpl must not be null here, because initView reads its title straight away.
		threadImpl = (SocietyThreadInfoImpl) getIntent().getSerializableExtra(DATA);
		myInfo = BaseApplication.societyUserInfo;
		initView();
		initEvents();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(threadImpl.getTitle());
		Bundle b = new Bundle();
		b.putSerializable(SocietyPostListActivity.DATA, threadImpl);
		postsFragment = new SocietyPostsFragment();
		postsFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		// The fragment is added into posts_ll with the thread in its arguments, so it gets the
		// same object this activity uses for thread id and society id.
		trans.add(R.id.posts_ll, postsFragment);
		trans.commit();
		
		sendReplyView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
		
		// Only an isnotreply value of exactly 1 hides the bar; with a null user or any other
		// value, a hidden voice view is attached to the root view and the bar is wired up.
		if(myInfo != null && myInfo.getIsnotreply() == 1){
			sendReplyView.setVisibility(View.GONE);
		} else {
			// 发送回复语音View
			UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(this);
			voiceView.setVisibility(View.GONE);
			rootView.addView(voiceView);
			
			// 回复内容
			UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
			// These values are passed to the reply bar as they stand.
			replyParamModel.intentFrom = 19;
			replyParamModel.modelId = 0;
			
			sendReplyView.setOnSelectedAttachmentResultListener(this);
			sendReplyView.setVoiceView(voiceView);
			sendReplyView.setReplyParamModel(replyParamModel);
		}
		
	}

	private void initEvents() {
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
		sendReplyView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
			
			@Override
			public void onSendBtnClick(EditText v, String content) {
				// The EditText is kept so onPostExecute can clear it and hide the keyboard once
				// the server accepts the reply.
				send_et = v;
				submitReply(content);
			}
		});
	}
	
	/**
	 * 提交回复
	 * 
	 */
	public void submitReply(String content) {
		threadPostsTask = new SocietyPostsTask(content);
		threadPostsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		// The pending send is cancelled and its progress dialog dismissed whenever the activity
		// is destroyed.
		if (threadPostsTask != null) {
			threadPostsTask.cancel(true);
			if (threadPostsTask.dialog != null) {
				threadPostsTask.dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forwarded first so the reply bar can take results from pickers it started itself.
		sendReplyView.onActivityResult(this, requestCode, resultCode, intent);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		// Relies on postsFragment having been created in initView, which always runs in onCreate.
		postsFragment.addAttSocietyPostInfoImpl(atts);
	}
	
	/**
	 * The execute parameters are unused; the reply text comes in through the constructor, and the
	 * Boolean result tells onPostExecute whether the server accepted it.
	 */
	class SocietyPostsTask extends AsyncTask<String, Void, Boolean> {
		private PacketCollector collector;
		private String content;
		private CProgressDialog dialog;
		
		public SocietyPostsTask(String content){
			this.content = content;
		}
		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(SocietyPostListActivity.this, collector);
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			XmppManager xm = XmppManager.getInstance();
			// The prepare step runs before the checks; if the session is not both authenticated
			// and connected, nothing is sent and the task returns false.
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected()) {
				final XMPPConnection conn = xm.getConnection();
				SocietyPostPacket postsPacket = new SocietyPostPacket();
				postsPacket.setType(IQ.IqType.SET);
				SocietyPostsInfo threadInfo = new SocietyPostsInfo();
				// isadd set to 1 with a single post that carries the text, the thread id and the
				// Android client value.
				threadInfo.setIsadd(1);
				SocietyPostInfo postInfo = new SocietyPostInfo();
				postInfo.setContents(content);
				postInfo.setThreadid(threadImpl.getThreadid());
				postInfo.setClient(EnumClients.android.getValue());
				threadInfo.addPost(postInfo);
				postsPacket.addItem(threadInfo);
				IQ response = null;
				// The collector is created before sending, so a reply that arrives immediately is
				// still matched by packet id.
				collector = conn.createPacketCollector(new PacketIDFilter(postsPacket.getPacketID()));
				try {
					conn.sendPacket(postsPacket);
					// 在timeout毫秒内等待知道请求结果返回
					response = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally releases the collector after a reply, a timeout or an
					// exception.
					if (collector != null)
						collector.cancel();
				}

				// A null response means a timeout or a caught exception; success needs a reply
				// that is not of type ERROR.
				if (response != null && response.getType() != IQ.IqType.ERROR) {
					return true;
				}
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog closes on both outcomes before any tip is shown.
			dialog.dismiss();
			if(result) {
				if (send_et != null) {
					send_et.setText(null);
					Util.hideSoftInputWindow(SocietyPostListActivity.this, send_et);
				}
				
				DialogUtils.showTips(SocietyPostListActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The broadcast uses ForumPostsFragment's action with isNeedReloadReply set to
				// true, so listening screens reload their replies.
				Intent i = new Intent(ForumPostsFragment.ACTION_FORUM_POSTS_REFRESH);
				i.putExtra("isNeedReloadReply", true);
				sendBroadcast(i);
				
			}else{
				
				DialogUtils.showTips(SocietyPostListActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			
			super.onPostExecute(result);
		}
	}

	/**
	 * false only hides the bar; true shows it and rewires it, attaching a new hidden voice view to
	 * rootView on each call.
	 */
	public void setReplyBarVisible(boolean flag) {
		if(!flag) {
			sendReplyView.setVisibility(View.GONE);
		} else {
			sendReplyView.setVisibility(View.VISIBLE);
			// 发送回复语音View
			UIReplyBarVoiceView voiceView = new UIReplyBarVoiceView(this);
			voiceView.setVisibility(View.GONE);
			rootView.addView(voiceView);
			
			// 回复内容
			UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
			replyParamModel.intentFrom = 19;
			replyParamModel.modelId = 0;
			
			sendReplyView.setOnSelectedAttachmentResultListener(this);
			sendReplyView.setVoiceView(voiceView);
			sendReplyView.setReplyParamModel(replyParamModel);
		}
	}

	@Override
	protected int getSocietyId() {
		// Returns 0 when no thread was passed in.
		return threadImpl == null ? 0 : threadImpl.getSocietyid();
	}
	
	@Override
	protected OnReplyStateChangeListener getListener() {
		return new OnReplyStateChangeListener() {
			
			@Override
			public void onOnReplyStateChangeListener() {
				// Reads the shared BaseApplication user directly rather than the myInfo snapshot;
				// replies are allowed only when isnotreply is 0.
				boolean replyAllowed = BaseApplication.societyUserInfo.getIsnotreply() == 0?true:false;
				setReplyBarVisible(replyAllowed);
				if(postsFragment != null){
					postsFragment.changeReplyState(replyAllowed);
				}
			}
		};
	}
}
