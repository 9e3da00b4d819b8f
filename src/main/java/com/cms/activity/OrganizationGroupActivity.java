/*
 * Shows the signed-in user's contact groups and their members as a pull-to-refresh expandable
 * list, and lets the user add, rename and delete groups and add or remove members. LoadGroupsTask
 * can first send a group read request to the XMPP server. It then reads groups and friends from
 * the local database into two parallel lists, patches in online status from a second server query,
 * and hands the lists to GroupAdapter on the main thread. Each edit runs an OperateGroupTask that
 * sends one group SET packet and waits for the reply; on success it starts a reload that skips the
 * remote read. The mLoadGroupsTask field lets only one load start at a time. mEditGroupId carries
 * the target group across the contact-picker round trip.
 */
package com.cms.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.activity.community_versign.MainType;
import com.cms.activity.corporate_club_versign.CorpPersonalDetailActivity;
import com.cms.activity.fragment.OrgGroupBaseContextMenu;
import com.cms.adapter.GroupAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogFragmentChat;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.cms.common.SharedPreferencesUtils;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IGroupFriendProvider;
import com.cms.db.IGroupProvider;
import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.GroupInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.GroupPacket;
import com.cms.xmpp.packet.OnlinePacket;
import com.cms.xmpp.packet.model.GroupInfo;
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
 * 
 * Desc:公司群组列表activity
 * 
 */
public class OrganizationGroupActivity extends BaseFragmentActivity {

	// 正在添加成员的分组ID
	private int mEditGroupId = -1;

	/**
	 * Root view inflated in onCreate; it is the anchor for most tip popups and for the delayed
	 * first load.
	 */
	private View mView;
	/**
	 * Picks the corporate-club variant, which changes the header title and which detail screen a
	 * member tap opens.
	 */
	private MainType mainType;
	/**
	 * 页头菜单.
	 */
	private UIHeaderBarView mHeader;
	
	/**
	 * 组织列表.
	 */
	private PullToRefreshExpandableListView mGroupListView;
	/**
	 * 组织列表适配器.
	 */
	private GroupAdapter mGroupAdapter;

