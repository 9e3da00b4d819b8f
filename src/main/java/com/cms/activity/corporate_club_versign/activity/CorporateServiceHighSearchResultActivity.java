/*
 * Shows supplier service search results by hosting a result fragment and handing it the group id
 * and keyword received from the search form.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorporateServiceClassifySearchResultFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

/**
 * 供应商---查询结果
 */
public class CorporateServiceHighSearchResultActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private TextView type_et;
    private EditText keyword_et;
    private int groupId;
    private String keyword;
    private CorporateServiceClassifySearchResultFragment searchResultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporateservice_high_result);
        // Defaults to -1 when the extra is missing, which matches the form's value for no
        // category.
        groupId = getIntent().getIntExtra("groupId", -1);
        keyword = getIntent().getStringExtra("keyword");
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("服务搜索结果");
        FragmentManager fm = getSupportFragmentManager();
        searchResultFragment = (CorporateServiceClassifySearchResultFragment) fm.findFragmentById(R.id.reuslt_fl);
        // After the activity is recreated, the fragment manager has already restored the fragment
        // in this container. Adding a new one would stack a duplicate, and the restored one keeps
        // its original arguments.
        if (searchResultFragment != null) {
            return;
        }
        searchResultFragment = new CorporateServiceClassifySearchResultFragment();
        Bundle b = new Bundle();
        // Both values are stored as Serializable, so the int group id goes into the bundle boxed
        // as an Integer.
        b.putSerializable("groupId", groupId);
        b.putSerializable("keyword", keyword);
        searchResultFragment.setArguments(b);
        FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.reuslt_fl, searchResultFragment);
        trans.commit();
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View view) {
                CorporateServiceHighSearchResultActivity.this.finish();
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
