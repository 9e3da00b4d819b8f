/*
 * Shows a list of tags, one row per ResponsiveTag: getView inflates the tag list item layout and
 * fillView writes the tag's name into it.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;

public class ResponsiveTagAdapter extends BaseAdapter<ResponsiveTagAdapter.ResponsiveTag, ResponsiveTagAdapter.TagItemHolder> {
	
	class TagItemHolder {
		TextView tag_tv;
	}

	/**
	 * A non-static inner class, so creating one needs an enclosing ResponsiveTagAdapter instance;
	 * this adapter displays only name.
	 */
	public class ResponsiveTag{
		public long responsiveid;
		public long taskId;
		public int id;
		public int userid;
		public String name;
		public int tagid;
		public int type;
	}

	public ResponsiveTagAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int position) {
		TagItemHolder holder = new TagItemHolder();
		final View view = mInflater.inflate(R.layout.fragment_ask_tag_list_item,null);
		holder.tag_tv = (TextView) view.findViewById(R.id.tag_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(TagItemHolder holder, ResponsiveTag item,int position) {
		holder.tag_tv.setText(item.name);
	}

}
