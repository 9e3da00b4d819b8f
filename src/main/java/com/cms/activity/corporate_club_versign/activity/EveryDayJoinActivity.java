/*
 * Shows a two-page pager (a section list fragment and a hot-subject fragment) with a tab bar kept
 * in step with it, plus a search overlay over the same screen. Tapping the search hint slides
 * rootView up by the header height and reveals searchView. A search from the keyboard or the quick
 * button escapes the keyword and sends it to whichever fragment is on screen. That fragment
 * reports back through onSearchFinish or onHotSearchFinish, which bind the results into the one
 * shared searchList with the matching adapter. Cancel or back hides the overlay, clears both
 * adapters and slides rootView back down.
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
import com.cms.activity.corporate_club_versign.adapter.EveryDayJoinAdapter;
import com.cms.activity.corporate_club_versign.adapter.EveryDayJoinHotSubjectAdapter;
import com.cms.activity.corporate_club_versign.fragment.EveryDayJoinClassifyFragment;
import com.cms.activity.corporate_club_versign.fragment.EveryDayJoinHotSubjectFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.PullToRefreshSwipeMenuListView;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.common.Util;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class EveryDayJoinActivity extends BaseFragmentActivity implements
		EveryDayJoinClassifyFragment.OnForumSearchFinishListener,
		EveryDayJoinHotSubjectFragment.OnHotSearchFinishListener {

	/**
	 * Length in milliseconds of both the slide-up and slide-down animations of rootView.
	 */
	private final int ANIM_DURATION = 300;

	private UIHeaderBarView mHeader;
	private UITabBarView mTabBar;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragmentList;
	private FrameLayout searchBar;
	private EditText searchEt;
	private ImageView quickSearchBtn;
	private TextView forumTv, forumHotShotTV;
	private TextView noResult_tv;

	/**
	 * Kept as fields so search() can start a query on the fragment directly, depending on which
	 * page is showing.
	 */
	private EveryDayJoinClassifyFragment forumFragment;
	private EveryDayJoinHotSubjectFragment subjectFragment;

	// 查询视图
	private LinearLayout searchView;
	// 查询结果
	private PullToRefreshSwipeMenuListView searchList;
	/**
	 * Both adapters exist for the whole life of the screen, and searchList switches between them
	 * depending on which callback arrived last.
	 */
	private EveryDayJoinAdapter forumAdapter;
	private EveryDayJoinHotSubjectAdapter subjectAdapter;

	private FrameLayout rootView;
	private TextView searchTv;

	/**
	 * A freshly constructed section object, passed in serialized form to the hot-subject fragment
	 * as its "sectionImpl" argument.
	 */
	private EveryDayJoinSectionImpl sectionImpl = new EveryDayJoinSectionImpl();

	/**
	 * Height of the header, measured on the first showSearchView call and reused by
	 * dimissSearchView as the slide's start offset; it stays 0 until the overlay has been opened
	 * once.
	 */
	private int offY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporateservice);
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("服务");

		mTabBar = (UITabBarView) findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) findViewById(R.id.vp_container);

		fragmentList = new ArrayList<Fragment>();
		forumFragment = new EveryDayJoinClassifyFragment();
		fragmentList.add(forumFragment);

		Bundle b = new Bundle();
		b.putSerializable("sectionImpl", sectionImpl);
		subjectFragment = new EveryDayJoinHotSubjectFragment();
		subjectFragment.setArguments(b);
		fragmentList.add(subjectFragment);

		CustomFragmentPagerAdapter adapter = new CustomFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);

		mViewPager.setAdapter(adapter);
		if (mViewPager.getCurrentItem() < 0)
			mViewPager.setCurrentItem(0);

		searchBar = (FrameLayout) findViewById(R.id.top_search_bar_fl);
		searchEt = (EditText) findViewById(R.id.search_keyword);
		quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);
		forumTv = (TextView) findViewById(R.id.forum_tv);
		forumHotShotTV = (TextView) findViewById(R.id.forum_hotshot_tv);
		searchTv = (TextView) findViewById(R.id.searchTv);
		searchTv.setHint("搜索名称、关键字");
		rootView = (FrameLayout) findViewById(R.id.rootView);
		noResult_tv = (TextView) findViewById(R.id.noResult_tv);
		noResult_tv.setVisibility(View.GONE);

		forumAdapter = new EveryDayJoinAdapter(this);
		subjectAdapter = new EveryDayJoinHotSubjectAdapter(this);
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
			}

			@Override
			public void onButtonLastClick(View view) {
			}

			@Override
			public void onButtonNextClick(View view) {
			}

		});

		// Tab taps drive the pager with a smooth scroll, and onPageSelected below moves the tab
		// highlight back, so swipes and taps leave both widgets on the same index.
		mTabBar
				.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {

					@Override
					public void onTabItemSelectedChanged(int index,
							boolean isChanged) {
						mViewPager.setCurrentItem(index, true);
					}
				});

		ViewPagerScroller.attachTo(mViewPager);
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int pos) {
						mTabBar.setSelectedItem(pos);
					}

					@Override
					public void onPageScrolled(int pos, float paramFloat,
							int paramInt2) {
					}

					@Override
					public void onPageScrollStateChanged(int paramInt) {
					}
				});

		searchTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchView();
			}
		});

		// Only IME_ACTION_SEARCH is handled; returning true consumes it, while any other action
		// returns false so the default editor handling still runs.
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService("input_method");
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					search();
					flag = true;
				}
				return flag;
			}
		});

		quickSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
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

	/**
	 * Routes by page: index 0 queries sections through forumFragment, any other index queries
	 * subjects through subjectFragment. Results arrive later through the listener callbacks, not
	 * as a return value.
	 */
	private void search() {
		String searchStr = searchEt.getEditableText().toString();
		if (searchStr != null) {
			// The keyword is escaped with Util.sqliteEscape before it reaches either the adapter
			// or the query.
			searchStr = Util.sqliteEscape(searchStr);
		}
		if (mViewPager.getCurrentItem() == 0) {
			forumAdapter.setKeyword(searchStr);
			forumFragment.queryForumSectionTask(searchStr);
		} else {
			subjectAdapter.setKeyword(searchStr);
			subjectFragment.queryForumSubjects(searchStr);
		}
	}

	/**
	 * The view lookup and header measurement run only on the first call. Each call builds an
	 * animation that moves rootView from 0 to -offY; with a 48px header, the content slides up
	 * 48px over 300 ms.
	 */
	private void showSearchView() {
		if (searchView == null) {
			searchView = (LinearLayout) findViewById(R.id.searchView);
			
			offY = Util.getViewHeight(mHeader);
		}
		
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -offY);
		animation.setDuration(ANIM_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				// searchView becomes visible only when the slide ends, and then focus and the soft
				// keyboard go to searchEt.
				searchView.setVisibility(View.VISIBLE);
				searchEt.requestFocus();
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		rootView.startAnimation(animation);
	}

	/**
	 * searchView is dereferenced without a check, so this relies on showSearchView having assigned
	 * it first. The overlay is hidden at once, while rootView animates from -offY back to 0.
	 */
	private void dimissSearchView() {
		View view = getCurrentFocus();
		if (view != null) {
			Util.hideSoftInputWindow(this, view);
		}
		searchView.setVisibility(View.GONE);
		
		TranslateAnimation animation = new TranslateAnimation(0, 0, -offY, 0);
		animation.setDuration(ANIM_DURATION);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation paramAnimation) {
			}
			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}
			@Override
			public void onAnimationEnd(Animation paramAnimation) {
			}
		});
		rootView.startAnimation(animation);
		
		// Both adapters are emptied so a later search starts from no rows, whichever page it runs
		// on.
		if (subjectAdapter != null) {
			subjectAdapter.clear();
			subjectAdapter.notifyDataSetChanged();
		}
		
		if (forumAdapter != null) {
			forumAdapter.clear();
			forumAdapter.notifyDataSetChanged();
		}
		
		// Dropping the reference makes the next result callback look the list view up again.
		this.searchList = null;
		
		searchEt.setText("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// While the search overlay is showing, back closes the overlay instead of leaving the
		// screen.
		if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
			dimissSearchView();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left_half,
					R.anim.out_of_right);
		}
	}

	/**
	 * Binds subject results into searchList. The item click listener is replaced on every call, so
	 * taps always read from subjectAdapter after this callback.
	 */
	@Override
	public void onHotSearchFinish(List<EveryDayJoinSubjectInfoImpl> list) {
		if (searchList == null) {
			searchList = (PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
		}
		searchList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int pos, long id) {
						// pos - 1 skips the list's leading row: a tap at position 1 opens adapter
						// item 0.
						EveryDayJoinSubjectInfoImpl subjectImpl = subjectAdapter
								.getItem(pos - 1);

						Intent intent = new Intent();
						intent.setClass(EveryDayJoinActivity.this, EveryDayJoinPostsActivity.class);
						intent.putExtra("subjectImpl", subjectImpl);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_of_left_half);

					}
				});

		// The adapter is cleared first, so a null or empty result leaves no stale rows; only then
		// does noResult_tv become visible.
		subjectAdapter.clear();
		if (list != null && list.size() > 0) {
			subjectAdapter.setList(list);
		}
		searchList.setAdapter(subjectAdapter);
		// DISABLED turns off the pull gestures on the result list.
		searchList.setMode(PullToRefreshBase.Mode.DISABLED);

		if (list != null && list.size() > 0) {
			noResult_tv.setVisibility(View.GONE);
		} else {
			noResult_tv.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onSearchFinish(List<Object> list) {
		if (searchList == null) {
			searchList = (PullToRefreshSwipeMenuListView) findViewById(R.id.searchList);
		}
		searchList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int pos, long id) {
						// Only items that are EveryDayJoinSectionImpl open a screen; a tap on any
						// other object in the adapter does nothing.
						Object obj = forumAdapter.getItem(pos - 1);
						if (obj instanceof EveryDayJoinSectionImpl) {

							Intent intent = new Intent();
							intent.setClass(EveryDayJoinActivity.this, EveryDayJoinSectionSubjectActivity.class);
							intent.putExtra("sectionImpl",
									(EveryDayJoinSectionImpl) obj);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_of_left_half);
						}
					}
				});

		forumAdapter.clear();
		if (list != null && list.size() > 0) {
			forumAdapter.setList(list);
		}
		searchList.setAdapter(forumAdapter);
		searchList.setMode(PullToRefreshBase.Mode.DISABLED);

		if (list != null && list.size() > 0) {
			noResult_tv.setVisibility(View.GONE);
		} else {
			noResult_tv.setVisibility(View.VISIBLE);
		}

	}

}
