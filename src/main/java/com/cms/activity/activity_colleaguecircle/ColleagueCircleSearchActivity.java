/*
 * Standalone article search that hosts ColleagueCircleFragment in search mode. The user id comes
 * from the "userid" extra. A search runs from the keyboard's search action or from quickSearchBtn.
 * Either way, the keyword is escaped and passed to the fragment's loadArticle. Back cancels the
 * fragment's task before finishing.
 */
package com.cms.activity.activity_colleaguecircle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.cms.activity.R;
import com.cms.activity.fragment.ColleagueCircleFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

/**
 * 同事圈搜索文章
 */
public class ColleagueCircleSearchActivity extends BaseFragmentActivity {
    private UIHeaderBarView header;
    private ColleagueCircleFragment colleagueCircleFragment;

    private EditText etSearch;
    private ImageView quickSearchBtn;
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myspace_search);

        // Falls back to the logged-in XMPP user when the caller passed no id.
        userId = getIntent().getIntExtra("userid", XmppManager.getInstance().getUserId());

        initView();
        initEvents();
    }

    private void initView() {
        header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        etSearch = (EditText) findViewById(R.id.search_keyword_et);
        quickSearchBtn = (ImageView) findViewById(R.id.quickSearchBtn);

        etSearch.setHint("请输入关键词");

        // Same search-mode fragment as the inline panel in ColleagueCircleActivity, but shown here
        // full screen in R.id.fragmentReplace.
        colleagueCircleFragment = ColleagueCircleFragment.getInstance(userId, true);
        FragmentManager fm = getSupportFragmentManager();

        fm.beginTransaction().replace(R.id.fragmentReplace, colleagueCircleFragment).commit();
    }

    private void initEvents() {
        header.getButtonPrev().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }
        });

        etSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Returning false for any other action leaves
                // it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    search();
                    return true;
                }
                return false;
            }
        });

        quickSearchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the inline panel, there is no blank check here, so an empty keyword is
                // also passed to loadArticle.
                search();
            }
        });
    }

    private void search() {
        String key = etSearch.getText().toString();
        // Escapes the raw, untrimmed text with Util.sqliteEscape before loading matching articles.
        key = Util.sqliteEscape(key);
        colleagueCircleFragment.loadArticle(key);
    }

    @Override
    public void onBackPressed() {
        if (colleagueCircleFragment != null) {
            // Stops the fragment's pending load before the activity finishes.
            colleagueCircleFragment.cancleTask();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }
}
