/*
 * A Fragment that shows one labelled field of chosen people for a single role and lets the user
 * change them through SelectUserActivity. Its arguments supply the label, the role and an optional
 * starting list. onCreateView builds the views and calls notifyDataSetChanged, which shows the
 * first name plus a count. Either the pen icon or the add icon starts the picker with the current
 * ids preselected. When the picker returns RESULT_OK, the list is replaced and the hosting
 * Activity, which must implement OnUsersChangeListener, is told.
 */
package com.cms.activity.community_versign.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.adapter.PersonInfo;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.List;

public class AssembleyIssuedUsersFragment extends Fragment {
	private String fieldLabel;
	private Activity context;
	private RequestUserRole requestUserRole;
	private ImageView add_user_iv;
	private ImageView ivPen;
	private TextView worktask_users_tv;
	private TextView tvPeopleNum;
	/**
	 * onActivityResult clears and refills this list in place, so a list handed out by getUsers
	 * also sees later picks. setUsers replaces the reference instead.
	 */
	private ArrayList<PersonInfo> users = new ArrayList<PersonInfo>();
	/**
	 * Request code that onActivityResult matches to recognise the picker's reply.
	 */
	private int intent_to_selected_users = 1010;
	private TextView task_user_field_Label;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		fieldLabel = args.getString("labelName");
		// The arguments must carry requestUserRole, because onCreateView and the click handlers
		// use it without a null check.
		requestUserRole = (RequestUserRole) args.getSerializable("requestUserRole");
		List<PersonInfo> tusers = (List<PersonInfo>) args.getSerializable("defaultUsers");
		// Seeds the list from the defaults only while it is still empty, so existing entries are
		// not doubled.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_request_issued_users, null);

