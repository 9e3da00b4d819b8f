/*
 * Lets one adapter show a list of any objects. The caller supplies the row views through a
 * callback. The list is kept by reference, so changes to it show after notifyDataSetChanged.
 */
package com.cms.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of any objects; the caller's CommonAdapterCallBack makes each row's
 * view.
 */
public class CommonObjectAdapter extends BaseAdapter {
	private final List<Object> list;
	private CommonAdapterCallBack callBack;

	public interface CommonAdapterCallBack {
		View getItemView(List<Object> list, int position, View convertView, ViewGroup parent);
	}

	public CommonObjectAdapter(List<Object> list) {
		this.list = list;
	}

	/**
	 * Must be called before the list is drawn, because getView calls callBack with no null check.
	 */
	public void setCommonAdapterCallBack(CommonAdapterCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		// A null list reports 0 rows, so getItem and getView are not asked for any row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return callBack.getItemView(list, position, convertView, parent);
	}
}
