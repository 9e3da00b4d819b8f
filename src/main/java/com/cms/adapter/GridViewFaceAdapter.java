package com.cms.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cms.activity.R;

/**
 * The face panel's grid: one cell per face of R.array.default_smiley_texts, in the array's order,
 * so a click's position indexes that array. A cell shows the face's code ("[微笑]").
 */
public class GridViewFaceAdapter extends BaseAdapter {
	private final Context context;
	private final String[] faceTexts;

	public GridViewFaceAdapter(Context context) {
		this.context = context;
		this.faceTexts = context.getResources().getStringArray(R.array.default_smiley_texts);
	}

	@Override
	public int getCount() {
		return faceTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return faceTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
			cell.setPadding(0, padding, 0, padding);
		}
		cell.setText(faceTexts[position]);
		return cell;
	}
}
