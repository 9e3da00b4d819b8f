/*
 * Hosts a SignFragment in sign_container below a header whose back button closes the screen with a
 * slide-out animation. The fragment is added only on first creation. After recreation, the
 * fragment manager restores it, and the activity looks it up again by container id.
 */
package com.cms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.fragment.SignFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

@Deprecated
public class SignActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private SignFragment signFragment;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // --- UI Init ---
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        fm = getSupportFragmentManager();
        // Adding the fragment again after recreation would put a second SignFragment on top of the
        // restored one.
        if (savedInstanceState == null) {
            signFragment = new SignFragment();
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.sign_container, signFragment);
            trans.commit();
        } else {
            // The restored fragment is found by its container id, so it must be the one added to
            // sign_container.
            signFragment = (SignFragment) fm.findFragmentById(R.id.sign_container);
        }

        initEvent();
    }

    /**
     * Only the back button does anything; the other two header callbacks are left empty.
     */
    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View view) {

            }

            @Override
            public void onButtonNextClick(View view) {

            }
        });
    }

}
