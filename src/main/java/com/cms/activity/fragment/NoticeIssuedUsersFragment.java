/*
 * Shows a labelled field for picking the people to notify, and lets the user change them with a
 * multi-select person picker. The text shows the first chosen name, plus a "等N人" count when there
 * is more than one. onCreate seeds the label, role, module id and default users from the
 * arguments. onCreateView binds the views and calls notifyDataSetChanged, which shows the add icon
 * for an empty list and the pen for a non-empty one. Either icon starts SelectUserNewActivity with
 * the current ids and the ids to exclude. onActivityResult replaces the list with the returned
 * persons, refreshes the view and reports the change to the host activity.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserNewActivity;
import com.cms.adapter.PersonInfo;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeIssuedUsersFragment extends Fragment {
	/**
	 * The host activity must implement this, because onActivityResult casts the attached activity
	 * to it without a check and a host without it throws ClassCastException.
	 */
	public interface OnUsersChangeListener {
		void onUsersChange(TaskUserRole role, List<PersonInfo> users);
	}

	private int moduleid;// 模块id
	private TaskUserRole taskUserRole;
	private String fieldLabel;
	private Activity context;
	private TextView task_user_field_Label;
	private TextView worktask_users_tv;
	private TextView tvPeopleNum;
	private ImageView add_user_iv,// 添加人员
			ivPen;// 编辑铅笔
	/**
	 * Read when the view is built and on each refresh, so calling setEditable before onCreateView
	 * is what keeps the pen hidden from the start.
	 */
	private boolean editable = true;// 是否可编辑
	/**
	 * Reused buffer that getExceptUsersInfos clears and refills on every call, so earlier contents
	 * never carry over.
	 */
	private ArrayList<PersonInfo> mExceptUsers = new ArrayList<PersonInfo>();
	private List<PersonInfo> users = new ArrayList<PersonInfo>();
	/**
	 * Request code that onActivityResult must see before it accepts a picker result.
	 */
	private int intent_to_selected_users = 1010;// 跳转到选择人员

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments must be set before creation; a missing Bundle would fail on the first
		// getString.
		Bundle b = getArguments();
		fieldLabel = b.getString("labelName");
		taskUserRole = (TaskUserRole) b.getSerializable("taskUserRole");
		moduleid = b.getInt("moduleid", 0);
		List<PersonInfo> tusers = (List<PersonInfo>) b
				.getSerializable("defaultUsers");
		// Defaults are added only into an empty list, so a list already filled, for example by
		// setUsers before onCreate, is kept as is.
		if (tusers != null && users.size() == 0) {
			users.addAll(tusers);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_worktask_issued_users,
				null);
		task_user_field_Label = (TextView) view
				.findViewById(R.id.task_user_field_Label);
		task_user_field_Label.setText(fieldLabel);
		// Strips any compound drawables that the layout puts on the label.
		task_user_field_Label.setCompoundDrawables(null, null, null, null);
		add_user_iv = (ImageView) view.findViewById(R.id.add_user_iv);
		ivPen = (ImageView) view.findViewById(R.id.ivPen);
		// The pen's parent container is hidden, not just the icon; notifyDataSetChanged toggles
		// the same parents.
		if (!editable) {
			((View) ivPen.getParent()).setVisibility(View.GONE);
		}
		worktask_users_tv = (TextView) view
				.findViewById(R.id.worktask_users_tv);
		tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
		// Renders the users from the arguments or setUsers as soon as the views exist.
		notifyDataSetChanged();
		initEvent();
		return view;
	}

	/**
	 * Both icons open the same picker; only one of them is visible at a time, depending on whether
	 * the list is empty.
	 */
	private void initEvent() {
		add_user_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectUserActivity();
			}
		});
		ivPen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectUserActivity();
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Returns the live list, which onActivityResult later clears and refills in place.
	 */
	public List<PersonInfo> getUsers() {
		return users;
	}

	/**
	 * Keeps the caller's list by reference, so later picker results clear and refill that same
	 * list.
	 */
	public void setUsers(List<PersonInfo> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Refreshes only once the views are bound. For example, with three users the text shows the
	 * first name and "等3人", the add icon is hidden and the pen shown if editable; with none, the
	 * pen is hidden and the add icon shown.
	 */
	public void notifyDataSetChanged() {
		if (worktask_users_tv != null) {
			worktask_users_tv.setText(getTextViewDisplayInfos());
		}
		if (users != null && users.size() > 0 && add_user_iv != null) {
			if (editable) {
				((View) ivPen.getParent()).setVisibility(View.VISIBLE);
			}
			((View) add_user_iv.getParent()).setVisibility(View.GONE);
		} else if (add_user_iv != null) {
			((View) ivPen.getParent()).setVisibility(View.GONE);
			((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
			if (add_user_iv != null) {
				add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
			}
		}
	}

	private void showSelectUserActivity() {
		// Index 0 holds the comma-joined ids and index 1 the names; only the ids are passed to the
		// picker.
		String[] usersinfos = getUserInfos();
		String userIds = null;
		if (usersinfos != null) {
			userIds = usersinfos[0];
		}
		// The exclusion ids always end with the logged-in user's id, so the picker gets that id
		// even when no one else is excluded.
		String[] exceptUsersinfos = getExceptUsersInfos();
		String exceptUserIds = null;
		if (exceptUsersinfos != null) {
			exceptUserIds = exceptUsersinfos[0];
		}
		Intent intent = new Intent(context, SelectUserNewActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS", userIds);
		intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUserIds);
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
		intent.putExtra("moduleId", moduleid);
		intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择被通知人");
		intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());

		startActivityForResult(intent, intent_to_selected_users);
		context.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_of_left_half);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled picker or another request code leaves the list unchanged and goes straight
		// to the superclass.
		if (resultCode == Activity.RESULT_OK
				&& intent_to_selected_users == requestCode) {
			List<PersonInfo> persons = intent
					.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			// Removes from the list returned by WorkTaskIssuedUsers each entry whose id matches a
			// user held here, then appends the new picks. It walks backwards so each removal does
			// not shift the indices still to be visited.
			ArrayList<PersonInfo> exceptUsers = WorkTaskIssuedUsers.getInstance()
					.getAllSelectUsers();
			for (int i = exceptUsers.size() - 1; i >= 0; i--) {
				PersonInfo exceptPerson = exceptUsers.get(i);
				for (PersonInfo user : users) {
					if (exceptPerson.getUserId() == user.getUserId()) {
						exceptUsers.remove(i);
					}
				}
			}
			exceptUsers.addAll(persons);
			// Clears and refills in place rather than reassigning, so anyone holding the list from
			// getUsers sees the new picks.
			users.clear();
			users.addAll(persons);
			notifyDataSetChanged();
			((OnUsersChangeListener) context).onUsersChange(taskUserRole,
					persons);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Joins ids and names with commas, trimming the trailing comma only when something was added;
	 * users 5 "A" and 8 "B" give {"5,8", "A,B"}, and an empty list gives two empty strings.
	 */
	private String[] getUserInfos() {
		StringBuilder sb = new StringBuilder();
		StringBuilder nsb = new StringBuilder();
		for (PersonInfo person : users) {
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
			nsb.setLength(nsb.length() - 1);
		}
		String[] ss = { sb.toString(), nsb.toString() };
		return ss;
	}

	// 获取需排除的人员id（包含当前用户）
	private String[] getExceptUsersInfos() {
		// Filters a copy of the shared selection, removing anyone already chosen here, so this
		// step does not change WorkTaskIssuedUsers' list.
		mExceptUsers.clear();
		mExceptUsers.addAll(WorkTaskIssuedUsers.getInstance().getAllSelectUsers());
		for (int i = mExceptUsers.size() - 1; i >= 0; i--) {
			PersonInfo exceptPerson = mExceptUsers.get(i);
			for (PersonInfo user : users) {
				if (exceptPerson.getUserId() == user.getUserId()) {
					mExceptUsers.remove(i);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		StringBuilder nsb = new StringBuilder();
		for (PersonInfo person : mExceptUsers) {
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
		}
		// The current user's id is appended last without a comma: excluded ids 3 and 4 with user 9
		// give "3,4,9", and no excluded users give "9".
		int iUserId = XmppManager.getInstance().getUserId();

		sb.append(iUserId);
		if (sb.length() > 0) {

			nsb.setLength(sb.length() - 1);
		}
		String[] ss = { sb.toString(), nsb.toString() };
		return ss;
	}

	/**
	 * Besides returning the first user's name (empty string when there are none), this sets the
	 * count label's visibility and text, so it needs tvPeopleNum bound by onCreateView.
	 */
	private String getTextViewDisplayInfos() {
		String userTip = "";
		if (users != null && users.size() > 0) {
			String firstUserName = users.get(0).getUserName();
			userTip = firstUserName;
			if (users.size() > 1) {
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等" + users.size() + "人");
			} else {
				tvPeopleNum.setVisibility(View.GONE);
			}
		} else {
			tvPeopleNum.setVisibility(View.GONE);
		}
		return userTip;
	}
}
