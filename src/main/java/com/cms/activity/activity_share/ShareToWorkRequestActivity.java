/*
 * Takes content shared from other apps (text, one file, several files or a viewed file) and loads
 * it into an embedded RequestFragment, so the user can attach it to a work request. onCreate first
 * sends users who are not logged in to LoginActivity, with the original intent attached. It then
 * makes sure a company root id is known, running SetSelectCompanyTask when none is stored. Only
 * after that do initView and initEvents run. initView creates the fragment before calling
 * initShareIntent, which matters because the share handlers write into fragmentWorkRequest. The
 * search bar and a tag popup drive keyword and tag queries on the fragment, and a successful reply
 * closes the screen.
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
import com.cms.activity.fragment.RequestFragment;
import com.cms.activity.fragment.SubmitRequestReplyTask;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.RequestTagTask;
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
 * @ClassName: ShareToWorkRequestActivity
 * @Description: 分享到新建工作请示
 *
 */
public class ShareToWorkRequestActivity extends ShareBaseActivity implements SubmitRequestReplyTask.OnReplyListener, PopupTagDialog.LoadTagsInterface {

	/**
	 * Value put under SHARE_FROM on the login redirect, marking this screen as where the share
	 * started.
	 */
	public final static String SHARE_FROM_WORKREQUEST = "share_from_workrequest";
	/**
	 * Module id handed to RequestFragment.newInstanceFromShare when the fragment is created.
	 */
	public final static int MODULE_ID = 4;
	
	private WorkRequestHelpSearchView searchView;
	private FragmentManager fm;
	private RequestFragment fragmentWorkRequest;
	/**
	 * Absolute paths resolved from the shared URIs; each file handler rebuilds this list and
	 * passes it to the fragment.
	 */
	private ArrayList<String> shareFiles;
	private String shareText;
	private UIHeaderBarView header;

