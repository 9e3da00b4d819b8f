/*
 * Abstract clickable span that draws its text in a fixed color or, when given zero, the paint's
 * link color, and underlines only if asked; subclasses supply onClick.
 */
package com.cms.base.widget.multiactiontextview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class MultiActionTextViewClickableSpan extends ClickableSpan {
	private boolean isUnderLineRequired = false;
	private int textColor = 0;

	public MultiActionTextViewClickableSpan(boolean isUnderLineRequired) {
		super();
		this.isUnderLineRequired = isUnderLineRequired;
	}

	public MultiActionTextViewClickableSpan(boolean isUnderLineRequired, int textColor) {
		super();
		this.isUnderLineRequired = isUnderLineRequired;
		this.textColor = textColor;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Zero means no color was given; the first draw stores the paint's link color and reuses
		// it afterwards.
		if(this.textColor == 0) {
			textColor = ds.linkColor;
		}
		ds.setColor(this.textColor);
		ds.setUnderlineText(isUnderLineRequired);
	}
}
