/*
 * Sticky-header, section-indexed adapter for picking people. It keeps the full person list in
 * sourceList and shows a filtered copy set through the base class's setList. Filtering by
 * department id or by keyword prefix rebuilds the visible rows from sourceList, then rebuilds the
 * first-letter section index behind the headers and fast scrolling. Each row shows name, role, a
 * sex-based default or loaded avatar, a sex icon, and a checkbox. The checkbox is ticked when the
 * person's user id is in the externally supplied selectedUsers list, which must be set before rows
 * are filled.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;

import java.util.ArrayList;
import java.util.List;

public class PersonSearchSelectAdapter extends BaseAdapter<PersonInfo,PersonSearchSelectAdapter.PersonHolder> implements StickyListHeadersAdapter,SectionIndexer {
	
	private final List<Integer> mSectionIndices = new ArrayList<Integer>();
    private final List<Character> mSectionLetters = new ArrayList<Character>();
    /**
     * Full unfiltered list; each filter rebuilds the visible rows from it.
     */
    private final List<PersonInfo> sourceList = new ArrayList<PersonInfo>();
    
    private ImageFetcher imageFetcher = null;
	private Drawable defaultAvator = null;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	private Drawable defaultNull;
	private final int imageWidth,imageHeight;
	/**
	 * 0 means no department filter; a positive id restricts the rows in setFilterDepart and
	 * setPersonList.
	 */
	private int filterDepartId = 0;
		
	
	public PersonSearchSelectAdapter(FragmentActivity context, int imageSize) {
	   this(context,imageSize,imageSize);
    }
    
    public PersonSearchSelectAdapter(FragmentActivity context, int imageWidth, int imageHeight) {
       super(context);
       imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
       defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
       defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
       defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
       this.imageWidth = imageWidth;
       this.imageHeight = imageHeight;
    }

	public void clearIndex() {
		mSectionIndices.clear();
		mSectionLetters.clear();
	}

	/**
	 * 重建姓名首位索引
	 */

	public void restore() {
		// Records where each run of a new first letter starts, skipping rows with null pinyin
		// rather than opening a section for them. Example: AN, BO, BU gives starts [0, 1] and
		// letters [A, B].
		clearIndex();
		if (this.getCount() == 0)
			return;
		char lastFirstChar = 0;
		if(getItem(0).getPinYin()!=null){
			lastFirstChar = getItem(0).getPinYin().charAt(0);
			mSectionIndices.add(0);
			mSectionLetters.add(lastFirstChar);
		}
		for (int i = 1; i < getCount(); i++) {
			String py = getItem(i).getPinYin();
			if (py!=null && py.charAt(0) != lastFirstChar) {
				lastFirstChar = py.charAt(0);
				mSectionIndices.add(i);
				mSectionLetters.add(lastFirstChar);
			}
		}
	}
	
	/**
	 * 获取原始数据
	 */
	public List<PersonInfo> getSourceList() {
		return sourceList;
	}
	
	/**
	 * 筛选一个部门的成员
	 */
	public void setFilterDepart(int departId) {
		// The visible list is replaced only when the id changes and is positive. An id of 0 or
		// less records the filter but keeps the current rows, while the index is rebuilt on every
		// call.
		if (this.filterDepartId != departId) {
			this.filterDepartId = departId;
			if (departId > 0) {
				super.setList(getPersonList(departId));
			}
		}
		restore();
	}
	
	/**
	 * 获取一个部门的所有成员
	 */
	public List<PersonInfo> getPersonList(int departId) {
		List<PersonInfo> list = new ArrayList<PersonInfo>();
		for(PersonInfo user : sourceList) {
			if(user.getDepartId() == departId) {
				list.add(user);
			}
		}
		return list;
	}
	
	/**
	 * 设置人员列表源.
	 */
	public void setPersonList(List<PersonInfo> list) {
		// Elements are copied into the adapter's own list, so later changes to the caller's list
		// do not affect it; null leaves it empty.
		sourceList.clear();
		if (list != null) {
			sourceList.addAll(list);
		}
		// Without a department filter the visible rows are not replaced here; they change on the
		// next setFilterKeyword or setFilterDepart call.
		if (filterDepartId > 0) {
			super.setList(getPersonList(filterDepartId));
			restore();
		}
	}

	/**
	 * 通过关键字过滤人员.
	 */
	public void setFilterKeyword(String filterKeyword) {
		// Visible rows become the keyword matches from the full list, then the index is rebuilt
		// for the new positions.
		super.setList(getPersonList(filterKeyword));
		restore();
	}
	
	
	public List<PersonInfo> getPersonList(String filterKeyword) {
		List<PersonInfo> list = new ArrayList<PersonInfo>();
		for (PersonInfo user : sourceList) {
			// Case-sensitive prefix match on user name, name pinyin, role name or role-name
			// pinyin; an empty keyword matches everyone. getRoleNamePinYin computes and caches the
			// role pinyin on each person the first time that person is checked.
			if ((user.getUserName() != null && user.getUserName().startsWith(filterKeyword))
					|| (user.getPinYin()!= null && user.getPinYin().startsWith(filterKeyword))
					|| (user.getRoleName() != null && user.getRoleName().startsWith(filterKeyword))
					|| (user.getRoleNamePinYin() != null && user.getRoleNamePinYin().startsWith(filterKeyword))) {
				list.add(user);
			}
		}
		return list;
	}
	
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_sticky_header, null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
			TextView holder = (TextView)convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}
		
		String py = getItem(position).getPinYin();
		if(py!=null){
			char headerChar = py.charAt(0);
			String headerText = ""+headerChar;
			((TextView)convertView.getTag()).setText(headerText);
		}
		return convertView;
	}
	
	@Override
	public long getHeaderId(int position) {
		String py = getItem(position).getPinYin();
		// The first character's code is the header id, so neighbouring rows with the same letter
		// share a header; null pinyin maps to 0.
		return py!=null?py.charAt(0):0;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		
		// Out-of-range sections are clamped to the first or last recorded section.
		if (section >= mSectionIndices.size()) {
            section = mSectionIndices.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
		
		return mSectionIndices.get(section);
	} 

	@Override
	public int getSectionForPosition(int position) {
		// Example: with starts [0, 3], position 2 falls in section 0 and position 4 in section 1.
		for (int i = 0; i < mSectionIndices.size(); i++) {
            if (position < mSectionIndices.get(i)) {
                return i - 1;
            }
        }
        return mSectionIndices.size() - 1;
	}
	
	public List<Integer> getSelectedUsers() {
		return selectedUsers;
	}

	private List<Integer> selectedUsers ;

	public void setSelectedUsers(List<Integer> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	@Override
	protected View getView(int position) {
		// A new row is inflated on each call, and its holder is stored in the tag for fillView.
		View view = mInflater.inflate(R.layout.select_org_search_listview_personal,null);
		PersonHolder holder = new PersonHolder();
		holder.iv_person_avator = (ImageView)view.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView)view.findViewById(R.id.tv_person_name);
		holder.tv_person_role = (TextView)view.findViewById(R.id.tv_person_role);
		holder.iv_selected = (CheckBox)view.findViewById(R.id.iv_selected);
		holder.iv_sex = (ImageView)view.findViewById(R.id.iv_sex);
		view.setTag(holder);
		view.setPadding(10, 10, 10, 10);
		return view;
	}
	
	@Override
	protected void fillView(PersonHolder holder, PersonInfo item, int position) {
		holder.tv_person_name.setText(item.getUserName());
		((View)holder.tv_person_name.getParent()).setTag(position);
		holder.tv_person_role.setText(item.getRoleName());
		// defaultAvator is reassigned for every row: the woman or man drawable, or the no-sex
		// drawable for any other code.
		if (item.getSex() == PersonInfo.WOMAN) {
			defaultAvator = defaultAvatorWoman;
		}else if(item.getSex() == PersonInfo.MAN){
			defaultAvator = defaultAvatorMan;
		}else{
			defaultAvator = defaultNull;
		}
		if (item.getAvator() == null
				|| item.getAvator().trim().equals("")) {
			holder.iv_person_avator.setImageDrawable(defaultAvator);
		} else {
			// A non-blank avatar value gets the .90.png suffix before loading, so abc becomes
			// abc.90.png.
			loadUserImageHeader(item.getAvator() + ".90.png", holder.iv_person_avator,item.getSex());
		}
		// selectedUsers holds user ids and must be non-null before rows are filled. The checkbox
		// tag records which drawable resource matches the checked state.
		if(selectedUsers.contains(item.getUserId()))
		{	
			holder.iv_selected.setChecked(true);
			holder.iv_selected.setTag(R.drawable.abc_ic_selected_checked);
		}
		else
		{
			holder.iv_selected.setChecked(false);
			holder.iv_selected.setTag(R.drawable.abc_ic_selected);
		}
		// Clearing first leaves no icon for any sex code other than MAN or WOMAN.
		holder.iv_sex.setImageResource(0);
		if (item.getSex() == PersonInfo.MAN)
			holder.iv_sex.setImageResource(R.drawable.nan);
		else if (item.getSex() == PersonInfo.WOMAN)
			holder.iv_sex.setImageResource(R.drawable.nv);
	}

	/**
	 * View references looked up once in getView and reused by fillView.
	 */
	class PersonHolder {
		ImageView iv_person_avator;
		CheckBox iv_selected;
		ImageView iv_sex;
		TextView tv_person_name;
		TextView tv_person_role;
	}
	
}
