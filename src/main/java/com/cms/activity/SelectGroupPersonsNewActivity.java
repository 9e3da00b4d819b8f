/*
 * Shows the members of one group for picking, loads them over XMPP in a background task and hands
 * the selection back by broadcast. SearchPersonTask sends a roster request for the group, drops
 * ids in exceptUsers, sorts by name, marks online status via loadOnlineFromRemote, then gives
 * mPersons to the adapter on the UI thread. Taps mark people selected and append them to users,
 * which the OK button broadcasts. OperateGroupTask adds or removes members with a group SET
 * packet. The tasks share pullType and isLoading, which set paging and block overlapping pull-down
 * loads.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.fragment.OrgGroupBaseContextMenu;
import com.cms.adapter.PersonAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.adapter.SelectPersonNewAdapter;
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
import com.cms.db.model.enums.UserLevel;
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
 * 选择部门群组成员
 */
public class SelectGroupPersonsNewActivity extends BaseFragmentActivity {
	/**
	 * Pull-to-refresh list in both directions; its row positions are one ahead of adapter indices,
	 * which onItemClick corrects for.
	 */
	PullToRefreshListView listview;

	/**
	 * 聊天人列表数据适配器
	 */
	private SelectPersonNewAdapter mPersonSearchAdapter;
	/**
	 * 查询数据集合,所有数据集合
	 */
	private ArrayList<PersonInfo> mPersons = new ArrayList<>();
	/**
	 * Set before a pull-down load starts and cleared in SearchPersonTask.onPostExecute, so a
	 * second pull-down during a load starts no new task.
	 */
	private boolean isLoading;
	private SearchPersonTask mSearchTask;

	/**
	 * "down" makes SearchPersonTask clear mPersons and request from user id 0; any other value
	 * pages on from the smallest id already in the adapter.
	 */
	private String pullType = "down";

	UserLevel mUserLevel;

	ProgressBar loading_progressbar;

	TextView tv_online;

	GroupInfoImpl groupInfoImpl;

	/**
	 * People tapped in this screen, in tap order; this list, not selectedUsers, is what the OK
	 * button broadcasts.
	 */
	private ArrayList<PersonInfo> users = new ArrayList<PersonInfo>();

	MainType mainType;
	/**
	 * Ids already selected by the caller, shared with the adapter by reference so it can show them
	 * as selected.
	 */
	private List<Integer> selectedUsers = new ArrayList<Integer>();

	/**
	 * Ids taken by other roles; they are skipped when loading and refused when tapped, and the
	 * code calls contains on this list without a null check.
	 */
	private List<Integer> exceptUsers;

