/*
 * Hosts the personal-center fragment in the frame container, under a header whose back button
 * closes the screen.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaPersonalCenterFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class SeaSettingActivity extends BaseFragmentActivity {
	private FragmentManager fm;
	private UIHeaderBarView mHeader;
	private SeaPersonalCenterFragment personalCenterFragment;
	
	private String tongyong = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sea_setting);
		fm = getSupportFragmentManager();
		// After recreation the fragment manager has already restored the fragment into the
		// container, so it is reused. A new one is added only when the container is empty, which
		// keeps duplicates from stacking.
		personalCenterFragment = (SeaPersonalCenterFragment) fm.findFragmentById(R.id.frg_container);
		if (personalCenterFragment == null) {
			personalCenterFragment = new SeaPersonalCenterFragment();
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.frg_container, personalCenterFragment);
			trans.commit();
		}
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				SeaSettingActivity.this.finish();	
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
