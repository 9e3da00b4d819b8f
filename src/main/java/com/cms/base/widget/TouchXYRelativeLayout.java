package com.cms.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Row layout that remembers where it was touched and hands the touch point (in its own
 * coordinates) to its click and long-click listeners, so a context menu can open there. While
 * pressed it shows a grey background, unless setEnableTouchXY(false), and then its own background
 * again (the colour of setNormalBgColor, if set).
 */
public class TouchXYRelativeLayout extends RelativeLayout {
	private static final int PRESSED_BG_COLOR = 0xFFDDDDDD;
	private int touchX;
	private int touchY;
	private boolean enableTouchXY = true;
	/** The background shown before the press, put back when it ends; null while not pressed. */
	private Drawable normalBackground;
	private OnViewClickListener onViewClickListener;
	private OnViewLongClickListener onViewLongClickListener;

	public TouchXYRelativeLayout(Context context) {
		super(context);
	}

	public TouchXYRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchXYRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children with their own click handlers still get the event; only the point is kept.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = (int) event.getX();
			touchY = (int) event.getY();
			if (enableTouchXY && normalBackground == null) {
				normalBackground = getBackground() != null ? getBackground() : new ColorDrawable(Color.TRANSPARENT);
				setBackgroundColor(PRESSED_BG_COLOR);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			restoreBackground();
			break;
		}
		return super.onTouchEvent(event);
	}

	private void restoreBackground() {
		if (normalBackground != null) {
			setBackgroundDrawable(normalBackground);
			normalBackground = null;
		}
	}

	public void setEnableTouchXY(boolean enableTouchXY) {
		this.enableTouchXY = enableTouchXY;
	}

	/** The background shown while the row is not pressed. */
	public void setNormalBgColor(int color) {
		normalBackground = null;
		setBackgroundColor(color);
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		this.onViewClickListener = listener;
		setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onViewClickListener != null) {
					onViewClickListener.onViewClicked(TouchXYRelativeLayout.this, touchX, touchY);
				}
			}
		});
	}

	public void setOnViewLongClickListener(OnViewLongClickListener listener) {
		this.onViewLongClickListener = listener;
		setOnLongClickListener(listener == null ? null : new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onViewLongClickListener != null) {
					restoreBackground();
					onViewLongClickListener.onViewLongClick(TouchXYRelativeLayout.this, touchX, touchY);
				}
				return true;
			}
		});
	}

	public interface OnViewClickListener {
		void onViewClicked(ViewGroup v, int x, int y);
	}

	public interface OnViewLongClickListener {
		void onViewLongClick(ViewGroup v, int x, int y);
	}
}
