/*
 * Shows one user's subject list for the module given by the "moduleid" extra, hosting
 * SubjectListFragment and routing keyword, tag and title-menu choices into it. onCreate reads the
 * intent, builds views and listeners, then starts background tasks. GetUserLevelTask may fill
 * departmentInfoImpl, and GetPowerTask sets agreement and decides whether the header's last button
 * is shown. Those fields are read when that button or the search button is clicked, so a click
 * before the tasks finish passes their default values. The static ModID mirrors the module of the
 * most recently created instance for GoneAdd.
 */
package com.cms.activity.community_versign;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.CustomTagManageActivity;
import com.cms.activity.R;
import com.cms.activity.ShowSearchCondition;
import com.cms.activity.WRHTitleDialog;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.community_versign.main.LoadTypeTask;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.CustomTagTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.PowerPacket;

import java.util.List;

/**
 * PopupTagDialog calls back into loadTags through the LoadTagsInterface this activity implements.
 */
public class SubjectListActivity extends BaseFragmentActivity implements
		PopupTagDialog.LoadTagsInterface {

	public static final String MOS_PARAMS_SELECTED_TITLE_STATE = "MOS_PARAMS_SELECTED_TITLE_STATE";
	public static final String PARAMS_USER_ID = "userId";
	public static final String PARAMS_USER_NAME = "MOS_PARAMS_USER_NAME";
	public static final String PARAMS_USER_LEVEL = "MOS_PARAMS_USER_LEVEL";
	public static final String PARAMS_USER_SEX = "MOS_PARAMS_USER_SEX";
	public static final String MODULEID = "moduleid";

	private UIHeaderBarView mHeader;
	private FrameLayout rootView;
	private ProgressBar loading_progressbar;
	private WorkRequestHelpSearchView searchView;
	private LinearLayout tag_container;
	private PopupTagDialog tagDialog;
	TextView setting_tv;
	private FragmentManager fmanger;
	private SubjectListFragment fragment;
	private int userId;
	private int iUserId;
	private String userName;
	private int selectedTitleState;
	private GetUserLevelTask loadRemoteDataTask;
	private GetPowerTask getPowerTask;

	private MainType mainType;

	private int moduleid;
	private String listtype = "研讨";

	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate.
	 */
	public static int ModID = 0;
	/**
	 * Acts only when the latest created instance is in module 35; in other modules the button
	 * keeps the visibility set by GetPowerTask.
	 */
	public void GoneAdd(boolean isadd)
	{
		if(ModID==35) // 咨询
		{
			mHeader.setButtonLastVisible(isadd);
		}
	}

	ShowSearchCondition showSearchCondition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subjectlist);
		mainType = MainType.getObj();
		fmanger = getSupportFragmentManager();
		Intent i = getIntent();

		iUserId = XmppManager.getInstance().getUserId();
		// Defaults to the logged-in user, so a missing extra makes iUserId equal userId and the
		// "my list" title is used.
		userId = i.getIntExtra(PARAMS_USER_ID, iUserId);
		userName = i.getStringExtra(PARAMS_USER_NAME);
		// When the extra is absent this is -1. initView keeps the default list type, loadTags uses
		// category 4, and GetPowerTask makes no request, so powerResult stays 1 and the add button
		// is shown.
		moduleid = i.getIntExtra(MODULEID, -1);
		ModID = moduleid;
		
		// moduleid must already be set because initView builds the title from it. initEvent must
		// run after initView because it attaches listeners to the views initView looks up.
		initView();
		initEvent();
		
		loadRemoteDataTask = new GetUserLevelTask();
		loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		getPowerTask = new GetPowerTask();
		getPowerTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		// Only these main types also run LoadTypeTask. isShangTan becomes 1 for module 29, 2 for
		// module 35, and otherwise keeps its default.
		if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()||mainType.isJinpu_xueYuan()||mainType.isJinpu_qiyexinxiku()||mainType.isWeiLing()) {
			LoadTypeTask mloadtype = new LoadTypeTask(this);
			if(moduleid==29) // 商谈
				mloadtype.isShangTan=1;
			else if(moduleid==35) // 咨询
				mloadtype.isShangTan=2;
			mloadtype.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);

		}
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Stays hidden until GetPowerTask's onPostExecute decides from the power result.
		mHeader.setButtonLastVisible(false);

		listtype = "研讨";
		switch (moduleid) {
		case 23: // 讨论
			listtype = "讨论";
			break;
		case 29: // 商谈
			listtype = "商谈";
			break;
		case 35: // 咨询
			listtype = "咨询";
			break;
		}
		String title="";
		// For example, the user's own list in module 29 is titled "我的商谈列表", and another user's
		// list in module 29 is titled userName followed by "的商谈列表".
		if(iUserId==userId)
		{
			title="我的"+listtype+"列表";
		}
		else
		{
			title=userName+"的"+listtype+"列表";
		}
		mHeader.setTitle(title);

		rootView = (FrameLayout) findViewById(R.id.rootView);
		loading_progressbar = (ProgressBar) findViewById(R.id.activity_loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		tag_container = (LinearLayout) findViewById(R.id.tag_container);
		tag_container.setVisibility(View.GONE);
		setting_tv = (TextView) findViewById(R.id.setting_tv);
		showSearchCondition = new ShowSearchCondition(this,
				(TextView) findViewById(R.id.search_condition_tv));
		// The fragment reads the module with a default of 0, while moduleid defaults to -1 when
		// the extra is absent.
		fragment = SubjectListFragment.newInstance(userId, getIntent()
				.getIntExtra(MODULEID, 0));
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.list_container, fragment);
		ft.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				SubjectListActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
				Intent intent = new Intent();
				intent.putExtra(MODULEID, moduleid);
				intent.putExtra(PARAMS_USER_ID, userId);
				// This is null unless GetUserLevelTask found that the two users' main sectors are
				// in different departments.
				intent.putExtra("departmentInfoImpl", departmentInfoImpl);

				// agreement is written only by GetPowerTask in module 23 and stays 0 until then,
				// so the "false" flag is sent only for module 23.
				if(agreement==0 && moduleid==23)
				{
					intent.putExtra("agreement", "false");
				}
				intent.setClass(SubjectListActivity.this,SubjectNewActivity.class);
				SubjectListActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
		});

		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {

			@Override
			public void onTextChanged(String keyword) {
				// Reacts only when the text is cleared. It reruns the query with that empty
				// keyword under the current title state and clears the condition text.
				if (Util.isNullOrEmpty(keyword)) {
					fragment.queryByKeyword(keyword, selectedTitleState);
					if (tagDialog != null)
						tagDialog.dismiss();
					showSearchCondition.setText("");
				}
			}

			@Override
			public void onButtonClick() {
				Intent intent = new Intent(SubjectListActivity.this,
						SubjectSeniorSearchActivity.class);
				intent.putExtra(PARAMS_USER_ID, userId);
				intent.putExtra(MODULEID, moduleid);
				intent.putExtra("departmentInfoImpl", departmentInfoImpl);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

			@Override
			public void onCancel() {
				if (fragment != null) {
					// A null keyword resets the fragment to the unfiltered list for the current
					// title state.
					fragment.queryByKeyword(null, selectedTitleState);
				}
				if (tagDialog != null)
					tagDialog.dismiss();
				showSearchCondition.setText("");
			}

		});

		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {

			@Override
			public void onAction(String keyword) {

				if (fragment != null) {
					fragment.queryByKeyword(keyword, selectedTitleState);
				}
				if (tagDialog != null)
					tagDialog.dismiss();
				// For example, keyword "abc" in module 35 gives "咨询列表（与 关键字:abc相关的咨询）".
				if (Util.isNullOrEmpty(keyword)) {
					showSearchCondition.setText("");
				} else {
					showSearchCondition.setText(listtype + "列表（与 关键字:"
							+ keyword + "相关的" + listtype + "）");
				}
			}

		});
		setting_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SubjectListActivity.this,
						CustomTagManageActivity.class);
				startActivity(intent);
			}

		});


		// Keeps the original title in the header's tag so that picking a tag from the focus path
		// can restore it after a title-menu choice has renamed the header.
		mHeader.setTag(mHeader.getTitle());
		mHeader.setOnTitleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tagDialog != null)
					tagDialog.dismiss();

				WRHTitleDialog dlg = null;
				// These main types get the MENU_SUBJECT2 menu with the module id applied before
				// resetMenus; all others get MENU_SUBJECT.
				if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()||mainType.isJinpu_xueYuan()||mainType.isJinpu_qiyexinxiku()||mainType.isWeiLing()) {
					dlg = new WRHTitleDialog(SubjectListActivity.this,
							mHeader, WRHTitleDialog.DialogType.MENU_SUBJECT2,
							8, userId, 0);
					dlg.setCorpModuleId(moduleid);
					dlg.resetMenus();
				} else {
					dlg = new WRHTitleDialog(SubjectListActivity.this,
							mHeader, WRHTitleDialog.DialogType.MENU_SUBJECT,
							5, userId, 0);
				}

				dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {

					@Override
					public void onItemClick(DialogUtils.Menu menu) {
						// Remembers the chosen state so later keyword queries reuse it. It clears
						// both the keyword box and the fragment's keyword before querying by menu
						// id.
						selectedTitleState = menu.id;
						mHeader.setTitle(menu.name);
						searchView.resetKeywordEditText();
						fragment.setQueryKeyword(null);
						fragment.queryData(menu.id);
					}

				});

				dlg.show();
			}
		});

		searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click creates a new dialog and replaces the field. Passing the activity as
				// the LoadTagsInterface makes loadTags bind its results to this newest dialog.
				tagDialog = new PopupTagDialog(SubjectListActivity.this,
						tag_container, SubjectListActivity.this);
				tagDialog
						.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
							@Override
							public void onTagSelected(CustomTagInfoImpl tag) {
								searchView.setKeywordEditText(tag.getName());
								fragment.setQueryKeyword(null);
								fragment.queryByTagId(tag.getId());
								Util.hideSoftInputWindow(
										SubjectListActivity.this,
										searchView.getKeywordEditText());
								showSearchCondition.setText(listtype
										+ "列表（与 标签:" + tag.getName() + "相关的"
										+ listtype + "）");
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
									SubjectListActivity.this, tag_container,
									SubjectListActivity.this);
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
													SubjectListActivity.this,
													searchView
															.getKeywordEditText());
											showSearchCondition
													.setText(listtype
															+ "列表（与 标签:"
															+ tag.getName()
															+ "相关的"
															+ listtype + "）");
										}
									});
							tagDialog.show();
						}
					}
				});

	}

	 public void showEmptyListGuide(boolean isShow){
	 }
	 
	@Override
	protected void onPause() {
		// Only the level task is cancelled on pause, and nothing restarts it. If the activity
		// pauses before the lookup finishes, departmentInfoImpl stays null. The power task is
		// cancelled in onDestroy instead.
		if (loadRemoteDataTask != null)
			loadRemoteDataTask.cancel(true);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (getPowerTask != null)
			getPowerTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open tag dialog; only when none is showing does it leave the
		// screen.
		if (tagDialog != null && tagDialog.isShowing()) {
			tagDialog.dismiss();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
		}
	}

	/**
	 * Runs only the lookup in doInBackground; onPostExecute adds nothing beyond the superclass.
	 */
	class GetUserLevelTask extends AsyncTask<String, Void, String> {

		public GetUserLevelTask() {

		}

		@Override
		protected String doInBackground(String... params) {
			// 判断站内站外商谈
			if(moduleid==29&&iUserId!=userId)
			{	
				IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
				// Only the first main sector of each user is compared. A null or empty list leaves
				// its info null and skips the lookup.
				List<UserSectorInfoImpl> iUserSectors = userSectorProvider.getMainSectors(iUserId).getList();
				UserSectorInfoImpl iuinfo =null;
				if(iUserSectors!=null&&iUserSectors.size()>0)
					iuinfo =iUserSectors.get(0);
				UserSectorInfoImpl uinfo =null;
				List<UserSectorInfoImpl> userSectors = userSectorProvider.getMainSectors(userId).getList();
				if(userSectors!=null&&userSectors.size()>0)
					uinfo =userSectors.get(0);
				// When both users have a sector and the department ids differ, the viewed user's
				// department is loaded. Otherwise departmentInfoImpl keeps its current value.
				if(iuinfo!=null&&uinfo!=null&&iuinfo.getDepartId()!=uinfo.getDepartId())
				{
					IDepartmentProvider departProvider=DBHelper.getInstance().getProvider(IDepartmentProvider.class);
					departmentInfoImpl = departProvider.getDepartmentById(uinfo.getDepartId());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
   
	/**
	 * Fetches the module's power in the background; onPostExecute then applies it on the UI
	 * thread.
	 */
	class GetPowerTask extends AsyncTask<String, Void, String> {

		/**
		 * Starts at 1, so a module other than 29, 35 or 23, or a null packet, still shows the add
		 * button.
		 */
		private int powerResult=1;
		private String gratuityfailuser; 
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
            // Only a result of exactly 1 shows the button; any other value hides it.
            if(powerResult==1)
            {
            	mHeader.setButtonLastVisible(true);
            }
            else
            {
                mHeader.setButtonLastVisible(false);
            }
            
            // Shown only in module 23, and only when the packet reported a non-empty
            // gratuityfailuser. onOk opens the agreement screen with intentFrom "tongyixieyi", and
            // onCancel just closes.
            if(moduleid==23&&!Util.isNullOrEmpty(gratuityfailuser))
            {
            	
				String tip2="很遗憾！\n因您还未同意参与活动，故而不能接受他人的打赏。\n截止目前，您已错过了"+gratuityfailuser+"的打赏。\n为了减少您的损失，请尽快参与活动。";
				final MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(
						SubjectListActivity.this, "我要参加\n(查看活动协议)", "知道了", tip2,
						new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {

							@Override
							public void onOk() {
								Intent i = new Intent(
										SubjectListActivity.this,
										MingPianChiXieYiActivity.class);
								i.putExtra("intentFrom", "tongyixieyi");
								SubjectListActivity.this.startActivity(i);
							}

							@Override
							public void onCancel() {
								return;
							}
						});
				enterDialog.show();
            }
		}

		@Override
		protected String doInBackground(String... strings) {
			
			PowerPacket packet=null;
			// Module 29 asks for "Discuss", 35 for "Consultation" and 23 for "Subject". Only
			// module 23 also copies agreement and gratuityfailuser from the packet.
			if(moduleid==29)//商谈
			{
				//获取权限
				 packet=LoadPower.has("Discuss");
					if(packet!=null)
						powerResult=packet.result;
			}
			else if(moduleid==35)//咨询
			{
				packet=LoadPower.has("Consultation");
					if(packet!=null)
						powerResult=packet.result;
			}
			else if(moduleid==23)//讨论
			{
				packet=LoadPower.has("Subject");
				if(packet!=null)
				{
					powerResult=packet.result;
					agreement=packet.agreement; 
					gratuityfailuser=packet.gratuityfailuser;
				}
			}
			return null;
		}
	}
   /**
    * Defaults to 0 until GetPowerTask sets it from the module 23 packet.
    */
   private int agreement;
	@Override
	public void loadTags() {
		// Maps the module to a tag category: 23 to 4, 29 to 5, 35 to 6, and any other module to 4.
		// The current tagDialog becomes the listener, so results go to the most recently created
		// dialog.
		int mod = 4;
		switch (moduleid) {
		case 23: // 讨论
			mod = 4;
			break;
		case 29: // 商谈
			mod = 5;
			break;
		case 35: // 咨询
			mod = 6;
			break;
		}
		BaseCustomTagTask customTagTask = new CustomTagTask(mod);
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	/**
	 * Set only by GetUserLevelTask and forwarded to the new-subject and senior-search screens.
	 */
	private DepartmentInfoImpl departmentInfoImpl;
}
