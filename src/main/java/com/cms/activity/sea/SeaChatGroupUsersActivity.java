/*
 * Shows a group chat's members and settings, and lets the user add or remove members, rename the
 * group or leave it. onCreate reads the group from the launching Intent, takes its creator id from
 * the local database and starts a server load of up to 20 members. The load callback turns the
 * result into PersonInfo entries in userList and calls resetAdapter to rebuild the list's rows.
 * Add, delete, rename and quit each run a request task whose callback updates the shared fields,
 * and rename and quit also broadcast the change through MsgSender. Creator-only actions check that
 * the current user created the group and that its rootid is not positive.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.sea.adapter.SeaChatGroupUserAdapter;
import com.cms.activity.sea.adapter.SeaChatGroupUserAdapter.CustomInfo;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask.OnRequestEvent;
import com.cms.activity.sea.request.ChatAddGroupUsersTask;
import com.cms.activity.sea.request.ChatEditGroupNameTask;
import com.cms.activity.sea.request.LoadGroupUsersTask;
import com.cms.activity.sea.request.SubmitDeleteGroupuserTask;
import com.cms.activity.sea.request.SubmitQuitGroupAndDeleteUserTask;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogFragmentChat;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUserInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;

import java.util.ArrayList;
import java.util.List;

public class SeaChatGroupUsersActivity extends BaseFragmentActivity {
	/**
	 * Intent extra key under which the group object is passed in, both to this activity and to the
	 * all-members screen.
	 */
	public static final String GROUP_INFO = "GROUP_INFO";

	private UIHeaderBarView headerBarView;
	private final static String title = "聊天信息";
	private int iUserId;

	private SeaChatMessageGroupInfoImpl groupInfo;
	private SeaChatGroupUserAdapter chatGroupUserAdapter;
	private LoadGroupUsersTask loadGroupDetailTask;
	private ChatEditGroupNameTask chatEditGroupNameTask;
	private ChatAddGroupUsersTask chatAddGroupUsersTask;
	private SubmitDeleteGroupuserTask submitDeleteGroupuserTask;
	private SubmitQuitGroupAndDeleteUserTask submitQuitGroupAndDeleteUserTask;
	private CProgressDialog progressDialog;
	private PullToRefreshListView groupUserListView;
	private Button btn_quit;

	/**
	 * Rows shown below the member grid: a separator plus the group-name row. initViewValues fills
	 * it once, and resetAdapter appends it on every rebuild.
	 */
	private final List<SeaChatGroupUserAdapter.CustomInfo> otherList = new ArrayList<SeaChatGroupUserAdapter.CustomInfo>();
	/**
	 * Members in display order, with the creator first, followed by the add (-1) and delete (-2)
	 * placeholder entries when the group's rootid is not positive.
	 */
	private final List<PersonInfo> userList = new ArrayList<PersonInfo>();

	private final OnQuitButtonClickListener onQuitButtonClickListener = new OnQuitButtonClickListener();
	private final OnChatGroupNameClickListener onChatGroupNameClickListener = new OnChatGroupNameClickListener();
	private final OnUserItemClickListener onUserItemClickListener = new OnUserItemClickListener();
	private final OnUserItemLongClickListener onUserItemLongClickListener = new OnUserItemLongClickListener();
	private final OnLoadAllClickListener onLoadAllClickListener = new OnLoadAllClickListener();

	private CustomInfo groupInfoItem;
	private List<SeaFirendInfoImpl> friendsList;
	private CustomInfo line;
	private CustomInfo loadAll;
	private CustomInfo separtor;
	private PersonInfo emptyAddUser;
	private PersonInfo emptyDelUser;

	/**
	 * Set only by the pull-to-refresh listener and cleared at the end of the load callback, so a
	 * second pull during a load starts no new request.
	 */
	private boolean isLoading;
	private boolean isFirstLoad;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_sea_chat_group_users);
		// groupInfo must be set before initView, because initView reads usernums for the header
		// title.
		groupInfo = (SeaChatMessageGroupInfoImpl) getIntent().getSerializableExtra(GROUP_INFO);
		line = new CustomInfo("线", null, 0, 3, null);
		separtor = new CustomInfo("分隔符", null, 0, 0, null);
		// Placeholder entries with ids -1 and -2. The item click listener sends -1 to the user
		// picker and uses -2 to toggle delete mode.
		emptyAddUser = new PersonInfo();
		emptyAddUser.setUserId(-1);
		emptyDelUser = new PersonInfo();
		emptyDelUser.setUserId(-2);
		chatGroupUserAdapter = new SeaChatGroupUserAdapter(this);
		iUserId = XmppManager.getInstance().getUserId();
		initView();
		ISeaChatMessageGroupProvider chatMessageGroupProvider = DBHelper.getInstance().getProvider(
				ISeaChatMessageGroupProvider.class);

		// The creator id is taken from the local database record rather than from the Intent's
		// copy. The menus and placeholders depend on it.
		SeaChatMessageGroupInfoImpl seaGroupInfo = chatMessageGroupProvider
				.getChatMessageGroupInfoImpl(groupInfo.messagegroupid);
		groupInfo.createuserid = seaGroupInfo.createuserid;

		// Runs after initView, because the load callback uses the list view and the quit button
		// that initView sets up.
		loadGroupDetail();
	}

	private void initView() {

		headerBarView = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		headerBarView.setTitle(title + "(" + groupInfo.usernums + ")");
		headerBarView.setOnButtonPrevClicklistener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		groupUserListView = (PullToRefreshListView) findViewById(R.id.gv_chat_group_users);
		groupUserListView.setAdapter(chatGroupUserAdapter);
		groupUserListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				if (!isLoading) {
					isLoading = true;
					loadGroupDetail();
				}
			}
		});

		btn_quit = (Button) findViewById(R.id.btn_quit);
		btn_quit.setOnClickListener(onQuitButtonClickListener);
		// The button starts hidden. initViewValues shows it once a load has completed for a group
		// whose rootid is not positive.
		btn_quit.setVisibility(View.GONE);
	}

	/**
	 * 设置界面数据
	 */
	private void initViewValues() {
		String groupNameTip = "群聊名称";
		int resid = R.drawable.blank4040;
		// Only the creator gets the edit prompt and arrow icon. Everyone else sees a plain label
		// with a blank icon.
		if (groupInfo.createuserid == XmppManager.getInstance().getUserId()) {
			groupNameTip = "修改群聊名称";
			resid = R.drawable.abc_button_background_arrow_right;
		}
		// The row and its separator are built on the first load only, so later refreshes reuse the
		// same row and otherList never grows.
		if (groupInfoItem == null) {
			groupInfoItem = new CustomInfo(groupNameTip, groupInfo.messagegroupname, resid, 2,
					onChatGroupNameClickListener);
			groupInfoItem.setDescription(groupInfo.messagegroupname);
			otherList.add(separtor);
			otherList.add(groupInfoItem);
		}

		// Editing is turned off for anyone but the creator, or when rootid is positive. This
		// matches the check in the name-click listener.
		if (groupInfo.createuserid != XmppManager.getInstance().getUserId() || groupInfo.rootid > 0) {
			groupInfoItem.isCanEditGroupTitle = false;
		}

		// Nothing here hides the button again, so once it is shown it stays visible.
		if (groupInfo.rootid <= 0) {
			btn_quit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Joins every id in userList except 0 with commas and drops the trailing comma with substring.
	 * For entries 5 and 7 the buffer is "5,7," and the result is "5,7". It returns null when
	 * nothing was appended.
	 */
	private String getSelectedUserIds() {
		String ids = null;
		StringBuffer sb = new StringBuffer();
		for (PersonInfo user : userList) {
			if (user.getUserId() != 0) {
				sb.append(user.getUserId()).append(",");
			}
		}
		if (sb.length() > 0) {
			ids = sb.substring(0, sb.length() - 1);
		}
		return ids;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the user picker is handled here. Its comma-separated ids
		// go straight to addGroupUser, and any other result goes to the superclass.
		if (resultCode == RESULT_OK && requestCode == SelectUserActivity.INTENT_SELECT_USER) {
			String uids = data.getStringExtra("ARGUMENTS_USER_IDS");
			addGroupUser(uids);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void updateTitle() {
		if (headerBarView != null) {
			headerBarView.setTitle(title + "(" + groupInfo.usernums + ")");
		}
	}

	/** 重新更新群友列表数据 */
	private void resetAdapter() {
		// Rebuilds every row from scratch, in this order: separator, line, member rows, an
		// optional show-all row, line, otherList, separator.
		chatGroupUserAdapter.clear();
		chatGroupUserAdapter.addCustom(separtor);
		chatGroupUserAdapter.addCustom(line);

		// Splits the members into rows of four. For 10 entries, i takes the values 0, 4 and 8,
		// which give sublists of 4, 4 and 2 people.
		for (int i = 0; i < userList.size(); i += 4) {
			CustomInfo info = new CustomInfo(userList.subList(i, Math.min(i + 4, userList.size())),
					onUserItemClickListener, onUserItemLongClickListener);
			chatGroupUserAdapter.addCustom(info);
		}
		// The load asks for 20 members, so the show-all row appears only when the group has more
		// members than were fetched.
		if (groupInfo.usernums > 20) {
			loadAll = new CustomInfo("查看所有成员", null, 0, 4, onLoadAllClickListener);
			chatGroupUserAdapter.addCustom(loadAll);
		}
		chatGroupUserAdapter.addCustom(line);
		chatGroupUserAdapter.addCustomAll(otherList);
		chatGroupUserAdapter.addCustom(separtor);
		chatGroupUserAdapter.notifyDataSetChanged();
	}

	/**
	 * 加载群聊信息
	 */
	private void loadGroupDetail() {
		// The task is kept in a field so the callback can read the friends list that the same task
		// fetched.
		loadGroupDetailTask = new LoadGroupUsersTask(this,
				new OnRequestEvent<SeaChatMessageGroupUsersInfo>() {
					@Override
					public void onSuccess(SeaChatMessageGroupUsersInfo result) {
						SeaChatMessageGroupUsersInfo usersInfo = result;
						List<SeaChatMessageGroupUserInfoImpl> css = new ArrayList<SeaChatMessageGroupUserInfoImpl>();
						// With a null result, css stays empty, but the conversion still runs so
						// the group-name row and the quit button get set up.
						if (usersInfo != null) {
							for (com.cms.xmpp.packet.model.SeaChatMessageGroupUserInfo entry : usersInfo.chatMsggus) {
								SeaChatMessageGroupUserInfoImpl to = convertTo(entry);
								css.add(to);
							}
						}

						friendsList = loadGroupDetailTask.getFriendsList();
						List<PersonInfo> persons = converToPersonInfos(css);
						initViewValues();
						if (groupUserListView != null) {
							groupUserListView.onRefreshComplete();
						}
						// The member list is replaced only when the server returned data. A null
						// result keeps the members already shown.
						if (result != null) {
							userList.clear();
							userList.addAll(persons);
							resetAdapter();
						}
						updateTitle();
						// Cleared on every callback, so pull-to-refresh works again after a load
						// completes.
						isLoading = false;
					}

				});
		// Asks for the first page: maxid 0 and 20 entries.
		loadGroupDetailTask.setMaxid(0);
		loadGroupDetailTask.setNums(20);
		loadGroupDetailTask.setGroupId(groupInfo.messagegroupid);
		loadGroupDetailTask.request();
	}

	/**
	 * Copies the packet model's fields one by one into the database model. It makes no lookups and
	 * applies no defaults.
	 */
	public SeaChatMessageGroupUserInfoImpl convertTo(SeaChatMessageGroupUserInfo from) {
		SeaChatMessageGroupUserInfoImpl to = new SeaChatMessageGroupUserInfoImpl();
		to.avatar = from.avatar;
		to.createtime = from.createtime;
		to.isdelete = from.isdelete;
		to.lastmessageid = from.lastmessageid;
		to.messagegroupid = from.messagegroupid;
		to.minmessageid = from.minmessageid;
		to.realname = from.realname;
		to.updatetime = from.updatetime;
		to.userid = from.userid;
		to.username = from.username;
		to.messagegroupid = from.messagegroupid;
		to.sex = from.sex;
		to.remarkname = from.remarkname;
		to.identity = from.identity;
		to.MaxId = from.MaxId;
		return to;
	}

	/**
	 * 修改群聊名称
	 */
	private void editGroupName(final String groupName) {
		// The progress dialog is kept in a shared field that each request reassigns. Each callback
		// dismisses whichever dialog is current.
		progressDialog = DialogUtils.showProgressDialog(this, "保存中...");
		chatEditGroupNameTask = new ChatEditGroupNameTask(new OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				progressDialog.dismiss();
				// On success, the row text, the local database and the in-memory group are all
				// updated, so later requests and broadcasts carry the new name.
				if (result) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
					groupInfoItem.setDescription(groupName);
					chatGroupUserAdapter.notifyDataSetChanged();
					// 修改本地数据库
					ISeaChatMessageGroupProvider gProvider = DBHelper.getInstance().getProvider(
							ISeaChatMessageGroupProvider.class);
					gProvider.updateGroupName(groupInfo.messagegroupid, groupName);
					groupInfo.messagegroupname = groupName;
					// 通知chatActivity修改群聊名称
					MsgSender<String> sender = new MsgSender<String>(context, groupName);
					sender.setType(1);
					sender.send("com.cms.sea.ACTION_REFRESH_MUTILCHAT_ACTIVITY");

					// 通知群聊列表修改群聊名称
					MsgSender<SeaChatMessageGroupInfoImpl> sender2 = new MsgSender<SeaChatMessageGroupInfoImpl>(
							context, groupInfo);
					sender2.send("com.cms.sea.ACTION_REFRESH_CHATGROUPLIST");
				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改失败");
				}
			}
		});
		chatEditGroupNameTask.setGroupId(groupInfo.messagegroupid);
		chatEditGroupNameTask.setGroupName(groupName);
		chatEditGroupNameTask.request();
	}

	/**
	 * 删除群成员
	 * 
	 * @param userId
	 *            用户id
	 */
	private void deleteGroupUser(final int userId) {
		progressDialog = DialogUtils.showProgressDialog(this, "正在删除...");
		submitDeleteGroupuserTask = new SubmitDeleteGroupuserTask(new OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				progressDialog.dismiss();
				if (result) {
					// Removes only the first entry with a matching id, then decrements the member
					// count so the title and the show-all threshold follow the change.
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).getUserId() == userId) {
							userList.remove(i);
							break;
						}
					}
					groupInfo.usernums--;
					resetAdapter();
					updateTitle();
				}
			}
		});
		submitDeleteGroupuserTask.setGroupId(groupInfo.messagegroupid);
		submitDeleteGroupuserTask.setGroupName(groupInfo.messagegroupname);
		submitDeleteGroupuserTask.setUserId(userId);
		submitDeleteGroupuserTask.request();
	}

	/**
	 * 退出群聊并清空聊天记录删除用户
	 */
	private void quitGroupAndDeleteUser() {
		progressDialog = DialogUtils.showProgressDialog(this, "正在退出...");
		submitQuitGroupAndDeleteUserTask = new SubmitQuitGroupAndDeleteUserTask(new OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				progressDialog.dismiss();
				// On success, a broadcast tells other screens to refresh, and this screen closes
				// with the same animation as the back button.
				if (result) {
					MsgSender<String> sender = new MsgSender<String>(context, "ok");
					sender.send("com.cms.sea.ACTION_REFRESH_QUIET_GROUP");
					Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
				} else {
					Toast.makeText(context, "退出失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		submitQuitGroupAndDeleteUserTask.setGroupId(groupInfo.messagegroupid);
		// The request is built from the group id and the creator id taken from groupInfo.
		submitQuitGroupAndDeleteUserTask.setUserId(groupInfo.createuserid);
		submitQuitGroupAndDeleteUserTask.request();
	}

	/**
	 * 群组添加成员
	 * 
	 * @param userids
	 *            要添加用户的id,用逗号隔开
	 */
	private void addGroupUser(final String userids) {
		progressDialog = DialogUtils.showProgressDialog(this, "正在添加...");
		chatAddGroupUsersTask = new ChatAddGroupUsersTask(this, new OnRequestEvent<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				progressDialog.dismiss();
				// On success, the members are reloaded from the server instead of being inserted
				// locally, and the reload's callback rebuilds the list and the title.
				if (result) {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "添加成功");
					loadGroupDetail();
					updateTitle();
				} else {
					DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "添加失败");
				}
			}
		});
		chatAddGroupUsersTask.setGroupId(groupInfo.messagegroupid);
		chatAddGroupUsersTask.setUserIds(userids);
		chatAddGroupUsersTask.request();
	}

	/**
	 * 将群成员数据转换为PersonInfo列表，群主排在首位
	 * 
	 * @param result
	 *            加载的群聊信息对象列表
	 */
	private List<PersonInfo> converToPersonInfos(List<SeaChatMessageGroupUserInfoImpl> result) {
		// Walks the members once and holds the creator apart, then inserts the creator at index 0.
		// For ids 3, 8 and 5 with creator 8, the result is 8, 3, 5. If the creator id appears
		// twice, the later entry is the one kept.
		List<PersonInfo> personList = new ArrayList<PersonInfo>();
		PersonInfo firstPerson = null;

		if (result != null) {
			for (SeaChatMessageGroupUserInfoImpl chatGroupUser : result) {
				PersonInfo person = new PersonInfo();
				person.setUserId(chatGroupUser.userid);
				person.setUserName(chatGroupUser.username);
				person.setRealName(chatGroupUser.getDisplayName());
				person.setAvator(chatGroupUser.avatar);
				person.maxid = chatGroupUser.MaxId;
				if (person.getUserId() == groupInfo.createuserid) {
					firstPerson = person;
				} else {
					personList.add(person);
				}
			}
			if (firstPerson != null) {
				personList.add(0, firstPerson);
			}
		}
		// Placeholders go after the real members: add for any member, and delete only when the
		// current user created the group.
		if (groupInfo.rootid <= 0) {
			personList.add(emptyAddUser);
			if (groupInfo.createuserid == XmppManager.getInstance().getUserId()) {
				personList.add(emptyDelUser);
			}
		}
		return personList;
	}

	/**
	 * 判断用户是否是好友，并返回好友数据对象
	 * 
	 * @param userid
	 *            用户ID
	 */
	private SeaFirendInfoImpl isYourFriendUser(int userid) {
		if (friendsList != null) {
			for (SeaFirendInfoImpl impl : friendsList) {
				if (impl.getFrienduserid() == userid) {
					return impl;
				}
			}
		}
		return null;
	}

	/**
	 * 显示所有群成员
	 * 
	 */
	private class OnLoadAllClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SeaChatGroupAllUsersActivity.class);
			intent.putExtra(GROUP_INFO, groupInfo);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * 移除当前群成员
	 * 
	 */
	private class OnUserItemLongClickListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			boolean handled = false;
			// Each member cell's tag holds its PersonInfo. A missing tag gives null, and no dialog
			// is shown.
			final PersonInfo user = (PersonInfo) v.getTag();

			if (user != null && groupInfo.createuserid == XmppManager.getInstance().getUserId()
					&& groupInfo.rootid <= 0) {
				DialogTitleWithContent d = DialogTitleWithContent.getInstance("提示信息", "是否移除群成员 " + user.getRealName()
						+ "?", new DialogTitleWithContent.OnSubmitClickListener() {
					@Override
					public void onSubmitClick() {
						deleteGroupUser(user.getUserId());
					}
				});
				d.show(getSupportFragmentManager(), "DialogFragmentChat");
				handled = true;
			}
			return handled;
		}

	}

	/**
	 * 添加按钮打开选择用户界面，删除按钮切换删除群成员模式；
	 * 删除模式下点击成员将其移除，否则打开该成员的资料
	 * 
	 */
	private class OnUserItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			final PersonInfo user = (PersonInfo) v.getTag();
			// The placeholder ids are checked first, so their cells never open a profile.
			if (user.getUserId() == -1) {
				Intent intent = new Intent(SeaChatGroupUsersActivity.this, SeaChatSelectUserActivity.class);
				intent.putExtra("ARGUMENTS_USER_IDS", getSelectedUserIds());
				startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			} else if (user.getUserId() == -2) {
				// Flips the adapter's delete mode and redraws, so the cells can show their delete
				// state.
				boolean b = !chatGroupUserAdapter.isCanDel;
				chatGroupUserAdapter.isCanDel = b;
				chatGroupUserAdapter.notifyDataSetChanged();
			} else if (chatGroupUserAdapter.isCanDel && user.getUserId() > 0) {
				onUserItemLongClickListener.onLongClick(v);
			} else {
				// For the current user, the profile comes from the local friends table and is
				// marked as a friend. If no record exists, nothing opens.
				if (user.getUserId() == iUserId) {
					// 查询自己的资料
					ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
					SeaFirendInfoImpl seaFirendInfoImpl = provider.getSeaFirendInfoImplBy(iUserId);
					if (seaFirendInfoImpl != null) {
						seaFirendInfoImpl.isyYourFriendUser = 1;
						seaFirendInfoImpl.isCanFinishAlbumActivity = true;
						Intent intent = new Intent();
						intent.setClass(context, SeaFriendDetailActivity.class);
						intent.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
						context.startActivity(intent);
					}
				} else {
					// A known friend's record is reused and flagged. Otherwise a minimal record is
					// built from the cell's name, id and avatar, and the screen is opened with the
					// group chat named as the source.
					SeaFirendInfoImpl info = isYourFriendUser(user.getUserId());
					if (info != null) {
						info.isyYourFriendUser = 1;
					} else {
						info = new SeaFirendInfoImpl();
						info.setFriendusername(user.getUserName());
						info.setFriendrealname(user.getRealName());
						info.setFrienduserid(user.getUserId());
						info.setAvatar(user.getAvator());
					}
					Intent intent = new Intent();
					intent.setClass(context, SeaFriendDetailActivity.class);
					intent.putExtra("seaFirendInfoImpl", info);
					intent.putExtra("friendSource", "群聊");
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		}
	}

	/**
	 * 退出群聊并清除群记录
	 * 
	 */
	private class OnQuitButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Leaving the group only happens after this confirmation dialog is accepted.
			DialogTitleWithContent d = DialogTitleWithContent.getInstance("提示", "确定退出并清除聊天记录",
					new DialogTitleWithContent.OnSubmitClickListener() {
						@Override
						public void onSubmitClick() {
							quitGroupAndDeleteUser();
						}
					});
			d.show(getSupportFragmentManager(), "DialogFragmentChat");

		}
	}

	/**
	 * 编辑群聊名称
	 * 
	 */
	private class OnChatGroupNameClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Taps from non-creators, or on groups with a positive rootid, do nothing, so the row
			// acts as a plain label for them.
			if (groupInfo.createuserid == XmppManager.getInstance().getUserId() && groupInfo.rootid <= 0) {
				DialogFragmentChat d = DialogFragmentChat.getInstance(getResources().getString(
						R.string.str_chat_group_name), groupInfo.messagegroupname,
						new DialogFragmentChat.OnSubmitClickListener() {
							@Override
							public void onSubmitClick(String content) {
								// Empty and whitespace-only names are rejected with an error tip
								// and no request is sent. Other text is sent as entered, without
								// trimming.
								if (TextUtils.isEmpty(content) || content.toString().trim().length() == 0) {
									DialogUtils.showTips(getWindow().getDecorView(),
											R.drawable.abc_popupwindow_icon_error, "群名称不能为空");
								} else {
									editGroupName(content.toString());
								}
							}
						});
				d.show(getSupportFragmentManager(), "DialogFragmentChat");
			}
		}
	}

}
