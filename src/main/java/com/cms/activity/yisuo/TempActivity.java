/*
 * Builds a screen whose only behaviour is its header bar. onCreate inflates the layout and runs
 * initView before initEvent, because initEvent registers its listener on the header that initView
 * looks up.
 */
package com.cms.activity.yisuo;

import android.os.Bundle;
import android.view.View;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

/**
 * Screen that only inflates activity_cmt_assembly and sets up its header: initView hides the header's
 * last button, initEvent makes its back button close the screen.
 */
public class TempActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmt_assembly);
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonLastVisible(false);
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            private boolean isPopViewShow = false;
            @Override
            public void onButtonPrevClick(View v) {
                finish();
                // Called right after finish so that leaving uses the none and out_of_right
                // animations instead of the system default.
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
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
