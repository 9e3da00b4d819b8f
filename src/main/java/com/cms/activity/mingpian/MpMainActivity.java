/*
 * Hosts a card main screen made of a header bar, a tab bar and a view pager holding a single
 * CardMainFragment. onCreate builds the views first, then the pager, then the header's back
 * handling. The tab bar's selection listener moves the pager and records selectedIndex.
 */
package com.cms.activity.mingpian;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.mingpian.fragment.CardMainFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIMainTabBarView;

import java.util.ArrayList;
import java.util.List;

public class MpMainActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private UIMainTabBarView mTabBar;
	private ChildrenViewPager mViewPager;

	private List<Fragment> fragmentList;
	private int selectedIndex;

	private CardMainFragment histroyFragment;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mp_main);
		
		initView();
		initViewPager();
		initEvent();

	}

	/**
	 * 界面布局
	 */
	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mTabBar = (UIMainTabBarView) findViewById(R.id.tbv_navigation);
		mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
		// Keeps up to three pages on each side of the current one alive.
		mViewPager.setOffscreenPageLimit(3);
	}

	/**
	 * 页卡分页控制
	 */
	private void initViewPager() {
		fragmentList = new ArrayList<Fragment>();
		histroyFragment = CardMainFragment.newInstance();
		fragmentList.add(histroyFragment);
		
		
		mViewPager.setAdapter(new CustomFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mViewPager.setEnableMotionEvent(false);

		mTabBar.setOnTabItemSelectedChangedListener(new OnTabItemClickListener());
		mTabBar.setOnTabItemClickedListener(new UIMainTabBarView.OnTabItemClickedListener() {
			@Override
			public void onTabItemClicked(int index) {
			}
		});
		// selectedIndex is still 0 here, so the tab bar and the pager both start on the first
		// item.
		mTabBar.setSelectedItem(selectedIndex);
		mViewPager.setCurrentItem(selectedIndex);
	}

	/**
	 * 事件处理
	 */
	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				// Back closes the screen with a slide-out animation and does nothing else.
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);

			}

			@Override
			public void onButtonNextClick(View v) {

			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

	}

	class OnTabItemClickListener implements
			UIMainTabBarView.OnTabItemSelectedChangedListener {

		@Override
		public void onTabItemSelectedChanged(int index, boolean isChecked) {
			// Passing false switches pages without a scroll animation; the index is then stored
			// for later use.
			mViewPager.setCurrentItem(index, false);
			selectedIndex = index;
		}
	}

}
