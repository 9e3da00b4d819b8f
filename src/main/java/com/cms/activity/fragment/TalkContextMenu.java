/*
 * Shows a popup menu for a tapped view that offers only the requested item ids out of a fixed set
 * of buttons. show inflates the layout, hides every known button's group through initButtons, then
 * re-shows the groups that hold requested ids and wires them to one click listener. It finds the
 * container's vertical position by summing getTop up the ancestor chain and shows the popup at the
 * root view. A posted runnable then waits until the popup is measured, puts it above or below that
 * position, and moves it to rawX/rawY. Callers set rawX and rawY before each show, because show
 * shifts those stored values.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cms.activity.R;
import com.cms.common.Util;

public class TalkContextMenu extends BaseContextMenu {
	private int marginRight;
	private final Integer[] mMenuItemId;
	private final Context mContext;
	/**
	 * Static, so every instance shares it: showing any menu of this class first dismisses the one
	 * already open, and onDismiss sets it back to null.
	 */
	private static PopupWindow mPopupWindow;
	private final int mLayoutId;
	private View.OnClickListener mOnContentMenuItemClickListener;

	public TalkContextMenu(final Context context, final Integer... menuItemId) {
		this(context, R.layout.view_context_menu, menuItemId);
	}

	public TalkContextMenu(final Context context, final int resLayoutId,
			final Integer... menuItemId) {
		super(context, resLayoutId, menuItemId);
		mContext = context;
		mMenuItemId = menuItemId;
		mLayoutId = resLayoutId;
	}

	@Override
	public void show(final View parent) {
		// A y of -1 means there is no offset inside the container, so the placement adds a
		// fraction of the container's height instead.
		show(parent, -1);
	}

	@Override
	public void show(final View container, final int y) {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		final View view = getView();
		final View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The popup closes before the click is forwarded, and the listener gets the tapped
				// view so it can branch on its id; the click sound plays only when a listener is
				// set.
				mPopupWindow.dismiss();
				if (mOnContentMenuItemClickListener != null) {
					v.playSoundEffect(SoundEffectConstants.CLICK);
					mOnContentMenuItemClickListener.onClick(v);
				}
			}
		};
		initButtons(view);
		// A group is shown again only if it has more than one child, the same test initButton used
		// to hide it; a requested id that is not in the layout is skipped.
		for (int i = 0; i < mMenuItemId.length; i++) {
			final View btn = view.findViewById(mMenuItemId[i]);
			if (btn != null) {
				final ViewParent vp = btn.getParent();
				if (vp != null && vp instanceof ViewGroup) {
					// 如果还有按钮就显示
					if (((ViewGroup) btn.getParent()).getChildCount() > 1) {
						((ViewGroup) btn.getParent())
								.setVisibility(View.VISIBLE);
					}

				}
				btn.setOnClickListener(onClickListener);
			}
		}

		//获取 当前元素的距离最上面的高度
		int top = container.getTop();
		//获取 当前元素的高宽
		final int height = container.getHeight();
		final int width = container.getWidth();
		//从当前元素开始向上遍历父元素，累加元素的顶点坐标
		View tempParent = container;
		// The loop also adds the root's own top, and it ends with tempParent on the root view,
		// which then anchors the popup.
		while (tempParent != tempParent.getRootView()) {
			tempParent = (View) tempParent.getParent();
			top += tempParent.getTop();
		}
		//最后一个tempParent 就是根元素。用来显示
		final View parent = tempParent;
		final int parentTop = top;
		
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mPopupWindow = null;
			}
		});
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		
		
		// Posted so it runs after the popup is laid out and its width and height are known; the
		// null check covers a dismiss that happens before then.
		mPopupWindow.getContentView().post(new Runnable() {

			@Override
			public void run() {
				if (mPopupWindow != null) {
					final PopupWindow popup = mPopupWindow;
					//弹出框的容器
					final LinearLayout layout = (LinearLayout) popup
							.getContentView();
					//根元素的高宽
					final int parentWidth = parent.getWidth();
					final int parentHeight = parent.getHeight();

					//点击元素的纵向位置
					int half_width = parentTop;

					if (y >= 0) {
						half_width += y;
					}

					final int padding = Util.dp2Pixel(mContext, 4);

					//最外层元素，也就是 弹出框元素
					final View vChild = layout.getChildAt(0);

					//点击位置在屏幕下半部分时，弹出框显示在上方
					if (half_width > (parentHeight / 2)) {

						// Container in the lower half, for example top 900 in a root 1600 high
						// (900 > 800): the popup goes above, and a popup 120 high moves rawY from
						// 1000 to 880.
						vChild.setBackgroundResource(R.drawable.abc_context_menu_bottom);

						vChild.setPadding(padding, padding, padding,
								padding * 3);

						setRawY(getRawY() - layout.getHeight());

						half_width -= layout.getHeight();

						if (y < 0) {
							half_width += 1 * height * 0.2;
						}

					} else {// 否则弹出框显示在下方
						vChild.setBackgroundResource(R.drawable.abc_context_menu_top);

						vChild.setPadding(padding, padding, padding, padding);

						if (y < 0) {
							half_width += 1 * height * 0.8;
						}


					}

					// 弹出框向左偏移自身宽度的80%
					setRawX(getRawX() - (int) (layout.getWidth() * 0.8));

					int right_width = parentWidth - (width + marginRight);

					//更新窗口位置
					popup.update(getRawX(), getRawY(), LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);

					layout.playSoundEffect(SoundEffectConstants.CLICK);
				}
			}
		});
	}

	/**
	 * Hides the group of each known button, so show reveals only the groups that hold a requested
	 * id.
	 */
	@Override
	protected void initButtons(final View view) {
		initButton(view, R.id.textview_content_menu_copy);
		initButton(view, R.id.textview_content_menu_delete);
		initButton(view, R.id.textview_content_menu_edit);
		initButton(view, R.id.textview_menu_chexiao);
		initButton(view, R.id.textview_reply_content_menu_comment);
		initButton(view, R.id.textview_reply_content_menu_holdup);
		initButton(view, R.id.textview_reply_content_menu_reference);
		initButton(view, R.id.textview_reply_content_menu_top);
		initButton(view, R.id.textview_reply_content_menu_untop);
		initButton(view, R.id.textview_reply_content_menu_unholdup);
		initButton(view, R.id.textview_content_menu_reply);
		initButton(view, R.id.textview_reply_content_menu_share);
		initButton(view, R.id.textview_reply_content_menu_deleteenshrineinfo);
	}

	private View getView() {
		final View view = View.inflate(mContext, mLayoutId, null);

		return view;
	}

	private void initButton(final View view, final int id) {

		final View v = view.findViewById(id);
		// 还有父元素的情况下。而且父元素子元素超过一个
		if (v.getParent() != null && v.getParent() instanceof ViewGroup
				&& ((ViewGroup) v.getParent()).getChildCount() > 1) {
			((ViewGroup) v.getParent()).setVisibility(View.GONE);
		}

	}

	@Override
	public View.OnClickListener getOnContentMenuItemClickListener() {

		return mOnContentMenuItemClickListener;
	}

	@Override
	public void setOnContentMenuItemClickListener(
			final View.OnClickListener onContentMenuItemClickListener) {

		mOnContentMenuItemClickListener = onContentMenuItemClickListener;
	}

	public void setMarginRight(final int marginRight) {
		this.marginRight = marginRight;
	}

	/**
	 * Position set by the caller; show shifts it by the popup's size, so after a call it holds the
	 * adjusted value, not the one that was set.
	 */
	private int rawX;

	public int getRawX() {
		return rawX;
	}

	public void setRawX(int rawX) {
		this.rawX = rawX;
	}

	private int rawY;

	public int getRawY() {
		return rawY;
	}

	public void setRawY(int rawY) {
		this.rawY = rawY;
	}

}
