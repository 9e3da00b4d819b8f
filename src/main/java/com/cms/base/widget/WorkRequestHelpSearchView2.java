/*
 * Shows a tap-only search bar: the keyword view is a plain TextView. Taps on it or on the
 * quick-search button are handed to OnSearchViewClickListener instead of accepting input. Both
 * views share one click listener that tells them apart by view id, and setHighSearchEnable only
 * toggles the button's visibility.
 */
package com.cms.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;

public class WorkRequestHelpSearchView2 extends LinearLayout {
	private Context context;
	private boolean isHighSearchEnable = true; // 默认为开启

	RelativeLayout to_search_bar_rl;
	private TextView search_keyword_et;
	private TextView quickSearchBtn;
	private OnSearchViewClickListener onSearchViewClickListener;

	public void setOnSearchViewClickListener(OnSearchViewClickListener onSearchViewClickListener) {
		this.onSearchViewClickListener = onSearchViewClickListener;
	}

	public WorkRequestHelpSearchView2(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		init();

	}
	/**
	 * 初始化
	 */
	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		inflate(context, R.layout.activity_wrh_top_search_bar2, this);
		to_search_bar_rl = (RelativeLayout) this.findViewById(R.id.to_search_bar_rl);
		search_keyword_et = (TextView) this.findViewById(R.id.search_keyword_et);
		quickSearchBtn = (TextView) this.findViewById(R.id.quickSearchBtn);

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any click whose view id is not the keyword view is reported as a quick-search
				// click. Nothing is reported while no listener is set.
				if (view.getId() == R.id.search_keyword_et) {
					if (onSearchViewClickListener != null) {
						onSearchViewClickListener.onKeywordViewClicked();
					}
				} else {
					if (onSearchViewClickListener != null) {
						onSearchViewClickListener.onHighBtnViewClicked();
					}
				}

			}
		};
		search_keyword_et.setOnClickListener(onClickListener);
		quickSearchBtn.setOnClickListener(onClickListener);
	}

	public void setHighSearchEnable(boolean isHighSearchEnable) {
		this.isHighSearchEnable = isHighSearchEnable;
		// Hidden with GONE, so the bar's layout no longer reserves its space.
		this.quickSearchBtn.setVisibility(isHighSearchEnable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置背景色
	 * 
	 * @param colorId
	 */

	public void setBackground(int colorId) {
		// colorId is a color resource id; only the bar and the keyword view are painted.
		to_search_bar_rl.setBackgroundColor(this.getResources().getColor(colorId));
		search_keyword_et.setBackgroundColor(this.getResources().getColor(colorId));
	}

	public void setKeywordHint(String hint) {
		search_keyword_et.setHint(hint);
	}

	/**
	 * onKeywordViewClicked fires for taps on the keyword view, and onHighBtnViewClicked for taps
	 * on the quick-search button.
	 */
	public interface OnSearchViewClickListener {
		void onKeywordViewClicked();
		void onHighBtnViewClicked();
	}
}
