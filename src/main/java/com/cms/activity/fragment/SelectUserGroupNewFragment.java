/*
 * Shows the current user's groups in a pull-to-refresh expandable list so that people can be
 * picked, singly or a whole group at a time. A private AsyncTask runs on a background executor. It
 * first sends a group query over the XMPP connection and waits for the reply. It then reads the
 * non-deleted groups from the local database and hands the lists to the adapter on the UI thread.
 * The field mLoadGroupsTask is the shared guard: a load starts only while it is null, and it is
 * set back to null when a task finishes or is cancelled. Group clicks open another activity with
 * the current selection, and person clicks go to the registered listener.
 */
package com.cms.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cms.activity.R;
import com.cms.activity.SelectGroupPersonsNewActivity;
import com.cms.activity.SelectUserActivity;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectPersonGroupNewAdapter;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IGroupFriendProvider;
import com.cms.db.IGroupProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.GroupInfoImpl;
import com.cms.db.model.enums.UserLevel;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.GroupPacket;
import com.cms.xmpp.packet.model.GroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SelectUserGroupNewFragment extends Fragment {
	private LoadGroupsTask mLoadGroupsTask;

	private UserLevel mUserLevel;
	private List<Integer> exceptUsers;
	private List<Integer> selectedUsers;
	private boolean isMultipleSelected;
	private boolean isSelectedSameLevel;

	private PullToRefreshExpandableListView mGroupListView;
	private SelectPersonGroupNewAdapter mGroupAdapter;

	private SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener;
	private SelectUserActivity.OnGroupAllPersonSelectedListener onGroupAllPersonSelectedListener;

	private int ischeckleapfrog;

	/**
	 * Sets the fields directly rather than through fragment arguments, so onCreate and the click
	 * handlers read whatever was stored here. The two lists are stored by reference, not copied.
	 */
	public static SelectUserGroupNewFragment newInstance(UserLevel level, List<Integer> exceptUsers, List<Integer> selectedUsers,
			boolean isMultipleSelected, boolean isIncludeMyselfUserId,
			boolean isSelectedSameLevel, int ischeckleapfrog) {

		SelectUserGroupNewFragment mFragment = new SelectUserGroupNewFragment();
		mFragment.mUserLevel = level;
		mFragment.exceptUsers = exceptUsers;
		mFragment.selectedUsers = selectedUsers;
		mFragment.isMultipleSelected = isMultipleSelected;
		mFragment.ischeckleapfrog = ischeckleapfrog;
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		// Converts 42 density-independent units to pixels and adds one; at density 2.0 this gives
		// 1 + 84 = 85, and the cast truncates any fraction.
		mGroupAdapter = new SelectPersonGroupNewAdapter(getActivity(), (int) (1 + 42 * dm.density));
		mGroupAdapter.setSelectedUsers(this.selectedUsers);
		mGroupAdapter.setMultipleSelected(this.isMultipleSelected);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_organization_group, null);

		PullToRefreshExpandableListView listView = (PullToRefreshExpandableListView)v.findViewById(R.id.pulllist_group_users);
		mGroupListView = listView;
		listView.setAdapter(mGroupAdapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so the group opens
				// SelectGroupPersonsNewActivity instead of expanding in place.
				GroupInfoImpl ginfo = mGroupAdapter.getGroup(groupPosition);
				Intent iti = new Intent(getActivity(), SelectGroupPersonsNewActivity.class);
				iti.putExtra("groupInfoImpl", ginfo);
				iti.putExtra("mUserLevel", mUserLevel);
				// The casts require the caller to have passed ArrayList instances (or null); any
				// other List implementation throws ClassCastException here.
				iti.putExtra("selectedUsers", (ArrayList<Integer>)selectedUsers);
				iti.putExtra("exceptUsers", (ArrayList<Integer>)exceptUsers);
				startActivity(iti);
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// With no listener registered, the method returns false and the list falls back to
				// its default child-click handling.
				if(onPersonSelectedListener != null){
					PersonInfo person = mGroupAdapter.getChild(groupPosition, childPosition);
					onPersonSelectedListener.onPersonSelected(person);
					//刷新UI界面
					boolean isCheckAll = true;
					// Recomputes the group's checkbox after each pick. Every member must be in
					// selectedUsers, and the loop does not stop early. For example, with members 3
					// and 5 and selectedUsers [3], member 5 is missing, so the box is cleared. A
					// null or empty selection always clears it, but a group with no members and a
					// non-empty selection stays checked.
					if(selectedUsers != null && selectedUsers.size() > 0){
						//获取到当前选择的这个群所有人的数据
						List<PersonInfo> mpersons = mGroupAdapter.getGroupChilds(groupPosition);
						//循环遍历取出群中的成员是否已经全部选中
						for(PersonInfo pi : mpersons){
							if(!selectedUsers.contains(pi.getUserId())){
								isCheckAll = false;
							}
						}
					}else{
						isCheckAll = false;
					}
					//给外层的适配器设置CheckBox被选中的属性
					mGroupAdapter.setGroupSelected(groupPosition, isCheckAll);
					mGroupAdapter.notifyDataSetChanged();
					
					return true;
				}
				return false;
			}
		});
		mGroupAdapter.setOnAllGroupUsersSelectedListener(new SelectPersonGroupNewAdapter.OnAllGroupUsersSelectedListener(){
			@Override
			public void onAllGroupUsersSelected(List<PersonInfo> users) {
				// A null list from the adapter is ignored. Otherwise the members are passed on as
				// an array and the rows are redrawn.
				if(onGroupAllPersonSelectedListener != null && users != null){
					PersonInfo[] pss = users.toArray(new PersonInfo[users.size()]);
					onGroupAllPersonSelectedListener.onGroupAllPersonSelected(pss);
					mGroupAdapter.notifyDataSetChanged();
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Skips the pull if a load is already running; the running task's completion ends
				// the refresh spinner.
				if(mLoadGroupsTask == null){
					mLoadGroupsTask = new LoadGroupsTask();
					mLoadGroupsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, true);
				}
			}
		});

		// Posted so the first load starts once the view is attached. The spinner is shown before
		// the task starts, and the same null guard as pull-to-refresh prevents a second concurrent
		// load.
		v.post(new Runnable() {
			@Override
			public void run() {
				if(mLoadGroupsTask == null){
					mLoadGroupsTask = new LoadGroupsTask();
					if (mGroupListView != null) {
						mGroupListView.setRefreshing();
					}
					mLoadGroupsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR, true);
				}
			}
		});

		return v;
	}

	@Override
	public void onDestroy() {
		// Stops a running task and calls onCancelled directly, so the spinner ends and the guard
		// field is cleared at once. Clearing mGroupListView keeps later task callbacks away from
		// the destroyed view.
		if(mLoadGroupsTask != null){
			mLoadGroupsTask.cancel(true);
			mLoadGroupsTask.onCancelled();
			mGroupListView = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Meant for callers that change the selection elsewhere, so the rows redraw their checkbox
	 * state; it does nothing before onCreate has built the adapter.
	 */
	public void updateUserSelectedStatus() {
		if (mGroupAdapter != null) {
			mGroupAdapter.notifyDataSetChanged();
		}
	}

	public SelectUserActivity.OnPersonSelectedListener getOnPersonSelectedListener() {
		return onPersonSelectedListener;
	}
	public void setOnPersonSelectedListener(SelectUserActivity.OnPersonSelectedListener onPersonSelectedListener) {
		this.onPersonSelectedListener = onPersonSelectedListener;
	}
	public SelectUserActivity.OnGroupAllPersonSelectedListener getOnGroupAllPersonSelectedListener() {
		return onGroupAllPersonSelectedListener;
	}

	public void setOnGroupAllPersonSelectedListener(SelectUserActivity.OnGroupAllPersonSelectedListener listener) {
		onGroupAllPersonSelectedListener = listener;
	}

	/**
	 * Loads groups for the current user, doing the network and database work in doInBackground and
	 * all view updates in the UI-thread callbacks.
	 */
	private class LoadGroupsTask extends AsyncTask<Boolean, Void, Void> {

		private final XmppManager mXmpp = XmppManager.getInstance();
		private final DBHelper mDBHelper = DBHelper.getInstance();
		private final IGroupProvider mGroupProvider = mDBHelper.getProvider(IGroupProvider.class);
		private final IGroupFriendProvider mPersonProvider = mDBHelper.getProvider(IGroupFriendProvider.class);
		private final IUserSectorProvider mUserSectorProvider = mDBHelper.getProvider(IUserSectorProvider.class);

		private List<GroupInfoImpl> mGroupListData;
		private List<List<PersonInfo>> mPersonListData;

		/**
		 * Runs on the UI thread after cancellation. Resetting mLoadGroupsTask lets the next pull
		 * or post start a fresh task.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if( mGroupListView != null){
				mGroupListView.onRefreshComplete();
			}
			mLoadGroupsTask = null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty group list shows a tip drawable as the list background with zero padding.
			// Otherwise the background resource is cleared with 0. Either way the spinner is
			// stopped and the guard field is released.
			mGroupAdapter.updateListView(mGroupListData, mPersonListData);
			mGroupAdapter.notifyDataSetChanged();
			if (mGroupListView != null) {
				if (mGroupListData.size() == 0) {
					mGroupListView.getRefreshableView().setBackgroundResource(R.drawable.abc_tips_no_groups);
					mGroupListView.getRefreshableView().setPadding(0, 0, 0, 0);
				} else {
					mGroupListView.getRefreshableView().setBackgroundResource(0);
				}
				mGroupListView.onRefreshComplete();
			}
			mLoadGroupsTask  = null;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// The remote exchange completes or times out before the local database is read.
			loadGroupFromRemote();
			loadAllGroupFromLocal();
			return null;
		}
		
		private void loadAllGroupFromLocal() {  
			List<GroupFriendImpl> persons = this.mPersonProvider.getAllFriends(this.mXmpp.getUserId()).getList();
			loadGroupFromLocal(persons);
		}

		private void loadGroupFromLocal(List<GroupFriendImpl> persons) {
			// Groups flagged with isDel == 1 are skipped, and every other group is added in the
			// order the provider returns them.
			List<GroupInfoImpl> groups = mGroupProvider.getAllGroups(mXmpp.getUserId()).getList();
			mGroupListData = new ArrayList<GroupInfoImpl>();
			mPersonListData = new ArrayList<List<PersonInfo>>();
			for (GroupInfoImpl mGroup : groups) {
				if (mGroup.getIsDel() == 1) {
					//过滤所有已经被删除的群组
					continue;  
				}
				List<PersonInfo> mGroupUsers = new ArrayList<PersonInfo>();
				for (GroupFriendImpl p : persons) {
					if((exceptUsers == null || !exceptUsers.contains(p.getFriendId())) && p.getFriendId() == 1){
					}
				}
				mGroupListData.add(mGroup);
			}
		}

		private void loadGroupFromRemote() {
			// When offline or not authenticated, no request is sent, and the list is built from
			// the local database alone.
			if (!mXmpp.isConnected() || !mXmpp.isAuthenticated()) {
				return;
			}

			XMPPConnection connection = mXmpp.getConnection();

			// The latest time stored locally for this user is sent along with the query.
			String maxTime = this.mGroupProvider.getMaxTime(this.mXmpp.getUserId());
			IQ packet = new GroupPacket();
			// The collector is created before sending and filters on this packet's ID, so the
			// matching reply is caught even if it arrives quickly.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

			GroupsInfo groupsInfo = new GroupsInfo();
			groupsInfo.setUserId(mXmpp.getUserId());
			groupsInfo.setIsRead(1);
			groupsInfo.setMaxTime(maxTime);
			groupsInfo.ischeckleapfrog = ischeckleapfrog;
			((GroupPacket) packet).addItem(groupsInfo);

			connection.sendPacket(packet);
			// Blocks this background thread for up to the configured reply timeout. Cancelling the
			// collector afterwards removes it from the connection.
			collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();
		}
	}

}
