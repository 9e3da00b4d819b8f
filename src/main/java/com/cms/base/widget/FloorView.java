/*
 * Stacks quoted replies as nested floors: one child view per reply, each indented further and
 * framed by a shared drawable so they look inset within one another. Callers supply the reply
 * list, an IFloorView that fills each floor's comment area, the view cache and content processor
 * (through set or the four-argument constructor) and optionally the drawable, then call init().
 * init() inflates one child per reply through buildSubFloor and assigns margins in
 * reLayoutChildren. dispatchDraw paints the drawable behind each child, and onMeasure collapses
 * the view when it has no children.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.attachment.Attachment;
import com.cms.common.Util;

import java.util.List;
import java.util.Locale;

public class FloorView<T> extends LinearLayout {
    private final Context context;
    private Drawable drawer;
    /**
     * Nesting depth after which the indent stops growing.
     */
    private static final int MAX_FLOOR = 3;
    /**
     * Indent step in pixels: 3 dp truncated to an int, for example 9 at density 3.0.
     */
    private int density;

    /**
     * Data for one floor. buildSubFloor shows userName, replyTime, globalNo, refContent, content
     * and atts, uses id in the content key, and hands reply to the IFloorView.
     */
    public static class FloorReply<T> {
        public int id;
        public int refId;
        public int globalNo;
        public int commentCount;
        public String userName;
        public int userId;
        public String replyTime;
        public String content;
        public String refContent;
        public T reply;
        public List<Attachment> atts;
        public int type;
        public int floorNum;
        /** The client the reply was sent from. */
        public int client;
    }

    private List<FloorReply<T>> floorReplies;
    private IFloorView<T> setCommentView;
    private ViewCache viewCache;
    private ContentProcessers contentProcessers;
    private int itemInfoPosition;

    public FloorView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public FloorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public FloorView(Context context, ViewCache viewCache, ContentProcessers contentProcessers, int itemInfoPosition) {
        super(context);
        this.context = context;
        this.viewCache = viewCache;
        this.contentProcessers = contentProcessers;
        this.itemInfoPosition = itemInfoPosition;
        init(context);
    }

    public void set(ViewCache viewCache, ContentProcessers contentProcessers, int itemInfoPosition) {
        this.viewCache = viewCache;
        this.contentProcessers = contentProcessers;
        this.itemInfoPosition = itemInfoPosition;
    }

    /**
     * Counts the built child views, so it stays 0 until init() has run.
     */
    public int getFloorNum() {
        return this.getChildCount();
    }

    public Drawable getDrawer() {
        return drawer;
    }

    public void setDrawer(Drawable drawer) {
        this.drawer = drawer;
    }

    public List<FloorReply<T>> getFloorReplies() {
        return floorReplies;
    }


    public void setFloorReplies(List<FloorReply<T>> floorReplies) {
        this.floorReplies = floorReplies;
    }

    /**
     * Private setup shared by the constructors; the public no-argument init() is what builds the
     * floors.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        density = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public IFloorView<T> getSetCommentView() {
        return setCommentView;
    }

    public void setSetCommentView(IFloorView<T> setCommentView) {
        this.setCommentView = setCommentView;
    }

    /**
     * Does nothing while floorReplies is null. Children are appended without removing existing
     * ones, so each further call adds another full set.
     */
    public void init() {
        if (null != this.floorReplies) {

            setBackgroundColor(getResources().getColor(R.color.white));
            for (FloorReply<T> replyFloor : floorReplies) {
                View view = buildSubFloor(replyFloor, this);
                addView(view);
            }
            reLayoutChildren();
        }
    }

    protected void reLayoutChildren() {
        int count = this.getChildCount();
        int margin = 0;
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Child i is indented i * density on both sides, and past index MAX_FLOOR it stays at
            // MAX_FLOOR * density; with density 9, children 0 to 4 get 0, 9, 18, 27 and 27.
            margin = i * density;
            if (i > MAX_FLOOR) {
                layout.leftMargin = density * MAX_FLOOR;
                layout.rightMargin = density * MAX_FLOOR;
            } else {
                layout.leftMargin = margin;
                layout.rightMargin = margin;
            }
            view.setLayoutParams(layout);
        }
        // margin still holds the uncapped value for the last child, (count - 1) * density, so six
        // children at density 9 give 45 pixels of bottom padding.
        setPadding(0, 0, 0, margin);
        this.requestLayout();
    }

    protected void dispatchDraw(Canvas canvas) {
        int count = this.getChildCount();
        String fq = Build.MANUFACTURER;
        System.out.println("fq :" + fq);
        // With no drawable or no children, only the children are drawn.
        if (null != drawer && count > 0) {
            for (int j = 0; j < count; j++) {
                View view = this.getChildAt(j);
                int top = view.getTop();
                // The first frame starts at the very top so that it covers the whole stack.
                if (j == 0)
                    top = 0;

                // Each frame spans its child's width and ends min(3, j) * density above the
                // bottom, so deeper frames stop higher and their lower edges show as steps; at
                // density 9 the second frame ends 9 pixels up.
                drawer.setBounds(view.getLeft(), top, view.getRight(), this.getMeasuredHeight() - Math.min(MAX_FLOOR, j) * density);
                // On Xiaomi devices, fill white behind the floor drawable
                if (fq != null && fq.toLowerCase(Locale.CHINA).indexOf("xiaomi") != -1) {
                    drawer.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.DST_OVER);
                }
                drawer.draw(canvas);
            }
        }
        // Called last so that the children draw over the frames.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.getChildCount() <= 0) {
            setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected View buildSubFloor(FloorReply<T> replyFloor, ViewGroup group) {
        View view = View.inflate(context, R.layout.comment_sub_floor, null);
        TextView username_tv = (TextView) view.findViewById(R.id.sub_floor_username_tv);
        TextView time_tv = (TextView) view.findViewById(R.id.sub_floor_time_tv);
        TextView floor_tv = (TextView) view.findViewById(R.id.sub_floor_floor_tv);
        UIReplyItemContentView content_uv = (UIReplyItemContentView) view.findViewById(R.id.floor_content_uv);
        LinearLayout comment_container = (LinearLayout) view.findViewById(R.id.floor_comment_container);
        TextView textview_ref_content = (TextView) view.findViewById(R.id.textview_ref_content);

        username_tv.setText(replyFloor.userName);
        String replyTime = replyFloor.replyTime;
        time_tv.setText(replyTime);
        floor_tv.setText(("第" + replyFloor.globalNo + "条"));

        // Hidden by default and shown only when the quoted text is non-empty.
        textview_ref_content.setVisibility(View.GONE);
        if (!Util.isNullOrEmpty(replyFloor.refContent)) {
            textview_ref_content.setVisibility(View.VISIBLE);
            textview_ref_content.setText(replyFloor.refContent);
        }

        UIReplyItemContentView.ReplyContent rc = new UIReplyItemContentView.ReplyContent();
        rc.setTxtContent(replyFloor.content);
        rc.setAtts(replyFloor.atts);

        content_uv.setViewType(UIReplyItemContentView.ViewType.TYPE3);

        content_uv.setViewCache(viewCache);
        content_uv.setContentProcesser(contentProcessers);
        content_uv.setItemKey("reference", replyFloor.id);
        content_uv.setItemInfoPosition(itemInfoPosition);
        content_uv.setContent(rc);
        // contentProcessers has to be supplied before init(), because it is used here for every
        // floor.
        contentProcessers.setItemContentView(content_uv);

        setFloorCommentView(replyFloor.reply, comment_container);

        return view;
    }

    /** Fills a floor's comment area through the IFloorView set with setSetCommentView. */
    protected void setFloorCommentView(T reply, ViewGroup comment_container) {
        // setCommentView has to be set before init(). Each reply is rendered in full (shortContent
        // false) as TYPE4 under the key comment_refernce.
        setCommentView.setCommentView(reply, comment_container, false, "comment_refernce",
                UIReplyItemContentView.ViewType.TYPE4, itemInfoPosition);
    }

    public interface IFloorView<T> {
        public void setCommentView(T reply, ViewGroup container, boolean shortContent,
                                   String refContentCacheKey, UIReplyItemContentView.ViewType type, int itemInfoPosition);
    }
}
