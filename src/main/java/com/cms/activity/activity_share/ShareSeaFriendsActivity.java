/*
 * Lets a logged-in user send text or files shared from another app to one chosen contact as a chat
 * message. onCreate either sends the user to login, passing the incoming intent along, or builds
 * the header, a reply bar whose attachment handling is reused, and a friend-picker fragment. The
 * handle* overrides store incoming text in shareText and file paths in shareFiles. The header's
 * next button sends text straight away, while files go through the reply bar, the upload task and
 * then sendAttMessage; each successful send closes the screen.
 */
package com.cms.activity.activity_share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaSelectFriendsFragment;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.ChatCreateGroupTask;
import com.cms.activity.sea.request.ChatFileUploadTask;
import com.cms.activity.sea.request.ChatSendMessageTask;
import com.cms.attachment.Attachment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIReplyBarView;
import com.cms.common.Util;
import com.cms.db.model.SeaChatMessageInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享到 社交好友
 */
public class ShareSeaFriendsActivity extends ShareBaseActivity  implements UIReplyBarView.OnSelectedAttachmentResultListener{
	
	private FragmentManager fm;
	public static final String SEL_TAG = "seltag";
	public static final String SEL_TITLE = "title";
	public static final String SEL_ISMUTILSELECTED = "isMutilSelected";
	private EditText search_keyword_et;
	private SeaSelectFriendsFragment createSelectGroupFragment;
	private ChatCreateGroupTask chatCreateGroupTask;
	private UIHeaderBarView mHeader;
	/**
	 * Intent whose extras hold the shared content: the intent nested under SHARE_INTENT when one
	 * is present, such as the one onCreate hands to the login screen, otherwise this activity's
	 * own intent.
	 */
	private Intent shareIntent;
	private String title;
	private ChatFileUploadTask chatFileUploadTask;
	private ChatSendMessageTask chatSendMessageTask;
	private CProgressDialog dialog;
	public static final String SHARE_FROM_SEAFRIENDS = "share_from_seaFriends";
	public static String SHARE_TEXT = "share_text";
	public static String SHARE_FILES = "share_files";
	public static final String TAG_CREATE_CHAT_GROUP = "chatGroup";
	private UIReplyBarView replyBarView;
	/**
	 * Text to send, set by handleSendText; when null, share() sends no text message.
	 */
	private String shareText;
	/**
	 * Absolute paths of the files to share, set by the file handlers; when null, share() skips the
	 * upload path.
	 */
	private ArrayList<String> shareFiles;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session, the whole incoming intent goes to the login screen under
		// SHARE_INTENT, tagged with this screen's source, and this instance finishes without
		// building any UI.
		if (!isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(ShareBaseActivity.SHARE_FROM, SHARE_FROM_SEAFRIENDS);
			intent.putExtra(ShareBaseActivity.SHARE_INTENT, this.getIntent());
			startActivity(intent);
			finish();
		} else {
			rootView = View.inflate(this, R.layout.activity_sea_create_selectgroup, null);
			this.setContentView(rootView);
			if (getIntent().getParcelableExtra(ShareToMySpaceActivity.SHARE_INTENT) != null)
				shareIntent = getIntent().getParcelableExtra(ShareToMySpaceActivity.SHARE_INTENT);
			else
				shareIntent = getIntent();
			title = getIntent().getStringExtra(SEL_TITLE);
			fm = getSupportFragmentManager();
			intView();
			initEvent();
		}
	}

	/**
	 * Order matters here. initShareIntent runs before the fragment bundle is built, so shareText
	 * and shareFiles already hold whatever was set when they are copied into the arguments.
	 * search_keyword_et is looked up before the early return because initEvent needs it on both
	 * paths.
	 */
	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.getButtonNext().setText("分享");
		mHeader.setTitle("分享到社交好友");
		
		// share() later drives this reply bar to turn file paths into attachments, which come back
		// through onSelectedAttachmentResult, the listener registered here.
		UIReplyBarView.ReplyParamModel replyParamModel = new UIReplyBarView.ReplyParamModel();
		replyParamModel.intentFrom = 16;
		replyParamModel.modelId = 16L;
		replyBarView = new UIReplyBarView(this);
		replyBarView.setReplyParamModel(replyParamModel);
		replyBarView.setOnSelectedAttachmentResultListener(this);
		initShareIntent(shareIntent);

		search_keyword_et = (EditText) findViewById(R.id.search_keyword_et);
		// After a recreation the fragment manager already holds the picker, so that instance is
		// reused and no second one is added.
		if (fm.findFragmentById(R.id.frg_container) != null) {
			createSelectGroupFragment = (SeaSelectFriendsFragment) fm.findFragmentById(R.id.frg_container);
			return;
		}
		createSelectGroupFragment = new SeaSelectFriendsFragment();
		Bundle b = new Bundle();
		b.putString(SEL_TAG, null);
		// Single selection is requested, which matches sendTextMessage and sendAttMessage parsing
		// the selected ids as one int.
		b.putBoolean(SEL_ISMUTILSELECTED, false);
		b.putSerializable("memberList", null);
		b.putString(ShareBaseActivity.SHARE_FROM, SHARE_FROM_SEAFRIENDS);
		b.putParcelable(ShareBaseActivity.SHARE_INTENT, this.shareIntent);
		b.putString(SHARE_TEXT, shareText);
		b.putSerializable(SHARE_FILES, shareFiles);
		createSelectGroupFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, createSelectGroupFragment);
		trans.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {
				share();
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
		// One upload task serves every file share. Its finish callback hides the progress dialog
		// shown in share() and calls sendAttMessage only when the tip is "uploadOk", so a failed
		// upload leaves the user on this screen.
		chatFileUploadTask = new ChatFileUploadTask(this, new ChatFileUploadTask.OnUploadFinishListener() {
			@Override
			public void onProgress(int msgId, String tip) {
			}

			@Override
			public void onFinish(SeaChatMessageInfoImpl msgInfo, String tip) {
				if (dialog != null)
					dialog.dismiss();
				if (tip.equals("uploadOk")) {
					sendAttMessage(msgInfo);
				}
			}
		});
		search_keyword_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isChecked = false;
				// Only the keyboard's search action is handled and consumed. Returning false for
				// any other action leaves it to the editor's default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					if (createSelectGroupFragment != null)
						createSelectGroupFragment.search(v.getText().toString());
					isChecked = true;
				}
				return isChecked;
			}
		});
	}

	/**
	 * Text and files are handled separately. When both are set, a text message is sent and the
	 * upload also starts, and whichever send succeeds first closes the screen.
	 */
	private void share() {
		if (shareText != null) {
			// A fixed marker is put in front of the shared text;
			// ShareSeaFriendsCircleActivity.submit builds the same prefix.
			String start = "@@.@@Share||来自网络的分享||";
			String content = start + shareText;
			sendTextMessage(content);
		}
		if (shareFiles != null) {
			if (dialog == null)
				dialog = new CProgressDialog(this);
			// The dialog cannot be cancelled, so it stays up until the upload task's onFinish
			// dismisses it.
			dialog.setCancelable(false);
			dialog.show();
			
			// Hands the paths to the reply bar as if an attachment picker had returned them, with
			// request code 112 and RESULT_OK.
			Intent data = new Intent();
			data.putExtra("from", "share");
			data.putStringArrayListExtra("ACTIVITY_RESULT_FILES_FOR_STRING_ARRAY", shareFiles);
			replyBarView.onActivityResult(this, 112, RESULT_OK, data);
		}
	}

	/**
	 * Each call builds a fresh send task and stores it in chatSendMessageTask. On success the
	 * screen closes; on failure a toast asks the user to retry and the screen stays open.
	 */
	private void sendTextMessage(final String content) {
		chatSendMessageTask = new ChatSendMessageTask(this, SeaChatMessageInfoImpl.MSGTYPE.TYPE_TEXT, new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {
			@Override
			public void onSuccess(SeaChatMessageInfoImpl result) {
				Toast.makeText(ShareSeaFriendsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				Toast.makeText(ShareSeaFriendsActivity.this, "分享失败,请重试", Toast.LENGTH_SHORT).show();
			}
		});
		// A receiver must be chosen first. The id string goes through Integer.parseInt, so it must
		// hold exactly one numeric id, e.g. "1024".
		String userids = createSelectGroupFragment.getSelectedUserIds();
		if (Util.isNullOrEmpty(userids))
			Toast.makeText(this, "请选择要分享的对象", Toast.LENGTH_SHORT).show();
		else {
			chatSendMessageTask.setMessage(content);
			chatSendMessageTask.setReceiverUserId(Integer.parseInt(userids));
			chatSendMessageTask.setIsgroupmsg(0);
			chatSendMessageTask.request();
		}
	}

	/**
	 * Sends one uploaded file as a file message. The new task's packet id is stamped onto msgInfo,
	 * and the upload's originid becomes the message's origin id.
	 */
	private void sendAttMessage(SeaChatMessageInfoImpl msgInfo) {
		chatSendMessageTask = new ChatSendMessageTask(this, SeaChatMessageInfoImpl.MSGTYPE.TYPE_FILE, new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageInfoImpl>() {
			@Override
			public void onSuccess(SeaChatMessageInfoImpl result) {
				Toast.makeText(ShareSeaFriendsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				Toast.makeText(ShareSeaFriendsActivity.this, "分享失败,请重试", Toast.LENGTH_SHORT).show();
			}
		});
		String packetid = chatSendMessageTask.getChatPacketId();
		msgInfo.packetid = packetid;
		String userids = createSelectGroupFragment.getSelectedUserIds();
		// This check runs after the upload, so with no friend selected the files are uploaded but
		// nothing is sent.
		if (Util.isNullOrEmpty(userids))
			Toast.makeText(this, "请选择要分享的对象", Toast.LENGTH_SHORT).show();
		else {
			chatSendMessageTask.setOriginId(msgInfo.originid);
			chatSendMessageTask.setReceiverUserId(Integer.parseInt(userids));
			chatSendMessageTask.setIsgroupmsg(0);
			chatSendMessageTask.request();
		}
	}

	@Override
	protected void onPause() {
		if (chatCreateGroupTask != null) {
			chatCreateGroupTask.cancel();
		}
		super.onPause();
	}
	
	@Override
	protected void handleSendText(Intent intent) {
		// When EXTRA_TEXT is missing, the single-stream handler is tried instead, so shareText
		// stays null and shareFiles may be set.
		shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (shareText == null) {
			handleSendFile(intent);
		}
	}

	@Override
	protected void handleSendFile(Intent intent) {
		// Without EXTRA_STREAM, shareFiles keeps whatever value it already had.
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String sharePath = getAbsoluteFilePath(imageUri);
			shareFiles = new ArrayList<String>(1);
			shareFiles.add(sharePath);
		}
	}

	@Override
	protected void handleSendMultipleFiles(Intent intent) {
		// URIs are resolved one by one, so shareFiles keeps the sender's order; if the list is
		// missing, shareFiles is left unchanged.
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			shareFiles = new ArrayList<String>(imageUris.size());
			for (Uri uri : imageUris) {
				String sharePath = getAbsoluteFilePath(uri);
				shareFiles.add(sharePath);
			}
		}
	}
	
	@Override
	protected void handleViewFiles(Intent intent) {
		// Reads the file from the intent's data URI and produces a one-element list.
		Uri path = intent.getData();
		if (path != null) {
			String sharePath = getAbsoluteFilePath(path);
			shareFiles = new ArrayList<String>();
			shareFiles.add(sharePath);
		}
	}
	
	@Override
	public void onSelectedAttachmentResult(List<Attachment> atts) {
		if (atts != null) {
			final List<SeaChatMessageInfoImpl> infos = new ArrayList<SeaChatMessageInfoImpl>();
			for (Attachment att : atts) {
				SeaChatMessageInfoImpl info = new SeaChatMessageInfoImpl();
				info.att = att;
				att.fileType = att.parseFileType(att.fileext);
				infos.add(info);
			}
			// The upload starts one second later, run on the UI thread through the root view's
			// message queue.
			rootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					chatFileUploadTask.uploadFiles(infos);
				}
			}, 1000);
		}
	}

}
