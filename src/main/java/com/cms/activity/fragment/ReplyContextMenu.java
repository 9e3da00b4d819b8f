/*
 * Pops up a context menu built from a layout in which every possible item sits in its own row,
 * showing only the rows whose item ids the caller asked for. Each show dismisses any menu still
 * open, since the popup is held in a static field shared by all instances. It then inflates a
 * fresh view, hides every known row, re-shows and wires the requested ones, and opens the popup at
 * the root's origin. A posted runnable runs after layout, measures the content and moves the popup
 * above or below the anchor, centred horizontally, swapping the background drawable to match.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cms.activity.R;
import com.cms.common.Util;

public class ReplyContextMenu extends BaseContextMenu {
    private final Context mContext;
    /**
     * Static, so at most one menu from any instance is open at a time; the dismiss listener resets
     * it to null.
     */
    private static PopupWindow mPopupWindow;
    /**
     * Item view ids requested by the caller; a row is shown only if its id exists in the layout
     * and its parent groups more than one child.
     */
    private final Integer[] mMenuItemId;
    private final int mLayoutId;
    private View.OnClickListener mOnContentMenuItemClickListener;

    public ReplyContextMenu(Context context, Integer... menuItems) {
        this(context, R.layout.view_context_menu, menuItems);
    }

    public ReplyContextMenu(Context context, int layoutId, Integer... menuItems) {
        super(context, layoutId, menuItems);
        mContext = context;
        mMenuItemId = menuItems;
        mLayoutId = layoutId;
    }

    @Override
    public void show(View v) {
        // A negative y means no explicit offset, so placement is derived from the anchor's own
        // height in the posted runnable.
        show(v, -1);
    }

    @Override
    @SuppressWarnings({"deprecation", "NewApi"})
    public void show(View container, final int y) {
        try {
            if (ReplyContextMenu.mPopupWindow != null) {
                ReplyContextMenu.mPopupWindow.dismiss();
                ReplyContextMenu.mPopupWindow = null;
            }

            final View view = this.getView();

            final View.OnClickListener clickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOnContentMenuItemClickListener != null) {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        mOnContentMenuItemClickListener.onClick(v);
                    }
                    ReplyContextMenu.mPopupWindow.dismiss();
                }
            };

            // Sum the top offsets up to the root view
            int top = container.getTop();
            // Captured before the loop below reassigns container to its ancestors.
            final int height = container.getHeight();
            // Adds each ancestor's top to reach the anchor's top relative to the root. Example:
            // anchor top 40 inside a list whose top is 300 gives top 340.
            while (container != container.getRootView()) {
                container = (View) container.getParent();
                top += container.getTop();
            }
            // After the loop container is the root view, used both to host the popup and as the
            // size reference for placement.
            final View parent = container;

            // Hides every known row first, so only the requested ones reappear below.
            this.initButtons(view);
            for (int i = 0; i < this.mMenuItemId.length; i++) {
                View btn = view.findViewById(this.mMenuItemId[i]);
                if (btn != null) {
                    ViewParent vp = btn.getParent();
                    // The row takes the requested item's id, so the listener can tell which item
                    // was chosen from the clicked view's id.
                    if (vp != null && vp instanceof ViewGroup
                            && ((ViewGroup) vp).getChildCount() > 1) {
                        ((ViewGroup) vp).setVisibility(View.VISIBLE);
                        ((ViewGroup) vp).setId(this.mMenuItemId[i]);
                        ((ViewGroup) vp).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                if (mOnContentMenuItemClickListener != null) {
                                    view.playSoundEffect(SoundEffectConstants.CLICK);
                                    mOnContentMenuItemClickListener.onClick(view);
                                }
                                ReplyContextMenu.mPopupWindow.dismiss();
                            }
                        });
                    }
                }
            }

            ReplyContextMenu.mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Resetting the field on dismiss lets the next show and the posted runnable see that
            // no popup is open.
            ReplyContextMenu.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    ReplyContextMenu.mPopupWindow = null;
                }
            });
            ReplyContextMenu.mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            ReplyContextMenu.mPopupWindow.setFocusable(true);
            ReplyContextMenu.mPopupWindow.setOutsideTouchable(true);
            // A background drawable is set so that touches outside the popup dismiss it.
            ReplyContextMenu.mPopupWindow.setBackgroundDrawable(new ColorDrawable());
            // Shown at the origin first so the content gets laid out; its real position is set
            // once sizes are known.
            ReplyContextMenu.mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);

            ReplyContextMenu.mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            final int Y = top;
            // Posted so it runs after layout, when the content view's width and height are valid.
            ReplyContextMenu.mPopupWindow.getContentView().post(new Runnable() {
                @Override
                public void run() {
                    // The popup may have been dismissed before this runs.
                    if (ReplyContextMenu.mPopupWindow != null) {
                        final PopupWindow popup = ReplyContextMenu.mPopupWindow;
                        final LinearLayout contentView = (LinearLayout) popup.getContentView();
                        final int parentWidth = parent.getWidth();
                        final int parentHeight = parent.getHeight();
                        int y2 = Y;
                        if (y >= 0) {
                            y2 += y;
                        }

                        int padding = Util.dp2Pixel(mContext, 5);
                        View vChild = contentView.getChildAt(0);
                        // Anchors in the lower half of the root get the menu above them. Example:
                        // root height 1600, top 1000, y -1, content 200, anchor 100: y2 = 1000 -
                        // 200 + 20 = 820. In the upper half with top 300: y2 = 300 + 80 = 380,
                        // just below the anchor.
                        if (y2 > parentHeight / 2) {
                            vChild.setBackgroundResource(R.drawable.abc_context_menu_bottom);

                            vChild.setPadding(padding, 0, padding, padding
                                    + Util.dp2Pixel(mContext, 8));
                            // Shifts up by the menu's height so its bottom edge lands at the
                            // computed point.
                            y2 -= contentView.getHeight();
                            if (y < 0) {
                                y2 += height * 0.2;
                            }
                        } else {
                            vChild.setBackgroundResource(R.drawable.abc_context_menu_top);

                            vChild.setPadding(padding, padding + Util.dp2Pixel(mContext, 3), padding,
                                    padding + Util.dp2Pixel(mContext, 2));
                            if (y < 0) {
                                y2 += height * 0.8;
                            }
                        }

                        // Centres the menu horizontally in the root view.
                        int x = (parentWidth - contentView.getWidth()) / 2;

                        popup.update(x, y2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

                        contentView.playSoundEffect(SoundEffectConstants.CLICK);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure is printed and the menu simply does not appear.
            e.printStackTrace();
        }
    }

    @Override
    protected void initButtons(View view) {
        initButton(view, R.id.textview_content_menu_copy);
        initButton(view, R.id.textview_content_menu_delete);
        initButton(view, R.id.textview_content_menu_edit);
        initButton(view, R.id.textview_reply_content_menu_comment);
        initButton(view, R.id.textview_reply_content_menu_holdup);
        initButton(view, R.id.textview_reply_content_menu_reference);
        initButton(view, R.id.textview_reply_content_menu_top);
        initButton(view, R.id.textview_reply_content_menu_untop);
        initButton(view, R.id.textview_reply_content_menu_unholdup);
        initButton(view, R.id.textview_content_menu_reply);
        initButton(view, R.id.textview_reply_content_menu_addenshrineinfo);
        initButton(view, R.id.textview_reply_content_menu_deleteenshrineinfo);
        initButton(view, R.id.textview_reply_content_menu_share);
        initButton(view, R.id.textview_menu_dashang);
        initButton(view, R.id.textview_menu_zoom);
    }

    private View getView() {
        // Inflated anew on each show, so row visibility and ids set by an earlier show do not
        // carry over.
        View view = View.inflate(mContext, this.mLayoutId, null);
        return view;
    }

    private void initButton(View view, int id) {
        View v = view.findViewById(id);
        ViewParent vp = v.getParent();
        if (vp != null && vp instanceof ViewGroup && ((ViewGroup) vp).getChildCount() > 1) {
            ((ViewGroup) vp).setVisibility(View.GONE);
        }
    }

    @Override
    public View.OnClickListener getOnContentMenuItemClickListener() {
        return this.mOnContentMenuItemClickListener;
    }

    @Override
    public void setOnContentMenuItemClickListener(
            View.OnClickListener onContentMenuItemClickListener) {
        // The listener receives the row view, whose id was set to the requested item id.
        this.mOnContentMenuItemClickListener = onContentMenuItemClickListener;
    }

}
