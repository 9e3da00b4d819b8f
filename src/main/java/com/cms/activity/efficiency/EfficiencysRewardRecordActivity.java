/*
 * Hosts the reward-and-punishment record list as a RewardRecordFragment in R.id.container_ll,
 * adding it only when none was restored, and uses the header's next button to open
 * EfficiencysRewardRecordSearchActivity. Unlike the result screens, this one gives the fragment an
 * empty argument bundle, so no isSearch flag or criteria are passed.
 */
package com.cms.activity.efficiency;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.efficiency.fragment.RewardRecordFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class EfficiencysRewardRecordActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;

	private FragmentManager fmanger;// fragment管理器

	RewardRecordFragment rewardRecordFragment;// 奖罚记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcys_reward_record);
		fmanger = getSupportFragmentManager();
		initView();
		initEvent();

	}

	private void initView() {
		mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
		
		// On recreation the manager has already restored the fragment, so the field simply points
		// at it and no second copy is added.
		rewardRecordFragment = (RewardRecordFragment) fmanger.findFragmentById(R.id.container_ll);
		if (rewardRecordFragment != null) {
			return;
		}
		//初始化  默认
		Bundle b = new Bundle();
		rewardRecordFragment = new RewardRecordFragment();
		rewardRecordFragment.setArguments(b);

		FragmentTransaction trans = fmanger.beginTransaction();
		trans.add(R.id.container_ll, rewardRecordFragment);
		trans.commit();
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			public void onButtonPrevClick(View v) {
				EfficiencysRewardRecordActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			// Opens the search screen on top of this one; this screen stays on the back stack.
			public void onButtonNextClick(View v) {
				Intent intent = new Intent(EfficiencysRewardRecordActivity.this,
						EfficiencysRewardRecordSearchActivity.class);
				startActivity(intent);
			}

			public void onButtonLastClick(View v) {
			}
		});
	}

}
