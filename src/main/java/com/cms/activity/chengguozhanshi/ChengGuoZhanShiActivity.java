/*
 * Shows one user's results as a searchable, paged list under a header bar. The user shown comes
 * from the launching intent and falls back to the logged-in XMPP user. onCreate reads the ids,
 * then initView sets up the header, places a ChengGuoZhanShiListFragment in R.id.list_container
 * and routes search bar events to the fragment's queryByKeyword.
 */
package com.cms.activity.chengguozhanshi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.WorkRequestHelpSearchView;
import com.cms.xmpp.XmppManager;

public class ChengGuoZhanShiActivity extends BaseFragmentActivity {
    private UIHeaderBarView mHeader;
    private WorkRequestHelpSearchView searchView;
    /**
     * iUserId is the logged-in user and userId is the user whose list is shown; the two are equal
     * when no "userid" extra was passed.
     */
    private int iUserId;
    private int userId;
    private String userName;
    private FragmentManager fmanger;
    ChengGuoZhanShiListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chengguozhanshilist);
        Intent i = this.getIntent();
        //用户信息  获取用户ID 和用户名 （ 如果是自己看自己的则不传，获取本地数据）
        userId = i.getIntExtra("userid", XmppManager.getInstance().getUserId());
        userName = i.getStringExtra("username");
        iUserId = XmppManager.getInstance().getUserId();
        initView();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        // Another user's list is titled with the passed "username" extra; the logged-in user's own
        // list uses "我".
        mHeader.setTitle((iUserId != userId ? userName : "我") + "的成果展示");
        mHeader.setTitleClickEventEnable(false);
        // The last button is hidden first and shown again only for the logged-in user's own list,
        // so only the owner can open ChengGuoNewActivity.
        mHeader.setButtonLastVisible(false);
        if (userId == iUserId) {
            mHeader.setButtonLastVisible(true);
        }
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View v) {
                Intent  intent = new Intent();
                // This button is visible only when userId equals iUserId, so the id passed here is
                // the logged-in user's.
                intent.putExtra("userId",userId);
                intent.setClass(ChengGuoZhanShiActivity.this, ChengGuoNewActivity.class);
                ChengGuoZhanShiActivity.this.startActivity(intent);
                ChengGuoZhanShiActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
            }

            @Override
            public void onButtonNextClick(View v) {
            }
        });
        searchView = (WorkRequestHelpSearchView) findViewById(R.id.search_bar_sv);
        searchView.setHighSearchEnable(false);
        fmanger = getSupportFragmentManager();
        // The fragment gets the shown user's id and is stored in a field, so the search callbacks
        // below can reach it.
        fragment = ChengGuoZhanShiListFragment.newInstance(userId);
        FragmentTransaction ft = fmanger.beginTransaction();
        ft.replace(R.id.list_container, fragment);
        ft.commit();
        searchView.setOnSearchListener(new WorkRequestHelpSearchView.OnSearchListener() {
            @Override
            public void onTextChanged(String searchText) {
                // Every text change restarts the query from page 1 with the new text.
                fragment.queryByKeyword(searchText);
            }

            @Override
            public void onButtonClick() {

            }

            @Override
            public void onCancel() {
                if (fragment != null) {
                    // A null keyword counts as empty in queryByKeyword, which restores paging and
                    // reloads the unfiltered list.
                    fragment.queryByKeyword(null);
                }
            }
        });
        searchView.setOnSearchEditorActionListener(new WorkRequestHelpSearchView.OnSearchEditorActionListener() {
            @Override
            public void onAction(String text) {
                if (fragment != null) {
                    fragment.queryByKeyword(text);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
