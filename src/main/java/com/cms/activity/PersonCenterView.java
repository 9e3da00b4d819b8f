/*
 * Fills the header of a personal center screen from a UserInfoImpl and keeps a small cache of what
 * it shows in SharedPreferencesUtils. setRoleDutyInfo writes the name, duty and position keys that
 * setEmptyUserInfo reads back when no fresh data has loaded, so the cache only holds values after
 * setRoleDutyInfo has run at least once. setTitle shortens a company name that does not fit its
 * view and makes it open a CorpTitleDialog listing the full names. The setters write straight to
 * the widgets passed in, so they belong on the UI thread.
 */
package com.cms.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.base.BaseApplication;
import com.cms.base.UserIvSet;
import com.cms.base.widget.DialogUtils;
import com.cms.common.SerializableUtils;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.Util;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.model.GetCompanyInfo;

import java.util.ArrayList;

/**
 * 设置个人中心顶部View
 */
public class PersonCenterView {
    /**
     * User whose data fills the header; only the two-argument constructor sets it, and
     * setRoleDutyInfo, setUserInfo and setSign all dereference it.
     */
    private UserInfoImpl mUserInfoImpl;
    /**
     * Holds the position, USER_REALNAME and USER_DUTY keys that setRoleDutyInfo writes and
     * setEmptyUserInfo reads.
     */
    private SharedPreferencesUtils sharedPrefsUtils;
    private Context context;

    public PersonCenterView(Context context, UserInfoImpl mUserInfoImpl) {
        this.context = context;
        this.mUserInfoImpl = mUserInfoImpl;
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(context);
    }

    /**
     * Sets only the context: neither the user nor the preferences helper is assigned, so with this
     * constructor only methods that use neither, such as setTitle, can run.
     */
    public PersonCenterView(Context context) {
        this.context = context;
    }

    /**
     * 设置部门职位
     * departName = 研发部
     * roleName = 部门经理
     * <p>
     * 如果部门为空，则显示无
     * <p>
     * 职位为空或为成员时隐藏，否则显示
     *
     * @param departName
     * @param roleName
     */
    public void setRoleDutyInfo(String departName, String roleName, TextView position_tv, TextView personal_duty_tv) {
        //设置部门  设置职位
        String duty = "无";
        // With an empty department the duty stays 无, the cached position is cleared, and
        // position_tv keeps whatever visibility it already had.
        sharedPrefsUtils.saveParam("position", "");
        if (!Util.isNullOrEmpty(departName)) {
            duty = departName;
            if (!Util.isNullOrEmpty(roleName)) {

                // Only a role other than 成员 is cached, so setEmptyUserInfo hides 成员 as well.
                if (!roleName.equals("成员")) {
                    sharedPrefsUtils.saveParam("position", roleName);
                    position_tv.setText(roleName);
                    position_tv.setVisibility(View.VISIBLE);
                } else {
                    position_tv.setVisibility(View.GONE);
                }
            } else {
                position_tv.setVisibility(View.GONE);
            }
        }

        personal_duty_tv.setText(duty);

        //保存姓名和部门
        sharedPrefsUtils.saveParam("USER_REALNAME", mUserInfoImpl.getUserName());
        sharedPrefsUtils.saveParam("USER_DUTY", duty);


    }

    /**
     * 设置个人信息
     */
    public void setUserInfo(TextView username_tv, ImageView iv_avator) {
        //昵称  区分性别
        UserIvSet userIvSet = new UserIvSet(context);
        // Both calls receive the sex alongside the name or the avatar; how each widget is styled
        // from them is left to UserIvSet.
        userIvSet.setUserSexIv(username_tv, mUserInfoImpl.getSex(), mUserInfoImpl.getUserName());
        userIvSet.setUserAvatarIv(iv_avator, mUserInfoImpl.getSex(), mUserInfoImpl.getAvatar());


    }

    //设置人生格言
    public void setSign(TextView titleView) {
        // A null description shows the label followed by -, while an empty one shows the label
        // alone.
        titleView.setText(mUserInfoImpl.getDescription() != null ?
                "人生格言：" + mUserInfoImpl.getDescription() : "人生格言：-");
    }

