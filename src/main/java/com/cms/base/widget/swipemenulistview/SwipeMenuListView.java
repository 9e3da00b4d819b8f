/*
 * Wraps the caller's adapter so each row is a SwipeMenuLayout: the adapter's view, with buttons
 * from a fresh SwipeMenu beside it. Touch events pass through handleSwipe from both
 * onInterceptTouchEvent and onTouchEvent before normal list handling. A sideways drag on a row
 * with buttons slides it left, and release snaps it open or shut. A touch beside an open menu
 * closes it and ends that gesture. At most one row is held open, in mOpenRow.
 */
package com.cms.base.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows, swiped to the left, uncover the buttons of a SwipeMenu that the menu
 * creator builds for each row's item. A click on a button is passed on with the row's adapter
 * position.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** Returns true when the click is handled and the menu may close. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * -1 matches no adapter position, so every row may get a menu until a position is set.
	 */
	private int mDisabledPosition = -1;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private SwipeMenuLayout mTouchRow;
	private SwipeMenuLayout mOpenRow;
	private boolean mSwiping;
	/** The gesture only closed an open menu and goes no further. */
	private boolean mClosing;
	/**
	 * The row's offset when the swipe began, so dragging an open row continues from its open
	 * width.
	 */
	private int mStartOffset;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	/** The row at this adapter position gets no menu. */
	public void setDisabledPosition(int position) {
		mDisabledPosition = position;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenRow = null;
		// Rows are rebuilt for the new adapter, so the open-row reference is dropped.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
	}

	private SwipeMenuLayout rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// pointToPosition counts from the list's start; subtracting the first visible position
		// turns that into a child index.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a horizontal swipe on a row; true while the gesture belongs to the menu. */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mSwiping || mClosing) {
				return true;
			}
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchRow = rowAt(mDownX, mDownY);
			// With row width 1080 and menu 300, the menu covers x ≥ 780. A down at x 500 on the
			// open row, or anywhere on another row, closes the menu and swallows the rest of the
			// gesture.
			if (mOpenRow != null && (mOpenRow != mTouchRow || mDownX < mOpenRow.getWidth() - mOpenRow.getMenuWidth())) {
				// A touch beside the open menu only closes it.
				mOpenRow.setOffset(0);
				mOpenRow = null;
				mClosing = true;
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mClosing) {
				return true;
			}
			float dx = ev.getX() - mDownX;
			// A swipe starts once the finger moves past the touch slop sideways, more sideways
			// than vertically, on a row whose menu has width.
			if (!mSwiping && mTouchRow != null && mTouchRow.getMenuWidth() > 0 && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				mStartOffset = mTouchRow.getOffset();
				// Restarting from the current x keeps the row from jumping by the slop distance;
				// the cancel makes the list drop its own press and scroll tracking.
				mDownX = ev.getX();
				dx = 0;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// Clamped to 0 through the menu width. With menu 300, start 0 and a 120 px drag
				// left, dx is -120 and the offset 120. Dragging right past the start stays at 0.
				mTouchRow.setOffset(Math.max(0, Math.min(mTouchRow.getMenuWidth(), mStartOffset - (int) dx)));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mClosing) {
				mClosing = false;
				return true;
			}
			if (mSwiping) {
				mSwiping = false;
				// The row snaps open when more than half the menu shows: with 300, an offset of
				// 151 opens and 150 closes.
				boolean open = mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2;
				mTouchRow.setOffset(open ? mTouchRow.getMenuWidth() : 0);
				mOpenRow = open ? mTouchRow : null;
				return true;
			}
			return false;
		default:
			// Other actions, such as a second finger, are swallowed while a swipe or close is
			// under way.
			return mSwiping || mClosing;
		}
	}

	/** One row: the adapter's view, with the menu's buttons lying to its right. */
	class SwipeMenuLayout extends FrameLayout {
		View mContent;
		private final LinearLayout mMenuView;
		private int mPosition;
		private int mMenuWidth;
		private int mOffset;

		SwipeMenuLayout(Context context) {
			super(context);
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(mMenuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		}

		void bind(int position, View content, final SwipeMenu menu) {
			mPosition = position;
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				// Index 0 puts the content below the menu layout, which is drawn above it.
				addView(content, 0);
			}
			mMenuView.removeAllViews();
			mMenuWidth = 0;
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				mMenuView.addView(createButton(item, menu, i),
						new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
				mMenuWidth += item.getWidth();
			}
			// Every bind starts the row closed, which is why getView clears mOpenRow for a rebound
			// row.
			setOffset(0);
		}

		private View createButton(SwipeMenuItem item, final SwipeMenu menu, final int index) {
			LinearLayout button = new LinearLayout(getContext());
			button.setOrientation(LinearLayout.VERTICAL);
			button.setGravity(Gravity.CENTER);
			button.setBackground(item.getBackground());
			if (item.getIcon() != 0) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(item.getIcon());
				button.addView(icon);
			}
			if (item.getTitle() != null) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				title.setTextColor(item.getTitleColor());
				title.setGravity(Gravity.CENTER);
				button.addView(title);
			}
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null
							&& mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index)) {
						setOffset(0);
						if (mOpenRow == SwipeMenuLayout.this) {
							mOpenRow = null;
						}
					}
				}
			});
			return button;
		}

		int getMenuWidth() {
			return mMenuWidth;
		}

		int getOffset() {
			return mOffset;
		}

		/** Slides the row left by offset pixels, uncovering that much of the menu. */
		void setOffset(int offset) {
			mOffset = offset;
			if (mContent != null) {
				// The content moves left by offset, while the menu, parked mMenuWidth to the
				// right, moves in with it. Menu 300 and offset 120 put the content at -120 and the
				// menu at +180.
				mContent.setTranslationX(-offset);
			}
			mMenuView.setTranslationX(mMenuWidth - offset);
		}
	}

	/** Puts each of the adapter's rows into a SwipeMenuLayout with the menu made for its item. */
	private class SwipeMenuAdapter extends BaseAdapter {
		private final ListAdapter mDelegate;

		SwipeMenuAdapter(ListAdapter delegate) {
			mDelegate = delegate;
		}

		/**
		 * Observers go straight to the caller's adapter, so the list hears its changes directly.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public boolean isEmpty() {
			return mDelegate.isEmpty();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView
					: new SwipeMenuLayout(getContext());
			View content = mDelegate.getView(position, row.mContent, row);
			SwipeMenu menu = new SwipeMenu(getContext());
			// With no creator, or at the disabled position, the menu stays empty and its width is
			// 0, so handleSwipe never starts a swipe on that row.
			if (mMenuCreator != null && position != mDisabledPosition) {
				mMenuCreator.create(menu, mDelegate.getItem(position));
			}
			row.bind(position, content, menu);
			if (mOpenRow == row) {
				mOpenRow = null;
			}
			return row;
		}
	}
}
