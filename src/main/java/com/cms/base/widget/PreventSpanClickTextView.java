package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * TextView whose clickable spans and own click do not both fire for one tap: a span that acted
 * calls preventNextClick, so the view's click listener skips that tap; after a long click the
 * spans ignore the finger's release (ignoreSpannableClick).
 */
public class PreventSpanClickTextView extends TextView {
	private boolean preventClick;
	private boolean ignoreSpanClick;

	public PreventSpanClickTextView(Context context) {
		super(context);
	}

	public PreventSpanClickTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreventSpanClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ignoreSpanClick = false;
			preventClick = false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		super.setOnClickListener(l == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (preventClick) {
					preventClick = false;
					return;
				}
				l.onClick(v);
			}
		});
	}

	@Override
	public void setOnLongClickListener(final OnLongClickListener l) {
		super.setOnLongClickListener(l == null ? null : new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean handled = l.onLongClick(v);
				if (handled) {
					ignoreSpanClick = true;
				}
				return handled;
			}
		});
	}

	/** Whether a span should not act on this tap (it ended a long click). */
	public boolean ignoreSpannableClick() {
		return ignoreSpanClick;
	}

	/** The view's own click listener skips the current tap. */
	public void preventNextClick() {
		preventClick = true;
	}
}
