/*
 * A screen that hosts a fragment, passing it two integer values taken from the launching intent.
 * onCreate reads frgtype and redPacketId, each defaulting to 0 when missing, and gets the fragment
 * manager. initView then sets up the header and puts the fragment into its container with those
 * values as arguments. initEvent makes the header's back button hide the keyboard, finish the
 * activity and play a slide-out animation.
 */
package com.cms.activity.mingpian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.cms.activity.R;
import com.cms.activity.mingpian.fragment.MingpianchiDaShangXQFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

public class MingPianChiDaShangXQActivity extends BaseFragmentActivity {
    private Context context;
    private ProgressBar loading_progressbar;

    private UIHeaderBarView mHeader;
    private FragmentManager fmanger;

    private MingpianchiDaShangXQFragment mingpianchiHongBaoXQFragment;
    /**
     * Comes from the intent extra, or 0 when the extra is missing. It is only passed on to the
     * fragment.
     */
    int frgtype;
    private int redPacketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mingpianchi_qianghongbaoxq);
        context = this;
        Intent intent = getIntent();
        frgtype=intent.getIntExtra("frgtype", 0);
        redPacketId = intent.getIntExtra("redPacketId",0);
        // Must be set before initView, which uses it to begin the transaction.
        fmanger = getSupportFragmentManager();
        // The extras have to be read first, because initView copies them into the fragment's
        // arguments.
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // The next button is hidden, which fits its empty handler below.
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("查看详情");
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        Bundle bundle = new Bundle();
        bundle.putInt("frgtype", frgtype);
        bundle.putInt("redPacketId",redPacketId);
        FragmentTransaction fTransaction = fmanger.beginTransaction();
        mingpianchiHongBaoXQFragment = new MingpianchiDaShangXQFragment();
        mingpianchiHongBaoXQFragment.setArguments(bundle);
        // replace removes any fragment already in redpacket_rl before adding this one.
        fTransaction.replace(R.id.redpacket_rl, mingpianchiHongBaoXQFragment);
        // commit schedules the transaction to run later rather than at once.
        fTransaction.commit();
    }

    private void initEvent() {

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View button) {
                // getCurrentFocus returns null when no view has focus, so the keyboard helper is
                // called only when one does.
                View view = getCurrentFocus();
                if (view != null)
                    Util.hideSoftInputWindow(MingPianChiDaShangXQActivity.this, view);
                MingPianChiDaShangXQActivity.this.finish();
                // This is called right after finish so the exit uses these animations instead of
                // the default.
                MingPianChiDaShangXQActivity.this.overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View button) {
            }

            @Override
            public void onButtonLastClick(View button) {
            }


        });

    }
}
