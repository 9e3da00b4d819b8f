/*
 * The press point is recorded on ACTION_DOWN in both onInterceptTouchEvent and onTouchEvent. The
 * click wrapper installed by setOnViewClickListener reads those fields when the framework fires
 * the click, so the listener gets the point of the last down before that click.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout that remembers where it was touched and hands the touch point (in its own
 * coordinates) to its click listener, like TouchXYRelativeLayout. A disabled layout reports no
 * click.
 */
public class TouchXYLinearLayout extends LinearLayout {
	private int touchX;
	private int touchY;
	private OnViewClickListener onViewClickListener;

	public TouchXYLinearLayout(Context context) {
		super(context);
	}

	public TouchXYLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchXYLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The point is also recorded here because, when a child consumes the touch, this layout's
		// onTouchEvent never sees the down. Returning the super result leaves dispatch unchanged.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) ev.getX();
			touchY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = (int) event.getX();
			touchY = (int) event.getY();
		}
		return super.onTouchEvent(event);
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		this.onViewClickListener = listener;
		// Passing null also removes the framework click listener instead of leaving a wrapper that
		// does nothing.
		setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onViewClickListener != null) {
					onViewClickListener.onViewClicked(TouchXYLinearLayout.this, touchX, touchY);
				}
			}
		});
	}

	public interface OnViewClickListener {
		void onViewClicked(ViewGroup v, int x, int y);
	}
}
