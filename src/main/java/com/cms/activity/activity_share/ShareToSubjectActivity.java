/*
 * Shows a subject list as a share target for content handed in by another app, with the header
 * title and tag category picked from the "moduleid" extra (23, 29 or 35). onCreate resolves which
 * intent carries the shared data, the user and the module. initView then places a
 * SubjectListFragment in list_container, and the handle* overrides hand the shared text or file
 * paths to that fragment. The header's last button asks the fragment to share. The search bar
 * filters the fragment by keyword, a PopupTagDialog filters it by tag with tags fetched in
 * loadTags, and the reply callbacks report the outcome.
 */
package com.cms.activity.activity_share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.CustomTagManageActivity;
import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.fragment.SubmitTaskReplyTask;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.CustomTagTask;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;

public class ShareToSubjectActivity extends ShareBaseActivity implements
		PopupTagDialog.LoadTagsInterface, SubmitTaskReplyTask.OnReplyListener {
	public final static String MOS_PARAMS_SELECTED_TITLE_STATE = "MOS_PARAMS_SELECTED_TITLE_STATE";
	public final static String PARAMS_USER_ID = "userId";
	public final static String PARAMS_USER_LEVEL = "MOS_PARAMS_USER_LEVEL";
	public final static String MODULEID = "moduleid";
	/**
	 * Static and public, so one value is shared by all instances and is visible to other classes;
	 * GoneAdd reads it.
	 */
	public static int ModID;
	private MainType mainType;
	public final static String PARAMS_USER_NAME = "MOS_PARAMS_USER_NAME";
	public final static String PARAMS_USER_SEX = "MOS_PARAMS_USER_SEX";
	public static String SHARE_FROM_SUBJECT = "share_from_subjects";
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;
	private SubjectListFragment fragment;
	private FrameLayout rootView;
	private int selectedTitleState;
	private int userId;
	private int iUserId;
	private String userName;
	private int moduleid;
	private Intent shareIntent;
	private String shareText;
	private ArrayList<String> shareFiles;
	private WorkRequestHelpSearchView searchView;
	private PopupTagDialog tagDialog;
	private LinearLayout tag_container;
	private ProgressBar loading_progressbar;
	TextView setting_tv;

	 /**
	  * Shows or hides the header's last button only when the static ModID equals 35; for any other
	  * value the call does nothing.
	  */
	 public void GoneAdd(boolean isadd)
	    {
		    if (ModID== 35)
		    {
		    	mHeader.setButtonLastVisible(isadd);
		    }
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subjectlist);
		// A share intent wrapped under SHARE_INTENT takes precedence, so content forwarded inside
		// another intent is read from the inner one; otherwise the launching intent itself carries
		// the shared data.
		if (getIntent().getParcelableExtra(SHARE_INTENT) != null) {

			shareIntent = (Intent) getIntent().getParcelableExtra(
					SHARE_INTENT);

		} else {

			shareIntent = getIntent();

		}
		mainType = MainType.getObj();
		fmanger = getSupportFragmentManager();
		Intent intent = getIntent();
		iUserId = XmppManager.getInstance().getUserId();
		// Without a PARAMS_USER_ID extra, the list is built for the XMPP session's own user id.
		userId = intent.getIntExtra(PARAMS_USER_ID, iUserId);
		userName = intent.getStringExtra(PARAMS_USER_NAME);

		// This is -1 when the extra is absent. The field drives the header title in initView and
		// the tag category in loadTags, so it must be set before initView runs.
		moduleid = intent.getIntExtra(MODULEID, -1);
		// Copies the module id into SubjectListActivity's static ModID, a value visible outside
		// this activity.
		SubjectListActivity.ModID = moduleid;

		// initView must run before initEvent, because initEvent registers listeners on mHeader,
		// searchView and setting_tv, which are only assigned in initView.
		initView();
		initEvent();
	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(true);
		mHeader.getButtonLast().setText("分享");
		mHeader.setTitleClickEventEnable(false);

		// The default matches case 23, so any other module id, including -1 for a missing extra,
		// gets the same title as 23.
		String type = "研讨列表";
		switch (moduleid) {
		case 23:
			type = "研讨列表";
			break;

		case 29:
			type = "商谈列表";
			break;
		case 35:
			type = "咨询列表";
			break;
		}

		mHeader.setTitle("分享到" + type);
		mHeader.setButtonLastDrawable(0);
		rootView = (FrameLayout) findViewById(R.id.rootView);

		loading_progressbar = (ProgressBar) findViewById(R.id.activity_loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		searchView.setHighSearchEnable(false);
		tag_container = (LinearLayout) findViewById(R.id.tag_container);
		tag_container.setVisibility(View.GONE);
		setting_tv = (TextView) findViewById(R.id.setting_tv);

		// Reads the same "moduleid" extra as onCreate but with default 0, so with no extra the
		// fragment gets 0 while the moduleid field holds -1.
		fragment = SubjectListFragment.newShareInstance(userId,
				getIntent().getIntExtra("moduleid", 0));
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.list_container, fragment);
		ft.commit();
		// Called only after fragment is assigned, because each handle* override dereferences
		// fragment.
		initShareIntent(shareIntent);
	}

	private void initEvent() {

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
				// Sharing itself is left to the fragment, which already holds the text or files
				// set by the handle* overrides.
				fragment.share();
			}
		});

		searchView
				.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

					@Override
					public void onTextChanged(String keyword) {
						// Reload the full list once the keyword is cleared
						if (Util.isNullOrEmpty(keyword)) {
							// Only an empty or null keyword triggers a query here, so typing alone
							// never filters the list; non-empty searches run through onAction.
							fragment.queryByKeyword(keyword,
									selectedTitleState);
							if (tagDialog != null) {
								tagDialog.dismiss();
							}
						}
					}

					@Override
					public void onButtonClick() {

					}

					@Override
					public void onCancel() {
						if (fragment != null) {
							// Passing null resets the keyword filter while keeping the current
							// selectedTitleState.
							fragment.queryByKeyword(null, selectedTitleState);
						}
						if (tagDialog != null) {
							tagDialog.dismiss();
						}
					}
				});

		searchView
				.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {

					@Override
					public void onAction(String keyword) {
						if (fragment != null) {
							fragment.queryByKeyword(keyword, selectedTitleState);
						}
						if (tagDialog != null) {
							tagDialog.dismiss();
						}
					}
				});
		setting_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareToSubjectActivity.this,
						CustomTagManageActivity.class);
				startActivity(intent);
			}
		});
		searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a new dialog and overwrites tagDialog, so loadTags and the
				// dismiss calls act on the latest one.
				tagDialog = new PopupTagDialog(ShareToSubjectActivity.this,
						tag_container, ShareToSubjectActivity.this);
				tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
					@Override
					public void onTagSelected(CustomTagInfoImpl tag) {
						searchView.setKeywordEditText(tag.getName());
						// The keyword query is cleared before the tag query, so the list is
						// filtered by the tag alone even though the tag name appears in the search
						// box.
						fragment.setQueryKeyword(null);
						fragment.queryByTagId(tag.getId());
						Util.hideSoftInputWindow(ShareToSubjectActivity.this,
								searchView.getKeywordEditText());
					}
				});
				tagDialog.show();
			}
		});

		searchView
				.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Gaining focus also opens a fresh tag dialog; selecting a tag from it
							// additionally restores the header title from the header's tag object.
							tagDialog = new PopupTagDialog(
									ShareToSubjectActivity.this, tag_container,
									ShareToSubjectActivity.this);
							tagDialog
									.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
										@Override
										public void onTagSelected(
												CustomTagInfoImpl tag) {
											mHeader.setTitle((CharSequence) mHeader
													.getTag());
											searchView.setKeywordEditText(tag
													.getName());
											fragment.setQueryKeyword(null);
											fragment.queryByTagId(tag.getId());
											Util.hideSoftInputWindow(
													ShareToSubjectActivity.this,
													searchView
															.getKeywordEditText());
										}
									});
							tagDialog.show();
						}
					}
				});
	}

	@Override
	protected void handleSendText(Intent intent) {
		shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// Without EXTRA_TEXT, the intent is treated as a single-file share.
		if (shareText != null) {
			fragment.setShareText(shareText);
		} else {
			handleSendFile(intent);
		}
	}

	@Override
	protected void handleSendFile(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String sharePath = getAbsoluteFilePath(imageUri);
			// This is a one-element list, since EXTRA_STREAM here holds a single Uri.
			shareFiles = new ArrayList<String>(1);
			shareFiles.add(sharePath);
			fragment.setShareFiles(shareFiles);
		}
	}

	@Override
	protected void handleSendMultipleFiles(Intent intent) {
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			// Sized to the Uri count, with each Uri becoming one absolute path in the same order;
			// for example, three Uris give three paths. A null list leaves shareFiles unchanged.
			shareFiles = new ArrayList<String>(imageUris.size());
			for (Uri uri : imageUris) {
				String sharePath = getAbsoluteFilePath(uri);
				shareFiles.add(sharePath);
			}
			fragment.setShareFiles(shareFiles);
		}
	}

	@Override
	protected void handleViewFiles(Intent intent) {
		// For a view request the file comes from the intent's data Uri rather than EXTRA_STREAM; a
		// null Uri sets nothing on the fragment.
		Uri path = intent.getData();
		if (path != null) {
			String sharePath = getAbsoluteFilePath(path);
			shareFiles = new ArrayList<String>();
			shareFiles.add(sharePath);
			fragment.setShareFiles(shareFiles);
		}
	}

	@Override
	public void loadTags() {
		// Maps the module id to a tag category: 23 gives 4, 29 gives 5, 35 gives 6, and any other
		// id keeps the default 4. For example, moduleid 29 runs CustomTagTask(5).
		int mod = 4;
		switch (moduleid) {
		case 23:
			mod = 4;
			break;
		case 29:
			mod = 5;
			break;
		case 35:
			mod = 6;
		}

		BaseCustomTagTask customTagTask = new CustomTagTask(mod);
		// The current tagDialog field receives the loaded tags, so the most recently created
		// dialog is the one that gets filled.
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	@Override
	public void onBackPressed() {
		// While the tag dialog is showing, back only closes it; the next back press leaves the
		// screen with the slide-out animation.
		if (tagDialog != null && tagDialog.isShowing()) {
			tagDialog.dismiss();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
		}
	}

	public void showEmptyListGuide(boolean isShow) {

	}

	/**
	 * A successful reply closes the screen, while relyFailuer only shows a toast and keeps the
	 * screen open so the share can be tried again.
	 */
	@Override
	public void replySuccess(String result) {
		Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void relyFailuer() {
		Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	}
}
