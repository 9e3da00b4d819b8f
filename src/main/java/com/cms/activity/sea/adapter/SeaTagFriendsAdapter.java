/*
 * Feeds a grid of friend tiles and action tiles for a tag's members. Items with viewType 2 become
 * friend tiles showing an avatar and the real name; all others are action tiles that show only
 * their iconResId. addAll skips friends already present, and setShowDelIv turns delete icons on
 * for friend tiles.
 */
package com.cms.activity.sea.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Collection;
import java.util.Comparator;

public class SeaTagFriendsAdapter  extends BaseAdapter<SeaFirendInfoImpl, SeaTagFriendsAdapter.ItemHolder> {
	private DisplayImageOptions options;
	private final int TYPE_COUNT = 2; 
	/**
	 * Items with this viewType are action tiles, which the duplicate check in isExist ignores.
	 */
	public static final int TYPE_EDIT = 1;	
	/**
	 * A value of 1 shows delete icons on friend tiles; any other value hides them.
	 */
	private int showDelIv;
	private Context context;
	public SeaTagFriendsAdapter(Context context) {
		super(context);
		this.context = context;
	}
	
	public void setShowDelIv(int showDelIv){
		this.showDelIv = showDelIv;
	}
	
	public int isShowDelIv(){
		return showDelIv;
	}
	
	@Override
	public int getItemViewType(int position) {
		SeaFirendInfoImpl info=getItem(position);
		// Maps item viewType 2 to adapter type 0 and every other value to 1, so only the two types
		// counted by TYPE_COUNT occur.
		return (info.viewType == 2) ? 0 : 1;
	}
	
	@Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }


	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are added or removed.
		return position;
	}



	@Override
	public void addAll(Collection<? extends SeaFirendInfoImpl> collection) {
		// Appends only friends whose frienduserid is not already held by a non-edit row; a null or
		// empty collection adds nothing.
		if(collection!=null && collection.size() > 0){
			for (SeaFirendInfoImpl info : collection) {
				if(!isExist(info.getFrienduserid())){
					add(info);
				}
			}
		}
	}
	
	private boolean isExist(int userId){
		boolean bExist = false;
		if(mList!=null && !mList.isEmpty()){
			for (SeaFirendInfoImpl member : mList) {
				if(member.viewType != TYPE_EDIT && member.getFrienduserid() == userId){
					bExist = true;
					break;
				}
			}
		}
		return bExist;

	}


	

	
	@Override
	protected View getView(int position) {
		View convertView = null;
		ItemHolder holder=new ItemHolder();
		int viewtype=getItemViewType(position);
		// getItemViewType yields only 0 or 1, so one of these branches always inflates a view.
		if (viewtype == 0) {
			convertView = mInflater.inflate(R.layout.sea_tagfirends_item, null);		
			holder.iv_avator = (ImageView)convertView.findViewById(R.id.iv_avator);
			holder.tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);	
			holder.del_iv = (ImageView)convertView.findViewById(R.id.del_iv);	
		}else if(viewtype == 1){
			convertView = mInflater.inflate(R.layout.sea_tagadd_item, null);
			holder.iv_avator = (ImageView)convertView.findViewById(R.id.iv_avator);			
		}
		convertView.setTag(holder);
		return convertView;
	}

	
	@Override
	protected void fillView(ItemHolder holder, SeaFirendInfoImpl info,
			int position) {
		int viewtype = getItemViewType(position);
		if (viewtype == 0) {
			holder.iv_avator.setImageResource(getHeadResId(info.getSex()));
			if (!Util.isNullOrEmpty(info.getAvatar())) {
				loadUserImageHeader2(info.getAvatar(), holder.iv_avator,
						info.getSex());
			}
			holder.tv_user_name.setText(info.getFriendrealname());
			// The icon is hidden first, then shown only when deletion is on and the tile's icon is
			// neither the add-person nor the delete-person drawable.
			holder.del_iv.setVisibility(View.GONE);
			if(showDelIv == 1 && info.iconResId != R.drawable.jy_drltsz_btn_addperson && info.iconResId != R.drawable.icon_btn_deleteperson)
				holder.del_iv.setVisibility(View.VISIBLE);	
		} else if (viewtype == 1) {
			holder.iv_avator.setImageResource(info.iconResId);
		}		
	}
	
	class ItemHolder {
		ImageView iv_avator;
		TextView tv_user_name;
		ImageView del_iv;
	}

	
	
	public static class PhoneBookNameComparator implements Comparator<SeaFirendInfoImpl> {
		@Override
		public int compare(SeaFirendInfoImpl lhs, SeaFirendInfoImpl rhs) {
			if(lhs!=null && rhs!=null && lhs.getFriendRealNamePinYin()!=null ){
				return lhs.getFriendRealNamePinYin().compareTo(rhs.getFriendRealNamePinYin());
			}
			return 0;	
		}
	}

}
