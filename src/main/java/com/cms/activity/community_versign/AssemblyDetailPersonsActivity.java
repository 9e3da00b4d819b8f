/*
 * Shows a list of participants that the caller passes in. onCreate reads a title and a JSON array
 * from the intent extras and parses the array into ProcedureUserInfo objects. initView hands that
 * list to an AssemblyUserAdapter before the list view receives the adapter. The header back button
 * and the system back key both finish the screen, each with its own exit animation.
 */
package com.cms.activity.community_versign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.cms.activity.R;
import com.cms.activity.community_versign.adapter.AssemblyUserAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.ProcedureUserInfo;

import java.util.List;

/**
 *
 * 描述：会议人员列表界面<br/>
 */

public class AssemblyDetailPersonsActivity extends BaseFragmentActivity {

    private ListView userlistview_lv;

    private List<ProcedureUserInfo> userList;

    private AssemblyUserAdapter assemblyUserAdapter;

    private int iUserId;

    private boolean canChange = true;

    private Context mContext;
    private UIHeaderBarView mHeader;

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assembly_detail_people);
        mContext = this;
        iUserId = XmppManager.getInstance().getUserId();

        Intent i = this.getIntent();

        // Expects the extras title and json, where json is a JSON array whose elements map to
        // ProcedureUserInfo. It must be parsed before initView, which passes userList to the
        // adapter.
        title = i.getStringExtra("title");
        String json = i.getStringExtra("json");
        userList = JSON.parseArray(json, ProcedureUserInfo.class);

        initView();
        initEvent();
        userlistview_lv.setAdapter(assemblyUserAdapter);
    }

    /**
     * 页面控件初始化
     */
    public void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle(title);
        mHeader.setButtonNextVisible(false);
        userlistview_lv = (ListView) findViewById(R.id.userlistview_lv);
        canChange = isCanEditUser();
        // Passes 1 as the mode when editing is allowed and 0 otherwise. Since isCanEditUser
        // returns false, the adapter is always built with 0.
        assemblyUserAdapter = new AssemblyUserAdapter(this, canChange ? 1 : 0);
        assemblyUserAdapter.setList(userList);
    }

    /**
     * Always returns false, so canChange ends up false after initView despite its initial value of
     * true.
     */
    private boolean isCanEditUser() {
        return false;
    }

    /**
     * 添加事件监听
     */
    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            // Uses no enter animation and slides out to the right, unlike onBackPressed, which
            // slides the previous screen in from the left.
            public void onButtonPrevClick(View v) {
                AssemblyDetailPersonsActivity.this.finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            public void onButtonNextClick(View v) {
            }

            public void onButtonLastClick(View v) {

            }
        });

    }

    @Override
    protected void onPause() {
        if (isFinishing()) {}
        super.onPause();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies only the user id, name and avatar into a new UserInfoImpl; every other field keeps
     * the default of a fresh instance.
     */
    public UserInfoImpl converPersonInfoToUserInfo(PersonInfo p) {
        UserInfoImpl u = new UserInfoImpl();
        u.setUserId(p.getUserId());
        u.setUserName(p.getUserName());
        u.setAvatar(p.getAvator());
        return u;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so the transition applies to the finish triggered by the default
        // back handling.
        overridePendingTransition(R.anim.in_from_left_half,R.anim.out_of_right);
    }
}
