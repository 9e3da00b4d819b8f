/*
 * Shows the members of one group, passed in the intent as "groupInfoImpl", in a pull-to-refresh
 * list, and lets the user add or remove members over XMPP. SearchPersonTask loads members in pages
 * of 10 with a RosterPacket, fills the shared mPersons list, merges online status from an
 * OnlinePacket reply and sorts by name, then hands the list to the adapter on the UI thread.
 * OperateGroupTask sends a GroupPacket SET that adds or removes user ids and maps the outcome to
 * codes 0, -1, -2 or -3, which its onPostExecute shows as tips. The isLoading and pullType fields
 * are shared by the refresh listeners, search() and both tasks, and each must be set before a load
 * task is executed.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.community_versign.MainType;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.base.widget.swipemenulistview.SwipeMenuListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IGroupProvider;
import com.cms.db.model.GroupInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.GroupPacket;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.GroupInfo;
import com.cms.xmpp.packet.model.GroupsInfo;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserOnlineInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 群组人员管理界面
 */
public class GroupPersonsActivity extends BaseFragmentActivity {
	/**
	 * Shared member list: a "down" load clears it and an "up" load appends to it on the background
	 * thread, and it is then given to the adapter with setList.
	 */
	private ArrayList<PersonInfo> mPersons = new ArrayList<PersonInfo>();
	private PersonAdapter mPersonSearchAdapter;
	PullToRefreshListView listview;
	/**
	 * Set true before a SearchPersonTask starts and cleared in its onPostExecute, so pull gestures
	 * and the reload after an add are ignored while a load is running.
	 */
	private boolean isLoading;
	/**
	 * "down" restarts from the first page and any other value appends the next page;
	 * doInBackground and getMinuserId read it, so it must be set before the task executes.
	 */
	private String pullType = "down";
	private SearchPersonTask mSearchTask;
	ProgressBar loading_progressbar;

