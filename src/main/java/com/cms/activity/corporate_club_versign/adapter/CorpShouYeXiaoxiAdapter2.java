package com.cms.activity.corporate_club_versign.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.bean.ShouYeXiaoXiBean;

import java.util.List;

/**
 * The home page's message rows placed straight into a LinearLayout (the page scrolls as a
 * whole). Each row carries its position as the tag under R.layout.fragment_corp_shouyexiaoxi_list_item
 * and a tap reaches the item click listener.
 */
public class CorpShouYeXiaoxiAdapter2 {
	private LinearLayout parentView;
	private CorpShouYeXiaoxiAdapter rows;
	private View.OnClickListener onItemClickListener;

	public CorpShouYeXiaoxiAdapter2(Context context, LinearLayout parentView) {
		this.parentView = parentView;
		this.rows = new CorpShouYeXiaoxiAdapter(context);
	}

	public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void addAll(List<ShouYeXiaoXiBean> list) {
		int start = rows.getCount();
		rows.addAll(list);
		for (int position = start; position < rows.getCount(); position++) {
			View row = rows.getView(position, null, parentView);
			row.setTag(R.layout.fragment_corp_shouyexiaoxi_list_item, position);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onClick(v);
					}
				}
			});
			parentView.addView(row);
		}
	}

	public ShouYeXiaoXiBean getItem(Integer position) {
		return (ShouYeXiaoXiBean) rows.getItem(position);
	}

	/**
	 * Shows the unread count on the row at the position; 0 hides it.
	 */
	public void setBadge(Integer position, int count) {
		if (position == null || position < 0 || position >= parentView.getChildCount()) {
			return;
		}
		TextView msgcount_tv = (TextView) parentView.getChildAt(position).findViewById(R.id.msgcount_tv);
		if (msgcount_tv == null) {
			return;
		}
		if (count > 0) {
			msgcount_tv.setVisibility(View.VISIBLE);
			msgcount_tv.setText(count > 99 ? "99+" : "" + count);
		} else {
			msgcount_tv.setVisibility(View.GONE);
		}
	}

	public void clear() {
		rows.clear();
		parentView.removeAllViews();
	}

	public int getCount() {
		return parentView.getChildCount();
	}
}
