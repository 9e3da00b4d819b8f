package com.cms.activity.review.uitool;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label whose characters are spread over its whole width, so that labels of different
 * lengths line up at both ends. A text wider than the view is drawn as a plain TextView does.
 */
public class AlignTextView extends TextView {

	public AlignTextView(Context context) {
		super(context);
	}

	public AlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlignTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CharSequence text = getText();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		TextPaint paint = getPaint();
		if (text == null || text.length() < 2 || paint.measureText(text, 0, text.length()) >= width) {
			super.onDraw(canvas);
			return;
		}
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		float charsWidth = paint.measureText(text, 0, text.length());
		float gap = (width - charsWidth) / (text.length() - 1);
		float x = getPaddingLeft();
		float y = getPaddingTop() - paint.ascent() + (getHeight() - getPaddingTop() - getPaddingBottom()
				- (paint.descent() - paint.ascent())) / 2;
		for (int i = 0; i < text.length(); i++) {
			canvas.drawText(text, i, i + 1, x, y, paint);
			x += paint.measureText(text, i, i + 1) + gap;
		}
	}
}
