/*
 * Shows the efficiency analysis layout and wires the header bar's back button to close the screen.
 */
package com.cms.activity.efficiency;

import android.os.Bundle;
import android.view.View;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class EfficiencyAnalysisActivity extends BaseFragmentActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_efficiency_analysis);
		UIHeaderBarView mHeaderBarView = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeaderBarView.getButtonPrev().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs right after finish() so the exit uses the half-width slide-in and
				// slide-out-right animations instead of the default transition.
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
	}
}
