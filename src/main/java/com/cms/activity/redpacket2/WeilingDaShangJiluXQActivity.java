/*
 * Shows one WeilingDaShangJiluXQFragment in redpacket_rl, configured by the frgtype and
 * redPacketId intent extras, each 0 when absent. A dropdown row opens DaShangJiluXQDialog.
 * Choosing an entry shows its name and calls the fragment's query with its id. The arrow icon
 * points up when the menu opens and down again after a choice.
 */
package com.cms.activity.redpacket2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.redpacket2.fragment.WeilingDaShangJiluXQFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

public class WeilingDaShangJiluXQActivity extends BaseFragmentActivity {
    RelativeLayout dropdown_rl;
    TextView qubudasahng_tv;
    ImageView quanbudown_iv;
    private WeilingDaShangJiluXQFragment mingpianchiHongBaoXQFragment;
    private Context context;
    private FragmentManager fmanger;
    private ProgressBar loading_progressbar;
    private UIHeaderBarView mHeader;
    int frgtype;
    private int redPacketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weiling_dashangjiluxq);
        context = this;
        Intent i = getIntent();
        // Both extras are read before initView, which copies them into the fragment's arguments.
        frgtype = i.getIntExtra("frgtype", 0);
        redPacketId = i.getIntExtra("redPacketId", 0);
        fmanger = getSupportFragmentManager();
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setButtonNextVisible(false);
        mHeader.setTitle("查看详情");
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        dropdown_rl = (RelativeLayout) findViewById(R.id.dropdown_rl);
        qubudasahng_tv = (TextView) findViewById(R.id.qubudasahng_tv);
        quanbudown_iv = (ImageView) findViewById(R.id.quanbudown_iv);
        Bundle b = new Bundle();
        b.putInt("frgtype", frgtype);
        b.putInt("redPacketId", redPacketId);
        FragmentTransaction ft = fmanger.beginTransaction();
        mingpianchiHongBaoXQFragment = new WeilingDaShangJiluXQFragment();
        mingpianchiHongBaoXQFragment.setArguments(b);
        // replace removes any fragment already in the container, such as one restored by
        // super.onCreate, so mingpianchiHongBaoXQFragment is the one shown once the commit runs.
        ft.replace(R.id.redpacket_rl, mingpianchiHongBaoXQFragment);
        ft.commit();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                View focusView = getCurrentFocus();
                // The keyboard is hidden through the focused view. When nothing has focus there is
                // no view to pass, so the step is skipped.
                if (focusView != null) {
                    Util.hideSoftInputWindow(WeilingDaShangJiluXQActivity.this, focusView);
                }

                WeilingDaShangJiluXQActivity.this.finish();
                WeilingDaShangJiluXQActivity.this.overridePendingTransition(R.anim.in_from_left_half,
                        R.anim.out_of_right);

            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {

            }

        });


        dropdown_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                quanbudown_iv.setImageResource(R.drawable.abc_button_top_white);
                // A new dialog is built on every tap, so the current choice lives only in the text
                // of qubudasahng_tv.
                DaShangJiluXQDialog dlg = new DaShangJiluXQDialog(WeilingDaShangJiluXQActivity.this,
                        mHeader);
                dlg.setOnDialogItemClickListener(new DaShangJiluXQDialog.OnDialogItemClickListener() {

                    @Override
                    public void onItemClick(DialogUtils.Menu menu) {
                        quanbudown_iv.setImageResource(R.drawable.abc_button_down_white);
                        qubudasahng_tv.setText(menu.name);
                        // Only menu.id reaches the fragment; menu.name is used just for the label.
                        mingpianchiHongBaoXQFragment.query(menu.id);

                    }

                });
                dlg.show();
            }
        });

    }

}
