/*
 * Lists calendar plans, each row showing the subject with its client's icon and a start and end
 * line. fillView parses the stored start and end strings in the "yyyy-MM-dd HH:mm:ss" pattern into
 * Calendars. It then picks between two layouts. All-day or same-day plans show the date once and a
 * time range; others show full date and time on both lines. getItemId returns the plan id.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.db.model.CalendarPlanInfoImpl;
import com.cms.xmpp.packet.model.CalendarPlanInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PlanAdapter extends BaseAdapter<PlanAdapter.PlanItemInfo, PlanAdapter.PlanHolder> {
    /**
     * Date with weekday name in the default locale, used for the date part of both lines.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日 EEEE", Locale.getDefault());
    private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat commonformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * One row's data: times are strings in commonformat's pattern, and isallday is 1 for all-day
     * plans; the local or remote record supplies the client icon.
     */
    public static class PlanItemInfo {
        public long planid;
        public String subject;
        public String starttime;
        public String endtime;
        public int isallday;
        public CalendarPlanInfo info_remote;
        public CalendarPlanInfoImpl info_local;
    }

    class PlanHolder {
        public TextView textview_plan_endtime;
        public TextView textview_plan_starttime;
        public TextView textview_plan_subject;
    }

    public PlanAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        PlanItemInfo obj = getItem(position);
        // Row ids are plan ids rather than positions.
        return obj.planid;
    }

    @Override
    protected View getView(int position) {
        View view = mInflater.inflate(R.layout.activity_daily_and_plan_planitem, null);
        PlanHolder holder = new PlanHolder();
        holder.textview_plan_endtime = (TextView) view.findViewById(R.id.textview_plan_endtime);
        holder.textview_plan_starttime = (TextView) view.findViewById(R.id.textview_plan_starttime);
        holder.textview_plan_subject = (TextView) view.findViewById(R.id.textview_plan_subject);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void fillView(PlanHolder holder, PlanItemInfo obj, int position) {
        holder.textview_plan_subject.setText("《" + obj.subject + "》");
        // The local record is preferred over the remote one; without either, any icon left from a
        // reused row is cleared.
        if (obj.info_local != null)
            holder.textview_plan_subject.setCompoundDrawables(getClientIcon(obj.info_local.getClient()), null, null, null);
        else if (obj.info_remote != null)
            holder.textview_plan_subject.setCompoundDrawables(getClientIcon(obj.info_remote.getClient()), null, null, null);
        else
            holder.textview_plan_subject.setCompoundDrawables(null, null, null, null);

        // An unparseable string prints a stack trace and leaves that Calendar at the current time.
        Calendar beginTime = toCalendar(obj.starttime);
        Calendar endTime = toCalendar(obj.endtime);
        StringBuilder sbStart = new StringBuilder();
        StringBuilder sbEnd = new StringBuilder();
        // A plan from 09:00 to 10:30 on one day gets the date on the first line and "09:00 -
        // 10:30" on the second.
        if (obj.isallday == 1 || isSameDay(beginTime, endTime)) {
            sbStart.append(formatDate.format(beginTime.getTime()));
            // All-day plans always show 00:00 - 23:59, whatever times are stored.
            if (obj.isallday == 1)
                sbEnd.append("00:00 - 23:59");
            else {
                sbEnd.append(formatTime.format(beginTime.getTime()));
                sbEnd.append(" - ");
                sbEnd.append(formatTime.format(endTime.getTime()));
            }
        } else {
            // On different days each line gets its own prefix plus full date and time.
            sbStart.append("开始:");
            sbStart.append(formatDate.format(beginTime.getTime()));
            sbStart.append(" ");
            sbStart.append(formatTime.format(beginTime.getTime()));
            sbEnd.append("结束:");
            sbEnd.append(formatDate.format(endTime.getTime()));
            sbEnd.append(" ");
            sbEnd.append(formatTime.format(endTime.getTime()));
        }

        holder.textview_plan_starttime.setText(sbStart);
        holder.textview_plan_endtime.setText(sbEnd);
    }

    private Calendar toCalendar(String str) {
        Calendar cal = Calendar.getInstance();
        try {
            Date d = commonformat.parse(str);
            cal.setTime(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Compares calendar year, month and day-of-month fields in the default time zone, ignoring
        // the time of day.
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH));
    }
}
