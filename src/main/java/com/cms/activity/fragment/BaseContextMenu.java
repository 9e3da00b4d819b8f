/*
 * Shows a small popup context menu above or below a view, and the caller chooses which items of an
 * inflated menu layout appear. The constructor stores the context, the layout and the requested
 * item ids. show inflates a fresh layout, hides the fixed set in initButtons, reveals the
 * requested ids and gives them one click handler, then places the popup once it has been measured.
 * The popup lives in a static field shared by every instance, so showing any menu first dismisses
 * the one already open. Item clicks close the popup and pass the clicked view to the listener set
 * with setOnContentMenuItemClickListener.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.cms.activity.R;
import com.cms.common.Util;

public class BaseContextMenu {
	private final Context mContext;
	/**
	 * Static, so at most one menu of this class is open at a time across all instances; it is
	 * cleared in show and by the dismiss listener.
	 */
	private static PopupWindow mPopupWindow = null;
	/**
	 * Receives the clicked item view; callers tell items apart by its id, which matches one of the
	 * constants below.
	 */
	private OnClickListener mOnContentMenuItemClickListener;

	/**
	 * View ids of items in the menu layouts; passing them to a constructor makes those items
	 * visible.
	 */
	public static final int CONTENT_MENU_CHEXIAO = R.id.textview_menu_chexiao;
	public static final int CONTENT_MENU_REPORT = R.id.textview_menu_report;

	public static final int CONTENT_MENU_ITEM_ADD = R.id.textview_content_menu_add;

	public static final int CONTENT_MENU_ITEM_COPY = R.id.textview_content_menu_copy;

	public static final int CONTENT_MENU_ITEM_EDIT = R.id.textview_content_menu_edit;

	public static final int CONTENT_MENU_ITEM_DELETE = R.id.textview_content_menu_delete;

	public static final int CONTENT_MENU_ITEM_CLEAR = R.id.textview_content_menu_clear;

	public static final int CONTENT_MENU_ITEM_REPLY_COMMENT = R.id.textview_reply_content_menu_comment;

	public static final int CONTENT_MENU_ITEM_REPLY_HOLD_UP = R.id.textview_reply_content_menu_holdup;
	public static final int CONTENT_MENU_ITEM_REPLY_UNHOLD_UP = R.id.textview_reply_content_menu_unholdup;

	public static final int CONTENT_MENU_ITEM_REPLY_HOLD_TOP = R.id.textview_reply_content_menu_top;
	public static final int CONTENT_MENU_ITEM_REPLY_UNHOLD_TOP = R.id.textview_reply_content_menu_untop;

	public static final int CONTENT_MENU_ITEM_RE_NEW_WORKTASK = R.id.textview_reply_content_menu_renewTask;

	public static final int CONTENT_MENU_ITEM_REPLY_REFERENCE = R.id.textview_reply_content_menu_reference;

	public static final int CONTENT_MENU_ITEM_REPLY_REPLY = R.id.textview_content_menu_reply;

	public static final int CONTENT_MENU_NOICON_TOTOP = R.id.textview_noicon_menu_toTop;
	public static final int CONTENT_MENU_NOICON_UNTOTOP = R.id.textview_noicon_menu_unToTop;

	public static final int CONTENT_MENU_ITEM_WORKTASK_ALLOW_DELAY = R.id.textview_worktask_content_menu_allow_delay;
	public static final int CONTENT_MENU_ITEM_WORKTASK_REFUSE_DELAY = R.id.textview_worktask_content_menu_refuse_delay;

	public static final int CONTENT_MENU_ITEM_WORKTASK_ALLOW_CANCEL = R.id.textview_worktask_content_menu_allow_cancel;
	public static final int CONTENT_MENU_ITEM_WORKTASK_REFUSE_CANCEL = R.id.textview_worktask_content_menu_refuse_cancel;

	public static final int CONTENT_MENU_ITEM_WORKTASK_COMPLETE = R.id.textview_worktask_content_menu_complete;
	public static final int CONTENT_MENU_ITEM_WORKTASK_UNCOMPLETE = R.id.textview_worktask_content_menu_uncomplete;

	public static final int CONTENT_MENU_ITEM_WORKTASK_RESTART = R.id.textview_worktask_content_menu_restart;

	public static final int CONTENT_MENU_ITEM_ENSHRINE_ADD = R.id.textview_reply_content_menu_addenshrineinfo;
	public static final int CONTENT_MENU_ITEM_ENSHRINE_DELETE = R.id.textview_reply_content_menu_deleteenshrineinfo;

	public static final int CONTENT_MENU_dashang = R.id.textview_menu_dashang;
	/**
	 * 重启
	 */
	public static final int CONTENT_MENU_chongQi = R.id.textview_menu_chongQi;
    /**
     * 放大
     */
    public static final int CONTENT_MENU_fangda = R.id.textview_menu_zoom;

	/**
	 * 认定完成
	 */
	public static final int CONTENT_MENU_renDingWanCheng = R.id.textview_menu_renDingWanCheng;

	/**
	 * 认定未完成
	 */
	public static final int CONTENT_MENU_renDingWeiwanCheng = R.id.textview_menu_renDingWeiwanCheng;

	public static final int CONTENT_MENU_ITEM_WORKTASK_PINGPAN = R.id.textview_menu_pingpanrenwu;

	/**
	 * 设为提醒
	 */
	public static final int CONTENT_MENU_ITEM_WORKTASK_PINGPAN_TIXING = R.id.textview_menu_pingpanrenwu_tixing;

	/**
	 * 修改常规任务
	 */
	public static final int CONTENT_MENU_ITEM_MODIFY_WORKTASK = R.id.worktask_menu_item_edit;

	/**
	 * Uses the default menu layout; otherwise the same as the other constructor.
	 */
	public BaseContextMenu(Context context, Integer... menuItemId) {
		this(context, R.layout.view_context_menu, menuItemId);
	}

	/**
	 * 上下文菜单
	 * @param context
	 * @param resLayoutId
	 * @param menuItemId
	 */
	public BaseContextMenu(Context context, int resLayoutId,
                           Integer... menuItemId) {
		mContext = context;
		mMenuItemId = menuItemId;
		mLayoutId = resLayoutId;
	}

	/**
	 * Ids to reveal; show skips any id that is not found in the inflated layout.
	 */
	private final Integer[] mMenuItemId;

	private final int mLayoutId;

	/**
	 * Passing -1 makes show place the menu from the view's own top and height rather than from an
	 * explicit offset.
	 */
	public void show(View v) {
		show(v, -1);
	}

	/**
	 * @param container
	 * @param y
	 *            相对于根View的Y值
	 */
	public void show(View container, final int y) {
		// Closing the previous popup first keeps only one menu open, and the static slot then
		// points at the new one.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		View view = getView();
		// One handler serves every visible item: it dismisses the popup before forwarding the
		// click, and plays the click sound only when a listener is set.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				if (mOnContentMenuItemClickListener != null) {
					v.playSoundEffect(SoundEffectConstants.CLICK);
					mOnContentMenuItemClickListener.onClick(v);
				}
			}
		};
		// Hiding the known items first means only the ids passed to the constructor end up
		// visible; items not listed in initButtons keep the visibility the layout gives them.
		initButtons(view);
		for (int i = 0; i < mMenuItemId.length; i++) {
			View btn = view.findViewById(mMenuItemId[i]);

			if (btn != null) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(onClickListener);
			}
		}
		// The container's own top, plus the top of each ancestor added during the walk up to the
		// root view, gives its offset from the root's top; its height is taken before the walk.
		int containerTop = container.getTop();
		final int containerHeight = container.getHeight();

		while (container != container.getRootView()) {
			container = (View) container.getParent();
			containerTop += container.getTop();
		}
		// After the loop, container is the root view, which anchors the popup and supplies the
		// width and height used for placement.
		final View parent = container;
		final int parentTop = containerTop;

		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				mPopupWindow = null;
			}
		});
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		// The popup is shown at the origin because its size is unknown until it has been laid out;
		// the posted runnable then moves it.
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

		// Runs after layout, when the content view has a real width and height; it returns early
		// if the popup was dismissed in the meantime.
		mPopupWindow.getContentView().post(new Runnable() {
			@Override
			public void run() {
				if (mPopupWindow == null)
					return;
				PopupWindow popup = mPopupWindow;
				LinearLayout contentView = (LinearLayout) popup.getContentView();
				int parentWidth = parent.getWidth();
				int parentHeight = parent.getHeight();
				// Y starts at the container's top in root coordinates; a non-negative y is added
				// to it as an explicit offset.
				int Y = parentTop;
				if (y >= 0) {
					Y += y;
				}
				int padding = Util.dp2Pixel(mContext, 4f);
				View vChild = contentView.getChildAt(0);
				// In the lower half of the root, the menu goes above the point with the
				// bottom-arrow background and extra bottom padding; otherwise it goes below with
				// the top-arrow background. Example with y = -1, root height 1000, container top
				// 700, container height 100 and menu height 200: 700 > 500, so Y = 700 - 200 + 20
				// = 520, and the menu's bottom sits 20% into the container. With a container top
				// of 200, Y = 200 + 80 = 280.
				if (Y > (parentHeight) / 2) {
					vChild.setBackgroundResource(R.drawable.abc_context_menu_bottom);
					vChild.setPadding(padding, padding, padding, padding * 3);
					Y = Y - contentView.getHeight();
					if (y < 0) {
						// The compound assignment truncates the double result back to int.
						Y += containerHeight * 0.2;
					}
				} else {
					vChild.setBackgroundResource(R.drawable.abc_context_menu_top);
					vChild.setPadding(padding, padding, padding, padding);
					if (y < 0) {
						Y += containerHeight * 0.8;
					}
				}
				// Centres the menu horizontally in the root view.
				int X = (parentWidth - contentView.getWidth()) / 2;
				popup.update(X, Y, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				contentView.playSoundEffect(SoundEffectConstants.CLICK);
			}
		});

	}

	/**
	 * Hides this fixed set of items; it is protected, so a subclass can hide a different set for
	 * its own layout.
	 */
	protected void initButtons(View view) {
		initButton(view, CONTENT_MENU_ITEM_COPY);
		initButton(view, CONTENT_MENU_ITEM_DELETE);
		initButton(view, CONTENT_MENU_ITEM_EDIT);
		initButton(view, CONTENT_MENU_CHEXIAO);
		initButton(view, CONTENT_MENU_ITEM_REPLY_COMMENT);
		initButton(view, CONTENT_MENU_ITEM_REPLY_HOLD_UP);
		initButton(view, CONTENT_MENU_ITEM_REPLY_REFERENCE);
		initButton(view, CONTENT_MENU_ITEM_REPLY_HOLD_TOP);
		initButton(view, CONTENT_MENU_ITEM_REPLY_UNHOLD_TOP);
		initButton(view, CONTENT_MENU_ITEM_REPLY_UNHOLD_UP);
		initButton(view, CONTENT_MENU_ITEM_WORKTASK_ALLOW_CANCEL);
		initButton(view, CONTENT_MENU_ITEM_WORKTASK_ALLOW_DELAY);
		initButton(view, CONTENT_MENU_ITEM_WORKTASK_COMPLETE);
		initButton(view, CONTENT_MENU_ITEM_WORKTASK_REFUSE_CANCEL);
		initButton(view, CONTENT_MENU_ITEM_WORKTASK_REFUSE_DELAY);
		initButton(view, CONTENT_MENU_ITEM_WORKTASK_RESTART);
		initButton(view, CONTENT_MENU_ITEM_WORKTASK_UNCOMPLETE);
		initButton(view, CONTENT_MENU_ITEM_ENSHRINE_ADD);
		initButton(view, CONTENT_MENU_ITEM_ENSHRINE_DELETE);
	}

	private View getView() {
		return View.inflate(mContext, mLayoutId, null);
	}

	/**
	 * Missing ids are ignored, so one list of ids works for layouts that contain only some of the
	 * items.
	 */
	private void initButton(View view, int id) {
		View v = view.findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	public OnClickListener getOnContentMenuItemClickListener() {
		return mOnContentMenuItemClickListener;
	}

	public void setOnContentMenuItemClickListener(
			OnClickListener onContentMenuItemClickListener) {
		mOnContentMenuItemClickListener = onContentMenuItemClickListener;
	}
}
