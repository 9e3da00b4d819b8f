/*
 * Shows one user's work-task list, either the signed-in user's own or another user's, chosen by
 * the intent extras. The layout is set up first, and then a background task works out how the two
 * users' levels compare and what task permissions apply. When that task finishes, onPostExecute
 * picks the list fragment type, sets the header title and buttons, creates the search dialog and
 * adds the title-menu and tag-popup listeners. mLevel, hasBtnAuth and haslowUsers are written on
 * the background thread and read later on the UI thread. fragment and searchDialog stay null until
 * that task finishes.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.fragment.TaskFragmentType;
import com.cms.activity.fragment.WorkTaskFragment;
import com.cms.activity.fragment.WorkTaskSearchResultFragment;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.CustomTagTask;
import com.cms.adapter.WorkTaskAdapter2;
import com.cms.base.AuthUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserUtils;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;

/**
 * onDoSearch takes the filters chosen in WorkTaskSearchDialog, and loadTags is called by
 * PopupTagDialog when it needs its tag list filled.
 */
public class WorkTaskActivity extends BaseFragmentActivity implements WorkTaskSearchDialog.OnDoSearchListener,PopupTagDialog.LoadTagsInterface{

	/**
	 * Intent extra keys. If the user id is missing it falls back to the signed-in user's id, and
	 * if the sex is missing it falls back to 0.
	 */
	public static final String MOS_PARAMS_USER_ID = "MOS_PARAMS_USER_ID";
	public static final String MOS_PARAMS_USER_NAME = "MOS_PARAMS_USER_NAME";
	public static final String MOS_PARAMS_USER_SEX = "MOS_PARAMS_USER_SEX";
	
	/**
	 * The level and the selected title state are only passed on to WorkTaskSeniorSearchActivity.
	 */
	public static final String MOS_PARAMS_USER_LEVEL = "MOS_PARAMS_USER_LEVEL";
	
	public static final String MOS_PARAMS_SELECTED_TITLE_STATE = "MOS_PARAMS_SELECTED_TITLE_STATE";
	/**
	 * Read in onPostExecute with a default of 0 and passed to WorkTaskFragment.newInstance.
	 */
	public static final String MODULEID = "moduleid";
	public static final int REQUEST_CODE_REFRESH = 10001;
	
	private int mUserId;
	private int mSelfUserId;
	private String mUserName;
	private int mUserSex;
	/**
	 * Stays -1 until GetUserLevelTask sets it. showEmptyListGuide and onPostExecute treat any
	 * negative value, together with hasBtnAuth[0], as permission to add a task for another user.
	 */
	private int mLevel = -1;
	/**
	 * Holds the id of the last title-menu item picked, so the senior search starts with the same
	 * state filter.
	 */
	private int selectedTitleState;
	private UIHeaderBarView mHeader;
	/**
	 * Null until onPostExecute adds it, so the search callbacks that can fire earlier check for
	 * null.
	 */
	private WorkTaskFragment fragment;
	private FragmentManager fmanger;
	
	private ImageView ivOperationGuide;
	private LinearLayout guideContainer;
	private FrameLayout rootView;
	
	private ImageView ivOperationGuide2;
	private LinearLayout guideContainer2;
	
	/**
	 * Set by showEmptyListGuide. showEmptyIndicatorText does nothing unless the empty layout was
	 * last switched on.
	 */
	private boolean isEmptyRlShow;
	
	private WorkTaskSearchDialog searchDialog;
	private WorkRequestHelpSearchView searchView;
	
	private ProgressBar loading_progressbar;//加载状态
	private LinearLayout tag_container;
	private PopupTagDialog tagDialog;
	
