/*
 * Hosts the advanced company search. onCreate inflates the layout, then initEvents wires the
 * header's back button to close the screen and adds a SeaCompanySeniorSearchFragment to
 * fl_content. The header's other two buttons do nothing.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaCompanySeniorSearchFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class SeaCompanySeniorSearchActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader; // 标题栏
    private SeaCompanySeniorSearchFragment seaMoreConditionSearchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sea_company_senior_search);
        initEvents();
    }

    private void initEvents() {

        mHeader = (UIHeaderBarView) this.findViewById(R.id.ui_navigation_header);
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                SeaCompanySeniorSearchActivity.this.finish();
            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });

        loadFragment();
    }

    private void loadFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        seaMoreConditionSearchFragment = new SeaCompanySeniorSearchFragment();
        // The fragment is added under the tag "zhishi", so it can be found again through the
        // FragmentManager.
        transaction.add(R.id.fl_content, seaMoreConditionSearchFragment, "zhishi");
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved. The cost is that the change may be lost if the activity is later restored
        // from that state.
        transaction.commitAllowingStateLoss();
    }
}