		task_user_field_Label = (TextView) view.findViewById(R.id.task_user_field_Label);
		task_user_field_Label.setText(fieldLabel);
		Drawable right = getResources().getDrawable(R.drawable.xing);
		// The BEIREQUESTUSER and PARTICIPANT_USER roles get the xing drawable at the label's
		// right. setCompoundDrawables needs explicit bounds, hence the setBounds call with the
		// intrinsic size.
		if (requestUserRole.equals(RequestUserRole.BEIREQUESTUSER) || requestUserRole.equals(RequestUserRole.PARTICIPANT_USER)) {

			right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
			task_user_field_Label.setCompoundDrawables(null, null, right, null);
		} else {
			task_user_field_Label.setCompoundDrawables(null, null, null, null);
			// Other roles show no drawable but are padded by its width, so the label text takes
			// the same room in both cases.
			task_user_field_Label.setPadding(0, 0, right.getIntrinsicWidth(), 0);
		}
		add_user_iv = (ImageView) view.findViewById(R.id.add_user_iv);
		worktask_users_tv = (TextView) view.findViewById(R.id.worktask_users_tv);
		tvPeopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
		ivPen = (ImageView) view.findViewById(R.id.ivPen);
		// Runs after the views are found, because notifyDataSetChanged does nothing while
		// worktask_users_tv is still null.
		notifyDataSetChanged();
		initEvent();
		return view;
	}

	private void initEvent() {
		add_user_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectUserActivity(requestUserRole);
			}
		});
		ivPen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectUserActivity(requestUserRole);
			}
		});
	}

	public ArrayList<PersonInfo> getUsers() {
		return users;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later picks clear and refill that same
	 * list.
	 */
	public void setUsers(ArrayList<PersonInfo> users) {
		this.users = users;

		notifyDataSetChanged();
	}

	/**
	 * With one or more users, the pen icon's parent is shown and the add icon's parent is hidden;
	 * with none, the reverse happens. Called before onCreateView, it does nothing.
	 */
	public void notifyDataSetChanged() {
		if (worktask_users_tv != null) {
			worktask_users_tv.setText(getTextViewDisplayInfos());
			if (users != null && users.size() > 0 && add_user_iv != null) {
				((View) ivPen.getParent()).setVisibility(View.VISIBLE);
				((View) add_user_iv.getParent()).setVisibility(View.GONE);
			} else {
				((View) ivPen.getParent()).setVisibility(View.GONE);
				((View) add_user_iv.getParent()).setVisibility(View.VISIBLE);
				if (add_user_iv != null) {
					add_user_iv.setBackgroundResource(R.drawable.add_people_selector);
				}
			}
		}
	}

	/**
	 * Passes the comma-joined ids of the current users as the preselection. Multiple selection is
	 * on by default and is switched off for BEIREQUESTUSER and HOST_USER. Each role sets its own
	 * title and user level.
	 */
	private void showSelectUserActivity(RequestUserRole role) {
		String[] usersinfos = getUserInfos();

		String userIds = null;
		if (usersinfos != null) {
			// getUserInfos never returns null, so userIds is at least the empty string when no one
			// is chosen.
			userIds = usersinfos[0];
		}

		Intent intent = new Intent(context, SelectUserActivity.class);
		intent.putExtra("ARGUMENTS_USER_IDS", userIds); // 已选中的用户
		intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);

		if (role.equals(RequestUserRole.BEIREQUESTUSER)) {
			intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择被请示人");
			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
		} else if (role.equals(RequestUserRole.JOINEQUESTUSER)) {
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择共同被请示人");
			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
		} else if (role.equals(RequestUserRole.REPORTEQUESTUSER)) {
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择请示抄报人");
			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Parent.toInteger());
		} else if (role.equals(RequestUserRole.INFOCOPYEQUESTUSER)) {
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择请示抄送人");
			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.SameAndChild.toInteger());
		} else if (role.equals(RequestUserRole.PARTICIPANT_USER)) {
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择参与者");
			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		}
		else if(role.equals(RequestUserRole.HOST_USER))
		{
			intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择主持人");
			intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
			intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.All.toInteger());
		}
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// under intent_to_selected_users.
		startActivityForResult(intent, intent_to_selected_users);
		context.overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (intent_to_selected_users == requestCode) {
				// The picker's result replaces the whole list rather than merging with it.
				// Afterwards the host Activity is cast to OnUsersChangeListener and notified.
				List<PersonInfo> persons = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");

				users.clear();
				users.addAll(persons);
				notifyDataSetChanged();
				((OnUsersChangeListener) context).onUsersChange();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Returns two parallel strings: the ids and the names, each joined by commas. For example,
	 * users 5 "A" and 9 "B" give {"5,9", "A,B"}. With no users, both strings are empty.
	 */
	private String[] getUserInfos() {
		StringBuilder sb = new StringBuilder();
		StringBuilder nsb = new StringBuilder();
		for (PersonInfo person : users) {
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
		}

		// Both builders gain one trailing comma per user, so both drop exactly one character
		// whenever any user was added.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
			nsb.setLength(nsb.length() - 1);
		}

		String[] infos = new String[] { sb.toString(), nsb.toString() };
		return infos;
	}

	/**
	 * Returns the first user's name and, as a side effect, sets tvPeopleNum. Three users give the
	 * first name and "等3人". One user hides the count, and no users hides it and returns the empty
	 * string.
	 */
	private String getTextViewDisplayInfos() {
		String userTip = "";
		if (users != null && users.size() > 0) {
			userTip = users.get(0).getUserName();
			if (users.size() > 1) {
				tvPeopleNum.setVisibility(View.VISIBLE);
				tvPeopleNum.setText("等" + users.size() + "人");
			} else {
				tvPeopleNum.setVisibility(View.GONE);
			}
		}
		else {
			tvPeopleNum.setVisibility(View.GONE);
		}

		return userTip;
	}

	/**
	 * The hosting Activity must implement this, since onActivityResult casts context to it after
	 * each accepted pick.
	 */
	public interface OnUsersChangeListener {
		public void onUsersChange();
	}
}
