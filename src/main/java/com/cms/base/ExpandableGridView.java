/*
 * A GridView that measures itself at the full height of its content so that a scrolling parent
 * does the scrolling, plus a static helper that sets any grid's layout height by measuring every
 * item. onMeasure applies only to views of this class, while the helper works on plain GridViews;
 * its height stays fixed until it is called again.
 */
package com.cms.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 全部展开、自身不滚动的GridView，用在可滚动的页面中
 */
public class ExpandableGridView extends GridView {

	public ExpandableGridView(Context context) {
		super(context);
	}

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec; AT_MOST with that size
		// lets the grid lay out every row instead of a scrollable window.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * 按adapter的各行高度设置GridView的高度，使其显示全部的项；须在setAdapter之后调用
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		// a grid counts its columns when first measured: before that getNumColumns gives AUTO_FIT
		if (gridView.getNumColumns() <= 0) {
			gridView.measure(MeasureSpec.makeMeasureSpec(gridView.getResources().getDisplayMetrics().widthPixels,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		int columns = Math.max(gridView.getNumColumns(), 1);
		int count = adapter.getCount();
		// Ceiling division: for example, 7 items in 3 columns give 3 rows.
		int rows = (count + columns - 1) / columns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			for (int i = row * columns; i < count && i < (row + 1) * columns; i++) {
				View item = adapter.getView(i, null, gridView);
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// A row is as tall as its tallest item.
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
		}
		if (rows > 1) {
			// Spacing lies only between rows, so 3 rows add two gaps.
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
		} else {
			params.height = totalHeight;
		}
		gridView.setLayoutParams(params);
	}
}
