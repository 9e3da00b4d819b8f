/*
 * Shows the request list for the signed-in user or for another user whose id comes in the intent,
 * and offers keyword, tag, state and advanced search over it. onCreate reads the viewed user,
 * builds the views and listeners, then starts GetUserLevelTask. That task works out the
 * relationship level and button rights off the main thread. Its onPostExecute then sets up the
 * RequestFragment list, the search dialog, the title state menu and the tag popups. The search and
 * tag handlers share the fragment, tagId and the condition label, and each search path resets or
 * updates all three.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.fragment.RequestFragment;
import com.cms.activity.fragment.RequestSearchResultFragment;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.CustomTagTask;
import com.cms.adapter.RequestStateAdapter;
import com.cms.base.AuthUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserUtils;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.Date;

/**
 * 描述：我的请示页面
 */
public class RequestActivity extends BaseFragmentActivity implements RequestSearchDialog.OnDoSearchListener,PopupTagDialog.LoadTagsInterface {
	/**
	 * Intent extra read in onPostExecute and passed to RequestFragment.newInstance; it defaults to
	 * 0 when absent.
	 */
	public static final String MODULEID = "moduleid";
	public static final String PARAMS_USER_ID = "userId";			//用户ID
	public static final String PARAMS_USER_NAME = "MOS_PARAMS_USER_NAME"; //用户名称
	public static final String PARAMS_USER_SEX = "MOS_PARAMS_USER_SEX";//用户性别
	public static final String PARAMS_USER_LEVEL = "MOS_PARAMS_USER_LEVEL"; //用户关系
	public static final String MOS_PARAMS_SELECTED_TITLE_STATE = "MOS_PARAMS_SELECTED_TITLE_STATE"; //状态
	
	/**
	 * Falls back to the signed-in user's id when the intent has no userId extra, so iUserId ==
	 * userId means the user is viewing their own requests.
	 */
	private int userId;						//查看用户id
	private String userName;				//查看用户名称
	private int userSex;					//查看用户性别
	/**
	 * Stays -1 until doInBackground computes it; the fragment, the search dialog, the title menu
	 * and the advanced search all receive the value as it stands then.
	 */
	private int mLevel = -1;				//查看用户的关系
	/**
	 * Set by showEmptyListGuide; showEmptyIndicatorText only fills the empty hint while it is
	 * true.
	 */
	private boolean isEmptyRlShow;
	private UIHeaderBarView mHeader;
	private FragmentManager fmanger;
	private RequestFragment fragment;
	private RequestSearchDialog searchDialog;
	private GetUserLevelTask loadRemoteDataTask;
	private WorkRequestHelpSearchView searchView;
	private ProgressBar loading_progressbar;
	private PopupTagDialog tagDialog;
	private LinearLayout tag_container;
	ShowSearchCondition showSearchCondition;
	/**
	 * Current tag filter; the search-clearing paths set it back to 0, and the title menu sends it
	 * along with the chosen state.
	 */
	int tagId = 0;
	private int iUserId;
	private FrameLayout rootView;
    
	/**
	 * Id of the last item picked in the title menu, forwarded to the advanced search screen.
	 */
	private int selectedTitleState;//点击头部弹出框传入状态值
	
