/*
 * Shows and edits a user's extra profile details (school, residence, hometown, marital status,
 * birthday, age, height, blood type, star sign, hobbies) and syncs them with an XMPP server. On
 * create, a background task queries the server with the newest locally stored update time and, on
 * a non-error reply, reads the local record to fill the form. Choice pickers keep the chosen menu
 * id in the view's tag and the name as text. Save checks lengths, then a second task sends the
 * form as an IQ SET and closes the screen with RESULT_OK on success.
 */
package com.cms.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.base.BaseApplication;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IMyDetialProvider;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.MyDetialProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.BloodTypes;
import com.cms.xmpp.packet.model.Constellation;
import com.cms.xmpp.packet.model.Married;
import com.cms.xmpp.packet.model.UserDetailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 个人信息补充设置
 */
public class PersonalInfoModifyAdditionalActivity extends BaseFragmentActivity {
    /**
     * Built once when the class loads, by appending "/face/temp/" to the application's temp root
     * directory; public and static, so it can be read without an instance.
     */
    public static String tempLocalFacePath = BaseApplication.getTempRootDir()
            + "/face/temp/";
    private UIHeaderBarView mHeader;


    /**
     * Hidden container for the form; the load task's onPostExecute shows it and hides
     * loading_progressbar, whether or not a record was found.
     */
    private LinearLayout myspace_userinfo_ll;
    private ProgressBar loading_progressbar;
    /**
     * Last record read by the load task; stays null if the server could not be reached or the
     * local query was empty. The save button reads it to choose between a create and an edit
     * request.
     */
    private MyDetailInfoImpl mySpaceDetailUserInfoImpl;
    // 毕业院校
    private EditText personl_colleage_et;
    // 居住地
    private EditText personl_address_et;
    // 故乡
    private EditText personl_hometown_et;
    // 感情状态
    private TextView personl_lovestate_et;
    // 年龄
    private TextView personl_age_et;
    // 身高
    private EditText personl_high_et;
    // 出生日期
    private TextView personl_brithday_et;
    // 血型
    private TextView personl_blood_et;
    // 星座
    private TextView personl_star_et;
    // 爱好
    private EditText personl_feverate_et;
    // 保存
    private Button save;
    private CProgressDialog progressDialog;
    private SharedPreferencesUtils sharedPrefsUtils;
    private Context context;
    /**
     * Id of the logged-in user, taken from XmppManager in onCreate; used in the load query and
     * stamped on every saved UserDetailInfo.
     */
    private int iUserId;
    private PacketCollector collector;
    private UserInfoImpl mUserInfoImpl;


