/*
 * Shows DialogUtils.Menu entries as dialog rows, each with a name, an optional single-choice icon
 * and an optional tip line. The checked row is the one whose Menu.id equals checkedItem, not the
 * one at that row index. The last row can take its own text colour. None of the setters triggers a
 * redraw.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.DialogUtils;
import com.cms.common.Util;

public class DialogListItemAdapter extends BaseAdapter<DialogUtils.Menu, DialogListItemAdapter.ItemHolder> {
	/**
	 * Compared with each Menu.id; -1 checks nothing unless some entry carries that id.
	 */
	private int checkedItem = -1;
	private boolean isShowCheckBox = true;
	/**
	 * A colour resource id; 0 means unset and leaves every row in the default black.
	 */
	private int lastItemColor;

	public DialogListItemAdapter(Context context) {
		super(context);
	}

	public void setShowCheckBox(boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox;
	}

	public void setCheckedItem(int checkedItem) {
		this.checkedItem = checkedItem;
	}

	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		View v = mInflater.inflate(R.layout.dialog_list_view_item, null);
		itemHolder.name_tv = (TextView) v.findViewById(R.id.name_tv);
		itemHolder.ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
		itemHolder.tip = (TextView) v.findViewById(R.id.tip);
		v.setTag(itemHolder);
		return v;
	}

	@Override
	protected void fillView(ItemHolder holder, DialogUtils.Menu info, int position) {
		holder.name_tv.setText(info.name);

		if (isShowCheckBox) {
			holder.ivCheck.setVisibility(View.VISIBLE);
			if (info.id == checkedItem) {
				holder.ivCheck.setImageResource(R.drawable.single_checked);
			} else {
				holder.ivCheck.setImageResource(R.drawable.single_normal);
			}
		} else {
			holder.ivCheck.setVisibility(View.GONE);
		}

		// With three rows and a colour set, only position 2 gets lastItemColor; every other row is
		// reset to the default colour.
		if (lastItemColor != 0 && position == mList.size() - 1) {
			holder.name_tv.setTextColor(mContext.getResources().getColor(
					lastItemColor));
		} else {
			holder.name_tv.setTextColor(mContext.getResources().getColor(
					R.color.abc_text_black_color2));
		}

		// Hidden first so a row without a tip shows none; it is shown only when the tip text is
		// non-empty.
		holder.tip.setVisibility(View.GONE);
		if (!Util.isNullOrEmpty(info.tip)) {
			holder.tip.setVisibility(View.VISIBLE);
			holder.tip.setText(info.tip);
		}
	}

	public void setLastItemColor(int lastItemColor) {
		this.lastItemColor = lastItemColor;
	}

	class ItemHolder {
		TextView name_tv;
		ImageView ivCheck;
		TextView tip;
	}

}