	/**
	 * Only index 1 is read here, as the right to create a request; doInBackground may set it or
	 * replace the whole array.
	 */
	private boolean[] hasBtnAuth = new boolean[3];//按钮权限
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request);
		this.fmanger = this.getSupportFragmentManager();
		
		Intent intent = getIntent();
		iUserId = XmppManager.getInstance().getUserId();
		userId = intent.getIntExtra(PARAMS_USER_ID, iUserId);
		userName = intent.getStringExtra(PARAMS_USER_NAME);
		userSex = intent.getIntExtra(PARAMS_USER_SEX, 0);
		initView();
		initEvent();
		// The level must be known before the list fragment is built, so the fragment is only
		// created once this task finishes.
		loadRemoteDataTask = new GetUserLevelTask();
		loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 载入视图
	 */
	private void initView() {
		this.mHeader = (UIHeaderBarView)this.findViewById(R.id.ui_navigation_header);
		this.mHeader.setButtonLastVisible(false);
		this.rootView = (FrameLayout)this.findViewById(R.id.rootView);
		
		this.loading_progressbar = (ProgressBar)this.findViewById(R.id.activity_loading_progressbar);
		this.searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
		searchView.setKeywordHint("请输入编号或关键字");
		
		tag_container = (LinearLayout) this.findViewById(R.id.tag_container);
		// Hidden until a PopupTagDialog is shown inside it.
		tag_container.setVisibility(View.GONE);
		showSearchCondition = new ShowSearchCondition(this,(TextView) this.findViewById(R.id.search_condition_tv));
	}
	
	/**
	 * 初始事件
	 */
	private void initEvent() {
		this.mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			private boolean isPopViewShow;

			@Override
			public void onButtonPrevClick(View v) {
				RequestActivity.this.finish();
				RequestActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				// 搜索框在数据加载完成后才创建
				if (RequestActivity.this.searchDialog == null)
					return;
				// The flag is re-read from the dialog on each click, so the button toggles the
				// popup based on its real state.
				this.isPopViewShow = RequestActivity.this.searchDialog.isShowing();
				if ((RequestActivity.this.searchDialog != null) && (!this.isPopViewShow))
					this.isPopViewShow = RequestActivity.this.searchDialog.show(RequestActivity.this.rootView);
				else {
					RequestActivity.this.searchDialog.dismissPopUpWindow();
					this.isPopViewShow = false;
				}
			}

			@Override
			public void onButtonLastClick(View v) {
				RequestActivity.this.goAddNewRequest();
			}
		});
		
		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
			@Override
			public void onTextChanged(String keyword) {
				// Only an emptied box acts here: it reloads the list with no keyword and clears
				// the tag filter and condition label. Non-empty text is not searched until the
				// editor action fires.
				if((Util.isNullOrEmpty(keyword)) && (RequestActivity.this.fragment!=null))
				{
					RequestActivity.this.fragment.queryByKeyword(keyword);
					tagId = 0;
					if(tagDialog != null)
						tagDialog.dismiss();
					showSearchCondition.setText("");
				}
			}
			@Override
			public void onButtonClick() {
				// The literal keys equal PARAMS_USER_ID, PARAMS_USER_NAME and PARAMS_USER_SEX, so
				// the advanced search gets the same viewed user.
				Intent intent = new Intent(RequestActivity.this, RequestSeniorSearchActivity.class);
	    		intent.putExtra("userId", RequestActivity.this.userId);
	    		intent.putExtra("MOS_PARAMS_USER_NAME", RequestActivity.this.userName);
	    		intent.putExtra("MOS_PARAMS_USER_SEX", RequestActivity.this.userSex);
	    		intent.putExtra(PARAMS_USER_LEVEL, RequestActivity.this.mLevel);
	    		intent.putExtra(MOS_PARAMS_SELECTED_TITLE_STATE, RequestActivity.this.selectedTitleState);
	    		RequestActivity.this.startActivity(intent);
	    		RequestActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
			@Override
			public void onCancel() {
					// The tag and label are only reset when the list exists, but the tag popup is
					// dismissed either way.
					if(fragment!=null)
					{
						fragment.queryByKeyword(null);
						tagId = 0;
						showSearchCondition.setText("");
					}
					if(tagDialog != null)
						tagDialog.dismiss();
			
			}
			});
		
		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
			@Override
			public void onAction(String keyword) {
				// Submitting a keyword leaves tagId unchanged.
				if(fragment!=null)
				{
					fragment.queryByKeyword(keyword);
				}
				if(tagDialog != null)
					tagDialog.dismiss();
				
				// The label names the keyword, or is cleared when the submitted text is empty.
				if(Util.isNullOrEmpty(keyword))
					showSearchCondition.setText("");
				else
					showSearchCondition.setText("请示列表（与 关键字:"+keyword+"相关的请示）");
			}
		});
		
		 findViewById(R.id.setting_tv).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
    				Intent intent = new Intent(RequestActivity.this, CustomTagManageActivity.class);
    				RequestActivity.this.startActivity(intent);
    			}
    		});
	}
	
	/**
	 * 新增我的请示
	 */
	private void goAddNewRequest(){
		// Uses the same literal extra keys as the constants above, so the new-request screen opens
		// for the viewed user.
		Intent intent = new Intent();
		intent.setClass(this, RequestNewActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("MOS_PARAMS_USER_NAME", userName);
		startActivity(intent); 
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}
	
	
	@Override
	protected void onPause() {
		// Cancelling here keeps onPostExecute from running until onResume starts the task again, so
		// until then the fragment, search dialog and title and search listeners stay unset; the
		// header search handler checks searchDialog for null for this reason.
		if(loadRemoteDataTask != null){
			loadRemoteDataTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the setup only when onPause cancelled a task; a fresh task is needed because an
		// AsyncTask instance can run only once.
		if(loadRemoteDataTask != null && loadRemoteDataTask.isCancelled()){
			loadRemoteDataTask = new GetUserLevelTask();
			loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * 当弹出视图显示时，返回按钮仅仅用来作为取消弹出视图之使用
	 */
	@Override
	public void onBackPressed() {
		// Back closes the open popup first, search dialog before tag dialog, and only leaves the
		// screen when neither is showing.
		if ((this.searchDialog != null) && (this.searchDialog.isShowing()))
			this.searchDialog.dismissPopUpWindow();
		else if((tagDialog != null) && tagDialog.isShowing())
			tagDialog.dismiss();
		else{
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
		}
	}

	@Override
	public void onDoSearch(RequestSearchDialog.QueryParams queryParams) {
		// At most one result fragment is kept: any earlier one is popped from the back stack and
		// removed before the new one replaces the container.
		Fragment frg = this.fmanger.findFragmentByTag("search_list_frg");
        if (frg != null) {
           this.fmanger.popBackStack();

           FragmentTransaction ft = this.fmanger.beginTransaction();
           ft.remove(frg);
           ft.commit();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("queryParams", queryParams);
        RequestSearchResultFragment resultFragment = new RequestSearchResultFragment();
        resultFragment.setArguments(bundle);
        FragmentTransaction ft = this.fmanger.beginTransaction();
        ft.replace(R.id.search_list_container, resultFragment,"search_list_frg");
        // Being on the back stack lets the back key pop the result fragment and return to the
        // plain list.
        ft.addToBackStack(null);
        ft.commit();
	}

	/**
	 * 描述：显示空界面提示文字
	 * @param item 待显示数据
	 */
	public void showEmptyIndicatorText(RequestStateAdapter.AskAdapterItemBean item) {
		// Looks the views up on each call and only shows the hint when showEmptyListGuide last
		// passed true.
		if (isEmptyRlShow){
			LinearLayout empty_indcate_ll = (LinearLayout)this.findViewById(R.id.empty_indcate_ll);
			TextView tvTop = (TextView)this.findViewById(R.id.tvTop);
			empty_indcate_ll.setVisibility(View.VISIBLE);
			tvTop.setText(item.spanTextTop);  
		}
	}
	
	public void showEmptyListGuide(boolean isShow) {
		isEmptyRlShow = isShow;
		RelativeLayout empty_rl = (RelativeLayout)this.findViewById(R.id.empty_rl);
		if (isShow)
			empty_rl.setVisibility(View.VISIBLE);
		else{
			empty_rl.setVisibility(View.GONE);
		}
		Button empty_add_btn = (Button)this.findViewById(R.id.empty_add_btn);
		// When the list is the user's own, the first branch already wins, so the second branch
		// only adds the case mLevel == 1.
		if(iUserId == userId)
		{
			empty_add_btn.setVisibility(View.VISIBLE);
		}
		else if(iUserId == userId && hasBtnAuth != null && hasBtnAuth[1] || mLevel == 1)
		{
			empty_add_btn.setVisibility(View.VISIBLE);
		}
		else{
			empty_add_btn.setVisibility(View.INVISIBLE);
		}
		empty_add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goAddNewRequest();
			}
		});
	}
	
	/**
	 * Computes the level and rights in doInBackground, then builds everything that depends on them
	 * in onPostExecute. AsyncTask makes the fields written in the background visible on the main
	 * thread there.
	 */
	class GetUserLevelTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPostExecute(String result) {
			loading_progressbar.setVisibility(View.GONE);
			// Prefixes the header's current title with the viewed user's name, or with "我" for the
			// own list; for a title T the own list shows "我的T".
			if(iUserId!=userId){
				mHeader.setTitle(String.format("%s的%s", userName,mHeader.getTitle()));
			}
			else{
				mHeader.setTitle(String.format("%s的%s", "我",mHeader.getTitle()));
			}
			// replace swaps out any list fragment already in list_container.
			fragment = RequestFragment.newInstance(userId,mLevel,getIntent().getIntExtra(MODULEID, 0));
			FragmentTransaction ft = fmanger.beginTransaction();
			ft.replace(R.id.list_container, fragment);
			ft.commit();
			// The new button follows the same rule as showEmptyListGuide: the own list, or mLevel
			// == 1.
			searchDialog = new RequestSearchDialog(RequestActivity.this,mLevel,userId);
			//设置新建按钮的显示权限
			if(iUserId == userId)
			{
				mHeader.setButtonLastVisible(true);
			}
			else if(iUserId == userId && hasBtnAuth != null && hasBtnAuth[1] ||  mLevel == 1)
			{
				mHeader.setButtonLastVisible(true);
			}
			// Keeps the prefixed title so that choosing menu id 0 can restore it after a state
			// name has replaced it.
			mHeader.setTag(mHeader.getTitle());
			mHeader.setOnTitleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(tagDialog != null)
						tagDialog.dismiss();
					WRHTitleDialog dlg = new WRHTitleDialog(RequestActivity.this,mHeader,WRHTitleDialog.DialogType.TYPE_TASK,2,userId,mLevel);
					dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {

						@Override
						public void onItemClick(DialogUtils.Menu menu) {
							selectedTitleState = menu.id;
							if(menu.id ==0)
								mHeader.setTitle((CharSequence)mHeader.getTag());
							else
								mHeader.setTitle(menu.name);
							// The state query keeps the current tag filter, so state and tag
							// combine.
							fragment.queryData(menu.id, tagId);
						}
					});
					dlg.show();
					((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
			});
			
			searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			// A new popup is built on each click and stored in tagDialog, which loadTags
	    			// reports to.
	    			tagDialog = new PopupTagDialog(RequestActivity.this, tag_container,RequestActivity.this);
	    			tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {

	    				@Override
	    				public void onTagSelected(CustomTagInfoImpl tag) {
	    					searchView.setKeywordEditText(tag.getName());
	    					fragment.setQueryKeyword(null);
	    					// The keyword is cleared in the fragment before the tag query, so only
	    					// the tag filters the list.
	    					tagId = tag.getId();
	    					fragment.queryByTagId(tagId);
	    					showSearchCondition.setText("请示列表（与 标签:"+tag.getName()+"相关的请示）");
	    				}
	    			});
	    			tagDialog.show();
	    		}
	    	});
			
			searchView.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus==true){
						// Focusing the box opens the same tag popup as a click, but picking a tag
						// here also restores the base title.
						tagDialog = new PopupTagDialog(RequestActivity.this, tag_container,RequestActivity.this);
						tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {

							@Override
							public void onTagSelected(CustomTagInfoImpl tag) {
								mHeader.setTitle((CharSequence)mHeader.getTag());
								searchView.setKeywordEditText(tag.getName());
								fragment.setQueryKeyword(null);
								tagId = tag.getId();
								fragment.queryByTagId(tagId);
								showSearchCondition.setText("请示列表（与 标签:"+tag.getName()+"相关的请示）");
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
			//计算出相应人的关系
			long st = (new Date()).getTime();
			// Starts from the level that UserUtils computes. It is raised to 1 when the loaded
			// rights list has flag 0 set for the viewed user.
			mLevel = UserUtils.CompareUserLevel(iUserId,userId);
			AuthUsers authUsers = AuthUsers.getInstance();
			// With loaded AuthUsers, only the relevant flag is updated; otherwise the whole array
			// comes from UserUtils.hasAuths for the signed-in user.
			if(authUsers.isloaded)
			{
				if(iUserId==userId)
					hasBtnAuth[1] = authUsers.iHasRequestAuth();
				else
				{
						boolean[] aAuths = authUsers.getUserAuths(userId);
						if(aAuths[0]==true)
							mLevel = 1;
				}
			}else{
				hasBtnAuth =  UserUtils.hasAuths(iUserId);
			}
			// Logs elapsed seconds; for example, 250 ms becomes 250 * 1.0 / 1000.0 = 0.25.
			Log.i("ssssssssssssssssssssss", (new Date().getTime()-st)*1.0/1000.0+"");
			return null;
		}
	}

	@Override
	public void loadTags() {
		// Called by PopupTagDialog through LoadTagsInterface, since each dialog is built with this
		// activity. The results go to the most recently created tagDialog.
		BaseCustomTagTask customTagTask = new CustomTagTask(2);
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
}
