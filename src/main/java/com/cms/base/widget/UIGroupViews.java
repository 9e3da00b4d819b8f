/*
 * Arranges its children in a grid of square cells, `colums` cells per row with `margin` pixels
 * between cells. onMeasure measures the visible children with loose bounds and takes the widest as
 * the grid width, resolved against the parent's spec. It sets the height to one cell width per row
 * and stores the child count in `count`. onLayout reads that stored count, so it relies on a
 * measure pass having run first. It then recomputes the cell size from the real width, forces each
 * child to that exact size and places the children row by row.
 */
package com.cms.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cms.activity.R;

public class UIGroupViews extends ViewGroup {
	/**
	 * Gap in pixels between cells and above the first row; set from styleable index 0, default 2.
	 */
	private int margin=2;
	/**
	 * Cells per row; set from styleable index 1, default 2; also used as a divisor, so it must not
	 * be 0.
	 */
	private int colums=2;
	private int mMaxChildWidth =0;
	/**
	 * Child count saved by onMeasure for onLayout; it includes GONE children.
	 */
	private int count=0;
	public UIGroupViews(Context context) {
		super(context);
		init(context,null);
	}
	public UIGroupViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
	public UIGroupViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }
	public int getColums() {
		return colums;
	}
	public void setColums(int colums) {
		this.colums = colums;
	}
	private void init(Context contex,AttributeSet attrs){
	 if(attrs!=null){
		TypedArray a = getContext().obtainStyledAttributes(attrs,  R.styleable.UIGroupViews);
		colums=a.getInteger(1, 2);
		margin=a.getInteger(0, 2);
		a.recycle();
	 }
	}
	@SuppressLint("DrawAllocation") 
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width=r-l;
		int rows;
		// Rows is the ceiling of count / colums; for example 5 children in 2 columns give 2 full
		// rows plus 1, so 3.
		if(count%colums==0){
			rows=count/colums;
		}else{							
			rows=count/colums+1;
		}
		if(count!=0){
		// square cells: cell height equals cell width
		int w=(width-margin*(colums-1))/colums;
		// For example a width of 300 with margin 2 and 2 columns gives (300 - 2) / 2 = 149 for
		// each side.
		int h=w;
		int t1=margin;
		for (int i = 0; i < rows; i++) {	
			for (int j = 0; j < colums; j++) {
				// Cells are filled row-major; in a partly filled last row getChildAt returns null
				// past the last child, and the return ends layout there.
				View child = getChildAt(i*colums+j);
				if(child==null){
					return;
				}
				// The left edge is j * (w + margin), so column 1 of a 149-wide cell with margin 2
				// starts at 151.
				int l1=j*w+margin*j;
				// Children are only remeasured when their size differs from the cell, which avoids
				// a second measure pass once sizes match.
				if(w!=child.getMeasuredWidth()||h!=child.getMeasuredHeight()){
					  child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					  MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
				 }
				 child.layout(l1, t1, l1+w, t1+h);
			}
			
			// The next row starts one cell height plus one margin lower.
			t1=h+t1+margin;		
		}	
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMaxChildWidth=0;
        int widthMode=MeasureSpec.UNSPECIFIED;
        int heightMode=MeasureSpec.UNSPECIFIED;
        // An exact or at-most size from the parent becomes an at-most bound for the children, so
        // they can take up to the width the grid is given.
        if(MeasureSpec.getMode(widthMeasureSpec)!=MeasureSpec.UNSPECIFIED){
        	widthMode=MeasureSpec.AT_MOST;
        }
        if(MeasureSpec.getMode(heightMeasureSpec)!=MeasureSpec.UNSPECIFIED){
        	heightMode=MeasureSpec.AT_MOST;
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec=MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        // widthSize is reused here to hold the height size.
        widthSize = MeasureSpec.getSize(heightMeasureSpec);
        heightMeasureSpec=MeasureSpec.makeMeasureSpec(widthSize, heightMode);
        final int count = getChildCount();
		this.count=count;
		if(count==0){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}else{
			for(int i=0;i<count;i++){
				View child=getChildAt(i);
				// GONE children are skipped here, but they still count toward the number of rows.
				if(child.getVisibility()!=View.GONE){
				child.measure(widthMeasureSpec, heightMeasureSpec);
				mMaxChildWidth=Math.max(mMaxChildWidth, child.getMeasuredWidth());
				}
			}
			// The width spec is AT_MOST or UNSPECIFIED at this point, so the width is the widest
			// child, capped at the parent's size when a size was given.
			int width=resolveSize(mMaxChildWidth, widthMeasureSpec);
			int w=(width-margin*(colums-1))/colums;
			int rows;
			if(count%colums==0){
				rows=count/colums;
			}else{							
				rows=count/colums+1;
			}
			// The height is rows * w, with no margins added; 3 rows of 149 give 447.
			int h=0;
			for(int i=0;i<rows;i++){			
				h=h+w;
			}
			 setMeasuredDimension(width,h);  
		}

	
	}
}
