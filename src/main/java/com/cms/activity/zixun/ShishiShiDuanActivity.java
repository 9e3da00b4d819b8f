/*
 * Lets the user pick one or more consultation time slots for the coming week and returns the
 * choice to the caller. onCreate fixes a date range from today to seven days ahead and hands it to
 * LoadConfigTask; initEvent chains three loads in order, corp config, then teacher config, then
 * teacher slots, and only after the last one fills the price tip and attaches ShiduanView. Each
 * tap on the view rebuilds the summary and total in showTip, and the OK button packs the selected
 * slots, times, unit, price, count and displayed total into the result Intent.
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
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.zixun.bean.CorpConfigDataBean;
import com.cms.activity.zixun.bean.TeachConfigDataBean;
import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * @Description:实时时段
 */

public class ShishiShiDuanActivity extends BaseFragmentActivity {
    private String tag = ShishiShiDuanActivity.class.getSimpleName();

    /**
     * Formats the month-and-day part shown in the selection summary.
     */
    private SimpleDateFormat MONTTH_DAY = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    private int userid;

    private UIHeaderBarView mHeader;
    FrameLayout container_ll;
    TextView zongjie_tv;
    TextView okbtn;

    private CorpConfigDataBean corpConfigDataBean;
    private LoadConfigTask loadConfigTask;

