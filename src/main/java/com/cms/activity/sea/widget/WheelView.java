/*
 * Custom-drawn wheel with no child views: onDraw paints the visible rows centred on currentItem,
 * shifted by scrollOffset while a finger drags. onTouchEvent turns drag distance into one-row
 * steps and a short tap into a jump to the tapped row. Both paths go through setCurrentItem, so
 * listeners hear every step. The row height comes from the adapter's text size, and measuring,
 * drawing and touch all use that same height.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of rows from an ArrayWheelAdapter. The current row sits in the middle between
 * two lines; dragging moves it row by row and a tap on a row above or below selects that row.
 * Each change of the current row is reported to the changing listeners.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> viewAdapter;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int currentItem = 0;
	/**
	 * Listeners are called in the order they were added, and one added twice hears each change
	 * twice.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	/**
	 * lastY holds the previous move position for per-event deltas; downY keeps the press point to
	 * tell a tap from a drag.
	 */
	private float lastY;
	private float downY;
	/**
	 * Pixels dragged but not yet turned into row changes. After each move this stays within half a
	 * row of zero, unless the wheel is at its first or last row.
	 */
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The row index is clamped without notifying listeners: row 30 with a new 28-row adapter
		// becomes 27, and an empty adapter gives 0.
		if (currentItem >= getItemsCount()) {
			currentItem = Math.max(0, getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public ArrayWheelAdapter<?> getViewAdapter() {
		return viewAdapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects a row; an index outside the adapter is ignored. Listeners hear of a real change.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private float getItemHeight() {
		int sp = viewAdapter == null ? ArrayWheelAdapter.DEFAULT_TEXT_SIZE : viewAdapter.getTextSize();
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				getResources().getDisplayMetrics());
		// A row is 2.2 times the text height: 18sp at density 2 is 36px, so a row is 79.2px.
		return textSize * 2.2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is at least one row tall even when visibleItems is zero or negative. Five rows
		// of 79.2px ask for 396px, which resolveSize may shrink to fit the parent.
		int height = (int) (getItemHeight() * Math.max(1, visibleItems));
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		textPaint.setTextSize(itemHeight / 2.2f);
		// ascent is negative, so this is the distance from the baseline to the text's vertical
		// middle; subtracting it centres each label on y.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		// One extra row is drawn on each side of the visible window so that a row sliding in
		// during a drag appears; five visible rows draw up to seven.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= getItemsCount()) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + scrollOffset;
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(viewAdapter.getItemText(i).toString(), getWidth() / 2f, y - textOffset, textPaint);
		}
		// The two lines bracket the centre row, one row height apart.
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are still consumed, so a disabled or empty wheel does not pass them to the views
		// beneath it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		float itemHeight = getItemHeight();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stops a scrolling parent from taking over the gesture once the press begins.
				getParent().requestDisallowInterceptTouchEvent(true);
				lastY = downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				// A drag of one row height moves the selection by one row.
				while (scrollOffset >= itemHeight / 2 && currentItem > 0) {
					// Dragging down (positive offset) moves toward earlier rows. With 80px rows,
					// an offset of 50 selects the previous row and leaves -30, so the new row is
					// drawn 30px above centre and follows the finger.
					scrollOffset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				// At the first or last row the loops stop and the offset keeps growing, so the
				// rows follow the finger past the end until release.
				while (scrollOffset <= -itemHeight / 2 && currentItem < getItemsCount() - 1) {
					scrollOffset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release within a quarter row of the press counts as a tap; longer moves were
				// already applied row by row.
				if (Math.abs(event.getY() - downY) < itemHeight / 4) {
					// On a 400px-high wheel with 80px rows, a tap at y = 330 gives round(130 / 80)
					// = 2 rows below the current one. A tap on the centre row gives 0 and changes
					// nothing.
					int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
					int target = Math.max(0, Math.min(getItemsCount() - 1, currentItem + rows));
					setCurrentItem(target);
				}
				// The offset is reset on release so the selected row snaps back to the centre.
				scrollOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
