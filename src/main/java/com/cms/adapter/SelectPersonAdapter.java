/*
 * Lists persons for a selection screen, filtered to the department chosen in the department tree.
 * setPersonList fills sourceList with every person, and setFilterNode then shows that department's
 * own members, deduplicated by user id. When the department also has child departments,
 * setFilterNode appends a placeholder row with user id -99 that toggles the members of all
 * descendant departments. If the department has no members of its own, the descendant members are
 * shown directly. getOnlinePersonList gives the tree adapter its online counts, and
 * setSelectedUsers must be called before rows are drawn, because fillView checks each row against
 * that list.
 */
package com.cms.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.LogUtil;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class SelectPersonAdapter extends BaseAdapter<PersonInfo, SelectPersonAdapter.PersonHolder> {

	private static final String TAG = LogUtil.makeLogTag(SelectPersonAdapter.class);

	/**
	 * Department id of the current filter; 0 means no filter, and setPersonList re-filters only
	 * when this id is positive.
	 */
	private int filterDepartId = 0;
	private TreeViewNode<SelectDepartmentTreeAdapter.DepartInfo> filterNode;
	private ImageFetcher imageFetcher = null;
	private final List<PersonInfo> sourceList = new ArrayList<PersonInfo>();
	private Drawable defaultAvator = null;
	private Drawable defaultAvatorMan = null;
	private Drawable defaultAvatorWoman = null;
	/**
	 * Own user id, read once when the adapter is built; the row with this id is drawn in orange
	 * red.
	 */
	private final int iSelfId = XmppManager.getInstance().getUserId();

	/**
	 * Cleared each time a new filter node is set.
	 */
	private SparseArray<Boolean> openedBtn = new SparseArray<Boolean>();
	/**
	 * User ids of the filter department's own members, rebuilt by getPersonList;
	 * getChildDepartPersons leaves these ids out so that no one is listed twice.
	 */
	HashSet<Integer> mainUseridSet = new HashSet<Integer>();
	private Drawable defaultNull;
	private final int imageWidth;
	private final int imageHeight;
	/**
	 * Persons of the descendant departments that the toggle row adds or removes; isOpenChildPerson
	 * tells whether they are currently in the visible list.
	 */
	private List<PersonInfo> childPersons;
	private boolean isOpenChildPerson;
	/**
	 * True only when the department has both its own members and child departments; it enables the
	 * toggle row and the highlight of own members.
	 */
	private boolean hasChildDept;
	private List<Integer> selectedUsers;
	private int nameColor;
	private int dutyColor;

	public SelectPersonAdapter(FragmentActivity context, int imageWidth, int imageHeight) {
		super(context);

		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultAvator = context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorMan = context.getResources().getDrawable(R.drawable.sex_man_default);
		defaultAvatorWoman = context.getResources().getDrawable(R.drawable.sex_woman_default);
		defaultNull = context.getResources().getDrawable(R.drawable.sex_null);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	
		nameColor = mContext.getResources().getColor(R.color.abc_text_black_color2);
		dutyColor = mContext.getResources().getColor(R.color.abc_text_gray_color);
	}

	public SelectPersonAdapter(FragmentActivity context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public List<PersonInfo> getSourceList() {
		return sourceList;
	}

	public void setPersonList(List<PersonInfo> list) {

		// The source list is replaced, not merged, and a null list empties it.
		sourceList.clear();
		if (list != null) {
			sourceList.addAll(list);
		}

		// With an active filter, the visible list is rebuilt from the department's own members
		// only; the toggle row and any opened child rows are not added back here.
		if (filterDepartId > 0) {
			List<PersonInfo> departPersons = getPersonList(filterDepartId);

			setList(departPersons);
		}

	}

	public void setFilterNode(TreeViewNode<SelectDepartmentTreeAdapter.DepartInfo> filterNode) {

		this.filterNode = filterNode;

		 // All filter state is reset first, so the comparison below passes for any department id
		 // other than 0, even when the same node is chosen again.
		 filterDepartId = 0;
		 this.isOpenChildPerson=false;
			this.childPersons=null;
			hasChildDept = false;
		 openedBtn.clear();

		if (filterDepartId != filterNode.getData().departId) {

			filterDepartId = filterNode.getData().departId;
			// Only a positive department id loads persons; any other id leaves the visible list as
			// it was.
			if (filterNode.getData().departId > 0) {

				 List<PersonInfo> personInfos = getPersonList(filterNode.getData().departId);
				 if(personInfos.size()>0){					
					 setList(personInfos);
					 // The toggle row is added only when the department has both its own members
					 // and child departments.
					 if(filterNode.getChildren() !=null&&filterNode.getChildren().size()>0){
							// 部门下面有人员的话，也要加载孩子部门人员
							 hasChildDept=true;
						    	PersonInfo temp = new PersonInfo();
						    // -99 marks the placeholder, which fillView draws as the toggle row
						    // instead of as a person.
						    temp.setUserId(-99);
							add(temp);
						}
				 }else{
					 
					 // With no own members, descendant members are shown at once and no toggle row
					 // is added.
					 this.childPersons=this.getChildDepartPersons();
					 setList(childPersons);
				 }
			}
		}

	}

	/**
	 * 获取节点下的人员
	 */
	public List<PersonInfo> getPersonList(int departId) {
		
		// Clearing here makes mainUseridSet cover only the department asked for most recently, and
		// getChildDepartPersons relies on that.
		mainUseridSet.clear();
		List<PersonInfo> list = new ArrayList<PersonInfo>();
		for (PersonInfo person : sourceList) {
			// Keeps the first entry for each user id, e.g. two entries for user 7 in this
			// department yield one row. The flag is written on the same objects that sourceList
			// holds.
			if (person.getDepartId() == departId&&!mainUseridSet.contains(person.getUserId())) {
				mainUseridSet.add(person.getUserId());//避免有的人同时存在于2个部门
				person.isShowDepartName=false;
				list.add(person);
			}
		}
		return list;
	}

	/**
	 * 获取节点及其下级部门的在线人员
	 * @param node
	 * @return: List<PersonInfo>
	 */
	public List<PersonInfo> getOnlinePersonList(TreeViewNode<SelectDepartmentTreeAdapter.DepartInfo> node) {
		// A person counts as online when getOnline() equals 1.
		List<PersonInfo> onlinePersons = new ArrayList<PersonInfo>();
		for (PersonInfo person : sourceList) {
			if (person.getOnline() == 1) {
				onlinePersons.add(person);
			}
		}

		List<PersonInfo> retList = new ArrayList<PersonInfo>();
		for (PersonInfo person : onlinePersons) {
			// Direct members of the node come first, then the members of every descendant. Nothing
			// is deduplicated, so a person listed in two departments of the subtree is counted
			// twice.
			if (person.getDepartId() == node.getData().departId && person.getOnline() == 1) {
				retList.add(person);
			}
		}
		getTotalOnlinePersons(retList, onlinePersons, node.getChildren());

		return retList;

	}

	/**
	 * Depth-first walk that appends each child's online members before descending into that
	 * child's children; childNodes must not be null.
	 */
	public void getTotalOnlinePersons(List<PersonInfo> retList, List<PersonInfo> onlinePersons, Vector<TreeViewNode<SelectDepartmentTreeAdapter.DepartInfo>> childNodes) {

		for (TreeViewNode<SelectDepartmentTreeAdapter.DepartInfo> tnode : childNodes) {
			for (PersonInfo person : onlinePersons) {
				if (person.getDepartId() == tnode.getData().departId) {
					retList.add(person);
				}
			}
			if (tnode.getChildren() != null && tnode.getChildren().size() > 0) {
				getTotalOnlinePersons(retList, onlinePersons, tnode.getChildren());
			}
		}
	}

	@Override
	protected View getView(int position) {

		View convertView = mInflater.inflate(R.layout.select_org_listview_personal, null);
		PersonHolder holder = new PersonHolder();
		holder.iv_person_avator = (ImageView) convertView.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView) convertView.findViewById(R.id.tv_person_name);
		holder.tv_person_role = (TextView) convertView.findViewById(R.id.tv_person_role);
		holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
		holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
		holder.child_person_open_btn = (TextView) convertView.findViewById(R.id.child_person_open_btn);
		holder.person_container_rl = (RelativeLayout) convertView.findViewById(R.id.person_container_rl);
		holder.child_person_container_rl = (RelativeLayout) convertView.findViewById(R.id.child_person_container_rl);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void fillView(PersonHolder holder, PersonInfo info, int position) {

		  // Sets the defaults for an ordinary person row; the placeholder case below switches the
		  // row to the toggle container.
		  holder.person_container_rl.setVisibility(View.VISIBLE);
		  holder.person_container_rl.setBackgroundResource(R.drawable.selector_common_item_clicked_bg);
		  holder.child_person_container_rl.setVisibility(View.GONE);
		  // Reset on every row, because the self case below overwrites this field.
		  dutyColor = mContext.getResources().getColor(R.color.abc_text_black_color6);
		if (info.getUserId() == -99) {

			holder.person_container_rl.setVisibility(View.GONE);
			holder.child_person_container_rl.setVisibility(View.VISIBLE);

			// The label follows isOpenChildPerson: "close" while child members are shown, "view"
			// otherwise.
			holder.child_person_open_btn.setText(isOpenChildPerson ? "关闭下级部门人员" : "查看下级部门人员");

			holder.child_person_container_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Closing removes the stored child list. Opening recomputes that list from the
					// current sourceList and adds it to the visible list. Either way the list is
					// then redrawn.
					if (isOpenChildPerson && childPersons != null) {
						isOpenChildPerson = false;
						removeAll(childPersons);
						
					} else {
						isOpenChildPerson = true;
						childPersons = getChildDepartPersons();
						addAll(childPersons);
					}

					notifyDataSetChanged();
				}
			});

		}

		  // A local copy, so the colours for self and for own members do not carry over into the
		  // field used by later rows.
		  int nameColor=this.nameColor;
		 if(info.getUserId()==iSelfId){
			 nameColor=mContext.getResources().getColor(R.color.orange_red);
			 dutyColor=nameColor;
		 }else if(info.getDepartId()==filterDepartId&&hasChildDept){
			 nameColor=mContext.getResources().getColor(R.color.person_current_depart_user_color);
			 holder.person_container_rl.setBackgroundResource(R.drawable.selector_org_top_user_item_bg);
		 }

		holder.tv_person_name.setTextColor(nameColor);
		holder.tv_person_role.setTextColor(dutyColor);

		holder.tv_person_name.setText(info.getUserName());
		holder.tv_person_role.setText(info.getRoleName());
		// Child-department members are shown as role(department), e.g. Manager(Sales), when a
		// department name is present.
		if(info.isShowDepartName&&!Util.isNullOrEmpty(info.getDepartName())){
			holder.tv_person_role.setText(info.getRoleName()+"("+info.getDepartName()+")");
		}
		

		if (info.getSex() == 2) {

			defaultAvator = defaultAvatorWoman;
		} else if (info.getSex() == 1) {
			defaultAvator = defaultAvatorMan;
		}else{

		defaultAvator = defaultNull;
		
		}

		// A non-blank avatar name is loaded with a ".90.png" suffix, passing the person's sex and
		// online state. Otherwise a default picture is chosen by sex.
		if (info.getAvator() != null && !info.getAvator().trim().equals("")) {
			loadUserImageHeader(info.getAvator() + ".90.png", holder.iv_person_avator, info.getSex(),
					(info.getOnline() == 1 ? true : false));

		} else {
			// The grayed drawable is made for this row only; the shared fields keep the original.
			if (info.getSex() == 2) {
				holder.iv_person_avator.setImageDrawable(info.getOnline() != 1 ? Util.convertoGrayImage(defaultAvatorWoman) : defaultAvatorWoman);
			} else if (info.getSex() == 1) {
				holder.iv_person_avator.setImageDrawable(info.getOnline() != 1 ? Util.convertoGrayImage(defaultAvatorMan) : defaultAvatorMan);
			} else {
				holder.iv_person_avator.setImageDrawable(info.getOnline() != 1 ? Util.convertoGrayImage(defaultNull) : defaultNull);			
			}
		}

		// selectedUsers must be set before any row is drawn. The tag on the check mark records
		// which drawable it shows.
		if (selectedUsers.contains(info.getUserId())) {

			holder.iv_selected.setImageResource(R.drawable.abc_ic_selected_checked);
			holder.iv_selected.setTag(R.drawable.abc_ic_selected_checked);
		} else {
			holder.iv_selected.setImageResource(R.drawable.abc_ic_selected);
			holder.iv_selected.setTag(R.drawable.abc_ic_selected);
		}
		
		holder.iv_sex.setVisibility(View.VISIBLE);
		// Sex 1 and 2 get an icon; any other value hides it.
		if (info.getSex() == 1) {

			holder.iv_sex.setImageResource(R.drawable.nan);
		} else if (info.getSex() == 2) {
			holder.iv_sex.setImageResource(R.drawable.nv);

		} else {
			holder.iv_sex.setVisibility(View.GONE);
		}

	
	}
	
	private List<PersonInfo> getChildDepartPersons(){
		
		List<Integer> departIds = new ArrayList<Integer>();
		
		if (filterNode != null) {
			// Collects the ids of every descendant department of the filter node, at any depth.
			getChildNodeDepartIds(departIds, filterNode.getChildren());
		}
		
		HashSet<Integer> useridSet = new HashSet<Integer>();
		List<PersonInfo> list =  new ArrayList<PersonInfo>();
		for (PersonInfo person : sourceList) {
			// Skips users already listed as own members and users repeated across child
			// departments, e.g. a user in two child departments appears once. departIds is a list,
			// so each lookup scans all of it.
			if (departIds.contains(person.getDepartId())&&!useridSet.contains(person.getUserId())&&!mainUseridSet.contains(person.getUserId())) {
				useridSet.add(person.getUserId());
				person.isShowDepartName=true;
				list.add(person);
			}
		}	
		// Orders by role level, then by pinyin.
		Collections.sort(list, new PersonListLevelComparator());
		return list;
	}

	/**
	 * Pre-order, depth-first: a node's id is added before the ids of its children.
	 */
	private void getChildNodeDepartIds(List<Integer> departIds, Vector<TreeViewNode<SelectDepartmentTreeAdapter.DepartInfo>> childNodes) {

		for (TreeViewNode<SelectDepartmentTreeAdapter.DepartInfo> tnode : childNodes) {

			departIds.add(tnode.getData().departId);

			if (tnode.getChildren() != null && tnode.getChildren().size() > 0) {
				getChildNodeDepartIds(departIds, tnode.getChildren());
			}
		}
	}

	class PersonHolder {

		ImageView iv_person_avator; // 头像
		TextView tv_person_name;// 姓名
		TextView tv_person_role;// 角色
		ImageView iv_selected;// 是否选中
		ImageView iv_sex;// 性别
		
		RelativeLayout person_container_rl;
		RelativeLayout child_person_container_rl;
		TextView child_person_open_btn;//查看部门下人员 按钮
	}

	/**
	 * 排序，先按 人员名称拼音 升 序排列
	 */
	public static class PersonListNameComparator implements Comparator<PersonInfo> {

		/**
		 * Null persons compare equal; a null pinyin sorts before any non-null one, and two null
		 * pinyins compare equal.
		 */
		public int compare(PersonInfo lhs, PersonInfo rhs) {
			int ret = 0;
			if (lhs != null && rhs != null) {
				String lhsPy = lhs.getPinYin();
				String rhsPy = rhs.getPinYin();
				if (lhsPy != null && rhsPy != null) {
					ret = lhsPy.compareTo(rhsPy);
				} else if (lhsPy == null && rhsPy != null) {
					ret = -1;
				} else if (lhsPy != null && rhsPy == null) {
					ret = 1;
				}

			}

			return ret;
		}
	}
	
	/**
	 * 排序，按 人员角色 升 序 ，人员名称拼音 升 序排列
	 */
	public static class PersonListLevelComparator implements Comparator<PersonInfo> {

		public int compare(PersonInfo l, PersonInfo r) {
			int ret = 0;
			// Lower role level comes first. On a tie, pinyin decides, and if either pinyin is null
			// the user names are compared instead; e.g. equal levels with pinyins null and "wang"
			// fall back to the user names.
			if (l.getRoleLevel() < r.getRoleLevel()) {
				ret = -1;
			} else if (l.getRoleLevel() > r.getRoleLevel()) {
				ret = 1;
			} else {
				if (l != null && r != null) {
					String lhsPy = l.getPinYin();
					String rhsPy = r.getPinYin();
					if (lhsPy != null && rhsPy != null) {
						ret = lhsPy.compareTo(rhsPy);
					} else {
						String lu = l.getUserName();
						String ru = r.getUserName();
						ret = lu.compareTo(ru);
					}
				}

			}

			return ret;
		}
	}

	public List<Integer> getSelectedUsers() {
		return selectedUsers;
	}

	/**
	 * The list is kept by reference, so later changes made by the caller show on the next redraw.
	 */
	public void setSelectedUsers(List<Integer> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

}
