/*
 * Shows the search results by placing a RewardRecordFragment in R.id.result_fl. onCreate copies
 * the cycle bounds, the cycle object and the user ids from the launching intent into fields.
 * initView then hands them to the fragment, together with isSearch set to true. The header's back
 * button closes the screen with a slide animation.
 */
package com.cms.activity.efficiency;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.efficiency.fragment.RewardRecordFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;

public class EfficiencysRewardSearchResultActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;

    private Context context;

    String begintime;

    String endtime;

    EfficiencyCycleInfo cycleInfo;
    String userids;

    FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effciendcys_reward_record_searchresult);
        fm = getSupportFragmentManager();
        Intent i = getIntent();
        begintime = i.getStringExtra("begintime");
        endtime = i.getStringExtra("endtime");
        cycleInfo = (EfficiencyCycleInfo) i.getSerializableExtra("cycleInfo");
        userids = i.getStringExtra("userids");

        initView();
        initEvent();
    }


    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        RewardRecordFragment df = new RewardRecordFragment();

        Bundle b = new Bundle();
        // isSearch tells RewardRecordFragment it is showing a filtered search rather than its
        // default list; the other arguments carry the filter values.
        b.putBoolean("isSearch", true);
        b.putString("begintime", begintime);
        b.putString("endtime", endtime);
        b.putSerializable("cycleInfo", cycleInfo);
        b.putString("userids", userids);
        df.setArguments(b);

        // If the container already holds a fragment, as after the activity is recreated and its
        // fragments restored, nothing is added, so the results are not shown twice.
        if (fm.findFragmentById(R.id.result_fl) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.result_fl, df);
        ft.commit();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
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
