/*
 * A group chat list in which at most one row can be marked as the share target. That row is
 * tracked by index, with -1 meaning none. selectShareItem changes the mark and refreshes the list
 * only when the index differs. getSelectShareItem returns the marked item or null. Each row shows
 * the group name, the member count in parentheses and a small avatar loaded from HTTP_BASE plus
 * the avatar name and ".35.png".
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.ChatGroupInfoImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 类功能描述： 群聊列表适配器
 */
public class ChatGroupAdapter extends
		BaseAdapter<ChatGroupInfoImpl, ChatGroupAdapter.PlanHolder> {

	/**
	 * Index into mList of the row marked for sharing. -1 means nothing is selected.
	 */
	private int selectShareItem = -1;
	
	private DisplayImageOptions options;

	public ChatGroupAdapter(Context context) {
		super(context);
		options=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.abc_tab_item_group)
				.showImageOnFail(R.drawable.abc_tab_item_group).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	protected View getView(int position) {
		View convertView = mInflater.inflate(R.layout.activity_chat_group_item,
				null);

		PlanHolder holder = new PlanHolder();
		holder.group_name = (TextView) convertView
				.findViewById(R.id.group_name);
		holder.ivShareSelect = (ImageView) convertView
				.findViewById(R.id.ivShareSelect);
		holder.group_iv = (ImageView) convertView.findViewById(R.id.group_iv);
		holder.users_num_tv=(TextView) convertView.findViewById(R.id.users_num_tv);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(PlanHolder holder, ChatGroupInfoImpl info,
			int position) {
		holder.group_name.setText(info.getGroupName());
		// Both branches are needed because recycled rows may still show the mark from another
		// position.
		if (selectShareItem == position)
			holder.ivShareSelect.setVisibility(View.VISIBLE);
		else
			holder.ivShareSelect.setVisibility(View.GONE);
		// A user count of 5 is shown as "(5)".
		holder.users_num_tv.setText("("+info.getUserCount()+")");
		imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE
				+ info.getGroupAvator()+".35.png", holder.group_iv, options);
	}

	public void selectShareItem(int position) {
		// Refreshing only on change avoids rebinding every row when the same item is chosen again.
		if (selectShareItem != position) {
			selectShareItem = position;
			notifyDataSetChanged();
		}
	}

	public ChatGroupInfoImpl getSelectShareItem() {
		// A null list or -1 selection returns null; otherwise the item at the stored index is
		// returned.
		if (mList == null || selectShareItem == -1)
			return null;
		else
			return mList.get(selectShareItem);
	}

	class PlanHolder {
		public TextView group_name;
		ImageView ivShareSelect;
		ImageView group_iv;
		TextView users_num_tv;

	}

}
