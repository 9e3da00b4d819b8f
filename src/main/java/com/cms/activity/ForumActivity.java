/*
 * Shows a forum screen with two ViewPager pages, a section list and a hot-subject list, kept in
 * step with a tab bar. Tapping the search hint slides the content up by the header height and then
 * reveals a search panel. Each search escapes the keyword and sends it to the fragment of the
 * current page. That fragment reports back through onSearchFinish or onHotSearchFinish, which fill
 * the shared searchList with the matching adapter. Closing the panel, by Cancel or Back, slides
 * the content back, clears both adapters and the query, and drops searchList so the next result
 * binds it again.
 */
package com.cms.activity;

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

import com.cms.activity.fragment.ForumFragment;
import com.cms.activity.fragment.ForumHotSubjectFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.adapter.ForumAdapter;
import com.cms.adapter.ForumHotSubjectAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.db.model.ForumSectionImpl;
import com.cms.db.model.ForumSubjectInfoImpl;

import java.util.ArrayList;
import java.util.List;

/***
 * 论坛：板块与热帖两个页签，支持搜索
 * 
 */
public class ForumActivity extends BaseFragmentActivity implements ForumFragment.OnForumSearchFinishListener,
		ForumHotSubjectFragment.OnHotSearchFinishListener {
	private UIHeaderBarView mHeader;
	private UITabBarView mTabBar;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragmentList;
	private ForumFragment forumFragment;
	private ForumHotSubjectFragment subjectFragment;
	
	private LinearLayout searchView;
	private PullToRefreshSwipeMenuListView searchList;
	private EditText searchEt;
	private ImageView quickSearchBtn;
	/**
	 * Header height in pixels, measured once on the first showSearchView. Both slide animations
	 * use it as their distance.
	 */
	private int offY;
	/**
	 * Duration of both slide animations, in milliseconds.
	 */
	private final int ANIM_DURATION = 300; 
	private TextView forumTv;
	private TextView forumHotShotTV;
	
	private TextView searchTv;
	private FrameLayout rootView;
	private TextView noResult_tv;
	private FrameLayout searchBar;
	
	private ForumAdapter forumAdapter;
	private ForumHotSubjectAdapter subjectAdapter;
	
	/**
	 * A fresh, empty section object passed to the hot-subject fragment under the "sectionImpl"
	 * argument key.
	 */
	private ForumSectionImpl sectionImpl = new ForumSectionImpl();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workforum);
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mTabBar = (UITabBarView) findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) findViewById(R.id.vp_container);
		fragmentList = new ArrayList<Fragment>();
		forumFragment = new ForumFragment();
		fragmentList.add(forumFragment);
		
		
		Bundle b = new Bundle();
		b.putSerializable("sectionImpl", sectionImpl);
		subjectFragment = new ForumHotSubjectFragment();
		subjectFragment.setArguments(b);
		fragmentList.add(subjectFragment);

		// Page 0 is the section fragment and page 1 the hot-subject fragment. search() and the tab
		// indexes rely on this order.
		mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		if (mViewPager.getCurrentItem() < 0) {
			mViewPager.setCurrentItem(0);
		}
		
		searchBar = (FrameLayout) findViewById(R.id.top_search_bar_fl);
		searchEt = (EditText) findViewById(R.id.search_keyword);
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		
		forumTv = (TextView) findViewById(R.id.forum_tv);
		forumHotShotTV = (TextView) findViewById(R.id.forum_hotshot_tv);
		searchTv = (TextView) findViewById(R.id.searchTv);
		searchTv.setHint(getResources().getString(R.string.str_responsive_search_key));
		
		rootView = (FrameLayout) findViewById(R.id.rootView);
		
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);
		
		forumAdapter = new ForumAdapter(this);
		subjectAdapter = new ForumHotSubjectAdapter(this);
	}

	
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {}

			@Override
			public void onButtonLastClick(View view) {}
		});
	
		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
			
			@Override
			public void onTabItemSelectedChanged(int index, boolean selected) {
				// Tab selection drives the pager, and onPageSelected below drives the tab back. A
				// swipe and a tap therefore both leave the tab and the page in agreement.
				mViewPager.setCurrentItem(index, true);
			}
		});
		
		ViewPagerScroller.attachTo(mViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabBar.setSelectedItem(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
			@Override
			public void onPageScrollStateChanged(int arg0) {}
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
				// Returns true only for the keyboard's search action, so other editor actions keep
				// their default handling.
				boolean handle = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					
					search();
					handle = true;
				}
				
				return handle;
			}
		});
		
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
	}
	
	private void search(){
		// The raw text goes through Util.sqliteEscape before it reaches either the adapter or the
		// fragment query.
		String keyword = searchEt.getEditableText().toString();
		
		if (keyword != null) {
			keyword = Util.sqliteEscape(keyword);
		}
		
		// The target depends on the visible page when the search runs. Switching pages with the
		// panel open changes which list the next query searches.
		if (mViewPager.getCurrentItem() == 0) {
			// 搜索论坛板块
			forumAdapter.setKeyword(keyword);
			forumFragment.queryForumSectionTask(keyword);
		}
		else {
			// 搜索论坛热帖
			subjectAdapter.setKeyword(keyword);
			subjectFragment.queryForumSubjects(keyword);
		}
	}
	
    private void showSearchView() {
		// The panel view and offY are looked up only once. dimissSearchView relies on this having
		// run first, because it uses searchView without a null check.
		if (searchView == null) {
			searchView = (LinearLayout) findViewById(R.id.searchView);
			
			offY = Util.getViewHeight(mHeader);
		}
		
		// Moves rootView from its place up by the header height, so the header slides out of view.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offY);
		animation.setDuration(ANIM_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is shown and focused only after the slide ends. The keyboard is then
				// toggled open for typing.
				searchView.setVisibility(View.VISIBLE);
				searchEt.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		rootView.startAnimation(animation);
    }
    
    private void dimissSearchView() {
    	// The keyboard is hidden through whichever view holds focus. If nothing is focused, that
    	// step is skipped.
    	View focusView = getCurrentFocus();
		if (focusView != null) {
			Util.hideSoftInputWindow(this, focusView);
		}
		searchView.setVisibility(View.GONE);

		// Reverses the opening slide, moving rootView from -offY back to its resting place.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -offY, 0);
		animation.setDuration(ANIM_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		rootView.startAnimation(animation);
		
		// Both adapters are emptied, whichever page searched, so stale results do not appear when
		// the panel reopens.
		if (subjectAdapter != null) {
			subjectAdapter.clear();
			subjectAdapter.notifyDataSetChanged();
		}
		
		if (forumAdapter != null) {
			forumAdapter.clear();
			forumAdapter.notifyDataSetChanged();
		}
		
		// Dropping the reference makes the next result callback fetch the list again and bind its
		// own adapter and click listener.
		searchList = null;
		searchEt.setText("");
    }
    
    /**
     * Back first closes an open search panel. Only when the panel is closed does it leave the
     * screen, using a slide-out transition.
     */
    @Override
    public void onBackPressed() {
    	// 关闭搜索界面
    	if (searchView != null
    			&& searchView.getVisibility() == View.VISIBLE) {
    		dimissSearchView();
    	}
    	else {
    		super.onBackPressed();
    		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    	}
    }

	@Override
	public void onHotSearchFinish(List<ForumSubjectInfoImpl> result) {
		if (searchList == null) {
			searchList = (PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
		}
		// searchList is shared by both callbacks, so each result replaces the click listener and
		// adapter to match its own data.
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is reduced by one before indexing, so position 1 maps to
				// adapter item 0.
				ForumSubjectInfoImpl subjectImpl = subjectAdapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(ForumActivity.this, ForumPostsActivity.class);
				intent.putExtra("subjectImpl", subjectImpl);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
		
		// The adapter is emptied first. An empty or null result therefore leaves a blank list and
		// shows the no-result label.
		subjectAdapter.clear();
		if (result != null && result.size() > 0) {
			subjectAdapter.setList(result);
		}
		searchList.setAdapter(subjectAdapter);
		// Pull-to-refresh is turned off, so search results can only be replaced by a new search.
		searchList.setMode(PullToRefreshBase.Mode.DISABLED);
		
		if (result != null && result.size() > 0) {
			noResult_tv.setVisibility(View.GONE);
		}
		else {
			noResult_tv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSearchFinish(List<Object> result) {
		if (searchList == null) {
			searchList = (PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
		}
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The section adapter holds plain Objects. Only ForumSectionImpl items open the
				// section's subject screen, and taps on other items do nothing.
				Object object = forumAdapter.getItem(position - 1);
				if (object instanceof ForumSectionImpl) {
					Intent intent = new Intent();
					intent.setClass(ForumActivity.this, ForumSectionSubjectActivity.class);
					intent.putExtra("sectionImpl", (ForumSectionImpl) object);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		});
		
		// Same clear-then-fill order as for hot subjects: a null or empty result keeps the list
		// empty and shows noResult_tv.
		forumAdapter.clear();
		if (result != null && result.size() > 0) {
			forumAdapter.setList(result);
		}
		searchList.setAdapter(forumAdapter);
		searchList.setMode(PullToRefreshBase.Mode.DISABLED);
		
		if (result != null && result.size() > 0) {
			noResult_tv.setVisibility(View.GONE);
		}
		else {
			noResult_tv.setVisibility(View.VISIBLE);
		}
	}

}
