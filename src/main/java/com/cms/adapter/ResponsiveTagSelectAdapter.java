/*
 * Shows custom tags as plain text rows: getView builds each row as a TextView in code rather than
 * from a layout, and fillView writes the tag's name into it.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cms.db.model.CustomTagInfoImpl;

public class ResponsiveTagSelectAdapter extends BaseAdapter<CustomTagInfoImpl, ResponsiveTagSelectAdapter.TagItemHolder> {
	
	class TagItemHolder {
		TextView tag_tv;
	}

	private Context mContent;
	public ResponsiveTagSelectAdapter(Context context) {
		super(context);
		mContent = context;
	}

	@Override
	protected View getView(int position) {
		final TagItemHolder holder = new TagItemHolder();
		// The row fills the list width and wraps its height; padding is in pixels, 10 on the left
		// and 5 above and below, with the text aligned left.
		TextView getView =new TextView(mContent); 
        AbsListView.LayoutParams paramsText =new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getView.setLayoutParams(paramsText);
        getView.setPadding(10, 5, 0, 5);  
        getView.setGravity(Gravity.LEFT);
        holder.tag_tv=getView;
        getView.setTag(holder);  
		return getView;
	}

	@Override
	protected void fillView(TagItemHolder holder, CustomTagInfoImpl item,int position) {
		holder.tag_tv.setText(item.getName());
	}

}
