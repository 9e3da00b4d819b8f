/*
 * Shows a date and time picker made of five vertical wheels (year, month, day, hour, minute) that
 * all read and write one shared Calendar, kept between a minimum and a maximum Calendar.
 * Construction inflates the layout, reads the show-hour, show-minute and split-line flags, sets
 * the default range, then finds the views, builds one adapter per wheel over the same three
 * Calendar objects, and attaches listeners. When a wheel turns, its listener writes that field
 * into the shared Calendar, pulls it back into range, and moves the wheels below it to match.
 * Callers read the result through getCalendar and can change the range, the value and which wheels
 * are visible.
 */
package com.cms.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.calendar.WeekSpecialCalendar;
import com.cms.base.widget.datepicker.DayAdapter;
import com.cms.base.widget.datepicker.HourAdapter;
import com.cms.base.widget.datepicker.MinuteAdapter;
import com.cms.base.widget.datepicker.MonthAdapter;
import com.cms.base.widget.datepicker.YearAdapter;
import com.cms.base.widget.spinnerwheel.AbstractWheel;
import com.cms.base.widget.spinnerwheel.OnWheelChangedListener;
import com.cms.base.widget.spinnerwheel.WheelVerticalView;

import java.util.Calendar;

/**
 * 仿IOS时间选择控件 <br>
 * 可自定义时间范围，精确到分，年月日时分<br>
 * 可简化为年月日控件<br>
 */
public class UIDatePickerView extends LinearLayout {

    private final Context context;
    private Calendar calendar;// 选择的时间,用于取值
    /**
     * Inclusive upper bound for the selection; every wheel listener clamps the selection to it
     * with after().
     */
    private Calendar maxCalendar;
    /**
     * Inclusive lower bound for the selection; listeners clamp to it with before().
     */
    private Calendar minCalendar;

    /**
     * Each adapter is built in initData over the same selection and bound objects, so the fields
     * above must be mutated in place, not replaced, for the adapters to see the change.
     */
    private YearAdapter mAdapterYear;
    private MonthAdapter mAdapterMonth;
    private DayAdapter mAdapterDay;
    private HourAdapter mAdapterHour;
    private MinuteAdapter mAdapterMinute;

    private WheelVerticalView mWheelYear;
    private WheelVerticalView mWheelMonth;
    private WheelVerticalView mWheelDay;
    private WheelVerticalView mWheelHour;
    private WheelVerticalView mWheelMinute;
    private TextView hmColonTv;
    private ImageView splitLineIv;

    /**
     * Defaults apply when no attributes are given; the constructor overwrites them from the styled
     * attributes before initContext uses them for visibility.
     */
    private boolean showHour = true;
    private boolean showMin = true;
    private boolean showSplitLine = true;

    private LinearLayout date_ll;
    private LinearLayout time_ll;

    public UIDatePickerView(Context context) {
        this(context, null);
    }

    public UIDatePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only calls super and stores the context: nothing is inflated and the calendars, wheels and
     * adapters stay null, so initDatePickerView must run before any other method is used.
     */
    public UIDatePickerView(Context context, int flag) {
        super(context);
        this.context = context;
    }

    public UIDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come before initContext, because findViewById there only finds children
        // that are already attached to this view.
        inflate(context, R.layout.view_spinnerwheel_picker_datetime,
                this);

        // The three flags are read by index in the order hour, minute, split line, each defaulting
        // to true.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.UIDatePickerView);
        showHour = a.getBoolean(0, true);
        showMin = a.getBoolean(1, true);
        showSplitLine = a.getBoolean(
                2, true);
        a.recycle();

