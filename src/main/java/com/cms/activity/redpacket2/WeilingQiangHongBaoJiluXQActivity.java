/*
 * Screen that shows the details of one red-packet record. It reads redPacketId and notGrab from
 * the launching Intent, both 0 when missing, and passes them as fragment arguments to a
 * WeilingQiangHongBaoJiluXQFragment placed in the redpacket_rl container. The header's back button
 * closes the screen.
 */
package com.cms.activity.redpacket2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.redpacket2.fragment.WeilingQiangHongBaoJiluXQFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

public class WeilingQiangHongBaoJiluXQActivity extends BaseFragmentActivity {

    private Context context;
    private UIHeaderBarView mHeader;

    private WeilingQiangHongBaoJiluXQFragment mingpianchiHongBaoXQFragment;
    private FragmentManager fmanger;

    private int redPacketId;
    private int notGrab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weiling_qianghongbaojiluxq);
        context = this;

        Intent i = getIntent();
        // Missing extras default to 0; the fragment gets them unchanged.
        redPacketId = i.getIntExtra("redPacketId", 0);
        notGrab = i.getIntExtra("notGrab", 0);
        fmanger = getSupportFragmentManager();
        initView();
        initEvent();

    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("查看详情");

        Bundle b = new Bundle();
        b.putInt("redPacketId", redPacketId);
        b.putInt("notGrab", notGrab);
        // replace() puts the fragment in the container; it runs in onCreate, once per activity
        // creation.
        FragmentTransaction ft = fmanger.beginTransaction();
        mingpianchiHongBaoXQFragment = new WeilingQiangHongBaoJiluXQFragment();
        mingpianchiHongBaoXQFragment.setArguments(b);
        ft.replace(R.id.redpacket_rl, mingpianchiHongBaoXQFragment);
        ft.commit();

    }

    private void initEvent() {

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                // Hides the soft keyboard first when a view has focus, so it does not stay open
                // after the screen closes.
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    Util.hideSoftInputWindow(WeilingQiangHongBaoJiluXQActivity.this, focusView);
                }
                finish();
                // Must follow finish() to override the exit animation for this close.
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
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