	private LinearLayout tag_container;
	/**
	 * Most recently created tag popup; each click or focus on the keyword box replaces it, and
	 * loadTags reads it.
	 */
	private PopupTagDialog tagDialog;
	/**
	 * Intent whose content is shared: the SHARE_INTENT extra when the activity was relaunched
	 * after login, otherwise the activity's own launch intent.
	 */
	private Intent shareIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Not logged in: the original intent is forwarded as SHARE_INTENT so the share can resume
		// after login, and this screen closes.
		if (!isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(SHARE_FROM, SHARE_FROM_WORKREQUEST);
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
			// The default of -1 means no root id is stored; any value >= 0 skips company selection
			// and builds the views directly.
			int rootid = sharedPrefsUtils.getParam("rootid", -1);
			if(rootid < 0) {
				PersonalConfig personalConfig = PersonalConfig.getInstance();
				boolean isPersonalVersion = personalConfig.isPersonalVersion();
				int defaultRootId = sharedPrefsUtils.getParam("SEA_DEFAULT_SETTING_ROOT_ID", 0);
				int selectRootid = sharedPrefsUtils.getParam("toplistrootid", 0);
				// Worked example for enterRootid, with rootid negative in this branch:
				// defaultRootId 0 and toplistrootid 7 give 0, then -1, then 7; defaultRootId 5
				// stays 5. In the personal version with both settings at 0, it ends at 0.
				if(isPersonalVersion || defaultRootId > 0 || selectRootid > 0 ) {
					int enterRootid = defaultRootId;
					if(enterRootid == 0) {
						enterRootid = rootid;
					}
					if(enterRootid <= 0) {
						enterRootid = selectRootid;
					}
					
					// Company info saved earlier under the "company" key, passed with the root id
					// to the selection task.
					GetCompanyInfo info = (GetCompanyInfo) SerializableUtils.load("company");
					setSelectCompany(enterRootid, info);
				} else {
					// No source for a root id: the share cannot go on, so the screen closes.
					Toast.makeText(ShareToWorkRequestActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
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
		// Views are built only in onSuccess, once the company is set; onFail only shows the toast,
		// so initView does not run on that path.
		SetSelectCompanyTask setSelectCompanyTask = new SetSelectCompanyTask(this, rootId, info, false);
		setSelectCompanyTask.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
			
			@Override
			public void onSuccess() {
				initView();
				initEvents();
			}
			
			@Override
			public void onFail(String result) {
				Toast.makeText(ShareToWorkRequestActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
		setSelectCompanyTask.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR, new Void[]{});
	}
	
	@Override
	protected void handleSendText(Intent intent) {
		shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// An intent with no EXTRA_TEXT falls through to the single-file path, which reads
		// EXTRA_STREAM instead.
		if (shareText != null) {
			fragmentWorkRequest.setShareText(shareText);
		} else {
			handleSendFile(intent);
		}
	}

	@Override
	protected void handleSendFile(Intent intent) {
		// Get resource path from intent
		Uri imageUri = (Uri) intent
				.getParcelableExtra(Intent.EXTRA_STREAM);
		// A missing stream leaves shareFiles and the fragment unchanged.
		if (imageUri != null) {
			// Update UI to reflect image being shared
			String sharePath = getAbsoluteFilePath(imageUri);
			shareFiles = new ArrayList<String>(1);
			shareFiles.add(sharePath);
			fragmentWorkRequest.setShareFiles(shareFiles);
		}
	}
	
	@Override
	protected void handleSendMultipleFiles(Intent intent) {
		// Get resource path from intent
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			// Sized to the URI count; each URI becomes one absolute path, kept in the same order.
			shareFiles = new ArrayList<String>(imageUris.size());
			// Update UI to reflect multiple images being shared
			for (Uri uri : imageUris) {
				String sharePath = getAbsoluteFilePath(uri);
				shareFiles.add(sharePath);
			}
			
			fragmentWorkRequest.setShareFiles(shareFiles);
		}
	}
	
	@Override
	protected void handleViewFiles(Intent intent) {
		// For a view intent, the file comes from getData rather than EXTRA_STREAM.
		Uri path = intent.getData();
		if(path != null) {
			String sharePath = getAbsoluteFilePath(path);
			shareFiles = new ArrayList<String>();
			shareFiles.add(sharePath);
			fragmentWorkRequest.setShareFiles(shareFiles);
		}
	}

	private void initView() {
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		searchView.setHighSearchEnable(false);
		tag_container = (LinearLayout) findViewById(R.id.tag_container);
		// The tag container starts hidden; each PopupTagDialog is given this container when it
		// opens.
		tag_container.setVisibility(View.GONE);
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		header.getButtonLast().setText("分享");
		header.getButtonLast().setVisibility(View.VISIBLE);
		header.getButtonLast().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission is handed to the fragment; this activity implements
				// SubmitRequestReplyTask.OnReplyListener, whose callbacks are at the end of the
				// class.
				fragmentWorkRequest.share();
			}
		});
		header.setTitle("分享到工作请示");

		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment must exist before initShareIntent below, because every share handler writes
		// into fragmentWorkRequest.
		fragmentWorkRequest = RequestFragment.newInstanceFromShare(MODULE_ID);
		ft.replace(R.id.list_container, fragmentWorkRequest);
		ft.commit();
		
		// Run last so the share handlers find the fragment created above.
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
				// Only an emptied keyword triggers a query here; a typed keyword is searched
				// through the editor action listener instead.
				if (Util.isNullOrEmpty(keyword)) {
					fragmentWorkRequest.queryByKeyword(keyword);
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
				if (fragmentWorkRequest != null) {
					// Cancel queries with a null keyword and closes any open tag popup.
					fragmentWorkRequest.queryByKeyword(null);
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
						if (fragmentWorkRequest != null) {
							fragmentWorkRequest.queryByKeyword(keyword);
						}

						if (tagDialog != null) {
							tagDialog.dismiss();
						}
					}
				});
		searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click builds a fresh popup bound to tag_container, with this activity
				// supplying tags through loadTags.
				tagDialog = new PopupTagDialog(
						ShareToWorkRequestActivity.this, tag_container,
						ShareToWorkRequestActivity.this);
				tagDialog
						.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {

							@Override
							public void onTagSelected(CustomTagInfoImpl tag) {
								searchView.setKeywordEditText(tag.getName());
								// The keyword is set to null before querying by tag id; the tag
								// name only fills the search box.
								fragmentWorkRequest.setQueryKeyword(null);
								fragmentWorkRequest.queryByTagId(tag
										.getId());
							}
						});
				tagDialog.show();
			}
		});
		searchView
				.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Gaining focus opens a popup the same way a click does; losing focus does
						// nothing.
						if (hasFocus) {
							tagDialog = new PopupTagDialog(
									ShareToWorkRequestActivity.this,
									tag_container,
									ShareToWorkRequestActivity.this);
							tagDialog
									.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {

										@Override
										public void onTagSelected(
												CustomTagInfoImpl tag) {
											searchView.setKeywordEditText(tag
													.getName());
											fragmentWorkRequest
													.setQueryKeyword(null);
											fragmentWorkRequest.queryByTagId(tag
													.getId());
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
		// Success closes the share screen; relyFailuer below only shows a toast and leaves it
		// open.
		finish();
	}

	@Override
	public void relyFailuer() {
		Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void loadTags() {
		// Tags load on ThreadUtils.DUAL_THREAD_EXECUTOR, and the load listener is whichever
		// tagDialog is current when loadTags is called.
		BaseCustomTagTask customTagTask = new RequestTagTask(0L);
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);
	}
}