	Button btn_ok;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_person);
		Intent i = getIntent();

		// groupInfoImpl is read without a null check and is needed for the title, the roster
		// request and the add and delete calls.
		groupInfoImpl = (GroupInfoImpl) i.getSerializableExtra("groupInfoImpl");
		mUserLevel = (UserLevel) i.getSerializableExtra("mUserLevel");
		ArrayList<Integer> selectedUsers = (ArrayList<Integer>) i.getSerializableExtra("selectedUsers");
		exceptUsers = (ArrayList<Integer>) i.getSerializableExtra("exceptUsers");

		// The extra is copied into the field list rather than kept, so the adapter below works on
		// the activity's own list.
		if (selectedUsers != null) {
			this.selectedUsers.addAll(selectedUsers);
		}
		UIHeaderBarView header = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		header.setTitle(groupInfoImpl.getGroupName());
		header.setButtonNextVisible(false);
		header.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {
			@Override
			public void onButtonPrevClick(View view) {
				// The keyboard is hidden only when some view has focus, since its window token is
				// needed; it is hidden with two flags in turn before the screen closes with a
				// slide-out animation.
				View focusView = getCurrentFocus();
				if (focusView != null) {

					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					//隐藏输入法
					im.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}

			// The next button is hidden above, but this handler opens SelectUserNewActivity; its
			// result comes back in onActivityResult under INTENT_SELECT_USER.
			@Override
			public void onButtonNextClick(View view) {
				Intent intent = new Intent(SelectGroupPersonsNewActivity.this, SelectUserNewActivity.class);
				startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}

			@Override
			public void onButtonLastClick(View view) {

			}
		});

		mPersonSearchAdapter = new SelectPersonNewAdapter(this, 64);
		mPersonSearchAdapter.setFadeIn(false);
		mPersonSearchAdapter.setSelectedUsers(this.selectedUsers);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result goes out as a broadcast under "personInfos" rather than through
				// setResult, so the caller has to be listening for this action.
				Intent i = new Intent("ACTION.updateselectedusers");

				Bundle b = new Bundle();
				b.putParcelableArrayList("personInfos", users);
				i.putExtras(b);

				sendBroadcast(i);

				finish();
			}
		});

		tv_online = (TextView) findViewById(R.id.tv_online);

		loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loading_progressbar.setVisibility(View.GONE);

		TextView not_result = (TextView) findViewById(R.id.not_result);
		listview = (PullToRefreshListView) findViewById(R.id.listview_search_result);
		listview.setAdapter(mPersonSearchAdapter);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setEmptyView(not_result);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 maps to adapter item 0, because the pull-to-refresh list counts its
				// own header row as position 0.
				PersonInfo item = mPersonSearchAdapter.getItem(position - 1);

				if (exceptUsers.contains(item.getUserId())) {
					Toast.makeText(SelectGroupPersonsNewActivity.this, item.getUserName() + "已在其它角色中出现，不能重复选择", Toast.LENGTH_LONG).show();
				} else {
					// The item is appended to users on each tap that passes the exceptUsers check,
					// and notifyDataSetChanged redraws the selection marks.
					mPersonSearchAdapter.selectedUser(item);
					users.add(item);
					mPersonSearchAdapter.notifyDataSetChanged();
				}
			}
		});
		PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> personRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
				// The last-updated label shows the current date and time in abbreviated form, for
				// the pull-down header.
				String label = DateUtils.formatDateTime(SelectGroupPersonsNewActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull-down always resets pullType to "down", so it reloads the first page
				// rather than paging on.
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
				}
			}
		};
		listview.setOnRefreshListener(personRefreshListener);
		// Starts the first load as soon as the views are wired up.
		search();

	}

	// 展示项目右键菜单
	private void showItemContextMenu(View parent, int position, final int userid) {

		// A single delete entry; choosing it asks for confirmation before deleteGroupPerson sends
		// the removal for this user in the current group.
		List<Integer> menuItemIds = new ArrayList<Integer>();
		menuItemIds.add(R.id.textview_content_menu_delete);
		OrgGroupBaseContextMenu contextMenu = new OrgGroupBaseContextMenu(this, menuItemIds.toArray(new Integer[menuItemIds
				.size()]));
		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.textview_content_menu_delete: {
					DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("删除用户", "是否删除该用户?", new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							deleteGroupPerson(groupInfoImpl.getGroupId(), userid);
						}
					});
					dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
					break;
				}
				default:
					break;
				}

			}
		});
		contextMenu.show(parent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SelectUserActivity.INTENT_SELECT_USER) {
			if (resultCode == RESULT_OK) {
				// Picked people are shown in the list at once, then sent to the server with
				// PERSON_ADD; the list is not rolled back if that request fails.
				ArrayList<PersonInfo> personInfos = data.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				if (personInfos != null && personInfos.size() > 0) {
					Integer uids[] = new Integer[personInfos.size()];

					// Copies the ids into an array for the varargs add call, e.g. people with ids
					// 4 and 9 give {4, 9}.
					for (int i = 0; i < uids.length; i++) {
						uids[i] = personInfos.get(i).getUserId();
					}
					mPersonSearchAdapter.addAll(personInfos);
					mPersonSearchAdapter.notifyDataSetChanged();
					addGroupPerson(groupInfoImpl.getGroupId(), uids);
				}
			}
		}

		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void deleteGroupPerson(int groupid, Integer... uids) {
		new OperateGroupTask(OrganizationGroupNewActivity.Option.PERSON_DELETE, groupid, null, uids).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void addGroupPerson(int groupid, Integer... uids) {
		new OperateGroupTask(OrganizationGroupNewActivity.Option.PERSON_ADD, groupid, null, uids).executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	private void search() {

		// Cancels any running load first, so at most one search started from here runs; unlike a
		// pull-down it does not set isLoading.
		if (mSearchTask != null) {
			mSearchTask.cancel(true);
		}

		pullType = "down";
		loading_progressbar.setVisibility(View.VISIBLE);
		mSearchTask = new SearchPersonTask();
		mSearchTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);

	}



	/**
	 * 从远程服务器获取在线信息
	 */
	private void loadOnlineFromRemote() {
		// xmppPreExecute is called before the connection check, giving XmppManager a chance to
		// connect or log in first.
		XmppManager xmpp = XmppManager.getInstance();
		xmpp.xmppPreExecute(new XmppManager.XmppParams());
		int online_num = 0;
		if (xmpp.isConnected() && xmpp.isAuthenticated()) {
			XMPPConnection connection = xmpp.getConnection();
			IQ packet = new com.cms.xmpp.packet.OnlinePacket();

			// The collector filters on the request's packet id and is made before sendPacket, so a
			// fast reply is not missed.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			// 发送请求
			connection.sendPacket(packet);
			// 接收返回包
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();
			if (response != null && response.getType() == IQ.IqType.RESULT) {
				OnlinePacket data = (OnlinePacket) response;
				// Each online entry is matched against each loaded person; every match sets status
				// and client and adds one to online_num.
				for (UserOnlineInfo item : data.getItems()) {
					for (PersonInfo user : mPersons) {
						if (item.getUserId() == user.getUserId()) {
							user.setOnline(item.getStatus());
							user.setClient(item.getClient());
							online_num++;
						}
					}
				}
				// Label such as "Sales(3/10)": group name, matched online entries, then the number
				// of people loaded.
				final String online = groupInfoImpl.getGroupName() + "(" + online_num + "/" + mPersons.size() + ")";
				// This runs on SearchPersonTask's worker thread, so the text view is updated on
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_online.setText(online);
					}
				});
			}
		}
	}

	private class SearchPersonTask extends AsyncTask<Void, Void, Void> {
		private PacketCollector collector;
		PersonAdapter.PersonListNameComparator comparator = new PersonAdapter.PersonListNameComparator();

		/**
		 * Runs on the UI thread after the load: clears isLoading, hides both spinners and hands
		 * the rebuilt mPersons to the adapter.
		 */
		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			isLoading = false;
			loading_progressbar.setVisibility(View.GONE);
			listview.onRefreshComplete();
			mPersonSearchAdapter.setList(mPersons);
			mPersonSearchAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(final Void... params) {
			final XmppManager xm = XmppManager.getInstance();
			if (xm.isConnected() && xm.isAuthenticated()) {

				// Only a "down" load clears mPersons; other loads append the next page to what is
				// there.
				if (pullType.equals("down")) {
					mPersons.clear();
				}

				RosterPacket packet = new RosterPacket();

				packet.setType(IQ.IqType.GET);
				// Requests a page of at most 10 users of this group from the minimum id given by
				// getMinuserId, at the caller's user level or 0 when none was passed.
				packet.isgetgraduallyuserlist = 1;
				packet.level = mUserLevel != null ? mUserLevel.toInteger() : 0;
				packet.userminid = getMinuserId();
				packet.usernums = 10;
				packet.groupid = groupInfoImpl.getGroupId();

				XMPPConnection conn = xm.getConnection();
				collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
				try {
					conn.sendPacket(packet);
					// 接收返回包
					final int timeOut = SmackConfiguration.getPacketReplyTimeout();
					IQ response = (IQ) collector.nextResult(timeOut);

					// Any reply except an ERROR IQ is read as a RosterPacket; a timeout gives null
					// and leaves mPersons as it is.
					if (response != null && response.getType() != IQ.IqType.ERROR)

					{
						packet = (RosterPacket) response;
						if (packet.getUsers() != null) {
							for (UserInfo user : packet.getUsers()) {
								// Users in exceptUsers are skipped; all others become PersonInfo
								// rows.
								if(exceptUsers.contains(user.getUserId())){//除了要排除的用户id就添加
									
								}else{
								PersonInfo person = new PersonInfo();
								person.setRoleName(user.rolename);
								person.setSort(user.getSort());
								person.setUserName(user.getUserName());
								person.setUserId(user.getUserId());
								person.setTelephone(user.getTelephone());
								person.setMobile(user.getMobile());
								person.setAvator(user.getAvatar());
								person.setPinYin(user.getPinYin());
								person.setSex(user.getSex());
								// The public-phone flag is stored as text by string concatenation.
								person.mobilePhoneIsPublic = user.mobilephoneispublic + "";
								mPersons.add(person);
								}
							}
						}
					}
				} catch (Exception e) {
					// Exceptions are printed and swallowed, so the task still sorts, fetches
					// online status and reaches onPostExecute.
					e.printStackTrace();
				} finally {
					if (collector != null) {
						collector.cancel();
					}
				}
			}

			// 排序
			Collections.sort(mPersons, comparator);
			// Sorting and the online lookup run even when not connected, on whatever mPersons
			// already holds.
			loadOnlineFromRemote();
			return null;
		}

		/**
		 * For "down" returns 0; otherwise the smallest user id in the adapter's list, e.g. ids 12,
		 * 5 and 40 give 5, and an empty list gives Integer.MAX_VALUE.
		 */
		private int getMinuserId() {
			int minuserid = 0;
			if (pullType.equals("down")) {
				minuserid = 0;
			} else {
				minuserid = Integer.MAX_VALUE;
				List<PersonInfo> users = mPersonSearchAdapter.getList();
				for (PersonInfo p : users) {
					minuserid = Math.min(minuserid, p.getUserId());
				}
			}
			return minuserid;
		}
	}

	/**
	 * 异步任务： - 人员删除/加人/ - 修改组名称等基本操作
	 */
	private class OperateGroupTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Sends one group change for mGroupId (adding or removing mUserId) and returns 0 for
		 * success, -1 when not connected or logged in, -2 on timeout and -3 on an ERROR reply.
		 */
		private final int mGroupId;
		private final Integer[] mUserId;
		private final String mGroupName;
		private final OrganizationGroupNewActivity.Option mOption;
		private PacketCollector mCollector;
		private CProgressDialog mProgressDialog;

		public OperateGroupTask(OrganizationGroupNewActivity.Option opt, int groupId, String groupName, Integer... userId) {
			mOption = opt;
			mGroupId = groupId;
			mGroupName = groupName;
			mUserId = userId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up until onPostExecute or onCancelled dismisses it.
			mProgressDialog = DialogUtils.showProgressDialog(SelectGroupPersonsNewActivity.this, "正在保存...");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mCollector != null) {
				mCollector.cancel();
				mCollector = null;
			}
			// Cancelling also stops the reply collector so it no longer waits for a reply.
			DialogUtils.showTips(SelectGroupPersonsNewActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "已取消");
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mCollector != null) {
				mCollector.cancel();
				mCollector = null;
			}
			// Each code maps to its own message; any other value dismisses the dialog and shows no
			// tip.
			if (result == 0)
				DialogUtils.showTips(SelectGroupPersonsNewActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "成功");
			else if (result == -1)
				DialogUtils.showTips(SelectGroupPersonsNewActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "网络未连接或尚未登录");
			else if (result == -2)
				DialogUtils.showTips(SelectGroupPersonsNewActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "网络超时");
			else if (result == -3)
				DialogUtils.showTips(SelectGroupPersonsNewActivity.this.getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "服务器内部错误");
		}

		@Override
		protected Integer doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			xmpp.xmppPreExecute(new XmppManager.XmppParams());
			if (xmpp.isConnected() && xmpp.isAuthenticated()) {

				IGroupProvider provider = DBHelper.getInstance().getProvider(IGroupProvider.class);
				final XMPPConnection connection = xmpp.getConnection();
				// 注意PacketID，发送指令和获取PacketID要对上
				GroupPacket packet = new GroupPacket();
				// The request is a SET carrying one GroupsInfo with one GroupInfo; the switch
				// below flags it as an add or a remove.
				packet.setType(IQ.IqType.SET);
				// 注册收包监听器
				mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

				GroupsInfo groupsInfo = new GroupsInfo();
				// The user's max time is read from the local group store and sent along with the
				// request.
				groupsInfo.setMaxTime(provider.getMaxTime(xmpp.getUserId()));
				groupsInfo.setUserId(xmpp.getUserId());
				packet.addItem(groupsInfo);

				GroupInfo groupInfo = new GroupInfo();
				groupInfo.setUserId(xmpp.getUserId());
				groupsInfo.AddGroup(groupInfo);
				switch (mOption) {
				case PERSON_ADD:
					groupsInfo.setIsSet(1);
					groupInfo.setGroupId(mGroupId);
					// The ids go out as one string, joined by Util.arrayJoin with "," as the
					// separator.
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
					// 发送请求
					connection.sendPacket(packet);
					// 接收返回包
					IQ response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					// A null reply means no answer arrived within Smack's reply timeout.
					if (response == null) {
						return -2;
					}
					else if (response.getType() == IQ.IqType.ERROR) {
						return -3;
					} else {
						return 0;
					}

				} finally {
					// 停止收包
					mCollector.cancel();
					mCollector = null;
				}
			}
			return -1;
		}
	}
}
