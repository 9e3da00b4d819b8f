/*
 * Shows punishment search results by copying the criteria from its intent into the arguments of a
 * PunishsetRecordFragment marked with isSearch true, then placing that fragment in R.id.result_fl.
 * The fragment is added only when the manager has not already restored one, so each screen holds a
 * single fragment.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.efficiency.fragment.PunishsetRecordFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;

//处罚查询fragmentActivity
public class EfficiencysPunishsetSearchResultActivity extends
		BaseFragmentActivity {
	private Context context;

	private UIHeaderBarView mHeader;

	String begintime;
	String endtime;
	// 考核周期对象
	EfficiencyCycleInfo cycleInfo;

	int zhongLeiId;

	String userids;

	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effciendcys_integral_record_searchresult);

		fm = getSupportFragmentManager();

		Intent i = getIntent();
		begintime = i.getStringExtra("begintime");
		endtime = i.getStringExtra("endtime");
		// 获取考核周期
		cycleInfo = (EfficiencyCycleInfo) i.getSerializableExtra("cycleInfo");

		// The default is -1 when the extra is absent; the search screen always sends the extra,
		// and it sends 0 when no kind was picked.
		zhongLeiId = i.getIntExtra("zhongLei", -1);
		userids = i.getStringExtra("userids");
		initView();
		initEvent();
	}

	private void initView() {

		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// The fragment and its arguments are built on every onCreate, but they are used only when
		// no fragment has been restored.
		PunishsetRecordFragment df = new PunishsetRecordFragment();

		Bundle b = new Bundle();
		b.putBoolean("isSearch", true);
		b.putString("begintime", begintime);
		b.putString("endtime", endtime);
		// 传递考核周期对象到下个界面
		b.putSerializable("cycleInfo", cycleInfo);

		// The key changes from the intent's "zhongLei" to "zhongLeiId"; the fragment reads these
		// argument names, so keep the two in step.
		b.putInt("zhongLeiId", zhongLeiId);
		b.putString("userids", userids);
		df.setArguments(b);

		// After recreation the manager brings back the earlier fragment with its saved arguments,
		// so adding another one would stack a second copy.
		if (fm.findFragmentById(R.id.result_fl) == null) {
			FragmentTransaction ft = fm.beginTransaction();
			// The fragment is added into R.id.result_fl unless one was restored.
			ft.add(R.id.result_fl, df);
			ft.commit();
		}
		
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			// Back closes the screen and plays the slide-out animation.
			public void onButtonPrevClick(View v) {
				EfficiencysPunishsetSearchResultActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}

			public void onButtonNextClick(View v) {

			}

			public void onButtonLastClick(View v) {
			}
		});
	}

}
