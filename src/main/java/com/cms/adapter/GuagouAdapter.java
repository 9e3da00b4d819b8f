/*
 * Shows a list of NotifyItem avatars, one image per row: getView inflates the huiyuan_item layout
 * with a ViewHolder tag, and fillView passes each item's avatar to loadImage together with the
 * common_defalt_bg resource.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cms.activity.R;
import com.cms.adapter.bean.NotifyItem;

import java.util.List;

public class GuagouAdapter extends BaseAdapter<NotifyItem, GuagouAdapter.ViewHolder> {

	public GuagouAdapter(Context context, List<NotifyItem> moduleList) {
		super(context, moduleList);
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.huiyuan_item, null);
		ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.photo_iv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ViewHolder holder, NotifyItem info, int position) {
		loadImage(info.getAvatar(), holder.imageView, R.drawable.common_defalt_bg);
	}

	class ViewHolder {
		ImageView imageView;
	}
}
