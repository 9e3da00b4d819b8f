/*
 * Backs a sticky-header list of people to pick as SMS recipients. setList keeps the full list in
 * sourceList, and filter shows a keyword subset of it without changing it. Selection lives in
 * selectedUsers keyed by user id. Checkbox clicks, row clicks, selectAll and selectedUser change
 * it and call notifyDataSetChanged, so fillView re-reads each row's checked state from the map.
 * Headers group rows by role name through getHeaderId.
 */
package com.cms.activity.smss;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.stickylistview.StickyListHeadersAdapter;
import com.cms.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsSelectUserAdapter extends
		BaseAdapter<PersonInfo, SmsSelectUserAdapter.AtHolder> implements
		StickyListHeadersAdapter {
	private Drawable defaultAvator = null;
	private int imageSize = 64;
	private Map<Integer, PersonInfo> selectedUsers = new HashMap<Integer, PersonInfo>();

	public SmsSelectUserAdapter(FragmentActivity context) {
		super(context);
	}

	/**
	 * The caller's list object, not a copy; filter, getPersonList and selectAll read it.
	 */
	private List<PersonInfo> sourceList;

	public void setList(List<PersonInfo> list) {
		sourceList = list;
		// Sets a process-wide system property, so it stays in effect for all code in the process
		// after this call.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		boolean f = false;
		// 存在角色为空的人员时，按角色拼音排序
		for (PersonInfo u : list) {
			if (Util.isNullOrEmpty(u.getRoleName())) {
				f = true;
				break;
			}
		}
		// Sorts the caller's list in place, since sourceList is that same object.
		if (f)
			Collections.sort(sourceList, new AtUserNameComparator());

		super.setList(sourceList);
	}

	/**
	 * Appends without sorting or calling notifyDataSetChanged, so the caller must refresh the
	 * view.
	 */
	public void addAll(List<PersonInfo> collection) {
		if (sourceList == null) {
			sourceList = new ArrayList<PersonInfo>();
		}
		sourceList.addAll(collection);
		mList.addAll(collection);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.fragment_select_users_item, null);
		AtHolder holder = new AtHolder();
		holder.iv_avator = (ImageView) view.findViewById(R.id.iv_avator);
		holder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		holder.sel_cb = (CheckBox) view.findViewById(R.id.sel_cb);
		holder.rootView = view;
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final AtHolder holder, final PersonInfo info, int position) {

		// Sex value 2 picks sex_woman_default, 1 picks sex_man_default, and any other value
		// sex_null.
		if (info.getSex() == 2) {
			defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_woman_default);
		} else if (info.getSex() == 1) {
			defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_man_default);
		} else {
			defaultAvator = mContext.getResources().getDrawable(R.drawable.sex_null);
		}
		if (!Util.isNullOrEmpty(info.getAvator())) {
			// The avatar name gets the ".90.png" suffix before loading; the default drawable is
			// shown only when the avatar is empty.
			loadUserImageHeader(info.getAvator() + ".90.png", holder.iv_avator, info.getSex());
		} else {
			holder.iv_avator.setImageDrawable(defaultAvator);
		}

		holder.tv_user_name.setText(info.getUserName());
		// The checkbox listener reads the box after it has toggled, while the row listener below
		// toggles on map membership; both refresh the list.
		holder.sel_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (holder.sel_cb.isChecked()) {
					selectedUsers.put(info.getUserId(), info);
				} else {
					selectedUsers.remove(Integer.valueOf(info.getUserId()));
				}
				SmsSelectUserAdapter.this.notifyDataSetChanged();
			}
		});

		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (selectedUsers.containsKey(info.getUserId())) {
					selectedUsers.remove(Integer.valueOf(info.getUserId()));
				} else {
					selectedUsers.put(info.getUserId(), info);
				}
				SmsSelectUserAdapter.this.notifyDataSetChanged();
			}
		});
		// Cleared first so the box always follows the map.
		holder.sel_cb.setChecked(false);
		if (selectedUsers.containsKey(info.getUserId())) {
			holder.sel_cb.setChecked(true);
		}
	}

	/**
	 * The live map, so changes made by the caller alter the adapter's selection.
	 */
	public Map<Integer, PersonInfo> getSelectedUsers() {
		return selectedUsers;
	}

	/**
	 * Merges into the current selection without clearing it or refreshing the list.
	 */
	public void setSelectedUsers(List<PersonInfo> selectedUsers) {
		if (selectedUsers != null) {
			for (PersonInfo p : selectedUsers) {
				this.selectedUsers.put(p.getUserId(), p);
			}
		}
	}

	/**
	 * Selecting all uses sourceList, so rows hidden by the current filter are selected too;
	 * deselecting clears every entry, preselected ones included.
	 */
	public void selectAll(boolean isSelected) {
		if (isSelected) {
			for (PersonInfo info : sourceList) {
				this.selectedUsers.put(info.getUserId(), info);
			}
		} else {
			this.selectedUsers.clear();
		}
		this.notifyDataSetChanged();
	}

	public void selectedUser(PersonInfo info) {
		if (this.selectedUsers != null) {
			if (this.selectedUsers.containsKey(info.getUserId())) {
				this.selectedUsers.remove(Integer.valueOf(info.getUserId()));
			} else {
				this.selectedUsers.put(info.getUserId(), info);
			}
			this.notifyDataSetChanged();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_sticky_header, null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_header));
			TextView holder = (TextView) convertView.findViewById(R.id.listview_sticky_header_textview);
			convertView.setTag(holder);
		}
		if (!Util.isNullOrEmpty(getItem(position).getRoleName())) {
			((TextView) convertView.getTag()).setText(getItem(position).getRoleName());
		} else {
			((TextView) convertView.getTag()).setText("");
		}

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Equal role names give equal ids and share one header; a null role name gives 0.
		return getItem(position).getRoleName() == null ? 0 : getItem(position).getRoleName().hashCode();
	}

	/**
	 * sourceList stays whole, so each new keyword searches everyone.
	 */
	public void filter(String keyword) {
		super.setList(getPersonList(keyword));
		notifyDataSetChanged();
	}

	public List<PersonInfo> getPersonList(String keyword) {
		List<PersonInfo> list = new ArrayList<PersonInfo>();
		// A blank or all-space keyword returns sourceList itself.
		if (keyword.trim().equals("")) {
			list = sourceList;
		} else {
			for (PersonInfo person : sourceList) {
				// && binds tighter than ||, so either a name match or a pinyin match counts;
				// matching is case-sensitive, e.g. "zh" matches "zhangsan" but "ZH" does not.
				if (person.getUserName() != null && person.getUserName().contains(keyword) || person.getPinYin() != null && person.getPinYin().contains(keyword)) {
					list.add(person);
				}
			}
		}
		return list;
	}

	class AtHolder {
		CheckBox sel_cb;
		ImageView iv_avator;
		TextView tv_user_name;
		View rootView;
	}

	/**
	 * A null role pinyin sorts before a non-null one, e.g. null, "js", "xs"; two nulls or a null
	 * person compare as equal.
	 */
	public static class AtUserNameComparator implements Comparator<PersonInfo> {
		@Override
		public int compare(PersonInfo lhs, PersonInfo rhs) {
			// 只针对角色排序
			if (lhs != null && rhs != null) {
				String lhsPy = lhs.getRoleNamePinYin();
				String rhsPy = rhs.getRoleNamePinYin();
				if (lhsPy != null && rhsPy != null) {
					return lhsPy.compareTo(rhsPy);
				} else if (lhsPy == null && rhsPy != null) {
					return -1;
				} else if (lhsPy != null && rhsPy == null) {
					return 1;
				}
			}
			return 0;
		}
	}
}
