/*
 * Takes content shared from other apps and loads it into an embedded WorkTaskFragment, so it can
 * be attached to a new work task. A user who is not logged in is redirected to LoginActivity,
 * carrying the original intent. Otherwise the activity makes sure a company root id is selected,
 * running SetSelectCompanyTask when none is stored. It builds its views only once that id is
 * known. initView creates the fragment and then calls initShareIntent, and the handle* overrides
 * all write into fragmentWorkTask. initEvents wires the back button, keyword search and tag popup
 * to queries on the fragment, and a successful reply finishes the activity.
 */
package com.cms.activity.activity_share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cms.activity.LoginActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.SubmitTaskReplyTask;
import com.cms.activity.fragment.WorkTaskFragment;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.WorkTaskTagTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;

/**
 * 
 * @ClassName: ShareToWorkTaskActivity
 * @Description: 分享到新建工作任务
 *
 */
public class ShareToWorkTaskActivity extends ShareBaseActivity implements SubmitTaskReplyTask.OnReplyListener, PopupTagDialog.LoadTagsInterface {

	/**
	 * Put under SHARE_FROM when redirecting to login, marking this screen as the share's origin.
	 */
	public final static String SHARE_FROM_WORKTASK = "share_from_worktask";
	/**
	 * Module id given to WorkTaskFragment.newInstanceFromShare.
	 */
	public final static int MODULE_ID = 2;
	
	private WorkRequestHelpSearchView searchView;
	private FragmentManager fm;
	private WorkTaskFragment fragmentWorkTask;
	/**
	 * Absolute paths of the shared files, rebuilt by each file handler before being passed to the
	 * fragment.
	 */
	private ArrayList<String> shareFiles;
	private String shareText;
	private UIHeaderBarView header;
	private LinearLayout tag_container;
	/**
	 * Latest tag popup; it is replaced on each click or focus of the keyword box and is used as
	 * the listener in loadTags.
	 */
	private PopupTagDialog tagDialog;
	
	/**
	 * Either the intent carried in the SHARE_INTENT extra after a login round trip, or this
	 * activity's own launch intent.
	 */
	private Intent shareIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The original intent travels as SHARE_INTENT so the login flow can hand it back, and this
		// instance finishes.
		if (!isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(SHARE_FROM, SHARE_FROM_WORKTASK);
			intent.putExtra(SHARE_INTENT, getIntent());
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_share_worktask);
			
			if(getIntent().getParcelableExtra(SHARE_INTENT) != null) {
				shareIntent = getIntent().getParcelableExtra(SHARE_INTENT);
			} else {
				shareIntent = getIntent();
			}
			
			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
			// Default -1 marks no stored root id; any value >= 0 goes straight to initView and
			// initEvents.
			int rootid = sharedPrefsUtils.getParam("rootid", -1);
			if(rootid < 0) {
				PersonalConfig personalConfig = PersonalConfig.getInstance();
				boolean isPersonalVersion = personalConfig.isPersonalVersion();
				int defaultRootId = sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
				int selectRootid = sharedPrefsUtils.getParam("toplistrootid", 0);
				// Worked example: rootid is negative here, so defaultRootId 0 with toplistrootid 3
				// gives 0, then -1, then 3. A positive defaultRootId is used as is. A personal
				// version with both settings at 0 ends at 0.
				if(isPersonalVersion || defaultRootId > 0 || selectRootid > 0 ) {
					int enterRootid = defaultRootId;
					if(enterRootid == 0) {
						enterRootid = rootid;
					}
					if(enterRootid <= 0) {
						enterRootid = selectRootid;
					}
					
					// Company info restored from serialized storage under "company" and passed to
					// the selection task.
					GetCompanyInfo info = (GetCompanyInfo) SerializableUtils.load("company");
					setSelectCompany(enterRootid, info);
				} else {
					// No way to get a root id, so the share ends here.
					Toast.makeText(ShareToWorkTaskActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				initView();
				initEvents();
			}
		}
	}
	
