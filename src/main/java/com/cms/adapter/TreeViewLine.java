/*
 * Custom view at the left of a tree row that paints an expand or collapse arrow, or a branch icon,
 * for one node. The adapter sets the node type, leaf and expanded state, level array, line style
 * and color, then requests layout. onMeasure widens the view by one icon cell per level and stores
 * the icon center cx, cy. draw picks a bitmap from the node type and branch flags and places it
 * relative to that center, using the sizes r and l. Bitmaps are loaded from resources only in the
 * constructors that take attributes.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.cms.activity.R;

public class TreeViewLine extends View {

    /**
     * Stroke widths in pixels; they also shrink the sizes r and l computed in draw.
     */
    private static final int CHILD_LINE_WIDTH = 1;
    private static final int ROOT_LINE_WIDTH = 4;

    public static final int LINE_STYLE_DASH = 1;
    public static final int LINE_STYLE_SOLID = 2;

    public static final int NODE_TYPE_ROOT = 1;
    public static final int NODE_TYPE_CHILD = 2;

    private final Context context;
    /**
     * Center of the icon cell, set in onMeasure; cx sits in the last cell, after one cell per
     * level.
     */
    private int cy, cx;
    /**
     * Size of one icon cell in pixels, without padding.
     */
    private int w, h;
    private int nodeType = NODE_TYPE_CHILD;
    private boolean isLeaf = true;
    /**
     * Starts expanded, so the open arrow is drawn until setExpanded(false).
     */
    private boolean isExpend = true;

    private Bitmap closeBmp;
    private Bitmap expendBmp;
    private Bitmap branchOrgBmp;
    private Bitmap branchOrgRootBmp;
    private boolean isFirstNode = false;
    private boolean isLastNode = false;

    /**
     * Only its length is read here, to reserve one icon cell per ancestor level.
     */
    private boolean[] nodeLevel = new boolean[0];
    private boolean isSingleRootNode = false;

    /**
     * When set, draw shows a branch bitmap instead of the arrows; a root node also needs
     * isBranchOrgRoot, or nothing is drawn.
     */
    private boolean isBranchOrgNode = false;
    private boolean isBranchOrgRoot = false;

    private int lineStyle = LINE_STYLE_DASH;
    private int lineColor = Color.BLACK;
    /**
     * Cell size in dp, converted to pixels in onMeasure.
     */
    private int iconWidth = 30;
    private int iconHeight = 30;

    public TreeViewLine(Context context) {
        super(context);
        this.context = context;
    }

    public TreeViewLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initIcon();
    }

    public TreeViewLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initIcon();
    }

    private void initIcon() {
        closeBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.org_h_arrow);
        expendBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.org_d_arrow);
        branchOrgBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.wait);
        branchOrgRootBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.branch_org);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Converts dp to pixels, rounded to the nearest. Example: 30 dp at density 2 gives 60
        // pixels; with no padding and two levels, the view measures 180 wide and cx is 30 + 120 =
        // 150.
        final float scale = context.getResources().getDisplayMetrics().density;
        int widthByPixel = (int) (iconWidth * scale + 0.5f);

        // An exact height from the parent wins; otherwise the icon height in dp is used.
        int heightByPixel = (heightMode == MeasureSpec.EXACTLY) ? heightSize
                : (int) (iconHeight * scale + 0.5f);

        w = widthByPixel - getPaddingLeft() - getPaddingRight();
        h = heightByPixel - getPaddingTop() - getPaddingBottom();

        cx = w / 2 + getPaddingLeft() + w * nodeLevel.length;
        cy = h / 2 + getPaddingTop();

        setMeasuredDimension(
                w * (1 + nodeLevel.length) + getPaddingLeft()
                        + getPaddingRight(), heightByPixel);

    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        super.draw(canvas);

        // Invalid type or style values throw IllegalAccessError here, after the background has
        // been drawn.
        if (nodeType != NODE_TYPE_CHILD && nodeType != NODE_TYPE_ROOT) {
            throw new IllegalAccessError(
                    "nodeType must be one of values NODE_TYPE_ROOT and NODE_TYPE_CHILD.");
        }
        if (lineStyle != LINE_STYLE_DASH && lineStyle != LINE_STYLE_SOLID) {
            throw new IllegalAccessError(
                    "lineStyle must be one of values LINE_STYLE_DASH and LINE_STYLE_SOLID.");
        }

        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(lineColor);
        Path path = new Path();
        PathEffect effects = null;
        if (lineStyle == LINE_STYLE_DASH) {
            effects = new DashPathEffect(new float[] { 1, 2 }, 1);
        }

        switch (nodeType) {
            case NODE_TYPE_ROOT:
                // Integer math: with w = h = 60, (30 - 4) / 4 * 3 gives 6 * 3 = 18.
                r = (Math.min(w, h) / 2 - ROOT_LINE_WIDTH) / 4 * 3;
                if (!isBranchOrgNode) {
                    drawLineForRootNote(canvas, circlePaint, path, effects);
                } else {
                    if (isBranchOrgRoot) {
                        drawBranchOrgRoot(canvas, circlePaint);
                    }
                }
                break;
            case NODE_TYPE_CHILD:
                // r is a field, so a child reuses the value left by an earlier draw and computes
                // it only while it is still 0.
                if (r == 0) {
                    r = (Math.min(w, h) / 2 - ROOT_LINE_WIDTH) / 4 * 3;
                }
                // With w = h = 60, (30 - 1) / 3 * 2 gives 9 * 2 = 18.
                l = (Math.min(w, h) / 2 - CHILD_LINE_WIDTH) / 3 * 2;
                // Makes l odd: an even l gains 1 and an odd l gains 2, so 18 becomes 19.
                l += l % 2 + 1;
                if (!isBranchOrgNode) {
                    drawLineForChildNode(canvas, circlePaint, path, effects);
                } else {
                    drawBranchOrgNode(canvas, circlePaint);
                }
                break;
        }

    }

    /**
     * Icon placement sizes computed in draw from the cell size; they persist between draws.
     */
    private int r;
    private int l;

    private void drawLineForRootNote(Canvas canvas, Paint circlePaint,
            Path path, PathEffect effects) {
        circlePaint.setStrokeWidth(ROOT_LINE_WIDTH);
        circlePaint.setAntiAlias(true);
        circlePaint.setPathEffect(null);

        if (!isExpend) {
            // Both arrows start r/2 left of cx; the closed arrow's top is r above cy, the open
            // arrow's top is r/2 + 5 above it.
            canvas.drawBitmap(closeBmp, cx - (r) / 2, cy - (r), circlePaint);
        } else {
            canvas.drawBitmap(expendBmp, cx - (r) / 2, cy - (r) / 2 - 5,
                    circlePaint);
        }
    }

    private void drawLineForChildNode(Canvas canvas, Paint circlePaint,
            Path path, PathEffect effects) {
        circlePaint.setStrokeWidth(CHILD_LINE_WIDTH);
        circlePaint.setAntiAlias(true);
        circlePaint.setPathEffect(null);

        if (!isExpend) {
            // Both child arrows share one position, so only the bitmap differs. Example: cx 150,
            // cy 30, l 19 and r 18 give a left of 150 - 6 - 9 = 135 and a top of 30 - 6 - 5 = 19.
            canvas.drawBitmap(closeBmp, cx - l / 3 - r / 2, cy - l / 3 - 5,
                    circlePaint);
        } else {
            canvas.drawBitmap(expendBmp, cx - l / 3 - r / 2, cy - l / 3 - 5,
                    circlePaint);
        }
    }

    private void drawBranchOrgRoot(Canvas canvas, Paint circlePaint) {
        circlePaint.setAntiAlias(true);
        canvas.drawBitmap(branchOrgRootBmp, cx - r / 3, cy - r / 2, circlePaint);
    }

    private void drawBranchOrgNode(Canvas canvas, Paint circlePaint) {
        circlePaint.setAntiAlias(true);
        // Placed l/2 + r/2 left of cx and l + 2 above cy, using the same r and l as the arrows.
        canvas.drawBitmap(branchOrgBmp, cx - l / 2 - r / 2, cy - l - 2,
                circlePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            this.setLeft(left);
            this.setRight(right);
            this.setTop(top);
            this.setBottom(bottom);
        }
    }

    public boolean isExpanded() {
        return this.isExpend;
    }

    public void setExpanded(boolean expended) {
        this.isExpend = expended;
    }

    public boolean isLeaf() {
        return this.isLeaf;
    }

    public void setIsLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int getNodeType() {
        return this.nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getLineStyle() {
        return this.lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setLineColorRes(int colorRes) {
        // Resolves the resource id to a color value immediately, through Resources.getColor, which
        // throws if the id does not exist.
        this.lineColor = context.getResources().getColor(colorRes);
    }

    public int getLineColor() {
        return this.lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public boolean[] getNodeLevel() {
        return nodeLevel;
    }

    public void setNodeLevel(boolean[] nodeLevel) {
        this.nodeLevel = nodeLevel;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    public boolean isFirstNode() {
        return isFirstNode;
    }

    public void setIsFirstNode(boolean hasPrevNode) {
        this.isFirstNode = hasPrevNode;
    }

    public boolean isLastNode() {
        return isLastNode;
    }

    public void setIsLastNode(boolean hasNextNode) {
        this.isLastNode = hasNextNode;
    }

    public boolean isSingleRootNode() {
        return isSingleRootNode;
    }

    public void setSingleRootNode(boolean isSingleNode) {
        this.isSingleRootNode = isSingleNode;
    }

    public void setBranchOrgRoot(boolean branchOrgRoot) {
        this.isBranchOrgRoot = branchOrgRoot;
    }

    public void setBranchOrgNode(boolean branchOrgNode) {
        this.isBranchOrgNode = branchOrgNode;
    }

    public boolean isBranchOrgBmp() {
        return isBranchOrgNode;
    }
}
