/*
 * Shows a user's consultation profile by putting a fragment, built from the user id and role name
 * extras, into the top_userInfo_fl container. Going back uses a slide-out-to-the-right animation.
 */
package com.cms.activity.zixun;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cms.activity.R;
import com.cms.activity.zixun.fragment.ZiXunPersonalFragmentNewTwice20190815;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;

public class ZixunPersonalDetailActivity extends BaseFragmentActivity {

    private int iUserId;
    private SharedPreferencesUtils sharedPrefsUtils;
    private int iSelfId;
    private UserInfoImpl mUserInfoImpl;
    private String roleName;
    /**
     * Extra keys for this screen: the user id defaults to 0 when absent, and the role name is null
     * when absent.
     */
    public final static String MOS_PERSONAL_DETAIL_USER_ID = "MOS_PERSONAL_DETAIL_USER_ID";
    public final static String MOS_PERSONAL_ROLE_NAME = "MOS_PERSONAL_ROLE_NAME";
    String from;

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the transition override then replaces the default
        // exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iUserId = getIntent().getIntExtra(MOS_PERSONAL_DETAIL_USER_ID, 0);
        roleName = getIntent().getStringExtra(MOS_PERSONAL_ROLE_NAME);
        iSelfId = XmppManager.getInstance().getUserId();
        // The layout must be set before initContext, because the fragment is placed into a
        // container that this layout provides.
        setContentView(R.layout.activity_zixun_personal_detail);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        from = getIntent().getStringExtra("from");
        initContext();
    }

    private void initContext() {
        FragmentManager fmanger = getSupportFragmentManager();
        ZiXunPersonalFragmentNewTwice20190815 personalFrg = ZiXunPersonalFragmentNewTwice20190815.newInstance(iUserId, roleName);
        FragmentTransaction ft = fmanger.beginTransaction();
        // Runs on every onCreate, including recreation, and replaces whatever fragment the
        // container already held.
        ft.replace(R.id.top_userInfo_fl, personalFrg);
        ft.commit();

	}

}
