/*
 * Shows the punishment records by placing one PunishsetRecordFragment, created with an empty
 * argument bundle, into the records container of the same layout the points detail uses. onCreate
 * sets the layout and fetches the fragment manager before initView, which needs both; initEvent
 * then uses the header that initView found. The back button closes the screen with a slide-out
 * animation, and the next button opens EfficiencysPunishsetSearchActivity.
 */
package com.cms.activity.efficiency;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.efficiency.fragment.PunishsetRecordFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

/**
 * The punishment records. The header's next button opens the punishment search.
 */
public class EfficiencysPunishsetRecordActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;

	private FragmentManager fmanger;// fragment管理器

	PunishsetRecordFragment recordFragment;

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
		mHeader.setTitle("处罚记录");

		// A fragment already in the container, restored after the activity is recreated, is kept
		// as it is; adding another would layer two lists, so the method returns here and
		// recordFragment stays null.
		if (fmanger.findFragmentById(R.id.records_container_fl) != null) {
			return;
		}
		Bundle b = new Bundle();
		recordFragment = new PunishsetRecordFragment();
		recordFragment.setArguments(b);

		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.records_container_fl, recordFragment);
		trans.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			public void onButtonPrevClick(View v) {
				EfficiencysPunishsetRecordActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			public void onButtonNextClick(View v) {
				Intent intent = new Intent(EfficiencysPunishsetRecordActivity.this,
						EfficiencysPunishsetSearchActivity.class);
				startActivity(intent);
			}

			public void onButtonLastClick(View v) {
			}
		});
	}

}
