/*
 * Backs a sticky-header, letter-indexed list for picking a friend, with keyword filtering over the
 * rows loaded so far. Items arrive through addAll, which also keeps them in sourceList, and filter
 * rebuilds the shown list from sourceList by pinyin match. Every list change here is followed by
 * resotre, which rebuilds the section positions and letters that the SectionIndexer methods read;
 * a change made without it leaves the index stale. Sticky headers come from the first character of
 * each friend row's real-name pinyin, the same key the index uses.
 */
package com.cms.activity.sea.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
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
import java.util.List;

public class SeaSelectSigleFriendsAdapter extends BaseAdapter<SeaFirendInfoImpl, SeaSelectSigleFriendsAdapter.PhoneBookHolder> implements StickyListHeadersAdapter,SectionIndexer{
    private BaseViewTypes phoneBookViewTypes;
  private List<SeaFirendInfoImpl> memberList=new ArrayList<SeaFirendInfoImpl>();
  private final List<Integer> mSectionIndices = new ArrayList<Integer>();
  private final List<Character> mSectionLetters = new ArrayList<Character>();
  /**
   * Keyed by list position, not by friend id; see setSelected.
   */
  private HashMap<Integer, SeaFirendInfoImpl> selected = new HashMap<Integer, SeaFirendInfoImpl>();
  /**
   * Holds every item ever passed to addAll, in order. filter searches this list rather than the
   * shown one, and setList does not change it.
   */
  private List<SeaFirendInfoImpl> sourceList= new ArrayList<SeaFirendInfoImpl>() ;

	public SeaSelectSigleFriendsAdapter(Context context) {
		super(context);
		phoneBookViewTypes= new SelectFriendUserViewType(context); 
	}
		
	public void setMemberList(List<SeaFirendInfoImpl> memberList){
		// A null list makes addAll throw after the clear; the exception is caught and printed, so
		// memberList ends up empty.
		try {
            this.memberList.clear();
            this.memberList.addAll(memberList);
        }catch (Exception e){
            e.printStackTrace();
        }

	}
	
	//需要搜索时 重写该方法
	public void search(String key){
	}
	
	public void clearIndex(){
	 	mSectionIndices.clear();
	 	mSectionLetters.clear();
	}
	
	/**
	 * Rebuilds the section index from the current list. It must run after every list change so
	 * section starts match positions. Item 0 opens a section when it has pinyin. Pinned rows and
	 * star label rows are skipped. Example: pinyin "an" at 0, "ai" at 1, "bo" at 2 gives indices
	 * [0,2] and letters [a,b].
	 */
	public void resotre(){
	 	clearIndex();
	 	if(getCount() !=0){
	 		// '#' seeds the comparison when item 0 has no pinyin, so the next row that has pinyin
	 		// opens the first section.
	 		char lastFirstChar = '#';
			if(!Util.isNullOrEmpty(getItem(0).getFriendRealNamePinYin())){
				lastFirstChar = getItem(0).getFriendRealNamePinYin().charAt(0);
	            mSectionIndices.add(0);
	            mSectionLetters.add(lastFirstChar);
			}	            

	 		for(int i = 1; i < getCount(); i++) {
				SeaFirendInfoImpl info=getItem(i);
				if(info.isTop==1)continue;
				if(info.viewType==3)continue;
	        if (!Util.isNullOrEmpty(getItem(i).getFriendRealNamePinYin())) {
	        	char c = getItem(i).getFriendRealNamePinYin().charAt(0);
		        // A section opens only when the first character changes, so the list must already
		        // be grouped by it. Case matters, so 'A' and 'a' open separate sections.
		        if (c != lastFirstChar) {
		        	lastFirstChar = c;
		            mSectionIndices.add(i);
		            mSectionLetters.add(lastFirstChar);
		        }
	        }             
	   		}	
	 	}
	}

	public void addAll(List<SeaFirendInfoImpl> newList){
		// The rows go into sourceList before the shown list so that a later filter can find them;
		// resotre then reindexes.
		sourceList.addAll(newList);
		super.addAll(newList);
		resotre();
	}
	
	@Override
	public void setList(List<SeaFirendInfoImpl> newList){
		super.setList(newList);
		resotre();
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type is read straight from the item, so position must lie within the list.
		SeaFirendInfoImpl item = getItem(position);
        return item.viewType;
	}

	@Override
    public int getViewTypeCount() {
        return phoneBookViewTypes.getCount();
    }

	/**
	 * Toggles every row whose frienduserid equals that of the row at position. Each match is keyed
	 * and toggled by its own index: the same friend at rows 2 and 5 toggles keys 2 and 5. Keys
	 * stay as indexes, so after setList or filter they name whatever row now sits there.
	 */
	public void setSelected(int position,SeaFirendInfoImpl seaFirendInfoImpl){
		SeaFirendInfoImpl pi=getItem(position);
		List<SeaFirendInfoImpl> infos=getList();
		for (int i = 0; i < infos.size(); i++){
			SeaFirendInfoImpl info=infos.get(i);
			if(pi.getFrienduserid() == info.getFrienduserid()){
				if(selected.containsKey(i)){
					selected.remove(i);
				}else{
					selected.put(i, seaFirendInfoImpl);
				}
			}
		}
		notifyDataSetChanged();
	}

