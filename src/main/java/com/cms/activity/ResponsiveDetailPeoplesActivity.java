/*
 * Shows the users attached to a record and lets an audit-role user replace that list through a
 * user picker. onCreate reads the current user id, the record, a role and an optional preselected
 * user list, builds the header and list, and fills the adapter. Picking users rebuilds the
 * adapter's list from the picker result. Pressing back first packs the adapter's list, a display
 * name and a count into the activity result, then finishes.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cms.adapter.PersonInfo;
import com.cms.adapter.ResponsiveUserDetailAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.db.model.enums.UserLevel;

import java.util.ArrayList;
import java.util.List;

public class ResponsiveDetailPeoplesActivity  extends BaseFragmentActivity
{
	public static final String MOS_PARAMS_RESPONSIVE_INFO = "MOS_PARAMS_RESPONSIVE_INFO";
	public static final String MOS_PARAMS_SELF_USERID = "MOS_PARAMS_SELF_USERID";
	public static final String MOS_PARAMS_RESPONSIVE_USERROLE = "MOS_PARAMS_RESPONSIVE_USERROLE";

	public static final String MOS_REFRESH_RESPONSIVE_INFO = "MOS_REFRESH_RESPONSIVE_INFO";
	public static final String MOS_RESULT_RESPONSIVE_INFO = "MOS_RESULT_RESPONSIVE_USERLIST";

	private UIHeaderBarView mHeader;
	private ListView mPeopleListView;
	
	private ResponsiveUserDetailAdapter mAdapter;
	/**
	 * Users passed in under "selectedUsers"; when absent, the adapter keeps whatever list it
	 * starts with.
	 */
	private List<ResponsiveUserInfoImpl> selectedUsers;
	
	private int iUserId;
	private ResponsiveInfoImpl mResponsiveInfoImpl;
	private ResponsiveUserRole mResponsiveUserRole;

	@Override
	public void onBackPressed()
	{
		mHeader.getButtonPrev().performClick();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktask_show_users);

		Intent intent = getIntent();
		// Defaults to 0 when the caller passes no user id.
		iUserId = intent.getIntExtra(MOS_PARAMS_SELF_USERID, 0);
		mResponsiveInfoImpl = (ResponsiveInfoImpl) intent.getSerializableExtra(MOS_PARAMS_RESPONSIVE_INFO);
		mResponsiveUserRole = (ResponsiveUserRole) intent.getSerializableExtra(MOS_PARAMS_RESPONSIVE_USERROLE);
		
		// selected users
		@SuppressWarnings("unchecked")
		ArrayList<ResponsiveUserInfoImpl> userInfos = (ArrayList<ResponsiveUserInfoImpl>) intent.getSerializableExtra("selectedUsers");
		selectedUsers = userInfos;

		initContexts();
		initEvents();
		
		if (selectedUsers != null)
		{
			mAdapter.setList(selectedUsers);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initContexts()
	{
		String role = getResources().getString(R.string.str_worktask_taskdetail_task_copior);
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(role);

		// The flag becomes true only when the current user id appears among the record's audit
		// users; a null audit list leaves the add button hidden.
		boolean f = false;
		List<ResponsiveUserInfoImpl> auditRoleUsers = mResponsiveInfoImpl.getUsers(ResponsiveUserRole.AUDITUSER);
		if (auditRoleUsers != null)
		{
			for (ResponsiveUserInfoImpl info : auditRoleUsers)
			{
				if (info.getUserid() == iUserId)
				{
					f = true;
					break;
				}
			}
		}
		if (f)
		{
			// Only audit-role users get the add button
			mHeader.getButtonNext().setVisibility(View.VISIBLE);
		}
		else
		{
			mHeader.getButtonNext().setVisibility(View.GONE);
		}

		mAdapter = new ResponsiveUserDetailAdapter(this);
		mPeopleListView = (ListView) findViewById(R.id.listview_worktask_peoples);
		mPeopleListView.setAdapter(mAdapter);
	}

	private void initEvents()
	{
		mHeader.getButtonPrev().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The result is set before finish() so the caller receives the current list.
				setCurrentPageValues();
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});

		mHeader.getButtonNext().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ResponsiveDetailPeoplesActivity.this, SelectUserNewActivity.class);
				// Current ids go to the picker as a comma-separated string, restricted to the
				// Child user level.
				intent.putExtra("ARGUMENTS_USER_IDS", getUserIds());
				intent.putExtra("ARGUMENTS_USER_LEVEL", UserLevel.Child.toInteger());
				startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == SelectUserActivity.INTENT_SELECT_USER)
		{
			if (resultCode == RESULT_OK)
			{
				ArrayList<PersonInfo> personInfos = data
						.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				if (personInfos != null)
				{
					// Each picked person becomes a new entry with avatar, id and name only; the
					// adapter list is replaced wholesale, and a null result list leaves it
					// unchanged.
					List<ResponsiveUserInfoImpl> newSelectedUsers = new ArrayList<ResponsiveUserInfoImpl>();
					for (PersonInfo user : personInfos)
					{
						ResponsiveUserInfoImpl np = new ResponsiveUserInfoImpl();
						np.setAvatar(user.getAvator());
						np.setUserid(user.getUserId());
						np.setUsername(user.getUserName());
						newSelectedUsers.add(np);
					}

					mAdapter.setList(newSelectedUsers);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns the edited list plus a display name and count for the caller's summary.
	 */
	private void setCurrentPageValues()
	{
		StringBuffer sb = new StringBuffer();
		int count = generateUser(sb);
		Intent i = new Intent();
		i.putExtra("selectedUsers", (ArrayList<ResponsiveUserInfoImpl>) (mAdapter.getList()));
		i.putExtra("userName", sb.toString());
		i.putExtra("userCount", count);

		setResult(RESULT_OK, i);
	}

	/**
	 * Writes a display name into sb and returns the user count. The current user's own name wins
	 * if present; otherwise the first user's name is kept, with a fixed fallback string when no
	 * name results. For ids [7, 9] and self 9, the first pass writes user 7's name, the second
	 * resets it to user 9's and stops, returning 2. A null list returns 0 and leaves sb empty.
	 */
	private int generateUser(StringBuffer sb)
	{
		List<ResponsiveUserInfoImpl> users = mAdapter.getList();
		ResponsiveUserInfoImpl currentPageAvaterUser = null;
		if (users != null)
		{
			int seq = 0;
			for (ResponsiveUserInfoImpl user : users)
			{
				if (seq == 0)
				{
					currentPageAvaterUser = user;
					seq++;
				}

				if (user.getUserid() == iUserId)
				{
					sb.setLength(0);
					sb.append(user.getUsername());
					break;
				}

				if (sb.length() == 0)
				{
					sb.append(currentPageAvaterUser != null ? currentPageAvaterUser.getUsername() : "");
				}
			}

			if (sb.length() <= 0)
			{
				sb.append("无");
			}

			return users.size();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Joins user ids with commas, so ids 7 and 9 give "7,9"; an empty list gives an empty string
	 * and a null list gives null.
	 */
	private String getUserIds()
	{
		List<ResponsiveUserInfoImpl> users = mAdapter.getList();
		if (users == null)
		{
			return null;
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			int size = users.size();
			for (int i = 0; i < size; i++)
			{
				sb.append(users.get(i).getUserid());
				if (i < size - 1)
					sb.append(",");
			}

			return sb.toString();
		}
	}
}
