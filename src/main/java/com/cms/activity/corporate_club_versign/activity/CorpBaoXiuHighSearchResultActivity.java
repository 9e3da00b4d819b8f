/*
 * Shows search results for the group id and keyword passed in the intent by hosting a
 * CorpBaoXiuClassifySearchResultFragment in R.id.reuslt_fl. Both values are passed on to the
 * fragment as arguments, and the header's back button closes the screen.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpBaoXiuClassifySearchResultFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;

public class CorpBaoXiuHighSearchResultActivity extends BaseFragmentActivity {

    private UIHeaderBarView mHeader;
    private EditText keyword_et;
    private TextView type_et;
    private CorpBaoXiuClassifySearchResultFragment searchResultFragment;
    private int groupId;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporateservice_high_result);
        // -1 is the default when no group id was sent. The keyword may be null.
        groupId = getIntent().getIntExtra("groupId", -1);
        keyword = getIntent().getStringExtra("keyword");
        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("报修搜索结果");
        FragmentManager fm = getSupportFragmentManager();
        // If the FragmentManager already holds a fragment in this container, for example one
        // restored after the activity was recreated, it is reused. Adding a new one would stack a
        // second results fragment on top.
        searchResultFragment = (CorpBaoXiuClassifySearchResultFragment) fm.findFragmentById(R.id.reuslt_fl);
        if (searchResultFragment != null) {
            return;
        }
        searchResultFragment = new CorpBaoXiuClassifySearchResultFragment();
        Bundle b = new Bundle();
        // The int is stored boxed as a Serializable, so the fragment has to read it back under the
        // same key using a matching getter.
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
