package com.cms.base.widget.bubbleseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cms.activity.R;

/**
 * Seek bar for a task's completion: a track from min to max (the attributes bsb_min and bsb_max,
 * 0 and 100 unless set) with the done part in the second track colour, section labels under it,
 * marks for given points, and a bubble over the thumb showing the progress (or the text the
 * listener sets with setBubbleProgressText).
 * <p>
 * The labels come from the CustomSectionTextArray. Keys up to the section count are section
 * indexes (0 is min, sectionCount is max); a larger key is a progress value, and the bar then
 * runs up to the largest such key (e.g. 0 to 600 for the 0–300% appraisal scale, where
 * converProgress maps a percent to progress: up to 100% four steps a percent, then one).
 * onCustomizeColor gives the track's colour from each key on, keyed the same way.
 */
public class BubbleSeekBar extends View {
	private static final int SECTION_COUNT = 2;
	private static final int COLOR_TRACK = Color.parseColor("#E0E0E0");
	private static final int COLOR_TEXT = Color.parseColor("#666666");

	private int min;
	private int max;
	private int progress;
	private int secondTrackColor = Color.parseColor("#2C7BE5");
	private Integer bubbleProgressText;
	private SparseArray<String> sectionTexts = new SparseArray<String>();
	private SparseArray<String> sectionColors = new SparseArray<String>();
	private SparseArray<String> markPoints = new SparseArray<String>();
	private OnProgressChangedListenerAdapter onProgressChangedListener;
	private boolean dragging;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public BubbleSeekBar(Context context) {
		this(context, null);
	}

