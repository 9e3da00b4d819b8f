/*
 * Lists message groups with their name and avatar, and lets one row be marked as the share target.
 * selectShareItem stores the marked position and redraws, fillView shows the check mark only on
 * that row, and getSelectShareItem returns the marked group.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SeaGroupsAdapter extends BaseAdapter<SeaChatMessageGroupInfoImpl, SeaGroupsAdapter.ItemHolder> {

	private Context context;
	/**
	 * Position of the marked row in mList, or -1 when no row is marked.
	 */
	private int selectShareItem=-1;
	
	public SeaGroupsAdapter(Context context) {
		super(context);
		this.context = context;
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.abc_tab_item_group)
		.showImageOnFail(R.drawable.abc_tab_item_group)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.build();
	}
	
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_sea_chat_group_item, null);
		ItemHolder holder = new ItemHolder();
		holder.group_name = (TextView) view.findViewById(R.id.group_name);
		holder.ivShareSelect = (ImageView) view.findViewById(R.id.ivShareSelect);
		holder.group_iv = (ImageView)  view.findViewById(R.id.group_iv);
		holder.users_num_tv = (TextView)  view.findViewById(R.id.users_num_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(ItemHolder holder, SeaChatMessageGroupInfoImpl info, int position) {
		holder.group_name.setText(info.messagegroupname);
		// The default group icon is set first and is replaced only when the group has a non-empty
		// avatar path, which is appended to ImageFetcherFectory.HTTP_BASE.
		holder.group_iv.setImageResource(R.drawable.abc_tab_item_group);
		
		if(!Util.isNullOrEmpty(info.avatar))
		{
			imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE+info.avatar,holder.group_iv, options);
		}

		if(selectShareItem == position){
			holder.ivShareSelect.setVisibility(View.VISIBLE);
		}else{
			holder.ivShareSelect.setVisibility(View.GONE);
		}
	}

	class ItemHolder {
		ImageView group_iv;
		public TextView group_name;
    	TextView users_num_tv;
    	ImageView ivShareSelect;
	}
	
	public void selectShareItem(int position){
		// Redraws only when the position changes, so choosing the same row again keeps it marked
		// without a refresh.
		if(this.selectShareItem !=position){
			this.selectShareItem=position;
			notifyDataSetChanged();
		}
	}
	
	public SeaChatMessageGroupInfoImpl getSelectShareItem(){
		// Returns null when no list is set or no row has been marked.
		if(mList!=null&&selectShareItem!=-1)
			return mList.get(selectShareItem);
		return null;
	}
}
