/*
 * Shows a popup context menu built from a layout that holds many item views. On each show, the
 * known items are first hidden, then only the ids passed to the constructor are made visible and
 * wired to one handler that dismisses the popup and forwards the click. The PopupWindow field is
 * static, so opening a menu from any instance closes the one already showing. The popup is first
 * shown at the origin of the root view, then moved in a posted runnable once its size is known:
 * above the anchor if the anchor lies in the lower half of the root, below it otherwise, and
 * centred horizontally.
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

public class OrgGroupBaseContextMenu
{
	/**
	 * These constants are view ids inside the menu layout; pass them to the constructor to choose
	 * which items appear.
	 */
	public static final int	CONTENT_MENU_ITEM_DELETE					= R.id.textview_content_menu_delete;
	public static final int	CONTENT_MENU_ITEM_CLEAR					= R.id.textview_content_menu_clear;

	public static final int	CONTENT_MENU_ITEM_ADD						= R.id.textview_content_menu_add;

	public static final int	CONTENT_MENU_ITEM_EDIT						= R.id.textview_content_menu_edit;

	public static final int	CONTENT_MENU_ITEM_COPY						= R.id.textview_content_menu_copy;

	public static final int	CONTENT_MENU_ITEM_REPLY_REPLY				= R.id.textview_content_menu_reply;

	public static final int	CONTENT_MENU_ITEM_REPLY_REFERENCE			= R.id.textview_reply_content_menu_reference;

	public static final int	CONTENT_MENU_ITEM_REPLY_COMMENT				= R.id.textview_reply_content_menu_comment;

	public static final int	CONTENT_MENU_ITEM_REPLY_HOLD_UP				= R.id.textview_reply_content_menu_holdup;

	public static final int	CONTENT_MENU_ITEM_REPLY_UNHOLD_UP			= R.id.textview_reply_content_menu_unholdup;

	public static final int	CONTENT_MENU_ITEM_REPLY_HOLD_TOP			= R.id.textview_reply_content_menu_top;

	public static final int	CONTENT_MENU_ITEM_REPLY_UNHOLD_TOP			= R.id.textview_reply_content_menu_untop;

	public static final int	CONTENT_MENU_ITEM_ENSHRINE_SHARE			= R.id.textview_reply_content_menu_share;

	public static final int	CONTENT_MENU_ITEM_ENSHRINE_ADD				= R.id.textview_reply_content_menu_addenshrineinfo;

	public static final int	CONTENT_MENU_ITEM_MODIFY_WORKTASK			= R.id.worktask_menu_item_edit;

	public static final int	CONTENT_MENU_ITEM_RE_NEW_WORKTASK			= R.id.textview_reply_content_menu_renewTask;

	public static final int	CONTENT_MENU_ITEM_WORKTASK_UNCOMPLETE		= R.id.textview_worktask_content_menu_uncomplete;

	public static final int	CONTENT_MENU_ITEM_WORKTASK_COMPLETE			= R.id.textview_worktask_content_menu_complete;

	public static final int	CONTENT_MENU_ITEM_WORKTASK_ALLOW_DELAY		= R.id.textview_worktask_content_menu_allow_delay;

	public static final int	CONTENT_MENU_ITEM_WORKTASK_REFUSE_DELAY		= R.id.textview_worktask_content_menu_refuse_delay;

	public static final int	CONTENT_MENU_ITEM_WORKTASK_ALLOW_CANCEL		= R.id.textview_worktask_content_menu_allow_cancel;

	public static final int	CONTENT_MENU_ITEM_WORKTASK_REFUSE_CANCEL	= R.id.textview_worktask_content_menu_refuse_cancel;

	public static final int	CONTENT_MENU_ITEM_WORKTASK_RESTART	= R.id.textview_worktask_content_menu_restart;

	private final Context	mContext;

	/**
	 * Ids to show; ids that are not found in the layout are skipped.
	 */
	private final Integer[]		mMenuItemId;

	private final int			mLayoutId;

	private OnClickListener		mOnContentMenuItemClickListener;

	/**
	 * Shared by all instances and cleared on dismiss.
	 */
	private static PopupWindow	mPopupWindow;

	public OrgGroupBaseContextMenu(Context context, Integer... menuItemId)
	{
		this(context, R.layout.view_context_menu, menuItemId);
	}

	/**
	 * The layout's root must be a LinearLayout with at least one child, because the positioning
	 * code casts the root and restyles its first child.
	 */
	public OrgGroupBaseContextMenu(Context context, int resLayoutId, Integer... menuItemId)
	{
		this.mContext = context;
		this.mMenuItemId = menuItemId;
		this.mLayoutId = resLayoutId;
	}

	public void show(View v)
	{
		// A y of -1 means no explicit offset, so the vertical position comes from a fraction of
		// the container's height.
		show(v, -1);
	}

	public void show(final View container, final int y)
	{
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		View view = getView();
		OnClickListener onClickListener = new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Dismissing first means the menu closes even when no listener is set.
				mPopupWindow.dismiss();
				if (mOnContentMenuItemClickListener != null)
				{
					v.playSoundEffect(SoundEffectConstants.CLICK);
					mOnContentMenuItemClickListener.onClick(v);
				}
			}
		};
		// Items not hidden in initButtons keep the visibility the layout gives them.
		initButtons(view);
		for (int i = 0; i < this.mMenuItemId.length; i++)
		{

			View btn = view.findViewById(mMenuItemId[i]);
			if (btn == null)
				continue;
			btn.setVisibility(View.VISIBLE);

			btn.setOnClickListener(onClickListener);

		}
		// Sums the tops of the container and every ancestor up to the root view to give its offset
		// in root coordinates. For example, a container at top 40 inside a list at top 100 gives
		// 140.
		int top = container.getTop();
		final int containerHeight = container.getHeight();
		// 累加到根视图的偏移量
		View root = container;
		while (root != root.getRootView())
		{
			root = (View) root.getParent();
			top += root.getTop();
		}
		final View parent = root;
		final int parentTop = top;

		this.mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		this.mPopupWindow.setOnDismissListener(new OnDismissListener()
		{

			@Override
			public void onDismiss()
			{
				// Cleared so a later show does not dismiss a stale popup, and so the posted
				// runnable skips positioning.
				mPopupWindow = null;
			}
		});

		this.mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		this.mPopupWindow.setFocusable(true);
		this.mPopupWindow.setOutsideTouchable(true);
		// A background is set so that touches outside the popup can dismiss it.
		this.mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		// The popup is shown at 0,0 first; its real position is set in the runnable below, once
		// the content has been measured.
		this.mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		this.mPopupWindow.setAnimationStyle(R.style.PopupAnimation);

		this.mPopupWindow.getContentView().post(new Runnable()
		{
			public void run()
			{
				// The popup may have been dismissed before this runnable runs.
				if (mPopupWindow != null)
				{
					PopupWindow popup = mPopupWindow;
					LinearLayout contentView = (LinearLayout) popup.getContentView();

					int parentWidth = parent.getWidth();
					int parentHeight = parent.getHeight();
					int Y = parentTop;
					if (y >= 0)
					{
						Y += y;
					}

					int padding = Util.dp2Pixel(mContext, 4);

					View arrayView = null;
						
					View vChild = contentView.getChildAt(0);
					// Example with root height 1000, container height 100 and y = -1: at parentTop
					// 700, the popup goes above and Y = 700 - menuHeight 200 + 20 = 520. At
					// parentTop 300, it goes below and Y = 300 + 80 = 380.
					if (Y > parentHeight / 2)
					{
						arrayView = contentView.findViewById(R.id.context_menu_top);
						vChild.setBackgroundResource(R.drawable.abc_context_menu_bottom);
						vChild.setPadding(padding, padding, padding, padding * 3);

						Y -= contentView.getHeight();
						// The 0.2 and 0.8 height fractions apply only when no explicit y was
						// given.
						if(y < 0)
							Y += (containerHeight * 0.2);
					}
					else
					{
						arrayView = contentView.findViewById(R.id.context_menu_bottom);
						vChild.setBackgroundResource(R.drawable.abc_context_menu_top);
						vChild.setPadding(padding, padding, padding, padding);
						
						if(y < 0)
							Y += (containerHeight * 0.8);
					}
					
					// Centres the menu horizontally; for example, root width 1080 and menu width
					// 400 give X = 340.
					int X = (parentWidth - contentView.getWidth()) / 2;

					popup.update(X, Y, -2, -2);
					
					if (arrayView != null)
					{	
						// Hides the arrow that does not match the placement: the top arrow when
						// the menu sits above the anchor, the bottom arrow when it sits below.
						arrayView.setVisibility(View.GONE);
					}
					contentView.playSoundEffect(SoundEffectConstants.CLICK);
				}

			}
		});
	}

	/**
	 * Hides a fixed list of items before show reveals the requested ones; subclasses may override
	 * this to hide others.
	 */
	protected void initButtons(View view)
	{
		initButton(view, CONTENT_MENU_ITEM_COPY);
		initButton(view, CONTENT_MENU_ITEM_DELETE);
		initButton(view, CONTENT_MENU_ITEM_EDIT);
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
	}

	/**
	 * A fresh inflate on each show keeps visibility changes from a previous menu from carrying
	 * over.
	 */
	private View getView()
	{
		return View.inflate(mContext, mLayoutId, null);
	}

	private void initButton(View view, int id)
	{
		View v = view.findViewById(id);
		if (v != null)
		{
			v.setVisibility(View.GONE);
		}
	}

	public OnClickListener getOnContentMenuItemClickListener()
	{
		return mOnContentMenuItemClickListener;
	}

	/**
	 * The listener receives the clicked item view, so its getId() can be compared with the
	 * constants above.
	 */
	public void setOnContentMenuItemClickListener(OnClickListener onContentMenuItemClickListener)
	{
		this.mOnContentMenuItemClickListener = onContentMenuItemClickListener;
	}
}
