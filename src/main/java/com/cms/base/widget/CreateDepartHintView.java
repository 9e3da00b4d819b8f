/*
 * Builds a hint overlay on an absolute layout. It consists of a transparent top strip with two
 * green icon tiles at its right end, a dimmed layer below that strip, and a hint image centred
 * horizontally. Every piece is sized from the screen width and height and the given bar height.
 * Any touch hides the whole overlay.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cms.activity.R;
import com.cms.common.Util;

public class CreateDepartHintView extends AbsoluteLayout {

	private LinearLayout llTop;
	private LinearLayout llBottom;

	public CreateDepartHintView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CreateDepartHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each call adds three new children without removing earlier ones. Example with a 1080x1920
	 * screen and viewHeight 150: the strip is 1080x150 at (0,0), the dim layer is 1080x1920 at
	 * (0,150), and the image layer starts at y 75, overlapping the strip.
	 */
	public void showHint(int[] viewLocation, int[] screenSize,int viewHeight) {
		RelativeLayout view = initTopView(screenSize[0], viewHeight);
		
		initTheFuckView(view, viewHeight);
		addView(view);
		
		addView(initBottomView(screenSize[0], screenSize[1],viewHeight));
		
		addView(initImageHint(screenSize[0], screenSize[1], viewHeight/2));
		this.setVisibility(View.VISIBLE);
	}

	private RelativeLayout initTopView(int x, int y) {
		RelativeLayout text = new RelativeLayout(getContext());
		text.setBackgroundColor(0x00000000);
		// AbsoluteLayout.LayoutParams take width, height, x, y, so this strip spans the screen
		// width at the top with the given height.
		LayoutParams lp = new LayoutParams(x, y, 0, 0);
		text.setLayoutParams(lp);
		return text;
	}

	private View initBottomView(int x,int width, int y) {
		LinearLayout text = new LinearLayout(getContext());
		// Alpha 0x40 makes this layer about a quarter opaque, dimming the content beneath it.
		text.setBackgroundColor(0x404F4F4F);
		// The second argument is the height, so the layer is as tall as the screen and starts at
		// y; its lowest y pixels fall past the screen's bottom.
		LayoutParams lp = new LayoutParams(x, width,0,y);
		text.setLayoutParams(lp);
		return text;
	}

	// initCreateDepart
	private void initTheFuckView(RelativeLayout view, int y) {
		LinearLayout ll = new LinearLayout(this.getContext());
		int width = Util.dp2Pixel(getContext(), 55.0f);// 55dp to pixel
		ImageView ivAdd = new ImageView(getContext());
		ivAdd.setBackgroundColor(0xFF2FCC71);
		ivAdd.setImageResource(R.drawable.add_menu_normal);
		// Each tile is 55dp wide and as tall as the strip; both tiles share this one params object
		// inside the same row.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(width, y);
		ivAdd.setLayoutParams(lllp);
		ivAdd.setScaleType(ImageView.ScaleType.CENTER);

		ImageView ivInvite = new ImageView(getContext());
		ivInvite.setBackgroundColor(0xFF2FCC71);
		ivInvite.setImageResource(R.drawable.invite_normal);
		ivInvite.setLayoutParams(lllp);
		ivInvite.setScaleType(ImageView.ScaleType.CENTER);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT); // -2指 LayoutParams.WRAP_CONTENT

		// Pins the row to the strip's right edge, with ivAdd to the left of ivInvite.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(ivAdd);
		ll.addView(ivInvite);

		view.addView(ll);
	}

	private View initImageHint(int x,int y, int top) {
		RelativeLayout layout = new RelativeLayout(getContext());
		// The layer is screen-sized and starts at the given top offset; the RelativeLayout is
		// there only to centre the image horizontally.
		LayoutParams rlp = new LayoutParams(x, y,0,top);
		layout.setLayoutParams(rlp);
		
		ImageView iv = new ImageView(getContext());
		RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		iv.setLayoutParams(ivlp);
		iv.setImageResource(R.drawable.createdepart_hint);
		layout.addView(iv);
		
		return layout;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch hides the overlay before the event goes to the default handling.
		setVisibility(GONE);
		return super.onTouchEvent(event);
	}

}
