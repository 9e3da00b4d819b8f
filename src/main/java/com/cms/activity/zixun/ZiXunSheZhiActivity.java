/*
 * Hosts the consultation settings screen: onCreate reads the user id, consultId and tipCount
 * extras, then builds the header, the two-tab pager and the event handlers, in that order. The tab
 * bar and ViewPager are kept in step in both directions through their listeners. Both tab
 * fragments receive the same argument values in separate Bundle objects. App locking is switched
 * on at every resume and can be switched off by a lock broadcast of type 2.
 */
package com.cms.activity.zixun;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.fragment.SubjectListFragment;
import com.cms.activity.zixun.fragment.ShezhiMianFeiFragment;
import com.cms.activity.zixun.fragment.ShezhiShouFeiFragment;
import com.cms.adapter.CustomFragmentPagerAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.LockAppReceiver;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UITabBarView;
import com.cms.base.widget.ViewPagerScroller;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class ZiXunSheZhiActivity extends BaseFragmentActivity {
	private UITabBarView mTabBar;
	private ViewPager mViewPager;
	private RelativeLayout customRootLayout;// 总体布局
	private List<Fragment> fragmentList;
	private TextView mTitle;
	private Context context;
	private int iUserId;
	private ShezhiShouFeiFragment shoufeiFragment;
	private ShezhiMianFeiFragment mianFeiFragment;

	private BroadcastReceiver mRefreshReceiver;
	public static final String ACTION_REFRESH_REQUEST_TITLE = "ACTION_REFRESH_REQUEST_TITLE";
	public static final String ACTION_REFRESH_REQUEST_STATE = "ACTION_REFRESH_REQUEST_STATE";
	public static final String ACTION_REFRESH_REQUEST_BASEINFO = "ACTION_REFRESH_REQUEST_BASEINFO";
	private int mUserId;
	private UIHeaderBarView mHeader;
	private int consultId;
	private int tipCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		customRootLayout = (RelativeLayout) View.inflate(this, R.layout.activity_zixun_shezhi, null);
		setContentView(customRootLayout);
		context = this;
		iUserId = XmppManager.getInstance().getUserId();
		Intent i = getIntent();
		// Defaults to 0 here, while the fragment arguments read the same key with a default of -1.
		mUserId = i.getIntExtra(SubjectListFragment.ASK_USERID_KEY, 0);
		consultId = i.getIntExtra("consultId", 0);
		tipCount =getIntent().getIntExtra("tipCount",0);
		initView();
		initRootView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonNextVisible(false);
		mTitle=mHeader.getTitleTextView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enabled on every resume, so a type-2 lock broadcast only turns locking off until the
		// screen resumes again.
		setNeedLockApp(true);
	}

	private void initEvent() {
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (ACTION_REFRESH_REQUEST_TITLE.equals(action)) {
				}
				else if (ACTION_REFRESH_REQUEST_STATE.equals(action)) {

				}
				else if (ACTION_REFRESH_REQUEST_BASEINFO.equals(action)) {

				}
			}
		};

		LockAppReceiver.regist(this, new LockAppReceiver.LockAppInterface() {
			@Override
			public void onLockApp(int type) {
				if (type == 2) {
					setNeedLockApp(false);
				}
			}
		});

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				// The soft keyboard is hidden before finishing, and only when some view holds
				// focus; the screen then slides out to the right.
				View focusView = getCurrentFocus();
				if (focusView != null) {
					Util.hideSoftInputWindow(ZiXunSheZhiActivity.this, focusView);
				}
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {}

			@Override
			public void onButtonLastClick(View v) {}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call routes results for activities that a hosted fragment started back to that
		// fragment.
		super.onActivityResult(requestCode, resultCode, data);
	}



	@SuppressLint("InflateParams") 
	private View getMenuContentView() {
		// The inflated view is attached to container_rl here, so the caller does not need to add
		// the returned view.
		View view = View.inflate(this, R.layout.fragment_zixun_shezhi_tabbar, null);

		// mTabBar加载
		mTabBar = (UITabBarView) view.findViewById(R.id.tbv_navigation);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_container);
		TextView tab1 = ((TextView) view.findViewById(R.id.tv_button_1));
		TextView tab2 = ((TextView) view.findViewById(R.id.tv_button_2));
		tab1.setText("免费咨询");
		tab2.setText("收费咨询");
		
		RelativeLayout inflate = (RelativeLayout) findViewById(R.id.container_rl);
		inflate.addView(view);
		
		// A tab selection scrolls the pager smoothly, and a page change selects the matching tab,
		// which keeps the two in step.
		mTabBar.setOnTabItemSelectedChangedListener(new UITabBarView.OnTabItemSelectedChangedListener() {
			@Override
			public void onTabItemSelectedChanged(int index, boolean byUser) {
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
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		
		Bundle bundle = new Bundle();
		bundle.putInt("tipCount", tipCount);
		bundle.putInt("consultId", consultId);
		// When the extra is absent, the fragments receive -1 here, unlike mUserId, which receives
		// 0.
		bundle.putInt(SubjectListFragment.ASK_USERID_KEY, getIntent().getIntExtra(SubjectListFragment.ASK_USERID_KEY, -1));
		fragmentList = new ArrayList<>();
		shoufeiFragment = new ShezhiShouFeiFragment();
		shoufeiFragment.setArguments(bundle);
		mianFeiFragment = new ShezhiMianFeiFragment();
		// new Bundle(bundle) copies the mappings, so each fragment owns its own Bundle with the
		// same three values.
		mianFeiFragment.setArguments(new Bundle(bundle));
		// The free-consultation fragment is at index 0 and the paid one at index 1, matching the
		// two tab labels.
		fragmentList.add(mianFeiFragment);
		fragmentList.add(shoufeiFragment);
		mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		if (mViewPager.getCurrentItem() < 0) {
			mViewPager.setCurrentItem(0);
		}
		
		return view;
	}

	/** 初始化标签页布局 */
	private void initRootView() {
		// Must run after setContentView, because getMenuContentView looks up container_rl in the
		// activity layout.
		getMenuContentView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
