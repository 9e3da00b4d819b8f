/*
 * Backs a friend picker with sticky headers, whose rows come in three kinds: icon entries,
 * selectable friends and a starred-friends tip. Rows are built by a BaseViewTypes helper and
 * filled here according to each item's viewType. Selected friends are kept in a map from friend
 * user id to item, which each friend row's check box toggles and the caller reads through
 * getSelected. Headers group friend rows by the first character of their display-name pinyin, with
 * digits and empty pinyin placed under '#'. getHeaderId and getHeaderView apply the same rules, so
 * header ids and header text always match.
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
import com.cms.base.widget.CircularImage;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.Util;
import com.cms.db.model.SeaFirendInfoImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SeaSelectChatUserAdapter extends BaseAdapter<SeaFirendInfoImpl, SeaSelectChatUserAdapter.PhoneBookHolder> implements StickyListHeadersAdapter {
	/**存放section位置的数组*/
	private final List<Integer> mSectionIndices = new ArrayList<Integer>();
	/**存放section的数组*/
	private final List<Character> mSectionLetters = new ArrayList<Character>();
	
	/**存放选中列表*/
	private HashMap<Integer,SeaFirendInfoImpl> selected = new LinkedHashMap<Integer, SeaFirendInfoImpl>();
	
	/**用来处理多个view的数据填充赋值问题*/
	private BaseViewTypes phoneBookViewTypes;
	
	/**
	 * When false, each toggle clears earlier selections first, which gives single choice.
	 */
	private boolean isMutilSelected = true;
	
	public SeaSelectChatUserAdapter(Context context) {
		super(context);
		this.phoneBookViewTypes = new CreateSelectGroupViewType(context);
	}
	
	public void search(final String keyword){
	}

	public void clearIndex() {
		mSectionIndices.clear();
		mSectionLetters.clear();
	}
	
	public void addAll(List<SeaFirendInfoImpl> newList) {
		super.addAll(newList);
	}

	@Override
	public void setList(List<SeaFirendInfoImpl> newList) {
		super.setList(newList);
	}

	
	

	@Override
	public int getItemViewType(int position) {
		// Positions past the end report type 0 instead of reading an item.
		if (position >= getCount()) {
			return 0;
		}
		SeaFirendInfoImpl item = getItem(position);
		return item.viewType;
	}

	@Override
	public int getViewTypeCount() {
		// The helper's count must exceed every viewType value used by the items.
		return phoneBookViewTypes.getCount();
	}
	
	/**
	 * Toggles only when the id belongs to an item in the current list; an unknown id changes
	 * nothing but still refreshes. A second call with the same id removes the entry, so checking
	 * and then unchecking friend 7 leaves no key 7.
	 */
	public void setSelected(int frienduserid,SeaFirendInfoImpl seaFirendInfoImpl) {
		if(!isMutilSelected){
			selected.clear();
		}
		List<SeaFirendInfoImpl> infos = getList();
		for (int i = 0; i < infos.size(); i++) {
			SeaFirendInfoImpl info = infos.get(i);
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
	
	public void setSelected(HashMap<Integer,SeaFirendInfoImpl> selected){
		// Keeps the caller's map itself, so later toggles change that same map.
		this.selected = selected;
	}
	
	public HashMap<Integer,SeaFirendInfoImpl> getSelected() {
		// Returns the live map, not a copy.
		return selected;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position) {
		View v = null;
		int viewType = getItemViewType(position);
		// Layouts come from the helper, and only types 1 to 3 get their widgets looked up; any
		// other type leaves the holder empty.
		v = phoneBookViewTypes.getView(viewType);
		PhoneBookHolder holder = new PhoneBookHolder();
		if (viewType == 1) {// 图标
			holder.iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			holder.tv_icon_name = (TextView) v.findViewById(R.id.tv_icon_name);
		}  else if (viewType == 2) {// 头像
			holder.iv_phonebook_avator = (CircularImage) v.findViewById(R.id.iv_phonebook_avator);
			holder.tv_phonebook_name = (TextView) v.findViewById(R.id.tv_phonebook_name);
			holder.checked_cb = (CheckBox) v.findViewById(R.id.select_cb);
		}  else if (viewType == 3) {// 星标朋友提示
			holder.starTip = (TextView) v.findViewById(R.id.listview_sticky_header_textview);
		}  

		v.setTag(holder);
		return v;
	}


	@Override
	protected void fillView(PhoneBookHolder holder, final SeaFirendInfoImpl info, int position) {
		int viewType = getItemViewType(position);
		if (viewType == 1) {// 图标
			holder.iv_icon.setImageResource(info.iconResId);
			holder.tv_icon_name.setText(info.iconText);
		} else if (viewType == 2){
			holder.iv_phonebook_avator.setImageResource(getHeadResId(info.getSex()));
			if (!Util.isNullOrEmpty(info.getAvatar())) {
				loadUserImageHeader(info.getAvatar(), holder.iv_phonebook_avator,info.getSex());
			}
			holder.tv_phonebook_name.setText(info.getFriendrealname());
			
			// The check state is set from the map on every fill, so the box always reflects the
			// map rather than an earlier state of the view.
			if(selected.containsKey(info.getFrienduserid())){
				holder.checked_cb.setChecked(true);
			}else{
				holder.checked_cb.setChecked(false);
			}
			holder.checked_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles through setSelected, which refreshes the whole list.
					setSelected(info.getFrienduserid(),info);
				}
			});
			
			
		}  else if (viewType == 3) {// 星标朋友提示
			holder.starTip.setText("星标朋友");
		}  
	}

	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		//判断如果没有数据或者当前条目不是用户条目，就不显示头部
		if(getCount() == 0 || getItemViewType(position) != 2){
			return null;
		}
		SeaFirendInfoImpl info = getItem(position);
		// Pinned items (isTop 1) get no header, matching the -1 that getHeaderId returns for them.
		if(info.isTop == 1){
			return null;
		}
		
		// A new header stores its TextView as the tag, so a reused header skips the lookup.
		if(null == convertView){
			convertView = mInflater.inflate(R.layout.sea_phonebook_sticky_header, null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
			TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}
		
		TextView textView = (TextView) convertView.getTag();
		
		String py = info.getDisplayUserNamePinYin(); 
		if(!Util.isNullOrEmpty(py)){
			char a = py.charAt(0);
			String headerText = a+"";
			if(Character.isDigit(a)){
				headerText = "#";
			} 
			textView.setText(headerText);
		} else {
			//当数据为空时，默认加到#分类中
			textView.setText("#");
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// -1 marks rows without a header; every other id is the header character as a number. For
		// example, pinyin "zhang" gives 'z' = 122 and "3a" gives '#' = 35, so consecutive rows
		// with the same letter share one header.
		if ((getCount() == 0) || getItemViewType(position) != 2) {
			return -1;
		}
		
		SeaFirendInfoImpl info = getItem(position);
		if(info.isTop == 1){
			return -1;
		}
		String py = info.getDisplayUserNamePinYin(); 
		
		if(!Util.isNullOrEmpty(py)){
			char a = py.charAt(0);
			if(Character.isDigit(a)){
				a = '#';
			} 
			return a;
		} else {
			//当数据为空时，默认加到#分类中
			return '#';
		}
	}
	
	class PhoneBookHolder {
		ImageView iv_icon;// 通讯录图标
		TextView tv_icon_name;// 图标后面的文字

		ImageView iv_phonebook_avator; // 头像
		TextView tv_phonebook_name; // 姓名
		TextView starTip;//星标朋友提示
		CheckBox checked_cb;
		
		RelativeLayout search_rl;
	}
	
	/**
	 * 排序类
	 *
	 */
	public static class PhoneBookNameComparator implements Comparator<SeaFirendInfoImpl> {
		@Override
		public int compare(SeaFirendInfoImpl gc, SeaFirendInfoImpl another) {
			int ret = 0;
			if(gc == null || another == null){
				return ret;
			}
			
			// Only the first item's pinyin is checked for null; when it is null, the two items
			// compare as equal.
			if(gc.getFriendRealNamePinYin() != null){
				return gc.getFriendRealNamePinYin().compareTo(another.getFriendRealNamePinYin());
			}
			return ret;
		}
	}
}
