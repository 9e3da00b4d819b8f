/*
 * Shows the organization tree for the department passed in the launching intent. It hosts an
 * OrganizationFragment in fl_content and passes it the department id, auto-load on, and its own
 * header off.
 */
package com.cms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.corporate_club_versign.ToJsApi;
import com.cms.activity.fragment.OrganizationFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class OrganizationActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    int departId;

    private OrganizationFragment organizationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);
        // The caller must supply a ToJsApi.Depart under "depart". Its id is read here, before
        // initview builds the fragment arguments.
        final ToJsApi.Depart depart = (ToJsApi.Depart) getIntent().getSerializableExtra("depart");
        departId  = depart.getDepartid();
        initview();
    }

    private void initview(){
        mHeader = (UIHeaderBarView)findViewById(R.id.ui_navigation_header2);
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                OrganizationActivity.this.finish();
                // Closes the screen with a slide-out to the right.
                OrganizationActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {

            }

            @Override
            public void onButtonLastClick(View view) {

            }
        });
        Bundle b = new Bundle();
        // The fragment reads these argument keys: the starting department, whether to load data at
        // once, and whether to show its own header.
        b.putInt("defaultDepartId", departId);
        b.putBoolean("isAutoLoadData", true);
        b.putBoolean("isShowHeader", false);
        organizationFragment = OrganizationFragment.newInstance();
        organizationFragment.setArguments(b);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace removes any fragment already in fl_content before adding this one.
        fragmentTransaction.replace(R.id.fl_content,organizationFragment);
        fragmentTransaction.commit();

    }


}
