/*
 * Shows and edits the people who hold one role on a help request, and hands the edited list back
 * to the screen that opened it. The request, the role and an optional preselected list arrive as
 * intent extras. The header's next button opens SelectUserNewActivity, and the people picked there
 * are merged into selectedUsers in onActivityResult. If the current user may save and the list
 * differs from the stored one, a SeekHelpDetailTask is started after a short delay. A broadcast
 * updates one listed user's state and dates in place. Going back returns the list, the first name
 * and the count through setResult.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.utils.detailtask.SeekHelpDetailTask;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SeekHelpUserAdapter;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.ThreadUtils;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeekHelpDetailPersonsActivity extends BaseFragmentActivity {

	private SeekHelpInfoImpl helpInfoImpl;
	private UIHeaderBarView mHeader;
	private SeekHelpUserRole helpUserRole;
	private int iUserId;
	private SeekHelpUserAdapter askUserAdapter;
	private ListView userlistview_lv;
	private Context mContext;
	private BroadcastReceiver mRefreshReceiver;
	private SeekHelpDetailTask seekHelpDetailTask;
	/**
	 * The list the adapter displays; onActivityResult clears and refills this same object in
	 * place.
	 */
	private List<SeekHelpUserInfoImpl> selectedUsers;
	/**
	 * Finish date of the first initially selected user; it is copied onto people newly added from
	 * the picker. It stays "" when the list starts empty.
	 */
	private String finishdata = "";
	/**
	 * Comma-style id string from the server's "result" field, filled asynchronously by
	 * getUserIds(); it stays "" until a reply arrives, and then the picker gets no "userIds"
	 * extra.
	 */
	private String userIds = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekhelp_detail_people);
		mContext = this;
		// The current user's id; it is compared against every role list to decide rights.
		iUserId = XmppManager.getInstance().getUserId();

		Intent i = getIntent();
		helpInfoImpl = (SeekHelpInfoImpl) i
				.getSerializableExtra("helpInfoImpl");
		helpUserRole = (SeekHelpUserRole) i
				.getSerializableExtra("helpUserRole");
		selectedUsers = (List<SeekHelpUserInfoImpl>) i
				.getSerializableExtra("selectedUsers");
		// With no preselected list, the request's stored users for this role are copied into a
		// fresh list, so helpInfoImpl and helpUserRole must both be present in the intent.
		if (selectedUsers == null) {
			selectedUsers = new ArrayList<SeekHelpUserInfoImpl>();
			List<SeekHelpUserInfoImpl> helpUsers = helpInfoImpl
					.getHelpUser(helpUserRole.getValue());
			if (helpUsers != null) {
				selectedUsers.addAll(helpUsers);
			}
		}

		// Only the first user's finish date is kept; an empty list leaves finishdata as "".
		if (selectedUsers != null && selectedUsers.size() > 0) {
			finishdata = selectedUsers.get(0).finishdate;
		}
		// initView must run before initEvent, because initEvent uses mHeader and the receiver
		// reads askUserAdapter.
		initView();
		initEvent();
		if(canGetUsersIds()) {
			getUserIds();
		}

	}

	/**
	 * Decides the rights shown on this screen. The next button appears when the current user is in
	 * the REQUEST, REPORTOR or Leader list. isCanEdit becomes 1 for REPORTOR or Leader on any
	 * role, and for REQUEST only when the FOR_REQUEST list is edited. A closed request hides the
	 * button again, but isCanEdit keeps its value.
	 */
	public void initView() {
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setTitle(helpUserRole.getName());
		mHeader.setButtonNextVisible(false);
		MainType mainType = MainType.getObj();
		// In the personal community the role name in the title is replaced.
		if (mainType.isPersonalCommmunity()) {
			mHeader.setTitle("参与人");
		}

		List<SeekHelpUserInfoImpl> tempUsers = null;
		// 确认该人员是否可操作
		int isCanEdit = 0;
		tempUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
		if (tempUsers != null) {
			for (SeekHelpUserInfoImpl user : tempUsers) {
				if (user.getUserid() == iUserId) {
					mHeader.setButtonNextVisible(true);
					if (helpUserRole.getValue() == SeekHelpUserRole.FOR_REQUEST.getValue()) {
						isCanEdit = 1;
					}
					break;
				}
			}
		}
		tempUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
		if (tempUsers != null) {
			for (SeekHelpUserInfoImpl user : tempUsers) {
				if (iUserId == user.getUserid()) {
					mHeader.setButtonNextVisible(true);
					isCanEdit = 1;
					break;
				}
			}
		}
		tempUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.Leader.getValue());
		if (tempUsers != null) {
			for (SeekHelpUserInfoImpl user : tempUsers) {
				if (iUserId == user.getUserid()) {
					mHeader.setButtonNextVisible(true);
					isCanEdit = 1;
					break;
				}
			}
		}
		if (helpInfoImpl.getIsClose() == 1) {
			mHeader.setButtonNextVisible(false);
		}
		askUserAdapter = new SeekHelpUserAdapter(this, isCanEdit);
		askUserAdapter.setList(selectedUsers);
		askUserAdapter.setHelpInfoImpl(helpInfoImpl);
		askUserAdapter.setUserRole(helpUserRole);
		userlistview_lv = (ListView) findViewById(R.id.userlistview_lv);
		userlistview_lv.setAdapter(askUserAdapter);
	}

	/**
	 * Posts the request id and the fixed level value to the server and stores the reply's "result"
	 * string. On error userIds is left as it was.
	 */
	private void getUserIds() {
		NetManager netManager = new NetManager(mContext);
		String url = "/AskHelp/GetCanChangePeople";
		HashMap<String, String> map = new HashMap<>();
		map.put("Id", ""+helpInfoImpl.getAskHelpId());
		map.put("level", "7");
		netManager.post("", url, map, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				Log.i("----------",response.body());
				JSONObject jsonObject = JSONObject.parseObject(response.body());
				userIds = jsonObject.getString("result");
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
			}
		});
	}

	/**
	 * 判断是否需要获取管理人员ids
	 */
	private boolean canGetUsersIds() {
		boolean result = false;
		int role = 0;
		Set<Map.Entry<Integer, List<SeekHelpUserInfoImpl>>> set = helpInfoImpl.getHelpUsers().entrySet();
		 Iterator<Map.Entry<Integer, List<SeekHelpUserInfoImpl>>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, List<SeekHelpUserInfoImpl>> entry = it.next();
			List<SeekHelpUserInfoImpl> userInfos = entry.getValue();
			for (SeekHelpUserInfoImpl user : userInfos) {
				if (user.getUserid() == iUserId) {
					role = user.getUserrole();
				}
			}
		}

		if(role == SeekHelpUserRole.REPORTOR.getValue() || role == SeekHelpUserRole.Leader.getValue()) {
			result = true;
		}
	 	return result;
	}

	private void initEvent() {
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				// The result must be set before finish() so the caller receives the edited list.
				setCurrentPageValues();
				finish();
				overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				StringBuilder sb = new StringBuilder();
				// 获取负责人id
				if (selectedUsers != null) {
					for(int i =0;i<selectedUsers.size();i++){
						SeekHelpUserInfoImpl person = selectedUsers.get(i);
						if (person.isLeader){
							sb.append(person.getUserid());
							sb.append(",");
						}
					}
				}
				String reportExceptUserIds = sb.toString();
				if (!reportExceptUserIds.isEmpty()){
					reportExceptUserIds = "," + reportExceptUserIds.substring(0, reportExceptUserIds.length() - 1);
				}


				List<SeekHelpUserInfoImpl> tempUsers = getExceptUsersInfos();
				// getExceptUsersInfos never returns null, so the first part is "" or ids such as
				// "3,4". With leaders 5 and 9 this gives "3,4,5,9", or ",5,9" when no other users
				// are excluded.
				String exceptUserIds = getUserIds(tempUsers) + reportExceptUserIds;
				Intent i = new Intent();
				// Current ids to preselect in the picker; the value is null when the adapter list
				// is empty.
				i.putExtra("ARGUMENTS_USER_IDS",
						getAskUserAdapterUserIds());
				i.putExtra("ARGUMENTS_MULTIPLE_SELECTED", true);
				// When editing FOR_REQUEST, the SeekHelp level is added only if the current user
				// is one of the requesters. Otherwise no level extra is sent for this role.
				if (helpUserRole.getValue() == SeekHelpUserRole.FOR_REQUEST
						.getValue()) {
					List<SeekHelpUserInfoImpl> users = helpInfoImpl
							.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
					boolean isSelf = false;
					if (users != null && users.size() > 0) {
						for (int j = 0; j < users.size(); j++) {
							if (users.get(j).getUserid() == XmppManager
									.getInstance().getUserId()) {
								isSelf = true;
							}
						}
					}
					if (isSelf) {
						i.putExtra("ARGUMENTS_USER_LEVEL",
								UserLevel.SeekHelp.toInteger());					
					}
					i.putExtra("ARGUMENTS_SELECTUSER_TITLE",
							"选择被求助人");
				} else if (helpUserRole.getValue() == SeekHelpUserRole.COPIER
						.getValue()) {
					MainType mainType = MainType.getObj();
					if (mainType.isPersonalCommmunity()) {
						// 个人空间的情况
						i.putExtra("ARGUMENTS_SELECTUSER_TITLE",
								"选择参与人");
						i.putExtra("ARGUMENTS_USER_LEVEL",
								UserLevel.All.toInteger());
					} else {
						// 公司空间情况
						i.putExtra("ARGUMENTS_SELECTUSER_TITLE",
								"选择抄送人");
						i.putExtra("ARGUMENTS_USER_LEVEL",
								UserLevel.All.toInteger());
					}
				} else if (helpUserRole.getValue() == SeekHelpUserRole.REPORTOR.getValue()) {
					i.putExtra("ARGUMENTS_SELECTUSER_TITLE",
							"选择抄报人");
					i.putExtra("ARGUMENTS_USER_LEVEL",
							UserLevel.Parent.toInteger());
					i.putExtra("ARGUMENTS_EXCEPT_USER",
							exceptUserIds);
				}
				if(!TextUtils.isEmpty(userIds)) {
					i.putExtra("userIds",userIds);
				}

				i.setClass(mContext, SelectUserNewActivity.class);
				startActivityForResult(i,
						SelectUserActivity.INTENT_SELECT_USER);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		// 注册广播接收器
		mRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if ("ACTION_REFRESH_Seek_BASEINFO"
						.equals(action)) {
					int state = intent.getIntExtra("state", 0);
					int touserid = intent.getIntExtra("touserid", 0);
					String replyDate = intent.getStringExtra("replyDate");
					String finishDate = intent.getStringExtra("finishDate");

					List<SeekHelpUserInfoImpl> forUsers = askUserAdapter
							.getList();
					if (forUsers != null) {
						for (SeekHelpUserInfoImpl user : forUsers) {
							if (user.getUserid() == touserid) {
								user.askhelpstate = state;
								user.replydate = replyDate;
								user.finishdate = finishDate;
								break;
							}
						}
						askUserAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REFRESH_Seek_BASEINFO");
		registerReceiver(mRefreshReceiver, filter);
	}

	/**
	 * Gathers the FOR_REQUEST and COPIER users, skipping whichever of them is the role being
	 * edited. Here roles are compared as enum constants, not by getValue().
	 */
	private List<SeekHelpUserInfoImpl> getExceptUsersInfos() {
		List<SeekHelpUserInfoImpl> users = new ArrayList<SeekHelpUserInfoImpl>();
		List<SeekHelpUserInfoImpl> tempUsers = new ArrayList<SeekHelpUserInfoImpl>();
		if (helpUserRole != SeekHelpUserRole.FOR_REQUEST) {
			tempUsers = helpInfoImpl
					.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
			if (tempUsers != null) {
				users.addAll(tempUsers);
			}
		}
		if (helpUserRole != SeekHelpUserRole.COPIER) {
			tempUsers = helpInfoImpl.getHelpUser(SeekHelpUserRole.COPIER
					.getValue());
			if (tempUsers != null) {
				users.addAll(tempUsers);
			}
		}
		return users;
	}

	/**
	 * Joins ids with commas and no trailing comma: [3,4] gives "3,4", an empty list gives "", and
	 * null gives null.
	 */
	private String getUserIds(List<SeekHelpUserInfoImpl> users) {
		String result = null;
		if (users == null) {
			result = null;
		} else {
			StringBuilder sb = new StringBuilder();
			int size = users.size();
			for (int i = 0; i < size; i++) {
				sb.append(users.get(i).getUserid());
				if (i < size - 1) {
					sb.append(",");
				}
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * Same joining over the adapter's list, but it returns null instead of "" when the list is
	 * empty.
	 */
	private String getAskUserAdapterUserIds() {
		StringBuffer result = new StringBuffer();
		List<SeekHelpUserInfoImpl> users = askUserAdapter.getList();
		for (SeekHelpUserInfoImpl user : users) {
			result.append(user.getUserid()).append(",");
		}
		if (result.length() > 0) {
			result = result.delete(result.length() - 1, result.length());
			return result.toString();
		} else {
			return null;
		}
	}

	/**
	 * Fills sb with a display name and returns the list size. index never changes, so the loop
	 * always stops at the first user: [Ann, Bob] leaves "Ann" and returns 2. An empty list writes
	 * "无", and a null list returns 0 with sb untouched.
	 */
	private int getAskUserDisplayNames(StringBuffer sb) {
		int index = 0;
		List<SeekHelpUserInfoImpl> users = askUserAdapter.getList();
		if (users != null) {
			for (SeekHelpUserInfoImpl user : users) {
				if (index == 0) {
					sb.setLength(0);
					sb.append(user.getUserName());
					break;
				}
			}
			if (sb.length() <= 0) {
				sb.append("无");
			}
			return users.size();
		} else {
			return 0;
		}
	}

	private void setCurrentPageValues() {
		StringBuffer sb = new StringBuffer();
		int count = getAskUserDisplayNames(sb);

		Intent i = new Intent();
		// The cast needs the adapter's list to be an ArrayList instance.
		i.putExtra("selectedUsers",
				(ArrayList<SeekHelpUserInfoImpl>) askUserAdapter.getList());
		i.putExtra("userName", sb.toString());
		i.putExtra("userCount", count);
		setResult(RESULT_OK, i);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handled for any requestCode.
		if (resultCode == RESULT_OK) {
			ArrayList<PersonInfo> personInfos = data
					.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			if (personInfos != null) {

				// Leaders are kept first, then the picked people follow in picker order. The new
				// list is built before selectedUsers is cleared, because
				// getOldSeekHelpUserInfoImpl searches selectedUsers to reuse existing objects and
				// their state.
				List<SeekHelpUserInfoImpl> newSelectedUsers = new ArrayList<SeekHelpUserInfoImpl>();
				for (SeekHelpUserInfoImpl user : selectedUsers){
					if (user.isLeader){
						newSelectedUsers.add(user);
					}
				}

				for (PersonInfo user : personInfos) {
					SeekHelpUserInfoImpl sUser = getOldSeekHelpUserInfoImpl(user
							.getUserId());
					if (sUser == null) {
						// Only a person not already listed gets a new entry, and it takes the
						// shared finishdata.
						sUser = new SeekHelpUserInfoImpl();
						sUser.setUserid(user.getUserId());
						sUser.setAvator(user.getAvator());
						sUser.setUserName(user.getUserName());
						sUser.finishdate = finishdata;
					}
					newSelectedUsers.add(sUser);
				}
				selectedUsers.clear();
				selectedUsers.addAll(newSelectedUsers);
			}
			askUserAdapter.setList(selectedUsers);
			askUserAdapter.notifyDataSetChanged();
			// 通知
			if (isCanSave(helpUserRole.getValue())) {
				// The save task runs 500 ms later on the header's handler, with the adapter's
				// current list and the fixed argument 4.
				mHeader.postDelayed(new Runnable() {
					@Override
					public void run() {
						seekHelpDetailTask = new SeekHelpDetailTask(SeekHelpDetailPersonsActivity.this, helpInfoImpl,
								helpUserRole.getValue(), askUserAdapter.getList(), 4);
						seekHelpDetailTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
					}
				}, 500);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Linear search of selectedUsers by id; it returns null when there is no match.
	 */
	private SeekHelpUserInfoImpl getOldSeekHelpUserInfoImpl(int userId) {
		SeekHelpUserInfoImpl info = null;
		for (SeekHelpUserInfoImpl u : selectedUsers) {
			if (u.getUserid() == userId) {
				info = u;
				break;
			}
		}
		return info;
	}

	/**
	 * The argument is a role value, as the caller passes helpUserRole.getValue(). It returns false
	 * unless the current user is a requester or a helper. For COPIER, FOR_REQUEST and REPORTOR it
	 * reports a change when the sizes differ or any selected id is missing from the stored list.
	 * Stored [3,4] with selection [3,5] gives true, while [4,3] gives false. An empty stored list
	 * counts as changed only if something is selected. Any other role gives false.
	 */
	public boolean isCanSave(int requestCode) {
		boolean result = false;
		int userRole = -1;
		// This local shadows the field but reads the same source.
		int iUserId = XmppManager.getInstance().getUserId();
		List<SeekHelpUserInfoImpl> users = helpInfoImpl
				.getHelpUser(SeekHelpUserRole.REQUEST.getValue());
		if (users != null) {
			for (SeekHelpUserInfoImpl user : users) {
				if (user.getUserid() == iUserId) {
					userRole = SeekHelpUserRole.REQUEST.getValue();
					break;
				}
			}
		}
		List<SeekHelpUserInfoImpl> forUsers = helpInfoImpl
				.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
		if (forUsers != null) {
			for (SeekHelpUserInfoImpl user : forUsers) {
				if (user.getUserid() == iUserId) {
					userRole = SeekHelpUserRole.FOR_REQUEST.getValue();
					break;
				}
			}
		}
		if (userRole != -1) {
			if (requestCode == SeekHelpUserRole.COPIER.getValue()) {
				List<SeekHelpUserInfoImpl> copierUsers = helpInfoImpl
						.getHelpUser(SeekHelpUserRole.COPIER.getValue());
				if (copierUsers != null && copierUsers.size() > 0) {
					if (selectedUsers == null) {
						selectedUsers = new ArrayList<SeekHelpUserInfoImpl>();
					}
					if (selectedUsers.size() == copierUsers.size()) {
						for (SeekHelpUserInfoImpl user : selectedUsers) {
							if (!isInOldCopiers(user.getUserid(), copierUsers)) {
								result = true;
								break;
							}
						}
					} else {
						result = true;
					}
				} else {
					if (selectedUsers != null && selectedUsers.size() > 0) {
						result = true;
					}
				}
			} else if (requestCode == SeekHelpUserRole.FOR_REQUEST.getValue()) {
				List<SeekHelpUserInfoImpl> reportorUsers = helpInfoImpl
						.getHelpUser(SeekHelpUserRole.FOR_REQUEST.getValue());
				if (reportorUsers != null && reportorUsers.size() > 0) {
					if (selectedUsers == null) {
						selectedUsers = new ArrayList<SeekHelpUserInfoImpl>();
					}
					if (selectedUsers.size() == reportorUsers.size()) {
						for (SeekHelpUserInfoImpl user : selectedUsers) {
							if (!isInOldCopiers(user.getUserid(), reportorUsers)) {
								result = true;
								break;
							}
						}
					} else {
						result = true;
					}
				} else {
					if (selectedUsers != null && selectedUsers.size() > 0) {
						result = true;
					}
				}
			} else if (requestCode == SeekHelpUserRole.REPORTOR.getValue()) {
				List<SeekHelpUserInfoImpl> reportorUsers = helpInfoImpl
						.getHelpUser(SeekHelpUserRole.REPORTOR.getValue());
				if (reportorUsers != null && reportorUsers.size() > 0) {
					if (selectedUsers == null) {
						selectedUsers = new ArrayList<SeekHelpUserInfoImpl>();
					}
					if (selectedUsers.size() == reportorUsers.size()) {
						for (SeekHelpUserInfoImpl user : selectedUsers) {
							if (!isInOldCopiers(user.getUserid(), reportorUsers)) {
								result = true;
								break;
							}
						}
					} else {
						result = true;
					}
				} else {
					if (selectedUsers != null && selectedUsers.size() > 0) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Linear membership test by user id.
	 */
	private boolean isInOldCopiers(int userId, List<SeekHelpUserInfoImpl> users) {
		boolean result = false;
		for (SeekHelpUserInfoImpl u : users) {
			if (u.getUserid() == userId) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Copies only the id, name and avatar into a new UserInfoImpl.
	 */
	public UserInfoImpl converPersonInfoToUserInfo(PersonInfo p) {
		UserInfoImpl u = new UserInfoImpl();
		u.setUserId(p.getUserId());
		u.setUserName(p.getUserName());
		u.setAvatar(p.getAvator());
		return u;
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed(), which finishes the activity.
		setCurrentPageValues();
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
	}

}
