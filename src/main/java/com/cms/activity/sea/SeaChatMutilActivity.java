/*
 * Group chat screen for the group passed as "messageGroupInfoImpl". The activity owns the header
 * and reply bar and hosts a SeaChatMutilFragment that shows the messages. Text goes out through
 * sendTextMessage, which adds the row to the fragment and runs ChatSendMessageTask. Attachments go
 * through onSelectedAttachmentResult, then ChatFileUploadTask, then sendAttMessage once the upload
 * reports "uploadOk". onResume and onPause write the group id into
 * BaseApplication.showChatNotifyMsgId and clear it again, and onNewIntent re-runs initView and
 * initEvent for the group in the new intent.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.TitleDialog;
import com.cms.activity.sea.fragment.SeaChatMutilFragment;
import com.cms.activity.sea.msgcenter.MsgReceiver;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatFileUploadTask;
import com.cms.activity.sea.request.ChatSendMessageTask;
import com.cms.adapter.AtUsers;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.common.AsyncMediaPlayer;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊界面
 * */
public class SeaChatMutilActivity extends BaseFragmentActivity implements
		UIReplyBarView.OnSelectedAttachmentResultListener, SeaChatMutilFragment.ChangeGroupTitleListener,
		SeaChatMutilFragment.OnLoadGroupDetailCompleteListener {
	private UIReplyBarView replyBarView;
	/**
	 * Built once in onCreate; its onFinish sends the file message only when the tip equals
	 * "uploadOk".
	 */
	private ChatFileUploadTask chatFileUploadTask;
	private ChatSendMessageTask chatSendMessageTask;
	private AsyncMediaPlayer mediaPlay;
	private FragmentManager fm;
	private SeaChatMessageGroupInfoImpl messageGroupInfoImpl;
	private UIHeaderBarView mHeader;
	private SeaChatMutilFragment seaChatFragment;
	private AtUsers atUsers;
	/**
	 * Message id from the intent, 0 when absent, forwarded to the fragment through its arguments.
	 */
	private int msgId;
	private UIReplyBarVoiceView voiceView;
	private ViewGroup rootView;
	private TextView secondTitleTextView;
	private TextView mTitle;

	@Override
	protected void onResume() {
		//如果是在这个聊天界面本地通知栏收到消息，不推送消息提示
		BaseApplication app = BaseApplication.getInstance();
		// Relies on messageGroupInfoImpl having been set in onCreate or onNewIntent before the
		// screen resumes.
		app.showChatNotifyMsgId = messageGroupInfoImpl.messagegroupid;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Reset to 0 while the screen is paused, so no group is marked as on screen.
		BaseApplication.getInstance().showChatNotifyMsgId = 0;
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup) View.inflate(this, R.layout.activity_sea_chat_mutil, null);
		setContentView(rootView);
		
		this.fm = getSupportFragmentManager();
		mediaPlay = new AsyncMediaPlayer("ChatActivity");
		// Built before initView, but its callbacks only touch seaChatFragment when they fire, by
		// which time initView has assigned it.
		chatFileUploadTask = new ChatFileUploadTask(this,
				new ChatFileUploadTask.OnUploadFinishListener() {
					@Override
					public void onProgress(int msgId, String tip) {
						// Forwards the progress text to the message row with the same id.
						seaChatFragment.updateItemViewPercent(msgId, tip);
					}

					@Override
					public void onFinish(final SeaChatMessageInfoImpl msgInfo,
							String tip) {
						if (tip.equals("uploadOk")) {
							sendAttMessage(msgInfo);
						}
					}
				});

		Intent i = getIntent();
		messageGroupInfoImpl = (SeaChatMessageGroupInfoImpl) i
				.getSerializableExtra("messageGroupInfoImpl");
		this.msgId = i.getIntExtra("msgId", 0);

		initView();
		initEvent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls, here and in initView, see the
		// new group.
		setIntent(intent);

		messageGroupInfoImpl = (SeaChatMessageGroupInfoImpl) getIntent()
				.getSerializableExtra("messageGroupInfoImpl");
		this.msgId = getIntent().getIntExtra("msgId", 0);

		// 刷新replyBarView
		replyBarView.setReplyParamModel(getReplyParamModel());

		// Running initView again replaces the hosted fragment with one for the new group, and
		// initEvent registers another MsgReceiver and sets the listeners again.
		initView();
		initEvent();
	}

	private UIReplyBarView.OnVoiceButtonTouchListener onVoiceButtonTouchListener = new UIReplyBarView.OnVoiceButtonTouchListener() {

		@Override
		public void onTouchMove() {
		}

		@Override
		public void onTouchUp() {

		}

		@Override
		public void onTouchDown() {
			// Before voice input starts, playback stops and the fragment turns off the voice
			// animation for the id of the last played command.
			AsyncMediaPlayer.Command cmd = mediaPlay.getLastCommand();
			if (cmd != null) {
				seaChatFragment.animiVoiceDrawable(false, cmd.id);
			}
			mediaPlay.stop();
		}
	};

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mTitle = mHeader.getTitleTextView();
		mHeader.setTitle(messageGroupInfoImpl.messagegroupname);
		// Second title shows the member count, for example usernums 5 gives "(5人)".
		this.changeSecondTitle("("+messageGroupInfoImpl.usernums + "人)");
		
		secondTitleTextView = mHeader.getSecondTitle();
		// An UNSPECIFIED measure gives the title's natural width with no parent limit.
		int w = View.MeasureSpec.makeMeasureSpec (0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec (0, View.MeasureSpec.UNSPECIFIED);
		mTitle.measure(w, h);
		int measuredWidth = mTitle.getMeasuredWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
        int w_screen = dm.widthPixels; 
        float density = dm.density; 
        // The width left for the title is the screen width minus 200dp, for example 1080 px at
        // density 3 gives 1080 - 600 = 480 px.
        float maxWidth = (w_screen - 200*density); 
        // A title that is too wide is cut in the middle onto one line and gets a dropdown icon;
        // tapping the title or second title then opens the full name in a TitleDialog, otherwise
        // the icon is removed.
        if(measuredWidth > maxWidth) {
        	String name = messageGroupInfoImpl.messagegroupname;
        	mTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        	mTitle.setSingleLine();
        	mTitle.setText(name);
        	Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
    		drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
    		secondTitleTextView.setCompoundDrawables(null, null, drawable_n, null);
    		
    		View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switches the icon to the xiala1 drawable when the dialog opens.
					Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala1);
		    		drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
		    		secondTitleTextView.setCompoundDrawables(null, null, drawable_n, null);
		    		
		    		 ArrayList<String> strArr = new ArrayList<String>();
		    		 // The group name plus the second title text is split on "|" and each piece
		    		 // becomes one dialog row, for example "A|B" and "(5人)" give "A" and "B(5人)".
		    		 String name = messageGroupInfoImpl.messagegroupname + secondTitleTextView.getText().toString();
					 String[] nameArr = name.split("\\|");
			        if(nameArr != null && nameArr.length > 0){
			        	for(String sName : nameArr){
			        		strArr.add(sName);
				        } 
			        }
			        TitleDialog dlg = new TitleDialog(SeaChatMutilActivity.this.getApplicationContext(), secondTitleTextView, strArr, mHeader);
			        dlg.show();
				}
			};
			
			mTitle.setOnClickListener(onClickListener);
			
			secondTitleTextView.setOnClickListener(onClickListener);
        }else{
        	secondTitleTextView.setCompoundDrawables(null, null, null, null);
        }
		
		this.replyBarView = (UIReplyBarView) this.findViewById(R.id.reply_content_ll);
		replyBarView.hiddenTuWenButton();
		replyBarView.setModuleType(1);
		
		initVoiceView();
		// The fragment gets the group and msgId through its arguments, and replace swaps out any
		// fragment left in the container by an earlier call.
		Bundle b = new Bundle();
		b.putSerializable("messageGroupInfoImpl", this.messageGroupInfoImpl);
		b.putInt("msgId", this.msgId);
		seaChatFragment = new SeaChatMutilFragment();
		seaChatFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.frg_container, seaChatFragment);
		trans.commit();
	}
	
	private void initVoiceView() {
		// Removes the voice view added by an earlier call, so repeated initView calls keep only
		// one in the root.
		if (voiceView != null) {
			rootView.removeView(voiceView);
		}
		voiceView = new UIReplyBarVoiceView(this);
		voiceView.setVisibility(View.GONE);
		// Added to the root hidden; the reply bar receives it through setVoiceView.
		rootView.addView(voiceView);

		replyBarView.setAtEnable(true);
		replyBarView.setVoiceView(voiceView);
		replyBarView.setReplyParamModel(getReplyParamModel());
		replyBarView.setAllowAtModule(AtUsers.Modules.SEAGROUPCHAT);
		replyBarView.setOnSelectedAttachmentResultListener(this);
		replyBarView.setOnVoiceButtonTouchListener(onVoiceButtonTouchListener);
	}

	private UIReplyBarView.ReplyParamModel getReplyParamModel() {
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 16;
		replyParamModel.modelId = 16L;
		// The data id is the group id; the other two values are fixed.
		replyParamModel.dataId = messageGroupInfoImpl.messagegroupid;
		return replyParamModel;
	}

	private void initEvent() {
		List<String> actions = new ArrayList<String>();
		// A refresh broadcast with type 1 sets the header title from its extraData string, and a
		// quiet-group broadcast closes this screen.
		actions.add("com.cms.sea.ACTION_REFRESH_MUTILCHAT_ACTIVITY");
		actions.add("com.cms.sea.ACTION_REFRESH_QUIET_GROUP");
		new MsgReceiver(this, new MsgReceiver.OnMsgReceivedListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.cms.sea.ACTION_REFRESH_MUTILCHAT_ACTIVITY")) {
					Serializable info = intent.getSerializableExtra("extraData");
					int type = intent.getIntExtra("type", 0);
					// Refresh broadcasts of any other type change nothing.
					if (type == 1) {
						mHeader.setTitle((String) info);
					}
					
				}else if(action.equals("com.cms.sea.ACTION_REFRESH_QUIET_GROUP")){
					finish();
				}

			}
		}).regist(actions);

		// 顶部按钮点击事件
		this.mHeader
				.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
					@Override
					public void onButtonPrevClick(View view) {
						SeaChatMutilActivity.this.finish();
					}

					@Override
					public void onButtonNextClick(View view) {
					}

					// The last header button opens the member list for this group.
					@Override
					public void onButtonLastClick(View view) {
						Intent intent = new Intent();
						intent.setClass(SeaChatMutilActivity.this,SeaChatGroupUsersActivity.class);
						intent.putExtra("GROUP_INFO", messageGroupInfoImpl);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					}

				});

		this.replyBarView
				.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {

					@Override
					public void onSendBtnClick(EditText v, String content) {
						// Content that trims to nothing, such as "  ", is not sent; a tip appears
						// instead.
						if (content.trim().length() > 0
								&& !content.equals("")) {
							SeaChatMutilActivity.this.sendTextMessage(content);
						} else {
							DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "发送消息不能为空");
						}
					}
				});

	}
	
	public void sendAttMessage(final SeaChatMessageInfoImpl msgInfo) {
		// Clears the input before the file message is sent.
		replyBarView.setReplyEditContent(null);
		this.chatSendMessageTask = new ChatSendMessageTask(SeaChatMutilActivity.this,
				SeaChatMessageInfoImpl.MSGTYPE.TYPE_FILE,new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {
					@Override
					public void onSuccess(SeaChatMessageInfoImpl returnData) {
						seaChatFragment.updateItemViewPercent(msgInfo.messageid, "成功");
						seaChatFragment.selectLastItem();
					}
				});
		// The task's packet id is written into the message and the fragment before the request is
		// made.
		String packetid = chatSendMessageTask.getChatPacketId();
		msgInfo.packetid = packetid;
		seaChatFragment.setChatPacketId(packetid);
		
		// File messages are sent by the uploaded origin id, with the group id as receiver and
		// isgroupmsg 1.
		chatSendMessageTask.setOriginId(msgInfo.originid);
		chatSendMessageTask.setReceiverUserId(messageGroupInfoImpl.messagegroupid);
		chatSendMessageTask.setIsgroupmsg(1);
		this.chatSendMessageTask.request();
	}

	public void sendTextMessage(String content) {
		chatSendMessageTask = new ChatSendMessageTask(
				SeaChatMutilActivity.this, SeaChatMessageInfoImpl.MSGTYPE.TYPE_TEXT,
				new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {
					@Override
					public void onSuccess(SeaChatMessageInfoImpl returnData) {
						seaChatFragment.selectLastItem();
					}
				});
		replyBarView.setReplyEditContent(null);

		String packetid = chatSendMessageTask.getChatPacketId();
		// The row is added to the fragment before the request is sent.
		SeaChatMessageInfoImpl msgInfo = seaChatFragment.addMessage(content);
		msgInfo.packetid = packetid;
		seaChatFragment.setChatPacketId(packetid);
		
		chatSendMessageTask.setMessage(content);
		chatSendMessageTask.setReceiverUserId(messageGroupInfoImpl.messagegroupid);
		chatSendMessageTask.setIsgroupmsg(1);
		chatSendMessageTask.request();
	}

	public UIReplyBarView getReplyBarView() {
		return replyBarView;
	}

	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		if (atts != null) {
			final List<SeaChatMessageInfoImpl> infos = new ArrayList<SeaChatMessageInfoImpl>();
			for (Attachment att : atts) {
				// File type is derived from the extension before each attachment becomes a row.
				att.fileType = att.parseFileType(att.fileext);
				SeaChatMessageInfoImpl infoImpl = seaChatFragment.addMessage(att);
				infos.add(infoImpl);
			}

			// Uploading starts 1000 ms after the rows are added, using the list of rows just
			// created.
			replyBarView.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatFileUploadTask.uploadFiles(infos);
				}
			}, 1000);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes any open bottom panel; only when none was open does it click the
		// header back button, which finishes.
		if (!replyBarView.closeBottomOpenedBar()) {
			mHeader.getButtonPrev().performClick();
		}
	}

	@Override
	protected void onDestroy() {
		// Broadcasts the newest message on the refresh-red-dot action; this needs seaChatFragment,
		// which initView always assigns.
		SeaChatMessageInfoImpl infoImpl = seaChatFragment.getMaxMessageInfoImpl();
		if(infoImpl != null){
			MsgSender<SeaChatMessageInfoImpl> msgSender = new MsgSender<SeaChatMessageInfoImpl>(this, infoImpl);
			msgSender.send("com.cms.sea.ACTION_REFRESH_CHAT_HISTORY_REDDOT");  
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reply bar sees every result first, then the superclass.
		replyBarView.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void changeTitle(String title) {
		mHeader.setTitle(title);
	}

	@Override
	public void changeSecondTitle(String title) {
		mHeader.setSecondTitle(title);
	}

	@Override
	public void changeNum(int num) {
		// Only the stored count changes; the header text is updated through changeSecondTitle.
		this.messageGroupInfoImpl.usernums = num;
	}

	@Override
	public void onLoadGroupDetailComplete(
			ArrayList<SeaChatMessageGroupUserInfoImpl> gusers) {
		// The @ list is rebuilt only when there are members; a null or empty list leaves the
		// previous one in place.
		if (gusers != null && gusers.size() > 0) {
			atUsers = new AtUsers(replyBarView);
			atUsers.set(AtUsers.Modules.SEAGROUPCHAT, gusers);
		}
	}

}
