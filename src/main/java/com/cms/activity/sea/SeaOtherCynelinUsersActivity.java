/*
 * Hosts SeaOtherwlingusersFragment in frg_container, giving it an empty argument Bundle. The
 * header's back button finishes the activity, and its next button opens
 * SeaCynelinUserSeniorSearchActivity. The layout is inflated into rootView before setContentView,
 * so the findViewById calls in intView search that tree.
 */
package com.cms.activity.sea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaOtherwlingusersFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;

public class SeaOtherCynelinUsersActivity extends BaseFragmentActivity {

	private FragmentManager fm;
	private SeaOtherwlingusersFragment phoneFirendsFragment;
	private View rootView;
	private String tag = SeaOtherCynelinUsersActivity.class.getName();
	private SharedPreferencesUtils sharedPrefsUtils;
	private UIHeaderBarView mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = View.inflate(this, R.layout.activity_otherwlingusers_firends, null);
		setContentView(rootView);
		// 显示内容的fragment容器
		fm = getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		intView();

	}

	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		phoneFirendsFragment = new SeaOtherwlingusersFragment();
		// 初始化界面内容
		Bundle b = new Bundle();
		// The empty Bundle means the fragment receives no data from this activity.
		phoneFirendsFragment.setArguments(b);
		FragmentTransaction trans = fm.beginTransaction();
		// add attaches the fragment to frg_container, which is empty when the activity is first
		// created.
		trans.add(R.id.frg_container, phoneFirendsFragment);
		trans.commit();
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				// 结束界面
				finish();
			}

			@Override
			public void onButtonNextClick(View view) {
				// Unlike the other screens in this package, this launch sets no custom slide
				// animation, so the default transition applies.
				Intent intent = new Intent(SeaOtherCynelinUsersActivity.this,
						SeaCynelinUserSeniorSearchActivity.class);
				startActivity(intent);
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});
	} 

}
