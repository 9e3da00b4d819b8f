/*
 * Shows a one-time operation guide overlay in activities extending BaseFragmentActivity,
 * remembered in shared preferences under a key the caller chooses.
 */
package com.cms.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.activity.R;
import com.cms.common.SharedPreferencesUtils;

public class BaseFragmentGuideActivity extends BaseFragmentActivity {
	
	private ImageView ivOperationGuide;
	private LinearLayout guideContainer;
	/**
	 * The layout must hold ivOperationGuide and guideContainer. The flag for shareName is read
	 * with true as the fallback argument. When it is true, the overlay shows and a tap on either
	 * view hides both. false is saved at once, so later calls hide the overlay, and each screen
	 * needs its own shareName.
	 */
	public void showOperationGuide(String shareName) {
		
		ivOperationGuide = (ImageView)findViewById(R.id.ivOperationGuide);
		guideContainer = (LinearLayout)findViewById(R.id.guideContainer);
		
		SharedPreferencesUtils sharedPreferencesUtils=SharedPreferencesUtils.getInstance(BaseFragmentGuideActivity.this);
		Boolean toShow=sharedPreferencesUtils.getParam(shareName, true);
		if (toShow) {
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);
			
			this.ivOperationGuide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			this.guideContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			sharedPreferencesUtils.saveParam(shareName, false);
		}else {
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
		}
	}
}
