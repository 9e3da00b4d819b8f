/*
 * Shows two tabs of SubjectLieXiZheFaYanFragment in a ChildrenViewPager switched through a
 * TabPageIndicator. The first tab gets frgType 0 and the second gets frgType 1, and both get the
 * moduleid and dataid from the launching intent. A non-zero "state" extra is passed to the first
 * tab only. reloadKeyiFaYanRenyuan lets other code ask the second tab to reload.
 */
package com.cms.activity.community_versign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.SubjectLieXiZheFaYanFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.ChildrenViewPager;
import com.cms.base.widget.UIHeaderBarView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SubjectLieXiZheFanYanActivity
 * @Description: 列席发言主页
 */
public class SubjectLieXiZheFanYanActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;
	private TabPageIndicator indicator;
	private ChildrenViewPager mViewPager;
	private SubjectLieXiZheFaYanFragment shenqingFaYanFragment;
	private SubjectLieXiZheFaYanFragment keyiFaYanFragment;
	private int selectedIndex; // 当前选中的tab

	private List<Fragment> fragmentList;

	private int moduleid;
	private int dataid;
	
	/**
	 * Read from the intent with a default of 0; 0 means no state is passed on to the first tab.
	 */
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liexizhefayan_main);
		Intent i = getIntent();
		moduleid = i.getIntExtra("moduleid", 0);
		dataid = i.getIntExtra("dataid", 0);
		state = i.getIntExtra("state", 0);
		initView();
		initViewPager();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mViewPager = (ChildrenViewPager) findViewById(R.id.vp_container);
		mViewPager.setOffscreenPageLimit(3); // 把viewpager子页面数量设置大于页面数量，保证左右滑动时，不会重新加载页面。
	}

	private void initViewPager() {
		Bundle b1 = new Bundle();
		b1.putInt("frgType", 0); // 申请发言人员
		b1.putInt("moduleid", moduleid);
		b1.putInt("dataid", dataid);
		// When state is 0 the key is left out of the first tab's bundle rather than stored as 0;
		// the second tab never gets it.
		if(state != 0){
			// 传state到SubjectLieXiZheFaYanFragment
			b1.putInt("state", state);
		}
		

		fragmentList = new ArrayList<Fragment>();
		shenqingFaYanFragment = new SubjectLieXiZheFaYanFragment();
		
		shenqingFaYanFragment.setArguments(b1);

		Bundle b2 = new Bundle();
		b2.putInt("frgType", 1); // 可以发言人员
		b2.putInt("moduleid", moduleid);
		b2.putInt("dataid", dataid);
		keyiFaYanFragment = new SubjectLieXiZheFaYanFragment();
		
		keyiFaYanFragment.setArguments(b2);

		fragmentList.add(shenqingFaYanFragment);
		fragmentList.add(keyiFaYanFragment);
		// The order of fragmentList must match TITLE in TabPageAdapter: index 0 is shown as 申请发言人员
		// and index 1 as 可以发言人员.
		mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(),fragmentList));
		mViewPager.setEnableMotionEvent(false);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator is bound after setAdapter because it reads the tab count and titles from
		// the pager's adapter.
		indicator.setViewPager(mViewPager);
		 mViewPager.setCurrentItem(selectedIndex);

	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View view) {

			}

			@Override
			public void onButtonLastClick(View view) {
			}
		});
	}
	
	/**
	 * Reloads only the second tab; the null check covers a call made before initViewPager has
	 * created it.
	 */
	public void reloadKeyiFaYanRenyuan(){
		if(keyiFaYanFragment != null){
			keyiFaYanFragment.reload();
		}
	}

	/**
	 * getCount comes from TITLE, which has 2 entries, so frgs must hold at least two fragments or
	 * getItem goes out of range.
	 */
	public class TabPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> frgs;
		private String[] TITLE = new String[] { "申请发言人员", "可以发言人员", };

		public TabPageAdapter(FragmentManager fm, List<Fragment> frgs) {
			super(fm);
			this.frgs = frgs;
		}

		@Override
		public Fragment getItem(int position) {
			return frgs.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title index in range: with 2 titles, position 3 maps to index
			// 1.
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}

	}
}
