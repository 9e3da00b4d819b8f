/*
 * Shows one week of a month as a seven-column grid inside a ViewFlipper, and moves by one week on
 * a horizontal swipe or on nextWeek/previousWeek. State is kept as year, 1-based month, week of
 * month and that month's week count. caculateCurrentWeek rolls these across month and year ends
 * before each new WeekDateAdapter is built. Each week change builds a fresh grid and adapter,
 * animates to it and drops the old grid, so the flipper holds one child between changes. Touches
 * reach this class through a GestureDetector and the adapter's click listener, and results go out
 * through OnWeekListener.
 */
package com.cms.base.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cms.activity.R;
import com.cms.base.widget.GestureDetectorGridView;

import java.util.Calendar;

/**
 * Acts as its own OnGestureListener, so the GestureDetector it creates sends fling events back to
 * onFling.
 */
public class WeekView extends ViewFlipper implements GestureDetector.OnGestureListener{

    private static String TAG = "WeekView";

    private final String currentDate = "";
    private int daysOfMonth = 0;                // 某月的天数
    private int dayOfWeek = 0;                  // 具体某一天是星期几
    private int weeksOfMonth = 0;

    private WeekDateAdapter dateAdapter;
    private final WeekSpecialCalendar sc = new WeekSpecialCalendar();
    private final Context mContext;

    private boolean isLeapyear = false;         // 是否为闰年
    /**
     * Grid column of the selected day, 0 to 6, or -1 before the first setCalendar; it is kept
     * across week changes so the same weekday column stays selected.
     */
    private int selectPostion = -1;
    private GestureDetectorGridView gridView;
    private TextView tvDate;
    /**
     * Day-of-month strings for the seven cells of the shown week, copied from the current adapter;
     * lookups by day and by position both read it.
     */
    private String[] dayNumbers = new String[7];
    /**
     * currentMonth is 1-based; currentWeek is the week of month and currentWeekNum the number of
     * weeks in currentMonth.
     */
    private int currentYear, currentMonth, currentDay, currentWeek;
    private int currentWeekNum;
    private GestureDetector gestureDetector;

    private Calendar currentCalendar;

    private OnWeekListener onWeekListener;

    private static int jumpWeek = 0;
    private static int jumpMonth = 0;
    private static int jumpYear = 0;

    /**
     * Month last reported to the listener, compared after each week change to decide whether
     * onMonthChange fires.
     */
    private int lastMonth;

    private boolean isStart;

    public enum MonthOrientation {
        MONTH_NEXT, MONTH_PREV
    }

    /**
     * m is a 1-based month and w the week of month after rollover.
     */
    public interface OnWeekListener {

        void onShowNextWeek(int y, int m, int w);

        void onShowPreviousWeek(int y, int m, int w);

        void onMonthChange(MonthOrientation orientation);

        void onDayClicked(Calendar calendar);

        void onDaySelected(Calendar calendar);
    }

    /**
     * Empty implementation, so a caller can override only the callbacks it needs.
     */
    public static class WeekEvent implements OnWeekListener {

        @Override
        public void onShowNextWeek(int y, int m, int w) {
        }

        @Override
        public void onShowPreviousWeek(int y, int m, int w) {
        }

        @Override
        public void onMonthChange(MonthOrientation orientation) {
        }

        @Override
        public void onDayClicked(Calendar calendar) {
        }

        @Override
        public void onDaySelected(Calendar calendar) {
        }
    }

    public WeekView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * The detector must exist before setCalendar, because generateFlipperView hands it to the
     * grid; no listener is set yet, so no onDaySelected fires from here.
     */
    private void init() {
        gestureDetector = new GestureDetector(this);
        currentCalendar = Calendar.getInstance();

        setCalendar(currentCalendar);
    }

