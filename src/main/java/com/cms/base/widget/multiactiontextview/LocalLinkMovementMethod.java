package com.cms.base.widget.multiactiontextview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for a text in a list row: a tap on a clickable span runs the span, any other
 * touch is left to the view (its own click and long click, the row), and the text never scrolls.
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {
	private static LocalLinkMovementMethod sInstance;

	public static LocalLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new LocalLinkMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
			return false;
		}
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		if (layout == null) {
			return false;
		}
		int line = layout.getLineForVertical(y);
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0 || x > layout.getLineWidth(line)) {
			Selection.removeSelection(buffer);
			return false;
		}
		if (action == MotionEvent.ACTION_UP) {
			links[0].onClick(widget);
		} else {
			Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
		}
		return true;
	}
}
