/*
 * Lists question tags by name, creating a row with a single TextView through the base class's
 * getView(int) and fillView pair.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;

public class AskTagAdapter extends BaseAdapter<AskTagAdapter.AskTag, AskTagAdapter.TagItemHolder> {

	public class AskTag {
		public String name;
		public int id;
		public long taskId;
		public int tagid;
		public long requestid;
		public int userid;
		public int type;
	}

	public AskTagAdapter(Context context) {
		super(context);
	}

	@Override
	protected View getView(int position) {
		TagItemHolder tagHolder = new TagItemHolder();
		View view = mInflater.inflate(R.layout.fragment_ask_tag_list_item, null);
		tagHolder.tag_tv = (TextView) view.findViewById(R.id.tag_tv);
		view.setTag(tagHolder);
		return view;
	}

	@Override
	protected void fillView(TagItemHolder holder, AskTag info, int position) {
		// Only name is shown; the id fields are kept on AskTag for callers that read the item
		// back.
		holder.tag_tv.setText(info.name);
	}

	class TagItemHolder {
		TextView tag_tv;
	}

}
