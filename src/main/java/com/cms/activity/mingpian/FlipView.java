package com.cms.activity.mingpian;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Holds the two faces of a business card, the front showing first. show(face) turns the card
 * over from that face to the other one.
 */
public class FlipView extends FrameLayout {
	private static final long HALF_TURN_MS = 200L;
	private View[] faces = new View[2];

	public FlipView(Context context) {
		super(context);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addViews(LinearLayout front, LinearLayout back) {
		removeAllViews();
		faces[0] = front;
		faces[1] = back;
		addView(front);
		addView(back);
		front.setVisibility(View.VISIBLE);
		back.setVisibility(View.GONE);
	}

	/**
	 * Turns the card from the given face (0 front, 1 back) to the other one.
	 */
	public void show(int from) {
		if (faces[0] == null || from < 0 || from > 1) {
			return;
		}
		final View out = faces[from];
		final View in = faces[1 - from];
		animate().rotationY(90f).setDuration(HALF_TURN_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				out.setVisibility(View.GONE);
				in.setVisibility(View.VISIBLE);
				setRotationY(-90f);
				animate().rotationY(0f).setDuration(HALF_TURN_MS).withEndAction(null).start();
			}
		}).start();
	}
}
