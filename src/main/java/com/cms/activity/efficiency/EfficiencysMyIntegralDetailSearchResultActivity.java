/*
 * Shows the results of a search built by the search screen. It reads the four criteria from the
 * launching Intent and passes them, together with an isSearch flag, as arguments to a
 * MyIntegralDetailFragment placed in result_fl. The header's back button closes the screen.
 */
package com.cms.activity.efficiency;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.efficiency.fragment.MyIntegralDetailFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.UIHeaderBarView.OnNavigationButtonClickListener;

public class EfficiencysMyIntegralDetailSearchResultActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	int moduleid;
	int isreward;
	String begintime;
	String endtime;

	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcys_myintegral_detail_searchresult);
		Intent i = getIntent();
		// Absent extras give 0 for the two ints and null for the two strings.
		moduleid = i.getIntExtra("moduleid", 0);
		isreward = i.getIntExtra("isreward", 0);
		begintime = i.getStringExtra("begintime");
		endtime = i.getStringExtra("endtime");

		fm=this.getSupportFragmentManager();

		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		MyIntegralDetailFragment df = new MyIntegralDetailFragment();
		Bundle b = new Bundle();
		b.putBoolean("isSearch", true);
		b.putInt("moduleid", moduleid);
		b.putInt("isreward", isreward);
		b.putString("begintime", begintime);
		b.putString("endtime", endtime);
		df.setArguments(b);
		// If the fragment manager already holds a fragment in result_fl, as after the activity is
		// recreated, that one is kept and the new one is dropped, so no duplicate is added.
		if (fm.findFragmentById(R.id.result_fl) != null) {
			return;
		}
		FragmentTransaction ft=fm.beginTransaction();
		ft.add(R.id.result_fl, df);
		ft.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});
	}
}