	public HashMap<Integer, SeaFirendInfoImpl> getSelected() {
		return selected;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position) {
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
				loadUserImageHeader2(info.getAvatar(),
						holder.iv_phonebook_avator, info.getSex());
			}
			// Shows the real name only, with no fallback to other names.
			holder.tv_phonebook_name.setText(info.getFriendrealname());
		}else if(viewType==3){
            holder.starTip.setText("星标朋友");
        }
	}
	
	/**
	 * Matches on both userid and friendid. The whole list is scanned with no early exit, and an
	 * empty list gives false.
	 */
	public boolean isContain( SeaFirendInfoImpl info ,List<SeaFirendInfoImpl> mList ){
		boolean isContain=false;
		if(mList.size()!=0){
			for (SeaFirendInfoImpl item : mList) {
				if(info.getUserid()==item.getUserid()  &&  info.getFriendid()==item.getFriendid())
					isContain=true;
			}
		}
		return isContain;
	}
	

	@Override
    public Object[] getSections() {
        // The section letters are in list order, parallel to mSectionIndices.
        return mSectionLetters.toArray();
    }
	@Override
    public int getPositionForSection(int section) {
        // Out-of-range section numbers are clamped to the nearest end: with indices [0,2], section
        // 5 gives 2 and -1 gives 0.
        if (section >= mSectionIndices.size()) {
            section = mSectionIndices.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices.get(section);
    }
   
	@Override
    public int getSectionForPosition(int position) {
        // Returns the section whose start is the last one at or before position: with indices
        // [0,2], position 1 gives 0 and position 7 gives 1. A position before the first start
        // gives -1.
        for (int i = 0; i < mSectionIndices.size(); i++) {
            if (position < mSectionIndices.get(i)) {
                return i - 1;
            }
        }            
        return mSectionIndices.size() - 1;
    }
	
	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Only unpinned type 2 rows get a header, matching the -1 ids from getHeaderId.
		if(getCount()==0)return null;
		if(getItemViewType(position)!=2)return null;
		SeaFirendInfoImpl info =getItem(position);
		if(info.isTop==1)return null;
		
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.sea_phonebook_sticky_header, null);
			convertView.setBackgroundColor(
					mContext.getResources().getColor(R.color.list_header));
			TextView holder=(TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}	
		String py=info.getFriendRealNamePinYin();
		// There is no digit-to-"#" grouping here. With empty pinyin the text is empty.
		if(!Util.isNullOrEmpty(py)){
			char headerChar=py.charAt(0);
			String headerText=""+headerChar;
			((TextView)convertView.getTag()).setText(headerText);
		}else{
			((TextView)convertView.getTag()).setText("");
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the code of the first pinyin character, so 'z' gives 122. Digits keep
		// their own ids, and rows without pinyin get -1, like rows without a header.
		if(getCount()==0)return -1;
		if(getItemViewType(position)!=2)return -1;
		SeaFirendInfoImpl userExtInfo =getItem(position);
 		if(userExtInfo.isTop==1)return -1;
	 	String py=userExtInfo.getFriendRealNamePinYin();
		if(!Util.isNullOrEmpty(py)){
			char headerChar=py.charAt(0);
			return headerChar;
		}else{
			return -1;
		}
 	}

    //按关键字过滤全部数据 刷新列表
    public void filter(String qName){
        // Shows the matching rows and reindexes; super.setList is followed by resotre here, just
        // as the overriding setList does.
        super.setList(getPersonList(qName));
        resotre();
        notifyDataSetChanged();

    }

    //实现过滤
    public List<SeaFirendInfoImpl> getPersonList(String qName){
        // A blank query returns sourceList itself rather than a copy. Otherwise a row matches when
        // its real-name pinyin contains qName, case-sensitively, so "an" matches "zhangsan". Rows
        // with no pinyin match only a blank query, and qName must not be null since trim is called
        // on it.
        List<SeaFirendInfoImpl> list=new ArrayList<SeaFirendInfoImpl>();
        if(qName.trim().equals(""))list=sourceList;
        else{
            for(SeaFirendInfoImpl person:sourceList){
                if(person.getFriendRealNamePinYin()!=null&&person.getFriendRealNamePinYin().contains(qName)||
                        person.getFriendRealNamePinYin()!=null&&person.getFriendRealNamePinYin().contains(qName)){
                    list.add(person);
                }
            }
        }
        return list;
    }

	class PhoneBookHolder {
		ImageView iv_icon;
		JumpCircleImageView iv_phonebook_avator;
		TextView tv_icon_name;
		TextView tv_phonebook_name;
		RelativeLayout search_rl;
        TextView starTip;
	}
	
	
	/**
	 * Orders by real-name pinyin with case-sensitive String.compareTo, and treats a pair as equal
	 * when either item or the left pinyin is null.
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
