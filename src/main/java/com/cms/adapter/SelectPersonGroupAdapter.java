/*
 * Supplies an ExpandableListView with group headers and their member rows for picking people, from
 * two parallel lists loaded by updateListView where the member list at index i belongs to the
 * group at index i. Group rows show the name with online/total counts, an expand arrow and, in
 * multiple-selection mode, a select-all toggle whose state is kept per position in groupSelected.
 * Member rows show name, role, avatar, sex icon and a check mark taken from the caller's
 * selectedUsers id list. Tapping the toggle flips isChecked on every member of that group and
 * hands the whole list to the listener.
 */
package com.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.common.io.ImageFetcher;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.GroupInfoImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组（组织架构）适配器
 * 
 */
public class SelectPersonGroupAdapter extends BaseExpandableListAdapter {
	private final Context mContext;
	private final List<GroupInfoImpl> mGroupList = new ArrayList<GroupInfoImpl>();
	/**
	 * Members per group, indexed in step with mGroupList; getChildrenCount, getChild and the
	 * header code index it by group position, so it needs an entry for every group.
	 */
	private final List<List<PersonInfo>> mPersonList = new ArrayList<List<PersonInfo>>();
	/**
	 * Optional; the toggle's click handler checks it for null and skips the callback when unset.
	 */
	private OnAllGroupUsersSelectedListener onAllGroupUsersSelectedListener;

	private ImageFetcher imageFetcher = null;
	/**
	 * Shown for members with a null or blank avatar whatever their sex, while URL loads get their
	 * own sex-based placeholders in loadUserImageHeader.
	 */
	private Drawable defaultAvator = null;
	protected ImageLoader imageLoader;
	
	private boolean isMultipleSelected;//是否多选
	
	//保存已经选择的人员id集合
	private List<Integer> selectedUsers;

	/**
	 * Keyed by group position, not group id, and updateListView clears it. A position that
	 * was never put reads as false, so its header starts as "全选".
	 */
	private SparseBooleanArray groupSelected = new SparseBooleanArray();//记录组件的选择状态

	private final int imageWidth;
	private final int imageHeight;

	public SelectPersonGroupAdapter(FragmentActivity context, int imageWidth, int imageHeight) {
		mContext = context;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultAvator = context.getResources().getDrawable(R.drawable.sex_man_default);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// Uses the image library's process-wide singleton rather than an instance owned by this
		// adapter.
		imageLoader = ImageLoader.getInstance();
	}

	public SelectPersonGroupAdapter(FragmentActivity context, int imageSize) {
		// Square variant that passes the one size as both width and height.
		this(context, imageSize, imageSize);
	}

	public OnAllGroupUsersSelectedListener getOnAllGroupUsersSelectedListener() {
		return onAllGroupUsersSelectedListener;
	}

	public void setOnAllGroupUsersSelectedListener(
			OnAllGroupUsersSelectedListener onAllGroupUsersSelectedListener) {
		this.onAllGroupUsersSelectedListener = onAllGroupUsersSelectedListener;
	}

	public boolean isMultipleSelected() {
		return isMultipleSelected;
	}

	public void setMultipleSelected(boolean isMultipleSelected) {
		// Read by fillGroupView on each bind, so a change reaches headers only when the list
		// redraws them.
		this.isMultipleSelected = isMultipleSelected;
	}

	/**
	 * Copies the given lists' entries into the adapter's own outer lists, while the inner member
	 * lists and PersonInfo objects stay shared with the caller. Select-all flags are cleared
	 * because they are keyed by position, and a position may now name a different group. Nothing
	 * here notifies the list view, so the caller refreshes it afterwards.
	 */
	public void updateListView(List<GroupInfoImpl> groups, List<List<PersonInfo>> persons){
		mGroupList.clear();
		mPersonList.clear();
		groupSelected.clear();
		mGroupList.addAll(groups);
		mPersonList.addAll(persons);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mPersonList.get(groupPosition).size();
	}

