/*
 * Hosts a PersonalFragmentTwiceNew for one user: onCreate reads the target user id from the
 * MOS_PERSONAL_DETAIL_USER_ID extra, inflates the layout and then places the fragment in
 * top_userInfo_fl.
 */
package com.cms.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cms.activity.fragment.PersonalFragmentTwiceNew;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;

/**
 * 个人详情页   用户ID   MOS_PERSONAL_DETAIL_USER_ID
 */
public class PersonalDetailActivity extends BaseFragmentActivity {
    public static final String MOS_PERSONAL_DETAIL_USER_ID = "MOS_PERSONAL_DETAIL_USER_ID";
    public static final String MOS_PERSONAL_ROLE_NAME = "MOS_PERSONAL_ROLE_NAME";
    FragmentManager fmanger;
    private int iUserId; // 对象用户
    private int iSelfId; // 自己

    private SharedPreferencesUtils sharedPrefsUtils;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the back press has finished the activity.
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields user id 0, which is passed to the fragment unchanged.
        iUserId = getIntent().getIntExtra(MOS_PERSONAL_DETAIL_USER_ID, 0);
        iSelfId = XmppManager.getInstance().getUserId();

        // The layout must be set before initContext, because the transaction targets
        // top_userInfo_fl inside it.
        setContentView(R.layout.activity_main_personal_detail_new);

        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);

        initContext();
    }

    private void initContext() {
        fmanger = getSupportFragmentManager();
        PersonalFragmentTwiceNew personalFrg = PersonalFragmentTwiceNew.newInstance(iUserId);
        FragmentTransaction ft = fmanger.beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        ft.replace(R.id.top_userInfo_fl, personalFrg);
        ft.commit();


    }
}
