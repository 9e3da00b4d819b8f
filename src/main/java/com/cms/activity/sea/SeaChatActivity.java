/*
 * Hosts a one-to-one chat screen: it reads the friend and an optional message id from the
 * launching intent, builds the header and reply bar, and hands both values to a SeaChatFragment
 * that owns the message list. Text typed in the reply bar is added to the fragment and then sent
 * by a ChatSendMessageTask. Picked attachments are added to the fragment, uploaded by a
 * ChatFileUploadTask, and sent as file messages only after the upload reports success. A failed
 * send opens an error dialog whose positive button submits a friend request. onNewIntent rebuilds
 * the views for a new friend without recreating the activity.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.TitleDialog;
import com.cms.activity.sea.fragment.SeaChatFragment;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatFileUploadTask;
import com.cms.activity.sea.request.ChatSendMessageTask;
import com.cms.activity.sea.request.SubmitAddFriendTask;
import com.cms.attachment.Attachment;
import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DefaultChatErrorDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.base.widget.UIReplyBarVoiceView;
import com.cms.common.AsyncMediaPlayer;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class SeaChatActivity extends BaseFragmentActivity implements UIReplyBarView.OnSelectedAttachmentResultListener{
    private SeaChatFragment seaChatFragment;
    private SeaFirendInfoImpl seaFirendInfoImpl;
    private UIReplyBarView replyBarView;
    private FragmentManager fm;
    private AsyncMediaPlayer mediaPlay;
    private UIHeaderBarView mHeader;
    private SubmitAddFriendTask submitAddFriendTask;
    private ChatSendMessageTask chatSendMessageTask;
    private ChatFileUploadTask chatFileUploadTask;
	/**
	 * Progress dialog shared by the friend-request callbacks: onPre creates it, and onSuccess or
	 * onFail dismiss it only when it is non-null.
	 */
	private CProgressDialog dialog;
	private ViewGroup rootView;
	private TextView mTitle;
	/**
	 * Message id from the intent extra, 0 when absent, passed unchanged to the fragment's
	 * arguments.
	 */
	private int msgId;
	private UIReplyBarVoiceView voiceView;

    @Override
    protected void onResume() {
    	BaseApplication app = BaseApplication.getInstance();
    	// While the screen is in front, the application's showChatNotifyMsgId holds this friend's
    	// user id; onPause resets it to 0. This needs seaFirendInfoImpl, so onCreate must have
    	// read it first.
    	app.showChatNotifyMsgId = seaFirendInfoImpl.getFrienduserid();
        super.onResume();
    }

    @Override
    protected void onPause() {
    	BaseApplication.getInstance().showChatNotifyMsgId = 0;
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root is inflated by hand and kept so initVoiceView can later add and remove the
        // voice overlay on it.
        rootView = (ViewGroup) View.inflate(this, R.layout.activity_sea_chat, null);
        setContentView(rootView);

        fm = getSupportFragmentManager();

        mediaPlay = new AsyncMediaPlayer("ChatActivity");
        // Created once here and not again in onNewIntent, so uploads keep running across a new
        // intent. Progress goes to the fragment by message id, and only a finish tip equal to
        // "uploadOk" triggers sendAttMessage.
        chatFileUploadTask = new ChatFileUploadTask(this, new ChatFileUploadTask.OnUploadFinishListener() {
            @Override
            public void onProgress(int msgId, String tip) {
                seaChatFragment.updateItemViewPercent(msgId, tip);
            }

            @Override
            public void onFinish(SeaChatMessageInfoImpl msgInfo, String tip) {
                if (tip.equals("uploadOk")) {
                    sendAttMessage(msgInfo);
                }
            }
        });
        Intent i = getIntent();
        // The intent must carry this extra: initView and onResume dereference it, so a missing
        // extra gives null and then a NullPointerException.
        seaFirendInfoImpl = (SeaFirendInfoImpl) i.getSerializableExtra("seaFirendInfoImpl");
        msgId = i.getIntExtra("msgId", 0);
        
        initView();
        initEvent();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent. The view setup then runs
		// again, and the fragment replace swaps in a fresh fragment for the new friend.
		setIntent(intent);
        seaFirendInfoImpl = (SeaFirendInfoImpl) getIntent().getSerializableExtra(
                "seaFirendInfoImpl");
        msgId = getIntent().getIntExtra("msgId", 0);
        initView();
		initEvent();
	}

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mTitle = mHeader.getTitleTextView();
        mHeader.setTitle("与" + seaFirendInfoImpl.getDisplayUserName() + "聊天中");
        // UNSPECIFIED measuring yields the title's natural, unwrapped width. For example, a
        // 360dp-wide screen at density 2 gives 720 - 400 = 320 px, so a wider title gets middle
        // ellipsis and a drop-down icon.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTitle.measure(spec, spec);
        int measuredWidth = mTitle.getMeasuredWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
		float maxWidth = w_screen - (200 * dm.density);
        if (measuredWidth > maxWidth) {
            String name = "与" + seaFirendInfoImpl.getDisplayUserName() + "聊天中";
            mTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            mTitle.setSingleLine();
            mTitle.setText(name);
            Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala2);
            drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
            mTitle.setCompoundDrawables(null, null, drawable_n, null);
            mTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Swaps in the other drop-down icon before the dialog opens.
                    Drawable drawable_n = getResources().getDrawable(R.drawable.icon_geren_xiala1);
                    drawable_n.setBounds(0, 0, drawable_n.getMinimumWidth(), drawable_n.getMinimumHeight());
                    mTitle.setCompoundDrawables(null, null, drawable_n, null);
					ArrayList<String> strArr = new ArrayList<String>();
					// The title is split on literal '|' characters and each piece becomes one
					// dialog entry; a name without '|' gives a single entry holding the whole
					// title.
					String[] nameArr = ("与" + seaFirendInfoImpl.getDisplayUserName()+"聊天中").split("\\|");
					if (nameArr != null && nameArr.length > 0) {
						for (String name : nameArr) {
							strArr.add(name);
						}
					}
					TitleDialog dlg = new TitleDialog(getApplicationContext(), mTitle, strArr, mHeader);
					dlg.show();
				}
			});
        } else {
            mTitle.setCompoundDrawables(null, null, null, null);
        }

        replyBarView = (UIReplyBarView) findViewById(R.id.reply_content_ll);
        replyBarView.hiddenTuWenButton();
        replyBarView.setModuleType(1);
        // For friend user id 4038 the next button and reply bar are hidden and a fixed title
        // replaces the chat title.
        if (seaFirendInfoImpl.getFrienduserid() == 4038) {
            mHeader.setButtonNextVisible(false);
            mHeader.setTitle("示例小组");
            replyBarView.setVisibility(View.GONE);
        }

        initVoiceView();
        // Friend and msgId reach the fragment only through these arguments.
        Bundle b = new Bundle();
        b.putSerializable("seaFirendInfoImpl", seaFirendInfoImpl);
        b.putInt("msgId", msgId);

        seaChatFragment = new SeaChatFragment();
        seaChatFragment.setArguments(b);

        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.frg_container, seaChatFragment);
        trans.commit();
    }

	private void initVoiceView() {
		// Removing the earlier overlay keeps repeated initView calls from onNewIntent from
		// stacking voice views on the root.
		if (voiceView != null) {
			rootView.removeView(voiceView);
		}
		voiceView = new UIReplyBarVoiceView(this);
		voiceView.setVisibility(View.GONE);
		rootView.addView(voiceView);
		
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 16;
		replyParamModel.modelId = 16;

		replyBarView.setVoiceView(voiceView);
		replyBarView.setReplyParamModel(replyParamModel);
		replyBarView.setOnSelectedAttachmentResultListener(this);
		replyBarView.setOnVoiceButtonTouchListener(onVoiceButtonTouchListener);
	}

    /**
     * The listener is created when the activity object is built, but it reads mediaPlay and
     * seaChatFragment only at touch time, after onCreate has set them.
     */
    private UIReplyBarView.OnVoiceButtonTouchListener onVoiceButtonTouchListener = new UIReplyBarView.OnVoiceButtonTouchListener() {
		
		@Override
		public void onTouchUp() {
			
		}

        @Override
        public void onTouchDown() {
            //停止播放
            AsyncMediaPlayer.Command cmd = mediaPlay.getLastCommand();
            if (cmd != null) {
                seaChatFragment.animiVoiceDrawable(false, cmd.id);
            }
            mediaPlay.stop();
        }

		@Override
		public void onTouchMove() {
			
		}
	};

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
            }

            @Override
            public void onButtonNextClick(View view) {
                Intent intent = new Intent(SeaChatActivity.this, SeaChatGroupCreateQuicklyActivity.class);
                intent.putExtra("PARAM_HIM_ID", seaFirendInfoImpl.getFrienduserid());
                intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);

                startActivityForResult(intent, STARTUP_CHAT_GROUP_REQUEST_CODE);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });

        replyBarView.setOnSendBtnClickListener(new UIReplyBarView.OnSendBtnClickListener() {
            @Override
            public void onSendBtnClick(EditText v, String content) {

                // The trim check alone already rejects empty and whitespace-only input; such input
                // shows an error tip instead of sending.
                if (content.trim().length() > 0&&!content.equals("")) {
                    sendTextMessage(content);
                } else {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "发送消息不能为空");
                }
            }
        });
    }



	/**
	 * Sends an attachment message whose entry was already added by onSelectedAttachmentResult and
	 * whose file has finished uploading.
	 */
	public void sendAttMessage(final SeaChatMessageInfoImpl msgInfo) {
        final SeaChatMessageInfoImpl msgInfo1=msgInfo;
        replyBarView.setReplyEditContent(null);
        Log.e("msgType3",msgInfo.msgType+"");
        chatSendMessageTask = new ChatSendMessageTask(this, SeaChatMessageInfoImpl.MSGTYPE.TYPE_FILE, new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {
            @Override
            public void onSuccess(SeaChatMessageInfoImpl result) {
                // Clearing the percent text on success removes the upload progress shown for this
                // message id.
                seaChatFragment.updateItemViewPercent(msgInfo1.messageid, "");
                seaChatFragment.selectLastItem();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                showSendErrorDialog(errorMsg);
            }
        });

        // The task's packet id is copied onto the message and the fragment before request(), so
        // the sent entry carries the same id as the request.
        String packetid = chatSendMessageTask.getChatPacketId();

        msgInfo.packetid = packetid;
        seaChatFragment.setChatPacketId(packetid);

        chatSendMessageTask.setOriginId(msgInfo.originid);
        chatSendMessageTask.setReceiverUserId(seaFirendInfoImpl.getFrienduserid());
        // 0 marks a one-to-one message rather than a group message.
        chatSendMessageTask.setIsgroupmsg(0);
        chatSendMessageTask.request();
        seaChatFragment.notifyAdapter();
    }

    public void sendTextMessage(String content) {
        chatSendMessageTask = new ChatSendMessageTask(this, SeaChatMessageInfoImpl.MSGTYPE.TYPE_TEXT, new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {
              @Override
              public void onSuccess(SeaChatMessageInfoImpl result) {
                  seaChatFragment.selectLastItem();
              }

              @Override
              public void onFail(int errorCode, String errorMsg) {

                  showSendErrorDialog(errorMsg);

              }
          });

        replyBarView.setReplyEditContent(null);
        String packetid = chatSendMessageTask.getChatPacketId();
        // The text is added to the fragment before the request, so it shows at once; a failure
        // only opens the error dialog.
        SeaChatMessageInfoImpl msgInfo = seaChatFragment.addMessage(content);
        msgInfo.packetid = packetid;
        seaChatFragment.setChatPacketId(packetid);

        chatSendMessageTask.setMessage(content);
        chatSendMessageTask.setReceiverUserId(seaFirendInfoImpl.getFrienduserid());
        chatSendMessageTask.setIsgroupmsg(0);

        chatSendMessageTask.request();
        seaChatFragment.notifyAdapter();
    }


    /**错误消息提示框*/
    private void showSendErrorDialog(String error) {
		// The dialog's positive button passes the text it returns to submitAdd2, so a failed send
		// leads to a friend request.
		final DefaultChatErrorDialog dialog = new DefaultChatErrorDialog(this, R.style.defaultPageDialog, R.layout.chat_sendmsg_error_dialog);
		
	     
	  	dialog.setTitle("提示");
	  	dialog.setMessage(error);
	  	dialog.setPositiveButton(new DefaultChatErrorDialog.OnPositiveButtonClickListener() {
						 
					@Override
					public void onClick(String content) {
						submitAdd2(content);
					}
	  	});
	 
	  	dialog.show();
	}
    
	/** 发送好友申请，content 为附言 */
	private void submitAdd2(String content) {

        // The callbacks rely on onPre running before onSuccess or onFail, which gives them a
        // dialog to dismiss.
        submitAddFriendTask = new SubmitAddFriendTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if(dialog != null)
                	dialog.dismiss();
                
                Toast.makeText(SeaChatActivity.this, "发送申请成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPre() {
                dialog = new CProgressDialog(SeaChatActivity.this);
                dialog.setMsg("正在提交申请...");
                dialog.show();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            	if(dialog != null)
            		dialog.dismiss();

                Toast.makeText(SeaChatActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            	
            }
        });

        // The source label is fixed here; only the note text and the friend id vary per call.
        submitAddFriendTask.setSource("手机联系人");
        submitAddFriendTask.setMessagetext(content);
        submitAddFriendTask.setFriendUserId(seaFirendInfoImpl.getFrienduserid());

        submitAddFriendTask.request();
	}

    @Override
    public void onBackPressed() {

        // Back first closes an open bottom bar of the reply view. Only when nothing was closed
        // does it click the header's back button, which finishes the activity.
        boolean isClosed = replyBarView.closeBottomOpenedBar();
        if (!isClosed) {
            mHeader.getButtonPrev().performClick();
        }
    }
    
    public UIReplyBarView getReplyBarView(){
        return replyBarView;
    }
    
    /**
     * Request code that onActivityResult checks to tell the quick group-creation result apart from
     * reply-bar results.
     */
    private static final int STARTUP_CHAT_GROUP_REQUEST_CODE = 1002;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A group-creation result with a positive id opens the
        // multi-chat screen and finishes this one. A group result returns early without reaching
        // super. Any other request code goes to the reply bar and then to super.
        if (resultCode == RESULT_OK) {
            if(requestCode == STARTUP_CHAT_GROUP_REQUEST_CODE) {
                int groupId = data.getIntExtra("STARTUP_GROUP_ID", 0);
                String groupName=data.getStringExtra("STARTUP_GROUP_NAME");
                if(groupId > 0){
                    SeaChatMessageGroupInfoImpl info = new SeaChatMessageGroupInfoImpl();
                    info.messagegroupid = groupId;
                    info.messagegroupname = groupName;

                    Intent intent = new Intent(SeaChatActivity.this, SeaChatMutilActivity.class);
                    intent.putExtra("messageGroupInfoImpl", info);
                    startActivity(intent);
                    finish();
                }
                
                return;
            }
            replyBarView.onActivityResult(SeaChatActivity.this, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加附件到聊天界面中
     */
    @Override
    public void onSelectedAttachmentResult(List<Attachment> atts) {

        // A null list is ignored. Each attachment gets its file type from its extension and is
        // added to the fragment, and the returned message objects are collected for upload.
        if (atts != null) {
            final List<SeaChatMessageInfoImpl> infos = new ArrayList<SeaChatMessageInfoImpl>();

            for (Attachment att : atts) {
                att.fileType = att.parseFileType(att.fileext);
                
                SeaChatMessageInfoImpl msgInfo = seaChatFragment.addMessage(att);
                infos.add(msgInfo);
            }
            // The upload starts 1000 ms later on the reply bar's handler, after the new items have
            // been added to the fragment.
            replyBarView.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatFileUploadTask.uploadFiles(infos);	
				}
			}, 1000L);
        }
    }
    @Override
    protected void onDestroy() {
        // If the fragment returns a message from getMaxMessageInfoImpl, MsgSender sends it with
        // the refresh-chat-history action. This happens before super.onDestroy, while the fragment
        // field is still set.
        SeaChatMessageInfoImpl infoImpl = seaChatFragment.getMaxMessageInfoImpl();
        if (infoImpl != null) {
            MsgSender<SeaChatMessageInfoImpl> sender = new MsgSender<SeaChatMessageInfoImpl>(
            SeaChatActivity.this, infoImpl);
            sender.send("com.cms.sea.ACTION_REFRESH_CHAT_HISTORY_REDDOT");
        }
        super.onDestroy();
    }
}
