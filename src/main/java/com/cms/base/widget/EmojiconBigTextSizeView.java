package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * Text with emoji drawn as images half again as large as the text, for the body of a showcase.
 */
public class EmojiconBigTextSizeView extends EmojiconTextView {

	public EmojiconBigTextSizeView(Context context) {
		super(context);
		init();
	}

	public EmojiconBigTextSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmojiconBigTextSizeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setEmojiconSize((int) (getTextSize() * 1.5f));
	}
}
