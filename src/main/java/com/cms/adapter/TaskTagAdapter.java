/*
 * Fills a FlowLayout with one small tag TextView per TagInfo and forwards a tap on any tag to the
 * registered OnTagClickListener. fill rebuilds every child on each call.
 */
package com.cms.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.FlowLayout;
import com.cms.common.Util;

import java.util.List;

public class TaskTagAdapter {

	Context mContext;
	OnTagClickListener mOnTagClickListener;

	public TaskTagAdapter(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Leaves mContext null, so tags cannot be built with this constructor, since getTagButton
	 * creates views from mContext.
	 */
	public TaskTagAdapter() {
		super();
	}

	/**
	 * Returns without changes when either argument is null; otherwise clears the layout and adds
	 * tags in list order, so an empty list leaves it empty.
	 */
	public void fill(FlowLayout tagLayout, List<TagInfo> tags) {
		if (tagLayout == null || tags == null) {
			return;
		}
		tagLayout.removeAllViews();
		for (TagInfo tinfo : tags) {
			TextView btn = getTagButton(tinfo);
			tagLayout.addView(btn);
		}

	}

	private TextView getTagButton(TagInfo info) {
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
				FlowLayout.LayoutParams.WRAP_CONTENT,
				FlowLayout.LayoutParams.WRAP_CONTENT);
		// 5 dp right and top gaps, converted to pixels for the screen density.
		lp.rightMargin = Util.dp2Pixel(mContext, 5);
		lp.topMargin = Util.dp2Pixel(mContext, 5);

		TextView btn = new TextView(mContext);
		btn.setId(info.id);
		btn.setText(info.name);
		// The TagInfo is kept as the view tag so the click handler can read it back from the
		// clicked view.
		btn.setTag(info);
		btn.setLayoutParams(lp);
		// getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
		// scaling it twice.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(
				R.dimen.abc_textsize_10_2));
		btn.setBackgroundResource(R.drawable.abc_button_custon_tag_small);
		btn.setTextColor(mContext.getResources().getColor(R.color.white));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TagInfo info = (TagInfo) v.getTag();
				if (mOnTagClickListener != null) {
					mOnTagClickListener.onClick(info);
				}
			}
		});
		return btn;
	}

	public interface OnTagClickListener {
		public void onClick(TagInfo tagInfo);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	/**
	 * Inner class, so new instances need an enclosing TaskTagAdapter; id becomes the view id of
	 * its tag button.
	 */
	public class TagInfo {
		public int id;
		public String name;
	}

}
