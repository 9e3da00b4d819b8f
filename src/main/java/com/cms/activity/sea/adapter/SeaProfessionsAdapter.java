/*
 * Lists profession entries, each with a coloured type label and a content text, and can mark one
 * row as selected. The selection is a single position that setDefault (by matching content) or
 * check (by index) sets before redrawing, and fillView shows the check image on that row only when
 * the adapter was built with isShowCheckedIv true.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.sea.SeaProfessionActivity;
import com.cms.activity.sea.widget.RoundRectDradable;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;

public class SeaProfessionsAdapter extends BaseAdapter<SeaProfessionActivity.AdapterModel, SeaProfessionsAdapter.ItemHolder> {

	private Context context;
	private boolean isShowCheckedIv;
	/**
	 * -1 means no row is selected, since no position matches it.
	 */
	private int checkedPosition = -1;
	
	public SeaProfessionsAdapter(Context context,boolean isShowCheckedIv) {
		super(context);
		this.context = context;
		this.isShowCheckedIv = isShowCheckedIv;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_sea_profession_item, null);
		ItemHolder holder = new ItemHolder();
		holder.type_name = (TextView) view.findViewById(R.id.type_name);
		holder.content_tv = (TextView)view.findViewById(R.id.content_tv);
		holder.ivcheckSelect = (ImageView)view.findViewById(R.id.ivcheckSelect);
		view.setTag(holder);
		return view;
	}

	class ItemHolder {
		public TextView type_name;
		TextView content_tv;
		ImageView ivcheckSelect;//选中
	}
	/*设置是个已经选中的*/
	public void setDefault(String txt){
		// Only the first entry whose content equals txt is selected; if none matches, the previous
		// selection is kept, and an empty txt skips both the search and the redraw.
		if(!Util.isNullOrEmpty(txt)){
			int i = 0;
			for (SeaProfessionActivity.AdapterModel model : getList()) {
				if(model.content.equals(txt)){
					checkedPosition =i;
					break;
				}
				i++;
			}
		notifyDataSetChanged();
		}
	}
	public void check(int position){
		this.checkedPosition = position;
		notifyDataSetChanged();
	}
	@Override
	protected void fillView(ItemHolder holder, SeaProfessionActivity.AdapterModel info, int position) {
		// The colour string is parsed with Color.parseColor, so it needs that method's format, for
		// example "#3F51B5".
		if(!Util.isNullOrEmpty(info.color)){
			RoundRectDradable sd = new RoundRectDradable();
			sd.setColor(Color.parseColor(info.color));
			holder.type_name.setBackgroundDrawable(sd);
		}
		holder.type_name.setText(info.type);
		holder.content_tv.setText(info.content);
		// The check image is hidden first and shown again only on the selected row, so recycled
		// rows never keep a stale mark.
		holder.ivcheckSelect.setVisibility(View.GONE);
		if(!isShowCheckedIv){
			return;
		}
		if(checkedPosition==position){
			holder.ivcheckSelect.setVisibility(View.VISIBLE);
		}
	}

}
