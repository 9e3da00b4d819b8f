package com.cms.base.widget.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.cms.base.widget.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items from an adapter, one of them current. Dragging moves the items; each time
 * an item passes the middle it becomes current and the listeners are told. On release the wheel
 * runs on by the fling's speed and settles on a whole item. A cyclic wheel wraps around its ends.
 * Subclasses give the orientation: the size of one item and the drag's coordinate.
 */
public abstract class AbstractWheel extends View {
	private static final int FLING_ITEMS_PER_1000PX = 2;

	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Offset of the items from their rest place, in pixels, while dragging. */
	protected int scrollingOffset = 0;
	private float lastTouchPosition;
	private VelocityTracker velocityTracker;

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Size of one item along the wheel's direction, in pixels. */
	protected abstract int getItemDimension();

	/** The drag's coordinate along the wheel's direction. */
	protected abstract float getMotionEventPosition(MotionEvent event);

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		invalidateItemsLayout(true);
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	public Object getItem(int index) {
		return viewAdapter.getItem(index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addOnWheelChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	/**
	 * Redraws the items after the adapter's items changed. A current item past the new end moves
	 * to the last item, without telling the listeners.
	 */
	public void invalidateItemsLayout(boolean clearCaches) {
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/** Index of the item that sits `distance` items from the current one, or -1 past an end. */
	protected int itemIndexAt(int distance) {
		int count = getItemsCount();
		int index = currentItem + distance;
		if (count == 0) {
			return -1;
		}
		if (cyclic) {
			return ((index % count) + count) % count;
		}
		return index >= 0 && index < count ? index : -1;
	}

	/** Moves the items by delta pixels; whole items crossed change the current item. */
	private void scrollBy(int delta) {
		int itemSize = getItemDimension();
		if (itemSize <= 0) {
			return;
		}
		scrollingOffset += delta;
		int steps = scrollingOffset / itemSize;
		int target = currentItem - steps;
		int count = getItemsCount();
		if (!cyclic) {
			if (target < 0) {
				steps = currentItem;
				target = 0;
			} else if (target >= count) {
				steps = currentItem - (count - 1);
				target = count - 1;
			}
		}
		scrollingOffset -= steps * itemSize;
		if (!cyclic) {
			// At an end the items move at most half an item further.
			if (target == 0) {
				scrollingOffset = Math.min(scrollingOffset, itemSize / 2);
			}
			if (target == count - 1) {
				scrollingOffset = Math.max(scrollingOffset, -itemSize / 2);
			}
		}
		if (steps != 0) {
			setCurrentItem(target);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float position = getMotionEventPosition(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchPosition = position;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (position - lastTouchPosition);
			if (delta != 0) {
				lastTouchPosition += delta;
				scrollBy(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = getFlingVelocity(velocityTracker);
			velocityTracker.recycle();
			velocityTracker = null;
			// Settle on the nearest item, then run on by the fling's speed.
			int itemSize = getItemDimension();
			int settle = 0;
			if (itemSize > 0 && Math.abs(scrollingOffset) > itemSize / 2) {
				settle = scrollingOffset > 0 ? -1 : 1;
			}
			int flingItems = event.getAction() == MotionEvent.ACTION_UP
					? (int) (-velocity * FLING_ITEMS_PER_1000PX / 1000f) : 0;
			scrollingOffset = 0;
			setCurrentItem(clampTarget(currentItem + settle + flingItems));
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/** The velocity along the wheel's direction. */
	protected abstract float getFlingVelocity(VelocityTracker tracker);

	private int clampTarget(int target) {
		if (cyclic) {
			return target;
		}
		return Math.max(0, Math.min(getItemsCount() - 1, target));
	}
}