	public BubbleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
		min = a.getInt(R.styleable.BubbleSeekBar_bsb_min, 0);
		max = Math.max(min, a.getInt(R.styleable.BubbleSeekBar_bsb_max, 100));
		a.recycle();
		progress = min;
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
		sectionTexts = customSectionTextArray.onCustomize(SECTION_COUNT, new SparseArray<String>());
		sectionColors = customSectionTextArray.onCustomizeColor(SECTION_COUNT, new SparseArray<String>());
		for (SparseArray<String> keyed : new SparseArray[] { sectionTexts, sectionColors }) {
			for (int i = 0; i < keyed.size(); i++) {
				if (keyed.keyAt(i) > SECTION_COUNT) {
					max = Math.max(max, keyed.keyAt(i));
				}
			}
		}
		invalidate();
	}

	/** The progress of a key of the section arrays. */
	private int keyToProgress(SparseArray<String> keyed, int key) {
		for (int i = 0; i < keyed.size(); i++) {
			if (keyed.keyAt(i) > SECTION_COUNT) {
				return key;
			}
		}
		return min + (max - min) * key / SECTION_COUNT;
	}

	public void setOnProgressChangedListener(OnProgressChangedListenerAdapter listener) {
		this.onProgressChangedListener = listener;
	}

	public OnProgressChangedListenerAdapter getOnProgressChangedListener() {
		return onProgressChangedListener;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		setProgressInternal(Math.round(progress), false, true);
	}

	/** Moves the thumb without telling the listener. */
	public void setProgressNoProgressListener(int progress) {
		setProgressInternal(progress, false, false);
	}

	/** A percent on the 0–300% appraisal scale as progress: 100% is 400, 300% is 600. */
	public int converProgress(int percent) {
		return percent <= 100 ? percent * 4 : percent - 100 + 400;
	}

	/** Moves the thumb to a percent of the appraisal scale. */
	public void setConverProgress(int percent) {
		setProgress(converProgress(percent));
	}

	public void setSecondTrackColor(int color) {
		this.secondTrackColor = color;
		invalidate();
	}

	/** The number the bubble shows instead of the raw progress. */
	public void setBubbleProgressText(int text) {
		this.bubbleProgressText = text;
		invalidate();
	}

	/** Marks at progress values (the keys), labelled with the values. */
	public void setMarkPointArray(SparseArray<String> markPoints) {
		this.markPoints = markPoints;
		invalidate();
	}

	/** The bubble is drawn inside the bar, so after the container scrolls a redraw puts it right. */
	public void correctOffsetWhenContainerOnScrolling() {
		invalidate();
	}

	private void setProgressInternal(int value, boolean fromUser, boolean notify) {
		int clamped = Math.max(min, Math.min(max, value));
		boolean changed = clamped != progress;
		progress = clamped;
		if (!fromUser) {
			bubbleProgressText = null;
		}
		if (notify && (changed || !fromUser) && onProgressChangedListener != null) {
			float progressFloat = max == min ? 0 : (progress - min) * 1f / (max - min);
			onProgressChangedListener.onProgressChanged(this, progress, progressFloat, fromUser);
		}
		invalidate();
	}

	private float trackLeft() {
		return getPaddingLeft() + 14 * density;
	}

	private float trackRight() {
		return getWidth() - getPaddingRight() - 14 * density;
	}

	private float trackY() {
		return getPaddingTop() + 34 * density;
	}

	private float xOf(int value) {
		if (max == min) {
			return trackLeft();
		}
		return trackLeft() + (trackRight() - trackLeft()) * (value - min) / (max - min);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize((int) (60 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = trackY();
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4 * density);
		paint.setColor(COLOR_TRACK);
		canvas.drawLine(trackLeft(), y, trackRight(), y, paint);
		// Coloured bands: each colour runs from its key to the next key.
		for (int i = 0; i < sectionColors.size(); i++) {
			int from = keyToProgress(sectionColors, sectionColors.keyAt(i));
			int to = i + 1 < sectionColors.size() ? keyToProgress(sectionColors, sectionColors.keyAt(i + 1)) : max;
			try {
				paint.setColor(Color.parseColor(sectionColors.valueAt(i)));
			} catch (IllegalArgumentException e) {
				continue;
			}
			canvas.drawLine(xOf(from), y, xOf(to), y, paint);
		}
		paint.setColor(secondTrackColor);
		canvas.drawLine(trackLeft(), y, xOf(progress), y, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_TEXT);
		for (int i = 0; i < sectionTexts.size(); i++) {
			String text = sectionTexts.valueAt(i);
			if (text != null && text.length() > 0) {
				canvas.drawText(text, xOf(keyToProgress(sectionTexts, sectionTexts.keyAt(i))), y + 20 * density, paint);
			}
		}
		for (int i = 0; i < markPoints.size(); i++) {
			float x = xOf(markPoints.keyAt(i));
			canvas.drawCircle(x, y, 4 * density, paint);
			String label = markPoints.valueAt(i);
			if (label != null && label.length() > 0) {
				canvas.drawText(label, x, y - 8 * density, paint);
			}
		}

		float thumbX = xOf(progress);
		paint.setColor(secondTrackColor);
		canvas.drawCircle(thumbX, y, (dragging ? 10 : 8) * density, paint);
		// The bubble over the thumb.
		String bubble = String.valueOf(bubbleProgressText != null ? bubbleProgressText : progress);
		float bubbleWidth = Math.max(paint.measureText(bubble) + 12 * density, 28 * density);
		RectF rect = new RectF(thumbX - bubbleWidth / 2, y - 34 * density, thumbX + bubbleWidth / 2, y - 14 * density);
		canvas.drawRoundRect(rect, 10 * density, 10 * density, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(bubble, thumbX, rect.bottom - 6 * density, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// fall through: the thumb jumps to the touch
		case MotionEvent.ACTION_MOVE:
			float fraction = (event.getX() - trackLeft()) / (trackRight() - trackLeft());
			setProgressInternal(Math.round(min + fraction * (max - min)), true, true);
			break;
		default:
			dragging = false;
			invalidate();
			break;
		}
		return true;
	}

	public interface CustomSectionTextArray {
		SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);

		SparseArray<String> onCustomizeColor(int sectionCount, SparseArray<String> array);
	}

	/** Progress listener; its methods do nothing unless overridden. */
	public static abstract class OnProgressChangedListenerAdapter {
		public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat,
				boolean fromUser) {
		}

		/** The number a progress stands for (e.g. a percent); the progress itself unless overridden. */
		public int getCustomBubbleIntProgress(int progress) {
			return progress;
		}
	}
}
