/*
 * Shows one user's sign-in trace for a single day and lets the user step or jump between days. The
 * user id and day string come from the launching intent and are handed to a SignTraceFragment
 * through its arguments. After that, the day lives only in currentDate. The arrow buttons and the
 * date picker each parse currentDate, shift or replace the day, and write it back. They then
 * refresh the title and call the fragment's queryByDate. The header's next button opens a
 * full-screen popup whose three items switch the fragment's map markers and then disable that
 * button.
 */
package com.cms.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.activity.fragment.SignTraceFragment;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 签到轨迹
 */
public class SignTraceActivity extends BaseFragmentActivity {

    /**
     * DATE_TIME is the yyyy-MM-dd form stored in currentDate and passed to the fragment.
     * DATE_WEEK_FORMAT_TIME adds the locale's short weekday name for the title text.
     */
    public final static SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final static SimpleDateFormat DATE_WEEK_FORMAT_TIME = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.getDefault());

    /**
     * Read from the "mUserId" extra, defaulting to 0 when it is absent, and used only in the
     * fragment arguments.
     */
    private int mUserId;
    /**
     * Holds the shown day in DATE_TIME form. Every navigation handler re-parses it, so it must be
     * updated before the next step is computed.
     */
    private String currentDate;

    private UIHeaderBarView mHeader;
    private ImageView left_date_iv;
    private ImageView right_date_iv;
    private TextView date_title_tv;

    private SignTraceFragment signTraceFragment;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_trace);
        fm = getSupportFragmentManager();

        mUserId = getIntent().getIntExtra("mUserId", 0);
        currentDate = getIntent().getStringExtra("currentDate");

        initView();
        initEvent();
    }

    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);

        left_date_iv = (ImageView) findViewById(R.id.left_date_iv);
        right_date_iv = (ImageView) findViewById(R.id.right_date_iv);
        date_title_tv = (TextView) findViewById(R.id.date_title_tv);

        //加载当前时间
        Calendar cal = Calendar.getInstance();
        // Without a "currentDate" extra, today's date formatted with DATE_TIME is used.
        if(currentDate == null){
            currentDate = DATE_TIME.format(cal.getTime());
        }
        // If parsing fails, the title stays empty, but the unparsed string is still passed to the
        // fragment below.
        try {
            Date d = DATE_TIME.parse(currentDate);
            cal.setTime(d);
            String dateTime = DATE_WEEK_FORMAT_TIME.format(cal.getTime());
            date_title_tv.setText(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The bundle is only attached to a newly created fragment. A fragment restored by the
        // FragmentManager keeps the arguments it was created with.
        Bundle b = new Bundle();
        b.putInt("mUserId",mUserId);
        b.putString("currentDate",currentDate);
        // Reusing a restored fragment prevents a second trace fragment from being added to the
        // same container on recreation.
        signTraceFragment = (SignTraceFragment) fm.findFragmentById(R.id.sign_container);
        if (signTraceFragment == null) {
            signTraceFragment = new SignTraceFragment();
            signTraceFragment.setArguments(b);
            FragmentTransaction trans = fm.beginTransaction();
            trans.add(R.id.sign_container, signTraceFragment);
            trans.commit();
        }
    }

    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
            @Override
            public void onButtonPrevClick(View v) {
                finish();
                overridePendingTransition(R.anim.none,
                        R.anim.out_of_right);
            }

            @Override
            public void onButtonLastClick(View v) {

            }

            @Override
            public void onButtonNextClick(View v) {
               // The right header button opens the marker filter popup.
               showMoreDialog();
            }
        });

        //日期
        date_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the shown day. If parsing fails, cal stays at the current
                // time.
                Calendar cal = Calendar.getInstance();
                try {
                    Date d = DATE_TIME.parse(currentDate);
                    cal.setTime(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar currCal = Calendar.getInstance();
                // currCal is a fresh Calendar for the present moment, built separately from the
                // shown day in cal.
                DialogUtils.showTaskRequestDatePickerDialog(SignTraceActivity.this, "选择跳转日期",cal, currCal, null, new DialogUtils.DefaultOnDialogListener<Calendar>() {
                    @Override
                    public void onDialogSubmit(Calendar cal) {
                        // currentDate is written before the query, so later arrow taps step from
                        // the picked day rather than the old one.
                        String dateTime = DATE_TIME.format(cal.getTime());
                        currentDate = dateTime;
                        String dt = DATE_WEEK_FORMAT_TIME.format(cal.getTime());
                        date_title_tv.setText(dt);
                        signTraceFragment.queryByDate(cal);
                    }
                });
            }
        });

        //前一天
        left_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseDate(-1) moves back one day, with Calendar rolling across month and year
                // boundaries. For example, the 1st of a month becomes the last day of the previous
                // month.
                Calendar cal = parseDate(-1);
                String dateTime = DATE_TIME.format(cal.getTime());
                currentDate = dateTime;
                String dt = DATE_WEEK_FORMAT_TIME.format(cal.getTime());
                date_title_tv.setText(dt);
                //每次点击都为了获取其相关日期的地图轨迹
                signTraceFragment.stopSignAnim();
                signTraceFragment.queryByDate(cal);
            }
        });

        //后一天
        right_date_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseDate(1) moves forward one day with the same rollover. Nothing here limits
                // how far forward the user can step.
                Calendar cal = parseDate(1);
                String dateTime = DATE_TIME.format(cal.getTime());
                currentDate = dateTime;
                String dt = DATE_WEEK_FORMAT_TIME.format(cal.getTime());
                date_title_tv.setText(dt);
                //每次点击都为了获取其相关日期的地图轨迹
                signTraceFragment.stopSignAnim();
                signTraceFragment.queryByDate(cal);
            }
        });
    }

    /**
     * 设置右上角按钮是否可用
     *
     * @param f
     */
    public void setHeaderLastButtongEnable(boolean f) {
        // Public so code outside this activity can re-enable the header button that the popup
        // disables after a choice.
        mHeader.setButtonNextEnabled(f);
    }

    /**
     * 弹出popupwindow 显示更多Dailog
     */
    private void showMoreDialog() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.activity_sign_trace_more_dialog, null);
        // The popup fills the parent and is focusable and outside-touchable. The empty
        // ColorDrawable background lets PopupWindow dismiss on outside touches and back presses.
        final PopupWindow popupWindow = new PopupWindow(mMenuView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // Anchoring to the header makes the popup drop down below the title bar.
        popupWindow.showAsDropDown(mHeader);
        final TextView yiqiandao_tv = (TextView) mMenuView.findViewById(R.id.yiqiandao_tv);
        final TextView weiqiandao_tv = (TextView) mMenuView.findViewById(R.id.weiqiandao_tv);
        final TextView shezhidian_tv = (TextView) mMenuView.findViewById(R.id.shezhidian_tv);

        // One listener serves all three items. It dismisses the popup, then passes the tapped
        // view's id to changeMapMarkers as the marker mode.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (v.getId() == R.id.yiqiandao_tv) {//已签到
                    signTraceFragment.changeMapMarkers(R.id.yiqiandao_tv);
                } else if (v.getId() == R.id.weiqiandao_tv) {//未签到
                    signTraceFragment.changeMapMarkers(R.id.weiqiandao_tv);
                }else if (v.getId() == R.id.shezhidian_tv) {//设置点
                    signTraceFragment.changeMapMarkers(R.id.shezhidian_tv);
                }
                // The next button is disabled after any item tap, so the popup cannot be reopened
                // until setHeaderLastButtongEnable(true) is called.
                mHeader.setButtonNextEnabled(false);
            }
        };

        // Taps on the popup's root view outside the three items only dismiss the popup.
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        yiqiandao_tv.setOnClickListener(onClickListener);
        weiqiandao_tv.setOnClickListener(onClickListener);
        shezhidian_tv.setOnClickListener(onClickListener);
    }


    /**
     * 根据当前日期加减天数
     * @param i
     */
    private Calendar parseDate(int i){
        // The base is the current time. If currentDate fails to parse, add is skipped because it
        // sits inside the try, so the current moment is returned unchanged.
        Calendar cal = Calendar.getInstance();
        try {
            Date d = DATE_TIME.parse(currentDate);
            cal.setTime(d);
            cal.add(Calendar.DAY_OF_MONTH,i);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }
}