	Button add_tag_btn;
	ShowSearchCondition showSearchCondition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask);
		initContext();
		initEvents();
		// Assigned after initEvents, but none of those listeners use it, so the order here is not
		// a problem.
		fmanger = getSupportFragmentManager();
		
		mSelfUserId = XmppManager.getInstance().getUserId();
		Intent intent = getIntent();
		// If no user id is passed, mUserId equals mSelfUserId, which later selects
		// TaskFragmentType.my.
		mUserId = intent.getIntExtra(MOS_PARAMS_USER_ID, mSelfUserId);
		mUserName = intent.getStringExtra(MOS_PARAMS_USER_NAME);
		mUserSex = intent.getIntExtra(MOS_PARAMS_USER_SEX, 0);
		
		getUserLevelTask = new GetUserLevelTask();
		// Runs on a shared pool instead of AsyncTask's default serial executor, so other queued
		// tasks don't hold it up.
		getUserLevelTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	private void initContext(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Hidden until onPostExecute has the permission results.
		mHeader.setButtonLastVisible(false);
		rootView = (FrameLayout) findViewById(R.id.rootView);
		
		ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		
		guideContainer2 = (LinearLayout) findViewById(R.id.guideContainer2);
		ivOperationGuide2 = (ImageView) findViewById(R.id.ivOperationGuide2);
		
		searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		searchView.setKeywordHint("请输入编号或关键字");
		
		tag_container = (LinearLayout) findViewById(R.id.tag_container);
		// Kept hidden here and handed to each PopupTagDialog as its host view.
		tag_container.setVisibility(View.GONE);
		
		loading_progressbar = (ProgressBar) findViewById(R.id.activity_loading_progressbar);
		
		add_tag_btn = (Button) findViewById(R.id.add_tag_btn);
		showSearchCondition = new ShowSearchCondition(this, (TextView) findViewById(R.id.search_condition_tv));
	}
	
	/**
	 * Only index 0, the permission to create a task, is ever read. UserUtils.hasAuths can replace
	 * the whole array, which is why readers also check for null.
	 */
	private boolean[] hasBtnAuth = new boolean[3];
	/**
	 * Decides the final visibility of the header's last button in onPostExecute.
	 */
	private boolean haslowUsers = false;;
	
	private void initEvents(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			boolean isPopViewShow;
			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}
			@Override
			public void onButtonNextClick(View view) {
				// searchDialog is only created in onPostExecute, so taps before loading finishes
				// do nothing.
				if (searchDialog != null ) {
					isPopViewShow = searchDialog.isShowing();
					if(!isPopViewShow){
						isPopViewShow = searchDialog.show(rootView);	
					}else{
						searchDialog.dismissPopUpWindow();
						isPopViewShow = false;
					}
				}
			}
			@Override
			public void onButtonLastClick(View view) {
				goAddNewWorkTask();
			}
		});
		
		// 搜索
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
			@Override
			public void onTextChanged(String s) {
				// Only clearing the text triggers a query, which resets the list. Typing other
				// text waits for the editor action.
				if(Util.isNullOrEmpty(s)){
					if(fragment != null){
						fragment.queryByKeyword(s);
					}
					if(tagDialog != null)
						tagDialog.dismiss();
					showSearchCondition.setText("");
				}
			}
			@Override
			public void onButtonClick() {
				Intent intent = new Intent(WorkTaskActivity.this,WorkTaskSeniorSearchActivity.class);
				intent.putExtra(MOS_PARAMS_USER_ID, mUserId);
				intent.putExtra(MOS_PARAMS_USER_NAME, mUserName);
				intent.putExtra(MOS_PARAMS_USER_SEX, mUserSex);
				intent.putExtra(MOS_PARAMS_USER_LEVEL, mLevel);
				intent.putExtra(MOS_PARAMS_SELECTED_TITLE_STATE, selectedTitleState);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			
			@Override
			public void onCancel() {
				if(fragment != null){
					// A null keyword clears the filter, the same as clearing the text.
					fragment.queryByKeyword(null);
				}
				if(tagDialog != null)
					tagDialog.dismiss();
				showSearchCondition.setText("");
			}
		});
		
		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
			@Override
			public void onAction(String s) {
				if(fragment!=null){
					fragment.queryByKeyword(s);
				}
				if(tagDialog != null)
					tagDialog.dismiss();
				// The condition label repeats the keyword, for example "abc" gives "任务列表（与
				// 关键字:abc相关的任务）".
				if(Util.isNullOrEmpty(s)){
					showSearchCondition.setText("");
				}else{
					showSearchCondition.setText("任务列表（与 关键字:"+s+"相关的任务）");
				}
			}
		});
		
		//设置标签
		this.findViewById(R.id.setting_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WorkTaskActivity.this,CustomTagManageActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void showAddTagBtn(){
		add_tag_btn.setVisibility(View.VISIBLE);
	}
	
	private void goAddNewWorkTask(){
		Intent intent = new Intent(WorkTaskActivity.this,WorkTaskNewActivity.class);
		intent.putExtra("ARGUMENTS_WORKTASK_TO", mUserId);
		intent.putExtra("ARGUMENTS_WORKTASK_TO_USERNAME", mUserName);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	
	@Override
	protected void onDestroy() {
		if(getUserLevelTask!=null){
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the views of
			// a destroyed activity are not touched.
			getUserLevelTask.cancel(true);
		}
		super.onDestroy();
	}
	 @Override
	 public void onBackPressed() {
		 // Back first closes the search popup, then the tag popup, and only then leaves the
		 // screen.
		 if(searchDialog != null && searchDialog.isShowing()){
			 searchDialog.dismissPopUpWindow();
		 }else if(tagDialog != null && tagDialog.isShowing()){
			 tagDialog.dismiss();
		 }else{
			 super.onBackPressed();
			 overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
		 }
	 }
	 
	@Override
	public void onDoSearch(WorkTaskSearchDialog.QueryParams queryParams) {
		// Any earlier result fragment is popped off the back stack and removed, so repeated
		// searches keep just one result page on the stack and one Back returns to the list.
		Fragment frg = fmanger.findFragmentByTag("search_list_frg");
		if (frg != null) {
			fmanger.popBackStack();
			FragmentTransaction ft = fmanger.beginTransaction();
			ft.remove(frg);
			ft.commit();
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("queryParams", queryParams);
		WorkTaskSearchResultFragment resultFragment = new WorkTaskSearchResultFragment();
		resultFragment.setArguments(bundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.replace(R.id.search_list_container, resultFragment, "search_list_frg");
		ft.addToBackStack(null);
		ft.commit();
	}

	private class GetUserLevelTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread. AsyncTask makes these writes visible to onPostExecute.
			mLevel = UserUtils.CompareUserLevel(mSelfUserId,mUserId);//获取自己和对方的级别，有无查看权限
			AuthUsers authUsers = AuthUsers.getInstance();
			if(authUsers.getLus() != null && authUsers.getLus().size() >0){
				haslowUsers = true;
			}
			if(authUsers.isloaded ){
				hasBtnAuth[0] = authUsers.iHasWorkTaskAuth();
			}else{
				// Replaces the whole array, and the result may be null.
				hasBtnAuth = UserUtils.hasAuths(mSelfUserId);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loading_progressbar.setVisibility(View.GONE);
			TaskFragmentType fragmentType = TaskFragmentType.my;
			if(mUserId != mSelfUserId){
				// For another user the title gets a name prefix, for example "Li" and "任务" become
				// "Li的任务".
				mHeader.setTitle(String.format("%s的%s", mUserName,mHeader.getTitle()));
				// 1 maps to high_level, 0 to same_level, and anything else, including -1, to
				// low_level.
				if(mLevel == 1){
					fragmentType = TaskFragmentType.high_level;
				}else if(mLevel == 0){
					fragmentType = TaskFragmentType.same_level;
				}else{
					fragmentType = TaskFragmentType.low_level;
				}
			}else{
				mHeader.setTitle(String.format("%s的%s", "我",mHeader.getTitle()));
			}
            FragmentTransaction ft = fmanger.beginTransaction();
            fragment = WorkTaskFragment.newInstance(mUserId, mLevel,fragmentType,getIntent().getIntExtra(MODULEID, 0));
            ft.replace(R.id.list_container, fragment);
            ft.commit();
            
            // These branches only decide which guide to show. The last button's visibility is set
            // again below from haslowUsers alone.
            if(mUserId == mSelfUserId){
            	mHeader.setButtonLastVisible(true);
            	showOperationGuide();
            }else if(mLevel < 0 && hasBtnAuth != null && hasBtnAuth[0]){
            	mHeader.setButtonLastVisible(true);
            	showOperationGuide();
            }else{
            	showTaskOperationGuide();
            }
            
            if(haslowUsers){
            	mHeader.setButtonLastVisible(true);
            }else{
            	mHeader.setButtonLastVisible(false);
            }
            
            searchDialog = new WorkTaskSearchDialog(WorkTaskActivity.this,mLevel,mUserId);
           
            // The full title is saved in the tag so it can be restored when menu item 0 or a tag
            // is chosen.
            mHeader.setTag(mHeader.getTitle());
            mHeader.setOnTitleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(tagDialog != null)
						tagDialog.dismiss();
					WRHTitleDialog dlg = new WRHTitleDialog(WorkTaskActivity.this, mHeader,WRHTitleDialog.DialogType.TYPE_TASK,1,mUserId,mLevel);
					dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {
						@Override
						public void onItemClick(DialogUtils.Menu menu) {
							selectedTitleState = menu.id;
							if(menu.id == 0){
								mHeader.setTitle((CharSequence) mHeader.getTag());
							}else{
								mHeader.setTitle(menu.name);
							}
							// The keyword box and the fragment's keyword are both cleared, so the
							// state filter is not combined with an old keyword.
							searchView.resetKeywordEditText();
							fragment.setQueryKeyword(null);
							fragment.queryByDataState(menu.id);
						}
					});
					dlg.show();
				}
			});
            
            searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each click creates a new popup and replaces tagDialog, and loadTags always
					// sends its results to the current one.
					tagDialog = new PopupTagDialog(WorkTaskActivity.this, tag_container,WorkTaskActivity.this);
					tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
						@Override
						public void onTagSelected(CustomTagInfoImpl item) {
							// Only the click path restores the header title. The focus path below
							// leaves it unchanged.
							mHeader.setTitle((CharSequence) mHeader.getTag());
							searchView.setKeywordEditText(item.getName());
							fragment.setQueryKeyword(null);
							fragment.queryByTagId(item.getId());
							showSearchCondition.setText("任务列表（与 标签:"+item.getName()+"相关的任务）");
						}
					});
					tagDialog.show();
				}
			});
            searchView.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						tagDialog = new PopupTagDialog(WorkTaskActivity.this, tag_container,WorkTaskActivity.this);
						tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
							@Override
							public void onTagSelected(CustomTagInfoImpl item) {
								searchView.setKeywordEditText(item.getName());
								fragment.setQueryKeyword(null);
								fragment.queryByTagId(item.getId());
								showSearchCondition.setText("任务列表（与 标签:"+item.getName()+"相关的任务）");
							}
						});
						tagDialog.show();
					}
				}
			});
		}
	}
	
	private void showOperationGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		// The flag is saved as false as soon as the guide is shown, so it appears only once even
		// if it is never tapped.
		boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_task_new", true);
		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);

			 ivOperationGuide.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 ivOperationGuide.setVisibility(View.GONE);
					 guideContainer.setVisibility(View.GONE);
					 // Closing the first guide leads to the second one, so a first run shows both
					 // in order.
					 showTaskOperationGuide();
				 }
			 });

			 guideContainer.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 ivOperationGuide.setVisibility(View.GONE);
					 guideContainer.setVisibility(View.GONE);
					 showTaskOperationGuide();
				 }
			 });
			 sharedPreferencesUtils.saveParam("FIRST_RUNNING_task_new", false);
		}else{
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
			showTaskOperationGuide();
		}
	}
	
	/**
	 * Has an effect only after showEmptyListGuide(true). Otherwise the call is ignored.
	 */
	public void showEmptyIndicatorText(WorkTaskAdapter2.TaskItem item) {
		if (isEmptyRlShow) {
			LinearLayout empty_indcate_ll = (LinearLayout) findViewById(R.id.empty_indcate_ll);
			TextView tvTop = (TextView) findViewById(R.id.tvTop);
			empty_indcate_ll.setVisibility(View.VISIBLE);
			tvTop.setText(item.spanTextTop);
		}
	}
	
	public void showEmptyListGuide(boolean isShow) {
		isEmptyRlShow = isShow;
		RelativeLayout empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);
		if (isShow) {
			empty_rl.setVisibility(View.VISIBLE);
		} else {
			empty_rl.setVisibility(View.GONE);
		}

		Button empty_add_btn = (Button) findViewById(R.id.empty_add_btn);
        // Uses the same permission rule as onPostExecute: your own list, or another user's list
        // with mLevel < 0 and hasBtnAuth[0].
        if (mUserId == mSelfUserId) {
			empty_add_btn.setVisibility(View.VISIBLE);
        } else {
			if (mLevel < 0) {
                //并且有新建task的权限
                if (hasBtnAuth != null && hasBtnAuth[0]) {
					empty_add_btn.setVisibility(View.VISIBLE);
                } else {
					// INVISIBLE keeps the button's layout space, so the empty-state layout does
					// not move.
					empty_add_btn.setVisibility(View.INVISIBLE);
                }
            } else {
            	empty_add_btn.setVisibility(View.INVISIBLE);
            	
            }
			
		}
		empty_add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAddNewWorkTask();
			}
		});
	}
	
	public void showTaskOperationGuide() {
		SharedPreferencesUtils sharedPreferencesUtils = SharedPreferencesUtils.getInstance(this);
		// Uses a separate first-run key from the add-task guide, so each guide is shown once on
		// its own.
		boolean toShow = sharedPreferencesUtils.getParam("FIRST_RUNNING_person_task", true);
		if (toShow) {
			guideContainer2.setVisibility(View.VISIBLE);
			ivOperationGuide2.setVisibility(View.VISIBLE);

			 ivOperationGuide2.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 ivOperationGuide2.setVisibility(View.GONE);
					 guideContainer2.setVisibility(View.GONE);
				 }
			 });

			 guideContainer2.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 ivOperationGuide2.setVisibility(View.GONE);
					 guideContainer2.setVisibility(View.GONE);
				 }
			 });
			 sharedPreferencesUtils.saveParam("FIRST_RUNNING_person_task", false);
		}else{
			ivOperationGuide2.setVisibility(View.GONE);
			guideContainer2.setVisibility(View.GONE);
		}
	}
	private GetUserLevelTask getUserLevelTask;
	@Override
	public void loadTags() {
		// The loaded tags go to the tagDialog current when the task is started. The task runs on
		// the two-thread executor, apart from the main pool.
		BaseCustomTagTask customTagTask = new CustomTagTask(1);
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
}