        this.context = context;
        calendar = Calendar.getInstance();
        // Default upper bound is the last minute of the last day of year 9999: the month is set to
        // its maximum first, so DATE's maximum is taken for that month (December gives 31).
        maxCalendar = (Calendar) calendar.clone();// 默认最大四位年份
        maxCalendar.set(Calendar.YEAR, 9999);
        maxCalendar.set(Calendar.MONTH, maxCalendar.getActualMaximum(Calendar.MONTH));
        maxCalendar.set(Calendar.DATE, maxCalendar.getActualMaximum(Calendar.DATE));
        maxCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        maxCalendar.set(Calendar.MINUTE, maxCalendar.getActualMaximum(Calendar.MINUTE));
        minCalendar = (Calendar) calendar.clone();// 默认最小年份
        // Default lower bound is the first minute of the smallest year the calendar reports; the
        // minima for month, day, hour and minute are fixed values, so reading them from
        // maxCalendar gives the same result.
        minCalendar.set(Calendar.YEAR, calendar.getActualMinimum(Calendar.YEAR));
        minCalendar.set(Calendar.MONTH, maxCalendar.getActualMinimum(Calendar.MONTH));
        minCalendar.set(Calendar.DATE, maxCalendar.getActualMinimum(Calendar.DATE));
        minCalendar.set(Calendar.HOUR_OF_DAY,
                maxCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        minCalendar.set(Calendar.MINUTE, maxCalendar.getActualMinimum(Calendar.MINUTE));

        // initData needs the wheels found by initContext, and initEvents adds listeners to those
        // same wheels, so this order must be kept.
        initContext();
        initData();
        initEvents();
    }

