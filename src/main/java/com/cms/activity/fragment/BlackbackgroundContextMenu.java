/*
 * Shows a popup menu that fills the width of the window and is centred vertically on a given y.
 * Its body is either inflated from a layout or supplied as a ready view. show hides every child of
 * the menu_container group, gives each child the shared click handler and reveals the ids passed
 * to the constructor. It then shows the popup at a provisional point and, once the popup is
 * measured, moves it so its middle lies on y. The popup sits in a static field, so opening one
 * menu closes the previous one.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.cms.activity.R;

public class BlackbackgroundContextMenu {
	private final Context mContext;
	private static PopupWindow mPopupWindow = null;
	private OnClickListener mOnContentMenuItemClickListener;
	private final Integer[] mMenuItemId;
	private int mLayoutId;

	public BlackbackgroundContextMenu(Context context, int resLayoutId,
									  Integer... menuItemId) {
		mContext = context;
		mMenuItemId = menuItemId;
		mLayoutId = resLayoutId;
	}

	/**
	 * With a supplied view, mLayoutId stays 0 and getView is not used; the same view is reused and
	 * its items are reset on every show.
	 */
	public BlackbackgroundContextMenu(Context context, View rootView,
									  Integer... menuItemId) {
		mContext = context;
		mMenuItemId = menuItemId;
		this.rootView = rootView;
	}

	public void show(View v) {
		// Defaults: vertically centred on the view, in window coordinates, and ARROW_TOP.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// The y passed on is the view's vertical centre in window coordinates; for example, a top
		// of 300 and a height of 100 give 350.
		show(v, location[1] + v.getHeight() / 2, ARROW_TOP);
	}
	public static final int ARROW_TOP = 1;
	public static final int ARROW_DOWN = 2;

	/**
	 * @param container
	 * @param y              相对于根View的Y值
	 * @param arrowDirection 箭头方向
	 */
	public void show(final View container, final int y, final int arrowDirection) {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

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

		View view = null;
		if (rootView != null) {
			view = rootView;
		} else {
			view = getView();
		}
		// 遍历子view
		ViewGroup vg = (ViewGroup) view.findViewById(R.id.menu_container);
		int count = vg.getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				TextView btn = (TextView) vg.getChildAt(i);
				btn.setOnClickListener(onClickListener);
				btn.setVisibility(View.GONE);
			}
		}

		// 显示需要显示的btn
		for (int menuid : mMenuItemId) {
			// Each requested id must exist in the view, because the result of findViewById is used
			// without a null check.
			view.findViewById(menuid).setVisibility(View.VISIBLE);
		}

		final View parent = container;

		mPopupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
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

		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		// This provisional position is corrected by the posted runnable once the content has a
		// height.
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, container.getWidth() / 2, y);

		mPopupWindow.getContentView().post(new Runnable() {
			@Override
			public void run() {
				if (mPopupWindow == null)
					return;
				PopupWindow popup = mPopupWindow;
				View contentView = popup.getContentView();
				int parentWidth = container.getWidth();
				int X = (parentWidth - contentView.getWidth()) / 2;
				// Subtracting half the height centres the menu on y; with y at 350 and a height of
				// 200, the top goes to 250.
				popup.update(X, y - contentView.getHeight() / 2, LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
			}
		});
	}

	private View getView() {
		return View.inflate(mContext, mLayoutId, null);
	}

	public void setOnContentMenuItemClickListener(
			OnClickListener onContentMenuItemClickListener) {
		mOnContentMenuItemClickListener = onContentMenuItemClickListener;
	}

	private View rootView;
}
