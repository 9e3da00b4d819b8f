/*
 * Shows one user's list of assembly entries, either the signed-in user's own list or another
 * user's. onCreate reads the target user from the Intent, wires the header and search bar, then
 * runs GetUserLevelTask on a thread pool. The task's background half works out mLevel and the
 * button permissions, and its UI half builds the list fragment, the advanced search dialog, the
 * title filter and the tag popup. Keyword, tag and title queries all go to that one
 * CmtAssemblyFragment, so the search-text handlers skip querying until the task has finished.
 */
package com.cms.activity.community_versign;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cms.activity.AssemblySearchDialog;
import com.cms.activity.R;
import com.cms.activity.WRHTitleDialog;
import com.cms.activity.community_versign.fragment.CmtAssemblyFragment;
import com.cms.activity.fragment.RequestSearchResultFragment;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.RequestTagTask;
import com.cms.base.AuthUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserUtils;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.TaskTimeUtil;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ProcedureInfo;
import com.cms.xmpp.packet.model.ProcedureUserInfo;
import com.tencent.mm.sdk.platformtools.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CmtAssemblyActivity extends BaseFragmentActivity 
		implements  AssemblySearchDialog.OnDoSearchListener,PopupTagDialog.LoadTagsInterface{
	//Intent..Extra start
	public static final String PARAMS_USER_ID="userId";
	/**
	 * Read in GetUserLevelTask.onPostExecute and passed to the list fragment, with 0 when the
	 * extra is absent.
	 */
	public static final String MODULEID = "moduleid";
	public static final String PARAMS_USER_NAME="MOS_PARAMS_USER_NAME";
	public static final String PARAMS_USER_SEX="MOS_PARAMS_USER_SEX";
	public static final String PARAMS_USER_LEVEL="MOS_PARAMS_USER_LEVEL";
	/**
	 * Carries the menu id of the last title-filter pick to the advanced search screen.
	 */
	public static final String MOS_PARAMS_SELECTED_TITLE_STATE = "MOS_PARAMS_SELECTED_TITLE_STATE";
	//Intent..Extra end
	//views start
	private UIHeaderBarView mHeader;
	private FrameLayout rootView;
	private ProgressBar loading_progressbar;
	private WorkRequestHelpSearchView searchView;
	//views end
	//high search dialog
	private AssemblySearchDialog searchDialog; 
	/**
	 * Hosts both the list fragment in list_container and the search-result fragment in
	 * search_list_container.
	 */
	private FragmentManager fmanger;
	private CmtAssemblyFragment fragment;
	/**
	 * Whose list is shown; when it equals iUserId the screen is the viewer's own list.
	 */
	private int userId;
	private String userName;
	/**
	 * -1 until the background task assigns it; 1 makes the add buttons visible, and the value is
	 * also handed to the fragment, the dialogs and the advanced search screen.
	 */
	private int mLevel =-1;
	SimpleDateFormat format = TaskTimeUtil.getYYYYMMDDHHMMFormat();
	private int userSex;
	private boolean isEmptyRlShow;
	/**
	 * The signed-in user's id, taken from XmppManager.
	 */
	private int iUserId;
	/**
	 * Only index 1 is read; the task either sets that slot or replaces the whole array.
	 */
	private boolean[] hasBtnAuth = new boolean[3];
	private GetUserLevelTask loadRemoteDataTask;
	
	private LinearLayout tag_container;
	/**
	 * Rebuilt on every click or focus of the keyword box; loadTags sends loaded tags to whichever
	 * instance is current.
	 */
	private PopupTagDialog tagDialog;
	/**
	 * 0 means the unfiltered title; any other value is a title-dialog menu id.
	 */
	private int selectedTitleState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmt_assembly);		
		fmanger=getSupportFragmentManager();	
		Intent intent = getIntent();
		iUserId=XmppManager.getInstance().getUserId();
		// Defaulting to iUserId means an Intent without this extra opens the viewer's own list.
		userId = intent.getIntExtra(PARAMS_USER_ID, iUserId);		
		userName = intent.getStringExtra(PARAMS_USER_NAME);	
		userSex = intent.getIntExtra(PARAMS_USER_SEX, 0);
		initView();
		initEvent();
		loadRemoteDataTask=new GetUserLevelTask();
		// Runs on the shared pool instead of AsyncTask's default serial executor.
		loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	//初始化界面
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);			
		rootView=(FrameLayout) findViewById(R.id.rootView);		
		loading_progressbar = (ProgressBar) findViewById(R.id.activity_loading_progressbar);		
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		tag_container = (LinearLayout) findViewById(R.id.tag_container);
		// Starts hidden; it is later handed to PopupTagDialog as the place the tags are shown.
		tag_container.setVisibility(View.GONE);
	}
	//初始化事件
	private void initEvent(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener(){		
			private boolean isPopViewShow;
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {
				// Toggles the advanced search popup: show it anchored on rootView if closed,
				// otherwise dismiss it. Before the task creates searchDialog, the button does
				// nothing.
				isPopViewShow = searchDialog != null && searchDialog.isShowing();
				if (searchDialog != null && !isPopViewShow){
					isPopViewShow = searchDialog.show(rootView);
					
				}else if (searchDialog != null){
					searchDialog.dismissPopUpWindow();
					isPopViewShow = false;
				}	
			}

			@Override
			public void onButtonLastClick(View view) {	
				goAddNewRequest();				
			}
		});
		
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
			
			@Override
			public void onTextChanged(String keywords) {
				// Each edit re-queries the list by the new text and closes any open tag popup.
				if (fragment != null) {
					fragment.queryByKeyword(keywords);
				}
				if (tagDialog != null) {
					tagDialog.dismiss();}
				if (Util.isNullOrEmpty(keywords)) {
					if (fragment != null) {fragment.queryByKeyword(keywords);}
					if (tagDialog != null) {tagDialog.dismiss();}				
				}
			}
			
			@Override
			public void onButtonClick() {		
				// mLevel is still -1 here if the background task has not finished.
				Intent intent = new Intent(CmtAssemblyActivity.this, 
						CmtAssemblySeniorSearchActivity.class);
				intent.putExtra(PARAMS_USER_ID, userId);
				intent.putExtra(PARAMS_USER_NAME, userName);
				intent.putExtra(PARAMS_USER_SEX, userSex);
				intent.putExtra(PARAMS_USER_LEVEL, mLevel);
				intent.putExtra(MOS_PARAMS_SELECTED_TITLE_STATE, selectedTitleState);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				
			}

			@Override
			public void onCancel() {
				if (fragment != null) {
					// Cancelling clears the keyword filter by querying with an empty string.
					fragment.queryByKeyword("");}
				if (tagDialog != null) {
					tagDialog.dismiss();}			
			}
		});
		
		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {

			@Override
			public void onAction(String keywords) {
				if (fragment != null) {
					fragment.queryByKeyword(keywords);}
				if (tagDialog != null) {
					tagDialog.dismiss();}				
			}
		});
	
	}
	//新增任务
	private void goAddNewRequest() {
		Intent intent = new Intent();
		intent.setClass(this, CmtAssemblyNewActivity.class);
		intent.putExtra(PARAMS_USER_ID, userId);
		intent.putExtra(PARAMS_USER_NAME, userName);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	@Override
	protected void onPause() {
		// A cancelled AsyncTask skips onPostExecute, so pausing before it finishes leaves the list
		// fragment and dialogs uncreated until onResume starts the task again.
		if(loadRemoteDataTask!=null)
			loadRemoteDataTask.cancel(true);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cancelling an already finished task has no effect, so isCancelled stays false and the
		// list is not rebuilt on every resume; only a task cut off by onPause is rerun.
		if(loadRemoteDataTask!=null&&loadRemoteDataTask.isCancelled()){
			loadRemoteDataTask=new GetUserLevelTask();
			loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the search popup first, then the tag popup, and only then leaves the screen.
		if (searchDialog != null && searchDialog.isShowing()){
			searchDialog.dismissPopUpWindow();
			return;
		}else if(tagDialog != null && tagDialog.isShowing()){
			tagDialog.dismiss();
			return;
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}
		
	}
	@Override
	public void onDoSearch(AssemblySearchDialog.QueryParams params) {
		// Pops the previous search's back-stack entry and removes that fragment before adding the
		// new one, so repeated searches do not stack up result screens.
		Fragment frg = fmanger.findFragmentByTag("search_list_frg");
		if (frg != null) {
			fmanger.popBackStack();
			FragmentTransaction ft = fmanger.beginTransaction();		
			ft.remove(frg);		
			ft.commit();
		}
		Bundle args = new Bundle();
		args.putSerializable("queryParams", params);
		RequestSearchResultFragment fm = new RequestSearchResultFragment();
		fm.setArguments(args);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.search_list_container, fm, "search_list_frg");
		ft.addToBackStack(null);
		ft.commit();
		
	}
	
	/**
	 * The add button is visible on the viewer's own list or when mLevel is 1; otherwise it is
	 * INVISIBLE and keeps its layout space. The click listener is set again on each call.
	 */
	public void showEmptyListGuide(boolean b) {
		isEmptyRlShow=b;				
		RelativeLayout empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
		if (b)empty_rl.setVisibility(View.VISIBLE);
		else empty_rl.setVisibility(View.GONE);
		
		//读取登录人权限
		Button empty_add_btn = (Button) findViewById(R.id.empty_add_btn);
		if(iUserId==userId)
			empty_add_btn.setVisibility(View.VISIBLE);
		else if(iUserId==userId&&hasBtnAuth!=null&&hasBtnAuth[1]||mLevel==1)
			empty_add_btn.setVisibility(View.VISIBLE);
		else
			empty_add_btn.setVisibility(View.INVISIBLE);
		
		empty_add_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				goAddNewRequest();
			}
		});
	}
	
	/**
	 * doInBackground writes mLevel and hasBtnAuth off the UI thread; onPostExecute then reads them
	 * on the UI thread to build everything that depends on the user's level.
	 */
	class GetUserLevelTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPostExecute(String result) {
			loading_progressbar.setVisibility(View.GONE);
			// Prefixes the header title with the owner, e.g. userName "A" and title "T" give
			// "A的T"; the viewer's own list uses "我" instead.
			if(iUserId!=userId)
				mHeader.setTitle(String.format("%s的%s", userName,mHeader.getTitle()));
			else 
				mHeader.setTitle(String.format("%s的%s", "我",mHeader.getTitle()));
			// Customize fragment view
			fragment = CmtAssemblyFragment.newInstance(userId,mLevel,getIntent().getIntExtra(MODULEID, 0));
			FragmentTransaction ft = fmanger.beginTransaction();
			ft.replace(R.id.list_container, fragment);
			ft.commit();
			
			// Created only here, so the search popup exists only after the task completes.
			searchDialog = new AssemblySearchDialog(CmtAssemblyActivity.this, mLevel,userId);
			//新增button权限
			if(iUserId==userId)
				mHeader.setButtonLastVisible(true);
			else if(iUserId==userId&&hasBtnAuth!=null&&hasBtnAuth[1]||mLevel==1)
				mHeader.setButtonLastVisible(true);
			
			// Keeps the prefixed title in the view tag so a title pick with id 0, or a tag search,
			// can restore it.
			mHeader.setTag(mHeader.getTitle());
			//点击标题
			mHeader.setOnTitleClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(tagDialog!=null)
						tagDialog.dismiss();
					WRHTitleDialog dlg = new WRHTitleDialog(
							CmtAssemblyActivity.this,
							mHeader,
							WRHTitleDialog.DialogType.TYPE_ASSEMBLY,
							6,
							userId,
							mLevel);
					
					dlg.setOnDialogItemClickListener(
							new WRHTitleDialog.OnDialogItemClickListener() {

						@Override
						public void onItemClick(DialogUtils.Menu menu) {
							// Id 0 restores the saved title and any other id shows the menu name;
							// the keyword box and keyword filter are then cleared before the list
							// is queried by the menu id.
							selectedTitleState = menu.id;
							if (menu.id == 0)
								mHeader.setTitle((CharSequence) mHeader.getTag());
							else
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
					// Passing this activity as the LoadTagsInterface means loadTags will attach
					// the tag loader to this newest dialog.
					tagDialog = new PopupTagDialog(
							CmtAssemblyActivity.this, tag_container, CmtAssemblyActivity.this);
					tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
						
						@Override
						public void onTagSelected(CustomTagInfoImpl tag) {
							searchView.setKeywordEditText(tag.getName());
							fragment.setQueryKeyword(null);
							fragment.queryByTagId(tag.getId());
						}
					});
					tagDialog.show();
					
				}
			});
			
			// Gaining focus opens the same popup, but a picked tag also restores the base title,
			// so the tag search replaces any title filter.
			searchView.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						tagDialog = new PopupTagDialog(
								CmtAssemblyActivity.this, tag_container, CmtAssemblyActivity.this);
						tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
							
							@Override
							public void onTagSelected(CustomTagInfoImpl tag) {
								mHeader.setTitle((CharSequence) mHeader.getTag());
								searchView.setKeywordEditText(tag.getName());
								fragment.setQueryKeyword(null);
								fragment.queryByTagId(tag.getId());
							}
						});
						tagDialog.show();
					}
				}
			});
			
			super.onPostExecute(result);
			
		}
		@Override
		protected String doInBackground(String... params) {
			Date start=new Date();
			mLevel=UserUtils.CompareUserLevel(iUserId ,userId);
			AuthUsers authUsers = AuthUsers.getInstance();
			// With auths loaded, the viewer's own list takes its request permission into slot 1,
			// and another user's list forces mLevel to 1 when that user's first auth flag is set.
			// Otherwise the array comes from UserUtils.hasAuths and mLevel keeps the comparison
			// result.
			if (authUsers.isloaded) {
				if(iUserId==userId)
					hasBtnAuth[1] = authUsers.iHasRequestAuth();
				else {
					boolean[] hasUserAuth = authUsers.getUserAuths(userId);	
					if (hasUserAuth[0]) mLevel = 1;
				}	
			} else hasBtnAuth=UserUtils.hasAuths(iUserId);
			Date end=new Date();
			// Logs elapsed seconds, e.g. 1500 ms logs 1.5.
			Log.i("ssssssssssssssssssssss", ((end.getTime()-start.getTime()) *1.0/1000)+"");
			return null;
		}
	}

	@Override
	public void loadTags() {	
		// Loads tags on the dual-thread executor and reports them to the current tagDialog as the
		// listener.
		BaseCustomTagTask customTagTask = new RequestTagTask(0L);
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	
	/**
	 * Fills each procedure user's avatar and name from the local user table. The string id is
	 * parsed with Integer.parseInt, which throws NumberFormatException on a non-numeric id.
	 */
	void setUsersInof(ProcedureInfo info){
		List<ProcedureUserInfo> userList = info.getProcedureuserList();
		IUserProvider  userPrv = DBHelper.getInstance().getProvider(IUserProvider.class);
		for (ProcedureUserInfo procedureUserInfo : userList) {
			UserInfoImpl uii =userPrv.getUserById(Integer.parseInt(procedureUserInfo.getUserid()));
			procedureUserInfo.setAvatar(uii.getAvatar());
			procedureUserInfo.setUsername(uii.getUserName());			
		}
	}
}
