/*
 * Hosts the organization screen. onCreate adds a SeaCynelinCompanyTryFragment to frg_container and
 * forwards the "from" intent extra to it as an argument under the same key. It then titles the
 * header and closes the activity from the header's back button.
 */
package com.cms.activity.sea;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.sea.fragment.SeaCynelinCompanyTryFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.xmpp.XmppManager;

/**
 * 组织activity
 *
 */
public class SeaTryCompanysActivity extends BaseFragmentActivity {
    private SeaCynelinCompanyTryFragment cynelinCompanyFragment;
    private FragmentManager fm;
    private int iUserId;
    private String intentfrom;
    private UIHeaderBarView mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sea_try_companys);
        iUserId = XmppManager.getInstance().getUserId();
        intentfrom = getIntent().getStringExtra("from");
        // Arguments are attached before the fragment is added; a missing "from" extra is passed on
        // as null.
        Bundle b = new Bundle();
        b.putString("from", intentfrom);
        fm = getSupportFragmentManager();
        cynelinCompanyFragment = new SeaCynelinCompanyTryFragment();
        cynelinCompanyFragment.setArguments(b);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.frg_container, cynelinCompanyFragment);
        trans.commit();
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("组织");
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                // Only the back button acts; the other two header buttons do nothing.
                finish();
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