	GroupInfoImpl groupInfoImpl;
	MainType mainType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_person);
		// The group must be in the intent, because its name sets the title and its id goes into
		// every packet sent here.
		groupInfoImpl =(GroupInfoImpl)getIntent().getSerializableExtra("groupInfoImpl");

		UIHeaderBarView header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.setTitle(groupInfoImpl.getGroupName());
		header.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View v) {
				//隐藏软键盘
				View focusView = getCurrentFocus();
				if(focusView!=null) {
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			@Override
			public void onButtonLastClick(View v) {
			}

			@Override
			public void onButtonNextClick(View v) {
				Intent intent = new Intent(GroupPersonsActivity.this, SelectUserNewActivity.class);
				// Joins the current member ids with commas and no trailing comma, e.g. ids 3, 7, 9
				// give "3,7,9", so the picker can leave out users who are already members.
				StringBuffer exceptUsersBuffer = new StringBuffer();
				for (int i = 0; i < mPersons.size(); i++) {
					PersonInfo info = mPersons.get(i);
					exceptUsersBuffer.append(info.getUserId());
					if (i != mPersons.size() - 1) exceptUsersBuffer.append(",");
				}
				String exceptUsers=exceptUsersBuffer.toString();
				intent.putExtra("ARGUMENTS_EXCEPT_USER", exceptUsers);
				startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);

			}
		});
		mPersonSearchAdapter = new PersonAdapter(this, 64);
		mPersonSearchAdapter.setFadeIn(false);
		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);
		TextView not_result = (TextView) findViewById(R.id.not_result);
		
		listview = (PullToRefreshListView) findViewById(R.id.listview_search_result);
		listview.setAdapter(mPersonSearchAdapter);
		// BOTH lets a pull down reload from the first page and a pull up fetch the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setEmptyView(not_result);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the list position to get the index later passed to the
				// adapter's remove; the row id is passed on as the user id to delete.
				showItemContextMenu(parent, position - 1, (int) id);
			}
		});
		PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				String label = DateUtils.formatDateTime(GroupPersonsActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// If a load is already running, the gesture starts nothing, and that load's
				// onPostExecute ends the refresh indicator.
				if (!isLoading) {
					isLoading = true;
					pullType = "down";
					mSearchTask = new SearchPersonTask();
					mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				if (!isLoading) {
					isLoading = true;
					pullType = "up";
					mSearchTask = new SearchPersonTask();
					mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				}
			}
		};
		listview.setOnRefreshListener(personRefreshListener);
		search();
	}

	private void showItemContextMenu(View v, int position, int id) {
		// Deletion runs only when the user confirms in this dialog.
		DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("提示", "确认删除吗？", new DialogTitleWithContent.OnSubmitClickListener() {
			@Override
			public void onSubmitClick() {
				deleteGroupPerson(groupInfoImpl.getGroupId(),position,id);
			}
		});
		dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SelectUserActivity.INTENT_SELECT_USER) {
			if (resultCode == Activity.RESULT_OK) {
				// Selected users are added to the local list and shown at once, before the server
				// replies; addGroupPerson then sends their ids.
				ArrayList<PersonInfo> selectMembers = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				if (selectMembers != null && selectMembers.size() > 0) {
					// Copies the selected ids into an Integer array for the varargs parameter of
					// addGroupPerson.
					Integer[] userId=new Integer[selectMembers.size()];
					for(int i=0;i<userId.length;i++)
						userId[i]=selectMembers.get(i).getUserId();
					mPersons.addAll(selectMembers);
					mPersonSearchAdapter.setList(mPersons);
					mPersonSearchAdapter.notifyDataSetChanged();
					addGroupPerson(groupInfoImpl.getGroupId(), userId);
				}
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A non-negative position tells OperateGroupTask to remove that row after success;
	 * addGroupPerson passes -1 so the list is reloaded instead.
	 */
	private void deleteGroupPerson(final int groupId,int position, final Integer... userId) {
		new OperateGroupTask(OrganizationGroupNewActivity.Option.PERSON_DELETE, groupId, null,position, userId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}
	private void addGroupPerson(final int groupId, final Integer... userId){
		new OperateGroupTask(OrganizationGroupNewActivity.Option.PERSON_ADD, groupId, null,-1, userId).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * Unlike the pull listeners, this cancels any running load and starts a first-page load
	 * without checking isLoading, and it shows the full-screen progress bar.
	 */
	private void search() {
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}
		isLoading = true;
		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		mSearchTask=new SearchPersonTask();
		mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * 群组人员加载任务(AsyncTask)
	 *
	 */
	private class SearchPersonTask extends AsyncTask<Void, Void, Void> {
		private PacketCollector collector;
		/**
		 * Counts users received in this page and is reset in onPreExecute, so each run counts only
		 * its own page.
		 */
		private int resCount;
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isLoading=false;
			loading_progressbar.setVisibility(View.GONE);
			listview.onRefreshComplete();
			mPersonSearchAdapter.setList(mPersons);
			mPersonSearchAdapter.notifyDataSetChanged();
			// A page holds at most 10 users, so an "up" load that returns fewer, e.g. 4, is
			// treated as the last page.
			if(!pullType.equals("down")&&resCount<10){
				Toast.makeText(GroupPersonsActivity.this, "已无更多", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			resCount=0;
		}
		PersonAdapter.PersonListNameComparator comparator = new PersonAdapter.PersonListNameComparator();
		@Override
		protected Void doInBackground(Void... params) {
			XmppManager xm = XmppManager.getInstance();
			// When not connected or not logged in, no request is sent and the list is not cleared,
			// but online status and sorting still run.
			if (xm.isConnected() && xm.isAuthenticated()) {
				if(pullType.equals("down")){
					mPersons.clear();
				}
				RosterPacket packet = new RosterPacket();
				packet.setType(IQ.IqType.GET);
				packet.isgetgraduallyuserlist=1;
				packet.level=0;
				packet.userminid=getMinuserId();
				// Page size of 10; it must match the 10 in the "no more" check in onPostExecute.
				packet.usernums=10;
				packet.groupid=groupInfoImpl.getGroupId();
				XMPPConnection conn = xm.getConnection();
				// The collector is created before the packet is sent so the reply, matched by
				// packet ID, cannot arrive unseen.
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				try {
					conn.sendPacket(packet);
					int timeOut = SmackConfiguration.getPacketReplyTimeout();
					// Smack's nextResult returns null on timeout; then no users are added and the
					// list keeps its earlier content.
					IQ response = (IQ) collector.nextResult(timeOut);
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						packet = (RosterPacket) response;
						if (packet.getUsers() != null) {
							for (UserInfo user : packet.getUsers()) {
								PersonInfo person = new PersonInfo();
								person.setRoleName(user.rolename);
								person.setSort(user.getSort());
								person.setUserName(user.getUserName());
								person.setUserId(user.getUserId());
								person.rowid = user.rowid;
								person.setTelephone(user.getTelephone());
								person.setMobile(user.getMobile());
								person.setAvator(user.getAvatar());
								person.setPinYin(user.getPinYin());
								person.setSex(user.getSex());
								person.mobilePhoneIsPublic = "" + user.mobilephoneispublic;
								mPersons.add(person);
								resCount++;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally stops the collector even when sending or parsing
					// throws.
					if (collector != null)
						collector.cancel();
				}
			}
			loadOnlineFromRemote();
			// The whole list is re-sorted after each page, so appended users are mixed into name
			// order rather than kept at the end.
			Collections.sort(mPersons, comparator);
			return null;
		}

		/**
		 * Returns 0 for "down", and for "up" the highest rowid in the adapter's list, e.g. rowids
		 * 5, 12, 9 give 12, which is sent as userminid.
		 */
		private int getMinuserId(){
			int result = 0;
			if(pullType.equals("down")){
				result=0;
			}else{
				result = 0;
				List<PersonInfo> users = mPersonSearchAdapter.getList();
				for(PersonInfo p: users){
					result = Math.max(result, p.rowid);
				}
			}
			return result;
		}

		/**
		 * Requests online status and matches each reply entry to members by user id, setting
		 * status and client; only a RESULT reply is used, so a timeout or an error reply changes
		 * nothing.
		 */
		private void loadOnlineFromRemote() {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				XMPPConnection connection = xmpp.getConnection();
				IQ packet = new OnlinePacket();
				PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				connection.sendPacket(packet);
				IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				collector.cancel();
				if (response != null && response.getType() == IQ.IqType.RESULT) {
					for (UserOnlineInfo online : ((OnlinePacket) response).getItems()) {
						for (PersonInfo person : mPersons) {
							if (online.getUserId() == person.getUserId()) {
								person.setOnline(online.getStatus());
								person.setClient(online.getClient());
							}
						}
					}
				}
			}
		}
	}
	
	private class OperateGroupTask extends AsyncTask<Void, Void, Integer> {
		private final OrganizationGroupNewActivity.Option mOption;
		private final int mGroupId;
		private final Integer[] mUserId;
		private final String mGroupName;
		private CProgressDialog mProgressDialog;
		private PacketCollector mCollector;
		/**
		 * Adapter index of the row to remove after a successful delete, or negative to reload the
		 * list after an add.
		 */
		int position;
		public OperateGroupTask(OrganizationGroupNewActivity.Option opt, int groupId, String groupName,int position,Integer... userId) {
			mOption = opt;
			mGroupId = groupId;
			mGroupName = groupName;
			mUserId = userId;
			this.position=position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up until onPostExecute or onCancelled dismisses it.
			mProgressDialog = DialogUtils.showProgressDialog(GroupPersonsActivity.this, "正在保存...");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			if (mCollector != null) {
				mCollector.cancel();
				mCollector = null;
			}
			DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "已取消");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			if (mCollector != null) {
				mCollector.cancel();
				mCollector = null;
			}
			// 0 means success, -1 no connection or login, -2 no reply within the timeout, and -3
			// an error reply from the server.
			if (result == 0) {
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "成功");
				//刷新界面
				if(position>=0){
					mPersonSearchAdapter.remove(position);
					mPersonSearchAdapter.notifyDataSetChanged();
				}else{
					if (!isLoading) {
						isLoading = true;
						pullType = "down";
						mSearchTask = new SearchPersonTask();
						mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
					}
				}

			} else if (result == -1)
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "网络未连接或尚未登录");
			else if (result == -2)
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "网络超时");
			else if (result == -3)
				DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "服务器内部错误");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {
				IGroupProvider provider = DBHelper.getInstance().getProvider(IGroupProvider.class);
				XMPPConnection connection = xmpp.getConnection();
				GroupPacket packet = new GroupPacket();
				packet.setType(IQ.IqType.SET);
				mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				GroupsInfo groupsInfo = new GroupsInfo();
				// The max time comes from the local group store for the logged-in user, and the
				// same user id goes on both the groups entry and the group entry.
				groupsInfo.setMaxTime(provider.getMaxTime(xmpp.getUserId()));
				groupsInfo.setUserId(xmpp.getUserId());
				packet.addItem(groupsInfo);
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setUserId(xmpp.getUserId());
				groupsInfo.AddGroup(groupInfo);
				// PERSON_ADD sets the isSet flag and PERSON_DELETE sets isRemove, and both carry
				// the group id and the joined user ids; any other option sends the packet without
				// a group id.
				switch (mOption) {
				case PERSON_ADD:
					groupsInfo.setIsSet(1);
					groupInfo.setGroupId(mGroupId);
					groupInfo.setUids(Util.arrayJoin(",", mUserId));
					break;
				case PERSON_DELETE:
					groupsInfo.setIsRemove(1);
					groupInfo.setGroupId(mGroupId);
					groupInfo.setUids(Util.arrayJoin(",", mUserId));
					break;
				default:
					break;
				}
				try {
					connection.sendPacket(packet);
					IQ response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					// A null reply means the wait timed out; any reply type other than ERROR
					// counts as success.
					if (response == null)
						return -2;
					if (response.getType() != IQ.IqType.ERROR) {
						return 0;
					} else {
						return -3;
					}

				} finally {
					// Clearing the collector here means the checks in onPostExecute and
					// onCancelled find it already null after a normal run.
					mCollector.cancel();
					mCollector = null;
				}
			} else
				return -1;
		}

	}
	
}
