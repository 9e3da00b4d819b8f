/*
 * Draws a weekly booking grid: hour labels across the top, one row per day down the left, and for
 * each bookable slot a rectangle followed by a thin gap rectangle. The user taps slots to build
 * one contiguous selection on a single day. The setters (setYDatas, setXTimes, setRectMinite,
 * setRectSpliteMinite, setTeacherSlotList, setSelectTime) must run before the first draw, because
 * onDraw builds the slot rectangles only while mEventRects is empty and applies the preselection
 * only once. Each onDraw paints the axes, builds the rectangles if needed, then paints each
 * rectangle by its state. Taps go through the gesture detector to onSingleTapConfirmed, which
 * checks contiguity, toggles the slot in the shared selRects list and reports it to the click
 * listener.
 */
package com.cms.activity.zixun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShiduanView extends View {
    private String tag = ShiduanView.class.getSimpleName();
    /**
     * X坐标时间
     **/
    private String xTimes[] = new String[]{"7:00", "8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};
    /**
     * 坐标Y日期
     **/
    private String yDates[] = new String[]{"04/3 周一", "04/4 周二",
            "04/5 周三", "04/6 周四", "04/15 周日", "04/15 周日",
            "04/15 周日", "04/15 周日", "04/15 周日", "04/15 周日",
            "04/15 周日", "04/15 周日", "04/15 周日", "04/15 周日",
            "04/15 周日", "04/15 周日", "04/15 周日"};
    /**
     * Replaced in init by 14sp converted to pixels.
     */
    private int mTextSize = 18;//px
    private int mTextColor = Color.parseColor("#333333");
    private int xyLineColor = Color.parseColor("#2C3444");
    private int innerLineColor = Color.parseColor("#D2D2D2");
    /**
     * Produces the row labels, month/day plus the locale's short weekday. getSlotItems reuses the
     * same instance to match slot days against rows, so labels and lookups always agree.
     */
    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd EEE", Locale.getDefault());
    private int xyLineWidth = 2;//px
    /**
     * Width of "00:00", used to shift the right-aligned hour labels onto their grid lines.
     */
    private float timeWidth;

    /*布局*/
    private int startX = 20; //pix
    private int startY = 20; //pix
    /**
     * These four are overwritten in init with dp-based sizes: xSpace is the width of one hour
     * column and ySpace the height of one day row.
     */
    private int xSpace = 130; //pix
    private int ySpace = 80; //pix
    private int xMargin = 20; //pix
    private int yMargin = 5; //pix
    private Paint mEventPaint;
    private Paint mRectPaint;
    private float mXTextHeight;
    private float mYTextWidth;
    private Paint mTextPaint;
    private Paint mInnerLinePaint;
    private Paint mSplitePaint;
    private Paint mSelectPaint;
    private Paint mXYLinePaint;
    /**
     * Holds slot rectangles and their gap rectangles in pairs, in row order and then slot order;
     * it is filled only while empty.
     */
    private List<EventRect> mEventRects = new ArrayList<EventRect>();
    /**
     * Height in pixels of each slot rectangle, centred on its row's baseline.
     */
    private int selectRectHeight = 60;
    /**
     * Number of minutes one slot rectangle spans horizontally.
     */
    private int rectMinite = 19;
    /**
     * Gap length in minutes; it sets the width of gap rectangles and is also the exact distance
     * checkClicked requires between adjacent slots.
     */
    private int rectSpliteMinite = 0;
    private int rectSpliteSpace = 5;
    private EventClickListener mEventClickListener;
    private Paint mGreyPaint;
    /**
     * The current selection, kept sorted by sort so index 0 and the last index are the two ends of
     * the run.
     */
    private List<EventRect> selRects = new LinkedList<EventRect>();
    private EventLongPressListener mEventLongPressListener;
    private Calendar yBeginDate;
    private Calendar yEndDate;
    private int xStartMinite;
    private int xEndMinite;
    /**
     * Maps each row label to the same day formatted with Util.DATE_FORMAT_DATE, for getOriDate.
     */
    private Map<String, String> ySrcDates = new HashMap<String, String>();
    private List<TeachSlotDataBean.Slot> teacherSlotList;
    private int bespeakMinute;

    public void setmEventClickListener(EventClickListener mEventClickListener) {
        this.mEventClickListener = mEventClickListener;
    }

    public EventLongPressListener getmEventLongPressListener() {
        return mEventLongPressListener;
    }

    public void setmEventLongPressListener(EventLongPressListener mEventLongPressListener) {
        this.mEventLongPressListener = mEventLongPressListener;
    }

    private final Context mContext;

    /**
     * Chains to the three-argument constructor, which runs init, and then also stores context in
     * the separate context field.
     */
    public ShiduanView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ShiduanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setY(String[] dates) {
        this.yDates = dates;
    }

    public void setBespeakMinute(int bespeakMinute) {
        this.bespeakMinute = bespeakMinute;
    }

    /**
     * Builds eight labels starting at beginDate; endDate is only stored. The labels double as keys
     * in ySrcDates, getSlotItems and setYStartCoordinate.
     */
    public void setYDatas(Calendar beginDate, Calendar endDate) {
        this.yBeginDate = beginDate;
        this.yEndDate = endDate;
        List<String> ydates = new ArrayList<String>();
        List<Date> listdate = dateToWeek(beginDate.getTime());
        for (Date date : listdate) {
            String t = DATE_FORMAT.format(date);
            ydates.add(t);
            String t1 = Util.DATE_FORMAT_DATE.format(date);
            ySrcDates.put(t, t1);
            Log.i(tag, t);
        }
        // startX was measured in init from the labels present at construction and is not
        // recomputed here.
        yDates = ydates.toArray(new String[listdate.size()]);

    }

    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

        Calendar cal = Calendar.getInstance();

        cal.setTime(dt);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes weekDays directly; for
        // example, 4 becomes 3, which is 周三.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (w < 0)
            w = 0;

        return weekDays[w];

    }

    public String getOriDate(String d) {
        return ySrcDates.get(d);
    }

    public void setXTimes(int xStartMinite, int xEndMinite) {
        this.xStartMinite = xStartMinite;
        this.xEndMinite = xEndMinite;
        // Widens the range to whole hours. For example, 450 and 1290 give floor(7.5)=7 and
        // ceil(21.5)=22, so the labels run from 7:00 to 22:00, sixteen in all.
        double s = Math.floor(xStartMinite * 1f / 60);
        double e = Math.ceil(xEndMinite * 1f / 60);
        List<String> list = new ArrayList<String>();
        for (double i = s; i <= e; i = i + 1) {
            list.add(((int) i) + ":00");
        }
        // Labels must keep the "H:00" form, because getMiniteSpace and setXStartCoordinate parse
        // the hour by stripping ":00".
        xTimes = list.toArray(new String[list.size()]);
    }

    public void setRectMinite(int m) {
        rectMinite = m;
    }

    public void setRectSpliteMinite(int m) {
        this.rectSpliteMinite = m;
    }

    public void setTeacherSlotList(List<TeachSlotDataBean.Slot> teacherSlotList) {
        this.teacherSlotList = teacherSlotList;
    }

    /**
     * Converts layout sizes to device pixels and creates the paints and the gesture detector; the
     * constructor calls it before any drawing.
     */
    private void init() {
        xSpace = Util.dp2Pixel(mContext, 90);
        ySpace = Util.dp2Pixel(mContext, 55);
        xMargin = Util.dp2Pixel(mContext, 20);
        yMargin = Util.dp2Pixel(mContext, 5);
        mTextSize = ShiduanView.sp2px(mContext, 14);
        mGestureDetector = new GestureDetectorCompat(mContext, mGestureListener);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);

        // Reserves room left of the y axis for the last date label. startX moves right by that
        // width plus two xMargins and marks the left edge of the plot area from then on.
        mYTextWidth = mTextPaint.measureText(yDates[yDates.length - 1]);
        this.startX = (int) (startX + (mYTextWidth + xMargin * 2));


        Rect rect = new Rect();
        // The height of "00 PM" serves as the height of the hour-label band above the x axis.
        mTextPaint.getTextBounds("00 PM", 0, "00 PM".length(), rect);
        mXTextHeight = rect.height();

        timeWidth = mTextPaint.measureText("00:00");

        mXYLinePaint = new Paint();
        mXYLinePaint.setStrokeWidth(xyLineWidth);
        mXYLinePaint.setColor(xyLineColor);

        mInnerLinePaint = new Paint();
        mInnerLinePaint.setStrokeWidth(1);
        mInnerLinePaint.setColor(innerLineColor);
        mRectPaint = new Paint();
        mRectPaint.setColor(Color.rgb(174, 208, 238));
        mEventPaint = new Paint();
        mEventPaint.setColor(Color.parseColor("#C7E6FD"));
        mSplitePaint = new Paint();
        mSplitePaint.setColor(Color.parseColor("#8AC2EF"));
        mSelectPaint = new Paint();
        mSelectPaint.setColor(Color.parseColor("#9D61FE"));
        mGreyPaint = new Paint();
        mGreyPaint.setColor(Color.parseColor("#CDCDCD"));
    }

    /**
     * 手势操作
     */
    private GestureDetectorCompat mGestureDetector;
    private final GestureDetector.SimpleOnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit-testing runs only when a click listener is set; the bounds are strict, so a tap
            // exactly on an edge misses. Only the first rectangle hit is handled.
            if (mEventRects != null && mEventClickListener != null) {
                List<EventRect> reversedEventRects = mEventRects;
                for (EventRect event : reversedEventRects) {
                    if (event.rectF != null && e.getX() > event.rectF.left && e.getX() < event.rectF.right && e.getY() > event.rectF.top && e.getY() < event.rectF.bottom) {
                        // Booked slots and every gap rectangle are disabled, so tapping them
                        // consumes the event and changes nothing.
                        if (event.isDisabled) return true;
                        // Sorted before checkClicked, because that method treats the first and
                        // last entries as the ends of the run.
                        Collections.sort(selRects,new SelEventRectCompare());
                        for(int i=0;i<selRects.size();i++){
                            Log.i(tag,""+selRects.get(i).data.getSort());
                        }
                        boolean canClicked=checkClicked(event);
                        if(!canClicked){
                            showRefuseDialog();
                            return true;
                        }
                        // Toggles the slot: deselecting removes every entry with the same
                        // slotConfigId, and selecting appends it.
                        boolean isselected=event.isSelected;
                        if(isselected){
                            event.isSelected=false;
                            removeSelected(event);
                        }else{
                            event.isSelected = true;
                            selRects.add(event);
                        }
                        // Re-sorted after the append so the next check and the listener see the
                        // run in order.
                        Collections.sort(selRects,new SelEventRectCompare());
                        invalidate();
                        // The listener receives the live selRects list, not a copy.
                        mEventClickListener.onEventClick(selRects, event, e.getX(), e.getY());
                        return super.onSingleTapConfirmed(e);

                    }
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (mEventLongPressListener != null && mEventRects != null) {
                List<EventRect> reversedEventRects = mEventRects;
                for (EventRect event : reversedEventRects) {
                    if (event.rectF != null && e.getX() > event.rectF.left && e.getX() < event.rectF.right && e.getY() > event.rectF.top && e.getY() < event.rectF.bottom) {
                        mEventLongPressListener.onEventLongPress(event);
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        break;
                    }
                }
            }
        }


    };

    /**
     * Allows any slot when nothing is selected and refuses one from another day. On the same day
     * it allows a slot that is either end of the run, or one that abuts it. For example, with a
     * gap of 0 and a first slot starting at 540, a slot ending at 540 joins on the left.
     */
    private boolean checkClicked(EventRect event) {
        boolean b=true;
        if(this.selRects.size()>0){
            EventRect first=selRects.get(0);
            if(!first.yDate.equals(event.yDate)){
                b= false;
            }else{
                EventRect firstRt=selRects.get(0);
                EventRect lastRt=selRects.get(selRects.size()-1);
                int thisSlotId=event.data.getSort();
                // Only the two ends match by sort, so an inner selected slot falls through to the
                // adjacency tests.
                if(firstRt.data.getSort()!=thisSlotId && lastRt.data.getSort()!=thisSlotId
                        && Math.abs(firstRt.data.getStartTime()- event.data.getEndTime())!=rectSpliteMinite
                        && Math.abs(event.data.getStartTime()- lastRt.data.getEndTime())!=rectSpliteMinite ){
                    b=false;
                }
            }
        }
        return b;
    }

    private boolean checkBespeakMinute(EventRect event) {
        return true;
    }

    /**
     * Reached only when selRects is non-empty, since checkClicked refuses only then. The cast
     * requires the view to live in a FragmentActivity.
     */
    private void showRefuseDialog() {
        String s=selRects.get(0).data.getStartTimeStr();
        String e=selRects.get(selRects.size()-1).data.getEndTimeStr();
        String str="针对一个咨询问题您只能选择一个连续的时长，您已经选择了"+s+"-"+e+"的时段，所以目前时段不可再选。\n你可以选择取消上一时段后再选择本时段，或者保留上一时段，不再选择本时段。";
        DialogAlertDialog.getInstance("操作提示", str, "我知道了",new DialogAlertDialog.OnSubmitClickListener(){

            @Override
            public void onSubmitClick() {
            }
        }).show(((FragmentActivity)mContext).getSupportFragmentManager(),"showRefuseDialog");
    }

    private void removeSelected(EventRect event) {
        Iterator<EventRect> it=selRects.iterator();
        while (it.hasNext()){
            EventRect re=it.next();
            if(re.data.getSlotConfigId()==event.data.getSlotConfigId()){
                re.isSelected=false;
                it.remove();
            }
        }
    }

    /**
     * Returns the live selection list.
     */
    public List<EventRect> getSelected() {
        return this.selRects;
    }

    /**
     * Resets each flag before clearing, so the rectangles repaint unselected.
     */
    public void clearSelected() {
        Iterator<EventRect> iterator=this.selRects.iterator();
        while (iterator.hasNext()){
            iterator.next().isSelected=false;
        }
        this.selRects.clear();
        this.invalidate();
    }
    public ShiduanView(Context context, AttributeSet attrs, int defStyleAttr) {

        // mContext is assigned before init, because init uses it for every pixel conversion.
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned; since onDown returns true, every down event is
        // consumed.
        boolean val = mGestureDetector.onTouchEvent(event);
        return val;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCoordinate(canvas);
        // Runs between the axes and the rectangles, and does nothing after the first successful
        // build.
        generateAllEventViews();
        drawAllRectEvent(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs. Width is startX plus one column per label plus three margins;
        // height adds one row beyond the date count for the header.
        int width = startX + xSpace * xTimes.length + xMargin * 3;
        int height = startY + ySpace * (yDates.length + 1) + yMargin * 3;
        setMeasuredDimension(width, height);
    }

    //sp转px
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 14sp at a scale
        // of 3 gives 42.5, which becomes 42.
        return (int) (spValue * fontScale + 0.5f);
    }

    private void drawCoordinate(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int xStartX = startX;
        int xStartY = (int) (startY + mXTextHeight + yMargin);
        int i = 0;
        for (i = 0; i < xTimes.length; i++) {
            // The paint is right-aligned, so each label ends half a "00:00" width past line i,
            // roughly centring it on that line.
            canvas.drawText(xTimes[i], xStartX + xSpace * i + timeWidth / 2, startY + 20, mTextPaint);
            // Draws inner lines for columns 1 to n-1; column 0 is the y axis, drawn afterwards.
            if (i < xTimes.length - 1) {
                int ixStartX = xStartX + xSpace * (i + 1);
                int ixStartY = xStartY;
                canvas.drawLine(ixStartX, ixStartY, ixStartX, height, mInnerLinePaint);
            }
        }
        canvas.drawLine(xStartX, xStartY, width, xStartY, mXYLinePaint);
        int yStartX = xStartX - xMargin;
        int yStartY = xStartY;
        for (i = 0; i < yDates.length; i++) {
            // Date labels are right-aligned xMargin left of the axis, with their baseline on the
            // same row line that setYStartCoordinate centres slots on.
            canvas.drawText(yDates[i], yStartX, yStartY + ySpace * (i + 1), mTextPaint);
        }
        canvas.drawLine(startX, yStartY, startX, height, mXYLinePaint);
    }

    /**
     * Compares the month/day part of a "MM/dd EEE" label with the second and third fields of a
     * dash-separated date; any parse failure returns false.
     */
    private boolean compareDay(String day1, String day2) {
        boolean result = false;
        try {
            String date1[] = day1.split(" ")[0].split("/");
            String date2[] = day2.split("-");
            if (Integer.parseInt(date1[0]) == Integer.parseInt(date2[1]) && Integer.parseInt(date1[1]) == Integer.parseInt(date2[2]))
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean initDraw = true;
    /**
     * Expected form is "day;start;end", with start and end in the same minute units as the slot
     * data.
     */
    String time;
    Context context;

    private void drawAllRectEvent(Canvas canvas) {
        // Shows the toast on every draw while no rectangles exist.
        if (mEventRects.size() == 0) {
            Log.i("", "dsfasdfsadfasdfsdaf");
            Toast.makeText(mContext, "该专家未配置可用时段", Toast.LENGTH_SHORT).show();
        }
        int i = 0;
        for (i = 0; i < mEventRects.size(); i++) {
            EventRect eventRect = mEventRects.get(i);
            Log.i(tag + "_all_" + i, "" + eventRect.rectF.left);
            // Preselection happens on the first draw only; gap rectangles are skipped because
            // their data is null.
            if (initDraw && !TextUtils.isEmpty(time) && !time.contains("null") && eventRect.data != null) {
                int eventStart = eventRect.data.getStartTime();
                int eventEnd = eventRect.data.getEndTime();
                String times[] = time.split(";");
                String day = times[0];
                int start = Integer.parseInt(times[1]);
                int end = Integer.parseInt(times[2]);
                // Selects slots that lie wholly inside the range; for example, start 540 and end
                // 660 take slots from 540 to 600 and from 600 to 660.
                if (start <= eventStart && end >= eventEnd) {
                    if (compareDay(eventRect.yDate, day)) {
                        eventRect.isSelected = true;
                        eventRect.isDisabled = false;
                        selRects.add(eventRect);
                    }
                }
            }
            // Paint priority: selected first, then gap, then disabled grey, then the normal
            // colour.
            if (eventRect.isSelected) {
                canvas.drawRect(eventRect.rectF, mSelectPaint);
                Log.i(tag + "_isSelected_" + i, "" + eventRect.rectF.left);
            } else if (eventRect.isSplite) {
                canvas.drawRect(eventRect.rectF, mSplitePaint);
            } else {
                if (eventRect.isDisabled)
                    canvas.drawRect(eventRect.rectF, mGreyPaint);
                else {
                    Log.i(tag, "" + eventRect.rectF.left);
                    canvas.drawRect(eventRect.rectF, mEventPaint);
                }
            }
        }
        initDraw = false;
        // Fills only the gaps that lie strictly inside the selected span, so the trailing gap of
        // the last slot, which reaches past selEndX, stays unfilled.
        if (selRects.size() > 0) {
            float selStartX = selRects.get(0).rectF.left;
            float selEndX = selRects.get(selRects.size() - 1).rectF.right;
            for (i = 0; i < selRects.size(); i++) {
                EventRect eventRect = selRects.get(i);
                if (eventRect.spliteRect.left > selStartX && eventRect.spliteRect.right < selEndX) {
                    canvas.drawRect(eventRect.spliteRect, mSelectPaint);
                }
            }
        }
    }

    /**
     * Read only on the first draw.
     */
    public void setSelectTime(String time) {
        this.time = time;
    }

    private void generateAllEventViews() {
        if (mEventRects.size() <= 0) {
            float timeSpace = getXTimeSpace();
            float spliteTimeSpace = getXTimeSpliteSpace();
            for (int i = 0; i < yDates.length; i++) {
                String date = yDates[i];
                List<TeachSlotDataBean.Slot.SlotItem> slotItems = getSlotItems(date);
                RectF yRectF = new RectF();
                // If the date is not among the labels, top and bottom stay 0.
                setYStartCoordinate(yRectF, date);
                for (int j = 0; j < slotItems.size(); j++) {
                    TeachSlotDataBean.Slot.SlotItem item = slotItems.get(j);
                    RectF rectF = new RectF();
                    setXStartCoordinate(rectF, item);
                    rectF.right = rectF.left + timeSpace;
                    rectF.top = yRectF.top;
                    rectF.bottom = yRectF.bottom;
                    EventRect er = new EventRect(rectF);
                    er.data = item;
                    // Booked slots start out disabled.
                    er.isDisabled = item.getIsBespeak();
                    er.yDate = date;
                    mEventRects.add(er);

                    // The gap rectangle starts where the slot ends and is also linked from the
                    // slot as spliteRect.
                    RectF sef = new RectF();
                    sef.top = rectF.top;
                    sef.bottom = rectF.bottom;
                    sef.left = rectF.right;
                    sef.right = sef.left + spliteTimeSpace;
                    EventRect seventRect = new EventRect(sef);
                    seventRect.isSplite = true;
                    seventRect.isDisabled = true;
                    seventRect.yDate = date;
                    mEventRects.add(seventRect);
                    er.spliteRect = sef;
                }
            }
        }
    }

    private float getXTimeSpace() {
        return getMiniteSpace(rectMinite);
    }

    private float getXTimeSpliteSpace() {
        return getMiniteSpace(rectSpliteMinite);
    }

    /**
     * The pixels per minute equal the grid width divided by the labelled minutes, which is
     * xSpace/60. For example, with 17 labels and xSpace 100, 19 minutes give 1600*19/960, about
     * 31.7px.
     */
    private float getMiniteSpace(int minite) {
        float timeWidth = (xTimes.length - 1) * xSpace * 1f;
        int miniteLength = Integer.parseInt(xTimes[xTimes.length - 1].replace(":00", "")) - Integer.parseInt(xTimes[0].replace(":00", ""));
        miniteLength = miniteLength * 60;
        float a = minite * 1f / miniteLength;
        float sx = timeWidth * a;
        return sx;
    }

    /**
     * Places the slot by its minutes since the first labelled hour. For example, with the first
     * label 7:00, start 480 and a width of 1600 over 960 minutes, left is startX+100.
     */
    private void setXStartCoordinate(RectF rectF, TeachSlotDataBean.Slot.SlotItem slotItem) {
        float timeWidth = (xTimes.length - 1) * xSpace * 1f;
        int timelength = Integer.parseInt(xTimes[xTimes.length - 1].replace(":00", "")) - Integer.parseInt(xTimes[0].replace(":00", ""));
        timelength = timelength * 60;
        float s = (slotItem.getStartTime() - Integer.parseInt(xTimes[0].replace(":00", "")) * 60) * 1f / timelength;
        float startx = timeWidth * s + startX;
        rectF.left = startx;
    }

    /**
     * Returns the items of the first slot whose day, reformatted as a label, equals date.
     * Unparseable days are skipped, and when no day matches the result is an empty list.
     */
    private List<TeachSlotDataBean.Slot.SlotItem> getSlotItems(String date) {
        if (teacherSlotList != null) {
            for (TeachSlotDataBean.Slot slot : teacherSlotList) {
                try {
                    Date d = Util.DATE_FORMAT.parse(slot.getSlotDay());
                    String t = DATE_FORMAT.format(d);
                    if (t.equals(date)) {
                        return slot.getSlots();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new ArrayList<TeachSlotDataBean.Slot.SlotItem>();
    }

    /**
     * Centres the rectangle on row i's baseline; if labels repeat, the last match wins.
     */
    private void setYStartCoordinate(RectF rectF, String date) {
        int xStartY = (int) (startY + mXTextHeight + yMargin);
        for (int i = 0; i < yDates.length; i++) {
            String d = yDates[i];
            if (d.equals(date)) {
                int y = xStartY + ySpace * (i + 1);
                int top = y - selectRectHeight / 2;
                int bottom = y + selectRectHeight / 2;
                rectF.top = top;
                rectF.bottom = bottom;
            }
        }
    }

    /**
     * One drawable rectangle. Slot rectangles carry data and spliteRect, while gap rectangles have
     * isSplite set and data null.
     */
    public static class EventRect {
        public RectF spliteRect;
        public RectF rectF;
        public TeachSlotDataBean.Slot.SlotItem data;
        public boolean isSplite;
        public boolean isSelected = false;
        public boolean isDisabled = false;
        public String yDate;

        public EventRect(RectF rectF) {
            this.rectF = rectF;
        }

    }

    /**
     * Called after each accepted tap, with the sorted selection and the tapped rectangle.
     */
    public interface EventClickListener {
        public void onEventClick(List<EventRect> eventRects, EventRect event, float x, float y);
    }

    public interface EventLongPressListener {
        public void onEventLongPress(EventRect eventRect);
    }

    /**
     * 从给定日期起连续8天的日期列表
     */
    public static List<Date> dateToWeek(Date mdate) {
        // Each Date is mdate plus whole 24-hour steps, so the time of day carries over;
        // a*24*3600000 peaks at 604,800,000 for a=7, well within int range. The weekday in b is
        // only printed.
        System.out.println("mdate :" + mdate);
        int b = mdate.getDay(); //day of week
        System.out.println("b:  " + b);
        //8 days in total, starting from mdate
        List<Date> list = new ArrayList<Date>();
        Long fTime = mdate.getTime();
        System.out.println("fTime: " + fTime);
        for (int a = 0; a < 8; a++) {
            Date fdate = new Date();
            fdate.setTime(fTime + (a * 24 * 3600000));
            list.add(a, fdate);
        }
        return list;
    }

    /**
     * Orders rectangles ascending by sort; only slot rectangles with data ever enter selRects, so
     * data is never null here.
     */
    private class SelEventRectCompare implements Comparator<EventRect> {

        @Override
        public int compare(EventRect t1, EventRect t2) {
            return t1.data.getSort()>t2.data.getSort()?1:t1.data.getSort()<t2.data.getSort()?-1:0;
        }
    }
}
