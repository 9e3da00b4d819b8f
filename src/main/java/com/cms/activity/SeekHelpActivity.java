/*
 * Shows one user's list of help requests and wires searching over it. onCreate reads the owner
 * from the intent, falling back to the signed-in user, and starts GetUserLevelTask. Only when that
 * task posts back does the activity build its views, the list fragment and the listeners, so most
 * view fields stay null until then. Keyword edits, tag picks from PopupTagDialog and title-menu
 * choices all query the same SeekHelpFragment. Results from the search popup go into a separate
 * result fragment stacked on top, and Back closes an open popup before leaving.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.SeekHelpFragment;
import com.cms.activity.fragment.SeekHelpSearchResultFragment;
import com.cms.activity.mingpian.MingPianChiNoAgreeDialog;
import com.cms.activity.mingpian.MingPianChiXieYiActivity;
import com.cms.activity.redpacket2.WeilingRedPacketInfoTask;
import com.cms.activity.utils.PopupTagDialog;
import com.cms.activity.utils.tagstask.BaseCustomTagTask;
import com.cms.activity.utils.tagstask.CustomTagTask;
import com.cms.base.AuthUsers;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.UserUtils;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.CustomTagInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.xmpp.XmppManager;

public class SeekHelpActivity extends BaseFragmentActivity 
		implements SeekHelpSearchDialog.OnDoSearchListener,PopupTagDialog.LoadTagsInterface{

	 public static final String SeekHelpCommunitysubmitUserTitle="发起人";
	 public static final String SeekHelpCommunitypartUserTitle="参与人";
	 public static final String SeekHelpCommunityTitle="工作交流";
	
    private UIHeaderBarView mHeader;
	private FrameLayout rootView;
	private SeekHelpSearchDialog searchDialog;
	private WorkRequestHelpSearchView searchView;
	private LinearLayout tag_container;
	private PopupTagDialog tagDialog;
	
	private FragmentManager fmanger;
	private SeekHelpFragment seekHelpFrg;

	private BroadcastReceiver receiver;
	
    /**
     * Holds the same key as PARAM_USER_ID, so an extra written under either name is read back by
     * the other.
     */
    public static final String PARAM_USER_ID="userId";
    public static final String PARAMS_USER_ID="userId";
    
	private int userId;//所属用户
	private String userName;
	private int userSex;
	/**
	 * Id of the item last picked in the title menu; it stays 0 until a pick is made and is then
	 * passed into tag queries and the advanced search.
	 */
	private int selectedTitleState;
	private boolean hasBtnAuth;//是否有权限发布
	private ProgressBar loading_progressbar;
    public static final String PARAMS_USER_NAME="MOS_PARAMS_USER_NAME";
	private int iUserId;//当前用户编号
	
	public static final String PARAMS_USER_LEVEL="PARAMS_USER_LEVEL";
	public static final String PARAMS_USER_SEX="MOS_PARAMS_USER_SEX";
	public static final String MOS_PARAMS_SELECTED_TITLE_STATE = "MOS_PARAMS_SELECTED_TITLE_STATE";
	private GetUserLevelTask loadRemoteDataTask;
	ShowSearchCondition showSearchCondition;
	/**
	 * Stays -1 until GetUserLevelTask has compared the signed-in user with the owner; it is then
	 * passed to the title dialog.
	 */
	private int mLevel=-1;
	private boolean isEmptyRlShow;//初始化时，帮助列表为空，是否显示空白提示
	static WeilingRedPacketInfoTask weilingRedPacketInfoTask;
	public static final String MODULEID = "moduleid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_help);


		fmanger = getSupportFragmentManager();
		
		iUserId=XmppManager.getInstance().getUserId();
		
		Intent i=getIntent();

		// Without the extra the list belongs to the signed-in user, so userId equals iUserId and
		// the header later reads as one's own list.
		userId = i.getIntExtra(PARAM_USER_ID, iUserId);
		userName=i.getStringExtra(PARAMS_USER_NAME);
		userSex=i.getIntExtra(PARAMS_USER_SEX, 0);

		loading_progressbar = (ProgressBar) findViewById(R.id.activity_loading_progressbar);
		// Views are not built here: initView and initEvents run from this task's onPostExecute,
		// after the level comparison has finished.
		loadRemoteDataTask=new GetUserLevelTask();
		loadRemoteDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR, new String[0]);//可以执行多个任务
		weilingRedPacketInfoTask = new WeilingRedPacketInfoTask(SeekHelpActivity.this, new WeilingRedPacketInfoTask.OnLoadRedPacketInfoListener() {
			
			@Override
			public void onLoadRedPacketInfoFinish(WeilingRedPacketInfoTask.RedPacketInfoBean redPacketInfoBean) {
				// A dialog appears only when the bean is non-null and names users whose tips
				// failed; in every other case nothing is shown.
				if (redPacketInfoBean != null) {//用来控制用户还未入池,又被其他用户打赏的对话框
					if (!Util.isNullOrEmpty(redPacketInfoBean.getGratuityFailUser())) {
						String tip2 = "很遗憾！因您还未同意参与活动，故而不能接受他人的打赏。截止目前 ，您已错过了" + redPacketInfoBean.getGratuityFailUser() + "的打赏。为了减少您的损失，请尽快参与活动。";
						MingPianChiNoAgreeDialog enterDialog = new MingPianChiNoAgreeDialog(SeekHelpActivity.this, "我要参加\n"+ "(查看活动协议)", "知道了", tip2, new MingPianChiNoAgreeDialog.OnEnterDialogButtonClickedListener() {
								@Override
								public void onOk() {//同意协议
									// Agreeing opens the agreement screen with an intentFrom extra
									// that marks this entry point.
									Intent i = new Intent(SeekHelpActivity.this, MingPianChiXieYiActivity.class);
									i.putExtra("intentFrom", "tongyixieyi");
									startActivity(i);
								}

								@Override
								public void onCancel() {
									
								}
							});
						enterDialog.show();
					
				}

				}
			}
			
			@Override
			public void onLoadFinish() {
			}
		});
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// On the refresh broadcast the search re-runs only if a keyword is typed; with an
				// empty box the list is left as it is.
				String keyword = searchView.getKeywordEditText().getText().toString();
				if (!TextUtils.isEmpty(keyword)) {
					seekHelpFrg.queryByKeyword(keyword);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction( "cms.cynelin.cn.refreshList" );
	    registerReceiver( receiver, filter );
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		rootView = (FrameLayout)findViewById(R.id.rootView);
		searchView = (WorkRequestHelpSearchView)findViewById(R.id.search_bar_sv);
		searchView.setKeywordHint("请输入编号或关键字");
		tag_container = (LinearLayout)findViewById(R.id.tag_container);
		tag_container.setVisibility(View.GONE);
		
		showSearchCondition=new ShowSearchCondition(SeekHelpActivity.this, (TextView)findViewById(R.id.search_condition_tv));

		// The fragment gets the owner's id plus the module id from this activity's intent, which
		// is 0 when the extra is absent.
		Bundle b = new Bundle();
		b.putInt("userId", userId);
		b.putInt(MODULEID, getIntent().getIntExtra(MODULEID, 0));
		
		seekHelpFrg = new SeekHelpFragment();
		seekHelpFrg.setArguments(b);

		// In personal-community mode the base title becomes 交流列表; the owner is then prefixed, so
		// userName 张三 gives 张三的交流列表, and one's own list gives 我的交流列表.
		MainType mainType = MainType.getObj();
		if (mainType.isPersonalCommmunity()) {
			mHeader.setTitle("交流列表");
		}
		
        if(XmppManager.getInstance().getUserId()!=userId){
              mHeader.setTitle(String.format("%s的%s", userName, mHeader.getTitle()));
        }else{
              mHeader.setTitle(String.format("%s的%s", "我", mHeader.getTitle()));
        }
        
		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.help_ll, seekHelpFrg);
		trans.commit();
		
		// The composed title is kept in the header's tag, so a menu pick with id 0, or a tag pick
		// after focus, can restore it later.
		mHeader.setTag(mHeader.getTitle());
		mHeader.setOnTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tagDialog!=null) tagDialog.dismiss();
				
				WRHTitleDialog dlg = new WRHTitleDialog(SeekHelpActivity.this, mHeader, 
						WRHTitleDialog.DialogType.TYPE_TASK, 3, userId,mLevel);
				
				dlg.setOnDialogItemClickListener(new WRHTitleDialog.OnDialogItemClickListener() {
					@Override
					public void onItemClick(DialogUtils.Menu menu) {
						// Picking a menu item also clears the keyword box and the fragment's
						// keyword, so the state filter replaces a keyword search instead of
						// combining with it.
						selectedTitleState = menu.id;
						if (menu.id == 0) {
							mHeader.setTitle((CharSequence)mHeader.getTag());
						}
						else {
							mHeader.setTitle(menu.name);
						}
						searchView.resetKeywordEditText();
						seekHelpFrg.setQueryKeyword(null);
						seekHelpFrg.queryData(menu.id);
					}
				});
				
				dlg.show();
			}
		});
		
	}

	private void initEvents() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			// Whether the search popup is open; it is recomputed from the dialog on each press.
			private boolean isPopViewShow;

			@Override
			public void onButtonPrevClick(View view) {
				SeekHelpActivity.this.finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View view) {
				goAddNewHelp();
			}

			@Override
			public void onButtonNextClick(View view) {
				// Created on the first press and reused on later presses.
				if (searchDialog == null) {
					searchDialog = new SeekHelpSearchDialog(SeekHelpActivity.this, 0, userId);
				}
				// Each press toggles the popup: it is shown when hidden and dismissed when
				// showing.
				isPopViewShow = searchDialog.isShowing();
				if (searchDialog != null && !isPopViewShow) {
					isPopViewShow = searchDialog.show(rootView);
				} else {
					searchDialog.dismissPopUpWindow();
					isPopViewShow = false;
				}
			}

		});

		searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
			@Override
			public void onTextChanged(String keyword) {//关键字改变
				// Only an emptied box acts here: the empty keyword is passed to the fragment and
				// the condition label is cleared. Typed keywords are searched through the editor
				// action instead.
				if (Util.isNullOrEmpty(keyword)) {
					seekHelpFrg.queryByKeyword(keyword);
					if (tagDialog != null) tagDialog.dismiss();
					
					showSearchCondition.setText("");
				}
			}

			@Override
			public void onButtonClick() {//高级查找
				Intent intent = new Intent(SeekHelpActivity.this, SeekHelpSeniorSearchActivity.class);
				intent.putExtra(PARAM_USER_ID, userId);
				intent.putExtra(PARAMS_USER_NAME, userName);
				intent.putExtra(PARAMS_USER_SEX, userSex);
				// The level extra is fixed at -1, while selectedTitleState carries the current
				// state filter into the advanced search.
				intent.putExtra(PARAMS_USER_LEVEL, -1);
				intent.putExtra(MOS_PARAMS_SELECTED_TITLE_STATE, selectedTitleState);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onCancel() {
				// Cancel sends a null keyword, whereas onTextChanged passes the empty string.
				if (seekHelpFrg != null) {
					seekHelpFrg.queryByKeyword(null);
					showSearchCondition.setText("");
				}
				if (tagDialog != null) tagDialog.dismiss();
			}
		});

		searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {//输入关键字触发
			@Override
			public void onAction(String keyword) {//关键字搜索
				if (seekHelpFrg != null) {
					seekHelpFrg.queryByKeyword(keyword);//搜索
				}
				if (tagDialog != null) tagDialog.dismiss();
				// The label names the keyword, e.g. "abc" shows 求助列表（与 关键字:abc相关的求助）.
				if (Util.isNullOrEmpty(keyword)) {//如果关键字为空，则清空搜索条件
					showSearchCondition.setText("");
				} else {
					showSearchCondition.setText("求助列表（与 关键字:" + keyword+"相关的求助）");
				}
			}
		});
		//用户设置标签
		findViewById(R.id.setting_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SeekHelpActivity.this, CustomTagManageActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onPause() {
		// The task is cancelled only when the activity is really closing. A cancelled AsyncTask
		// skips onPostExecute, so initView never runs on a finishing activity.
		if (isFinishing() && loadRemoteDataTask != null) {
			loadRemoteDataTask.cancel(true);
		}
		super.onPause();
	}
	
	/**
	 * Shared by the header's add button and the empty-list add button.
	 */
	private void goAddNewHelp() {
		Intent intent = new Intent();
		intent.setClass(this, SeekHelpNewActivity.class);
		intent.putExtra(PARAMS_USER_ID, this.userId);
		intent.putExtra(PARAMS_USER_NAME, userName);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	//搜索结果
	@Override
	public void onDoSearch(SeekHelpSearchDialog.QueryParams queryParams) {
		// Keeps at most one result fragment: an earlier one is popped from the back stack and
		// removed before the new one is added.
		Fragment frg = fmanger.findFragmentByTag("search_list_frg");
		if (frg != null) {
			fmanger.popBackStack();
			FragmentTransaction ft = fmanger.beginTransaction();
			ft.remove(frg);
			ft.commit();
		}
		Bundle bundle = new Bundle();
		// The owner's id overwrites whatever user the popup put into the params.
		queryParams.userid=userId;
		bundle.putSerializable("queryParams", queryParams);
		SeekHelpSearchResultFragment resultFragment = new SeekHelpSearchResultFragment();
		resultFragment.setArguments(bundle);
		FragmentTransaction ft = fmanger.beginTransaction();
		ft.add(R.id.search_list_container, resultFragment, "search_list_frg");
		// On the back stack, so Back returns from the results to the base list.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		// Back closes layers in order: the search popup first, then the tag popup, and only then
		// the activity itself.
		if (searchDialog != null && searchDialog.isShowing()) {
			searchDialog.dismissPopUpWindow();
		} else if (tagDialog != null  && tagDialog.isShowing()) {
			tagDialog.dismiss();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
		}
	}

	public void showEmptyIndicatorText(final SeekHelpInfoImpl item) {
		// Does nothing unless showEmptyListGuide(true) ran before; the item's spanTextTop becomes
		// the top line of the hint.
		if (isEmptyRlShow) {
			LinearLayout empty_indcate_ll=(LinearLayout)findViewById(R.id.empty_indcate_ll);
			TextView tvTop=(TextView)findViewById(R.id.tvTop);	
			empty_indcate_ll.setVisibility(View.VISIBLE);
			tvTop.setText(item.spanTextTop);
		}
	}
	
	public void showEmptyListGuide(boolean isShow) {
		// Sets the flag read by showEmptyIndicatorText. The add button's listener is attached
		// again on each call.
		isEmptyRlShow = isShow;
		RelativeLayout empty_rl = (RelativeLayout) findViewById(R.id.empty_rl);//显示空白列表的提示层
		if (isShow)
			empty_rl.setVisibility(View.VISIBLE);
		else
			empty_rl.setVisibility(View.GONE);
		
		ImageView empty_iv = (ImageView) findViewById(R.id.empty_iv);
		Button empty_add_btn = (Button) findViewById(R.id.empty_add_btn);	
		
		empty_add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAddNewHelp();
			}
		});
		
		// Personal-community mode swaps in its own empty image and button background.
		MainType mainType = MainType.getObj();
		if (mainType.isPersonalCommmunity()) {
			empty_iv.setImageResource(R.drawable.workhelp_jiaoliu_empty);
			empty_add_btn.setBackgroundResource(R.drawable.selector_empty_help_jiaoliu);
		}
	}

	
	
	
	//自定义标签部分
	@Override
	public void loadTags() {
		
		// Tags load on a separate executor and go to tagDialog as the listener, so this depends on
		// tagDialog being set. The activity is handed to each PopupTagDialog as its
		// LoadTagsInterface.
		BaseCustomTagTask customTagTask = new CustomTagTask(3);
		customTagTask.setOnCustomTagLoadListener(tagDialog);
		customTagTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, new String[0]);//异步加载数据
	}
	
	
	/**
	 * Runs the level comparison off the main thread, then builds the screen on the main thread;
	 * its String result is always null and unused.
	 */
	class GetUserLevelTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			//计算登录用户与所属用户的层级关系
            mLevel=UserUtils.CompareUserLevel(iUserId,userId);
            
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading_progressbar.setVisibility(View.GONE);
			initView();
			initEvents();
			
			// With auths loaded, the owner sees the add button when they hold seek-help rights,
			// and anyone else sees it when the owner's auth array has index 2 set. When auths are
			// not loaded the button is shown.
			AuthUsers a=AuthUsers.getInstance();
    		if(a.isloaded){
    			if(userId==iUserId){
    				if(a.iHasSeekHelpAuth()){
    					mHeader.setButtonLastVisible(true);
    				}else mHeader.setButtonLastVisible(false);
    			}else{//userId!=iUserId 非自己
    				boolean[] authities=a.getUserAuths(userId);
    				if(authities[2]){
    					mHeader.setButtonLastVisible(true);
    				}else  mHeader.setButtonLastVisible(false);
    			}
    	    }else {//权限未加载时，也允许新增
    	    	mHeader.setButtonLastVisible(true);
    	    }
			
			// Personal-community mode shows the add button regardless of the checks above.
			MainType mainType = MainType.getObj();
			if (mainType.isPersonalCommmunity()) {
				mHeader.setButtonLastVisible(true);
			}
			
			
			// Stores the title again; it matches what initView composed.
			mHeader.setTag(mHeader.getTitle());

			
			searchView.setOnKeywordEditTextClickListener(new View.OnClickListener() {//点击关键字输入框，弹出标签列表
				@Override
				public void onClick(View v) {
					// Each click builds a fresh PopupTagDialog, replacing the earlier reference
					// that Back and the other handlers dismiss.
					tagDialog = new PopupTagDialog(SeekHelpActivity.this, tag_container, SeekHelpActivity.this);
					tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {//选中标签
						@Override
						public void onTagSelected(CustomTagInfoImpl tag) {
							searchView.setKeywordEditText(tag.getName());
							// A tag pick clears the keyword and queries by tag id together with
							// the current state filter.
							seekHelpFrg.setQueryKeyword(null);
							seekHelpFrg.queryByTagId(tag.getId(), selectedTitleState);
							
							showSearchCondition.setText("求助列表（与 标签:"+tag.getName()+"相关的求助）");
						}
					});
					tagDialog.show();
				}
			});
			searchView.setOnKeywordEditTextFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// Gaining focus also opens a fresh tag popup; losing focus does nothing
						// here.
						tagDialog = new PopupTagDialog(SeekHelpActivity.this, tag_container, SeekHelpActivity.this);
						tagDialog.setOnTagSelectedListener(new PopupTagDialog.OnTagSelectedListener() {
							@Override
							public void onTagSelected(CustomTagInfoImpl tag) {
								// Unlike the click path, a tag chosen after focus also restores
								// the composed title, which drops any state name shown by the
								// title menu.
								mHeader.setTitle((CharSequence)mHeader.getTag());
								searchView.setKeywordEditText(tag.getName());
								seekHelpFrg.setQueryKeyword(null);
								seekHelpFrg.queryByTagId(tag.getId(), selectedTitleState);
								
								showSearchCondition.setText("求助列表（与 标签:"+tag.getName()+"相关的求助）");
							}
						});
						tagDialog.show();
					}
				}
			});
		}
	}
	
}
