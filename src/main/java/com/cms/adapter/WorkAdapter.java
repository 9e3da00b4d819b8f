/*
 * Binds WorkInfo items to work list rows. getView inflates a fresh row and keeps its icon and
 * title views in a ViewHolder stored as the tag, and fillView sets them from one item. addAll and
 * setList refresh the list right after changing the data.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.xmpp.packet.model.OverWorkInfo;
import com.cms.xmpp.packet.model.WorkInfo;

import java.util.Collection;
import java.util.List;

public class WorkAdapter extends BaseAdapter<WorkInfo, WorkAdapter.ViewHolder> {
	
	public WorkAdapter(Context context) {
		super(context);
	}
	
	public void addAll(Collection<? extends WorkInfo> collection) {
		super.addAll(collection);
		notifyDataSetChanged();
	}
	
	public void setList(List<WorkInfo> list) {
		super.setList(list);
		notifyDataSetChanged();
	}

	@Override
	protected View getView(int position) {
		ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.fragment_work_list_item, null);
		holder.ivDestory = (ImageView) view.findViewById(R.id.typeIv);
		holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ViewHolder holder, WorkInfo t, int position) {
		// Only isdestroy equal to 1 counts as destroyed; any other value gets the undestroyed icon
		// and normal title color.
		if (t.getIsdestroy() == 1) {
			holder.ivDestory.setImageResource(R.drawable.work_destory);
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.btndisable));
		} else {
			holder.ivDestory.setImageResource(R.drawable.work_undestory);
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.title1));
		}
		
		// The text is the module name looked up by module id, a fixed label, the data id, and then
		// the item title.
		holder.tvTitle.setText(OverWorkInfo.moduleName.get(t.getModuleid()) + "编号" + t.getDataid() + "：" + t.getTitle());
	}
	
	class ViewHolder {
		ImageView ivDestory;
		TextView tvDestory;
		TextView tvTitle;
	}

}
