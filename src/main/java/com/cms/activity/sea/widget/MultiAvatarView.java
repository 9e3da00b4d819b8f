/*
 * Lays out up to four image tiles in a square with a GAP-pixel gutter between them. setAvatarUrls
 * replaces the children, starts one asynchronous load per ImageView and requests layout. onMeasure
 * then sizes each child by the child count, and onLayout places them, both splitting the box into
 * halves the same way.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A square of up to four pictures of an album entry: one fills it, two stand side by side,
 * three put one on the left and two stacked on the right, four make a two-by-two grid. The
 * addresses are relative to the server's HTTP base.
 */
public class MultiAvatarView extends ViewGroup {
	private static final int MAX = 4;
	private static final int GAP = 2;

	public MultiAvatarView(Context context) {
		super(context);
	}

	public MultiAvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Urls after the fourth are ignored, and an empty list leaves the view blank.
	 */
	public void setAvatarUrls(List<String> urls) {
		removeAllViews();
		ImageLoader imageLoader = ImageLoader.getInstance();
		int count = Math.min(MAX, urls.size());
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(iv);
			imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + urls.get(i), iv);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no height limit the view is square; otherwise it takes the smaller of its width and
		// the allowed height.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
				: Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
		// A width of 100 gives halfW = (100 - 2) / 2 = 49, so two tiles and the gap fill 49 + 2 +
		// 49 = 100.
		int halfW = (width - GAP) / 2;
		int halfH = (height - GAP) / 2;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int w = count == 1 ? width : halfW;
			// One or two tiles, and the left tile of three, get the full height; every other tile
			// gets half.
			int h = (count == 1 || count == 2 || (count == 3 && i == 0)) ? height : halfH;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int halfW = (width - GAP) / 2;
		int halfH = (height - GAP) / 2;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int left, top;
			if (count == 1) {
				left = 0;
				top = 0;
			} else if (count == 2) {
				left = i == 0 ? 0 : halfW + GAP;
				top = 0;
			} else if (count == 3) {
				left = i == 0 ? 0 : halfW + GAP;
				// With three tiles, i == 1 sits top right and i == 2 bottom right, beside the
				// full-height tile 0.
				top = i == 2 ? halfH + GAP : 0;
			} else {
				// Four tiles fill row by row: i % 2 picks the column and i / 2 the row, so tile 3
				// sits at (halfW + GAP, halfH + GAP).
				left = (i % 2) * (halfW + GAP);
				top = (i / 2) * (halfH + GAP);
			}
			getChildAt(i).layout(left, top, left + getChildAt(i).getMeasuredWidth(),
					top + getChildAt(i).getMeasuredHeight());
		}
	}
}
