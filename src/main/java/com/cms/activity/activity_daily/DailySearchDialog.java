/*
 * Shows a bottom popup for filtering daily reports by people and by a start and end date, then
 * hands the chosen filter to the hosting screen. setDefault stores the initial values. show builds
 * a fresh view each time, fills in the fields and keeps each field's machine value in its view
 * tag: a comma-joined id string on the user field and a Calendar on each date field. Picking
 * people goes through startActivityForResult, so the host activity must pass its results to
 * onActivityResult. The search button reads the fields back, calls the host's onSearch, reports
 * the values to the cache listener and closes the popup.
 */
package com.cms.activity.activity_daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.DialogUtils;
import com.cms.common.Util;
import com.cms.db.model.enums.UserLevel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailySearchDialog {
    /**
     * Request code for the people picker; onActivityResult only reacts to results that carry this
     * code.
     */
    public final static int INTENT_to_selected_users = 1010;// 选人

    /**
     * Used both to write a picked date into a field and to parse that field's text when the picker
     * reopens, so both directions depend on this one pattern.
     */
    public final static SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Cast to Activity to start the picker and to DailyChildSearchActivity on search, so it must
     * be such an activity.
     */
    private Context context;
    private DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>> popupWindow;
    /**
     * Initial values from setDefault, copied into the views on every show; the pickers change only
     * the views, never these fields.
     */
    private String userIds, usernames, sDate, enddate;
    private View contentView;
    private TextView user_et, time_et, endtime_et;
    private Button search_btn;
    /**
     * When 1, the picker is opened with user level 0; any other value limits it to
     * UserLevel.Child.
     */
    public int viewalluser;
    private PersonInfo user;
    /**
     * Optional; when null the search still runs but nothing is told the chosen parameters.
     */
    private OnCacheParamsListener onCacheParamsListener;

    public void setOnCacheParamsListener(OnCacheParamsListener onCacheParamsListener) {
        this.onCacheParamsListener = onCacheParamsListener;
    }

    public DailySearchDialog(Context context) {
        this.context = context;
        popupWindow = new DialogUtils.ViewBottomPopupWindow<DialogUtils.DefaultOnDialogListener<String>>(context);
        popupWindow.setOnDialogListener(new DialogUtils.DefaultOnDialogListener<String>() {});
    }

    public void setDefault(String userIds, String usernames, String sDate, String enddate) {
        this.userIds = userIds;
        this.usernames = usernames;
        this.sDate = sDate;
        this.enddate = enddate;
    }

    /**
     * Returns false without rebuilding while the current view is visible; otherwise it creates a
     * new view, so choices made in an earlier view are lost unless setDefault stored them.
     */
    public boolean show(ViewGroup anchor) {
        if (contentView != null && contentView.getVisibility() == View.VISIBLE)
            return false;

        contentView = popupWindow.createView(anchor, R.layout.activity_daily_search_dialy);
        user_et = (TextView) contentView.findViewById(R.id.user_et);
        time_et = (TextView) contentView.findViewById(R.id.time_et);
        endtime_et = (TextView) contentView.findViewById(R.id.endtime_et);
        search_btn = (Button) contentView.findViewById(R.id.search_btn);
        // The tag holds the ids passed to the picker and to onSearch, while the text holds the
        // names shown.
        user_et.setTag(userIds);
        user_et.setText(usernames);

        time_et.setText(sDate);
        // The default dates are parsed into Calendars so each picker can be bounded by the other;
        // on a parse error the text is still shown, but the tag stays unset and null is passed as
        // that bound.
        if (sDate != null) {
            try {
                Date d = Util.DATE_FORMAT_DATE.parse(sDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                time_et.setTag(cal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        endtime_et.setText(enddate);
        if (enddate != null) {
            try {
                Date d = Util.DATE_FORMAT_DATE.parse(enddate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                endtime_et.setTag(cal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        user_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the ids from the tag, which onActivityResult may have replaced since show.
                String userIds = (String) user_et.getTag();
                Intent intent = new Intent(context, SelectUserNewActivity.class);
                intent.putExtra("ARGUMENTS_USER_IDS", userIds);
                intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
                intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "请选择人员");
                intent.putExtra("ARGUMENTS_USER_LEVEL",
                                viewalluser == 1 ? 0 : UserLevel.Child.toInteger());
                ((Activity) context).startActivityForResult(intent, INTENT_to_selected_users);
                ((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

            }

        });

        time_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog(time_et);
            }

        });

        endtime_et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog(endtime_et);
            }

        });

        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String date = time_et.getText().toString();
                String edate = endtime_et.getText().toString();
                // Both dates are required; the user field may be empty, in which case a null or
                // empty id string is passed on.
                if (!Util.isNullOrEmpty(date) && !Util.isNullOrEmpty(edate)) {
                    String userIds = (String) user_et.getTag();
                    ((DailyChildSearchActivity) context).onSearch(userIds, date, edate);
                    if (onCacheParamsListener != null)
                        onCacheParamsListener.onCacheParams(userIds, user_et.getText().toString(), date, edate);
                    dismiss();
                } else {
                    Toast.makeText(context, "请选择日期", Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (popupWindow != null) {
            popupWindow.show();
        }
        return true;
    }

    /**
     * The parameter shadows the start-date field, so this.time_et is used where the start field
     * itself is meant.
     */
    private void showDateDialog(final TextView time_et) {
        Calendar cal = Calendar.getInstance();
        String currentDate = time_et.getText().toString();
        // Empty or unparsable text leaves the picker on the current date.
        if (!Util.isNullOrEmpty(currentDate)) {
            try {
                Date d = DATE_TIME.parse(currentDate);
                cal.setTime(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        final Calendar currCal = Calendar.getInstance();
        Calendar minCal = null;
        Calendar maxCal = null;
        // The view id tells which field opened the picker, and the other field's Calendar tag
        // supplies the bound.
        if (time_et.getId() == R.id.endtime_et) {
            // the end date may not be earlier than the start date
            minCal = (Calendar) this.time_et.getTag();
        } else if (time_et.getId() == R.id.time_et) {
            // The start picker is capped by the end date's tag; if no end date has been set, null
            // is passed.
            maxCal = (Calendar) endtime_et.getTag();
        }

        DialogUtils.showTaskRequestDatePickerDialog(context, "选择日期", cal, maxCal, minCal, new DialogUtils.DefaultOnDialogListener<Calendar>() {

            @Override
            public void onDialogSubmit(Calendar cal) {
                String dateTime = DATE_TIME.format(cal.getTime());
                // Updating the tag as well as the text lets the opposite field's picker see the
                // new bound.
                time_et.setTag(cal);
                time_et.setText(dateTime);
            }
        });

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case INTENT_to_selected_users:
                    List<PersonInfo> users = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
                    // Ids and names are joined with commas and the last comma is cut off; for
                    // users with ids 3 and 7, the tag becomes 3,7 and the names are listed in the
                    // same order.
                    if (users != null && users.size() > 0) {
                        StringBuffer sbunames = new StringBuffer();
                        StringBuffer sbuids = new StringBuffer();
                        for (PersonInfo p : users) {
                            sbuids.append(p.getUserId()).append(",");
                            sbunames.append(p.getUserName()).append(",");
                        }
                        sbunames.setLength(sbunames.length() - 1);
                        sbuids.setLength(sbuids.length() - 1);
                        user_et.setText(sbunames.toString());
                        user_et.setTag(sbuids.toString());
                    } else {
                        // An empty selection clears both, so a later search passes a null id
                        // string.
                        user_et.setText(null);
                        user_et.setTag(null);
                    }
                    break;
            }
        }
    }



    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return (popupWindow != null) ? popupWindow.isShowing() : false;
    }

    public static interface OnDoSearchListener {
        void onSearch(String strs1, String strs2, String enddate);
    }

    public static interface OnCacheParamsListener {
        void onCacheParams(String userIds, String usernames, String date, String endtime);
    }
}
