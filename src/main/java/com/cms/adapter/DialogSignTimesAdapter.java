/*
 * Lists DialogSignTimes.SignTimes entries as a name and a time per row. The entry whose own
 * position field equals checkedItem gets a light grey background, and every other row is white.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.dialogfragment.DialogSignTimes;

public class DialogSignTimesAdapter extends BaseAdapter<DialogSignTimes.SignTimes, DialogSignTimesAdapter.ItemHolder> {
	/**
	 * Matched against each entry's position field, not the row index; -1 highlights nothing unless
	 * an entry carries -1.
	 */
	private int checkedItem = -1;

	public DialogSignTimesAdapter(Context context) {
		super(context);
	}

	public void setCheckedItem(int checkedItem) {
		this.checkedItem = checkedItem;
	}

	@Override
	protected View getView(int position) {
		ItemHolder itemHolder = new ItemHolder();
		View v = mInflater.inflate(R.layout.dialog_list_view_signtimes, null);
		itemHolder.name_tv = (TextView) v.findViewById(R.id.name_tv);
		itemHolder.times_tv = (TextView) v.findViewById(R.id.times_tv);
		itemHolder.rootView = v;

		v.setTag(itemHolder);

		return v;
	}

	@Override
	protected void fillView(ItemHolder holder, DialogSignTimes.SignTimes info, int position) {
		holder.name_tv.setText(info.name);
		holder.times_tv.setText(info.time);
		// White is applied first so a row that is no longer checked loses the grey.
		holder.rootView.setBackgroundColor(Color.parseColor("#FFFFFF"));

		if (info.position == checkedItem) {
			holder.rootView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		}
	}

	class ItemHolder {
		TextView name_tv;
		TextView times_tv;
		View rootView;
	}

}
