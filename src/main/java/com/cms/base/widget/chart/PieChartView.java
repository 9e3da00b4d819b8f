/*
 * Draws a pie chart as a square View. Item sizes are scaled against a total, any shortfall becomes
 * an extra free slice, each slice gets a stroke wedge behind it, and an optional center circle
 * carries a fixed label. Setters feed itemSizesTemp and total through reSetTotal and
 * refreshItemsAngs, which fill the rate, start-angle and sweep arrays that onDraw, touch
 * hit-testing and selection all read. Dragging turns the whole canvas by rotateAng. On release a
 * slice is selected, listeners are told, and run(), posted on rotateHandler, steps rotateAng until
 * that slice's middle faces the rotateWhere side. Every drag or animation ends by folding its
 * angle into itemsBeginAngle and zeroing rotateAng, so at rest the stored angles match the screen.
 */
package com.cms.base.widget.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * desc:饼形图控件
 *
 * 添加OnItemSelectedLinstener监听器
 * </p>
 */
@Deprecated
public class PieChartView extends View implements Runnable {

    // 旋转到：右
    public static final int TO_RIGHT = 0;
    // 旋转到：下
    public static final int TO_BOTTOM = 1;
    // 旋转到：左
    public static final int TO_LEFT = 2;
    // 旋转到：上
    public static final int TO_TOP = 3;
    // 不旋转
    public static final int NO_ROTATE = -1;
    private static final int DEFAULT_STROLE_WIDTH = 2;// 默认描边为2像素
    /**
     * Bounds for rotateSpeed, the degrees run() turns per tick; the constructor and setRotateSpeed
     * clamp into this range.
     */
    private static final float MAX_ANIMSPEED = 5; // 最大旋转速度为5
    private static final float MIN_ANIMSPEED = 0.5f;// 最小旋转速度为0.5
    private static final float DEFAULT_ANIM_SPEED = 5f;// 设置旋转默认速度为5
    private static final int DEFAULT_SEPARATE_DISTENCE = 10;// 两圆间的距离
    /**
     * Milliseconds between run() ticks; getAnimTime also multiplies by it to report how long a
     * turn takes.
     */
    private static final int TIME_HANDLER_DELY = 10; // 动画刷新时间为10ms.
    private static final String DEFAULT_CENTER_CIRCLE_COLOR = "#FFFFFFFF"; // 默认中间小圆的颜色是白色
    // 默认图表色
    private static final String[] DEFAULT_ITEMS_COLORS = {"#FF6A5ACD", "#FF20B2AA", "#FFFFFF00", "#FF00BFFF",
            "#FFCD5C5C", "#FF8B658B", "#FFCD853F", "#FF006400", "#FFFF4500", "#FFD8BFD8", "#FF4876FF", "#FFFF00FF",
            "#FFFF83FA", "#FF0000FF", "#FF363636", "#FFFFDAB9", "#FF90EE90", "#FF8B008B", "#FF00BFFF", "#FFFFFF00",
            "#FF00FF00", "#FF006400", "#FF00FFFF", "#FF00FFFF", "#FF668B8B", "#FF000080", "#FF008B8B"};
    // 默认描边色
    private static final String[] DEAFULT_STROLE_COLORS = {"#996A5ACD", "#9920B2AA", "#99FFFF00", "#9900BFFF",
            "#99CD5C5C", "#998B658B", "#99CD853F", "#99006400", "#99FF4500", "#99D8BFD8", "#994876FF", "#99FF00FF",
            "#99FF83FA", "#990000FF", "#99363636", "#99FFDAB9", "#9990EE90", "#998B008B", "#9900BFFF", "#99FFFF00",
            "#9900FF00", "#99006400", "#9900FFFF", "#9900FFFF", "#99668B8B", "#99000080", "#99008B8B"};

    // @@ all labels text
    private float[] pieLabels;

    /**
     * Radius derived in onMeasure from the space the parent offers; every size calculation uses it
     * in place of radius whenever radius is negative.
     */
    private float tempRadius;
    /**
     * Slice radius in pixels, stroke excluded; a negative value hands sizing to onMeasure through
     * tempRadius.
     */
    private float radius;
    /**
     * 描边
     */
    private float strokeWidth = 0;
    /**
     * 小圆的半径
     */
    private float centerCircleRadius;
    // item颜色
    private String[] itemsColors;
    // item值
    private float[] itemsSizes;
    // 传入的item值,未过滤之前
    private float[] itemSizesTemp;
    // item所占比率
    private float[] itemsRate;
    // item起始位置的角度
    private float[] itemsBeginAngle;
    // item所占的角度
    private float[] itemsAngle;
    // 总数
    private float total;
    // 描边颜色
    private String[] radiusBorderStrokeColors;
    // 小圆形的颜色
    private String centerCircleColor;
    // 是否为触控
    private boolean isMove;
    // 是否为按下状态
    private boolean isDown;
    // 临时保存用与判断技术器
    private float tempX = 0, tempY = 0;
    // 图标显示角度
    private float rotateAng = 0;
    // 旋转速度
    private float rotateSpeed = DEFAULT_ANIM_SPEED;
    // 最后角度
    private float lastAng = 0;
    // 是否顺时针转
    private boolean bClockWise;
    // 是否正在旋转
    private boolean isRotating;
    // 停止位置
    private int rotateWhere;
    // 是否启用动画
    private boolean isAnimEnabled = true;
    // 要突出显示item的序号
    private int itemPostion = -1;
    // 饼形图离空间的间距
    private float separateDistence = DEFAULT_SEPARATE_DISTENCE;
    // 旋转handler
    private Handler rotateHandler = new Handler();
    // 上下文
    private Context mContext;
    // Pie x
    private PanelPieXChartCalc pieXChartCalc = new PanelPieXChartCalc();
    // item selected listener list
    private List<OnItemSelectedLinstener> itemSelectedListeners = new LinkedList<OnItemSelectedLinstener>();