	@Override
	public GroupInfoImpl getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public PersonInfo getChild(int groupPosition, int childPosition) {
		return mPersonList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids come from the group id and the user id, which hasStableIds reports
		// as stable.
		return mGroupList.get(groupPosition).getGroupId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return mPersonList.get(groupPosition).get(childPosition).getUserId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header is reused as is, and fillGroupView rebinds its texts, visibility,
		// listener and arrow for the current position.
		if(convertView == null)
			convertView = getGroupView(groupPosition);
		fillGroupView(convertView, groupPosition, isExpanded);
		return convertView;
	}
	/**
	 * 群组View
	 * @param groupPosition 
	 * @return
	 */
	private View getGroupView(int groupPosition){
		View view = View.inflate(mContext, R.layout.select_organization_group, null);
		return view;
	}
	
	/**
	 * 设置群组是否选择
	 * @param groupPosition
	 * @param f
	 */
	public void setGroupSelected(int groupPosition,boolean f){
		// Only stores the flag; the header text follows on its next bind, and members' isChecked
		// values are left as they are.
		groupSelected.put(groupPosition, f);
	}
	
	/**
	 * 获取群组的群组成员
	 * @return List<PersonInfo>
	 */
	public List<PersonInfo> getGroupChilds(int groupPosition){
		// Returns the adapter's own inner list, not a copy, so changes to it change what the rows
		// show.
		return mPersonList.get(groupPosition);
	}
	
