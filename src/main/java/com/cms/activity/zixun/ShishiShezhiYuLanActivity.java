/*
 * Shows a read-only preview of consultation time slots passed in through the Intent. onCreate
 * reads the user id, the start and end strings, the manner code and a list of RiqilistBean, copies
 * each bean's slot into SlotList, builds the ShiduanYuLanView, then asks LoadConfigTask for the
 * corp config. Only when that load finishes is the view set up and attached: setYDatas labels the
 * Y axis and slot days according to manner, the config supplies slot length, spacing and X time
 * range, and SlotList is handed to the view. The view's click listener does nothing, so slots are
 * shown but cannot be selected.
 */
package com.cms.activity.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.CorpConfigDataBean;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 * @Description:资讯
 */

public class ShishiShezhiYuLanActivity extends BaseFragmentActivity {
    private String tag = ShishiShezhiYuLanActivity.class.getSimpleName();


    private int userid;

    private UIHeaderBarView mHeader;
    FrameLayout container_ll;
    TextView zongjie_tv;
    TextView okbtn;

    private CorpConfigDataBean corpConfigDataBean;
    private LoadConfigTask loadConfigTask;

    private ShiduanYuLanView shiduanView;

    private String starttime;
    private String endtime;
    private int manner;
    /**
     * Slot-by-date beans from the caller; initData copies their slots into SlotList, and manner 4
     * reads them again to add more copies.
     */
    private ArrayList<ZiXunRiqiliebiao.RiqilistBean> riqilistBeans;

    private float totalMoney;
    private TextView selectinfo_tv;
    private ImageView selectdel_iv;
    private LinearLayout select_info_ll;

    private TextView tip_tv;
    private ProgressBar loading_progressbar;

    private TeachConfigDataBean teachConfigDataBean;
    private TeachSlotDataBean teachSlotDataBean;

