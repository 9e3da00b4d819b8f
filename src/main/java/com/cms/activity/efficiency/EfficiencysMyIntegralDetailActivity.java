/*
 * Shows the points-detail list by placing one MyIntegralDetailFragment, created with an empty
 * argument bundle, into the records container, and wires the header bar. onCreate must set the
 * layout and fetch the fragment manager before initView runs, because initView reads both;
 * initEvent then needs the header that initView found. The back button closes the screen with a
 * slide-out animation, and the next button starts EfficiencysMyIntegralDetailSearchActivity.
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

/**
 * The user's points detail: every record of points gained and lost. The header's next button opens the detail search.
 */
public class EfficiencysMyIntegralDetailActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;

	private FragmentManager fmanger;// fragment管理器

	MyIntegralDetailFragment recordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcys_records);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();
	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		mHeader.setTitle("我的积分明细");

		// When the container already holds a fragment, as after the system recreates the activity
		// and restores it, adding another would stack a second list over the first, so the method
		// stops here and recordFragment stays null.
		if (fmanger.findFragmentById(R.id.records_container_fl) != null) {
			return;
		}
		Bundle b = new Bundle();
		recordFragment = new MyIntegralDetailFragment();
		recordFragment.setArguments(b);

		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.records_container_fl, recordFragment);
		trans.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			public void onButtonPrevClick(View v) {
				EfficiencysMyIntegralDetailActivity.this.finish();
				// The animation is set right after finish so that it applies to this closing.
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			public void onButtonNextClick(View v) {
				Intent intent = new Intent(EfficiencysMyIntegralDetailActivity.this,
						EfficiencysMyIntegralDetailSearchActivity.class);
				startActivity(intent);
			}

			public void onButtonLastClick(View v) {
			}
		});
	}

}
