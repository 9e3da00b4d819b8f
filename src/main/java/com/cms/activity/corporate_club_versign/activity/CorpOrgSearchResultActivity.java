/*
 * Shows organisation search results. The serialized search conditions from the starting intent are
 * forwarded in a bundle to a CorpOrgSearchResultFragment held in frg_container. The header's back
 * button closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpOrgSearchResultFragment;
import com.cms.activity.corporate_club_versign.fragment.CorporgSearchFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;

public class CorpOrgSearchResultActivity extends BaseFragmentActivity  {

    private String tag = CorpOrgSearchResultActivity.class.getName();
    private View rootView;
    private UIHeaderBarView mHeader;

    private FragmentManager fm;

    private CorpOrgSearchResultFragment phoneFirendsFragment;


    private CorporgSearchFragment.Conditions conditions;

    private SharedPreferencesUtils sharedPrefsUtils= null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_search_otherwlingusers_firends_result, null);
        setContentView(rootView);
        // If the intent has no conditions extra, this is null, and that null is forwarded to the
        // fragment unchanged.
        conditions = (CorporgSearchFragment.Conditions) this.getIntent().getSerializableExtra("conditions");
        fm = getSupportFragmentManager();

        sharedPrefsUtils=SharedPreferencesUtils.getInstance(this);
        intView();
    }

    /**
     * Builds the result fragment and its arguments before checking the container, then wires the
     * header buttons.
     */
    private void intView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        phoneFirendsFragment=new CorpOrgSearchResultFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("conditions",conditions);
        phoneFirendsFragment.setArguments(bundle);

        // The fragment is added only when the container is empty, as on a first launch. When the
        // activity is recreated, the fragment manager has already restored the earlier fragment
        // with its own arguments. In that case the freshly built instance is discarded and the
        // field is pointed at the restored one.
        if (fm.findFragmentById(R.id.frg_container) == null) {
            FragmentTransaction transaction=fm.beginTransaction();
            transaction.add(R.id.frg_container, phoneFirendsFragment);
            transaction.commit();
        } else {
            phoneFirendsFragment = (CorpOrgSearchResultFragment) fm.findFragmentById(R.id.frg_container);
        }

        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                CorpOrgSearchResultActivity.this.finish();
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