    private Calendar beginDate;
    private Calendar endDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shishishiduan_yulan);
        Intent i = getIntent();
        userid = i.getIntExtra("userid", 0);
        starttime = i.getStringExtra("starttime");
        endtime = i.getStringExtra("endtime");
        manner = i.getIntExtra("manner", -1);
        riqilistBeans = (ArrayList<ZiXunRiqiliebiao.RiqilistBean>) i.getSerializableExtra("riqilistBeans");
        // initData runs before the view exists because it only fills SlotList; setYDatas needs
        // both SlotList and shiduanView, which is why it waits for the config callback.
        initData();
        // Begin and end times are null because this screen loads only the corp config, never the
        // teacher config or teacher slots.
        loadConfigTask = new LoadConfigTask(this, null, null, userid);
        initView();
        initEvent();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (riqilistBeans != null) {
            for (ZiXunRiqiliebiao.RiqilistBean rb : riqilistBeans) {
                SlotList.add(rb.slot);
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        container_ll = (FrameLayout) findViewById(R.id.container_ll);
        zongjie_tv = (TextView) findViewById(R.id.zongjie_tv);
        okbtn = (TextView) findViewById(R.id.okbtn);
        shiduanView = new ShiduanYuLanView(this);
        shiduanView.setmEventClickListener(new ShiduanYuLanView.EventClickListener() {
            @Override
            public void onEventClick(List<ShiduanYuLanView.EventRect> selEventRects, ShiduanYuLanView.EventRect currEventRect, float cx, float cy) {

            }

        });
        selectinfo_tv = (TextView) findViewById(R.id.selectinfo_tv);
        selectdel_iv = (ImageView) findViewById(R.id.selectdel_iv);
        select_info_ll = (LinearLayout) findViewById(R.id.select_info_ll);
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);

    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

            @Override
            public void onButtonPrevClick(View button) {
                ShishiShezhiYuLanActivity.this.finish();
                ShishiShezhiYuLanActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View button) {

            }

            @Override
            public void onButtonLastClick(View button) {

            }
        });
        loadConfigTask.setOnLoadCorpConfigFinishListener(new LoadConfigTask.OnLoadCorpConfigFinishListener() {
            @Override
            public void onLoadCorpConfigFinish(CorpConfigDataBean dataBean) {
                // Runs when the corp config load completes; the progress bar hides and the grid is
                // built only now, so nothing is drawn until the config arrives.
                corpConfigDataBean = dataBean;
                loading_progressbar.setVisibility(View.GONE);
                initShijianDuanView();
            }
        });

        loadConfigTask.loadCorpConfig();

    }


    private void initShijianDuanView() {
        setYDatas(manner, starttime, endtime);

        // With a null config the view keeps its own defaults for slot minutes, spacing and X
        // range.
        if (corpConfigDataBean != null) {
            shiduanView.setRectMinite(corpConfigDataBean.getConfig().getSlots());
            shiduanView.setRectSpliteMinite(corpConfigDataBean.getConfig().getSpaces());
            shiduanView.setXTimes(corpConfigDataBean.getConfig().getStartTime(), corpConfigDataBean.getConfig().getEndTime());
        }
        shiduanView.setTeacherSlotList(SlotList);
        // The view joins the container only here, after its axis and slots are set.
        container_ll.addView(shiduanView);
        shiduanView.invalidate();
    }

    /**
     * 设置时段Y轴
     *
     * @param manage
     * @param starttime
     * @param endtime
     */
    public void setYDatas(int manage, String starttime, String endtime) {
        // Manner 2: one label per slot for up to seven slots, each label the next calendar day
        // after starttime.
        if (manage == 2) {
            String[] weekDays ={"周一","周二","周三","周四","周五","周六","周日"};
            shiduanView.setY(weekDays);
            int i = 0;
            Calendar cal = Calendar.getInstance();
            try {
                // If starttime is null or fails to parse, the exception is printed and cal keeps
                // the current time, so labels count from tomorrow.
                cal.setTime(Util.DATE_FORMAT_DATE.parse(starttime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (TeachSlotDataBean.Slot item : SlotList) {
                if (i < 7) {
                    try {
                        // The day is added before formatting, so the first label is the day after
                        // starttime: a starttime on day 10 gives labels for days 11 to 17. Slots
                        // past the seventh keep their old day string.
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        weekDays[i] = shiduanView.DATE_FORMAT.format(cal.getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    item.setSlotDayStr(weekDays[i++]);
                }

            }
        } else if (manage == 4) {
            // Manner 4: seven consecutive day labels starting the day after starttime, used as the
            // Y rows.
            String[] weekDays = new String[7];
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(Util.DATE_FORMAT_DATE.parse(starttime));
                for (int i = 0; i < 7; i++) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    weekDays[i] = shiduanView.DATE_FORMAT.format(cal.getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            shiduanView.setY(weekDays);

            // SlotList already holds each bean's slot from initData; this adds six fresh copies of
            // every bean's slot, so a single bean yields seven slots, one per day label.
            for (int j = 0; j < 6; j++) {
                for (ZiXunRiqiliebiao.RiqilistBean rb : riqilistBeans) {
                    TeachSlotDataBean.Slot slot = new TeachSlotDataBean.Slot();
                    slot.setSlotDay(rb.slot.getSlotDay());
                    slot.setSlots(rb.slot.getSlots());
                    slot.setSlotDayStr(rb.slot.getSlotDayStr());
                    slot.setBespeaks(rb.slot.getBespeaks());
                    slot.setIndex(rb.slot.getIndex());
                    SlotList.add(slot);
                }
            }
            // Labels are assigned by list position: with one bean, slot 0 is the original and
            // slots 1 to 6 the copies, labelled with days 1 to 7.
            int dayPosition = 0;
            for (TeachSlotDataBean.Slot item : SlotList) {
                item.setSlotDayStr(weekDays[dayPosition++]);
            }


        } else if (manage == 3) {
            // Manner 3: the Y axis lists the slots' own days in slot order, one row per slot.
            try {
                List<String> ydates = new ArrayList<>();
                for (TeachSlotDataBean.Slot item : SlotList) {
                    String slotDayStr = item.getSlotDayStr();
                    // A day string longer than the pattern "yyyy-MM-dd" is cut to its first ten
                    // characters so the date-only format can parse it, dropping any time part.
                    if (slotDayStr != null && slotDayStr.length() > "yyyy-MM-dd".length()) {
                        slotDayStr = slotDayStr.substring(0, "yyyy-MM-dd".length());
                    }
                    // One parse failure jumps to the catch, so later slots keep their old strings
                    // and setY is never called for this manner.
                    Date d = Util.DATE_FORMAT_DATE.parse(slotDayStr);
                    String t = shiduanView.DATE_FORMAT.format(d);
                    item.setSlotDayStr(t);
                    ydates.add(t);
                }
                String[] yDates = ydates.toArray(new String[ydates.size()]);
                shiduanView.setY(yDates);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Instance initialisers run before the constructor body, so this list is already empty and
     * usable in onCreate even though it is declared at the end of the class.
     */
    List<TeachSlotDataBean.Slot> SlotList = new ArrayList<>();

}
