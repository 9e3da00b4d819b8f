/*
 * Custom view that draws a time grid frame. Hour labels run along the top above a horizontal axis,
 * and date labels run down the left beside a vertical axis. setXTimes builds the hour labels from
 * a minute range, and setYDatas builds eight day labels from a start date. It also remembers how
 * each label maps to Util's date format. onMeasure sizes the view from the label counts. Neither
 * setter calls requestLayout or invalidate, so new labels show only on the next measure and draw
 * pass.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class CoordinateView extends View {

    private String tag = CoordinateView.class.getSimpleName();

    /**
     * Default hour labels 7 to 23, 17 entries, used until setXTimes replaces them.
     */
    private String[] times = new String[]{"7", "8", "9", "10", "11", "12", "13",
            "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    private Paint mTextPaint;
    private Paint mXYLinePaint;
    private Paint mInnerLinePaint;

    private int mTextSize = 18;
    private int mTextColor = Color.parseColor("#333333");
    private int xyLineColor = Color.parseColor("#2C3444");
    private int innerLineColor = Color.parseColor("#D2D2D2");
    private int xyLineWidth = 2;

    private float mYTextWidth;
    private float mXTextHeight;
    private int startX = 20;
    private int startY = 20;
    private int xSpace = 130;
    private int ySpace = 80;
    private int xMargin = 20;
    private int yMargin = 5;

    /**
     * Label format of month/day plus weekday name in the device locale; the formatted text is also
     * the key into ySrcDates.
     */
    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd EEE", Locale.getDefault());

    public CoordinateView(Context context) {
        this(context, null);
    }

    public CoordinateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoordinateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Maps each displayed date label back to Util.DATE_FORMAT_DATE text. It is never cleared, so
     * labels from earlier calls remain resolvable.
     */
    private Map<String, String> ySrcDates = new HashMap<>();
    private String[] yDates = new String[]{"04/3 周一", "04/4 周二", "04/5 周三", "04/6 周四", "04/15 周日", "04/15 周日",
            "04/15 周日", "04/15 周日", "04/15 周日", "04/15 周日", "04/15 周日", "04/15 周日",
            "04/15 周日", "04/15 周日", "04/15 周日", "04/15 周日", "04/15 周日"};
    private Calendar yBeginDate;//开始时间
    private Calendar yEndDate;//结束时间

    /**
     * Only beginDate drives the labels; dateToWeek yields eight consecutive days from it. endDate
     * is only stored.
     */
    public void setYDatas(Calendar beginDate, Calendar endDate) {
        yBeginDate = beginDate;
        yEndDate = endDate;

        List<String> ydates = new ArrayList<>();
        List<Date> listdate = dateToWeek(beginDate.getTime());
        for (Date date : listdate) {
            String t = DATE_FORMAT.format(date);
            ydates.add(t);

            String t1 = Util.DATE_FORMAT_DATE.format(date);
            ySrcDates.put(t, t1);
            Log.i(tag, t);
        }
        yDates = ydates.toArray(new String[listdate.size()]);
    }

    public String getOriDate(String d) {
        return ySrcDates.get(d);
    }

    private int xStartMinite;//开始分钟
    private int xEndMinite;//结束分钟

    public void setXTimes(int startMinite, int endMinite) {
        xStartMinite = startMinite;
        xEndMinite = endMinite;

        // Float division, then floor and ceil, widen the range to whole hours. Example: 450 to
        // 1000 minutes gives 7.5 to 7 and about 16.67 to 17, so labels 7 through 17, 11 entries.
        double s = Math.floor(startMinite * 1f / 60);
        double e = Math.ceil(endMinite * 1f / 60);

        List<String> list = new ArrayList<>();
        for (double i = s; i <= e; i++) {
            list.add(((int) i) + "");
        }
        times = list.toArray(new String[list.size()]);
    }

    private void init() {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        // The widest expected date label is measured once. startX then moves right by that width
        // plus two margins (20 + width + 40) so right-aligned dates fit left of the vertical axis.
        mYTextWidth = mTextPaint.measureText("04/15 周日");
        startX += mYTextWidth + xMargin * 2;

        Rect rect = new Rect();
        // Label text height places the horizontal axis just below the hour label baseline.
        mTextPaint.getTextBounds("00 PM", 0, "00 PM".length(), rect);
        mXTextHeight = rect.height();

        mXYLinePaint = new Paint();
        mXYLinePaint.setStrokeWidth(xyLineWidth);
        mXYLinePaint.setColor(xyLineColor);

        mInnerLinePaint = new Paint();
        mInnerLinePaint.setStrokeWidth(1);
        mInnerLinePaint.setColor(innerLineColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with the defaults: width is startX + 130*17 + 60. Height is 20 + 80*18 + 15 =
        // 1475, where the extra row covers the gap below the axis.
        int width = startX + xSpace * times.length + xMargin * 3;
        int height = startY + ySpace * (yDates.length + 1) + yMargin * 3;
        setMeasuredDimension(width, height);
    }

    /**
     * Declared final yet assigned in the three-argument constructor, which the other constructors
     * delegate to.
     */
    private final Context mContext;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCoordinate(canvas);
    }

    private void drawCoordinate(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int xStartX = startX;
        int xStartY = (int) (startY + mXTextHeight + yMargin);
        for (int i = 0; i < times.length; i++) {
            // Labels are right-aligned, so each hour label ends at its column position, xSpace
            // apart.
            canvas.drawText(times[i], xStartX + i * xSpace, startY, mTextPaint);
        }
        canvas.drawLine(xStartX, xStartY, width, xStartY, mXYLinePaint);

        // Date labels end xMargin left of the vertical axis at startX.
        int yStartX = xStartX - xMargin;
        int yStartY = xStartY;
        for (int i = 0; i < yDates.length; i++) {
            // The first date row sits one ySpace below the axis, hence i + 1.
            canvas.drawText(yDates[i], yStartX, yStartY + (i + 1) * ySpace, mTextPaint);
        }
        canvas.drawLine(startX, yStartY, startX, height, mXYLinePaint);
    }

    /**
     * Returns eight dates at fixed 86,400,000 ms steps from mdate, keeping its time of day unless
     * a DST change shifts the wall clock. The largest offset, 7 days, fits in an int; getDay is
     * only logged.
     */
    public static List<Date> dateToWeek(Date mdate) {
        System.out.println("mdate :" + mdate);
        int day = mdate.getDay();
        System.out.println("b:  " + day);
        List<Date> list = new ArrayList<Date>();
        Long fTime = mdate.getTime();
        System.out.println("fTime: " + fTime);
        for (int i = 0; i < 8; i++) {
            Date fdate = new Date();
            fdate.setTime(fTime + (i * 24 * 3600000));
            list.add(i, fdate);
        }
        return list;

    }
}
