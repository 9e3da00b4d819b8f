/*
 * Lets the user pick a start and end date and shows, for each day in that range, the slot schedule
 * loaded by LoadShishiConfigSlotsTask. onCreate reads Slots, Spaces and optional start and end
 * strings from the arguments. onViewCreated turns those strings into dates, defaulting to today
 * and to seven days later, and initView builds the ZiXunRiqiliebiao picker and starts the first
 * load. Each date change reruns getDayandWeeks, which rejects a start that is not before the end,
 * loads the slots and replaces the picker's list. onActivityResult updates a single row when
 * another activity returns a slot for it.
 */
package com.cms.activity.zixun.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.zixun.LoadConfigTask;
import com.cms.activity.zixun.ZiXunRiqiliebiao;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnTianSheZhiFragment extends Fragment {
    /**
     * Per-fragment formatters for a row's month/day text and its short weekday name, both in the
     * device's default locale.
     */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd", Locale.getDefault());
    SimpleDateFormat WEEK = new SimpleDateFormat("EEE", Locale.getDefault());
    private LoadShishiConfigSlotsTask loadShishiConfigSlotsTask;
    private int iuserid;
    private TextView riqixuanze_tv;
    ZiXunRiqiliebiao riqiliebiaoView;
    LinearLayout riqucontainer_ll;

    /**
     * Their sum is the divisor getContent uses when counting priced periods in each slot item.
     */
    private int Slots;
    private int Spaces;
    private String startTime;
    private String endTime;
    private String str_startTime;
    private String str_endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iuserid = XmppManager.getInstance().getUserId();
        // getArguments must be non-null here, since the reads below use it without a check; a
        // missing int key reads as 0.
        Bundle b = getArguments();
        Slots = b.getInt("Slots");
        Spaces = b.getInt("Spaces");
        str_startTime = b.getString("startTime");
        str_endTime = b.getString("endTime");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zixun_shishi_anyue, null);
        riqixuanze_tv = (TextView) v.findViewById(R.id.riqixuanze_tv);
        riqucontainer_ll = (LinearLayout) v.findViewById(R.id.riqucontainer_ll);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Calendar cal = Calendar.getInstance();
        if (TextUtils.isEmpty(str_startTime)) {
            startTime = Util.DATE_FORMAT_DATE.format(cal.getTime());
        } else {
            //如果以空格里面有2个时间需要处理03-26 08:00到03-26 00:00这种时间的长度大于03-26 的长度，需要截取前面的时间
            String start[] = {str_startTime};
            if (str_startTime.contains(" ")) {
                start = str_startTime.split(" ");
            }
            startTime = start[0];
        }
        // A missing end defaults to seven days after today, while a missing start defaults to
        // today.
        if (TextUtils.isEmpty(str_endTime)) {
            Calendar cal7 = Calendar.getInstance();
            cal7.add(Calendar.DATE, 7);
            endTime = Util.DATE_FORMAT_DATE.format(cal7.getTime());
        } else {
            String end[] = {str_endTime};
            if (str_endTime.contains(" ")) {
                end = str_endTime.split(" ");
            }
            endTime = end[0];
        }
        initView();
    }

    private void initView() {
        riqiliebiaoView = new ZiXunRiqiliebiao(this, getActivity(), riqucontainer_ll, 3);
        // Each date pick stores the new formatted date, updates the picker, then reloads slots for
        // the whole new range.
        riqiliebiaoView.setOnDateSelectedListener(new ZiXunRiqiliebiao.OnDateSelectedListener() {
            @Override
            public void onStartDateSelected(Calendar sc) {
                if (sc != null) {
                    String start = Util.DATE_FORMAT_DATE.format(sc.getTime());
                    startTime = start;
                    riqiliebiaoView.setStartDate(sc);

                    getDayandWeeks(startTime, endTime);
                }
            }

            @Override
            public void onEndDateSelected(Calendar sc) {
                if (sc != null) {
                    String end = Util.DATE_FORMAT_DATE.format(sc.getTime());
                    endTime = end;
                    riqiliebiaoView.setEndDate(sc);
                    getDayandWeeks(startTime, endTime);
                }
            }
        });
        View view = riqiliebiaoView.init();
        riqucontainer_ll.addView(view);
        riqiliebiaoView.setDates(startTime, endTime);

        // First load, for the default or argument-supplied range.
        getDayandWeeks(startTime, endTime);
    }

    /**
     * Usable only after onViewCreated, since riqiliebiaoView is created in initView.
     */
    public List<ZiXunRiqiliebiao.RiqilistBean> getListRiqilistBean() {
        return riqiliebiaoView.getList();
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZiXunRiqiliebiao.RiqilistBean rb;
        // Only RESULT_OK with a position other than -1 changes a row: the returned slot replaces
        // that row's slot, and its content text is rebuilt from the new slot items before
        // relayout.
        if (resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            if (position != -1) {
                final TeachSlotDataBean.Slot slot = (TeachSlotDataBean.Slot) data.getSerializableExtra("slot");
                rb = riqiliebiaoView.getItem(position);
                rb.slot = slot;
                rb.content = getContent(slot.getSlots());
                riqiliebiaoView.relayout();
            }
        }
    }

    /**
     * If the start is not strictly before the end, it shows a toast and loads nothing. If either
     * date fails to parse, the exception is only printed and the load still runs. Otherwise a new
     * task is started, and its callback replaces the picker's whole list.
     */
    private void getDayandWeeks(String starttime, String endtime) {
        try {
            Calendar s = Calendar.getInstance();
            Date st = Util.DATE_FORMAT_DATE.parse(starttime);
            s.setTime(st);
            Calendar s1 = Calendar.getInstance();
            Date st1 = Util.DATE_FORMAT_DATE.parse(endtime);
            s1.setTime(st1);

            if (s.getTimeInMillis() >= s1.getTimeInMillis()) {
                Toast.makeText(getActivity(), "开始日期不能大于等于结束日期!", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadShishiConfigSlotsTask = new LoadShishiConfigSlotsTask(getActivity(), starttime, endtime,3);
        loadShishiConfigSlotsTask.setOnloadTeacherSlotFinishListener(new LoadConfigTask.OnloadTeacherSlotFinishListener() {
            @Override
            public void onloadTeacherSlotFinish(TeachSlotDataBean teachSlotDataBean) {
                // A null result leaves the list already in the picker unchanged.
                if (teachSlotDataBean != null) {
                    List<ZiXunRiqiliebiao.RiqilistBean> rs = new ArrayList<>();

                    List<TeachSlotDataBean.Slot> slotList = teachSlotDataBean.getSlotList();
                    if (slotList != null) {
                        for (final TeachSlotDataBean.Slot slot : slotList) {
                            String slotDayStr = slot.getSlotDayStr();
                            // Day strings longer than ten characters are cut to the "yyyy-MM-dd"
                            // length, so a value that carries a time part still parses.
                            if (slotDayStr != null && (slotDayStr.length() > "yyyy-MM-dd".length())) {
                                slotDayStr = slotDayStr.substring(0, "yyyy-MM-dd".length());
                            }
                            ZiXunRiqiliebiao.RiqilistBean rb = new ZiXunRiqiliebiao.RiqilistBean();
                            try {
                                Date d = Util.DATE_FORMAT_DATE.parse(slotDayStr);
                                rb.date = DATE_FORMAT.format(d);
                                rb.week = WEEK.format(d);
                                rb.slot = slot;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            List<TeachSlotDataBean.Slot.SlotItem> slotItems = slot.getSlots();
                            rb.content = getContent(slotItems);

                            rs.add(rb);
                        }
                    }


                    // Replaces the picker's rows with the new list, so rows from the previous
                    // range are dropped.
                    riqiliebiaoView.setList(rs);
                }
            }
        });
        loadShishiConfigSlotsTask.loadSlots();
    }

    /**
     * Builds one entry per item, "start-end共计(c个计价时段)" followed by a tab, where c is the item's
     * end minus start divided by Slots plus Spaces using integer division. For example, end 600,
     * start 480, Slots 45 and Spaces 15 give 120 / 60 = 2, and a span of 130 still gives 2. A null
     * or empty list yields an empty string.
     */
    private String getContent(List<TeachSlotDataBean.Slot.SlotItem> slotItems) {
        StringBuffer sb = new StringBuffer();
        if (slotItems != null) {
            for (TeachSlotDataBean.Slot.SlotItem item : slotItems) {
                StringBuffer temp = new StringBuffer();
                String t = item.getStartTimeStr() + "-" + item.getEndTimeStr();
                int difm = item.getEndTime() - item.getStartTime();
                int sp = (Slots + Spaces);
                // Avoids division by zero when both values are 0, which is also the result when
                // the arguments lacked those keys.
                if (sp == 0) {
                    sp = 1;
                }
                int c = difm / sp;
                t += "共计(" + c + "个计价时段)";
                temp.append(t);
                sb.append(temp).append("\t");

            }
        }
        return sb.toString();
    }
}
