/*
 * Lets a logged-in user post shared text or files as a new article in their social circle.
 * onCreate either sends the user to login with the incoming intent or builds the header, the save
 * button and a ContentFragment editor. The shared data is read in onContentFragmentCreated, after
 * the fragment exists, because every handle* override writes into that fragment. Pressing save
 * checks that no attachment is still uploading; submit() then builds the article body and the
 * attachment ids and sends them with SubmitCircleArticleTask on a background executor.
 */
package com.cms.activity.activity_share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.ContentFragment;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitCircleArticleTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * 分享到 社交圈
 */
public class ShareSeaFriendsCircleActivity extends ShareBaseActivity implements ContentFragment.OnContentChangeListener, ContentFragment.OnContentFragmentCreatedListener {

	private CProgressDialog dialog;

	public static String SHARE_FROM_SEAMYSPACE = "share_from_seamyspace";

	private ContentFragment contentFrg;
	private Button btnSave;
	private Activity context = this;

	private FragmentManager fm;

	private UIHeaderBarView header;
	/**
	 * Stops submit() from starting a second request while one is pending; it is reset in the
	 * success callback.
	 */
	private boolean isloading;
	private SubmitCircleArticleTask submitCircleArticleTask;
	/**
	 * Raw shared text and its optional part1 to part3 extras. When part3 is present, submit()
	 * rebuilds the body from part1 and part3.
	 */
	private String sharedContent;
	private String sharedPart1;
	private String sharedPart2;
	private String sharedPart3;
	private boolean isContentNull;
	/**
	 * Set by each file handler. A file share posts the typed text as it is instead of the
	 * part-based template.
	 */
	private boolean isSharedFile = false; // 分享文件标志

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSave:
				// Saving is refused while an attachment is still uploading, because submit()
				// collects only the ids of attachments that finished successfully.
				if (contentFrg.hasAttUploading()) {
					DialogUtils.showTips(context.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "正在上传附件,请稍后...");
				} else {
					submit();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same login gate as the friends share: the incoming intent travels under SHARE_INTENT and
		// this instance finishes.
		if (!isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(SHARE_FROM, SHARE_FROM_SEAMYSPACE);
			intent.putExtra(SHARE_INTENT, this.getIntent());
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_share_sea_myspace);
			initView();
			initEvents();
			initViewData();
		}
	}

	private void initViewData() {
		fm = getSupportFragmentManager();
		Bundle attBundle = new Bundle();
		attBundle.putInt("intent_from", 1);
		attBundle.putInt("isAttButtonsVisible", View.GONE);
		// On recreation the existing fragment is reused and the prepared argument bundle is never
		// used.
		if (fm.findFragmentById(R.id.subject_ll) != null) {
			contentFrg = (ContentFragment) fm.findFragmentById(R.id.subject_ll);
			return;
		}
		contentFrg = new ContentFragment();
		contentFrg.setArguments(attBundle);
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.subject_ll, contentFrg);
		trans.commit();
	}

	@Override
	protected void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null) {
			sharedContent = sharedText;
			sharedPart1 = intent.getStringExtra("part1");
			sharedPart2 = intent.getStringExtra("part2");
			sharedPart3 = intent.getStringExtra("part3");
			isContentNull = intent.getBooleanExtra("isContentNull", false);
			StringBuffer sb = new StringBuffer();
			String[] tt = sharedText.split("\\|@\\|");
			if (tt.length > 0) {
				sb.append(tt[0]);
			}
			if (tt.length > 1) {
				sb.append("\n").append(tt[1]);
			}
			contentFrg.setWebContent(sb.toString());
		} else {
			handleSendFile(intent);
		}
	}

	@Override
	protected void handleSendFile(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			isSharedFile = true;
			contentFrg.showShareFiles(getAbsoluteFilePath(imageUri), 3);
		}
	}

	@Override
	protected void handleSendMultipleFiles(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			isSharedFile = true;
			for (Uri uri : imageUris) {
				contentFrg.showShareFiles(getAbsoluteFilePath(uri), 3);
			}
		}
	}

	@Override
	protected void handleViewFiles(Intent intent) {
		Uri path = intent.getData();
		if (path != null) {
			isSharedFile = true;
			String sharePath = getAbsoluteFilePath(path);
			contentFrg.showShareFiles(sharePath, 3);
		}
	}
	
	private void initView() {
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.setTitle("分享到社交朋友圈");

		btnSave = (Button) findViewById(R.id.btnSave);

		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish(), so it sets the animation used when the screen
				// closes.
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		header.setOnButtonNextClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btnSave.setOnClickListener(onClickListener);
	}

	private void submit() {
		String content = contentFrg.getTextContent();
		String attids = contentFrg.getAllSuccessAttachmentIds();
		// For a text share that has a template, the body becomes part1 followed by part3 with its
		// first "xcontent" replaced by the typed text. For example, part1 "A", part3
		// "<p>xcontent</p>" and text "hi" give "A<p>hi</p>", and then the share marker is put in
		// front. quoteReplacement keeps any $ or \ in the typed text literal.
		if (!isSharedFile && sharedPart3 != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(sharedPart1);
			if (!Util.isNullOrEmpty(content)) {
				sb.append(sharedPart3.replaceFirst("xcontent", Matcher.quoteReplacement(content)));
			} else {
				sb.append(sharedPart3.replaceFirst("xcontent", ""));
				
			}
			content = "@@.@@Share||来自网络的分享||" + sb.toString();
		}
		// Each submission creates a new dialog and task. When the result is false, isloading is
		// cleared and the screen stays open, so save can be pressed again.
		if (!isloading) {
			isloading = true;
			dialog = new CProgressDialog(this);
			dialog.setMsg("正在提交...");
			dialog.show();
			submitCircleArticleTask = new SubmitCircleArticleTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					if (dialog != null)
						dialog.dismiss();
					isloading = false;
					if (result == true) {
						Toast.makeText(ShareSeaFriendsCircleActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(ShareSeaFriendsCircleActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			submitCircleArticleTask.setAttids(attids);
			submitCircleArticleTask.setContent(content);
			submitCircleArticleTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new Void[] {});
		}
	}

	@Override
	public void onContentFragmentCreated() {
		// Uses the intent nested under SHARE_INTENT, such as the one onCreate passes to the login
		// screen, and falls back to this activity's own intent.
		Intent intent = getIntent().getParcelableExtra(SHARE_INTENT);
		if (intent != null) {
			initShareIntent(intent);
		} else {
			initShareIntent(getIntent());
		}
		contentFrg.performOnClick();
	}

	@Override
	public void onContentChange() {
	}

}
