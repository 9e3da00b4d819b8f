/*
 * Lays out its image children as a single row of equal squares that share the full width, and
 * centres any text child over that row. onMeasure counts the visible ImageViews and works out the
 * square size and the group's height from the width. onLayout then places the images left to right
 * with a gap after each one. addView(ViewGroup) moves the children of another group into this one.
 */
package com.cms.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.common.Util;

public class UIReplyImagesView extends ViewGroup {

	/**
	 * topMargin and bottomMargin are not assigned anywhere in this class, so they stay 0.
	 * imageSize is written by onMeasure and read by onLayout.
	 */
	private int rightMargin, leftMargin, topMargin, bottomMargin, imageSize;


	public UIReplyImagesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UIReplyImagesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UIReplyImagesView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context){
		// A 3dp gap follows each image and none precedes it.
		rightMargin = Util.dp2Pixel(context, 3);

		leftMargin = Util.dp2Pixel(context, 0);
	}

	/**
	 * Moves each child of vp to this group in order.
	 */
	public void addView(ViewGroup vp){
		int cCount = vp.getChildCount();

		for(int cI = 0; cI < cCount; cI++){
			// Always takes index 0, because each removal shifts the remaining children down;
			// cCount is read once beforehand for that reason.
			View child = vp.getChildAt(0);
			vp.removeViewAt(0);
			addView(child);
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int mwidth = getMeasuredWidth();
		int mPainterPosX = 0;

		for(int i = 0, cCount = getChildCount(); i < cCount; i++){
			View childView = getChildAt(i);
			if(childView.getVisibility() != View.GONE){
				if(childView instanceof ImageView){
				childView.layout(leftMargin + mPainterPosX, topMargin, leftMargin + mPainterPosX + imageSize, imageSize + topMargin + bottomMargin);
				// Advances by one cell. With a width of 300, three images and a rightMargin of
				// 9px, each square is 300/3 - 9 = 91px and each step is 100px.
				mPainterPosX += (imageSize + leftMargin + rightMargin);
				}else if(childView instanceof TextView){
					// Text is centred within the image row, using imageSize as the row height.
					int cWidth = childView.getMeasuredWidth();
					int cHeight = childView.getMeasuredHeight();

					//文字居中显示
					childView.layout(mwidth/2 - cWidth/2, imageSize/2 - cHeight/2,  mwidth/2 + cWidth/2, imageSize/2 + cHeight/2);
				}
			}
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int ivCount = 0;

		for(int i = 0, len = getChildCount(); i < len; i++) {
			View childView = getChildAt(i);

			if(childView.getVisibility() != View.GONE){
				if(childView instanceof ImageView)
					ivCount++;
				// Children are measured with the group's own specs; onLayout then gives the images
				// their own square bounds.
				childView.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}

		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = 0;
		imageSize = 0;
		if(ivCount > 0){
			// The height is one cell width minus the vertical margins; with no visible images,
			// both the height and imageSize are 0.
			measureHeight = measureWidth/ivCount - topMargin - bottomMargin;
			imageSize = measureWidth/ivCount - rightMargin - leftMargin;
		}
		setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams pass the check.
		return (super.checkLayoutParams(p) && p instanceof LayoutParams);
	}

	/**
	 * Params that can carry margins; onLayout uses the group's own margin fields, not per-child
	 * margins from these params.
	 */
	public static class LayoutParams extends ViewGroup.MarginLayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
