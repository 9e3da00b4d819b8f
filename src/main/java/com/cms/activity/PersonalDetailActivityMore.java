/*
 * Shows contact details for one user and offers chat, business-card exchange and calling. onCreate
 * reads the target id and bottom-bar type, binds views, wires click handlers, then starts two
 * independent loads: a network request whose answer decides whether the mobile number may be shown
 * and called, and a background task that reads the user, departments and roles from the local
 * database and fills the other fields. The two meet only through the phone_puublic flag, which
 * OnCallPhoneListener reads at tap time, so either may finish first. The call listener is attached
 * only once the database task has found the user.
 */
package com.cms.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.mingpian.DialogCardExChangeConfirm;
import com.cms.activity.tasks.LoadRosterUtil;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人详情页   用户ID   MOS_PERSONAL_DETAIL_USER_ID
 */
public class PersonalDetailActivityMore extends BaseFragmentActivity {
    /**
     * Same extra key as PersonalDetailActivity; the value is the id of the user being shown.
     */
    public static final String MOS_PERSONAL_DETAIL_USER_ID = "MOS_PERSONAL_DETAIL_USER_ID";
    private TextView mDepartment;
    private TextView mMobile;
    private TextView mTelephone;
    private TextView tv_email;
    private TextView tv_inner_telphone;

    private UserInfoImpl mUserInfoImpl;

    /**
     * Written from the user's ext2 field in the background task; stays 0 when that field does not
     * parse.
     */
    private int iLevel = 0;
    private UIHeaderBarView mUIHeader;