	/** 选择企业 **/
	private void setSelectCompany(int rootId, GetCompanyInfo info) {
		// initView and initEvents run only from onSuccess; onFail shows a toast and builds no
		// views.
		SetSelectCompanyTask setSelectCompanyTask = new SetSelectCompanyTask(this, rootId, info, false);
		setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
			
			@Override
			public void onSuccess() {
				initView();
				initEvents();
			}
			
			@Override
			public void onFail(String result) {
				Toast.makeText(ShareToWorkTaskActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
		setSelectCompanyTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR, new Void[]{});
	}
	
	@Override
	protected void handleSendFile(Intent intent) {
		// Get resource path from intent
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// Without EXTRA_STREAM, nothing is passed to the fragment.
		if (imageUri != null) {
			// Update UI to reflect image being shared
			String sharePath = getAbsoluteFilePath(imageUri);
			shareFiles = new ArrayList<String>(1);
			shareFiles.add(sharePath);
			fragmentWorkTask.setShareFiles(shareFiles);
		}
	}

	@Override
	protected void handleSendMultipleFiles(Intent intent) {
		// Get resource path from intent
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			// One absolute path per URI, in the order the URIs arrive.
			shareFiles = new ArrayList<String>(imageUris.size());
			// Update UI to reflect multiple images being shared
			for (Uri uri : imageUris) {
				String sharePath = getAbsoluteFilePath(uri);
				shareFiles.add(sharePath);
			}

			fragmentWorkTask.setShareFiles(shareFiles);
		}
	}
	
	@Override
	protected void handleViewFiles(Intent intent) {
		// A view intent names its file through getData, not EXTRA_STREAM.
		Uri path = intent.getData();
		if(path != null) {
			String sharePath = getAbsoluteFilePath(path);
			shareFiles = new ArrayList<String>();
			shareFiles.add(sharePath);
			fragmentWorkTask.setShareFiles(shareFiles);
		}
	}
	
	@Override
	protected void handleSendText(Intent intent) {
		shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// With no EXTRA_TEXT, the intent is treated as a single-file share.
		if (shareText != null) {
			fragmentWorkTask.setShareText(shareText);
		} else {
			handleSendFile(intent);
		}
	}

	private void initView() {
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		searchView.setHighSearchEnable(false);
		tag_container = (LinearLayout) findViewById(R.id.tag_container);
		// Hidden until a PopupTagDialog is opened into it.
		tag_container.setVisibility(View.GONE);
		
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// This header gets no title here, and the back button is wired in initEvents.
		header.getButtonLast().setText("分享");
		header.getButtonLast().setVisibility(View.VISIBLE);
		header.getButtonLast().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission is delegated to the fragment; replies arrive through the
				// SubmitTaskReplyTask.OnReplyListener methods below.
				fragmentWorkTask.share();
			}
		});
		
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Created before initShareIntent so the share handlers have a fragment to write into.
		fragmentWorkTask = WorkTaskFragment.newInstanceFromShare(MODULE_ID);
		ft.replace(R.id.list_container, fragmentWorkTask);
		ft.commit();
		
		initShareIntent(shareIntent);
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

			@Override
			public void onTextChanged(String keyword) {
				// The fragment is queried here only when the box becomes empty; non-empty keywords
				// are searched through onAction.
				if (Util.isNullOrEmpty(keyword)) {
					fragmentWorkTask.queryByKeyword(keyword);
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
				if (fragmentWorkTask != null) {
					// Cancel queries with a null keyword and dismisses any tag popup.
					fragmentWorkTask.queryByKeyword(null);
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
						if (fragmentWorkTask != null) {
							fragmentWorkTask.queryByKeyword(keyword);
						}

						if (tagDialog != null) {
							tagDialog.dismiss();
						}
					}
				});
		
		searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on every click, bound to tag_container, with this activity
				// as the tag loader.
				tagDialog = new PopupTagDialog(ShareToWorkTaskActivity.this, tag_container, ShareToWorkTaskActivity.this);
				tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {

					@Override
					public void onTagSelected(CustomTagInfoImpl tag) {
						searchView.setKeywordEditText(tag.getName());
						// The keyword is cleared before the tag-id query; the tag's name is only
						// displayed in the search box.
						fragmentWorkTask.setQueryKeyword(null);
						fragmentWorkTask.queryByTagId(tag.getId());
					}
				});
				tagDialog.show();
			}
		});
		
		searchView.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gain opens a popup just as a click does; focus loss is ignored.
				if (hasFocus) {
					tagDialog = new PopupTagDialog(ShareToWorkTaskActivity.this,
							tag_container, ShareToWorkTaskActivity.this);
					tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {

						@Override
						public void onTagSelected(CustomTagInfoImpl tag) {
							searchView.setKeywordEditText(tag.getName());
							fragmentWorkTask.setQueryKeyword(null);
							fragmentWorkTask.queryByTagId(tag.getId());
						}
					});
					tagDialog.show();
				}
			}
		});
	}

	@Override
	public void replySuccess(String result) {
		Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
		// On success the activity finishes; relyFailuer only shows a toast and keeps it open.
		finish();
	}

	@Override
	public void relyFailuer() {
		Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void loadTags() {
		// The loaded tags go to the tagDialog that is current when this runs, on
		// ThreadUtils.DUAL_THREAD_EXECUTOR.
		BaseCustomTagTask customTagTask = new WorkTaskTagTask(0L);
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
	}
}
