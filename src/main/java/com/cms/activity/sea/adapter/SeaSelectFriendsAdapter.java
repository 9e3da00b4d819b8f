/*
 * Backs a sticky-header friend picker list with check boxes, in single- or multi-select mode. Each
 * row's viewType picks its layout: 1 for icon rows, 2 for friend rows and 3 for the star label
 * row. The selection lives in a map keyed by frienduserid. setMemberList seeds it, setSelected
 * toggles it on each check box click, and fillView reads it back on every redraw. getHeaderId and
 * getHeaderView both derive a friend row's sticky header from the first character of its
 * display-name pinyin, so the two must stay in step.
 */
package com.cms.activity.sea.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpCircleImageView;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SeaSelectFriendsAdapter extends BaseAdapter<SeaFirendInfoImpl, SeaSelectFriendsAdapter.PhoneBookHolder> implements StickyListHeadersAdapter{
	private BaseViewTypes phoneBookViewTypes;
  private final List<Integer> mSectionIndices = new ArrayList<Integer>();
  private final List<Character> mSectionLetters = new ArrayList<Character>();
  private boolean isMutilSelected;//是否多选
  /**
   * Keyed by frienduserid; the linked map keeps the order in which friends were selected, and
   * getSelected exposes that order to callers.
   */
  private HashMap<Integer, SeaFirendInfoImpl> selected = new LinkedHashMap<Integer, SeaFirendInfoImpl>();

	public SeaSelectFriendsAdapter(Context context, boolean isMutilSelected) {
		super(context);
		phoneBookViewTypes= new CreateSelectGroupViewType(context);
		this.isMutilSelected=isMutilSelected;
	}
		
	/**
	 * Replaces the whole selection with the given members, so they all start out selected. A null
	 * list leaves nothing selected, and with duplicate frienduserid values the first member is
	 * kept.
	 */
	public void setMemberList(List<SeaFirendInfoImpl> memberList){
		selected.clear();
		//列表刷新的时候清空之前选中的项
		if(memberList != null){
			for (int i = 0; i < memberList.size(); i++){
				SeaFirendInfoImpl info=memberList.get(i);
				if(!selected.containsKey(info.getFrienduserid()))selected.put(info.getFrienduserid(), info);
			}
		}		
	}
	
	//需要搜索时 重写该方法
	public void search(String key){
	}
	
	public void clearIndex(){
	 	mSectionIndices.clear();
	 	mSectionLetters.clear();
	}

	public void addAll(List<SeaFirendInfoImpl> newList){
		super.addAll(newList);
	}
	
	@Override
	public void setList(List<SeaFirendInfoImpl> newList){
		super.setList(newList);
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewType;
		// Positions at or past getCount() get type 0 without reading an item.
		if (position>=getCount()) {
		viewType=0;
		}else{
			SeaFirendInfoImpl item = getItem(position);
        viewType=item.viewType;
		}
        return viewType;
	}

	@Override
    public int getViewTypeCount() {
        // The count comes from the view-type helper, so it must cover every viewType value the
        // rows carry.
        return phoneBookViewTypes.getCount();
    }

	/**
	 * Toggles a friend only if a row with that frienduserid is in the current list, then redraws
	 * so the check boxes follow the map. In single-select mode the map is emptied first, so the
	 * clicked friend is always put back as the sole entry: clicking 7 and then 9 leaves {9}. A
	 * click on an id absent from the list just clears the selection.
	 */
	public void setSelected(int frienduserid,SeaFirendInfoImpl seaFirendInfoImpl){
	    //不是多选 点击之后清空之前选中的项
        if(!isMutilSelected)
	        selected.clear();
		List<SeaFirendInfoImpl> infos=getList();
		for (int i = 0; i < infos.size(); i++){
			SeaFirendInfoImpl info=infos.get(i);
			if(frienduserid == info.getFrienduserid()){
				if(selected.containsKey(frienduserid)){
					selected.remove(frienduserid);
				}else{
					selected.put(frienduserid, seaFirendInfoImpl);
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live map, not a copy, so later clicks change what callers hold.
	 */
	public HashMap<Integer, SeaFirendInfoImpl> getSelected() {
		return selected;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position) {
		// Builds a fresh row for the item's type and caches its child views in a holder set as the
		// tag. Type 2 rows also take the select check box, and any other type gets an empty
		// holder.
		int viewType=getItemViewType(position);
		View view = phoneBookViewTypes.getView(viewType);
		PhoneBookHolder holder = new PhoneBookHolder();
		if(viewType==1){
			holder.iv_icon=(ImageView) view.findViewById(R.id.iv_icon);
			holder.tv_icon_name=(TextView) view.findViewById(R.id.tv_icon_name);
		}else if (viewType==2) {
			holder.iv_phonebook_avator = (JumpCircleImageView) view
					.findViewById(R.id.iv_phonebook_avator);
			holder.tv_phonebook_name = (TextView) view
					.findViewById(R.id.tv_phonebook_name);
			holder.checked_cb= (CheckBox) view.findViewById(R.id.select_cb);
        }else if(viewType==3){
            holder.starTip = (TextView) view.findViewById(R.id.listview_sticky_header_textview);
        }
		view.setTag(holder);
		return view;
	}	

	
	@Override
	protected void fillView(PhoneBookHolder holder, final SeaFirendInfoImpl info,
			int position) {
	  	int viewType=getItemViewType(position);
	  	if(viewType==1){
	  		 holder.iv_icon.setImageResource(info.iconResId);
	  		holder.tv_icon_name.setText(info.iconText);
		}else if (viewType==2) {
			holder.iv_phonebook_avator.setImageResource(getHeadResId(info.getSex()));
			if (!Util.isNullOrEmpty(info.getAvatar())) {
				loadUserImageHeader4(info.getAvatar(),
						holder.iv_phonebook_avator, info.getSex());
			}
			// The name falls back from display name to real name to username. Only null is
			// checked, so an empty display name still wins.
			String displayUserName=info.getDisplayUserName();
			String friendRealName=info.getFriendrealname();
			String friendUserName=info.getFriendusername();
			String userNameTV=null;
			if(displayUserName!=null)userNameTV=displayUserName;
			else if(friendRealName!=null)userNameTV=friendRealName;
			else userNameTV=friendUserName;
			holder.tv_phonebook_name.setText(userNameTV);
			
			// The check state is rebuilt from the selection map on every fill, because the map,
			// not the check box, holds the truth.
			if(selected.containsKey(info.getFrienduserid())){
				holder.checked_cb.setChecked(true);
			}else{
				holder.checked_cb.setChecked(false);
			}
			// A click goes through setSelected, whose notifyDataSetChanged redraws all rows; in
			// single-select mode this unchecks the previous friend.
			holder.checked_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(info.getFrienduserid(),info);
                }
            });
		}else if(viewType==3){
            holder.starTip.setText("星标朋友");
        }
	}		
	
	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Only unpinned friend rows (type 2, isTop not 1) get a header; every other row returns
		// null, matching the -1 ids from getHeaderId.
		if(getCount()==0)return null;
		if(getItemViewType(position)!=2)return null;
		SeaFirendInfoImpl info =getItem(position);
		if(info.isTop==1)return null;
		
		// The header TextView is stored as the tag, so a recycled convertView is relabelled
		// without another lookup.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.sea_phonebook_sticky_header, null);
			convertView.setBackgroundColor(
					mContext.getResources().getColor(R.color.list_header));
			TextView holder=(TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}	
		// The label is the first character of the display-name pinyin, and digits and empty pinyin
		// both show "#": "wang" gives "w" and "3lei" gives "#".
		String py=info.getDisplayUserNamePinYin();
		if(!Util.isNullOrEmpty(py)){
			char headerChar=py.charAt(0);
			String headerText=""+headerChar;
			if(Character.isDigit(headerChar)){
				headerText="#";
			}
			((TextView)convertView.getTag()).setText(headerText);
		}else{
			((TextView)convertView.getTag()).setText("#");
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The id is the header character's code, so rows sharing a letter share a header: 'w'
		// gives 119, and digits or empty pinyin give '#', which is 35. Rows without a header get
		// -1.
		if(getCount()==0)return -1;
		if(getItemViewType(position)!=2)return -1;
		SeaFirendInfoImpl userExtInfo =getItem(position);
 		if(userExtInfo.isTop==1)return -1;
	 	String py=userExtInfo.getDisplayUserNamePinYin();
		if(!Util.isNullOrEmpty(py)){
			char headerChar=py.charAt(0);
			if(Character.isDigit(headerChar)){
				headerChar='#';
			}
			return headerChar;
		}else{
			return '#';
		}
 	}

	
	class PhoneBookHolder {
		ImageView iv_icon;
		JumpCircleImageView iv_phonebook_avator;
		TextView tv_icon_name;
		TextView tv_phonebook_name;
		RelativeLayout search_rl;
		TextView starTip;
		CheckBox checked_cb;
	}
	
	
	/**
	 * Orders by real-name pinyin with String.compareTo, which is case-sensitive, so "Bo" sorts
	 * before "an". A pair counts as equal when either item or the left pinyin is null.
	 */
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