    /**
     * 设置公司名称
     *
     * @param titleView
     */
    public boolean setTitle(final TextView titleView, final String text, final View top_header_rl) {
        boolean isLongNmae = false;
        titleView.setText(text);
        // Compares the drawn text width with the view width; before layout getWidth returns 0, so
        // the width from measure(0, 0), an unspecified measure, is used instead.
        float nWidth = Util.measureTextWidth(titleView, text);
        titleView.measure(0, 0);
        int TextViewWidth = titleView.getWidth();
        if (TextViewWidth == 0)
            TextViewWidth = titleView.getMeasuredWidth();
        // Clears any arrow left by an earlier call, so a name that now fits shows none.
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        //判断公司名是否过长
        if (nWidth > TextViewWidth) {

            Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala2);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_n, null);
            String name = text;

            // Names over nine characters keep the first five and last four: a 12-character
            // ABCDEFGHIJKL becomes ABCDE...IJKL; names of nine or fewer only get the arrow.
            if (name.length() > 9) {
                String start = name.substring(0, 5);
                String end = name.substring(name.length() - 4, name.length());
                name = start + "..." + end;

            }

            titleView.setText(name);
            isLongNmae = true;

        }
        // Removes any listener from an earlier call, so a name that now fits is no longer
        // clickable.
        titleView.setOnClickListener(null);


        if (isLongNmae) {
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switches to the second arrow icon while the list is open; the full,
                    // untruncated text is what gets split below.
                    Drawable drawable_n = context.getResources().getDrawable(R.drawable.icon_geren_xiala1);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable_n, null);

                    ArrayList<String> strArr = new ArrayList<String>();
                    // Splits on the literal | character, one dialog entry per part, so A|B gives
                    // the two entries A and B.
                    String[] namearr = text.split("\\|");

                    if (namearr != null && namearr.length > 0) {
                        for (String name : namearr) {
                            strArr.add(name);
                        }
                    }

                    // The dialog gets the application context, the title view and top_header_rl;
                    // its item listener does nothing on selection.
                    final CorpTitleDialog corpTitleDialog = new CorpTitleDialog(context.getApplicationContext(), titleView, strArr, top_header_rl);
                    corpTitleDialog.setOnDialogItemClickListener(new CorpTitleDialog.OnDialogItemClickListener() {

                        @Override
                        public void onItemClick(DialogUtils.Menu menu) {
                        }
                    });
                    corpTitleDialog.show();
                }
            });
        }

        // True only when the name was wider than the view and the arrow and click listener were
        // added.
        return isLongNmae;

    }


    /**
     * 加载数据为空的情况下，用缓存把顶部的View显示出来
     */
    public void setEmptyUserInfo(TextView personal_username_tv, TextView position_tv, TextView personal_duty_tv, TextView center_company_logo_iv) {
        // Both texts fall back to empty when setRoleDutyInfo has never saved them.
        personal_username_tv.setText(sharedPrefsUtils.getParam("USER_REALNAME", ""));
        personal_duty_tv.setText(sharedPrefsUtils.getParam("USER_DUTY", ""));

        String roleName = sharedPrefsUtils.getParam("position", "");
        if (roleName != null && roleName.length() > 0) {
            position_tv.setText(roleName);
            position_tv.setVisibility(View.VISIBLE);
        } else {
            position_tv.setVisibility(View.GONE);
        }

        BaseApplication application = BaseApplication.getInstance();
        GetCompanyInfo getCompanyInfo = application.getGetCompanyInfo();
        // Prefers the company info held by BaseApplication and falls back to the serialized copy
        // stored under company; if both are null the company text is left unchanged.
        if (getCompanyInfo == null) {
            getCompanyInfo = (GetCompanyInfo) SerializableUtils.load("company");
        }
        if (getCompanyInfo != null) {
            center_company_logo_iv.setText(getCompanyInfo.getCompanyname());
        }
    }

}
