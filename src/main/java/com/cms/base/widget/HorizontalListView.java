/*
 * Holds one child view per adapter item and rebuilds them all whenever the adapter is set or
 * reports a change. It scrolls by shifting those children sideways rather than by View scrolling.
 * The gesture handler, onLayout and scrollTo share scrollOffset, the content's shift to the left.
 * onLayout also records contentWidth, which scrollTo needs for its limit, and serves any row that
 * setSelection left pending.
 */
package com.cms.base.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right (the breadcrumb of organisations). All rows are made at once, so
 * it suits short lists. A drag scrolls it sideways; a tap on a row reports the row to the item
 * click listener; setSelection scrolls a row into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels the content is shifted left, kept between 0 and max(0, contentWidth - getWidth()) by
	 * scrollTo.
	 */
	private int scrollOffset;
	private int contentWidth;
	/**
	 * -1 means none; read and cleared by the next onLayout.
	 */
	private int pendingSelection = -1;
	private final GestureDetector gestureDetector;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector receive the rest of the gesture, so
				// scrolls and taps are seen.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// moves the content left.
				scrollTo((int) (scrollOffset + distanceX));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Children's left and right already include the scroll shift, so they compare
					// with the touch x directly. Index i matches the adapter position because
					// rebuild adds rows in item order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops the old adapter's changes from rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		pendingSelection = position;
		requestLayout();
	}

	private void rebuild() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// No convertView is passed, so each rebuild makes every row anew.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				// addViewInLayout does not request layout per child; the single requestLayout
				// below covers them all.
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are measured UNSPECIFIED on both axes, so each takes its natural width and
			// the tallest sets the view's height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Rows sit edge to edge from the left padding, shifted by scrollOffset, and each is
			// stretched to the full inner height.
			child.layout(x - scrollOffset, getPaddingTop(), x - scrollOffset + child.getMeasuredWidth(),
					getPaddingTop() + height);
			x += child.getMeasuredWidth();
		}
		contentWidth = x + getPaddingRight();
		// Re-clamps the offset to the new contentWidth, shifting the children if the content
		// shrank.
		scrollTo(scrollOffset);
		if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
			View child = getChildAt(pendingSelection);
			// Adding scrollOffset turns the child's view coordinates into content coordinates.
			// Example: width 300, offset 0 and a row spanning 350 to 420 scroll to 120 plus the
			// right padding; a row starting at 50 with offset 100 scrolls to 50.
			int childRight = child.getRight() + scrollOffset;
			int childLeft = child.getLeft() + scrollOffset;
			pendingSelection = -1;
			if (childRight - scrollOffset > getWidth()) {
				scrollTo(childRight - getWidth() + getPaddingRight());
			} else if (childLeft < scrollOffset) {
				scrollTo(childLeft);
			}
		}
	}

	private void scrollTo(int offset) {
		// Example: content 800 and width 300 give a limit of 500, so 600 becomes 500 and -20
		// becomes 0.
		int maxOffset = Math.max(0, contentWidth - getWidth());
		int newOffset = Math.max(0, Math.min(maxOffset, offset));
		if (newOffset != scrollOffset) {
			int dx = scrollOffset - newOffset;
			scrollOffset = newOffset;
			for (int i = 0; i < getChildCount(); i++) {
				// Children move by the difference directly instead of being laid out again.
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
