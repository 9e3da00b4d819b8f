/*
 * Lets the user pick a message group and share text or files into it as a group chat message. When
 * the intent carries a share source, the header's last button is labelled for sharing and calls
 * share(). Text gets a share marker in front and is sent directly. Files go through the reply bar
 * and are uploaded by ChatFileUploadTask, and an upload that finishes with "uploadOk" is sent as a
 * file message. The target group is read from SeaGroupsFragment at send time, and a successful
 * send closes the screen.
 */
package com.cms.activity.sea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_share.ShareBaseActivity;
import com.cms.activity.activity_share.ShareSeaFriendsActivity;
import com.cms.activity.sea.fragment.SeaGroupsFragment;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatFileUploadTask;
import com.cms.activity.sea.request.ChatSendMessageTask;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class SeaGroupsActivity extends BaseFragmentActivity implements
		UIReplyBarView.OnSelectedAttachmentResultListener {

	private UIHeaderBarView mHeader;
	private UIReplyBarView replyBarView;
	private View rootView;
	private FragmentManager fm;
	private SeaGroupsFragment seaGroupsFragment;
	private SharedPreferencesUtils sharedPrefsUtils;
	/**
	 * Created once in intView; its finish callback dismisses the progress dialog and forwards
	 * successful uploads to sendAttMessage.
	 */
	private ChatFileUploadTask chatFileUploadTask;
	private String shareFrom;
	private Intent shareIntent;
	private ArrayList<String> shareFiles;
	private String shareText;
	/**
	 * Created on first use in share() and reused after that; dismissed when an upload finishes.
	 */
	private CProgressDialog dialog;
	/**
	 * Replaced on every send, so only the latest task stays referenced.
	 */
	private ChatSendMessageTask chatSendMessageTask;
	private String tag=SeaGroupsActivity.class.getName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_sea_groups, null);
		setContentView(rootView);
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		shareFrom = getIntent().getStringExtra(ShareBaseActivity.SHARE_FROM);
		shareIntent = getIntent().getParcelableExtra(
				ShareBaseActivity.SHARE_INTENT);
		shareText = getIntent().getStringExtra(
				ShareSeaFriendsActivity.SHARE_TEXT);
		shareFiles = getIntent().getStringArrayListExtra(
				ShareSeaFriendsActivity.SHARE_FILES);
		intView();

	}

	private void intView() {

		// 导航栏显示分享按钮
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Without a share source the button keeps its default state, and share() is not wired to
		// anything.
		if (shareFrom != null) {
			mHeader.getButtonLast().setText("分享");
			mHeader.getButtonLast().setVisibility(View.VISIBLE);
			mHeader.getButtonLast().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					share();
				}
			});

		}

		seaGroupsFragment = new SeaGroupsFragment();
		Bundle b = new Bundle();
		// The fragment gets the same share source, which may be null.
		b.putString(ShareBaseActivity.SHARE_FROM, shareFrom);
		seaGroupsFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, seaGroupsFragment);
		trans.commit();

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();

			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 16;
		replyParamModel.modelId = 16L;

		// Used here to turn shared file paths into attachments and to clear its edit content
		// before a file is sent.
		replyBarView = new UIReplyBarView(this);
		replyBarView.setReplyParamModel(replyParamModel);
		replyBarView.setOnSelectedAttachmentResultListener(this);

		chatFileUploadTask = new ChatFileUploadTask(this,
				new ChatFileUploadTask.OnUploadFinishListener() {

					@Override
					public void onProgress(int msgId, String msg) {
					}

					@Override
					public void onFinish(SeaChatMessageInfoImpl msg, String msgid) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// The dialog is dismissed first in every case; only the "uploadOk" result
						// goes on to a send.
						if (msgid.equals("uploadOk")) {
							sendAttMessage(msg);
						}
					}
				});
	}

	/**
	 * 发送附件
	 */
	public void sendAttMessage(SeaChatMessageInfoImpl msgInfo) {
		replyBarView.setReplyEditContent(null);

		chatSendMessageTask = new ChatSendMessageTask(this,
				SeaChatMessageInfoImpl.MSGTYPE.TYPE_FILE,
				new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {

					@Override
					public void onSuccess(SeaChatMessageInfoImpl data) {
						Toast.makeText(SeaGroupsActivity.this, "分享成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
		// A new task is created for each file. Its packet id is copied onto the message before the
		// group check.
		String packetid = chatSendMessageTask.getChatPacketId();
		msgInfo.packetid = packetid;// 让附件的packetid和普通消息的一致
		SeaChatMessageGroupInfoImpl sii = seaGroupsFragment
				.getShareGroupInfoImpl();
		// With no group selected, a toast asks the user to choose one and nothing is sent.
		if (sii == null) {
			Toast.makeText(this, "请选择要分享的对象", Toast.LENGTH_SHORT).show();
		} else {
			// The origin id comes from the uploaded message.
			chatSendMessageTask.setOriginId(msgInfo.originid);
			
			// Group sends use the group's messagegroupid as the receiver, with isgroupmsg set to
			// 1.
			chatSendMessageTask.setReceiverUserId(sii.messagegroupid);
			chatSendMessageTask
					.setIsgroupmsg(1);
			chatSendMessageTask.request();
		}
	}

	/**
	 * Unlike the file path, a failure here shows a retry toast and leaves the screen open.
	 */
	public void sendTextMessage(String msg) {
		chatSendMessageTask = new ChatSendMessageTask(this,
				SeaChatMessageInfoImpl.MSGTYPE.TYPE_TEXT,
				new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {

					public void onSuccess(SeaChatMessageInfoImpl msg) {
						Toast.makeText(SeaGroupsActivity.this, "分享成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					public void onFail(int error, String msg) {
						Toast.makeText(SeaGroupsActivity.this, "分享失败,请重试",
								Toast.LENGTH_SHORT).show();
					};

				});

	
		SeaChatMessageGroupInfoImpl sii = seaGroupsFragment
				.getShareGroupInfoImpl();
		if (sii == null) {
			Toast.makeText(this, "请选择要分享的对象", Toast.LENGTH_SHORT).show();
		} else {
			chatSendMessageTask.setMessage(msg);
			chatSendMessageTask.setReceiverUserId(sii.messagegroupid);
			chatSendMessageTask
					.setIsgroupmsg(1);
			chatSendMessageTask.request();
		}
	}

	/**
	 * Text and files are handled on their own. If both extras are present both branches run, and
	 * the first send that succeeds closes the screen.
	 */
	private void share() {

		// 网页分享
		if (shareText != null) {
			// The shared text is appended after this fixed marker, so text "abc" is sent as the
			// marker followed by "abc".
			String webShare = "@@.@@Share||来自网络的分享||";
			String start = webShare + shareText;
			sendTextMessage(start);

		}

		// 图片或者文件分享
		if (shareFiles != null) {
			if (dialog == null) {
				dialog = new CProgressDialog(this);
			}
			// Not cancelable, so the user waits for the upload callback, which dismisses it.
			dialog.setCancelable(false);
			dialog.show();

			Intent data = new Intent();
			// The file paths are packed under this key and passed, with request code 112 and
			// RESULT_OK, to the reply bar's own result handling.
			data.putStringArrayListExtra(
					"ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY",
					shareFiles);
			replyBarView.onActivityResult(this,
					112,
					Activity.RESULT_OK, data);

		} 
	}

	// 图片分享
	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		if (atts != null) {
			List<SeaChatMessageInfoImpl> infos = new ArrayList<SeaChatMessageInfoImpl>();
			for (Attachment att : atts) {
				SeaChatMessageInfoImpl info = new SeaChatMessageInfoImpl();
				info.att = att;
				info.att.fileType = info.att.parseFileType(att.fileext);
				infos.add(info);
			}
			// The upload starts one second later on the UI thread, through the reply bar view's
			// handler.
			replyBarView.postDelayed(new Runnable() {

				@Override
				public void run() {
					chatFileUploadTask.uploadFiles(infos);

				}
			}, 1000);

		}

	}

}
