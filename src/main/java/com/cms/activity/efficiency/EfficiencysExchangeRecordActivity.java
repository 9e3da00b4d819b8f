/*
 * Shows exchange records in tabs: a ViewPager backed by TabPageExchangeRecordAdapter, with a
 * TabPageIndicator that opens on the tab given by the "isdraw" intent extra. In the header, the
 * back button finishes the activity with a slide animation, and the next button opens
 * EfficiencysExchangeRecordSearchActivity.
 */
package com.cms.activity.efficiency;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.adapter.TabPageExchangeRecordAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.viewpagerindicator.TabPageIndicator;

public class EfficiencysExchangeRecordActivity extends BaseFragmentActivity {

	private UIHeaderBarView mHeader;

	TextView score_tv;
	TextView notice_tv;

	/**
	 * Used directly as the index of the tab that opens first.
	 */
	int isdraw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_effciendcys_exchange_record);

		Intent intent = getIntent();
		// If the extra is missing, the default 0 selects the first tab.
		isdraw = intent.getIntExtra("isdraw", 0);

		initView();
		initEvent();

	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

		score_tv = (TextView) findViewById(R.id.score_tv);
		notice_tv = (TextView) findViewById(R.id.notice_tv);

		FragmentPagerAdapter adapter = new TabPageExchangeRecordAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator has to be bound to the pager before setCurrentItem can select a tab.
		indicator.setViewPager(pager);

		indicator.setCurrentItem(isdraw);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initEvent() {

		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {

				// The search activity is started without extras, so it gets no record or tab
				// information from this screen.
				Intent intent = new Intent(EfficiencysExchangeRecordActivity.this,
						EfficiencysExchangeRecordSearchActivity.class);
				startActivity(intent);

			}

			@Override
			public void onButtonLastClick(View v) {

			}
		});
	}

}
