/*
 * Tracks one touch stroke over a 3x3 dot grid. onTouchEvent clears the state on touch-down, passes
 * every move point, including the batched historical ones, to addCellAt, and on lift hands a copy
 * of the collected cells to the listener. mPattern holds the cells in drawing order and mDrawn
 * marks which ones are taken, so each cell joins at most once. onDraw reads both, plus the last
 * touch point while a stroke is in progress, to draw the joining lines, a trailing line to the
 * finger and the coloured dots.
 */
package com.cms.base.widget.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws an unlock pattern with one stroke. Each dot touched
 * joins the pattern once; a dot passed over between two joined dots joins too. When the finger
 * lifts, the listener gets the cells in drawing order. DisplayMode.Wrong shows the pattern in red.
 */
public class LockPatternView extends View {
	private static final int COLOR_NORMAL = Color.parseColor("#BDBDBD");
	private static final int COLOR_CORRECT = Color.parseColor("#2C7BE5");
	private static final int COLOR_WRONG = Color.parseColor("#E11A1B");

	/**
	 * Holds the drawing order and must stay in step with mDrawn, which answers "already taken?" by
	 * position.
	 */
	private final List<Cell> mPattern = new ArrayList<Cell>();
	private final boolean[][] mDrawn = new boolean[3][3];
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DefaultOnPatternListener mOnPatternListener;
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	private boolean mInProgress = false;
	/**
	 * Holds the last touch point; the trailing line uses it only while mInProgress is true.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(4 * density);
		mLinePaint.setStrokeCap(Paint.Cap.ROUND);
		mDotPaint.setStyle(Paint.Style.FILL);
	}

	public void setOnPatternListener(DefaultOnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mDrawn) {
			java.util.Arrays.fill(row, false);
		}
		// Clearing also resets the mode, so a Wrong display lasts only until the next touch-down.
		mDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	public void disableInput() {
		// While input is disabled, onTouchEvent returns false without touching any state.
		mInputEnabled = false;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The grid is square: the smaller of the offered sides.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
	}

	/** The cell whose dot lies under the point, or null. */
	private Cell cellAt(float x, float y) {
		// A dot is hit only near its centre. For example, a 300px square grid without padding has
		// cells of 100, centres at 50, 150 and 250, and a 35px hit radius, so points between the
		// dots hit nothing.
		float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.35f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				float dx = x - centerX(column);
				float dy = y - centerY(row);
				if (dx * dx + dy * dy <= hitRadius * hitRadius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	private void addCellAt(float x, float y) {
		Cell cell = cellAt(x, y);
		if (cell == null || mDrawn[cell.row][cell.column]) {
			return;
		}
		if (!mPattern.isEmpty()) {
			// A dot jumped over in a straight line (e.g. the middle one) joins first.
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// Only a move of two rows, two columns, or both has a dot halfway along it: (0,0) to
			// (2,2) adds (1,1), and (0,0) to (0,2) adds (0,1), while (0,0) to (1,2) adds nothing.
			// A move back to the same cell never reaches here, because that cell is already drawn.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				int midRow = last.row + dRow / 2;
				int midColumn = last.column + dColumn / 2;
				// A midpoint that is already taken is not added again, so each cell still appears
				// once.
				if (!mDrawn[midRow][midColumn]) {
					mDrawn[midRow][midColumn] = true;
					mPattern.add(Cell.of(midRow, midColumn));
				}
			}
		}
		mDrawn[cell.row][cell.column] = true;
		mPattern.add(cell);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new stroke throws away the previous pattern and any Wrong mode.
			clearPattern();
			mInProgress = true;
			addCellAt(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInProgress) {
				// The historical points are the positions batched into this one move event;
				// reading them keeps a fast swipe from skipping a dot that lies between two
				// reported positions.
				for (int i = 0; i < event.getHistorySize(); i++) {
					addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				addCellAt(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mInProgress) {
				mInProgress = false;
				if (!mPattern.isEmpty() && mOnPatternListener != null) {
					// The listener gets a copy, so the next clearPattern or stroke does not change
					// the list it holds; a stroke that touched no dot reports nothing.
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			clearPattern();
			break;
		default:
			break;
		}
		mInProgressX = x;
		mInProgressY = y;
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view after the touch-down.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One colour serves the lines and the taken dots, chosen by the display mode.
		int activeColor = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		mLinePaint.setColor(activeColor);
		for (int i = 1; i < mPattern.size(); i++) {
			Cell a = mPattern.get(i - 1);
			Cell b = mPattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mLinePaint);
		}
		if (mInProgress && !mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mLinePaint);
		}
		// The dots are drawn after the lines so they sit on top of the line ends.
		float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				mDotPaint.setColor(mDrawn[row][column] ? activeColor : COLOR_NORMAL);
				canvas.drawCircle(centerX(column), centerY(row), radius, mDotPaint);
			}
		}
	}

	/** One dot of the grid; there are nine, shared. */
	public static class Cell {
		/**
		 * The nine instances are built once and handed out by of(), so cells can be compared by
		 * identity.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					sCells[row][column] = new Cell(row, column);
				}
			}
		}
		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public enum DisplayMode {
		/** The pattern as drawn. */
		Correct,
		/** The pattern was rejected: shown in red. */
		Wrong
	}

	/** Receives the finished pattern. */
	public static abstract class DefaultOnPatternListener {
		public abstract void onPatternDetected(List<Cell> pattern);
	}
}
