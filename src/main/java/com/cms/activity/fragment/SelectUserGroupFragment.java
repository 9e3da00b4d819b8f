/*
 * Shows contacts under their groups in a pull-to-refresh expandable list, so the user can pick
 * single people or a whole group; each pick is passed to listeners from SelectUserActivity.
 * Loading happens in LoadGroupsTask on a background executor. It may first send a group request
 * over XMPP. It then builds parallel lists of groups and PersonInfo rows from local database
 * providers, filtered by mUserLevel, and finally copies in online status from an online-status IQ.
 * The first load starts after layout and another on each pull; mLoadGroupsTask keeps it to one
 * load at a time and is cleared when a load finishes or is cancelled.
 */
package com.cms.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectPersonGroupAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IGroupFriendProvider;
import com.cms.db.IGroupProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.GroupInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.GroupPacket;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.GroupsInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 分组成员选择，并支持按人员选择
 * 
 */
@Deprecated
public class SelectUserGroupFragment extends Fragment {
	
	/**
	 * User ids left out of every group list; null means nobody is excluded.
	 */
	private List<Integer> exceptUsers;
	/**
	 * Handed by reference to the adapter in onCreate, and read again after each child click to
	 * decide whether that child's group counts as fully selected.
	 */
	private List<Integer> selectedUsers;
	// 是否多选
	private boolean isMultipleSelected;
	private SelectUserActivity.OnGroupAllPersonSelectedListener onGroupAllPersonSelectedListener;
	private SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener;
	/**
	 * Non-null only while a load is running; both load triggers check it so a second task is not
	 * started on top of the first.
	 */
	private LoadGroupsTask mLoadGroupsTask;
	private PullToRefreshExpandableListView mGroupListView;
	private SelectPersonGroupAdapter mGroupAdapter;
	
	/**
	 * Chooses the local query in doInBackground; any value other than Parent, Child, SameAndChild
	 * or Same, including null, falls back to all friends.
	 */
	private UserLevel mUserLevel;
	private boolean isSelectedSameLevel;
	
	/**
	 * Stores only the level, exclusions, preselection and multi-select flag on the new instance;
	 * onCreate relies on these being set before it runs.
	 */
	public static SelectUserGroupFragment newInstance(UserLevel userLevel,List<Integer> exceptUsers, List<Integer> selectedUsers,
			boolean isMultipleSelected,boolean isIncludeMyselfUserId,boolean isSelectedSameLevel) {
		SelectUserGroupFragment fragment = new SelectUserGroupFragment();
		fragment.mUserLevel = userLevel;
		fragment.exceptUsers = exceptUsers;
		fragment.selectedUsers = selectedUsers;
		fragment.isMultipleSelected = isMultipleSelected;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = this.getActivity().getResources().getDisplayMetrics();
		// Row height is 42dp converted to pixels, plus one before the cast truncates; at density
		// 2.0 that is 42*2+1 = 85, at 1.5 it is 63+1 = 64.
		mGroupAdapter = new SelectPersonGroupAdapter(this.getActivity(),
				(int) (42 * dm.density + 1));
		mGroupAdapter.setSelectedUsers(this.selectedUsers);
		mGroupAdapter.setMultipleSelected(this.isMultipleSelected);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_organization_group, null);
		PullToRefreshExpandableListView groupListView = (PullToRefreshExpandableListView) rootView
				.findViewById(R.id.pulllist_group_users);
		this.mGroupListView = groupListView;
		groupListView.setAdapter(mGroupAdapter);

		groupListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					// Returns false when no person listener is set, so the list keeps its default
					// click handling. Otherwise it reports the person, then recomputes the group's
					// check: it is true only when selectedUsers is non-empty and contains every
					// child's id. For a group with ids 3 and 5 and selectedUsers [3], the result
					// is false.
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPos, int childPos, long id) {
						boolean handled = false;
						boolean isSelected = false;
						if (onPersonSelectedListener != null) {
							handled = true;
							PersonInfo item = mGroupAdapter.getChild(groupPos,
									childPos);
							onPersonSelectedListener.onPersonSelected(item);
							// 是否全选
							isSelected = true;
							if (selectedUsers != null && selectedUsers.size() > 0) {
								List<PersonInfo> mpersons = mGroupAdapter
										.getGroupChilds(groupPos);
								// There is no early exit; any single missing id clears the flag.
								for (PersonInfo pi : mpersons) {
									if (!selectedUsers.contains(pi.getUserId())) {
										isSelected = false;
									}
								}
							} else {
								isSelected = false;
							}
							mGroupAdapter.setGroupSelected(groupPos, isSelected);
							mGroupAdapter.notifyDataSetChanged();
						}
						return handled;
					}
				});
		// 选择组内所有人员
		mGroupAdapter
				.setOnAllGroupUsersSelectedListener(new SelectPersonGroupAdapter.OnAllGroupUsersSelectedListener() {
					// Fires when the adapter's group-level selection is used; the list is
					// converted to an array for the listener, and rows are redrawn so their checks
					// match the new selection.
					public void onAllGroupUsersSelected(
							List<PersonInfo> mpersons) {
						if (onGroupAllPersonSelectedListener != null
								&& mpersons != null) {
							PersonInfo[] pss = mpersons
									.toArray(new PersonInfo[mpersons.size()]);
							onGroupAllPersonSelectedListener
									.onGroupAllPersonSelected(pss);
							mGroupAdapter.notifyDataSetChanged();
						}
					}
				});

		groupListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						// A pull while a load is already running does nothing; the argument true
						// asks the task to send the remote group request first.
						if (mLoadGroupsTask == null) {
							mLoadGroupsTask = new LoadGroupsTask();
							mLoadGroupsTask.executeOnExecutor(
									ThreadUtils.DUAL_THREAD_EXECUTOR, true);
						}

					}
				});
		// Posting defers the first load until the view is attached, so setRefreshing can show the
		// indicator. The guard is checked again in case a pull started a load in the meantime.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				if (mLoadGroupsTask == null) {
					mLoadGroupsTask = new LoadGroupsTask();
					if (mGroupListView != null)
						mGroupListView.setRefreshing();
					mLoadGroupsTask.executeOnExecutor(
							ThreadUtils.DUAL_THREAD_EXECUTOR, true);
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Calls onCancelled directly after cancel so the refresh indicator stops and the guard is
		// cleared at once; mGroupListView is nulled so later task callbacks skip the view.
		if (mLoadGroupsTask != null) {
			mLoadGroupsTask.cancel(true);
			mLoadGroupsTask.onCancelled();
			mGroupListView = null;
		}
		super.onDestroy();
	}

	/**
	 * Redraws rows after the selection changed from outside; does nothing if called before
	 * onCreate has built the adapter.
	 */
	public void updateUserSelectedStatus() {
		if (mGroupAdapter != null)
			mGroupAdapter.notifyDataSetChanged();
	}

	public SelectUserActivity.OnPersonSelectedListener getOnPersonSelectedListener() {
		return onPersonSelectedListener;
	}

	public void setOnPersonSelectedListener(
			SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener) {
		this.onPersonSelectedListener = onPersonSelectedListener;
	}

	public SelectUserActivity.OnGroupAllPersonSelectedListener getOnGroupAllPersonSelectedListener() {
		return onGroupAllPersonSelectedListener;
	}

	public void setOnGroupAllPersonSelectedListener(
			SelectUserActivity.OnGroupAllPersonSelectedListener onGroupAllPersonSelectedListener) {
		this.onGroupAllPersonSelectedListener = onGroupAllPersonSelectedListener;
	}

	/**
	 * Builds mGroupListData and mPersonListData as parallel lists: entry i of the person list
	 * holds the members of group i. Providers are fetched when the task is constructed, which
	 * happens on the UI thread.
	 */
	private class LoadGroupsTask extends AsyncTask<Boolean, Void, Void> {
		private List<GroupInfoImpl> mGroupListData;
		private List<List<PersonInfo>> mPersonListData;
		private final XmppManager mXmpp = XmppManager.getInstance();
		private final DBHelper mDBHelper = DBHelper.getInstance();
		private final IGroupProvider mGroupProvider = mDBHelper
				.getProvider(IGroupProvider.class);
		private final IGroupFriendProvider mPersonProvider = mDBHelper
				.getProvider(IGroupFriendProvider.class);
		private final IUserSectorProvider mUserSectorProvider = mDBHelper
				.getProvider(IUserSectorProvider.class);

		public LoadGroupsTask() {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mGroupListView != null) {
				mGroupListView.onRefreshComplete();
			}
			mLoadGroupsTask = null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread with the lists built in doInBackground; an empty group list
			// swaps in a "no groups" background image and removes the padding.
			mGroupAdapter.updateListView(mGroupListData, mPersonListData);
			mGroupAdapter.notifyDataSetChanged();
			if (mGroupListView != null) {
				if (mGroupListData.size() == 0) {
					mGroupListView.getRefreshableView().setBackgroundResource(
							R.drawable.abc_tips_no_groups);
					mGroupListView.getRefreshableView().setPadding(0, 0, 0, 0);
				} else {
					mGroupListView.getRefreshableView().setBackgroundResource(
							0);
				}
				mGroupListView.onRefreshComplete();
			}
			// Clearing the guard lets the next pull or post start a new load.
			mLoadGroupsTask = null;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// Both callers pass true, so the remote group request is sent before each local load.
			if (params.length > 0 && params[0]) {
				loadGroupFromRemote();
			}
			// For these four levels, the current user's distinct department and role ids are
			// gathered from their sectors and passed to the Parent and Child queries.
			if (mUserLevel == UserLevel.Parent || mUserLevel == UserLevel.Child || mUserLevel == UserLevel.SameAndChild ||
					mUserLevel == UserLevel.Same) {
				List<UserSectorInfoImpl> selfSector = mUserSectorProvider
						.getSectors(mXmpp.getUserId()).getList();
				List<Integer> selfDepartIdList = new ArrayList<Integer>();
				List<Integer> selfRoleIdList = new ArrayList<Integer>();
				for (UserSectorInfoImpl sector : selfSector) {
					// The contains checks remove duplicates; sectors (depart 4, role 7) and
					// (depart 4, role 9) give departs [4] and roles [7, 9].
					if (!selfDepartIdList.contains(sector.getDepartId()))
						selfDepartIdList.add(sector.getDepartId());

					if (!selfRoleIdList.contains(sector.getRoleId()))
						selfRoleIdList.add(sector.getRoleId());
				}
				Integer[] selfDepartIds = selfDepartIdList
						.toArray(new Integer[selfDepartIdList.size()]);
				Integer[] selfRoleIds = selfRoleIdList
						.toArray(new Integer[selfRoleIdList.size()]);
				if (mUserLevel == UserLevel.Parent) {
					loadParentGroupFromLocal(selfDepartIds, selfRoleIds);
				} else if (mUserLevel == UserLevel.Child) {
					loadChildGroupFromLocal(selfDepartIds, selfRoleIds);
				} else if (mUserLevel == UserLevel.SameAndChild || mUserLevel == UserLevel.Same) {
					loadSameLevelAndChildRosterFromLocal(
							mUserLevel);
				}
			} else {
				loadAllGroupFromLocal();
			}
			// Runs last because it updates the PersonInfo objects already placed in
			// mPersonListData.
			loadOnlineFromRemote();
			return null;
		}
		
		/**
		 * Builds lookup maps from role id to role and from user id to main sector, then takes
		 * users from getHelpCopierUsers or getHelpLevelUsers, based on the current user's sectors.
		 * Department, role name and level come from these maps, not from the friend record. People
		 * are keyed by getUserId here.
		 */
		private void loadSameLevelAndChildRosterFromLocal(UserLevel userLevel) {
			final DBHelper dbHelper = DBHelper.getInstance();
			IRoleProvider roleProvider = dbHelper
					.getProvider(IRoleProvider.class);
			IUserSectorProvider userSectorProvider = dbHelper
					.getProvider(IUserSectorProvider.class);
			List<RoleInfoImpl> roles = roleProvider.getAllRoles().getList();
			SparseArray<RoleInfoImpl> mapRoles = new SparseArray<RoleInfoImpl>();
			for (RoleInfoImpl role : roles) {
				// If a role id repeats, the first role seen is kept; the sector map below keeps
				// the first sector seen for each user in the same way.
				if (mapRoles.indexOfKey(role.getRoleId()) < 0) {
					mapRoles.put(role.getRoleId(), role);
				}
			}
			List<UserSectorInfoImpl> userSectors = userSectorProvider
					.getSelectedMainSectors(0).getList();
			SparseArray<UserSectorInfoImpl> mapUserSectors = new SparseArray<UserSectorInfoImpl>();
			for (UserSectorInfoImpl sector : userSectors) {
				if (mapUserSectors.indexOfKey(sector.getUserId()) < 0) {
					mapUserSectors.put(sector.getUserId(), sector);
				}
			}

			final int mSelfId = mXmpp.getUserId();
			List<UserSectorInfoImpl> selfSector = userSectorProvider.getSectors(
					mSelfId).getList();
			List<Integer> rsids = new ArrayList<Integer>();
			List<RoleInfoImpl> selfRoles = roleProvider.getRolesByUserId(mSelfId);
			for (int i = 0; i < selfRoles.size(); i++) {
				rsids.add(selfRoles.get(i).getLevel());
			}
			// Stays empty for any level other than the two handled here, in which case no group
			// gets members.
			List<GroupFriendImpl> users = new ArrayList<GroupFriendImpl>();
			if (userLevel == UserLevel.SameAndChild) {
				users = mPersonProvider.getHelpCopierUsers(selfSector);
			} else if (userLevel == UserLevel.Same) {
				users = mPersonProvider.getHelpLevelUsers(selfSector);
			}
			List<GroupInfoImpl> groups = mGroupProvider.getAllGroups(
					mXmpp.getUserId()).getList();
			mGroupListData = new ArrayList<GroupInfoImpl>();
			mPersonListData = new ArrayList<List<PersonInfo>>();
			// Groups whose deleted flag is 1 are skipped, and a group is added only with at least
			// one member, which keeps the two lists aligned.
			for (GroupInfoImpl group : groups) {
				if (group.getIsDel() == 1)
					continue;
				List<PersonInfo> list = new ArrayList<>();
				for (GroupFriendImpl person : users) {
					// The current user, anyone in exceptUsers, and user id 1 are never listed.
					if (person.getUserId() == mSelfId)
						continue;
					if (SelectUserGroupFragment.this.exceptUsers != null
							&& SelectUserGroupFragment.this.exceptUsers.contains(person.getUserId()))
						continue;
					if (person.getUserId() == 1)
						continue;

					// A person is placed only under the group whose id matches their record's
					// group id.
					if (person.getGroupId() == group.getGroupId()) {
						PersonInfo info = new PersonInfo();
						info.setAvator(person.getAvator());
						info.setClient(0);
						info.setMobile(person.getMobile());
						info.setPinYin(person.getUserNamePinYin());
						info.setSort(person.getUserSort());
						info.setOnline(person.getOnline());
						info.setTelephone(person.getTelphone());
						info.setUserName(person.getUserName());
						info.setSex(person.getSex());
						info.setUserId(person.getUserId());
						// A user with no main sector keeps default department and role values; the
						// role name and level are filled only when the role id is in the role map.
						if (mapUserSectors.indexOfKey(info.getUserId()) >= 0) {
							UserSectorInfoImpl sector = mapUserSectors
									.get(info.getUserId());
							info.setDepartId(sector.getDepartId());
							info.setRoleId(sector.getRoleId());
							if (mapRoles.indexOfKey(sector.getRoleId()) >= 0) {
								RoleInfoImpl role = mapRoles.get(sector
										.getRoleId());
								info.setRoleName(role.getRoleName());
								info.setRoleLevel(role.getLevel());
							}
						}
						list.add(info);
					}
				}// end person
				if (list.size() > 0) {
					mGroupListData.add(group);
					mPersonListData.add(list);
				}
			}// end for

		}

		/**
		 * Uses every friend of the current user, with no level filter.
		 */
		private void loadAllGroupFromLocal() {
			List<GroupFriendImpl> persons = mPersonProvider
					.getAllFriends(mXmpp.getUserId()).getList();
			loadGroupFromLocal(persons);
		}

		private void loadParentGroupFromLocal(Integer[] selfDepartIds,
				Integer[] selfRoleIds) {
			// Parent and Child share one provider query and differ only in the level passed.
			List<GroupFriendImpl> persons = mPersonProvider.getParengFriends(
					mXmpp.getUserId(), UserLevel.Parent, selfDepartIds, selfRoleIds)
					.getList();
			loadGroupFromLocal(persons);
		}

		private void loadChildGroupFromLocal(Integer[] selfDepartIds,
				Integer[] selfRoleIds) {
			List<GroupFriendImpl> persons = mPersonProvider.getParengFriends(
					mXmpp.getUserId(), UserLevel.Child, selfDepartIds, selfRoleIds)
					.getList();
			loadGroupFromLocal(persons);
		}

		/**
		 * Groups the given friends under their undeleted groups. Unlike the same-level path, it
		 * keys people by getFriendId, copies role data straight from the friend record, and does
		 * not compare against the current user's id.
		 */
		private void loadGroupFromLocal(List<GroupFriendImpl> persons) {
			List<GroupInfoImpl> groups = mGroupProvider.getAllGroups(
					mXmpp.getUserId()).getList();
			mGroupListData = new ArrayList<GroupInfoImpl>();
			mPersonListData = new ArrayList<List<PersonInfo>>();
			for (GroupInfoImpl group : groups) {
				if (group.getIsDel() == 1)
					continue;
				List<PersonInfo> list = new ArrayList<>();
				for (GroupFriendImpl person : persons) {
					if (SelectUserGroupFragment.this.exceptUsers != null
							&& SelectUserGroupFragment.this.exceptUsers.contains(person.getFriendId()))
						continue;
					if (person.getFriendId() == 1)
						continue;
					if (person.getGroupId() == group.getGroupId()) {
						PersonInfo info = new PersonInfo();
						info.setAvator(person.getAvator());
						info.setClient(0);
						info.setDepartId(person.getDepartId());
						info.setMobile(person.getMobile());
						info.setPinYin(person.getUserNamePinYin());
						info.setRoleId(person.getRoleId());
						info.setRoleLevel(person.getRoleLevel());
						info.setRoleName(person.getRoleName());
						info.setSort(person.getUserSort());
						info.setOnline(person.getOnline());
						info.setTelephone(person.getTelphone());
						info.setUserId(person.getFriendId());
						info.setUserName(person.getUserName());
						info.setSex(person.getSex());
						list.add(info);
					}
				}// end person
				// Empty groups are left out so the two lists stay index-aligned.
				if (list.size() > 0) {
					mGroupListData.add(group);
					mPersonListData.add(list);
				}
			}// end for
		}

		/**
		 * Returns without doing anything when the connection is not up or not authenticated.
		 * Otherwise it sends a GroupPacket carrying the user id, an isRead of 1 and the newest
		 * stored group time, then waits up to the reply timeout. The reply itself is not read
		 * here.
		 */
		private void loadGroupFromRemote() {
			if (!mXmpp.isConnected() || !mXmpp.isAuthenticated()) {
				return;
			}
			final XMPPConnection connection = mXmpp.getConnection();
			final String maxTime = mGroupProvider.getMaxTime(mXmpp.getUserId());

			IQ packet = new GroupPacket();
			// The collector is registered before sending, so a reply that arrives quickly with the
			// same packet id is still caught.
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));

			GroupsInfo groupsInfo = new GroupsInfo();
			groupsInfo.setUserId(mXmpp.getUserId());
			groupsInfo.setIsRead(1);
			groupsInfo.setMaxTime(maxTime);
			((GroupPacket) packet).addItem(groupsInfo);
			connection.sendPacket(packet);
			collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// Cancel unregisters the collector whether a reply arrived or the wait timed out.
			collector.cancel();
		}

		/**
		 * Sends an OnlinePacket and waits for a reply. On a RESULT reply, each status item sets
		 * the online state and client on every PersonInfo with that user id, across all groups. On
		 * a timeout, a null reply or an error, the values from the database stay.
		 */
		private void loadOnlineFromRemote() {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return;
			}
			XMPPConnection connection = xmpp.getConnection();

			IQ packet = new OnlinePacket();

			IQ iq = null;
			PacketCollector collector = connection
					.createPacketCollector(new PacketIDFilter(packet
							.getPacketID()));
			connection.sendPacket(packet);
			iq = (IQ) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			collector.cancel();

			// The nested loops cost one pass over all people per status item, so a user listed in
			// several groups is updated in each one.
			if (iq != null && iq.getType() == IQ.IqType.RESULT) {
				packet = (OnlinePacket) iq;
				for (UserOnlineInfo item : ((OnlinePacket) packet).getItems()) {
					// 更新ui
					for (List<PersonInfo> personList : mPersonListData) {
						for (PersonInfo person : personList) {
							if (item.getUserId() == person.getUserId()) {
								person.setOnline(item.getStatus());
								person.setClient(item.getClient());
							}
						}
					}
				}
			}
		}
	}
}