    /**
     * Inflation constructor: no sizes, colors or labels are set and radius keeps its default 0, so
     * until setItemsSizes and setRaduis are called onMeasure gives a view 2 × separateDistence
     * wide, 20 px by default, and nothing is drawn.
     */
    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        radiusBorderStrokeColors = DEAFULT_STROLE_COLORS;
        centerCircleColor = DEFAULT_CENTER_CIRCLE_COLOR;
        invalidate();
    }

    /**
     * 构造函数
     *
     * @param context            上下文
     * @param itemColors         item颜色
     * @param itemSizes          item大小集合
     * @param pieLabels          各item的文字标签
     * @param total              所有可能的数据,total大于itemsSizes的和.剩余空白用 NULL 来画
     * @param raduis             半径
     * @param strokeWidth        描边大小
     * @param strokeColors       描边颜色
     * @param centerCircleRadius 小圆形半径，设置为-1的时候表示外半径的1/4
     * @param centerCircleColor  小圆形的颜色
     * @param rotateWhere        item停止的方向
     * @param separateDistence   item间距离
     * @param rotateSpeed        旋转速度
     */
    public PieChartView(Context context, String[] itemColors, float[] itemSizes, float[] pieLabels, float total,
                        int raduis, int strokeWidth, String[] strokeColors, int centerCircleRadius,
                        String centerCircleColor, int rotateWhere, float separateDistence, float rotateSpeed) {
        super(context);
        mContext = context;
        this.rotateWhere = rotateWhere;
        // Angles are only computed from non-empty sizes, after total has been raised to their sum;
        // e.g. sizes {30, 20} with total 100 give slices of 30, 20 and a free 50. Without sizes
        // itemsSizes stays null and the color branches below keep the passed arrays as they are.
        if (itemSizes != null && itemSizes.length > 0) {
            this.itemSizesTemp = itemSizes;
            this.total = total;
            reSetTotal();
            refreshItemsAngs();// 启动就计算
        }
        this.pieLabels = pieLabels;
        this.radius = raduis;

        // Negative widths are ignored, leaving 0, which onDraw treats as no stroke at all.
        if (strokeWidth >= 0)
            this.strokeWidth = strokeWidth;// 描边即空心圆内外两边的宽,所以外半径增加这么大
        this.radiusBorderStrokeColors = strokeColors;
        // Color arrays are matched against itemsSizes, which already includes any free slice, so a
        // shorter array is padded with defaults to one entry per drawn slice.
        if (strokeColors == null)
            setDefaultStrokeColor();// 用默认的颜色填充
        else if (itemsSizes != null && strokeColors.length < itemsSizes.length) {
            this.radiusBorderStrokeColors = strokeColors;
            setLeftStrokeColor();// 用默认的颜色填充剩余的数据
        } else {
            this.radiusBorderStrokeColors = strokeColors;
        }

        if (itemColors == null)
            setDefaultColor();// 用默认的颜色填充
        else if (itemsSizes != null && itemColors.length < itemsSizes.length) {
            this.itemsColors = itemColors;
            setLeftColor();// 用默认的颜色填充剩余的数据
        } else {
            this.itemsColors = itemColors;
        }

        // A negative gap falls back to 10 px; the gap both pads the view edge and is how far the
        // selected slice is pushed out.
        if (separateDistence < 0)
            this.separateDistence = DEFAULT_SEPARATE_DISTENCE;
        else
            this.separateDistence = separateDistence;
        // --------------设置旋转动作的速度----------------
        if (rotateSpeed < MIN_ANIMSPEED)
            rotateSpeed = MIN_ANIMSPEED;
        // Together with the check above, rotateSpeed ends in [0.5, 5]; e.g. 8 becomes 5 and 0.1
        // becomes 0.5.
        rotateSpeed = rotateSpeed > MAX_ANIMSPEED ? MAX_ANIMSPEED : rotateSpeed;
        this.rotateSpeed = rotateSpeed;
        // 中心小圆
        this.centerCircleRadius = centerCircleRadius;
        // Null or empty falls back to the default center color; any other string must be accepted
        // by Color.parseColor when drawn.
        if (centerCircleColor == null || centerCircleColor.equals(""))
            this.centerCircleColor = DEFAULT_CENTER_CIRCLE_COLOR;
        else
            this.centerCircleColor = centerCircleColor;
        invalidate();
    }

    /**
     * pie graph all text labels
     */
    public float[] getPieLabels() {
        return pieLabels;
    }

    /**
     * onDraw reads pieLabels[i] for every drawn slice, so this array needs one entry per slice,
     * the free slice included.
     */
    public void setPieLabels(float[] pieLabels) {
        this.pieLabels = pieLabels;
        invalidate();
    }

    /**
     * 设置半径，不包括描边大小
     *
     * @param raduis
     */
    public void setRaduis(int raduis) {
        // Only invalidates: drawing uses the new radius at once, while the view's own size changes
        // at the next measure pass. A negative value lets onMeasure fit the circle to the space
        // given.
        this.radius = raduis;
        invalidate();
    }

    /**
     * 获取半径，不包括描边大小
     *
     * @return
     */
    public float getRaduis() {
        return this.radius;
    }

    public void setStrokeWidth(int strokeWidth) {
        // Negative widths are ignored but the view is still redrawn.
        if (strokeWidth >= 0)
            this.strokeWidth = strokeWidth;
        invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(String[] strokeColors) {
        // Stored as given, without the padding the constructor applies, so it needs one parseable
        // entry per drawn slice while strokeWidth is non-zero.
        this.radiusBorderStrokeColors = strokeColors;
        invalidate();
    }

    public String[] getStrokeColors() {
        return this.radiusBorderStrokeColors;
    }

    /**
     * 设置各个色值，itemsColors色值不够默认色值来凑
     *
     * @param itemsColors the itemsColors to set
     */
    public void setItemsColors(String[] itemsColors) {
        // Colors passed before any sizes exist are not stored; setItemsSizes later re-applies the
        // stored itemsColors, so defaults fill in at that point.
        if (this.itemsSizes != null && this.itemsSizes.length > 0) {// 第一次设置的时候item还为Null
            // setDefaultColor only fills a still-null array, so passing null here keeps any colors
            // already stored.
            if (itemsColors == null)
                setDefaultColor();// 用默认的颜色填充
            else if (itemsColors.length < itemsSizes.length) {
                this.itemsColors = itemsColors;
                setLeftColor();// 用默认的颜色填充剩余的数据
            } else {
                this.itemsColors = itemsColors;
            }
        }
        invalidate();
    }

    /**
     * 取得设置的色值
     *
     * @return the itemsColors
     */
    public String[] getItemsColors() {
        return itemsColors;
    }

    /**
     * @param items the items to set
     */
    public void setItemsSizes(float[] items) {
        // Null or empty input changes nothing; otherwise the caller's array is kept as
        // itemSizesTemp and the drawn sizes, rates, angles and colors are rebuilt from it.
        if (items != null && items.length > 0) {// 第一次布局并不一定就有数据
            this.itemSizesTemp = items;
            // 需要重新设置总和
            reSetTotal();
            // 需要重新计算角度
            refreshItemsAngs();
            // 需要重新取色
            setItemsColors(this.itemsColors);
        }
        invalidate();
    }

    public float[] getItemsSizes() {
        return itemSizesTemp;
    }

    /**
     * 设置显示的总量
     *
     * @param total the total to set
     */
    public void setTotal(int total) {
        // With itemSizesTemp cleared, reSetTotal sums to 0 and keeps the new total as given; slice
        // angles are not recomputed here, and getItemsSizes now returns null.
        this.total = total;
        itemSizesTemp = null;// total变化时，ItemSizesTemp设置为Null。
        reSetTotal();
        invalidate();
    }

    public float getTotal() {
        return total;
    }

    /**
     * 设置是否启用动画
     */
    public void setAnimEnabled(boolean isAnimEnabled) {
        // Read through isAnimEnabled only when a release selects a slice and by getRotateSpeed.
        this.isAnimEnabled = isAnimEnabled;
        invalidate();
    }

    public boolean isAnimEnabled() {
        return isAnimEnabled;
    }

    /**
     * 设置旋转速度,即每次刷新旋转的角度
     */
    public void setRotateSpeed(float rotateSpeed) {
        // Same clamp as the constructor: values below 0.5 or above 5 are pinned to those bounds.
        if (rotateSpeed < MIN_ANIMSPEED)
            rotateSpeed = MIN_ANIMSPEED;
        rotateSpeed = rotateSpeed > MAX_ANIMSPEED ? MAX_ANIMSPEED : rotateSpeed;
        this.rotateSpeed = rotateSpeed;
    }

    public float getRotateSpeed() {
        // Reports 0 while animation is off, though run() always steps by the stored rotateSpeed
        // field.
        return isAnimEnabled() ? rotateSpeed : 0;
    }

    /**
     * 突出显示某个item
     *
     * @param position item位置
     * @param anim     是否启动动画
     * @param listen   是否要监听
     */
    public void setShowItem(int position, boolean anim, boolean listen) {
        // Out-of-range positions, or any call before sizes exist, do nothing and tell no listener;
        // the free slice's index counts as valid.
        if (this.itemsSizes != null && position < this.itemsSizes.length && position >= 0) {
            this.itemPostion = position;

            if (listen) {
                // Listeners are told before the rotation starts. animTime is built from the turn
                // that is about to run, or 0 when nothing turns.
                notifySelectedListeners(position, itemsColors[position], itemsSizes[position], itemsRate[position],
                        isPositionFree(position), anim && rotateWhere != -1 ? getAnimTime(Math.abs(getLastRotateAngle(position))) : 0);
            }
            // NO_ROTATE (-1) only marks the slice as selected; nothing turns and itemsBeginAngle
            // is unchanged.
            if (rotateWhere != -1) {// 动画开始角度都归零
                // Signed shortest turn, in (-180, 180], that brings the slice's middle to the
                // rotateWhere side.
                lastAng = getLastRotateAngle(position);
                if (anim) {
                    // Animated: run() moves rotateAng from 0 toward lastAng, in the direction
                    // given by its sign.
                    rotateAng = 0;
                    bClockWise = lastAng > 0;
                    isRotating = true;
                } else
                    rotateAng = lastAng;
                // Posted even without animation: rotateAng already equals lastAng, so the first
                // tick steps past it in whichever direction bClockWise holds, stops at once and
                // folds lastAng into itemsBeginAngle.
                rotateHandler.postDelayed(this, 1);
            }
        }
    }

    /**
     * -1 until a slice has been selected.
     */
    public int getShowItem() {
        return itemPostion;
    }

    /**
     * 停在何处开始
     *
     * @param rotateWhere the rotateWhere to set
     */
    public void setRotateWhere(int rotateWhere) {
        // Redraws and moves nothing; the new direction applies from the next selection and the
        // next draw.
        this.rotateWhere = rotateWhere;
    }

    public int getRotateWhere() {
        return rotateWhere;
    }

    /**
     * 饼形图中心小圆的颜色
     */
    public String getCenterCircleColor() {
        return centerCircleColor;
    }

    public void setCenterCircleColor(String centerCircleColor) {
        // Same fallback as the constructor for null or empty strings.
        if (centerCircleColor == null || centerCircleColor.equals(""))
            this.centerCircleColor = DEFAULT_CENTER_CIRCLE_COLOR;
        else
            this.centerCircleColor = centerCircleColor;
        invalidate();
    }

    public float getCenterCircleRadius() {
        return this.centerCircleRadius;
    }

    /**
     * 0 hides the circle and its label; a negative value draws it at a quarter of the outer
     * radius.
     */
    public void setCenterCircleRadius(float centerCircleRadius) {
        this.centerCircleRadius = centerCircleRadius;
        invalidate();
    }

    /**
     * @param separateDistence 要设置的 separateDistence
     */
    public void setSeparateDistence(float separateDistence) {
        // Negative values fall back to 10 px.
        this.separateDistence = separateDistence < 0 ? DEFAULT_SEPARATE_DISTENCE : separateDistence;
        invalidate();
    }

    public float getSeparateDistence() {
        return separateDistence;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bigRadius;
        float centerXY;
        // The outer radius includes the stroke, and the circle's center sits that far plus the gap
        // from the left and top edges; e.g. radius 100, stroke 2 and gap 10 give center 112 in a
        // 224 px view.
        bigRadius = (radius < 0 ? tempRadius : radius) + strokeWidth;
        centerXY = separateDistence + bigRadius;
        // 画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Nothing is drawn for slices until sizes have produced angles.
        if (itemsAngle != null && itemsBeginAngle != null) {
            // Bounds of the unshifted fill circle: with the numbers above they run from 12 to 212,
            // a 200 px circle centered on 112; stroke wedges grow these by strokeWidth on every
            // side.
            float rigthBottom = (radius < 0 ? tempRadius : radius) * 2 + strokeWidth + separateDistence;
            float leftTop = separateDistence + strokeWidth;
            // The whole canvas turns by rotateAng around the center, so dragging and animation
            // never touch the stored start angles.
            canvas.save();// 旋转了，记得回复
            canvas.rotate(rotateAng, centerXY, centerXY);
            paint.setStrokeWidth(1);
            RectF oval = new RectF(leftTop, leftTop, rigthBottom, rigthBottom);
            RectF strokeOval = new RectF(leftTop, leftTop, rigthBottom, rigthBottom);
            for (int i = 0; i < itemsAngle.length; i++) {
                // Only the selected slice at rest is pushed out; while pressed, dragged or
                // animating, all slices share the plain bounds.
                if (itemPostion == i && !isRotating && !isMove && !isDown) {// 下面=移动中都不突出显示
                    // At rest rotateAng is 0, so the push follows screen directions: TO_RIGHT
                    // moves both ovals separateDistence px to the right. NO_ROTATE matches no
                    // case, and the slice reuses the ovals set before this switch.
                    switch (rotateWhere) {
                        case PieChartView.TO_RIGHT:
                            oval = new RectF(separateDistence + leftTop, leftTop, separateDistence + rigthBottom,
                                    rigthBottom);
                            strokeOval = new RectF(leftTop - strokeWidth + separateDistence, leftTop - strokeWidth,
                                    strokeWidth + rigthBottom + separateDistence, strokeWidth + rigthBottom);
                            break;
                        case PieChartView.TO_LEFT:
                            oval = new RectF(leftTop - separateDistence, leftTop, rigthBottom - separateDistence,
                                    rigthBottom);
                            strokeOval = new RectF(leftTop - strokeWidth - separateDistence, leftTop - strokeWidth,
                                    strokeWidth + rigthBottom - separateDistence, strokeWidth + rigthBottom);
                            break;
                        case PieChartView.TO_BOTTOM:
                            oval = new RectF(leftTop, separateDistence + leftTop, rigthBottom, separateDistence
                                    + rigthBottom);
                            strokeOval = new RectF(leftTop - strokeWidth, leftTop - strokeWidth + separateDistence,
                                    strokeWidth + rigthBottom, strokeWidth + rigthBottom + separateDistence);
                            break;
                        case PieChartView.TO_TOP:
                            oval = new RectF(leftTop, leftTop - separateDistence, rigthBottom, rigthBottom
                                    - separateDistence);
                            strokeOval = new RectF(leftTop - strokeWidth, leftTop - strokeWidth - separateDistence,
                                    strokeWidth + rigthBottom, strokeWidth + rigthBottom - separateDistence);
                            break;
                    }
                } else {
                    // Each slice's stroke is a larger wedge drawn first and overdrawn by the fill,
                    // leaving a strokeWidth-wide band of stroke color around the arc.
                    oval = new RectF(leftTop, leftTop, rigthBottom, rigthBottom);
                    strokeOval = new RectF(leftTop - strokeWidth, leftTop - strokeWidth, strokeWidth + rigthBottom,
                            strokeWidth + rigthBottom);
                }
                // A stroke width of 0 skips the stroke wedge, so stroke colors are not read at
                // all.
                if (strokeWidth != 0) {
                    // 描边
                    paint.setStyle(Paint.Style.FILL);
                    // Color.parseColor throws IllegalArgumentException for strings it cannot
                    // parse, so every stroke entry up to the slice count must be valid.
                    paint.setColor(Color.parseColor(radiusBorderStrokeColors[i]));
                    canvas.drawArc(strokeOval, itemsBeginAngle[i], itemsAngle[i], true, paint);
                }
                // 饼形图
                paint.setStyle(Paint.Style.FILL);
                // Fill colors are indexed the same way and need one parseable entry per drawn
                // slice.
                paint.setColor(Color.parseColor(itemsColors[i]));
                canvas.drawArc(oval, itemsBeginAngle[i], itemsAngle[i], true, paint);

                // !!! draw text to Canvas, just show graph text when Stop Rotate.
                float itemText = pieLabels[i];
                // Labels are hidden while dragging as well as while animating; with center 112
                // they sit 56 px from the center.
                if (!isRotating && !isMove) {
                    // 以饼形图中点为圆心, centerXY/2 为半径, 取扇区中间角度处的点
                    pieXChartCalc.CalcArcEndPointXY(centerXY, centerXY, centerXY / 2, itemsBeginAngle[i] + itemsAngle[i]
                            / 2 + rotateAng);
                    // 画字
                    paint.setTextSize(dip2px(12));
                    paint.setColor(0xFFFFFFFF);
                    // The value is truncated to an int before the fixed suffix is appended; e.g.
                    // 12.7 shows as 12.
                    String text = (int) itemText + "(个)";
                    int fw = (int) paint.measureText(text);
                    // Shifted left by half the measured width to center the text horizontally; the
                    // y value is used as the baseline.
                    canvas.drawText(text, pieXChartCalc.getPosX() - fw / 2, pieXChartCalc.getPosY(), paint);
                }
            }
            canvas.restore();// 旋转必须恢复
        }
        // 小圆--开始
        if (centerCircleRadius != 0) {
            // Drawn after the canvas is restored, so the center circle and its label stay upright
            // while the slices turn.
            paint.setColor(Color.parseColor(centerCircleColor));
            canvas.drawCircle(centerXY, centerXY, getSmallCenterCircleRadius(), paint);
            paint.setTextSize(dip2px(16));
            paint.setColor(0xff000000);
            String text = "全部";
            int fw = (int) paint.measureText(text);
            int fh = getFontHeight(paint);
            // Baseline at the center plus half the font height, raised by 6 dp so the text sits
            // near the middle of the circle.
            canvas.drawText(text, centerXY - fw / 2, fh / 2 + centerXY - dip2px(6), paint);
        }
        // 画小圆--结束
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel; e.g. 12 dp at density 1.5
        // gives 18.5, then 18.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 取得字体高度，上下空间一共多少
     *
     * @param mPaint
     * @return
     */
    public int getFontHeight(Paint mPaint) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height, rounded up.
        int fontH = (int) Math.ceil(fm.descent - fm.ascent);
        return fontH;
    }

    private float getSmallCenterCircleRadius() {
        float bigRadius;
        bigRadius = (radius < 0 ? tempRadius : radius) + strokeWidth;
        // Any negative value gives a quarter of the outer radius, e.g. an outer radius of 102
        // gives 25.5 px.
        return centerCircleRadius < 0 ? bigRadius / 4 : centerCircleRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while an animation runs and fall through to the View's default
        // handling.
        if (!isRotating) {// 旋转过程中不进行新的操作
            if (this.itemsSizes != null && this.itemsSizes.length > 0) {
                float x1 = event.getX();
                float y1 = event.getY();
                // The view is square with the circle centered, so r is both the center's x and y
                // and the distance from the center to the view edge.
                float r = (radius < 0 ? tempRadius : radius) + strokeWidth + separateDistence;// 得到半径,根据view本身是正方形
                // Non-positive when the touch lies within r of the center, a circle that includes
                // the gap around the slices.
                float r2 = (x1 - r) * (x1 - r) + (y1 - r) * (y1 - r) - r * r;// 得到触控点是否在圆内
                float distance = (float) Math.sqrt((x1 - r) * (x1 - r) + (y1 - r) * (y1 - r));
                // Positive outside the center circle; a center radius of 0 makes every touch count
                // as outside it.
                float r3 = distance - getSmallCenterCircleRadius();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press only records the start point and angle and drops the highlight;
                        // selection waits for the release.
                        isDown = true;// 按着不算点击事件，而是作为移动的预备动作
                        tempX = x1;
                        tempY = y1;
                        // Start angle of the finger; ACTION_MOVE measures the turn from it.
                        lastAng = getTouchedPointAngle(r, r, x1, y1);
                        invalidate();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release counts when it lands on the ring between the center circle and
                        // r, or when it ends a drag wherever it lands.
                        if ((r2 <= 0 && r3 > 0) || isMove) {// 在饼形图的内部
                            isDown = false;
                            if (isMove) {
                                isMove = false;
                                // rotateAng is the whole turn of this drag. Folding it into
                                // itemsBeginAngle and zeroing rotateAng keeps the stored angles
                                // equal to what is on screen, which hit-testing and
                                // getLastRotateAngle rely on.
                                lastAng = rotateAng;// 最后角度，使其基于当前手指所在的相对位置为基准
                                resetBeginAngle(lastAng);// 恢复角度，便于下次移动使用,必须，不然后面的ItemSelectedListener就不对了。
                                rotateAng = 0;
                                // After a drag, the slice now facing the rotateWhere side is found
                                // by substituting a point on that side of the circle, e.g. rangle
                                // 90 (TO_TOP) uses (r, 0), the top edge; NO_ROTATE gives rangle 0
                                // and the right edge.
                                float rangle = getRotateWhereAngle();
                                if (rangle == 0) {
                                    x1 = 2 * r;
                                    y1 = r;
                                } else if (rangle == 90) {
                                    x1 = r;
                                    y1 = 0;
                                } else if (rangle == 180) {
                                    x1 = 0;
                                    y1 = r;
                                } else if (rangle == 270) {
                                    x1 = r;
                                    y1 = 2 * r;
                                }
                            }
                            // For a plain tap the finger's own point is used; rotateAng is 0 at
                            // rest, so this angle compares directly with itemsBeginAngle.
                            float currentAngle = getTouchedPointAngle(r, r, x1, y1);
                            int position = getShowItem(currentAngle);
                            // Selects and notifies; whether it turns with animation follows
                            // isAnimEnabled.
                            setShowItem(position, isAnimEnabled(), true);
                        } else if (r3 < 0) {// 点击的是中间小圆
                            // A tap inside the center circle only notifies listeners and selects
                            // nothing.
                            notifyCenterClickedListener();
                        }
                        // ACTION_UP is not consumed here; it falls through to the View's default
                        // handling below.
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag begins once the finger, pressed on the ring, moves 2 px or more
                        // on either axis from where it went down; after that it stays a drag until
                        // release, wherever the finger goes.
                        isMove = (r2 <= 0 && r3 > 0 && !isRotating && (Math.abs(x1 - tempX) >= 2 || Math.abs(y1 - tempY) >= 2))
                                || isMove ? true : false;// 当点按点和moving点很接近的时候视为点击事件，否则是移动操作
                        if (isMove) {
                            isDown = false;
                            // Turn relative to the press angle; e.g. pressed at 30° and now at 75°
                            // gives rotateAng 45, a clockwise turn.
                            rotateAng = getTouchedPointAngle(r, r, x1, y1) - lastAng;// 基于当前手指所在的相对位置为基准
                            bClockWise = rotateAng > 0;
                            invalidate();
                        }
                        return true;
                }
            }
        }
        // Reached while rotating, before any sizes exist, and for ACTION_UP and other actions such
        // as cancel.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending run() tick, so the animation loop stops reposting once the view leaves
        // the window.
        rotateHandler.removeCallbacks(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        // Auto radius is half the smaller side minus stroke and gap; e.g. 300×400 with stroke 2
        // and gap 10 gives tempRadius 138 and a 300×300 view. The halving is integer division, so
        // an odd side loses half a pixel.
        if (radius < 0)
            tempRadius = Math.min(measureWidth, measureHeight) / 2 - strokeWidth - separateDistence;
        // The measured size is always square, whatever the two specs offered.
        float widthHeight = ((radius < 0 ? tempRadius : radius) + strokeWidth + separateDistence) * 2;
        setMeasuredDimension((int) widthHeight, (int) widthHeight);
    }

    /**
     * AT_MOST and EXACTLY both return the offered size; UNSPECIFIED matches neither case and
     * yields 0.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);// 得到模式
        int specSize = MeasureSpec.getSize(measureSpec);// 得到尺寸
        int widthHeight = 0;
        /**
         * mode共分为三种：
         * EXACTLY：表示设置了精确的值，一般当child设置其大小为match_parent或者精确值的时候
         * AT_MOST：表示child的大小最多是多少，这种模式下，一般child设置其大小为wrap_content
         * UNSPECIFIED：表示child想设置多大多大,一般出现在AdapterView
         */
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                widthHeight = specSize;
                break;
            case MeasureSpec.EXACTLY:
                widthHeight = specSize;
                break;
        }
        return widthHeight;
    }

    /**
     * Reads the width spec the same way measureHeight reads the height.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);// 得到模式
        int specSize = MeasureSpec.getSize(measureSpec);// 得到尺寸
        int widthHeight = 0;
        /**
         * mode共分为三种：
         * EXACTLY：表示设置了精确的值，一般当child设置其大小为match_parent或者精确值的时候
         * AT_MOST：表示child的大小最多是多少，这种模式下，一般child设置其大小为wrap_content
         * UNSPECIFIED：表示child想设置多大多大,一般出现在AdapterView
         */
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                widthHeight = specSize;
                break;
            case MeasureSpec.EXACTLY:
                widthHeight = specSize;
                break;
        }
        return widthHeight;
    }

    @Override
    public void run() {
        // One animation tick: step rotateAng by rotateSpeed toward lastAng, schedule the next
        // tick, and stop once lastAng is reached or passed; e.g. lastAng 45 at speed 5 stops after
        // 9 ticks, about 90 ms.
        if (bClockWise) {
            rotateAng += rotateSpeed;
            invalidate();
            rotateHandler.postDelayed(this, TIME_HANDLER_DELY);
            // The overshoot is never drawn: invalidate only schedules a frame, and before it draws
            // rotateAng is back to 0 with lastAng folded into itemsBeginAngle, which shows exactly
            // the target. removeCallbacks cancels the tick just posted.
            if (rotateAng - lastAng >= 0) {
                rotateAng = 0;// 动画完,把动画角度恢复为0,否则数据计算错误
                rotateHandler.removeCallbacks(this);
                resetBeginAngle(lastAng);// 恢复角度，便于下次移动使用，和动画无关。
                isRotating = false;
            }
        } else {
            rotateAng -= rotateSpeed;
            invalidate();
            rotateHandler.postDelayed(this, TIME_HANDLER_DELY);
            // Mirror of the clockwise case, for negative turns.
            if (rotateAng - lastAng <= 0) {
                rotateAng = 0;// 动画完,把动画角度恢复为0,否则数据计算错误
                rotateHandler.removeCallbacks(this);
                resetBeginAngle(lastAng);// 恢复角度，便于下次移动使用，和动画无关。
                isRotating = false;
            }
        }
    }

    // 刷新起始角度、item角度等，需要参考两个数据，totol、itemSizes
    private void refreshItemsAngs() {
        // Sizes become rates of total and then start and sweep angles laid out clockwise from 0;
        // e.g. sizes {30, 20} with total 100 add a free 50 and give starts 0, 108, 180 and sweeps
        // 108, 72, 180.
        if (itemSizesTemp != null && itemSizesTemp.length > 0) {
            // 若total大于实例itemSizes
            if (getTotal() > getAllSizes()) {
                itemsSizes = new float[itemSizesTemp.length + 1];
                for (int m = 0; m < itemSizesTemp.length; m++) {
                    itemsSizes[m] = itemSizesTemp[m];
                }
                itemsSizes[itemsSizes.length - 1] = getTotal() - getAllSizes();
            } else {
                // Otherwise itemsSizes ends up referring to the same array as itemSizesTemp.
                itemsSizes = new float[itemSizesTemp.length];
                // 若total小于实例itemSizes， 或者等于
                itemsSizes = itemSizesTemp;
            }

            itemsRate = new float[itemsSizes.length];
            itemsBeginAngle = new float[itemsSizes.length];
            itemsAngle = new float[itemsSizes.length];
            float beginAngle = 0;
            for (int i = 0; i < itemsSizes.length; i++) {
                // Rates sum to 1 because total, after reSetTotal, is never below the sizes' sum,
                // and any excess is the free slice.
                itemsRate[i] = (float) (1.0 * itemsSizes[i] / this.getTotal() * 1.0);
            }
            for (int i = 0; i < itemsRate.length; i++) {
                // Each start is the previous start plus the previous sweep; slice 0 always starts
                // at 0 here.
                if (i == 1)
                    beginAngle = 360 * itemsRate[i - 1];
                else if (i > 1) {
                    beginAngle = beginAngle + itemsRate[i - 1] * 360;
                }
                itemsBeginAngle[i] = beginAngle;
                itemsAngle[i] = itemsRate[i] * 360;
            }
        }
    }

    // 是否为Free Position，即total大于各item之和时多出的最后一项
    private boolean isPositionFree(int position) {
        // True only for the appended last slice, which exists exactly when total exceeds the sum
        // of the given sizes.
        return position == itemsSizes.length - 1 && getTotal() > getAllSizes();
    }

    // 取得animation time, ang是移动的角度
    private float getAnimTime(float ang) {
        // Milliseconds for a turn of ang degrees, ticks times 10 ms; e.g. 45° at speed 5 gives 90.
        return (int) Math.floor(ang / rotateSpeed * TIME_HANDLER_DELY);
    }

    // onTouch事件，Move事件取得角度 ArcSin
    private float getTouchedPointAngle(float x, float y, float x1, float y1) {
        // Returns the clockwise angle of (x1, y1) around (x, y) from the positive x axis, as
        // canvas and drawArc count it. ay flips y so up is positive, asin plus the quadrant gives
        // the counterclockwise angle, and 360 minus that gives the clockwise one. E.g. a point 45°
        // below-right gives a = 7π/4, so 45 is returned; a point straight to the right returns 360
        // rather than 0.
        float ang = 0.0f;
        float ax = x1 - x;
        float ay = y - y1;
        double t = ay / Math.sqrt(ax * ax + ay * ay);
        double a;
        if (ax > 0) {
            if (ay > 0) {
                a = Math.asin(t);
            } else {
                a = Math.PI * 2 + Math.asin(t);
            }
        } else {

            if (ay > 0) {

                a = Math.PI - Math.asin(t);
            } else {
                a = Math.PI - Math.asin(t);
            }
        }
        ang = (float) (360 - 180 * a / Math.PI % 360);
        return ang;
    }

    // 根据角度获取item index
    private int getShowItem(float ang) {
        // Finds the slice whose range, from its start to the next slice's start, holds ang. Starts
        // wrap at 360 after rotation, so the last slice needs extra checks: with starts {0, 120,
        // 240}, 300 fits no earlier range, the list is ascending, and slice 2 is returned.
        int position = 0;

        for (int i = 0; i < itemsBeginAngle.length; i++) {
            if (i != itemsBeginAngle.length - 1) {
                if (ang >= itemsBeginAngle[i] && ang < itemsBeginAngle[i + 1]) {
                    position = i;
                    break;
                }
            } else {
                // 如果是最后一个
                if (ang > itemsBeginAngle[itemsBeginAngle.length - 1] && ang < itemsBeginAngle[0]) {
                    position = itemsSizes.length - 1;// 如果是输于开始和结束夹角的话，当然也在最后一个
                    break;
                }
                // 当前状态是正序还是逆序，当触控比如像最后角度359，360低于第一角度0，1时
                if (isUpperSort(itemsBeginAngle) || isLowerSort(itemsBeginAngle)) {
                    position = itemsSizes.length - 1;
                    break;
                }
                // With starts {300, 60, 180}, an angle of 330 or 20 fits no range and the list is
                // neither ascending nor descending, so getPointItem picks slice 0, which runs from
                // 300 past 360 to 60.
                position = getPointItem(itemsBeginAngle);
            }
        }
        return position;
    }

    // 停止位置即为居中时角度
    private float getLastRotateAngle(int position) {
        float f = itemsBeginAngle[position];
        // Adding getRotateWhereAngle and negating gives target minus middle in (-180, 180]. With
        // start 0 and sweep 90, TO_RIGHT gives result 45 and returns -45, a counterclockwise turn;
        // TO_BOTTOM gives 315 and returns 45, clockwise to the bottom.
        float result = itemsBeginAngle[position] + itemsAngle[position] / 2 + getRotateWhereAngle();
        result = result >= 360 ? (result - 360) : result;// 配合onDraw,白纠正最终位置
        // 至于此处不用再减去当前角度,是因为参考rotateAng等于lastAng,此时下面的语句return 0.否则需要用到
        // result=result-beginAngle,把当前角度减过去。因为rotateAng都会置0，后面在Start+rotateAng
        // 才发生变化所以不用。在开始时候就和所在的角度一样
        return result <= 180 ? -result : (360 - result);
    }

    // 计算所在角度序列 是否被升序
    private boolean isUpperSort(float[] all) {
        // True when every start is strictly greater than the one before; a single slice counts as
        // sorted, so getShowItem then returns it.
        boolean result = true;
        float temp = all[0];
        for (int a = 0; a < all.length - 1; a++) {
            if (all[a + 1] - temp > 0) {
                temp = all[a + 1];
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    // 计算所在角度序列 是否被降序
    private boolean isLowerSort(float[] all) {
        // Strictly descending check, the mirror of isUpperSort.
        boolean result = true;
        float temp = all[0];
        for (int a = 0; a < all.length - 1; a++) {
            if (all[a + 1] - temp < 0) {
                temp = all[a + 1];
            } else {
                result = false;
                break;
            }
        }
        return result;
    }

    // 找到角度序列中不再递增的位置，找不到时返回0
    private int getPointItem(float[] group) {
        // For {300, 60, 180} the first comparison, 60 − 300, is not positive, so 0 is returned.
        int item = 0;
        float temp = group[0];
        int a;
        for (a = 0; a < group.length - 1; a++) {
            if (group[a + 1] - temp > 0) {
                temp = group[a];
            } else {
                return a;
            }
        }
        a = item;
        return a;
    }

    // 还原itemsBeginAngle,@lastAng是恢复的角度
    private void resetBeginAngle(float angle) {
        // Adds angle to every start and wraps once into 0..360: e.g. 350 + 20 = 370 becomes 10,
        // and 0 − 45 becomes 315. One wrap is enough because angle comes from a drag or from
        // getLastRotateAngle and stays within ±360.
        for (int i = 0; i < itemsBeginAngle.length; i++) {
            float newBeginAngle = itemsBeginAngle[i] + angle;
            if (newBeginAngle < 0)
                itemsBeginAngle[i] = newBeginAngle + 360;
            else if (newBeginAngle > 360)
                itemsBeginAngle[i] = newBeginAngle - 360;
            else
                itemsBeginAngle[i] = newBeginAngle;
        }
    }

    // 设置默认颜色
    private void setDefaultColor() {
        // Fills a still-null color array by cycling the 27-entry default palette; e.g. 30 slices
        // copy all 27, then the first 3 again at indices 27 to 29. Does nothing before sizes exist
        // or once colors are set.
        if ((itemsSizes != null && itemsSizes.length > 0) && (itemsColors == null)) {// 负责越过
            itemsColors = new String[itemsSizes.length];
            if (itemsColors.length <= DEFAULT_ITEMS_COLORS.length)
                System.arraycopy(DEFAULT_ITEMS_COLORS, 0, itemsColors, 0, itemsColors.length);
            else {
                int multiple = itemsColors.length / DEFAULT_ITEMS_COLORS.length;
                int left = itemsColors.length % DEFAULT_ITEMS_COLORS.length;
                for (int a = 0; a < multiple; a++)
                    System.arraycopy(DEFAULT_ITEMS_COLORS, 0, itemsColors, DEFAULT_ITEMS_COLORS.length * a,
                            DEFAULT_ITEMS_COLORS.length);
                if (left > 0)
                    System.arraycopy(DEFAULT_ITEMS_COLORS, 0, itemsColors, DEFAULT_ITEMS_COLORS.length * multiple, left);
            }
        }
    }

    // 设置默认的描边颜色
    private void setDefaultStrokeColor() {
        // Same cycling as setDefaultColor, over the stroke palette.
        if ((itemsSizes != null && itemsSizes.length > 0) && (radiusBorderStrokeColors == null)) {// 负责越过

            radiusBorderStrokeColors = new String[itemsSizes.length];

            if (radiusBorderStrokeColors.length <= DEAFULT_STROLE_COLORS.length)
                System.arraycopy(DEAFULT_STROLE_COLORS, 0, radiusBorderStrokeColors, 0,
                        radiusBorderStrokeColors.length);
            else {
                int multiple = radiusBorderStrokeColors.length / DEAFULT_STROLE_COLORS.length;
                int left = radiusBorderStrokeColors.length % DEAFULT_STROLE_COLORS.length;
                for (int a = 0; a < multiple; a++)
                    System.arraycopy(DEAFULT_STROLE_COLORS, 0, radiusBorderStrokeColors, DEAFULT_STROLE_COLORS.length
                            * a, DEAFULT_STROLE_COLORS.length);
                if (left > 0)
                    System.arraycopy(DEAFULT_STROLE_COLORS, 0, radiusBorderStrokeColors, DEAFULT_STROLE_COLORS.length
                            * multiple, left);
            }
        }
    }

    // 设置剩余的颜色为默认的
    private void setLeftColor() {
        // Keeps the given colors and fills the rest from the start of the palette, cycling if
        // needed; e.g. 2 given colors and 5 slices give indices 2 to 4 the first three defaults.
        if (itemsSizes != null && itemsSizes.length > this.itemsColors.length) {
            String[] ss = new String[itemsColors.length];
            String[] preItemsColors = this.itemsColors;
            int leftall = itemsSizes.length - itemsColors.length;

            this.itemsColors = new String[itemsSizes.length];
            System.arraycopy(preItemsColors, 0, this.itemsColors, 0, preItemsColors.length);

            if (leftall <= DEFAULT_ITEMS_COLORS.length)
                System.arraycopy(DEFAULT_ITEMS_COLORS, 0, itemsColors, preItemsColors.length, leftall);
            else {
                int multiple = leftall / DEFAULT_ITEMS_COLORS.length;
                int left = leftall % DEFAULT_ITEMS_COLORS.length;
                for (int a = 0; a < multiple; a++)
                    System.arraycopy(DEFAULT_ITEMS_COLORS, 0, itemsColors,
                            preItemsColors.length + DEFAULT_ITEMS_COLORS.length * a, DEFAULT_ITEMS_COLORS.length);
                if (left > 0)
                    System.arraycopy(DEFAULT_ITEMS_COLORS, 0, itemsColors,
                            preItemsColors.length + DEFAULT_ITEMS_COLORS.length * multiple, left);
            }
        }
    }

    // 设置剩余的颜色为默认的
    private void setLeftStrokeColor() {
        // Same padding as setLeftColor, for stroke colors.
        if (itemsSizes != null && itemsSizes.length > this.radiusBorderStrokeColors.length) {

            String[] ss = new String[radiusBorderStrokeColors.length];
            String[] preItemsColors = this.radiusBorderStrokeColors;// 记录原来的颜色
            int leftall = itemsSizes.length - radiusBorderStrokeColors.length;// 剩下多少没有处理
            this.radiusBorderStrokeColors = new String[itemsSizes.length];// spread to static Color array
            System.arraycopy(preItemsColors, 0, radiusBorderStrokeColors, 0, preItemsColors.length);// 把原来使用的颜色copy出来
            if (leftall <= DEAFULT_STROLE_COLORS.length)
                System.arraycopy(DEAFULT_STROLE_COLORS, 0, radiusBorderStrokeColors, preItemsColors.length, leftall);// 剩余数量不超过默认数组，直接从默认数组取
            else {
                // 默认数组需要完整重复的次数
                int multiple = leftall / DEAFULT_STROLE_COLORS.length;
                // 完整重复之后还余下的数量
                int left = leftall % DEAFULT_STROLE_COLORS.length;
                for (int a = 0; a < multiple; a++) {
                    // 接在原来颜色之后依次放置默认数组
                    System.arraycopy(DEAFULT_STROLE_COLORS, 0, radiusBorderStrokeColors,
                            preItemsColors.length + DEAFULT_STROLE_COLORS.length * a, DEAFULT_STROLE_COLORS.length);
                }
                if (left > 0)
                    System.arraycopy(DEAFULT_STROLE_COLORS, 0, radiusBorderStrokeColors,
                            preItemsColors.length + DEAFULT_STROLE_COLORS.length * multiple, left);
            }
        }
    }

    // 设置totol，每次itemSizes有动作时候就要对total发生变化
    private void reSetTotal() {
        // 重置总和
        float totalSizes = getAllSizes();
        // total is raised to the sum of itemSizesTemp when it is smaller, and kept otherwise.
        if (total < totalSizes)
            total = totalSizes;
    }

    /**
     * 0 when no sizes are stored.
     */
    private float getAllSizes() {
        float tempAll = 0;
        if (itemSizesTemp != null && itemSizesTemp.length > 0) {
            for (float itemsize : itemSizesTemp) {
                tempAll = tempAll + itemsize;
            }
        }
        return tempAll;
    }

    // 当旋转结束时，应该把哪个Item角度放在x方向的旋转角度， 由rotateWhere和itemsAngle决定.
    private float getRotateWhereAngle() {
        // NO_ROTATE and any unknown value give 0, the same as TO_RIGHT. getLastRotateAngle adds
        // this to the slice's middle and negates, so 270 for TO_BOTTOM acts as −90 and leaves the
        // middle at canvas angle 90, the bottom.
        float result = 0f;
        switch (rotateWhere) {
            case PieChartView.TO_RIGHT:
                result = 0;
                break;
            case PieChartView.TO_LEFT:
                result = 180;
                break;
            case PieChartView.TO_BOTTOM:
                result = 270;
                break;
            case PieChartView.TO_TOP:
                result = 90;
                break;
        }
        return result;
    }

    // OnItemSelectedListener代理汇报选中事件。
    public void setOnItemSelectedListener(OnItemSelectedLinstener listener) {
        // LinkedList accepts duplicates, so adding the same listener twice notifies it twice;
        // remove drops one occurrence per call.
        this.itemSelectedListeners.add(listener);
    }

    public void removeItemSelectedListener(OnItemSelectedLinstener listener) {
        this.itemSelectedListeners.remove(listener);
    }

    /**
     * Called from setShowItem before any rotation starts; listeners run in the order they were
     * added.
     */
    protected void notifySelectedListeners(int position, String colorRgb, float size, float rate, boolean isFreePart, float animTime) {
        for (OnItemSelectedLinstener listener : this.itemSelectedListeners)
            listener.onItemSelected(this, position, colorRgb, size, rate, isFreePart, animTime);
    }

    /**
     * Called only for a release inside the center circle.
     */
    protected void notifyCenterClickedListener() {
        for (OnItemSelectedLinstener listener : this.itemSelectedListeners)
            listener.onCenterClicked();
    }

    /**
     * Item选中及中心小圆点击的监听器
     */
    public interface OnItemSelectedLinstener {

        /**
         * 监听 position 是 选中的index
         *
         * @param view
         * @param position   以排序from 0
         * @param colorRgb   按照itemSizes排序相对应的color value
         * @param size       size value
         * @param rate       对于 total而言百分比
         * @param isFreePart 是否为 Free如Size小于reference
         * @param animTime   动画时间(毫秒)
         */
        void onItemSelected(PieChartView view, int position, String colorRgb, float size, float rate, boolean isFreePart,
                            float animTime);

        /**
         * 监听中心小圆点击事件
         */
        void onCenterClicked();
    }
}
