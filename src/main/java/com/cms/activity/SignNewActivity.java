/*
 * Shows one day's attendance records for a user by hosting SignNewFragment, and lets the user move
 * between days. onCreate initializes the map SDK and reads the viewed user's details from the
 * Intent, defaulting to the logged-in user. It then builds the header and date bar, attaches or
 * reuses the fragment, and registers a broadcast receiver that asks the fragment to refresh one
 * item. The selected day lives in currentDate as a yyyy-MM-dd string: the date picker and the
 * previous and next arrows each rewrite it, update the title and call queryByDate on the fragment.
 * Once data has loaded, showSignBtnWhenDataLoaded reveals the header's next button, which opens
 * the sign dialog.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.cms.activity.fragment.SignNewFragment;
import com.cms.adapter.SignNewAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogSignSingBtn;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SignMarkerInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的考勤
 *
 */
public class SignNewActivity extends BaseFragmentActivity{
    /**
     * Broadcast action handled while this screen's receiver is registered; its "itemPosition"
     * extra names the item the fragment refreshes.
     */
    public static final String ACTION_REFRESH_SIGN_INFO = "ACTION_REFRESH_SIGN_INFO";

    /**
     * These formats are shared statics: DATE_TIME is the stored form of currentDate, and
     * DATE_WEEK_FORMAT_TIME is the same day with the weekday name, used for the title.
     */
    public static final SimpleDateFormat DATE_WEEK_FORMAT_TIME = new SimpleDateFormat(
            "yyyy-MM-dd EEE",Locale.getDefault());

    public static final SimpleDateFormat DATE_TIME = new SimpleDateFormat(
            "yyyy-MM-dd",Locale.getDefault());

    public static final SimpleDateFormat TIME = new SimpleDateFormat(
            "HH:mm",Locale.getDefault());

    public static final SimpleDateFormat FORMAT_DATE2 = new SimpleDateFormat(
            "MM-dd", Locale.getDefault());

    private UIHeaderBarView mHeader;

    private SignNewFragment signFragment;

    private FragmentManager fm;

    private int mUserId;	//登录用户id

    private int userId;		//当前用户

    private String mUserName;

    private int mSex;

    private String mAvatar;

    private TextView date_title_tv;

    private ImageView left_date_iv;

    private ImageView right_date_iv;

    /**
     * Selected day in DATE_TIME form. Every navigation step parses it, shifts it and writes it
     * back with DATE_TIME.format, so it always stays parseable by DATE_TIME.
     */
    private String currentDate;


    private String tag = SignNewActivity.class.getName();

    private BroadcastReceiver mRefreshReplyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because the Baidu map SDK must be initialized with the
        // application context before any map view is created.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_sign_new);

        fm = getSupportFragmentManager();
        mUserId = XmppManager.getInstance().getUserId();

        // Without a userId extra the screen shows the logged-in user's own attendance; comparing
        // userId with mUserId later tells the sign dialog whether that is the case.
        userId = getIntent().getIntExtra("userId", mUserId);
        mUserName = getIntent().getStringExtra("mUserName");
        mAvatar = getIntent().getStringExtra("mAvatar");
        mSex = getIntent().getIntExtra("mSex", 0);
        initView();
        initEvent();

        mRefreshReplyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(ACTION_REFRESH_SIGN_INFO)){
                    // A broadcast without the extra refreshes item 0.
                    int itemPosition = intent.getIntExtra("itemPosition", 0);
                    signFragment.refreshSigns(itemPosition);
                }
            }
        };
        // The receiver is registered here and released in onPause when finishing, otherwise in
        // onDestroy. Nulling the field keeps it from being unregistered twice, which would throw
        // IllegalArgumentException.
        registerReceiver(mRefreshReplyReceiver, new IntentFilter(
                ACTION_REFRESH_SIGN_INFO));
    }

    private void initView(){
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        mHeader.setTitle("我的考勤");
        if(!Util.isNullOrEmpty(mUserName)){
            // When a user name is given, the default title is replaced by that name followed by
            // the attendance suffix.
            mHeader.setTitle(mUserName+"的考勤");
        }
        mHeader.setButtonNextVisible(false);
        date_title_tv = (TextView) findViewById(R.id.date_title_tv);
        left_date_iv = (ImageView) findViewById(R.id.left_date_iv);
        right_date_iv = (ImageView) findViewById(R.id.right_date_iv);
        Calendar cal = Calendar.getInstance();
        // currentDate is null on first setup, so the title starts at today.
        if(currentDate==null){
            currentDate = DATE_TIME.format(cal.getTime());
        }
        try {
            Date d = DATE_TIME.parse(currentDate);
            cal.setTime(d);
            String dateTime = DATE_WEEK_FORMAT_TIME.format(cal.getTime());
            date_title_tv.setText(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Bundle b = new Bundle();
        b.putInt("userId", userId);
        b.putString("mUserName", mUserName);
        b.putString("mAvatar", mAvatar);
        b.putInt("mSex", mSex);
        signFragment = new SignNewFragment();
        signFragment.setArguments(b);

        // After recreation the fragment manager restores the fragment in the container itself. The
        // restored fragment is kept and the freshly built one, with its arguments, is dropped;
        // adding it again would stack two fragments.
        SignNewFragment restored = (SignNewFragment) fm.findFragmentById(R.id.sign_container);
        if(restored != null){
            signFragment = restored;
        }else{
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.sign_container, signFragment);
            trans.commit();
        }
    }

    private void initEvent(){
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View v) {
                finish();
                overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View v) {
                // Opens SignSeniorSearchActivity without extras.
                Intent i = new Intent(SignNewActivity.this, SignSeniorSearchActivity.class);
                startActivity(i);
            }

            @Override
            public void onButtonNextClick(View v) {

            }
        });
        date_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the selected day; if currentDate cannot be parsed, it falls
                // back to today.
                Calendar cal = Calendar.getInstance();
                try {
                    Date d = DATE_TIME.parse(currentDate);
                    cal.setTime(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar currCal = Calendar.getInstance();
                DialogUtils.showTaskRequestDatePickerDialog(
                        SignNewActivity.this, "选择跳转日期", cal, currCal, null,
                        new DialogUtils.DefaultOnDialogListener<Calendar>() {
                            @Override
                            public void onDialogSubmit(
                                    Calendar cal) {
                                String dateTime = DATE_TIME.format(cal.getTime());
                                currentDate = dateTime;
                                String dt = DATE_WEEK_FORMAT_TIME.format(cal.getTime());
                                date_title_tv.setText(dt);
                                // The same day is passed as both bounds, so the fragment queries a
                                // single day.
                                signFragment.queryByDate(currentDate, currentDate);
                            }
                        });
            }
        });
        //向左移动
        left_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one day back. Calendar.add rolls over month and year, so one day before
                // the first of a month lands on the last day of the previous month.
                Calendar cal = parseDate(-1);
                String dateTime = DATE_TIME.format(cal.getTime());
                currentDate = dateTime;
                String dt = DATE_WEEK_FORMAT_TIME.format(cal.getTime());
                date_title_tv.setText(dt);
                signFragment.queryByDate(currentDate, currentDate);
            }
        });
        right_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = parseDate(1);
                String dateTime = DATE_TIME.format(cal.getTime());
                currentDate = dateTime;
                String dt = DATE_WEEK_FORMAT_TIME.format(cal.getTime());
                date_title_tv.setText(dt);
                signFragment.queryByDate(currentDate, currentDate);
            }
        });

    }

    private void showSignDialog(final SignMarkerInfo signMarker){
        //弹出签到|查看签到dialog
        DialogSignSingBtn dialog = DialogSignSingBtn.getInstance(new DialogSignSingBtn.OnSignBtnClickListener() {
            @Override
            public void onSignAdd() {
                Intent intent = new Intent(SignNewActivity.this,
                        SignAddActivity.class);
                // The header's next-button text is forwarded as the title for the add screen.
                intent.putExtra("headerTitle", mHeader.getButtonNext().getText().toString());
                intent.putExtra("signPoint", signMarker);
                startActivity(intent);
            }

            @Override
            public void onSignTrace() {
                Intent i = new Intent(SignNewActivity.this, SignTraceActivity.class);
                i.putExtra("currentDate", currentDate);
                // The trace screen receives the logged-in user's id and the selected day, not the
                // viewed userId.
                i.putExtra("mUserId", mUserId);
                startActivity(i);
            }
        }, userId==mUserId);
        dialog.show(getSupportFragmentManager(), tag);
    }

    public void showSignBtnWhenDataLoaded(final List<SignNewAdapter.SignData> result){
        //  考勤加号
        mHeader.setButtonNextVisible(true);
        mHeader.getButtonNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result != null) {
                    SignMarkerInfo signMarker = null;
                    int i = 0;
                    for (SignNewAdapter.SignData si : result) {
                        if (si.itemType == 2) {
                            if (si.signMarkerInfo.getMarkerstate() == 2) {
                                 signMarker = si.signMarkerInfo;
                            } else if (si.signMarkerInfo
                                    .getMarkerstate() == 6 && i == 0) {
                                signMarker = si.signMarkerInfo;
                                i++;
                            }
                            if (si.signMarkerInfo.getCurrent() == 1) {
                                si.signMarkerInfo.getMarkerstate();
                            }
                        }
                    }
                    // 指定地点签到签出
                    SignMarkerInfo signMarker1 = new SignMarkerInfo();
                     showSignDialog(signMarker1);
                }
            }
        });
    }

    private Calendar parseDate(int day){
        // Parses currentDate and shifts it by the given number of days; on a parse failure the
        // exception is printed and today is returned unshifted.
        Calendar cal = Calendar.getInstance();
        try {
            Date d = DATE_TIME.parse(currentDate);
            cal.setTime(d);
            cal.add(Calendar.DAY_OF_MONTH, day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()){
            if(mRefreshReplyReceiver != null){
                unregisterReceiver(mRefreshReplyReceiver);
                mRefreshReplyReceiver = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if(mRefreshReplyReceiver != null){
            unregisterReceiver(mRefreshReplyReceiver);
            mRefreshReplyReceiver = null;
        }
        super.onDestroy();
    }
}