	/**
	 * 填充组件View
	 * @param view
	 * @param isExpanded
	 */
	private void fillGroupView(View view, final int groupPosition , boolean isExpanded){
		final TextView textView = (TextView) view.findViewById(R.id.groupTitle);
		final TextView selectAll_tv = (TextView) view.findViewById(R.id.selectAll_tv);
		// Visibility is set in both branches because a recycled header may come from either mode.
		if(isMultipleSelected){//是否全选填充
			selectAll_tv.setVisibility(View.VISIBLE);
			Boolean f = groupSelected.get(groupPosition);
			if(f){
				selectAll_tv.setText("取消全选");
			}else{
				selectAll_tv.setText("全选");
			}
		}else{
			selectAll_tv.setVisibility(View.GONE);
		}
		
		// The listener is replaced on each bind and captures this bind's groupPosition, so a
		// recycled header acts on the group it now shows.
		selectAll_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PersonInfo> mpersons = mPersonList.get(groupPosition);
				Boolean f = groupSelected.get(groupPosition);
				// If the group was marked, clear isChecked on each member and unmark it; otherwise
				// set isChecked on each and mark it. The toggle text is updated here directly
				// instead of waiting for a rebind.
				if(f){
					selectAll_tv.setText("全选");
					groupSelected.put(groupPosition, false);
					//选择取消，解除Adapter中所有的选中
					List<Integer> mss = new ArrayList<Integer>();
					for (PersonInfo i : mpersons) {
						i.isChecked = false;
						mss.add(i.getUserId());
					}
				}else{
					selectAll_tv.setText("取消全选");
					groupSelected.put(groupPosition, true);
					for (PersonInfo i : mpersons) {
						i.isChecked = true;
					}
				}
				// Fires for both selecting and deselecting with the whole member list, so the
				// receiver tells which from the members' isChecked values. Row check marks come
				// from selectedUsers, not isChecked, so they change only if that list is updated.
				if(onAllGroupUsersSelectedListener != null){
					onAllGroupUsersSelectedListener.onAllGroupUsersSelected(mpersons);
				}
			}
		});
		
		String groupName = getGroup(groupPosition).getGroupName();
		int persons = mPersonList.get(groupPosition).size();
		int onlines = getOnlineCount(groupPosition);
		// Example: group "Sales" with 10 members of whom 3 have online value 1 shows
		// "Sales(3/10)".
		textView.setText(String.format("%s(%s/%s)", groupName, onlines, persons));
		
		//设置组的展开闭合箭头
		Drawable expendIcon;
		if(isExpanded){
			expendIcon = mContext.getResources().getDrawable(R.drawable.abc_list_item_arrow_down);
		}else {
			expendIcon = mContext.getResources().getDrawable(R.drawable.abc_list_item_arrow_right);
		}
		// setCompoundDrawables draws with the bounds the drawable already has, so they are set to
		// its intrinsic size first; without this the arrow gets no size.
		expendIcon.setBounds(0, 0, expendIcon.getIntrinsicWidth(), expendIcon.getIntrinsicHeight());
		textView.setCompoundDrawables(expendIcon, null, null, null);
	}
	
	/**
	 * Counts members whose online value is exactly 1; any other value counts as offline, and an
	 * empty group gives 0.
	 */
	private int getOnlineCount(int groupPosition){
		int count = 0;
		List<PersonInfo> persons = mPersonList.get(groupPosition);
		for (PersonInfo person : persons) {
			if(person.getOnline() == 1)
				count++;
		}
		return count;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets a PersonHolder tag, so convertView must be a row built
		// here for fillChildView's cast to work.
		if(convertView == null)
			convertView = getChildView(groupPosition, childPosition);
		fillChildView(convertView, groupPosition, childPosition);
		return convertView;
	}
	/***
	 * 获取组件成员view
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	private View getChildView(int groupPosition, int childPosition){
		View view = View.inflate(mContext, R.layout.select_org_group_user_personal, null);
		PersonHolder holder = new PersonHolder();
		holder.iv_person_avator = (ImageView) view.findViewById(R.id.iv_person_avator);
		holder.tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
		holder.tv_person_role = (TextView) view.findViewById(R.id.tv_person_role);
		holder.iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
		holder.iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		view.setTag(holder);
		return view;
	}

	/***
	 * 填充组件成员View
	 * @param view
	 * @param groupPosition
	 * @param childPosition
	 */
	private void fillChildView(View view, int groupPosition, int childPosition){
		PersonHolder holder = (PersonHolder) view.getTag();
		// The check mark below is chosen by whether selectedUsers contains this member's user id,
		// compared as Integer values.
		PersonInfo info = getChild(groupPosition, childPosition);
		holder.tv_person_name.setText(info.getUserName());
		holder.tv_person_role.setText(info.getRoleName());
		// A non-blank avatar path gets ".90.png" appended, e.g. "u/42" is loaded from HTTP_BASE +
		// "u/42.90.png"; null or whitespace-only paths fall back to defaultAvator.
		if(info.getAvator() != null && !info.getAvator().trim().equals(""))
			loadUserImageHeader(info.getAvator()+".90.png", holder.iv_person_avator, info.getSex());
		else{
			holder.iv_person_avator.setImageDrawable(defaultAvator);
		}
		//是否选中
		if(selectedUsers.contains(info.getUserId())){
			holder.iv_selected.setImageResource(R.drawable.abc_ic_selected_checked);
		}else{
			holder.iv_selected.setImageResource(R.drawable.abc_ic_selected);
		}
		//根据性别填充图标
		holder.iv_sex.setImageResource(0);
		// The icon is cleared just above so that a recycled row whose member has a sex other than
		// 1 or 2 shows no icon instead of the previous member's.
		if(info.getSex() == 1){
			holder.iv_sex.setImageResource(R.drawable.nan);
		}else if(info.getSex() == 2){
			holder.iv_sex.setImageResource(R.drawable.nv);
		}
	}
	/***
	 * 人员View持有者，用于复用
	 */
	class PersonHolder{
		ImageView iv_person_avator;
		TextView tv_person_name;
		TextView tv_person_role;
		ImageView iv_selected;
		ImageView iv_sex;
	}
	
	/**
	 * The placeholder for an empty URI or a failed load is chosen by sex: 2 woman, 1 man, anything
	 * else the neutral image. The relative uri is prefixed with HTTP_BASE and cached in memory and
	 * on disk.
	 */
	protected void loadUserImageHeader(String uri,ImageView imageView,int sex) {
		int resid = R.drawable.sex_null;
		if(sex == 2)
			resid = R.drawable.sex_woman_default;
		else if(sex == 1)
			resid = R.drawable.sex_man_default;
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(resid)
		.showImageOnFail(resid)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + uri, imageView, options);
	}
	
	/**
	 * 当组全选的时候触发接口
	 */
	public interface OnAllGroupUsersSelectedListener{
		/**
		 * 人员发生全选时触发
		 * @param persons 选中的结果集合
		 */
		public void onAllGroupUsersSelected(List<PersonInfo> persons);
	}

	public List<Integer> getSelectedUsers() {
		// Returns the same list object the caller set, not a copy.
		return selectedUsers;
	}

	public void setSelectedUsers(List<Integer> selectedUsers) {
		// Stores the caller's list by reference, so the caller's later changes show in check marks
		// on the next bind. It is read without a null check, so it must be set before any member
		// row is drawn.
		this.selectedUsers = selectedUsers;
	}
}
