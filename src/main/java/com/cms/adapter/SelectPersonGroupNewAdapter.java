/*
 * Supplies an ExpandableListView with group headers and member rows for picking people, from
 * parallel group and member lists loaded by updateListView, with index i of the member list
 * belonging to group i. Headers show only the group name plus, in multiple-selection mode, a
 * select-all toggle whose state is kept per position in groupSelected. Member rows show name,
 * role, avatar, sex icon and a check mark taken from the caller's selectedUsers id list. Tapping
 * the toggle flips isChecked on each member of that group and passes the whole list to the
 * listener.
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
public class SelectPersonGroupNewAdapter extends BaseExpandableListAdapter {
	private final Context mContext;
	private final List<GroupInfoImpl> mGroupList = new ArrayList<GroupInfoImpl>();
	/**
	 * One member list per group at the same index; every child lookup goes through it by group
	 * position.
	 */
	private final List<List<PersonInfo>> mPersonList = new ArrayList<List<PersonInfo>>();
	private OnAllGroupUsersSelectedListener onAllGroupUsersSelectedListener;

	private ImageFetcher imageFetcher = null;
	/**
	 * Fallback image for members without an avatar path, chosen without regard to sex.
	 */
	private Drawable defaultAvator = null;
	protected ImageLoader imageLoader;
	
	private boolean isMultipleSelected;//是否多选
	
	//保存已经选择的人员id集合
	private List<Integer> selectedUsers;

	/**
	 * Keyed by group position, not group id, and cleared by updateListView. A position that
	 * was never put reads as false.
	 */
	private SparseBooleanArray groupSelected = new SparseBooleanArray();//记录组件的选择状态

	private final int imageWidth;
	private final int imageHeight;

	public SelectPersonGroupNewAdapter(FragmentActivity context, int imageWidth, int imageHeight) {
		mContext = context;
		imageFetcher = ImageFetcherFectory.getHttpImageFetcher(context);
		defaultAvator = context.getResources().getDrawable(R.drawable.sex_man_default);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		// The image loader is the library-wide singleton, shared with the rest of the process.
		imageLoader = ImageLoader.getInstance();
	}

	public SelectPersonGroupNewAdapter(FragmentActivity context, int imageSize) {
		// Uses the single size for both width and height.
		this(context, imageSize, imageSize);
	}

	public void setOnAllGroupUsersSelectedListener(
			OnAllGroupUsersSelectedListener onAllGroupUsersSelectedListener) {
		// May stay null; the click handler only calls it when set.
		this.onAllGroupUsersSelectedListener = onAllGroupUsersSelectedListener;
	}

	public boolean isMultipleSelected() {
		return isMultipleSelected;
	}

	public void setMultipleSelected(boolean isMultipleSelected) {
		// Consulted on every header bind, so a change shows once headers are redrawn.
		this.isMultipleSelected = isMultipleSelected;
	}

	/**
	 * Outer lists are refilled with the given entries, while inner lists and PersonInfo objects
	 * remain shared with the caller. Select-all flags are cleared since a position may now refer
	 * to another group. The caller must refresh the list view itself.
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
		// Ids are the group id and the user id, matching the stable-ids claim in hasStableIds.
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
		// Recycled headers are not re-inflated; fillGroupView resets their title and listener for
		// the new position.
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
		View view = View.inflate(mContext, R.layout.select_organization_group_new, null);
		return view;
	}
	
	/**
	 * 设置群组是否选择
	 * @param groupPosition
	 * @param f
	 */
	public void setGroupSelected(int groupPosition,boolean f){
		// Sets only the stored flag; the toggle text changes on the next bind and members'
		// isChecked stays as it was.
		groupSelected.put(groupPosition, f);
	}
	
	/**
	 * 获取群组的群组成员
	 * @return List<PersonInfo>
	 */
	public List<PersonInfo> getGroupChilds(int groupPosition){
		// Hands out the live inner list, so edits to it alter the adapter's data.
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
		if(isMultipleSelected){//是否全选填充
			Boolean f = groupSelected.get(groupPosition);
			if(f){
				selectAll_tv.setText("取消全选");
			}else{
				selectAll_tv.setText("全选");
			}
		}else{
			selectAll_tv.setVisibility(View.GONE);
		}
		
		// A new listener is set on each bind, capturing the position being bound, so a reused
		// header works on its current group.
		selectAll_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PersonInfo> mpersons = mPersonList.get(groupPosition);
				Boolean f = groupSelected.get(groupPosition);
				// When the group was marked, unmark it and clear isChecked on every member;
				// otherwise mark it and set isChecked on every member. The toggle text is switched
				// immediately.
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
				// Called in both directions with the full member list; the receiver reads
				// isChecked to know which. Row check marks follow selectedUsers, so they change
				// only when that list is updated.
				if(onAllGroupUsersSelectedListener != null){
					onAllGroupUsersSelectedListener.onAllGroupUsersSelected(mpersons);
				}
			}
		});
		
		String groupName = getGroup(groupPosition).getGroupName();
		// The title is the bare group name, with no member or online counts.
		textView.setText(groupName);		
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Only rows inflated here carry a PersonHolder tag, which fillChildView casts without
		// checking.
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
		// selectedUsers is used below without a null check, so it must be set before any member
		// row is drawn; membership is tested by user id.
		PersonInfo info = getChild(groupPosition, childPosition);
		holder.tv_person_name.setText(info.getUserName());
		holder.tv_person_role.setText(info.getRoleName());
		// A non-blank path is extended with ".90.png", e.g. "u/7" loads HTTP_BASE + "u/7.90.png";
		// a null or whitespace-only path shows defaultAvator instead.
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
		// Clearing the icon first means members with a sex other than 1 or 2 show none on a reused
		// row.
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
	 * Sex 2 picks the woman placeholder, 1 the man placeholder, and other values the neutral one,
	 * used for empty URIs and failed loads. Images load from HTTP_BASE plus the uri and are cached
	 * in memory and on disk.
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
		// Gives back the very list passed to setSelectedUsers.
		return selectedUsers;
	}

	public void setSelectedUsers(List<Integer> selectedUsers) {
		// Kept by reference, so the caller's later edits appear in check marks on the next bind.
		this.selectedUsers = selectedUsers;
	}
}