    /**
     * Order matters: getCalendarInfo fills the fields that getWeeksOfMonth reads, the week is
     * rolled over before the adapter is built, and dayNumbers must come from the new adapter
     * before getDayInWeekPosition searches it.
     */
    public void setCalendar(Calendar cal) {
        currentCalendar = cal;
        currentYear = cal.get(Calendar.YEAR);
        currentMonth = cal.get(Calendar.MONTH) + 1; // 得到当前的月份
        currentDay = cal.get(Calendar.DAY_OF_MONTH);

        this.getCalendarInfo(currentYear,currentMonth);
        this.currentWeekNum = this.getWeeksOfMonth();
        // WEEK_OF_MONTH follows the Calendar's own first-day-of-week and minimal-days settings.
        this.currentWeek = cal.get(Calendar.WEEK_OF_MONTH);
        this.caculateCurrentWeek();

        // Set after rollover, so the first week change compares against the month actually shown.
        lastMonth = currentMonth;

        // selectPostion is still the previous selection here (-1 on the first call); setSeclection
        // below replaces it once the day's column is known.
        this.dateAdapter = new WeekDateAdapter(mContext, this.getResources(), currentYear, currentMonth, currentWeek,currentWeekNum, selectPostion,currentWeek == 1);
        this.dateAdapter.setOnWeekItemClickListener(new WeekDateAdapter.OnWeekItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                onWeekItemClicked(position);
            }
        });

        generateFlipperView();

        this.dayNumbers = this.dateAdapter.getDayNumbers();

        this.gridView.setAdapter(dateAdapter);

        // If the day is not among dayNumbers, position 0 is selected.
        selectPostion = getDayInWeekPosition(currentDay);
        this.dateAdapter.setSeclection(selectPostion);

        // Leaves the new grid as the flipper's only child.
        this.removeAllViews();
        this.addView(gridView, 0);

        if (onWeekListener != null){
            // Uses the column just selected, so the reported date matches the highlighted cell.
            Calendar sCalendar = this.getPositionCalendar(selectPostion);
            onWeekListener.onDaySelected(sCalendar);
        }
    }

    public Calendar getCalendar() {
        return currentCalendar;
    }

    public int getYear() {
        return currentYear;
    }

    public int getMonth() {
        return currentMonth;
    }

    public int getDay() {
        return currentDay;
    }

    public int getWeek(){ return this.currentWeek;}

    public void nextWeek() {
        this.onLeftFling(0);
    }

    public void previousWeek() {
        this.onRightFling(0);
    }

    /**
     * Linear search that returns the first matching index, or 0 when no cell matches; for example,
     * cells 29,30,31,1,2,3,4 with day 1 give 3. A cell that is not a number throws
     * NumberFormatException.
     */
    public int getDayInWeekPosition(int day){
        int index = 0;
        for(int i = 0;i < this.dayNumbers.length;i++){
            if(Integer.parseInt(this.dayNumbers[i]) == day){
                index = i;
                break;
            }
        }
        return index;
    }

    // 得到该日历的配置信息
    private void getCalendarInfo(int year, int month) {
        // 返回一个boolean型的变量
        isLeapyear = sc.isLeapYear(year);
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
        dayOfWeek = sc.getWeekdayOfMonth(year, month);
    }

    /**
     * Counts grid rows from the fields set by getCalendarInfo: leading cells (dayOfWeek, or none
     * when it is 7) plus the month's days, divided by 7 and rounded up. Example: 31 days with
     * dayOfWeek 3 give 34, which is 4 full rows plus a partial one, so 5. The result is also
     * stored in weeksOfMonth.
     */
    private int getWeeksOfMonth() {
        int preMonthRelax = 0;
        if (dayOfWeek != 7) {
            preMonthRelax = dayOfWeek;
        }
        if ((daysOfMonth + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7 + 1;
        }
        return weeksOfMonth;
    }

    private int getWhichDayOfWeek(int year, int month) {
        return sc.getWeekdayOfMonth(year, month);
    }

    /**
     * Same count for any year and month without touching daysOfMonth or dayOfWeek, though it does
     * overwrite weeksOfMonth.
     */
    public int getWeeksOfMonth(int year,int month) {
        int preMonthRelax = 0;
        int dayFirst = getWhichDayOfWeek(year, month);
        int days = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        if (dayFirst != 7) {
            preMonthRelax = dayFirst;
        }
        if ((days + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (days + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (days + preMonthRelax) / 7 + 1;
        }
        return weeksOfMonth;
    }

    /**
     * 获得该月最后一天是星期几
     */
    private int getLastDayOfWeek(int year, int month){
        // The third argument is the month's day count, which is also its last day number.
        final int lastDay = sc.getWeekDayOfLastMonth(year, month, sc.getDaysOfMonth(sc.isLeapYear(year), month));

        return lastDay;
    }

    /**
     * Keeps currentWeek inside the shown month's range, rolling the month and year over at either
     * end. A week one past the end becomes week 1 of the next month. A week below 1 becomes the
     * last week of the previous month that is not shared with the following month.
     */
    private void caculateCurrentWeek(){
        // Example: in December with currentWeek 6 and currentWeekNum 5, the month becomes 1, the
        // year goes up by one, the week becomes 1 and the week count is recomputed for January.
        if(this.currentWeek > this.currentWeekNum){
            if (currentMonth + 1 <= 12) {
                currentMonth = currentMonth + 1;
            } else {
                currentMonth = 1;
                currentYear = currentYear + 1;
            }

            currentWeek = 1;
            currentWeekNum = this.getWeeksOfMonth(currentYear, currentMonth);
        }else if(this.currentWeek == this.currentWeekNum){
            if(this.getLastDayOfWeek(currentYear, currentMonth) != 6){
                if (currentMonth + 1 <= 12) {
                    currentMonth = currentMonth + 1;
                } else {
                    currentMonth = 1;
                    currentYear = currentYear + 1;
                }

                currentWeek = 1;
                currentWeekNum = this.getWeeksOfMonth(currentYear, currentMonth);
            }
        }else if(this.currentWeek < 1){
            if (currentMonth - 1 >= 1) {
                currentMonth = currentMonth - 1;
            } else {
                currentMonth = 12;
                currentYear = currentYear - 1;
            }

            currentWeekNum = this.getWeeksOfMonth(currentYear, currentMonth);
            currentWeek = this.getLastDayOfWeek(currentYear, currentMonth) != 6 ? currentWeekNum - 1 : currentWeekNum;
        }

    }

    /**
     * Tap handler given to every adapter: it stores the column so later week changes keep it,
     * redraws the selection and reports the tapped date.
     */
    private void onWeekItemClicked(int position) {
        Log.i(TAG,"day:"+dayNumbers[position]);
        selectPostion = position;
        this.dateAdapter.setSeclection(position);
        this.dateAdapter.notifyDataSetChanged();
        currentCalendar = this.getPositionCalendar(selectPostion);
        if (onWeekListener != null) {
            onWeekListener.onDayClicked(currentCalendar);
        }
    }

    /**
     * Year and month come from the adapter per position, since one week can span two months, while
     * the day comes from dayNumbers. Calendar months are 0-based, so the 1-based month is reduced
     * by one. Fields not set here, such as time of day, keep the values from the moment of the
     * call.
     */
    public Calendar getPositionCalendar(int position){
        final Calendar bCalendar = Calendar.getInstance();
        bCalendar.set(Calendar.YEAR, this.dateAdapter.getCurrentYear(position));
        bCalendar.set(Calendar.MONTH, this.dateAdapter.getCurrentMonth(position)-1);
        bCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayNumbers[position]));
        return bCalendar;
    }

    /**
     * 生成一个GridView
     */
    private void generateFlipperView() {
        // Each call makes a new grid and replaces the gridView field; callers attach the adapter
        // afterwards.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

        gridView = new GestureDetectorGridView(mContext);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setBackgroundColor(Color.WHITE);
        gridView.setDetector(this.gestureDetector);
        // This later call replaces the white background set above.
        gridView.setBackgroundColor(getContext().getResources().getColor(R.color.border));
        // Routes touches on the grid into the shared detector, so swipes over the cells reach
        // onFling.
        gridView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return WeekView.this.gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setLayoutParams(params);
    }

    /**
     * 刷新某一天列表的提醒
     */
    public void refreshTipView(SparseIntArray mTipViews) {
        // Only the current adapter gets the map; adapters built by later week changes are created
        // without it.
        dateAdapter.setmTipViews(mTipViews);
        dateAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
        boolean isFling = false;
        int gvFlag = 0;
        // e1 is the down event. A drop in x of more than 80 pixels is a swipe to the left and
        // shows the next week, and a rise of more than 80 shows the previous week. Smaller moves
        // return false.
        if (e1.getX() - e2.getX() > 80) {
            this.onLeftFling(gvFlag);
            isFling = true;
        } else if (e1.getX() - e2.getX() < -80) {
            this.onRightFling(gvFlag);
            isFling = true;
        }
        return isFling;
    }

    /**
     * Adds the new grid at index gvFlag + 1, shows it with showNext, then removes the old grid at
     * index 0, so one child remains. selectPostion is passed on, so the same weekday column is
     * selected in the new week. The listener is called in this order: onShowNextWeek,
     * onDaySelected, then onMonthChange only when the rolled-over month differs from lastMonth.
     */
    private void onLeftFling(int gvFlag){
        // 创建一个新的gridView
        generateFlipperView();
        currentWeek = currentWeek + 1;
        this.caculateCurrentWeek();

        this.dateAdapter = new WeekDateAdapter(mContext, this.getResources(), this.currentYear, this.currentMonth,this.currentWeek, this.currentWeekNum,this.selectPostion, this.currentWeek == 1);
        this.dateAdapter.setOnWeekItemClickListener(new WeekDateAdapter.OnWeekItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                onWeekItemClicked(position);
            }
        });

        this.dayNumbers = this.dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        addView(gridView, gvFlag + 1);
        this.dateAdapter.setSeclection(selectPostion);
        setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_in));
        setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_left_out));
        this.showNext();
        removeViewAt(0);

        if (onWeekListener != null){
            onWeekListener.onShowNextWeek(currentYear, currentMonth, currentWeek);
            this.currentCalendar = this.getPositionCalendar(selectPostion);
            onWeekListener.onDaySelected(currentCalendar);

            if (lastMonth != currentMonth ){
                lastMonth = currentMonth;
                onWeekListener.onMonthChange(MonthOrientation.MONTH_NEXT);
            }
        }
    }

    /**
     * Mirror of onLeftFling one week back; showPrevious from index 0 wraps to the just-added child
     * at index 1 before the old grid at index 0 is removed.
     */
    private void onRightFling(int gvFlag){
        generateFlipperView();
        currentWeek = currentWeek - 1;
        this.caculateCurrentWeek();

        this.dateAdapter = new WeekDateAdapter(mContext, this.getResources(), this.currentYear, this.currentMonth,this.currentWeek, this.currentWeekNum,this.selectPostion, this.currentWeek == 1);
        this.dateAdapter.setOnWeekItemClickListener(new WeekDateAdapter.OnWeekItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                onWeekItemClicked(position);
            }
        });

        this.dayNumbers = this.dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        addView(gridView, gvFlag + 1);
        this.dateAdapter.setSeclection(selectPostion);
        setInAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_right_in));
        setOutAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_right_out));
        this.showPrevious();
        removeViewAt(0);

        if(onWeekListener != null){
            onWeekListener.onShowPreviousWeek(currentYear, currentMonth, currentWeek);
            this.currentCalendar = this.getPositionCalendar(selectPostion);
            onWeekListener.onDaySelected(currentCalendar);

            if (lastMonth != currentMonth ){
                lastMonth = currentMonth;
                onWeekListener.onMonthChange(MonthOrientation.MONTH_PREV);
            }
        }
    }

    public OnWeekListener getOnWeekListener() {
        return onWeekListener;
    }

    /**
     * A new listener hears nothing about the week already shown until the next setCalendar or week
     * change.
     */
    public void setOnWeekListener(OnWeekListener onWeekListener) {
        this.onWeekListener = onWeekListener;
    }

    /**
     * Returning true on the down event lets the view keep receiving the rest of the gesture, which
     * GestureDetector needs in order to report a fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    /**
     * Touches outside the grid go through the same detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    /**
     * If the superclass throws IllegalArgumentException on detach, flipping is stopped and the
     * exception goes no further.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // 分离时出错则停止翻页
            this.stopFlipping();
        }
    }
}
