/*
 * Shows the subject list of one forum section and filters it by keyword as the user types.
 * onCreate reads the section from the intent. initView titles the header with the section's name,
 * hides the add button and the quick-search button, and attaches a CorpBaoXiuSubjectFragment
 * unless one already exists. initEvents wires back navigation, the add button that opens the
 * add-subject screen for the same section, and live search that passes the field's text to the
 * fragment. Other code can show the add button again through setHeaderAddButtonVisiable.
 */
package com.cms.activity.corporate_club_versign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpBaoXiuSubjectFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.CorpBaoXiuSectionImpl;

/**
 * 论坛话题列表
 *
 */
public class CorpBaoXiuSectionSubjectActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private CorpBaoXiuSectionImpl sectionImpl;
    private FragmentManager fm;
    private CorpBaoXiuSubjectFragment subjectFragment;
    private EditText search_keyword_tv;// 关键字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_subject);
        fm = getSupportFragmentManager();
        // The section must be present, because initView immediately reads its forum name for the
        // title.
        sectionImpl = (CorpBaoXiuSectionImpl) getIntent().getSerializableExtra("sectionImpl");
        initView();
        initEvents();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(sectionImpl.getForumName());
        // The add button starts hidden and appears only after setHeaderAddButtonVisiable(true).
        mHeader.setButtonLastVisible(false);
        search_keyword_tv = (EditText) findViewById(R.id.search_keyword_et);
        search_keyword_tv.setHint("请输入要查找的关键字");
        findViewById(R.id.quickSearchBtn).setVisibility(View.GONE);
        // A fragment already in subject_ll, such as one restored by the FragmentManager after
        // recreation, is reused so a second copy is not added on top.
        subjectFragment = (CorpBaoXiuSubjectFragment) fm.findFragmentById(R.id.subject_ll);
        if (subjectFragment == null) {
            Bundle b = new Bundle();
            b.putSerializable("sectionImpl", sectionImpl);
            subjectFragment = new CorpBaoXiuSubjectFragment();
            subjectFragment.setArguments(b);

            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.subject_ll, subjectFragment);
            trans.commit();
        }
    }

    private void initEvents() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                finish();
                CorpBaoXiuSectionSubjectActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {
            }

            @Override
            public void onButtonLastClick(View v) {
                Intent intent = new Intent();
                intent.setClass(CorpBaoXiuSectionSubjectActivity.this, CorpBaoXiuAddSubjectActivity.class);
                // The add-subject screen receives the same section object under the same extra key
                // this activity reads.
                intent.putExtra("sectionImpl", sectionImpl);
                startActivity(intent);
                CorpBaoXiuSectionSubjectActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            // Queries on every text change, including when the field is cleared. The full current
            // text of the field is passed, not just the changed part.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String disContent = search_keyword_tv.getText().toString();
                disContent.length();
                subjectFragment.queryForumSubjects(disContent);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        };
        search_keyword_tv.addTextChangedListener(textWatcher);
    }

    /**
     * Lets the hosted fragment or other callers toggle the add button after the list decides
     * whether adding is allowed.
     */
    public void setHeaderAddButtonVisiable(boolean visiable) {
        mHeader.setButtonLastVisible(visiable);
    }
}
