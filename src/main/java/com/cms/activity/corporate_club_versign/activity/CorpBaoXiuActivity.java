/*
 * Shows a two-page repair screen: a ViewPager whose page 0 is the classify fragment and page 1 the
 * hot-subject fragment, kept in step with a tab bar. Tapping the search hint slides the root view
 * up by the header's height and then shows a search view. A keyword search goes to whichever page
 * is current. The two listener callbacks fill the matching adapter and bind it to one shared
 * result list. Dismissing the search slides the view back, empties both adapters and clears the
 * text. showSearchView must run before dismissSearchView, because it sets searchView and offY.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.adapter.CorpBaoXiuAdapter;
import com.cms.activity.corporate_club_versign.adapter.CorpBaoXiuHotSubjectAdapter;
import com.cms.activity.corporate_club_versign.fragment.CorpBaoXiuClassifyFragment;
import com.cms.activity.corporate_club_versign.fragment.CorpBaoXiuHotSubjectFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块 （和内容列表）
 */
public class CorpBaoXiuActivity extends BaseFragmentActivity implements
		CorpBaoXiuClassifyFragment.OnForumSearchFinishListener,
		CorpBaoXiuHotSubjectFragment.OnHotSearchFinishListener {
	private UIHeaderBarView mHeader;
	private UITabBarView mTabBar;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragmentList;
	private CorpBaoXiuClassifyFragment forumFragment;
	private CorpBaoXiuHotSubjectFragment subjectFragment;
	/**
	 * Opens the advanced search screen and hands it the classify fragment's group list.
	 */
	TextView highSearch_btn;

	private FrameLayout searchBar,rootView;
	private EditText searchEt;
	private ImageView quickSearchBtn;
	private PullToRefreshSwipeMenuListView searchList;

	private CorpBaoXiuAdapter forumAdapter;
	private CorpBaoXiuHotSubjectAdapter subjectAdapter;
	
	private TextView forumTv, forumHotShotTV,searchTv,noResult_tv;
	private LinearLayout searchView;
	/**
	 * Length in milliseconds of both the slide-up and slide-back animations.
	 */
	private final int ANIM_DURATION = 300;

	/**
	 * Header height in pixels, measured on the first call to showSearchView; both slide animations
	 * move by this amount.
	 */
	private int offY;
    /**
     * A freshly built section object, given to the subject fragment as its "sectionImpl" argument;
     * the classify fragment gets no arguments.
     */
    private CorpBaoXiuSectionImpl sectionImpl= new CorpBaoXiuSectionImpl();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporateneed);
		initView();
		initEvent();
	}

	// 初始化布局控件
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("报修");
		MainType.getObj();

		mTabBar = (UITabBarView) findViewById(R.id.tbv_navigation);

		mViewPager = (ViewPager) findViewById(R.id.vp_container);
		highSearch_btn = (TextView) findViewById(R.id.highSearch_btn);

		fragmentList = new ArrayList<Fragment>();


		forumFragment = new CorpBaoXiuClassifyFragment();
		fragmentList.add(forumFragment);
		Bundle bundle = new Bundle();
		bundle.putSerializable("sectionImpl", sectionImpl);
		subjectFragment = new CorpBaoXiuHotSubjectFragment();
		subjectFragment.setArguments(bundle);
		fragmentList.add(subjectFragment);

		// The order of fragmentList sets the page indexes: 0 is classify and 1 is subjects. The
		// tab indexes and the branch in search() both rely on this order.
		mViewPager.setAdapter(new CustomFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		if (mViewPager.getCurrentItem() < 0)
			mViewPager.setCurrentItem(0);
		
		searchBar = (FrameLayout) findViewById(R.id.top_search_bar_fl);
		
		searchEt = (EditText)findViewById(R.id.search_keyword);
		quickSearchBtn = (ImageView)findViewById(R.id.quickSearchBtn);
		
		forumTv = (TextView) findViewById(R.id.forum_tv);
		forumHotShotTV = (TextView) findViewById(R.id.forum_hotshot_tv);
		searchTv = (TextView) findViewById(R.id.searchTv);
		searchTv.setHint("搜索名称、关键字");
		rootView = (FrameLayout) findViewById(R.id.rootView);
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		

		// The adapters are not attached here; a search-result callback binds one of them to the
		// search list.
		forumAdapter = new CorpBaoXiuAdapter(this);
		subjectAdapter = new CorpBaoXiuHotSubjectAdapter(this);
		
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
		

		// Tab index maps straight to page index, and onPageSelected sets the tab back, so a swipe
		// or a tab tap leaves both showing the same page.
		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
					@Override
					public void onTabItemSelectedChanged(int index, boolean pre) {
						mViewPager.setCurrentItem(index, true);
					}
				});
		
		ViewPagerScroller.attachTo(mViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mTabBar.setSelectedItem(arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		
		searchTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSearchView();
			}
		});
		
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed (returns true); other actions
				// return false, so their default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before searching, so the results aren't covered.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
								0);
					} 
					search();
					return true;
				}
				return false;
			}});
		
		quickSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();
				
			}
		});

        findViewById(R.id.cancelTv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dimissSearchView();				
			}
		});
		
		highSearch_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CorpBaoXiuActivity.this,CorpBaoXiuHighSearchActivity.class);
				intent.putExtra("groupList", forumFragment.getGroupList());
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Escapes the typed keyword with Util.sqliteEscape, then gives it to the current page's
	 * adapter and fragment. Index 0 runs the section query; any other index runs the subject
	 * query.
	 */
	private void search(){
		String keyword = searchEt.getEditableText().toString();
		if(keyword != null)
			keyword = Util.sqliteEscape(keyword);
		if (mViewPager.getCurrentItem() == 0) {
			forumAdapter.setKeyword(keyword);
			forumFragment.queryForumSectionTask(keyword);
		} else {
			subjectAdapter.setKeyword(keyword);
			subjectFragment.queryForumSubjects(keyword);
		}
		
	}
	private void showSearchView(){
		// The search view lookup and the header measurement are done only once; later opens reuse
		// searchView and offY.
		if(searchView == null){
			searchView = (LinearLayout) findViewById(R.id.searchView);
			offY = Util.getViewHeight(mHeader);
		}
		// Moves rootView from 0 to -offY. For example, with a 120 px header the content slides up
		// 120 px over 300 ms with deceleration.
		TranslateAnimation myAnimation_Translate = new TranslateAnimation(0.0F, 0.0F, 0.0F, -offY);
		myAnimation_Translate.setDuration(ANIM_DURATION);
		myAnimation_Translate.setInterpolator(new DecelerateInterpolator());
		myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The search view is shown, focused and given the keyboard only after the slide
				// ends, so it appears in the moved position.
				searchView.setVisibility(View.VISIBLE);
				searchEt.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		rootView.startAnimation(myAnimation_Translate);
	}
	
	/**
	 * Reverses showSearchView: hides the keyboard and the search view, then slides from -offY back
	 * to 0. It also empties both adapters so the next search starts blank, and clears the keyword.
	 */
	private void dimissSearchView(){
		View v = getCurrentFocus();
		if (v != null)
			Util.hideSoftInputWindow(this, v);
		searchView.setVisibility(View.GONE);
		TranslateAnimation myAnimation_Translate = new TranslateAnimation(0.0F, 0.0F, -offY, 0.0F);
		myAnimation_Translate.setDuration(ANIM_DURATION);
		myAnimation_Translate.setInterpolator(new DecelerateInterpolator());
		myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		rootView.startAnimation(myAnimation_Translate);
		if(subjectAdapter != null){
			subjectAdapter.clear();
			subjectAdapter.notifyDataSetChanged();
		}
		if(forumAdapter != null){
            forumAdapter.clear();
            forumAdapter.notifyDataSetChanged();
        }
		// Dropping the reference makes the next result callback look up the list view again.
		searchList = null;
		searchEt.setText("");
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search view; only when none is visible does it leave the
		// screen, with a half-slide exit animation.
		if(searchView != null && searchView.getVisibility() == View.VISIBLE){
			dimissSearchView();
		}else{
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
		}
	}

	@Override
	public void onHotSearchFinish(List<CorpBaoXiuSubjectInfoImpl> result) {
		// The list is looked up once; the click listener is set on every result so it matches
		// the subject results shown.
		if(searchList == null)
			searchList = (PullToRefreshSwipeMenuListView)findViewById(R.id.searchList);
		
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

					CorpBaoXiuSubjectInfoImpl subjectImpl = subjectAdapter
							.getItem(position-1);
					Intent intent = new Intent();
					intent.setClass(CorpBaoXiuActivity.this,
							CorpBaoXiuPostsActivity.class);
					intent.putExtra("subjectImpl", subjectImpl);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);

			}
		});
		// The adapter is cleared first and refilled only for a non-empty result. A null or empty
		// result leaves it empty and shows the no-result text instead.
		subjectAdapter.clear();
		if(result != null && result.size()>0){
			subjectAdapter.setList(result);
		}
		searchList.setAdapter(subjectAdapter);
		// Pull-to-refresh is turned off for search results in both callbacks.
		searchList.setMode(PullToRefreshBase.Mode.DISABLED);

        if(result!=null && result.size()>0){
            noResult_tv.setVisibility(View.GONE);
        }else{
            noResult_tv.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onSearchFinish(List<Object> result) {
		if(searchList == null)
			
			
			searchList = (PullToRefreshSwipeMenuListView)findViewById(R.id.searchList);
		
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
					Object obj = forumAdapter.getItem(position-1);
					// Only CorpBaoXiuSectionImpl items open the section's subject screen; taps on
					// any other item type do nothing.
					if(obj instanceof CorpBaoXiuSectionImpl){
						Intent intent = new Intent();
						intent.setClass(CorpBaoXiuActivity.this,
								CorpBaoXiuSectionSubjectActivity.class);
						intent.putExtra("sectionImpl", (CorpBaoXiuSectionImpl) obj);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
					}
					
			}
		});
		forumAdapter.clear();
		if(result != null && result.size()>0){
			forumAdapter.setList(result);
		}
		searchList.setAdapter(forumAdapter);
		searchList.setMode(PullToRefreshBase.Mode.DISABLED);

        if(result!=null && result.size()>0){
            noResult_tv.setVisibility(View.GONE);
        }else{
            noResult_tv.setVisibility(View.VISIBLE);
        }
	}

}