    private boolean isActivityFinishing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personal_info_modify_additional);
        // The user id must be read before initview, because initview starts the load task that
        // uses it.
        iUserId = XmppManager.getInstance().getUserId();
        sharedPrefsUtils = SharedPreferencesUtils.getInstance(this);
        context = this;
        initview();
        // Listeners are attached after initview because they use the views it looks up; the load
        // task started there may still be running.
        initOnClickLitener();

    }

    private void initview() {
        // header
        mHeader = (UIHeaderBarView) findViewById(R.id.personl_information_navigation_header);


        // Each label below gets right padding equal to the intrinsic width of this drawable.
        Drawable right = getResources().getDrawable(R.drawable.xing);
        findViewById(R.id.tvHomeTown).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.tvLoveState).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.tvBrithday).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.tvAge).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.tvHeigh).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.tvBlood).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.tvStar).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.person_feverate).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.tvSchool).setPadding(0, 0, right.getIntrinsicWidth(), 0);
        findViewById(R.id.tvAddress).setPadding(0, 0, right.getIntrinsicWidth(), 0);


        personl_colleage_et = (EditText) findViewById(R.id.personl_colleage_et);
        personl_address_et = (EditText) findViewById(R.id.personl_address_et);
        personl_hometown_et = (EditText) findViewById(R.id.personl_hometown_et);
        personl_lovestate_et = (TextView) findViewById(R.id.personl_lovestate_et);

        personl_age_et = (TextView) findViewById(R.id.personl_age_et);
        personl_high_et = (EditText) findViewById(R.id.personl_high_et);
        personl_brithday_et = (TextView) findViewById(R.id.personl_brithday_et);
        personl_blood_et = (TextView) findViewById(R.id.personl_blood_et);
        personl_star_et = (TextView) findViewById(R.id.personl_star_et);
        personl_feverate_et = (EditText) findViewById(R.id.personl_feverate_et);
        save = (Button) findViewById(R.id.personl_information_button_save);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        myspace_userinfo_ll = (LinearLayout) findViewById(R.id.myspace_userinfo_ll);
        // Loads on a serial executor; the form stays hidden behind the progress bar until
        // onPostExecute runs on the UI thread.
        new LoadMyspaceUserInfoTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);

    }

    private void initOnClickLitener() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                View focusView = PersonalInfoModifyAdditionalActivity.this
                        .getCurrentFocus();
                // The keyboard is hidden only when some view has focus, since the window token is
                // taken from the focused view.
                if (focusView != null) {
                    InputMethodManager im = (InputMethodManager) PersonalInfoModifyAdditionalActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
                    // HIDE_NOT_ALWAYS hides the keyboard unless it was forced open; the second
                    // call with HIDE_IMPLICIT_ONLY hides it only if it was shown implicitly.
                    im.hideSoftInputFromWindow(PersonalInfoModifyAdditionalActivity.this
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    im.hideSoftInputFromWindow(PersonalInfoModifyAdditionalActivity.this
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                PersonalInfoModifyAdditionalActivity.this.finish();
                // The transition is overridden right after finish so the custom slide replaces the
                // default closing animation.
                overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View v) {

            }

            @Override
            public void onButtonLastClick(View v) {
            }
        });


        // 感情状态选择
        personl_lovestate_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectMarryState();
            }
        });

        // 血型选择
        personl_blood_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectBloodType();
            }
        });

        // 星座选择
        personl_star_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectConstellationType();
            }
        });

        // 生日选择
        personl_brithday_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tempStr;
                tempStr = personl_colleage_et.getText().toString();
                // Blank or whitespace-only text is accepted at any length; otherwise the untrimmed
                // length is compared, so 51 characters including surrounding spaces is rejected.
                // The first failing field shows an error tip and stops the save.
                if (tempStr != null && !tempStr.trim().equals("") && tempStr.length() > 50) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "毕业院校不能超过50个字!");
                    return;
                }
                tempStr = personl_address_et.getText().toString();
                if (tempStr != null && !tempStr.trim().equals("") && tempStr.length() > 50) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "居住地不能超过50个字!");
                    return;
                }
                tempStr = personl_hometown_et.getText().toString();
                if (tempStr != null && !tempStr.trim().equals("") && tempStr.length() > 50) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "故乡不能超过50个字!");
                    return;
                }
                tempStr = personl_feverate_et.getText().toString();
                // Hobbies allow twice the limit of the three fields above: 100 characters.
                if (tempStr != null && !tempStr.trim().equals("") && tempStr.length() > 100) {
                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "爱好不能超过100个字!");
                    return;
                }
                // isAdd chooses a create request over an edit. It stays true when nothing was
                // loaded; with a loaded record it turns false only when Util.isNull does not
                // report the record's address, so a loaded record with no address is still sent as
                // a create.
                boolean isAdd = true;
                if (mySpaceDetailUserInfoImpl != null) {
                    String school = mySpaceDetailUserInfoImpl.getAddress();
                    if (!Util.isNull(school)) {
                        isAdd = false;
                    }
                }
                // The task reads the form itself when it runs; nothing is captured here except the
                // create-or-edit flag.
                new UpdateUserDetailTask(isAdd)
                        .executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }

        });
    }

    /**
     * 感情
     */
    private void selectMarryState() {
        // Each menu id comes from Married.getValue for its label, the same lookup getNewUserInfo
        // applies to the displayed text when saving, so the picked id and the saved code agree.
        List<DialogUtils.Menu> menus = new ArrayList<>();
        menus.add(new DialogUtils.Menu(Married.getValue("保密"), "保密"));
        menus.add(new DialogUtils.Menu(Married.getValue("已婚"), "已婚"));
        menus.add(new DialogUtils.Menu(Married.getValue("未婚"), "未婚"));
        // 已选id
        int checkedId = -1;
        if (personl_lovestate_et.getTag() != null) {
            checkedId = (Integer) personl_lovestate_et.getTag();
        }
        DialogSingleChoice.getInstance("感情状态", menus, checkedId, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_lovestate_et.setText(obj.name);
                // The tag keeps the id so reopening the dialog preselects the last choice.
                personl_lovestate_et.setTag(Integer.valueOf(obj.id));
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * 血型
     */
    private void selectBloodType() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        // The displayed label is what getNewUserInfo later passes to BloodTypes.getValue, so these
        // labels decide the saved codes.
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("A型血"), "A型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("AB型血"), "AB型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("B型血"), "B型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("O型血"), "O型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("Rh型血"), "Rh型血"));
        menus.add(new DialogUtils.Menu(BloodTypes.getValue("不清楚"), "不清楚"));
        // 已选id
        int checkedId = -1;
        if (personl_blood_et.getTag() != null) {
            checkedId = (Integer) personl_blood_et.getTag();
        }
        DialogSingleChoice.getInstance("血型", menus, checkedId, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_blood_et.setText(obj.name);
                personl_blood_et.setTag(Integer.valueOf(obj.id));
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }

    /**
     * 星座
     */
    private void selectConstellationType() {
        List<DialogUtils.Menu> menus = new ArrayList<>();
        // Thirteen entries: a private option first, then the twelve signs; same id and tag scheme
        // as the other pickers.
        menus.add(new DialogUtils.Menu(Constellation.getValue("保密"), "保密"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("白羊座"), "白羊座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("金牛座"), "金牛座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("双子座"), "双子座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("巨蟹座"), "巨蟹座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("狮子座"), "狮子座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("处女座"), "处女座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("天秤座"), "天秤座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("天蝎座"), "天蝎座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("射手座"), "射手座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("摩羯座"), "摩羯座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("水瓶座"), "水瓶座"));
        menus.add(new DialogUtils.Menu(Constellation.getValue("双鱼座"), "双鱼座"));
        // 已选id
        int checkedId = -1;
        if (personl_star_et.getTag() != null) {
            checkedId = (Integer) personl_star_et.getTag();
        }
        DialogSingleChoice.getInstance("星座", menus, checkedId, new DialogSingleChoice.OnSubmitClickListener() {
            @Override
            public void onSubmitClick(DialogUtils.Menu obj) {
                personl_star_et.setText(obj.name);
                personl_star_et.setTag(Integer.valueOf(obj.id));
            }
        }).show(getSupportFragmentManager(), "DialogSingleChoice");
    }


    /**
     * 出生日期
     *
     * @param v
     */
    private void showDatePicker(final View v) {
        // Final so the callback can format the picked date as yyyy-MM-dd, the format whose first
        // four characters the age calculation reads.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The current date, passed to the picker and later read for the current year.
        final Calendar c = Calendar.getInstance();
        DialogUtils.showTaskRequestDatePickerDialog(this, "请选择您的出生日期", null, c, null, new DialogUtils.DefaultOnDialogListener<Calendar>() {
            @Override
            public void onDialogSubmit(Calendar obj) {
                String brithday = sdf.format(obj.getTime());
                ((TextView) v).setText(brithday);
                int nowYear = c.get(Calendar.YEAR);
                // Age is the current year minus the picked year, ignoring month and day; a picked
                // year 30 below the current one shows 30 even before this year's birthday. This
                // relies on sdf putting the four-digit year first.
                personl_age_et.setText(nowYear - Integer.valueOf(brithday.substring(0, 4)) + "");
            }
        });
    }

    /**
     * Builds the request body from the form. Free-text fields are sent as typed (hobby trimmed);
     * height, marital status, blood type and star sign are set only when their text is non-empty,
     * and the three choice fields are converted from display names to codes.
     */
    private UserDetailInfo getNewUserInfo() {
        UserDetailInfo userInfo = new UserDetailInfo();
        userInfo.setSchool(personl_colleage_et.getText().toString());
        userInfo.setAddress(personl_address_et.getText().toString());
        userInfo.setHometown(personl_hometown_et.getText().toString());
        String tempStr = personl_high_et.getText().toString().trim();
        if (!tempStr.equals("")) {
            // A non-empty height is parsed with Integer.valueOf, so the field is expected to hold
            // a decimal integer.
            userInfo.setHeight(Integer.valueOf(tempStr));
        }
        tempStr = personl_lovestate_et.getText().toString().trim();
        if (!tempStr.equals("")) {
            userInfo.setIsmarried(Married.getValue(tempStr));
        }

        // Birthday is sent as shown, possibly empty, either in the picker's yyyy-MM-dd form or as
        // loaded.
        userInfo.setBirthday(personl_brithday_et.getText().toString());

        tempStr = personl_blood_et.getText().toString().trim();
        if (!tempStr.equals("")) {
            userInfo.setBlood(BloodTypes.getValue(tempStr));
        }
        tempStr = personl_star_et.getText().toString().trim();
        if (!tempStr.equals("")) {
            userInfo.setConstellation(Constellation.getValue(tempStr));
        }
        userInfo.setHobby(personl_feverate_et.getText().toString().trim());
        // The user id is always set last, so every save targets the logged-in user.
        userInfo.setUserId(iUserId);
        return userInfo;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a still-open save dialog from outliving the activity window.
        isActivityFinishing = true;
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Fetch then read: doInBackground first asks the server and, only on a non-error reply, reads
     * the local record; onPostExecute fills the form.
     */
    private class LoadMyspaceUserInfoTask extends
            AsyncTask<Integer, Void, MyDetailInfoImpl> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(MyDetailInfoImpl result) {
            super.onPostExecute(result);
            // The form is shown even when result is null, leaving the fields empty so the user can
            // fill everything in.
            loading_progressbar.setVisibility(View.GONE);
            myspace_userinfo_ll.setVisibility(View.VISIBLE);
            if (result != null) {
                mySpaceDetailUserInfoImpl = result;
                personl_colleage_et.setText(result.getSchool());
                personl_address_et.setText(result.getAddress());
                personl_hometown_et.setText(result.getHometown());
                personl_lovestate_et.setText(Married.getName(result
                        .getIsmarried()));
                Calendar c = Calendar.getInstance();
                int nowYear = c.get(Calendar.YEAR);
                String userBirthday = result.getBirthday();
                // Age is shown only when a birthday exists, using the same
                // current-year-minus-first-four-characters rule as the date picker.
                if (userBirthday != null && !userBirthday.equals("")) {
                    personl_age_et.setText(nowYear
                            - Integer.valueOf(userBirthday.substring(0, 4)) + "");
                }
                personl_brithday_et.setText(userBirthday);

                int height = result.getHeight();
                // -1 marks an unset height, shown as an empty field; getNewUserInfo then leaves
                // height unset when saving.
                if (height == -1) {
                    personl_high_et.setText("");
                } else {
                    personl_high_et.setText(height + "");
                }
                personl_lovestate_et.setText(Married.getName(result
                        .getIsmarried()));
                // Codes are turned back into display names, which are the strings getNewUserInfo
                // later maps to codes.
                personl_blood_et.setText(BloodTypes.getBloodTypeName(result
                        .getBlood()));
                personl_star_et.setText(Constellation.getConsName(result
                        .getConstellation()));
                personl_feverate_et.setText(result.getHobby());

            }
        }

        @Override
        protected MyDetailInfoImpl doInBackground(Integer... params) {
            MyDetailInfoImpl impl = null;
            // When the remote call fails or the connection is down, the local table is not read
            // and null is returned.
            if (loadUserInfoRemote(iUserId)) {
                MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper.getInstance().getProvider(
                        IMyDetialProvider.class);
                ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider
                        .getAtts(iUserId).getList();

                // Only the first row is used; an empty list leaves impl null.
                if (tempList.size() > 0) {
                    impl = tempList.get(0);
                }
            }
            return impl;
        }

        /**
         * Returns true only for a non-null, non-error reply within the reply timeout; the loaded
         * flag itself never changes.
         */
        private boolean loadUserInfoRemote(int userId) {
            boolean loaded = true;
            String maxUpdatetime = null;
            MyDetialProviderImpl provider = (MyDetialProviderImpl) DBHelper.getInstance().getProvider(
                    IMyDetialProvider.class);
            // The newest stored update time, if any, goes into the request as maxtime; with no
            // local row it stays null.
            ArrayList<MyDetailInfoImpl> tempList = (ArrayList<MyDetailInfoImpl>) provider
                    .getUpDateTime(userId).getList();
            if (tempList.size() > 0) {
                MyDetailInfoImpl userDetail = tempList.get(0);
                maxUpdatetime = userDetail.getUpdatetime();
            }

            XmppManager xmpp = XmppManager.getInstance();
            // xmppPreExecute runs before the connection checks; if the link is still not connected
            // and authenticated, no packet is sent.
            xmpp.xmppPreExecute(new XmppManager.XmppParams());
            if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
                return false;
            }
            XMPPConnection connection = xmpp.getConnection();
            PacketCollector collector = null;
            UserDetailPacket packet = new UserDetailPacket();
            UserDetailInfo userInfo = new UserDetailInfo();
            userInfo.setUserId(userId);
            // Sets isread to 1 and does not call setType, unlike the save task, which uses an IQ
            // SET with isadd or isedit.
            userInfo.setIsread(1);
            userInfo.setMaxtime(maxUpdatetime);
            packet.addItem(userInfo);
            IQ response;
            try {
                // The collector is created before sendPacket so a reply with the same packet id
                // cannot arrive unseen; finally cancels it even if sending or waiting throws, and
                // such an exception propagates out of this method.
                collector = connection.createPacketCollector(new PacketIDFilter(
                        packet.getPacketID()));
                connection.sendPacket(packet);
                response = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
            } finally {
                if (collector != null)
                    collector.cancel();
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                return loaded;
            } else {
                return false;
            }
        }
    }

    class UpdateUserDetailTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * true sends the update with isadd set to 1, false with isedit set to "1"; fixed when the
         * save button creates the task.
         */
        private final boolean isCreate;

        public UpdateUserDetailTask(boolean isCreate) {
            this.isCreate = isCreate;
        }

        @Override
        protected void onPreExecute() {
            // The dialog receives the activity-level collector field, not the local collector that
            // upDateUserInfo creates for the request.
            progressDialog = new CProgressDialog(
                    PersonalInfoModifyAdditionalActivity.this, collector);
            progressDialog.setMsg("正在保存...");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // On success the tip is shown first and the screen closes 1300 ms later, so the tip
            // stays visible briefly; on failure the activity stays open for another try.
            if (result) {
                DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "保存成功");
                mHeader.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // RESULT_OK tells the caller the details were saved; it is set only on
                        // this path.
                        PersonalInfoModifyAdditionalActivity.this.setResult(RESULT_OK);
                        PersonalInfoModifyAdditionalActivity.this.finish();
                        overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                }, 1300);
            } else {
				DialogUtils.showTips(getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "修改失败");
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The request is built from the current form contents when the task runs, then sent.
            return upDateUserInfo(getNewUserInfo(), isCreate);
        }

        private Boolean upDateUserInfo(UserDetailInfo userInfo, boolean isCreate) {
            if (userInfo == null) {
                return false;
            }
            XmppManager xm = XmppManager.getInstance();
            xm.xmppPreExecute(new XmppManager.XmppParams());
            if (!xm.isConnected() || !xm.isAuthenticated()) {
                return false;
            }
            XMPPConnection conn = xm.getConnection();
            UserDetailPacket packet = new UserDetailPacket();
            // SET marks a write; the isadd or isedit flag set below decides create versus edit.
            packet.setType(IQ.IqType.SET);
            if (isCreate) {
                userInfo.setIsadd(1);
            } else {
                userInfo.setIsedit("1");
            }
            packet.addItem(userInfo);
            // The reply collector must exist before the packet is sent, or a fast reply could
            // arrive unmatched. It is held in a local variable owned by this task, and is cancelled
            // in the finally block whether the wait succeeds, times out or throws.
            PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet
                    .getPacketID()));
            IQ response = null;
            try {
                conn.sendPacket(packet);
                response = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
            } catch (Exception e) {
                // Any exception during send or wait is printed and leaves response null, which the
                // check below treats as failure.
                e.printStackTrace();
            } finally {
                if (collector != null)
                    collector.cancel();
            }

            if (response == null || response.getType() == IQ.IqType.ERROR) {
                return false;
            } else {
                // A non-error reply is cast to UserDetailPacket; its contents are not inspected,
                // so any such reply counts as saved.
                UserDetailPacket tpacket = (UserDetailPacket) response;
                if (tpacket != null) {
                    return true;
                }
            }
            return false;
        }
    }

}