    /**
     * 使用指定布局初始化控件,并重置时间及范围
     */
    public void initDatePickerView(int layoutId) {
        // Inflates the given layout into this view and then replaces all three calendars with
        // fresh objects, so the adapters and listeners created below work on the new instances.
        inflate(context, layoutId,
                this);

        calendar = Calendar.getInstance();
        maxCalendar = (Calendar) calendar.clone();// 默认最大四位年份
        maxCalendar.set(Calendar.YEAR, 9999);
        maxCalendar.set(Calendar.MONTH, maxCalendar.getActualMaximum(Calendar.MONTH));
        maxCalendar.set(Calendar.DATE, maxCalendar.getActualMaximum(Calendar.DATE));
        maxCalendar.set(Calendar.HOUR_OF_DAY, maxCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        maxCalendar.set(Calendar.MINUTE, maxCalendar.getActualMaximum(Calendar.MINUTE));
        minCalendar = (Calendar) calendar.clone();// 默认最小年份
        minCalendar.set(Calendar.YEAR, calendar.getActualMinimum(Calendar.YEAR));
        minCalendar.set(Calendar.MONTH, maxCalendar.getActualMinimum(Calendar.MONTH));
        minCalendar.set(Calendar.DATE, maxCalendar.getActualMinimum(Calendar.DATE));
        minCalendar.set(Calendar.HOUR_OF_DAY,
                maxCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        minCalendar.set(Calendar.MINUTE, maxCalendar.getActualMinimum(Calendar.MINUTE));

        initContext();
        initData();
        initEvents();
    }

    /**
     * 获得选择的时间
     */
    public Calendar getCalendar() {
        // A clone is returned, so a caller changing it cannot alter the picker's state; seconds
        // and milliseconds are cleared on the copy only.
        Calendar cal = (Calendar) calendar.clone();
        clearSeconds(cal);
        return cal;
    }

    /**
     * 设置选择时间范围，仅比较年月日，时分
     */
    public void setCalendarRange(Calendar max, Calendar min) {
        // setTime copies the instant into the existing objects rather than replacing them, so the
        // adapters built in initData keep pointing at the current bounds; a null argument leaves
        // that bound unchanged.
        if (max != null)
            maxCalendar.setTime(max.getTime());
        if (min != null)
            minCalendar.setTime(min.getTime());

        // Bounds are cut to whole minutes, so a maximum of 10:30:45 lets 10:30 be chosen but
        // nothing after it.
        clearSeconds(maxCalendar);
        clearSeconds(minCalendar);

        // 将选择的时间限制在范围内
        if (calendar.after(maxCalendar))
            calendar.setTime(maxCalendar.getTime());
        else if (calendar.before(minCalendar))
            calendar.setTime(minCalendar.getTime());
    }

    /**
     * 设置当前时间
     */
    public void setCalendar(Calendar calendar) {
        // Null is ignored; otherwise the instant is copied and cut to the minute, and resetCurrent
        // is needed to move the wheels.
        if (calendar != null) {
            this.calendar.setTime(calendar.getTime());
            clearSeconds(this.calendar);
        }
    }
    /**
     * Same as setCalendar but keeps seconds in the stored value; getCalendar still clears them on
     * the copy it returns.
     */
    public void setCalendarWithoutClearSecond(Calendar calendar) {
        if (calendar != null) {
            this.calendar.setTime(calendar.getTime());
        }
    }

    /**
     * 将各wheel定位到选择的时间
     */
    public void resetCurrent() {
        // Layouts are invalidated first, so positions are looked up against item lists rebuilt
        // from the current value and range; MONTH is zero based, hence the +1 before asking the
        // month adapter for a position.
        invalidatedLayout();
        mWheelYear.setCurrentItem(mAdapterYear.getPosition(calendar
                .get(Calendar.YEAR)));
        mWheelMonth.setCurrentItem(mAdapterMonth.getPosition(calendar
                .get(Calendar.MONTH) + 1));
        mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar
                .get(Calendar.DAY_OF_MONTH)));
        mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar
                .get(Calendar.HOUR_OF_DAY)));
        mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar
                .get(Calendar.MINUTE)));
    }

    private void invalidatedLayout() {
        mWheelYear.invalidateItemsLayout(true);
        mWheelMonth.invalidateItemsLayout(true);
        mWheelDay.invalidateItemsLayout(true);
        mWheelHour.invalidateItemsLayout(true);
        mWheelMinute.invalidateItemsLayout(true);
    }

    /**
     * Clearing leaves both fields unset, and they count as zero when the time is next computed, so
     * comparisons against the bounds work at minute precision.
     */
    private void clearSeconds(Calendar calendar) {
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
    }

    /**
     * 初始化控件上下文控件
     */
    private void initContext() {
        // The ids must exist in whichever layout was inflated, or the casts and the setCyclic
        // calls below fail.
        mWheelYear = (WheelVerticalView) findViewById(R.id.spinner_wheel_year);
        mWheelMonth = (WheelVerticalView) findViewById(R.id.spinner_wheel_month);
        mWheelDay = (WheelVerticalView) findViewById(R.id.spinner_wheel_day);
        splitLineIv = (ImageView) findViewById(R.id.splitLineIv);
        hmColonTv = (TextView) findViewById(R.id.hmColon_tv);
        mWheelHour = (WheelVerticalView) findViewById(R.id.spinner_wheel_hour);
        mWheelMinute = (WheelVerticalView) findViewById(R.id.spinner_wheel_minute);

        date_ll = (LinearLayout) findViewById(R.id.date_ll);
        time_ll = (LinearLayout) findViewById(R.id.time_ll);

        // init ui component
        mWheelYear.setCyclic(false);
        mWheelMonth.setCyclic(false);
        mWheelDay.setCyclic(false);
        mWheelHour.setCyclic(false);
        mWheelMinute.setCyclic(false);
        // The colon follows both flags in turn, and the minute check runs last, so its result is
        // the one that stands.
        if(!showHour) {
            mWheelHour.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
        }else{
            mWheelHour.setVisibility(VISIBLE);
            hmColonTv.setVisibility(VISIBLE);
        }
        if(!showMin){
            mWheelMinute.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
        }else{
            mWheelMinute.setVisibility(VISIBLE);
            hmColonTv.setVisibility(VISIBLE);
        }
        if(!showSplitLine){
            splitLineIv.setVisibility(GONE);
        }else{
            splitLineIv.setVisibility(VISIBLE);
        }
    }

    /**
     * 初始化日历数据
     */
    private void initData() {
        // All five adapters receive the same three Calendar objects, so changes made by the
        // listeners or by setCalendarRange are visible to them without building new adapters.
        mAdapterYear = new YearAdapter(context, calendar, maxCalendar,
                minCalendar);
        mAdapterMonth = new MonthAdapter(context, calendar, maxCalendar,
                minCalendar);
        mAdapterDay = new DayAdapter(context, calendar, maxCalendar,
                minCalendar);
        mAdapterHour = new HourAdapter(context, calendar, maxCalendar,
                minCalendar);
        mAdapterMinute = new MinuteAdapter(context, calendar, maxCalendar,
                minCalendar);

        // set adapter
        mWheelYear.setViewAdapter(mAdapterYear);
        mWheelMonth.setViewAdapter(mAdapterMonth);
        mWheelDay.setViewAdapter(mAdapterDay);
        mWheelHour.setViewAdapter(mAdapterHour);
        mWheelMinute.setViewAdapter(mAdapterMinute);

        // Positions every wheel on the initial selection once the adapters are in place.
        resetCurrent();
    }

    /**
     * 监听ui变化事件
     */
    private void initEvents() {

        // add wheel listener
        mWheelYear.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The day is lowered to the new year's month length before the year is set, so
                // leniency cannot roll it over: Feb 29 2024 turned to 2023 gives 28 < 29, so the
                // day becomes 28 and the result is Feb 28 2023, not Mar 1.
                int year = (Integer) wheel.getItem(newValue);
                WeekSpecialCalendar specialCal = new WeekSpecialCalendar();
                int days = specialCal.getDaysOfMonth(specialCal.isLeapYear(year), calendar.get(Calendar.MONTH) + 1);
                if (days < calendar.get(Calendar.DATE)) {
                    calendar.set(Calendar.DATE, days);
                }
                calendar.set(Calendar.YEAR,
                        year);

                // A year change can push the value outside the range, for example past the
                // maximum's month, so it is clamped before the lower wheels are repositioned.
                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }
                //重置各wheel当前值
                mWheelMonth.setCurrentItem(mAdapterMonth.getPosition(calendar
                        .get(Calendar.MONTH) + 1));
                mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar
                        .get(Calendar.DAY_OF_MONTH)));
                mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar
                        .get(Calendar.HOUR_OF_DAY)));
                mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar
                        .get(Calendar.MINUTE)));
                mWheelMonth.invalidateItemsLayout(true);//重绘
                mWheelDay.invalidateItemsLayout(true);
                mWheelHour.invalidateItemsLayout(true);
                mWheelMinute.invalidateItemsLayout(true);
                LogDate(calendar);
            }
        });
        mWheelMonth.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Unlike the year wheel, an invalid day is reset to 1, not shortened: Jan 31
                // turned to February gives 28 < 31, so the date becomes Feb 1 rather than rolling
                // into March.
                int srcDayOfMonth = calendar.get(Calendar.DATE);//原来的日期值，假如非法需重置为1号
                int month = (Integer) wheel.getItem(newValue);

                WeekSpecialCalendar specialCal = new WeekSpecialCalendar();
                int days = specialCal.getDaysOfMonth(specialCal.isLeapYear(calendar.get(Calendar.YEAR)), month);
                if (days < srcDayOfMonth) {
                    calendar.set(Calendar.DATE, 1);
                }

                // Wheel items are 1 to 12, while Calendar.MONTH is zero based.
                calendar.set(Calendar.MONTH, month - 1);

                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }

                mWheelDay.setCurrentItem(mAdapterDay.getPosition(calendar
                        .get(Calendar.DAY_OF_MONTH)));
                mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar
                        .get(Calendar.HOUR_OF_DAY)));
                mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar
                        .get(Calendar.MINUTE)));
                mWheelMonth.invalidateItemsLayout(true);
                mWheelDay.invalidateItemsLayout(true);
                mWheelHour.invalidateItemsLayout(true);
                mWheelMinute.invalidateItemsLayout(true);
                LogDate(calendar);
            }
        });
        mWheelDay.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The day list comes from the day adapter, so only days valid for the current
                // month are expected; clamping then handles days outside the range.
                calendar.set(Calendar.DATE, (Integer) wheel.getItem(newValue));
                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }

                mWheelHour.setCurrentItem(mAdapterHour.getPosition(calendar
                        .get(Calendar.HOUR_OF_DAY)));
                mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar
                        .get(Calendar.MINUTE)));
                mWheelHour.invalidateItemsLayout(true);
                mWheelMinute.invalidateItemsLayout(true);
                LogDate(calendar);
            }
        });
        mWheelHour.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Setting the hour can cross a bound inside the same day, so after clamping only
                // the minute wheel is repositioned and redrawn.
                calendar.set(Calendar.HOUR_OF_DAY,
                        (Integer) wheel.getItem(newValue));
                if (calendar.before(minCalendar)) {
                    calendar.setTime(minCalendar.getTime());
                } else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }

                mWheelMinute.setCurrentItem(mAdapterMinute.getPosition(calendar
                        .get(Calendar.MINUTE)));
                mWheelMinute.invalidateItemsLayout(true);
                LogDate(calendar);
            }
        });
        mWheelMinute.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Minute is the lowest wheel, so after clamping there is nothing below it to
                // reposition.
                calendar.set(Calendar.MINUTE,
                        (Integer) wheel.getItem(newValue));
                if (calendar.before(minCalendar))
                    calendar.setTime(minCalendar.getTime());
                else if (calendar.after(maxCalendar)) {
                    calendar.setTime(maxCalendar.getTime());
                }
                LogDate(calendar);
            }
        });
    }

    public boolean isShowHour() {
        return showHour;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the whole time
     * row.
     */
    public void setShowTimell(int visiable){
        time_ll.setVisibility(visiable);
    }

    /**
     * Hiding the hour sets it to 0, so getCalendar holds no hidden hour; showing it again also
     * resets it to the hour minimum, which is 0, so a previously chosen hour is lost, and the
     * wheel is not repositioned here.
     */
    public void setShowHour(boolean showHour) {
        this.showHour = showHour;
        if(!this.showHour){
            mWheelHour.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }else{
            mWheelHour.setVisibility(VISIBLE);
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        }
    }

    /**
     * Same as setShowHour except that showing the hour keeps the value's current hour instead of
     * resetting it.
     */
    public void setShowHour2(boolean showHour) {
        this.showHour = showHour;
        if(!this.showHour){
            mWheelHour.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }else{
            mWheelHour.setVisibility(VISIBLE);
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        }
    }

    public boolean isShowMin() {
        return showMin;
    }

    /**
     * Hiding the minute sets it to 0; showing it again resets it to the minute minimum, 0, so a
     * previously chosen minute is not kept.
     */
    public void setShowMin(boolean showMin) {
        this.showMin = showMin;
        if(!this.showMin){
            mWheelMinute.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
            calendar.set(Calendar.MINUTE, 0);
        }else{
            mWheelMinute.setVisibility(VISIBLE);
            calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        }
    }

    /**
     * Same as setShowMin except that showing the minute keeps the current minute.
     */
    public void setShowMin2(boolean showMin) {
        this.showMin = showMin;
        if(!this.showMin){
            mWheelMinute.setVisibility(GONE);
            hmColonTv.setVisibility(GONE);
            calendar.set(Calendar.MINUTE, 0);
        }else{
            mWheelMinute.setVisibility(VISIBLE);
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        }
    }

    public boolean isShowSplitLine() {
        return showSplitLine;
    }

    /**
     * Hiding here uses INVISIBLE, which keeps the line's space in the layout, whereas initContext
     * uses GONE for the same flag.
     */
    public void setShowSplitLine(boolean showSplitLine) {
        this.showSplitLine = showSplitLine;
        if(!this.showSplitLine){
            splitLineIv.setVisibility(INVISIBLE);
        }else{
            splitLineIv.setVisibility(VISIBLE);
        }
    }

    /**
     * Applies any View visibility constant directly and leaves the showSplitLine flag unchanged.
     */
    public void setShowSplitLine(int visiable) {
        splitLineIv.setVisibility(visiable);
    }

    /**
     * Takes a View visibility constant and applies it to the whole date row.
     */
    public void setShowDatell(int visiable){
        date_ll.setVisibility(visiable);
    }

    private void LogDate(Calendar calendar) {

    }

}
