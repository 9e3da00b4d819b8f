package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaMyInfosFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;

/**
 * 私信（用于圈友、推荐、添加好友等私信联系人）
 */
public class SeaMyInfosActivity extends BaseFragmentActivity {

	@SuppressWarnings("unused")
	private String tag = SeaMyInfosActivity.class.getName();
	private FragmentManager fm;
	private SeaMyInfosFragment newFirendFragment;
	private SharedPreferencesUtils sharedPrefsUtils;
	private UIHeaderBarView mHeader;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent and then set as the content view.
		rootView = View.inflate(this, R.layout.activity_sea_myinfos, null);
		setContentView(rootView);
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		intView();
	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		newFirendFragment = new SeaMyInfosFragment();
		Bundle args = new Bundle();
		// The bundle is empty, so the fragment gets no values from here.
		newFirendFragment.setArguments(args); // 设置Activity向fragment传递数据
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(R.id.frg_container, newFirendFragment);
		trans.commit();
		// Both broadcasts go out on every onCreate, including recreation, so the counters reset as
		// soon as the screen opens.
		Intent intent = new Intent("com.cms.sea.ACTION_CLEAR_CIRCLE_NEWS_COUNT");
		sendBroadcast(intent);
		// 通知主页标签清除私信数字
		Intent intent2 = new Intent("com.mos.action.SEA_MAINTAB_NOTICE_NUM");
		intent2.putExtra("num_num", 0);
		intent2.putExtra("num_show", 0);
		// Type 4 selects which main-tab counter the zero values apply to.
		intent2.putExtra("num_type", 4);
		sendBroadcast(intent2);
		// Only the back button acts; the other header buttons do nothing.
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
	}

}
