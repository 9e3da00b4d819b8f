/*
 * Shows one user's personal details by placing a fragment for that user into the top_userInfo_fl
 * container. The user id comes from the MOS_PERSONAL_DETAIL_USER_ID extra, and the current XMPP
 * user is used when the extra is absent.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cms.activity.R;
import com.cms.activity.corporate_club_versign.fragment.CorpPersonalFragmentTwiceNew20190815;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.SharedPreferencesUtils;
import com.cms.xmpp.XmppManager;

/**
 * 个人信息详情
 */
public class CorpPersonalDetailActivity extends BaseFragmentActivity {
    public static final String MOS_PERSONAL_DETAIL_USER_ID="MOS_PERSONAL_DETAIL_USER_ID";
    /** 用户ID */
    private int iUserId;
    private SharedPreferencesUtils sharedPrefsUtils;

    FragmentManager fmanger;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set after the activity starts finishing so it applies to this
        // close.
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        iUserId = intent.getIntExtra(MOS_PERSONAL_DETAIL_USER_ID,XmppManager.getInstance().getUserId());
        setContentView(R.layout.activity_main_personal_detail_new);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        initContext();
    }

    private void initContext() {
        fmanger = getSupportFragmentManager();
        // The fragment receives the resolved user id, so it shows either the requested user or the
        // logged-in one.
        CorpPersonalFragmentTwiceNew20190815 personalFrg = CorpPersonalFragmentTwiceNew20190815.newInstance(iUserId);
        FragmentTransaction transaction = fmanger.beginTransaction();
        // Replace rather than add, so anything already in the container is removed first.
        transaction.replace(R.id.top_userInfo_fl, personalFrg);
        transaction.commit();
    }
}
