/*
 * Shows the activity_corp_shop layout under a header bar whose back button closes the screen. The
 * header's other two buttons and the activity's own click handler do nothing.
 */
package com.cms.activity.corporate_club_versign;

import android.os.Bundle;
import android.view.View;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class CorpShopActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    
    private UIHeaderBarView mHeader;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_shop);
        initview();
        // Must follow initview, because the listener is set on mHeader, which initview looks up.
        initOnClickLitener();
    }

    private void initview() {
    	mHeader=(UIHeaderBarView)findViewById(R.id.navigation_header);
    }

    
    private void initOnClickLitener() {
    	mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			
			@Override
			public void onButtonPrevClick(View view) {
				CorpShopActivity.this.finish();
			}
			
			@Override
			public void onButtonNextClick(View view) {
				
			}
			

			@Override
			public void onButtonLastClick(View view) {
				
			}
		});
    }

    @Override
    public void onClick(View v) {
        // Reads the clicked view's id but takes no action for any id.
        v.getId();
    }

}
