/*
 * Shows a two-item popup menu, one item to move to top and one for multi-select, centred
 * horizontally over the given view. show always inflates the task list menu layout and wires both
 * items to one listener that dismisses the popup and forwards the tapped view. It first shows the
 * popup at half the view's width and at height y, then moves it to the centre once it has been
 * laid out. The popup field is static, so opening any menu of this class first dismisses the one
 * already open.
 */
package com.cms.activity.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.activity.R;

public class TaskListContextMenu extends BaseContextMenu {
	/**
	 * 箭头向上
	 */
	public static final int ARROW_TOP = 1;
	/**
	 * 箭头向下
	 */
	public static final int ARROW_DOWN = 2;

	private final Integer[] mMenuItemId;
	private final Context mContext;
	private static PopupWindow mPopupWindow;
	private final int mLayoutId;
	private View.OnClickListener mOnContentMenuItemClickListener;

	public TaskListContextMenu(final Context context, final Integer... menuItemId) {
		this(context, R.layout.view_context_menu, menuItemId);
	}

	public TaskListContextMenu(final Context context, final int resLayoutId, final Integer... menuItemId) {
		super(context, resLayoutId, menuItemId);
		mContext = context;
		mMenuItemId = menuItemId;
		mLayoutId = resLayoutId;
	}

	@Override
	public void show(final View parent) {
		show(parent, -1,ARROW_TOP);
	}

	/**
	 * y is used unchanged as the popup's top in both showAtLocation and update.
	 */
	public void show(final View parent, final int y,final int arrowDirection) {

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		final View view = View.inflate(mContext, R.layout.view_task_list_context_menu, null);

		final TextView to_top_tv = (TextView) view.findViewById(R.id.to_top_tv);
		final TextView to_mutilsel_tv = (TextView) view.findViewById(R.id.to_mutilsel_tv);

		final View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Dismissing here clears the static field through onDismiss before the listener
				// runs.
				mPopupWindow.dismiss();
				if (mOnContentMenuItemClickListener != null) {
					v.playSoundEffect(SoundEffectConstants.CLICK);
					mOnContentMenuItemClickListener.onClick(v);
				}
			}
		};

		to_top_tv.setOnClickListener(onClickListener);
		to_mutilsel_tv.setOnClickListener(onClickListener);

		final View container = parent;

		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mPopupWindow = null;
			}
		});

		// Keeps the soft keyboard hidden while the menu is shown
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Focusable, so the popup takes key events such as back while it is open.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, container.getWidth() / 2, y);

		// Runs after the popup has been measured: a 1080-wide view and a 400-wide popup give X =
		// (1080 - 400) / 2 = 340, whereas the first show used x = 540 because the popup's width
		// was not yet known.
		mPopupWindow.getContentView().post(new Runnable() {

			@Override
			public void run() {
				if (mPopupWindow != null) {
					final PopupWindow popup = mPopupWindow;
					final View layout = popup.getContentView();
					final int width = container.getWidth();

					// Center the menu horizontally over the container
					int X = (width - layout.getWidth()) / 2;

					popup.update(X, y, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
			}
		});
	}

	@Override
	public View.OnClickListener getOnContentMenuItemClickListener() {

		return mOnContentMenuItemClickListener;
	}

	@Override
	public void setOnContentMenuItemClickListener(final View.OnClickListener onContentMenuItemClickListener) {

		mOnContentMenuItemClickListener = onContentMenuItemClickListener;
	}

}