    private ShiduanView shiduanView;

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
    /**
     * Time string from the caller, given to the view's setSelectTime before any data loads.
     */
    private String shiduan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shishishiduan);
        Intent i = getIntent();
        userid = i.getIntExtra("userid", 0);
        shiduan = i.getStringExtra("shiduan");
        beginDate = Calendar.getInstance();
        String beginTime = Util.DATE_FORMAT_DATE.format(beginDate.getTime());
        endDate = Calendar.getInstance();
        // Setting DAY_OF_MONTH past the month's end relies on Calendar's lenient rollover: day 28
        // plus 7 gives 35, which carries into the following month.
        endDate.set(Calendar.DAY_OF_MONTH, endDate.get(Calendar.DAY_OF_MONTH) + 7);
        Date date = endDate.getTime();
        String endTime = Util.DATE_FORMAT_DATE.format(date.getTime());
        // These begin and end strings bound the period LoadConfigTask uses for its requests.
        loadConfigTask = new LoadConfigTask(this, beginTime, endTime, userid);
        initView();
        initEvent();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
        container_ll = (FrameLayout) findViewById(R.id.container_ll);
        zongjie_tv = (TextView) findViewById(R.id.zongjie_tv);
        okbtn = (TextView) findViewById(R.id.okbtn);
        shiduanView = new ShiduanView(this);
        shiduanView.setSelectTime(shiduan);
        shiduanView.setmEventClickListener(new ShiduanView.EventClickListener() {
            @Override
            public void onEventClick(List<ShiduanView.EventRect> selRects, ShiduanView.EventRect eventRect, float x, float y) {
                // Every tap passes the view's full current selection, so the summary and total are
                // rebuilt from scratch each time.
                showTip(selRects, eventRect);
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
                ShishiShiDuanActivity.this.finish();
                ShishiShiDuanActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
            }

            @Override
            public void onButtonNextClick(View button) {

            }

            @Override
            public void onButtonLastClick(View button) {

            }
        });
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                List<ShiduanView.EventRect> list = shiduanView.getSelected();
                // With no selection nothing is returned and the screen stays open; a toast asks
                // for a slot.
                if (list != null&& list.size()>0) {
                    // The day comes from the first selected rect only; getOriDate turns the view's
                    // Y label back into the date string.
                    String BespeakDay = shiduanView.getOriDate(list.get(0).yDate);
                    StringBuffer sb = new StringBuffer();
                    for (ShiduanView.EventRect er : list) {
                        sb.append(er.data.getSlotConfigId()).append(",");
                    }
                    // Ids are joined with commas and the trailing comma removed, so ids 11 and 12
                    // give "11,12".
                    if (sb.length() > 0) {
                        sb.setLength(sb.length() - 1);
                    }
                    String SlotConfigIds = sb.toString();
                    // Start time is taken from the first selected rect and end time from the last,
                    // so the range depends on the list being in time order.
                    int StartTime = list.get(0).data.getStartTime();
                    int EndTime = list.get(list.size() -1).data.getEndTime();
                    String StartTimeStr = list.get(0).data.getStartTimeStr();
                    String EndTimeStr = list.get(list.size() -1).data.getEndTimeStr();

                    i.putExtra("bespeakDay", BespeakDay);
                    i.putExtra("slotConfigIds", SlotConfigIds);
                    i.putExtra("startTime", StartTime);
                    i.putExtra("endTime", EndTime);
                    i.putExtra("startTimeStr", StartTimeStr);
                    i.putExtra("endTimeStr", EndTimeStr);
                    // Unit is the slot length from the corp config and price the teacher's raw
                    // per-slot money, 0 when unset; both config beans are read here.
                    i.putExtra("unit", corpConfigDataBean.getConfig().getSlots());
                    Integer sm = teachConfigDataBean.getTeacherConfig().getSlotMoney();
                    i.putExtra("price", sm == null ? 0 : sm);
                    i.putExtra("number",list.size());
                    // Money is parsed from the total label, which showTip sets to the formatted
                    // sum and the delete icon resets to "0".
                    i.putExtra("money", Float.parseFloat(zongjie_tv.getText().toString()));
                    setResult(RESULT_OK, i);
                    ShishiShiDuanActivity.this.finish();
                } else {
                    Toast.makeText(ShishiShiDuanActivity.this, "请选择咨询时段", Toast.LENGTH_SHORT).show();
                }
            }
        });
        loadConfigTask.setOnLoadCorpConfigFinishListener(new LoadConfigTask.OnLoadCorpConfigFinishListener() {
            @Override
            public void onLoadCorpConfigFinish(CorpConfigDataBean dataBean) {
                // Each completion callback starts the next load, so teacher config and slots are
                // requested only after the previous step finishes.
                corpConfigDataBean = dataBean;
                loadConfigTask.loadTeacherConfig();
            }
        });
        loadConfigTask.setOnLoadTeacheConfigFinishListener(new LoadConfigTask.OnLoadTeacheConfigFinishListener() {
            @Override
            public void onLoadTeacherConfigFinish(TeachConfigDataBean dataBean) {
                teachConfigDataBean = dataBean;
                loadConfigTask.loadTeacherSlot();
            }
        });
        loadConfigTask.setOnloadTeacherSlotFinishListener(new LoadConfigTask.OnloadTeacherSlotFinishListener() {
            @Override
            public void onloadTeacherSlotFinish(TeachSlotDataBean dataBean) {
                teachSlotDataBean = dataBean;
                // Both UI steps wait for the last load in the chain; initShijianDuanView checks
                // each bean for null before using it.
                initViewValue();
                initShijianDuanView();
            }
        });
        // Starts the chain; the listeners are set before this call so each is in place when its
        // step completes.
        loadConfigTask.loadCorpConfig();

        selectdel_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_info_ll.setVisibility(View.GONE);
                // Clearing the selection and zeroing the total keeps the money sent by the OK
                // button in step with an empty selection.
                shiduanView.clearSelected();
                zongjie_tv.setText("0");
            }
        });
    }

    private void initViewValue() {
        loading_progressbar.setVisibility(View.GONE);
        if (corpConfigDataBean != null && teachConfigDataBean != null) {
            // Slot money is stored in hundredths and divided by 100, so 1500 becomes 15.0 before
            // fromatNumber formats it with 2; null counts as 0.
            float m = (teachConfigDataBean.getTeacherConfig().getSlotMoney()==null?0:teachConfigDataBean.getTeacherConfig().getSlotMoney()) * 1.0f / 100.0f;
            String money = Util.fromatNumber(m, 2);
            int slotf = corpConfigDataBean.getConfig().getSlots();
            String str = "实时互动咨询：收费标准" + money + "元/" + slotf + "分钟";
            // A zero or negative rate replaces the price text with the free-of-charge message.
            if (m<=0) {
                str = "实时互动咨询：免费";
            }
            tip_tv.setText(str);
        }


    }


    private void initShijianDuanView() {
        // The Y rows span beginDate to endDate, the same range given to LoadConfigTask.
        shiduanView.setYDatas(beginDate, endDate);

        if (corpConfigDataBean != null) {
            shiduanView.setRectMinite(corpConfigDataBean.getConfig().getSlots());
            shiduanView.setRectSpliteMinite(corpConfigDataBean.getConfig().getSpaces());
            shiduanView.setXTimes(corpConfigDataBean.getConfig().getStartTime(), corpConfigDataBean.getConfig().getEndTime());
        }
        if (teachConfigDataBean != null) {
            // A null bespeak minute count is passed to the view as 0.
            Integer bespeakMinute = teachConfigDataBean.getTeacherConfig().getBespeakMinute();
            shiduanView.setBespeakMinute(bespeakMinute == null ? 0 : bespeakMinute);
        }

        if (teachSlotDataBean != null) {
            shiduanView.setTeacherSlotList(teachSlotDataBean.getSlotList());
        }
        // The view is attached only now, after the axis, config values and slots are set.
        container_ll.addView(shiduanView);
        shiduanView.invalidate();

    }


    private void showTip(List<ShiduanView.EventRect> selRects, ShiduanView.EventRect eventRect) {
        select_info_ll.setVisibility(View.VISIBLE);
        // With a selection the summary names the tapped rect's day and the span from the first to
        // the last selected rect; an empty list gives the no-booking message with count 0.
        if(selRects.size()>0) {
            String s = selRects.get(0).data.getStartTimeStr();
            String e = selRects.get(selRects.size() - 1).data.getEndTimeStr();
            try {
                // A parse failure is printed and leaves the previous summary text in place.
                Date d = Util.DATE_FORMAT_DATE.parse(shiduanView.getOriDate(eventRect.yDate));
                String t = MONTTH_DAY.format( d);
                String str = "已预约" + t + s + "-" + e + "的实时咨询,共计" + selRects.size() + "个时段";
                selectinfo_tv.setText(str);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }else{
            String str = "无预约的实时咨询,共计" + selRects.size() + "个时段";
            selectinfo_tv.setText(str);
        }
        if(teachConfigDataBean != null){
            int i = 0;
            if(teachConfigDataBean.getTeacherConfig().getSlotMoney()!= null){
                i = teachConfigDataBean.getTeacherConfig().getSlotMoney();
            }
            // Total is count times per-slot money over 100: three slots at 1500 give 4500 / 100 =
            // 45.0, then formatted by fromatNumber with 2.
            String money = Util.fromatNumber(selRects.size() * i * 1.0f / 100.0f,2);
            zongjie_tv.setText(money);
        }

    }

}