    FrameLayout chat_fl;
    FrameLayout phone_fl;
    FragmentManager fmanger;
    /**
     * The field initializer runs at construction, so this refers to the activity used by the
     * network manager, the toasts and the call dialog.
     */
    Context context = this;
    private int iUserId; // 对象用户
    private int iSelfId; // 自己
    private SharedPreferencesUtils sharedPrefsUtils;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initContext because bottombtnstype decides which bottom bar is
        // visible; missing extras give 0.
        iUserId = getIntent().getIntExtra(MOS_PERSONAL_DETAIL_USER_ID, 0);
        iSelfId = XmppManager.getInstance().getUserId();
        bottombtnstype = getIntent().getIntExtra("bottombtntype", 0);
        setContentView(R.layout.activity_main_personal_detail_more);
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        // initContext must run before initEvents, which attaches listeners to the views it looks
        // up.
        initContext();
        initEvents();
        getInfo();
        // Runs on ThreadUtils.DUAL_PERSONAL_THREAD_EXECUTOR; the results reach the views only in
        // onPostExecute on the UI thread.
        new LoadPersonInfoTask().executeOnExecutor(ThreadUtils.DUAL_PERSONAL_THREAD_EXECUTOR);
    }

    private void initContext() {

        mUIHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        chat_fl = (FrameLayout) findViewById(R.id.chat_fl);
        phone_fl = (FrameLayout) findViewById(R.id.phone_fl);
        mDepartment = (TextView) findViewById(R.id.tv_personal_department);
        mTelephone = (TextView) findViewById(R.id.tv_personal_telphone);
        mMobile = (TextView) findViewById(R.id.tv_personal_mobile);
        tv_inner_telphone = (TextView) findViewById(R.id.tv_inner_telphone);
        tv_email = (TextView) findViewById(R.id.tv_email);

        bottom_btns_ll = (LinearLayout) findViewById(R.id.bottom_btns_ll);
        bottom_btns_ll2 = (LinearLayout) findViewById(R.id.bottom_btns_ll2);
        // The second bar is hidden by default; type 1 swaps it in and hides the first, any other
        // value keeps the first.
        bottom_btns_ll2.setVisibility(View.GONE);
        if (bottombtnstype == 1) {
            bottom_btns_ll.setVisibility(View.GONE);
            bottom_btns_ll2.setVisibility(View.VISIBLE);
        }
        tademingpian_ll = (LinearLayout) findViewById(R.id.tademingpian_ll);
        yutaliaotian_ll = (LinearLayout) findViewById(R.id.yutaliaotian_ll);

    }

    private void initEvents() {
        mUIHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View view) {
                // The header back button closes the page with the same animation as the system
                // back key.
                finish();
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View view) {
            }

            @Override
            public void onButtonLastClick(View view) {
            }
        });


        // One listener serves all three views and dispatches on view id; chat_fl and
        // yutaliaotian_ll both open a chat.
        View.OnClickListener onlClk = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {

                    case R.id.chat_fl:
                    case R.id.yutaliaotian_ll:
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The chat receives the shown user as RECEIVER_USERID and the signed-in
                        // user as USERID.
                        bundle.putInt("RECEIVER_USERID", iUserId);
                        bundle.putInt("USERID", iSelfId);
                        intent.putExtras(bundle);
                        intent.setClass(getBaseContext(), ChatActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
                        break;
                    case R.id.tademingpian_ll:

                        // Shows the card exchange dialog for the shown user under the fragment tag
                        // mingpiantag.
                        DialogCardExChangeConfirm mmingpiantag = DialogCardExChangeConfirm.getInstance(iUserId);
                        mmingpiantag.show(getSupportFragmentManager(), "mingpiantag");
                        break;
                }
            }
        };

        // phone_fl is not wired here; its listener is set in LoadPersonInfoTask.onPostExecute once
        // the user has loaded.
        chat_fl.setOnClickListener(onlClk);
        tademingpian_ll.setOnClickListener(onlClk);
        yutaliaotian_ll.setOnClickListener(onlClk);
    }

    private void getInfo() {
        NetManager netManager = new NetManager(context);
        String url = "/account/GetUserDetailJson";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", iUserId + "");
        netManager.post("GetUserDetailJson", url, params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                NetManager.JSONResult res = new NetManager.JSONResult(response.body());
                int code = res.getResult();
                // Only a positive result code updates the mobile field; otherwise the field and
                // phone_puublic keep their defaults.
                if (code > 0) {
                    String ispublic = res.getStringValue("MobilePhoneIsPublic");
                    String mobile = res.getStringValue("MobilePhone");
                    MainType mainType = MainType.getObj();
                    // The visibility flag is read per MainType: when isWeiLing, any value other
                    // than 1 shows the number; otherwise only 2 does. So a flag of 2 shows the
                    // number in both modes and 1 hides it in both. A missing or non-numeric flag
                    // makes Integer.parseInt throw inside this callback.
                    if (mainType.isWeiLing()) {
                        if (Integer.parseInt(ispublic) != 1) {
                            // An empty public number is shown as 无 and still counts as public for
                            // calling.
                            mMobile.setText(TextUtils.isEmpty(mobile) ? "无" : mobile);
                        } else {
                            // Hiding the number also clears phone_puublic, so a later tap on
                            // phone_fl shows a toast instead of a dialog.
                            mMobile.setText("未公开");
                            if (phone_fl != null)
                                phone_puublic = false;
                        }

                    } else {
                        if (Integer.parseInt(ispublic) == 2) {
                            mMobile.setText(TextUtils.isEmpty(mobile) ? "无" : mobile);
                        } else {
                            mMobile.setText("未公开");
                            if (phone_fl != null)
                                phone_puublic = false;
                        }
                    }

                }
            }
        });
    }

    /**
     * Reads the shown user and sector lists from the database off the UI thread and builds
     * departName; the views are written only in onPostExecute.
     */
    private class LoadPersonInfoTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays empty when the user has no sectors.
         */
        String departName = "";
        private CProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog covers the page until onPostExecute dismisses it, whether or not
            // a user was found.
            dialog = new CProgressDialog(PersonalDetailActivityMore.this);
            dialog.setMsg("正在加载信息...");
            dialog.show();
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (dialog != null) {
                dialog.dismiss();
            }
            // A null user means the local lookup found nothing; then no field is filled and
            // phone_fl keeps no listener.
            if (mUserInfoImpl != null) {

                phone_fl.setOnClickListener(new OnCallPhoneListener());

                mDepartment.setText(departName);

                // A null or empty telephone, email or extension each falls back to 无.
                mTelephone.setText((mUserInfoImpl.getTelephone() != null && !mUserInfoImpl.getTelephone().equals("")) ? mUserInfoImpl.getTelephone() : "无");
                tv_email.setText((mUserInfoImpl.getEmail() != null && !mUserInfoImpl.getEmail().equals("")) ? mUserInfoImpl.getEmail() : "无");
                tv_inner_telphone.setText((mUserInfoImpl.getExtnumber() != null && !mUserInfoImpl.getExtnumber().equals("")) ? mUserInfoImpl.getExtnumber() : "无");

            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            // Prepares the XMPP manager; only a connected and authenticated session triggers
            // LoadRosterUtil.loadUserInfo before the local read.
            xm.xmppPreExecute(new XmppManager.XmppParams());

            if (xm.isConnected() && xm.isAuthenticated())
                LoadRosterUtil.loadUserInfo(iUserId);

            IUserProvider userProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
            // Written on the background thread, then read in onPostExecute and by the call
            // listener afterwards.
            mUserInfoImpl = userProvider.getUserById(iUserId);
            try {
                // A null user or an unparseable ext2 throws here; the catch prints it and iLevel
                // keeps its previous value.
                iLevel = Integer.parseInt(mUserInfoImpl.ext2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            IUserSectorProvider userSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
            List<UserSectorInfoImpl> userSectorInfoList = userSectorProvider.getSectors(iUserId).getList();
            // The signed-in user's sectors are collected too, so their departments and roles join
            // the ids sent to the database queries.
            List<UserSectorInfoImpl> selfSectorInfoList = userSectorProvider.getSectors(iSelfId).getList();


            List<Integer> departIds = new ArrayList<Integer>();
            List<Integer> roleIds = new ArrayList<Integer>();

            // The contains checks keep each id once: sectors (depart 1, role 5) and (depart 1,
            // role 6) give departIds [1] and roleIds [5, 6].
            for (UserSectorInfoImpl it : userSectorInfoList) {
                if (!departIds.contains(it.getDepartId())) {
                    departIds.add(it.getDepartId());
                }
                if (!roleIds.contains(it.getRoleId())) {
                    roleIds.add(it.getRoleId());
                }
            }
            for (UserSectorInfoImpl it : selfSectorInfoList) {
                if (!departIds.contains(it.getDepartId())) {
                    departIds.add(it.getDepartId());
                }
                if (!roleIds.contains(it.getRoleId())) {
                    roleIds.add(it.getRoleId());
                }
            }
            // Copies the ids into an Integer array for getDepartments; roleIds is converted with
            // toArray below for getRoles.
            Integer[] _departIds = new Integer[departIds.size()];
            for (int i = 0; i < departIds.size(); i++) {
                _departIds[i] = departIds.get(i);
            }
            IDepartmentProvider departProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);
            List<DepartmentInfoImpl> departInfoList = departProvider.getDepartments(_departIds).getList();
            SparseArray<DepartmentInfoImpl> departs = new SparseArray<DepartmentInfoImpl>();
            for (DepartmentInfoImpl dt : departInfoList) {
                departs.put(dt.getDepartId(), dt);
            }

            IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
            List<RoleInfoImpl> roleInfoList = roleProvider.getRoles(roleIds.toArray(new Integer[roleIds.size()])).getList();
            SparseArray<RoleInfoImpl> roles = new SparseArray<RoleInfoImpl>();
            for (RoleInfoImpl rl : roleInfoList) {
                roles.put(rl.getRoleId(), rl);
            }

            ArrayList<String> departsAndRoles = new ArrayList<String>(userSectorInfoList.size());
            String sDepartName = "", sRoleName = "";
            for (UserSectorInfoImpl it : userSectorInfoList) {
                sDepartName = "";
                sRoleName = "";
                // Linear scans of the fetched lists resolve the names; an id with no match leaves
                // its part empty, so a missing role yields text like Dept-.
                for (DepartmentInfoImpl dt : departInfoList) {
                    if (dt.getDepartId() == it.getDepartId()) {
                        sDepartName = dt.getDepartName();
                    }
                }
                for (RoleInfoImpl rl : roleInfoList) {
                    if (rl.getRoleId() == it.getRoleId()) {
                        sRoleName = rl.getRoleName();
                    }
                }
                // Main sectors are inserted at the front: sectors (A, X, not main) then (B, Y,
                // main) give the list B-Y, A-X; with several main sectors the last one processed
                // ends up first.
                if (it.isMain()) {
                    departsAndRoles.add(0, sDepartName + "-" + sRoleName);
                } else {
                    departsAndRoles.add(sDepartName + "-" + sRoleName);
                }
            }

            StringBuilder builderTemp = new StringBuilder();
            for (String string : departsAndRoles) {
                builderTemp.append(string).append("\n");
            }
            // Joins the entries with newlines and drops the final one, so the example above gives
            // B-Y\nA-X; with no sectors departName stays empty.
            if (builderTemp.length() != 0) {
                departName = builderTemp.subSequence(0, builderTemp.length() - 1).toString();
            }

            return null;
        }
    }

    /**
     * Handles taps on phone_fl: lists every number in the user's comma-separated mobile field in a
     * dialog and dials the chosen one.
     */
    private class OnCallPhoneListener implements View.OnClickListener {
        /**
         * Keeps a second dialog from opening while one is up; cleared on item choice, on dismiss
         * or cancel, or when there is nothing to list.
         */
        private boolean isCalling = false;

        @Override
        @TargetApi(17)
        public void onClick(final View v) {
            // phone_puublic is read at tap time, so a getInfo reply that arrives after the
            // listener was attached still takes effect.
            if (!phone_puublic) {
                Toast.makeText(context, "手机号未公开!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isCalling) {
                isCalling = true;
                String content = mUserInfoImpl.getMobile();
                final List<String> list = new ArrayList<String>();
                if (content != null && !content.trim().equals("")) {
                    // Each part is trimmed and blanks are dropped: ' 123, ,456' gives [123, 456];
                    // a null or blank field gives an empty list.
                    String[] phones = content.split(","); // 此处是半角逗号
                    for (String str : phones) {
                        if (!str.trim().equals(""))
                            list.add(str.trim());
                    }
                }
                if (list.size() > 0) {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(PersonalDetailActivityMore.this);
                    dialog.setIcon(R.drawable.button_telephone);
                    // The title is the user's name; String.format with %s turns a null name into
                    // the text null.
                    dialog.setTitle(String.format("%s", mUserInfoImpl.getUserName()));
                    dialog.setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isCalling = false;
                            try {
                                // ACTION_CALL dials without a confirmation step and needs the
                                // CALL_PHONE permission. A failure to start it is caught, printed
                                // and shown to the user.
                                Intent intent = new Intent("android.intent.action.CALL",
                                        Uri.parse("tel:" + list.get(which)));
                                v.getContext().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "拨号失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // On API 17 the dialog's dismiss listener clears isCalling; on other versions
                    // the cancel listener does, which fires on a back press or an outside touch.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isCalling = false;
                            }
                        });
                    } else {
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isCalling = false;
                            }
                        });
                    }
                    dialog.show();
                } else {
                    // With no number to offer, the flag is reset at once and no dialog is shown.
                    isCalling = false;
                }
            }
        }
    }

    /**
     * Starts true so calls are allowed until getInfo reports the number as not public; the code
     * only ever sets it to false.
     */
    boolean phone_puublic = true;

    LinearLayout tademingpian_ll;
    LinearLayout yutaliaotian_ll;
    LinearLayout bottom_btns_ll;
    LinearLayout bottom_btns_ll2;

    /**
     * Taken from the bottombtntype extra; 1 selects bottom_btns_ll2 in place of bottom_btns_ll.
     */
    private int bottombtnstype;

}
