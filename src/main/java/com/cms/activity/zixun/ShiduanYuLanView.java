/*
 * Draws a weekly timetable grid with hour labels across the top, one row per day down the left,
 * and one bar per slot item placed by its start minute and length. Callers set the hour range with
 * setXTimes, the days with setYDatas or setY, and the slot data with setTeacherSlotList. onDraw
 * then paints the axes and turns the slot items into EventRects kept in mEventRects, which later
 * draws reuse. Touches go through a gesture detector, and a long press hands the EventRect under
 * the finger to a listener. A separate list, selRects, holds chosen rects, with helpers to check
 * that a new choice joins them, to remove one, or to clear them all.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.cms.activity.zixun.bean.TeachSlotDataBean;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShiduanYuLanView extends View {

    private String tag = ShiduanYuLanView.class.getSimpleName();

    private final Context mContext;
    /**
     * Hour labels that the layout math parses as integers. The first and last values set the
     * minute span that every bar is scaled against, and setXTimes replaces them.
     */
    private String[] times = {"7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    private int mTextSize = 18;
    private int mTextColor = Color.parseColor("#333333");

    private GestureDetectorCompat mGestureDetector;
    // 长按相关
    private EventLongPressListener mEventLongPressListener;


    public void setmEventClickListener(EventClickListener mEventClickListener) {
        this.mEventClickListener = mEventClickListener;
    }

    private EventClickListener mEventClickListener;

    public EventLongPressListener getmEventLongPressListener() {
        return mEventLongPressListener;
    }

    public void setmEventLongPressListener(EventLongPressListener mEventLongPressListener) {
        this.mEventLongPressListener = mEventLongPressListener;
    }



    public ShiduanYuLanView(Context context) {
        this(context, null);
    }

    public ShiduanYuLanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiduanYuLanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }
    /**
     * Replaces the row labels directly without adding ySrcDates entries, so getOriDate returns
     * null for these labels.
     */
    public void setY(String[] dates){
        yDates = dates;
    }
    private int bespeakMinute;

    public void setBespeakMinute(int bespeakMinute) {
        this.bespeakMinute = bespeakMinute;
    }

    private Calendar yBeginDate,yEndDate;
    /**
     * Builds eight row labels for eight consecutive days starting at bd, each formatted by
     * DATE_FORMAT. For each label it records the Util.DATE_FORMAT_DATE form, so getOriDate can map
     * a displayed row back to its date string. ed is only stored.
     */
    public void setYDatas(Calendar bd,Calendar ed) {
        yBeginDate = bd;
        yEndDate = ed;
        List<String> ydates = new ArrayList<>();
        List<java.util.Date> listdate = dateToWeek(bd.getTime());
        for(java.util.Date date:listdate){
            String t = DATE_FORMAT.format(date);
            ydates.add(t);
            String t1 = Util.DATE_FORMAT_DATE.format(date);
            ySrcDates.put(t,t1);
            Log.i(tag,t);
        }
        yDates = ydates.toArray(new String[listdate.size()]);
    }

    /**
     * Shared by all instances. The weekday part follows the default locale, and drawCoordinate
     * splits each formatted label on its space to draw the date and the weekday on two lines.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd EEE", Locale.getDefault());

    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the array starting at
        // 周日. The clamp only catches a value below 1.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    /**
     * Looks up a label made by setYDatas and returns null for any other label.
     */
    public String getOriDate(String d){
        return ySrcDates.get(d);
    }

    /**
     * s and e are minutes of the day, rounded outward to whole hours. For example, s=450 (7:30)
     * and e=1290 (21:30) give floor 7 and ceil 22, so there are sixteen labels, "7" through "22",
     * inclusive.
     */
    public void setXTimes(int s,int e){
        xStartMinite = s;
        xEndMinite = e;
        double start = Math.floor(s*1.0f/60);
        double end = Math.ceil(e*1.0f/60);
        List<String> ts = new ArrayList<>();
        for(double i=start;i<=end;i++){
            ts.add((int) i+"");
        }
        times = ts.toArray(new String[ts.size()]);
    }

    private int xStartMinite,xEndMinite;
    private float mXTextHeight,mYTextHeight,mYTextWidth;
    private Paint mTextPaint;
    private Paint mXYLinePaint;
    private Paint mInnerLinePaint;
    private int xyLineColor = Color.parseColor("#2C3444");
    private int innerLineColor = Color.parseColor("#D2D2D2");
    private int xyLineWidth = 2;
    private int startX=20;
    private int startY=20;
    private int xSpace=130;
    private int ySpace=80;
    private int xMargin = 10;
    private int yMargin = 5;

    private Paint mRectPaint;
    private Paint mEventPaint;
    private Paint mGreyPaint;
    private Paint mSplitePaint;
    private Paint mSelectPaint;
    private List<EventRect> mEventRects = new ArrayList<>();
    private int selectRectHeight = 60;
    private int rectMinite = 19;
    private int rectSpliteMinite = 0;
    private int rectSpliteSpace = 5;
    private List<EventRect> selRects = new LinkedList<>();
    private Map<String,String> ySrcDates = new HashMap<>();//key为显示日期，value为原日期字符串


    private void init() {
        // 实例化手势操作
        mGestureDetector = new GestureDetectorCompat(mContext, mGestureListener);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        // Measures a sample row label to shift the grid's left edge (startX) right, so the
        // right-aligned dates sit left of the vertical axis.
        mYTextWidth = mTextPaint.measureText("04/15 周日");
        startX = (int) (startX+mYTextWidth);

        Rect rect = new Rect();
        // The height of this sample text is used as the label height on both axes.
        mTextPaint.getTextBounds("00 PM",0,"00 PM".length(),rect);
        mXTextHeight = rect.height();
        mYTextHeight = mXTextHeight;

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
     * Ignores the measure specs and sizes from the labels alone. For example, eight dates give a
     * height of 20+80*9+15=755 px, and each hour label adds xSpace (130 px) to the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = startX+xSpace*times.length+xMargin*3;
        int height = startY+ySpace*(yDates.length+1)+yMargin*3;
        setMeasuredDimension(width,height);
    }

    public void setRectMinite(int m) {
        rectMinite = m;
    }

    public void setRectSpliteMinite(int m) {
        this.rectSpliteMinite = m;
    }

    private List<TeachSlotDataBean.Slot> teacherSlotList;

    public void setTeacherSlotList(List<TeachSlotDataBean.Slot> teacherSlotList) {
        this.teacherSlotList = teacherSlotList;
    }

    /**
     * Placeholder rows used until setYDatas or setY runs. Duplicate labels all resolve to the last
     * matching row in setYStartCoordinate.
     */
    private String[] yDates = {"04/3 周一","04/4 周二","04/5 周三","04/6 周四","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日","04/15 周日"};
    /**
     * One drawn bar: the slot item it shows, its on-screen rectangle, the row label it belongs to,
     * and the flags that pick its fill colour in drawAllRectEvent.
     */
    public static class EventRect {
        // 事件的实例
        public TeachSlotDataBean.Slot.SlotItem data;
        // 表示事件的位置
        public RectF rectF;
        public RectF spliteRect;
        public boolean isSplite;
        public boolean isSelected = false;
        public boolean isDisabled = false;
        public String yDate;

        public EventRect(RectF rectF) {
            this.rectF = rectF;
        }

    }

    /**
     * Orders rects by the slot item's sort value, ascending, and treats equal sorts as equal.
     */
    private class SelEventRectCompare implements Comparator<EventRect> {

        @Override
        public int compare(EventRect rt1, EventRect rt2) {
            return rt1.data.getSort() > rt2.data.getSort() ? 1 :
                    (rt1.data.getSort() < rt2.data.getSort() ? -1 : 0);
        }
    }

    /**
     * Accepts any rect when nothing is selected. Otherwise it rejects a different day and accepts
     * a rect whose sort matches the first or last selection. It also accepts a rect whose gap to
     * the selected run is exactly rectSpliteMinite, for example a last selection ending at 600
     * with rt starting at 600 when rectSpliteMinite is 0. It assumes selRects is kept in sort
     * order, so the first and last entries bound the run.
     */
    private boolean checkClicked(EventRect rt){
        boolean result = false;
        if(selRects.size()>0){
            EventRect rtl = selRects.get(0);
            if(!rtl.yDate.equals(rt.yDate)){
                result = false;
            }else{
                EventRect rtl2 = selRects.get(0);
                EventRect rtl3 = selRects.get(selRects.size()-1);
                int sort = rt.data.getSort();
                if(rtl2.data.getSort()==sort||rtl3.data.getSort()==sort){
                    result = true;
                }else if(Math.abs(rtl2.data.getStartTime()-rt.data.getEndTime())==rectSpliteMinite||Math.abs(rt.data.getStartTime()-rtl3.data.getEndTime())==rectSpliteMinite){
                    //判断是否刚刚大于或者小于rectSpliteMinite
                    result = true;
                }else{
                    result = false;
                }
            }
        }else{
            result = true;
        }
        return result;
    }

    private boolean checkBespeakMinute(EventRect event){
        return true;
    }

    /**
     * Needs a non-empty selRects and a FragmentActivity context, because of the cast below. The
     * message quotes the first selection's start and the last selection's end as the chosen range.
     */
    private void showRefuseDialog(){
        String s = selRects.get(0).data.getStartTimeStr();
        String e = selRects.get(selRects.size()-1).data.getEndTimeStr();
        String str = "针对一个咨询问题您只能选择一个连续的时长，您已经选择了"+s+"-"+e+"的时段，所以目前时段不可再选。\n你可以选择取消上一时段后再选择本时段，或者保留上一时段，不再选择本时段。";
        DialogAlertDialog.getInstance("操作提示",str,"我知道了",new DialogAlertDialog.OnSubmitClickListener(){

            @Override
            public void onSubmitClick() {

            }
        }).show(((FragmentActivity) mContext).getSupportFragmentManager(),"showRefuseDialog");
    }

    /**
     * Drops every selected entry with the same slotConfigId. It leaves isSelected and the drawing
     * untouched, unlike clearSelected.
     */
    private void removeSelected(EventRect event) {
        Iterator<EventRect> iterator = selRects.iterator();
        while (iterator.hasNext()) {
            EventRect re = iterator.next();
            if (re.data.getSlotConfigId() == event.data.getSlotConfigId()) {
                iterator.remove();
            }
        }

    }

    /**
     * Returns the live list, so changes made by callers affect this view's selection.
     */
    public List<EventRect> getSelected(){
        return selRects;
    }

    /**
     * Resets each flag before emptying the list, then redraws so the bars lose the selection
     * colour.
     */
    public void clearSelected(){
        for (EventRect r : selRects) {
            r.isSelected = false;
        }
        selRects.clear();
        invalidate();
    }
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Returning true from onDown makes onTouchEvent claim the down event, so the view keeps
        // receiving the rest of the gesture and long presses can be detected.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // Scrolls and flings are consumed without moving anything.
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

            return super.onSingleTapConfirmed(e);
        }

        // Hit-tests in mEventRects insertion order with strict bounds, so a press exactly on an
        // edge misses and the first matching rect wins. Haptic feedback fires only when a rect is
        // hit.
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (mEventLongPressListener != null && mEventRects != null) {
                List<EventRect> reversedEventRects = mEventRects;
                for (EventRect event : reversedEventRects) {
                    if (event.rectF != null && e.getX() > event.rectF.left && e.getX() < event.rectF.right && e.getY() > event.rectF.top && e.getY() < event.rectF.bottom) {
                        mEventLongPressListener.onEventLongPress(event);
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        return;
                    }
                }
            }
        }
    };


    /**
     * Every event goes to the gesture detector, and its result decides whether the view keeps the
     * touch stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean val = mGestureDetector.onTouchEvent(event);
        return val;
    }

    /**
     * Axes are drawn first, then the rects are built if needed and painted on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCoordinate(canvas);
        generateAllEventViews();
        drawAllRectEvent(canvas);
    }


    private void drawCoordinate(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int xStartX = startX;
        // The top of the grid area sits one label height plus yMargin below the hour labels'
        // baseline.
        int xStartY = (int) (startY+mXTextHeight+yMargin);
        for(int i=0;i<times.length;i++){
            // Hour labels are right-aligned, so each ends at its column's x position.
            canvas.drawText(times[i],xStartX+xSpace*i,startY,mTextPaint);
            if(i<times.length-1){
                // A divider follows every label except the last, so the grid ends at the final
                // hour.
                canvas.drawLine(xStartX+xSpace*(i+1),xStartY,xStartX+xSpace*(i+1),height,mInnerLinePaint);
            }
        }
        canvas.drawLine(xStartX,xStartY,width,xStartY,mXYLinePaint);

        int yStartX = xStartX-xMargin;
        int yStartY = xStartY;
        for(int i=0;i<yDates.length;i++){
            String[] t = yDates[i].split(" ");
            if(t.length>1){
                // Row i is centred on the line ySpace*(i+1) below the grid top. The date is drawn
                // one text height above that line and the weekday 5dp below it.
                canvas.drawText(t[0],yStartX,yStartY+ySpace*(i+1)-mYTextHeight,mTextPaint);
                canvas.drawText(t[1],yStartX,yStartY+ySpace*(i+1)+Util.dp2Pixel(getContext(),5),mTextPaint);
            } else{
                canvas.drawText(t[0],yStartX,yStartY+ySpace*(i+1),mTextPaint);
            }

        }
        canvas.drawLine(startX,yStartY,startX,height,mXYLinePaint);
    }

    /**
     * Colour priority is selected, then split, then disabled, then normal, so a selected rect
     * shows as selected even if it is disabled.
     */
    private void drawAllRectEvent(Canvas canvas){
        for (int i = 0; i < mEventRects.size(); i++) {
            EventRect eventRect = mEventRects.get(i);
            Log.i(tag+"_all_"+i,""+eventRect.rectF.left);
            if(eventRect.isSelected){
                canvas.drawRect(eventRect.rectF,mSelectPaint);
                Log.i(tag+"_isSelected_"+i,""+eventRect.rectF.left);
            }else{
                if(eventRect.isSplite){
                    canvas.drawRect(eventRect.rectF,mSplitePaint);
                }else if(eventRect.isDisabled){
                    canvas.drawRect(eventRect.rectF,mGreyPaint);
                }else{
                    Log.i(tag,""+eventRect.rectF.left);
                    canvas.drawRect(eventRect.rectF, mEventPaint);
                }
            }
        }
    }

    /**
     * Builds the rects only while mEventRects is empty, so later changes to times, dates or slot
     * data don't move bars already built. When no slots are found, the list stays empty and the
     * build repeats on every draw.
     */
    private void generateAllEventViews() {
        if(mEventRects.size()<=0){
            getXTimeSpace();
            getXTimeSpliteSpace();
            for (int i = 0; i < yDates.length; i++) {
                String date = yDates[i];
                List<TeachSlotDataBean.Slot.SlotItem> slotItems = getSlotItems(date);
                RectF yRectF = new RectF();
                setYStartCoordinate(yRectF,date);
                for(int j=0;j<slotItems.size();j++){
                    TeachSlotDataBean.Slot.SlotItem item = slotItems.get(j);
                    RectF rectF = new RectF();

                    setXStartCoordinate(rectF,item);
                    float space = getMiniteSpace(item.getEndTime()-item.getStartTime());
                    rectF.right = rectF.left+space;
                    rectF.top = yRectF.top;
                    rectF.bottom = yRectF.bottom;
                    EventRect er = new EventRect(rectF);
                    er.data = item;
                    // Slots flagged as bespoke are marked disabled and painted grey.
                    er.isDisabled = item.getIsBespeak();
                    er.yDate = date;
                    mEventRects.add(er);
                }
            }
        }
    }

    private float getXTimeSpace(){
        return getMiniteSpace(rectMinite);
    }

    private float getXTimeSpliteSpace(){
        return getMiniteSpace(rectSpliteMinite);
    }

    /**
     * Converts minutes to pixels across the span from the first to the last hour label. With the
     * default labels 7 to 23, 16*130=2080 px covers 960 minutes, so 60 minutes maps to 130 px, one
     * column. With a single label the span is 0, and the float division gives Infinity or NaN
     * instead of throwing.
     */
    private float getMiniteSpace(int minite){
        float timeWidth = (times.length-1)*xSpace*1.0f;
        int miniteLength = Integer.parseInt(times[times.length-1])-Integer.parseInt(times[0]);
        miniteLength = miniteLength*60;
        float a = minite*1.0f/(miniteLength);
        float sx = timeWidth*a;
        return sx;
    }

    /**
     * Uses the same scale, offset from the first label's hour. For example, a start time of 540
     * with a first label of 7 gives (540-420)/960*2080=260, so the bar starts two columns right of
     * startX.
     */
    private void setXStartCoordinate(RectF rectF,TeachSlotDataBean.Slot.SlotItem slotItem){
        float timeWidth = (times.length-1)*xSpace*1.0f;
        int timelength = Integer.parseInt(times[times.length-1])-Integer.parseInt(times[0]);
        timelength = timelength*60;
        float s = (slotItem.getStartTime()-Integer.parseInt(times[0])*60)*1.0f/(timelength);
        float startx = timeWidth*s+startX;
        rectF.left = startx;
    }

    /**
     * Matches the slot's day string against the displayed label, not the ySrcDates value, and
     * returns the first match. A slot whose comparison throws is skipped, and an empty list comes
     * back when nothing matches.
     */
    private List<TeachSlotDataBean.Slot.SlotItem> getSlotItems(String date){
        if(teacherSlotList!=null){
            for (TeachSlotDataBean.Slot slot : teacherSlotList) {
                try{
                    if (slot.getSlotDayStr().equals(date)) {
                        return slot.getSlots();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * The rect is selectRectHeight tall and centred on the row's line. If the label appears more
     * than once, the last match wins. If it is absent, top and bottom are left unchanged.
     */
    private void setYStartCoordinate(RectF rectF,String date){
        int xStartY = (int) (startY+mXTextHeight+yMargin);
        for(int i=0;i<yDates.length;i++){
            String d = yDates[i];
            if(d.equals(date)){
                int y = xStartY+ySpace*(i+1);
                int top = y-selectRectHeight/2;
                int bottom = y+selectRectHeight/2;
                rectF.top=top;
                rectF.bottom=bottom;
            }
        }

    }


    /**
     * Receives the current selection list, the tapped rect and the touch coordinates.
     */
    public static interface EventClickListener{
        public void onEventClick(List<EventRect> list,EventRect event,float x, float y);
    }


    /**
     * An interface for callbacks when an event is longed pressed in the week view.
     */
    public static interface EventLongPressListener {

        /**
         * Triggered when the user long pressed on an event in the week view.
         *
         * @param eventRect The event that was long pressed.
         */
        void onEventLongPress(EventRect eventRect);

    }

    /**
     * Returns eight Dates in fixed 86,400,000 ms steps from mdate, keeping its time of day. At a=7
     * the offset is 604,800,000 ms, which still fits in an int before it is added to the Long.
     * getDay is only printed.
     */
    public static List<Date> dateToWeek(Date mdate) {
        System.out.println("mdate :" + mdate);
       int b = mdate.getDay();
        System.out.println("b:  " + b);
       Date fdate;
       List<Date> list = new ArrayList<Date>();
       Long fTime = mdate.getTime();
        System.out.println("fTime: " + fTime);
       for (int a = 0; a <8; a++) {
           fdate = new Date();
           fdate.setTime(fTime + (a * 24 * 3600000));
           list.add(a, fdate);
       }
       return list;
    }
}
