/*
 * Lets the user share text or files from another app into the work-help list (module 15), after
 * making sure a user is logged in and a company root id is chosen. Without a login, the launching
 * intent is wrapped in a LoginActivity intent and this screen closes. With a login, a negative
 * "rootid" preference triggers SetSelectCompanyTask, and the views are built only when it
 * succeeds; otherwise initView and initEvents run at once. initView attaches a SeekHelpFragment,
 * which the handle* overrides feed with the shared content. Search and the tag popup narrow the
 * fragment's list, and onSubmitReplayTaskComplete reports the outcome.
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
import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.SeekHelpFragment;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.companytask.SetSelectCompanyTask;
import com.cms.activity.utils.sharetask.ShareToWorkHelpTextTask;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.SeekHelpTagTask;
import com.cms.apppersonal.PersonalConfig;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;

public class ShareToWorkHelpActivity extends ShareBaseActivity implements
		ShareToWorkHelpTextTask.OnSubmitReplayTaskComplete, PopupTagDialog.LoadTagsInterface {
	private UIHeaderBarView header;
	public static final String SHARE_FROM_WORKHELP = "share_from_workhelp";
	private WorkRequestHelpSearchView searchView;
	private PopupTagDialog tagDialog;
	private LinearLayout tag_container;
	private SeekHelpFragment seekHelpFrg;
	private FragmentManager fm;
	/**
	 * Passed to SeekHelpFragment as its "moduleid" argument.
	 */
	public static final int MODULE_ID = 15;
	private String shareText;
	private Intent shareIntent;
	private ArrayList<String> shareFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When not logged in, the login screen receives the original intent plus a SHARE_FROM
		// marker. This activity then finishes without setting a content view.
		if (!isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(SHARE_FROM, SHARE_FROM_WORKHELP);
			intent.putExtra(SHARE_INTENT, getIntent());
			startActivity(intent);
			finish();
		} else {

			setContentView(R.layout.activity_share_worktask);

			// An intent forwarded under SHARE_INTENT, such as the one this class packs for
			// LoginActivity, is preferred over the launching intent.
			if (getIntent().getParcelableExtra(SHARE_INTENT) != null) {

				shareIntent = (Intent) getIntent().getParcelableExtra(
						SHARE_INTENT);

			} else {

				shareIntent = getIntent();

			}

			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
					.getInstance(this);
			// A negative value, including the -1 default when the key is missing, means no company
			// has been selected.
			int rootid = sharedPrefsUtils.getParam("rootid", -1);

			// No company selected yet: select one before building the views
			if (rootid < 0) {
				boolean isPersonalVersion = PersonalConfig.getInstance()
						.isPersonalVersion();
				int defaultRootId = sharedPrefsUtils.getParam(
						"SEA_DEFAULT_SETTING_ROOT_ID", 0);
				int selectRootid = sharedPrefsUtils
						.getParam("toplistrootid", 0);

				// If none of these conditions holds, neither initView nor initEvents runs; a failure
				// message is shown and the screen closes.
				if (isPersonalVersion || defaultRootId > 0
						|| selectRootid > 0) {
					// The result is defaultRootId when it is positive and toplistrootid otherwise,
					// since rootid is always negative in this branch. For example, default 0,
					// rootid -1 and toplistrootid 7 give 7, and default 5 gives 5. A personal
					// version with both values at 0 passes 0.
					int enterRootid = defaultRootId;
					if (enterRootid == 0) {
						enterRootid = rootid;
					}
					if (enterRootid <= 0) {
						enterRootid = selectRootid;
					}
					// The serialized company object stored under "company" is passed along with
					// the chosen id.
					GetCompanyInfo info = (GetCompanyInfo) SerializableUtils
							.load("company");
					setSelectCompany(enterRootid, info);
				} else {
					Toast.makeText(ShareToWorkHelpActivity.this,
							"分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				initView();
				initEvents();
			}
		}

	}

	/**
	 * Builds the views only from onSuccess, so the fragment and the listeners exist only once a
	 * company has been set. onFail shows the failure toast but does not finish the activity,
	 * unlike the branch in onCreate.
	 */
	private void setSelectCompany(int rootId, GetCompanyInfo info) {
		final SetSelectCompanyTask setSelectCompanyTask = new SetSelectCompanyTask(
				ShareToWorkHelpActivity.this, rootId, info, false);
		setSelectCompanyTask
				.setOnSetCompanyFinishListener(new SetSelectCompanyTask.OnSetCompanyFinishListener() {
					@Override
					public void onSuccess() {
						initView();
						initEvents();
					}

					@Override
					public void onFail(String result) {
						Toast.makeText(ShareToWorkHelpActivity.this,
								"分享失败", Toast.LENGTH_SHORT).show();
					}
				});
		setSelectCompanyTask
				.executeOnExecutor(ThreadUtils.DUAL_MAIN_EXECUTOR);
	}

	@Override
	protected void handleSendText(Intent intent) {
		// Without EXTRA_TEXT, the intent is treated as a single-file share.
		shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (shareText != null) {
			seekHelpFrg.setShareText(shareText);
		} else {
			handleSendFile(intent);
		}
	}

	@Override
	protected void handleSendFile(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			String sharePath = getAbsoluteFilePath(imageUri);
			// This is a single-element list, since EXTRA_STREAM here holds one Uri.
			shareFiles = new ArrayList<String>(1);
			shareFiles.add(sharePath);
			seekHelpFrg.setShareFiles(shareFiles);
		}
	}

	@Override
	protected void handleSendMultipleFiles(Intent intent) {
		ArrayList<Uri> imageUris = intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
			// Produces one absolute path per Uri, in the same order; a null list leaves shareFiles
			// unchanged.
			shareFiles = new ArrayList<String>(imageUris.size());
			for (Uri uri : imageUris) {
				String sharePath = getAbsoluteFilePath(uri);
				shareFiles.add(sharePath);
			}
			seekHelpFrg.setShareFiles(shareFiles);
		}
	}

	@Override
	protected void handleViewFiles(Intent intent) {
		// A view request carries its file in the intent's data rather than in EXTRA_STREAM.
		Uri path = intent.getData();
		if (path != null) {
			String sharePath = getAbsoluteFilePath(path);
			shareFiles = new ArrayList<String>();
			shareFiles.add(sharePath);
			seekHelpFrg.setShareFiles(shareFiles);
		}
	}

	private void initView() {
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		searchView.setHighSearchEnable(false);
		tag_container = (LinearLayout) findViewById(R.id.tag_container);
		tag_container.setVisibility(View.GONE);
		header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// initEvents later sets an identical listener on this button, replacing this one.
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		header.getButtonLast().setText("分享");
		header.getButtonLast().setVisibility(View.VISIBLE);
		header.getButtonLast().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing is left to the fragment, which holds whatever the handle* overrides
				// passed in.
				seekHelpFrg.share();
			}
		});
		header.setTitle("分享到工作求助");
		MainType mainType = MainType.getObj();
		// The personal-community title replaces the default title set just above.
		if (mainType.isPersonalCommmunity()) {
			header.setTitle("分享到工作交流");
		}
		fm = getSupportFragmentManager();
		Bundle args = new Bundle();
		args.putInt("userId", XmppManager.getInstance().getUserId());
		args.putInt("moduleid", MODULE_ID);
		// A fragment already in list_container, for instance one restored by the FragmentManager,
		// is reused, so the new args bundle applies only to a freshly added fragment.
		seekHelpFrg = (SeekHelpFragment) fm.findFragmentById(R.id.list_container);
		if (seekHelpFrg == null) {
			seekHelpFrg = new SeekHelpFragment();
			seekHelpFrg.setArguments(args);
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.list_container, seekHelpFrg);
			trans.commit();
		}
		// Runs only after seekHelpFrg is assigned, because every handle* override dereferences it.
		initShareIntent(shareIntent);
	}

	private void initEvents() {
		header.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});
		searchView
				.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

					@Override
					public void onTextChanged(String keyword) {
						// Reload the full list once the keyword is cleared
						if (Util.isNullOrEmpty(keyword)) {
							// Only an empty or null keyword queries here, reloading the unfiltered
							// list; non-empty keywords are queried only through onAction.
							seekHelpFrg.queryByKeyword(keyword);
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
						if (seekHelpFrg != null) {
							seekHelpFrg.queryByKeyword(null);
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
						if (seekHelpFrg != null) {
							seekHelpFrg.queryByKeyword(keyword);
						}
						if (tagDialog != null) {
							tagDialog.dismiss();
						}
					}
				});

		searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking and gaining focus each build a new dialog and overwrite tagDialog, so
				// loadTags and the dismiss calls target the latest one.
				tagDialog = new PopupTagDialog(ShareToWorkHelpActivity.this,
						tag_container, ShareToWorkHelpActivity.this);
				tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
					@Override
					public void onTagSelected(CustomTagInfoImpl tag) {
						searchView.setKeywordEditText(tag.getName());
						// The keyword query is cleared first, so the list is filtered by the tag
						// id alone while the tag name stays visible in the search box.
						seekHelpFrg.setQueryKeyword(null);
						seekHelpFrg.queryByTagId(tag.getId());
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
							tagDialog = new PopupTagDialog(
									ShareToWorkHelpActivity.this,
									tag_container,
									ShareToWorkHelpActivity.this);
							tagDialog
									.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
										@Override
										public void onTagSelected(
												CustomTagInfoImpl tag) {
											searchView
													.setKeywordEditText(tag
															.getName());
											seekHelpFrg.setQueryKeyword(null);
											seekHelpFrg.queryByTagId(tag
													.getId());
										}
									});
							tagDialog.show();
						}
					}
				});
	}

	@Override
	public void onSubmitReplayTaskComplete(boolean isSuccess) {
		// Success closes the screen; failure only shows a toast and keeps the screen open so the
		// share can be retried.
		if (isSuccess) {
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void loadTags() {
		// Always loads work-help tags with argument 0, whatever the module, and reports them to
		// the current tagDialog.
		BaseCustomTagTask customTagTask = new SeekHelpTagTask(0);
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}


}
