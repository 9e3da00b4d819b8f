/*
 * Lists menu entries by name. Rows are reused: getView creates a row and holder only when no
 * convertView is passed, then binds the item at that position.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.activity.R;

import java.io.Serializable;

public class AskTopMenuAdapter extends BaseAdapter<AskTopMenuAdapter.MenuItem, AskTopMenuAdapter.ItemHolder> {

	/**
	 * Serializable, so entries can be put into an Intent or Bundle; content is not shown by this
	 * adapter.
	 */
	public static class MenuItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
		public String content;

		public MenuItem(int id, String name) {
			this.id = id;
			this.name = name;
		}

	}

	public AskTopMenuAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Falls back to the one-argument getView to inflate a new row with its ItemHolder tag; a
		// recycled row already carries one.
		if (convertView == null) {
			convertView = getView(position);
		}
		ItemHolder holder = (ItemHolder) convertView.getTag();
		MenuItem info = getItem(position);
		fillView(holder, info, position);
		return convertView;
	}

	@Override
	protected View getView(int position) {
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.activity_ask_menu_list_item, null);
		holder.menu_tv = (TextView) view.findViewById(R.id.askmenuname_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, MenuItem info, int position) {
		holder.menu_tv.setText(info.name);
	}

	class ItemHolder {
		TextView menu_tv;
	}
}
