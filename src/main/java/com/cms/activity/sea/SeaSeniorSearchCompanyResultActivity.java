/*
 * Shows the results of an advanced company search by hosting a result fragment in the frame
 * container. The search conditions arrive as a serializable "conditions" extra and are passed
 * unchanged into the fragment's arguments. The header's back button closes the screen.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaCompanySeniorSearchFragment;
import com.cms.activity.sea.fragment.SeaSeniorSearchCompanyResultFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;

public class SeaSeniorSearchCompanyResultActivity extends BaseFragmentActivity {
	private UIHeaderBarView mHeader;
	private SeaSeniorSearchCompanyResultFragment phoneFirendsFragment;

	private String tag = SeaSeniorSearchCompanyResultActivity.class.getName();
	private SharedPreferencesUtils sharedPrefsUtils;

	private View rootView;
	private FragmentManager fm;
	private SeaCompanySeniorSearchFragment.Conditions conditions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.rootView = View.inflate(this,
				R.layout.activity_search_otherwlingusers_firends_result, null);
		this.setContentView(this.rootView);
		// Null when the caller sends no conditions, in which case the fragment receives a null
		// entry.
		conditions = (SeaCompanySeniorSearchFragment.Conditions) getIntent().getSerializableExtra("conditions");
		fm = this.getSupportFragmentManager();
		sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
		intView();
	}


	private void intView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		phoneFirendsFragment = new SeaSeniorSearchCompanyResultFragment();
		// ----------------------------------------------------------传递参数
		Bundle b = new Bundle();
		b.putSerializable("conditions", conditions);
		// --------------------------------------------------------end
		phoneFirendsFragment.setArguments(b);
		// The fragment is added only when the container is empty. After the activity is recreated,
		// the fragment the manager restored stays in place and the newly built one is discarded.
		if (fm.findFragmentById(R.id.frg_container) == null) {
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.frg_container, phoneFirendsFragment);
			trans.commit();
		}
		
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				SeaSeniorSearchCompanyResultActivity.this.finish();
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