	/**
	 * cancel(true) may interrupt the worker thread. The task's onCancelled then runs instead of
	 * onPostExecute, so the adapter is not updated after the screen is gone.
	 */
	protected void onDestroy() {
		if (mLoadGroupsTask != null) {
			mLoadGroupsTask.cancel(true);
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be read before initContext, which consults it for the header title.
		mainType = MainType.getObj();
		mView = View.inflate(this, R.layout.activity_organization_group, null);
		setContentView(mView);

		// Order matters: initContext assigns mHeader, mGroupListView, mGroupAdapter and the guide
		// views that initEvents and showOperationGuide dereference.
		initContext();
		initEvents();
		showOperationGuide();

		/**
		 * 获取分组数据.
		 */
		mView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The first load is delayed 500 ms after creation. The null check skips it if a
				// pull-to-refresh has already started a load, and the true argument asks the task
				// to send the remote read first.
				if (mLoadGroupsTask == null) {
					mLoadGroupsTask = new LoadGroupsTask();
					// The task is assigned before setRefreshing, so any refresh callback fired by
					// the indicator sees a non-null task and starts no second load. The task's
					// onRefreshComplete call hides the indicator again.
					mGroupListView.setRefreshing();
					mLoadGroupsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR,true);
				}
			}
		}, 500);
	}
	/**
	 * 初始化界面.
	 */
	private void initContext() {

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Passes density × 42 + 1, truncated to int, to the adapter; for example density 2.0 gives
		// 85 and density 1.5 gives 64.
		mGroupAdapter = new GroupAdapter(this, (int) (dm.density * 42 + 1));
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		if(mainType.isCorporateClub()){
			mHeader.setTitle("好友分组");
		}
		mGroupListView = (PullToRefreshExpandableListView) findViewById(R.id.pulllist_group_users);
		guideContainer = (LinearLayout) findViewById(R.id.guideContainer);
		ivOperationGuide = (ImageView) findViewById(R.id.ivOperationGuide);

		mGroupListView.setAdapter(mGroupAdapter);
	}// initContext

	/**
	 * 初始化事件监听.
	 */
	private void initEvents() {
		// The back button finishes with a slide-out animation, the next button opens the name
		// dialog for a new group, and the last button does nothing.
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View v) {
				OrganizationGroupActivity.this.finish();
				OrganizationGroupActivity.this.overridePendingTransition(R.anim.none, R.anim.out_of_right);
			}

			@Override
			public void onButtonNextClick(View v) {
				DialogFragmentChat dialog = DialogFragmentChat.getInstance("添加分组", "", new DialogFragmentChat.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(String inputGroupName) {
						// A null, empty or whitespace-only name is rejected with a tip anchored on
						// the list. Any other name is trimmed before sending, so "  Sales "
						// becomes "Sales".
						if (inputGroupName == null
								|| inputGroupName.length() == 0 || inputGroupName.toString().trim().length() == 0) {
							com.cms.base.widget.DialogUtils.showTips(mGroupListView,
									R.drawable.abc_popupwindow_icon_error, "分组名称不能为空！");
							return;
						}
						String newGroupName = inputGroupName.toString().trim();
						addNewGroup(newGroupName);
					}
				});
				dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
			}

			@Override
			public void onButtonLastClick(View v) {
			}
		});

		// 长按Item事件.
		mGroupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the flat row position to a packed position. For a group row the child
				// index comes back as -1, and showItemContextMenu uses that to choose between
				// group and member menus.
				ExpandableListView listView = (ExpandableListView) parent;
				long expanseableListPosition = listView.getExpandableListPosition(position);
				final int expanseableListPositionType = ExpandableListView
						.getPackedPositionType(expanseableListPosition);
				final int groupPosition = ExpandableListView
						.getPackedPositionGroup(expanseableListPosition);
				final int childPosition = ExpandableListView
						.getPackedPositionChild(expanseableListPosition);
				// Rows that are neither group nor child get no menu.
				if (expanseableListPositionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD
						|| expanseableListPositionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					showItemContextMenu(view, groupPosition, childPosition);// 显示联系人选项菜单
				}
				// Returning true consumes every long press, including rows with no menu, so no
				// ordinary click follows it.
				return true;
			}
		});

		// 编辑按钮.
		mGroupAdapter.setOnGroupEditClickListener(new GroupAdapter.OnGroupEditClickListener() {

			// Buttons inside a group row report the group index, which these handlers use directly
			// as the group position.
			@Override
			public void onEditClick(View view, int groupPosition) {
				editItem(view, groupPosition);
			}

			@Override
			public void onDeleteClick(View view, int groupPosition) {
				deleteItem(view, groupPosition);
			}

			@Override
			public void onAddClick(View view, int groupPosition) {
				addItem(view, groupPosition);
			}
		});

		// 子item点击事件.
		mGroupListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {

				// Tapping your own entry sends a broadcast instead of opening a detail screen. Any
				// other member opens the corporate or standard detail activity with the member's
				// user id.
				PersonInfo personInfo = mGroupAdapter.getChild(groupPosition,
						childPosition);
				Intent gotoPerson = new Intent();
				int currentIds = XmppManager.getInstance().getUserId();
				if (currentIds == personInfo.getUserId()) {
					gotoPerson.setAction("mos.action.goto.personal");
					sendBroadcast(gotoPerson);
				} else {
					if(mainType.isCorporateClub()){
						gotoPerson.setClass(OrganizationGroupActivity.this, CorpPersonalDetailActivity.class);
					}else{
						gotoPerson.setClass(OrganizationGroupActivity.this, PersonalDetailActivity.class);
					}
					gotoPerson.putExtra("MOS_PERSONAL_DETAIL_USER_ID", personInfo.getUserId());
					startActivity(gotoPerson);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
				// Returns false so the list still applies its default child-click handling.
				return false;
			}
		});

		// A pull starts a load that includes the remote read. If a load is already running, the
		// pull simply ends when that task calls onRefreshComplete.
		mGroupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				if (mLoadGroupsTask == null) {
					mLoadGroupsTask = new LoadGroupsTask();
					mLoadGroupsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR,true);
				}
			}
		});
	}// initEvents

	/**
	 * 长按Item的选项菜单
	 * @param view
	 * @param groupPosition
	 */
	private void showItemContextMenu(View view, final int groupPosition, final int childPosition) {
		// Group rows (childPosition below 0) get add, edit and delete entries; member rows get
		// only delete.
		List<Integer> contentMenuItemList = new ArrayList<Integer>();
		if (childPosition < 0) {
			contentMenuItemList.add(R.id.textview_content_menu_add);
			contentMenuItemList.add(R.id.textview_content_menu_edit);
		}
		contentMenuItemList.add(R.id.textview_content_menu_delete);

		OrgGroupBaseContextMenu contextMenu = new OrgGroupBaseContextMenu(this,
				contentMenuItemList.toArray(new Integer[contentMenuItemList.size()]));
		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The group id is looked up when an entry is tapped, from the adapter's data at
				// that moment.
				final int groupId = (int) mGroupAdapter.getGroupId(groupPosition);
				switch (v.getId()) {
				case R.id.textview_content_menu_add:
					// The picker result carries no group, so the target is kept in mEditGroupId
					// for onActivityResult. This picker and the one addItem opens share one
					// request code, so either result is handled there.
					mEditGroupId = groupId;
					Intent intent = new Intent(OrganizationGroupActivity.this,
							SelectUserNewActivity.class);// 启动选择联系人选择
					startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
					break;
				case R.id.textview_content_menu_clear:
					DialogTitleWithContent
							.getInstance(
									"清空分组",
									"是否清空分组【"
											+ mGroupAdapter.getGroup(groupPosition).getGroupName()
											+ "】",
									new DialogTitleWithContent.OnSubmitClickListener() {

										@Override
										public void onSubmitClick() {
											clearGroup(groupId);
										}
									})
							.show(OrganizationGroupActivity.this.getSupportFragmentManager(),
									"DialogFragmentChat");
					break;
				case R.id.textview_content_menu_delete:

					// Delete means different things by row type: on a group row it deletes the
					// whole group, on a member row it removes only that member.
					if (childPosition < 0) {
						DialogTitleWithContent dialog = DialogTitleWithContent.getInstance(
								"删除分组",
								"是否删除分组【" + mGroupAdapter.getGroup(groupPosition).getGroupName()
										+ "】",
								new DialogTitleWithContent.OnSubmitClickListener() {

									@Override
									public void onSubmitClick() {
										deleteGroup(groupId);
									}
								});
						dialog.show(OrganizationGroupActivity.this.getSupportFragmentManager(),
								"DialogFragmentChat");
					} else {
						DialogTitleWithContent dialog = DialogTitleWithContent
								.getInstance(
										"删除用户",
										"是否从分组中删除【"
												+ mGroupAdapter.getChild(groupPosition, childPosition)
														.getUserName() + "】",
										new DialogTitleWithContent.OnSubmitClickListener() {

											@Override
											public void onSubmitClick() {
												// The member's user id is taken from the adapter's
												// child id and narrowed to int.
												int userId = (int) mGroupAdapter.getChildId(
														groupPosition, childPosition);
												deleteGroupPerson(groupId, userId);
											}
										});
						dialog.show(OrganizationGroupActivity.this.getSupportFragmentManager(),
								"DialogFragmentChat");
					}
					break;
				case R.id.textview_content_menu_edit:
					// A rename is sent only when the trimmed input differs from the current name;
					// for example, "Team " against "Team" sends nothing.
					final String groupName = mGroupAdapter.getGroup(groupPosition).getGroupName();
					DialogFragmentChat dialog = DialogFragmentChat.getInstance("编辑分组", groupName,
							new DialogFragmentChat.OnSubmitClickListener() {

								@Override
								public void onSubmitClick(String inputGroupName) {
									if (inputGroupName == null
											|| inputGroupName.toString().trim().length() == 0) {
										com.cms.base.widget.DialogUtils.showTips(mView,
												R.drawable.abc_popupwindow_icon_error, "分组名称不能为空");
										return;
									}
									if (!inputGroupName.toString().trim().equals(groupName))
										renameGroup(groupId, inputGroupName.toString().trim());
								}
							});
					dialog.show(OrganizationGroupActivity.this.getSupportFragmentManager(),
							"DialogFragmentChat");
					break;
				}

			}
		});
		contextMenu.show(view);
	}// showItemContextMenu

	/**
	 * 从联系人选择返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only picker results are handled here; any other request code goes to the superclass.
		if (requestCode == SelectUserActivity.INTENT_SELECT_USER) {
			if (resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<PersonInfo> personInfos = data
						.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
				// A missing or empty selection sends nothing. Otherwise every picked user's id is
				// gathered into one PERSON_ADD request for mEditGroupId.
				if (personInfos != null && personInfos.size() > 0) {
					Integer[] uids = new Integer[personInfos.size()];
					for (int i = 0; i < uids.length; i++) {
						uids[i] = personInfos.get(i).getUserId();
					}
					addGroupPerson(mEditGroupId, uids);
				}
			}
			// Reset on every picker result, including cancel, so a stale target cannot be reused.
			mEditGroupId = -1;
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each of these helpers starts one OperateGroupTask on the shared executor. -1 is passed here
	 * because the GROUP_ADD branch never reads mGroupId.
	 */
	private void addNewGroup(String newGroupName) {
		OperateGroupTask operateGroupTask = new OperateGroupTask(Option.GROUP_ADD, -1, newGroupName);
		operateGroupTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}// addNewGroup

	private void deleteGroup(int groupId) {
		OperateGroupTask operateGroupTask = new OperateGroupTask(Option.GROUP_DELETE, groupId, null);
		operateGroupTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}// deleteGroup

	private void clearGroup(int groupId) {
		OperateGroupTask operateGroupTask = new OperateGroupTask(Option.GROUP_CLEAR, groupId, null);
		operateGroupTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}// clearGroup

	private void renameGroup(int groupId, String newGroupName) {
		OperateGroupTask task = new OperateGroupTask(Option.GROUP_RENAME, groupId, newGroupName);
		task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}// renameGroup

	/**
	 * Varargs let callers pass one id or a whole array; both helpers send the ids in one packet.
	 */
	private void addGroupPerson(int groupId, Integer... uids) {
		OperateGroupTask task = new OperateGroupTask(Option.PERSON_ADD, groupId, null, uids);
		task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}// addGroupPerson

	private void deleteGroupPerson(int groupId, Integer... uids) {
		OperateGroupTask task = new OperateGroupTask(Option.PERSON_DELETE, groupId, null, uids);
		task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * 删除分组
	 * @param view
	 * @param position
	 */
	private void deleteItem(View view, int position) {
		// The adapter callback's position is already a group index, so it is used directly to get
		// the group's id and name.
		ExpandableListView listView = mGroupListView.getRefreshableView();
		long packedPosition = listView.getExpandableListPosition(position);
		final int groupPosition = position;
		@SuppressWarnings("unused")
		final int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
		final int groupId = (int) mGroupAdapter.getGroupId(groupPosition);
		DialogTitleWithContent dialog = DialogTitleWithContent.getInstance("删除分组",
				"是否删除分组【" + mGroupAdapter.getGroup(groupPosition).getGroupName() + "】", new DialogTitleWithContent.OnSubmitClickListener() {

					@Override
					public void onSubmitClick() {
						deleteGroup(groupId);
					}
				});
		dialog.show(OrganizationGroupActivity.this.getSupportFragmentManager(), "DialogFragmentChat");

	}// deleteItem

	/**
	 * 编辑/重命名分组
	 * @param view
	 * @param position
	 */
	private void editItem(View view, int position) {
		// As in deleteItem, position is treated as the group index. The confirm handler applies
		// the same empty-name and unchanged-name checks as the context-menu edit.
		ExpandableListView listView = mGroupListView.getRefreshableView();
		long packedPosition = listView.getExpandableListPosition(position);
		int childPosition = ExpandableListView.getPackedPositionType(packedPosition);
		int groupPosition = position;
		final int groupId = (int) mGroupAdapter.getGroupId(groupPosition);
		final String groupName = mGroupAdapter.getGroup(groupPosition).getGroupName();
		DialogFragmentChat dialog = DialogFragmentChat.getInstance("编辑分组", groupName,
				new DialogFragmentChat.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(String inputGroupName) {
						if (inputGroupName == null
								|| inputGroupName.toString().trim().length() == 0) {
							com.cms.base.widget.DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error,
									"分组名称不能为空");
							return;
						}

						if (!inputGroupName.toString().trim().equals(groupName))
							renameGroup(groupId, inputGroupName.toString().trim());
					}
				});
		dialog.show(OrganizationGroupActivity.this.getSupportFragmentManager(), "DialogFragmentChat");
	}

	private void addItem(View view, int position) {
		// Stores the target group, then opens the picker; the chosen users arrive in
		// onActivityResult.
		int groupId = (int) mGroupAdapter.getGroupId(position);
		mEditGroupId = groupId;
		Intent intent = new Intent(this, SelectUserActivity.class);// 启动选择联系人选择
		startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	/**
	 * 操作(添加，重命名)群组任务
	 * 
	 *
	 */
	private class OperateGroupTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute or onCancelled.
		 */
		private CProgressDialog mProgressDialog;
		/**
		 * Created in doInBackground and released in its finally block. Both UI callbacks also
		 * release it if it is still set.
		 */
		private PacketCollector mCollector;
		private final Option mOption;
		private final int mGroupId;
		private final Integer[] mUserId;
		private final String mGroupName;

		/**
		 * For group-level options the uid varargs array is simply empty.
		 */
		public OperateGroupTask(Option opt, int groupId, String groupName, Integer... uid) {
			mOption = opt;
			mGroupId = groupId;
			mGroupName = groupName;
			mUserId = uid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = com.cms.base.widget.DialogUtils.showProgressDialog(
					OrganizationGroupActivity.this, "正在保存...");
		}// onPreExecute

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			if (mCollector != null) {
				mCollector.cancel();
				mCollector = null;
			}
			com.cms.base.widget.DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error, "已取消");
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
			// Result codes: 0 success, -1 not connected or not authenticated, -2 no reply within
			// the timeout, -3 error reply. Options other than add and delete show a generic
			// success message.
			if (result == 0) {
				String resultMsg = "成功";
				if (mOption == Option.GROUP_ADD)
					resultMsg = "添加成功";
				else if (mOption == Option.GROUP_DELETE)
					resultMsg = "删除成功";
				com.cms.base.widget.DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_success,
						resultMsg);
				// On success the list is reloaded with false, which reads the local database and
				// online status without sending the remote read. No reload starts if one is
				// already running.
				if (mLoadGroupsTask == null) {
					mLoadGroupsTask = new LoadGroupsTask();
					mGroupListView.setRefreshing();
					mLoadGroupsTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR,false);
				}
			} else if (result == -1) {
				com.cms.base.widget.DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error,
						"网络未连接或尚未登录");

			} else if (result == -2) {
				com.cms.base.widget.DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error,
						"网络超时");
			} else if (result == -3) {
				com.cms.base.widget.DialogUtils.showTips(mView, R.drawable.abc_popupwindow_icon_error,
						"服务器内部错误");
			}
		}// onPostExecute

		@Override
		protected Integer doInBackground(Void... params) {
			XmppManager xmpp = XmppManager.getInstance();
			XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
			xmpp.xmppPreExecute(xmppParams);
			// The connection and login are checked after xmppPreExecute; if either fails, nothing
			// is sent and the task returns -1.
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return -1;// 网络未连接或尚未登录
			}

			IGroupProvider provider = DBHelper.getInstance().getProvider(IGroupProvider.class);// 群组数据访问接口

			XMPPConnection connection = xmpp.getConnection();
			// Every option sends an IQ SET holding one GroupsInfo with a single GroupInfo owned by
			// the current user. The collector filters on this packet's id and is created before
			// sending, so a fast reply cannot be missed.
			GroupPacket groupPacket = new GroupPacket();
			groupPacket.setType(IQ.IqType.SET);
			mCollector = connection.createPacketCollector(new PacketIDFilter(groupPacket
					.getPacketID()));
			GroupsInfo groupsInfo = new GroupsInfo();
			// The local database's maximum time for this user goes with every request.
			groupsInfo.setMaxTime(provider.getMaxTime(xmpp.getUserId()));
			groupsInfo.setUserId(xmpp.getUserId());
			groupPacket.addItem(groupsInfo);
			GroupInfo group = new GroupInfo();
			group.setUserId(xmpp.getUserId());
			groupsInfo.AddGroup(group);

			// Each option sets exactly one flag on GroupsInfo plus the group fields that operation
			// needs. Add and rename also take the provider's maximum sort value; member operations
			// join the user ids with commas.
			switch (mOption) {
			case GROUP_ADD:
				groupsInfo.setIsAdd(1);
				group.setGroupName(mGroupName);
				group.setSort(provider.getMaxSort(xmpp.getUserId()));
				break;
			case GROUP_DELETE:
				groupsInfo.setIsDel(1);
				group.setGroupId(mGroupId);
				break;
			case GROUP_CLEAR:
				groupsInfo.setIsEmpty(1);
				group.setGroupId(mGroupId);
				break;
			case GROUP_RENAME:
				groupsInfo.setIsEdit(1);
				group.setGroupId(mGroupId);
				group.setGroupName(mGroupName);
				group.setSort(provider.getMaxSort(xmpp.getUserId()));
				break;
			case PERSON_ADD:
				groupsInfo.setIsSet(1);
				group.setGroupId(mGroupId);
				group.setUids(com.cms.common.Util.arrayJoin(",", mUserId));
				break;
			case PERSON_DELETE:
				groupsInfo.setIsRemove(1);
				group.setGroupId(mGroupId);
				group.setUids(com.cms.common.Util.arrayJoin(",", mUserId));
				break;
			}

			try {
				connection.sendPacket(groupPacket);
				// Waits up to Smack's configured reply timeout. A null reply maps to -2, an ERROR
				// reply to -3, and any other reply type counts as success.
				IQ response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				if (response == null)
					return -2;// 网络超时

				if (response.getType() == IQ.IqType.ERROR)
					return -3;// 服务器内部错误

				return 0;// 成功
			} finally {
				mCollector.cancel();
				mCollector = null;
			}

		}// doInBackground
	}// OperateGroupTask

	/**
	 * Non-null while a load is in flight; every start site checks for null. onPostExecute and
	 * onCancelled reset it so later refreshes can run.
	 */
	private LoadGroupsTask mLoadGroupsTask;

	/**
	 * 读取用户组列表：可选先向服务器请求最新的用户组信息，再从本地数据库读取用户组和成员信息，最后向服务器请求成员在线状态
	 * 
	 *
	 */
	private class LoadGroupsTask extends AsyncTask<Boolean, Void, Void> {
		/**
		 * The two lists are parallel: mPersonListData.get(i) holds the members of
		 * mGroupListData.get(i), and the adapter receives both together.
		 */
		private List<GroupInfoImpl> mGroupListData;
		private List<List<PersonInfo>> mPersonListData;

		private final XmppManager mXmpp;
		private final IGroupProvider mGroupProvider;
		private final IGroupFriendProvider mPersonProvider;

		/**
		 * Runs on the main thread when the task is created; only the lookups happen here, the
		 * queries run in doInBackground.
		 */
		public LoadGroupsTask() {
			mXmpp = XmppManager.getInstance();
			mGroupProvider = DBHelper.getInstance().getProvider(IGroupProvider.class);// 群组数据访问接口
			mPersonProvider = DBHelper.getInstance().getProvider(IGroupFriendProvider.class);// 群成员数据访问接口
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGroupListView.onRefreshComplete();
			mLoadGroupsTask = null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty group list shows a placeholder background with zero padding; otherwise the
			// background is cleared.
			mGroupAdapter.updateListView(mGroupListData, mPersonListData);
			mGroupAdapter.notifyDataSetChanged();
			
			if(mGroupListData.size() == 0) {
				((ExpandableListView)mGroupListView.getRefreshableView()).setBackgroundResource(R.drawable.abc_tips_no_groups);
				int padding = 0;
				((ExpandableListView)mGroupListView.getRefreshableView()).setPadding(padding, padding, padding, padding);
			}
			else {
				((ExpandableListView)mGroupListView.getRefreshableView()).setBackgroundResource(0);
			}
			
			// Stops the refresh indicator and frees the guard so the next load can start.
			mGroupListView.onRefreshComplete();
			mLoadGroupsTask = null;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// The initial load and pull-to-refresh pass true and include the remote read; reloads
			// after a successful edit pass false.
			if (params.length > 0 && params[0]) {
				loadGroupFromRemote();
			}
			loadGroupFromLocal();// 从本地数据库读取群组和成员信息
			loadOnlineFromRemote();// 从服务器读取好友在线状态
			return null;
		}

		/**
		 * Groups with isDel equal to 1 are skipped. Each friend row is matched to a group by group
		 * id in a nested scan. For example, groups 1 and 2 (2 marked deleted) with friends in
		 * groups 1, 1 and 2 give one group with two members. A friend row whose group is missing
		 * or deleted is dropped.
		 */
		private void loadGroupFromLocal() {
			List<GroupInfoImpl> groupList = mGroupProvider.getAllGroups(mXmpp.getUserId()).getList();
			List<GroupFriendImpl> personList = mPersonProvider.getAllFriends(mXmpp.getUserId())
					.getList();
			mGroupListData = new ArrayList<GroupInfoImpl>();
			mPersonListData = new ArrayList<List<PersonInfo>>();
			for (GroupInfoImpl g : groupList) {
				if (g.getIsDel() != 1) {
					List<PersonInfo> children = new ArrayList<PersonInfo>();
					for (GroupFriendImpl p : personList) {
						if (p.getGroupId() != g.getGroupId())
							continue;
						PersonInfo person = new PersonInfo();
						person.setAvator(p.getAvator());
						// Client starts at 0 and online comes from the database;
						// loadOnlineFromRemote overwrites both when the server answers.
						person.setClient(0);
						person.setDepartId(p.getDepartId());
						person.setMobile(p.getMobile());
						person.setPinYin(p.getUserNamePinYin());
						person.setRoleId(p.getRoleId());
						person.setRoleLevel(p.getRoleLevel());
						person.setRoleName(p.getRoleName());
						person.setSort(p.getUserSort());
						person.setOnline(p.getOnline());
						person.setTelephone(p.getTelphone());
						person.setUserId(p.getFriendId());
						person.setUserName(p.getUserName());
						person.setSex(p.getSex());
						person.mobilePhoneIsPublic = p.mobilePhoneIsPublic;
						children.add(person);
					}
					mGroupListData.add(g);
					mPersonListData.add(children);
				}
			}
		}

		/**
		 * Returns quietly when offline. It sends a read request with the local maximum time and
		 * waits for the reply but does not inspect it, so the local read that follows starts only
		 * after an answer or the timeout.
		 */
		private void loadGroupFromRemote() {
			if (!mXmpp.isConnected() || !mXmpp.isAuthenticated())
				return;

			XMPPConnection connection = mXmpp.getConnection();
			String maxTime = mGroupProvider.getMaxTime(mXmpp.getUserId());
			IQ groupPacket = new GroupPacket();
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(groupPacket.getPacketID()));
			GroupsInfo groupsInfo = new GroupsInfo();
			groupsInfo.setUserId(mXmpp.getUserId());
			groupsInfo.setIsRead(1);
			groupsInfo.setMaxTime(maxTime);
			((GroupPacket) groupPacket).addItem(groupsInfo);
			connection.sendPacket(groupPacket);
			collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();// 释放PacketCollector
		}

		private void loadOnlineFromRemote() {
			XmppManager xmppManager = XmppManager.getInstance();
			xmppManager.xmppPreExecute(new XmppManager.XmppParams());
			if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
				return;

			XMPPConnection connection = xmppManager.getConnection();

			IQ onlinePacket = new OnlinePacket();
			// The collector is created before sending and released right after the wait.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(onlinePacket.getPacketID()));
			connection.sendPacket(onlinePacket);
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();

			// On timeout or a non-RESULT reply, the online values loaded from the database are
			// kept.
			if (response == null || response.getType() != IQ.IqType.RESULT)
				return;

			// Every reported user is matched against members in all groups, so a user listed in
			// several groups is updated in each. This runs before onPostExecute, so the adapter
			// gets already patched lists.
			for (UserOnlineInfo onlineInfo : ((OnlinePacket) response).getItems()) {
				for (List<PersonInfo> personInfos : mPersonListData) {
					for (PersonInfo personInfo : personInfos) {
						if (onlineInfo.getUserId() == personInfo.getUserId()) {
							personInfo.setOnline(onlineInfo.getStatus());
							personInfo.setClient(onlineInfo.getClient());
						}
					}
				}
			}
		}
	}// LoadGroupsTask

	/**
	 * Selects which GroupsInfo flag and group fields OperateGroupTask fills in.
	 */
	private enum Option {

		/**
		 * 添加分组
		 */
		GROUP_ADD,
		/**
		 * 删除分组
		 */
		GROUP_DELETE,
		/**
		 * 清空分组
		 */
		GROUP_CLEAR,
		/**
		 * 重命名分组
		 */
		GROUP_RENAME,
		/**
		 * 向分组添加人员
		 */
		PERSON_ADD,
		/**
		 * 从分组删除人员
		 */
		PERSON_DELETE
	}

	/**
	 * Looked up in initContext; only showOperationGuide uses them.
	 */
	private LinearLayout guideContainer;
	private ImageView ivOperationGuide;

	private void showOperationGuide() {
		// 操作指导
		SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance(this);
		// The flag defaults to true when never stored and is saved as false as soon as the guide
		// appears, so it shows only once even if never dismissed. Tapping either view hides both.
		boolean isFristRuning = preferences.getParam("FIRST_RUNNING_persongroupadd", true);
		if (isFristRuning) {
			guideContainer.setVisibility(View.VISIBLE);
			ivOperationGuide.setVisibility(View.VISIBLE);
			ivOperationGuide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});
			guideContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivOperationGuide.setVisibility(View.GONE);
					guideContainer.setVisibility(View.GONE);
				}
			});

			preferences.saveParam("FIRST_RUNNING_persongroupadd", false);
		} else {
			ivOperationGuide.setVisibility(View.GONE);
			guideContainer.setVisibility(View.GONE);
		}
	}// showOperationGuide
}// OrganizationGroupActivity
