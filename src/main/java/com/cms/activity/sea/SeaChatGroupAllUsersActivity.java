/*
 * Shows the members of one group chat, passed in as a serialized group record, as a paged
 * pull-to-refresh list laid out four members per row. From this list the user can open a member's
 * profile, add members, rename the group, remove members or quit. loadGroupDetail requests pages
 * of 20 users, and its callback converts them into PersonInfo entries in userList, after which
 * resetAdapter rebuilds every adapter row from that list. Two placeholder entries with ids -1 and
 * -2 sit at the end of each page as the add button and the remove-mode toggle. Renaming, removing
 * and the quit button depend on the current user being the group's creator and on rootid not being
 * positive, and each change goes through its own request task whose success callback updates the
 * list, the title or the local database.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.activity.sea.adapter.SeaChatGroupUserAdapter;
import com.cms.activity.sea.adapter.SeaChatGroupUserAdapter.CustomInfo;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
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

public class SeaChatGroupAllUsersActivity extends BaseFragmentActivity {
	private PullToRefreshListView groupUserListView;
	private Button btn_quit;
	public final static String GROUP_INFO = "GROUP_INFO";
	private UIHeaderBarView headerBarView;
	private SeaChatMessageGroupInfoImpl groupInfo;
	private SeaChatGroupUserAdapter chatGroupUserAdapter;
	/**
	 * separtor and line are shared instances that resetAdapter places around the member rows;
	 * groupInfoItem is built once, by the first successful load.
	 */
	private CustomInfo groupInfoItem, line, separtor;
	private final List<CustomInfo> otherList = new ArrayList<SeaChatGroupUserAdapter.CustomInfo>();
	/**
	 * Members in display order, with the add/remove placeholders at the tail of the last page; the
	 * adapter rows hold subList views of this list, not copies.
	 */
	private final List<PersonInfo> userList = new ArrayList<PersonInfo>();

	private final OnQuitButtonClickListener onQuitButtonClickListener = new OnQuitButtonClickListener();
	private final OnChatGroupNameClickListener onChatGroupNameClickListener = new OnChatGroupNameClickListener();
	private final OnUserItemClickListener onUserItemClickListener = new OnUserItemClickListener();
	private final OnUserItemLongClickListener onUserItemLongClickListener = new OnUserItemLongClickListener();
	private LoadGroupUsersTask loadGroupDetailTask;// 加载聊天详情
	private ChatEditGroupNameTask chatEditGroupNameTask;// 修改聊天组名称
	private SubmitDeleteGroupuserTask submitDeleteGroupuserTask;// 删除群成员
	private SubmitQuitGroupAndDeleteUserTask submitQuitGroupAndDeleteUserTask;
	private CProgressDialog progressDialog;
	private boolean isLoading;
	private final static String title = "聊天信息";
	private ChatAddGroupUsersTask chatAddGroupUsersTask;
	/**
	 * Placeholder members appended by converToPersonInfos; the click listener recognizes them only
	 * by the ids -1 (add) and -2 (toggle remove mode) set in onCreate.
	 */
	private PersonInfo emptyAddUser, emptyDelUser;
	/**
	 * Friends captured from the latest load task; isYourFriendUser searches it and treats null as
	 * an empty list.
	 */
	private List<SeaFirendInfoImpl> friendsList;
	/**
	 * Current user's id, cached once at creation and compared against member ids when a member is
	 * tapped.
	 */
	private int iUserId;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_sea_chat_group_users);

		// Almost every method reads groupInfo, so the starting intent must carry GROUP_INFO.
		groupInfo = (SeaChatMessageGroupInfoImpl) getIntent()
				.getSerializableExtra(GROUP_INFO);

		line = new CustomInfo("线", null, 0, 3, null);
		separtor = new CustomInfo("分隔符", null, 0, 0, null);

		emptyAddUser = new PersonInfo();
		emptyAddUser.setUserId(-1);

		emptyDelUser = new PersonInfo();
		emptyDelUser.setUserId(-2);

		chatGroupUserAdapter = new SeaChatGroupUserAdapter(this);
		iUserId = XmppManager.getInstance().getUserId();
		initView();
		// The first page loads immediately; the group-name row and the quit button appear only
		// when initViewValues runs in its success callback.
		loadGroupDetail("down");
	}

	private boolean isFirstLoad;

	private void initView() {

		headerBarView = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		// Until updateTitle runs, the count shown is the usernums value carried in the intent's
		// group record.
		headerBarView.setTitle(title + "(" + groupInfo.usernums + ")");
		headerBarView.setOnButtonPrevClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half,
						R.anim.out_of_right);
			}
		});

		findViewById(R.id.btnLayout).setVisibility(View.GONE);

		groupUserListView = (PullToRefreshListView) findViewById(R.id.gv_chat_group_users);
		groupUserListView.setAdapter(chatGroupUserAdapter);
		// Pulling down reloads from offset 0 and pulling up appends the next page; the load
		// callback narrows this to PULL_FROM_START once a short page arrives.
		groupUserListView.setMode(PullToRefreshBase.Mode.BOTH);
		groupUserListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// isLoading prevents overlapping pull loads, and it is cleared when the load
						// ends.
						if (!isLoading) {
							isLoading = true;
							loadGroupDetail("down");
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isLoading) {
							isLoading = true;
							loadGroupDetail("up");
						}
					}
				});

		btn_quit = (Button) findViewById(R.id.btn_quit);
		btn_quit.setOnClickListener(onQuitButtonClickListener);
		btn_quit.setVisibility(View.GONE);

		// The load-more text is a second trigger for the next page and shares the isLoading guard
		// with the pull-up gesture.
		btn_load_more = (TextView) findViewById(R.id.btn_load_more);
		btn_load_more.setClickable(true);
		btn_load_more.setVisibility(View.VISIBLE);

		btn_load_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isLoading) {
					isLoading = true;
					loadGroupDetail("up");
				}
			}
		});
	}

	private TextView btn_load_more;

	/**
	 * Runs after every successful load. The separator and name row go into otherList only on the
	 * first call, because groupInfoItem stays non-null afterwards; the edit flag and the quit
	 * button are applied again on each call from the current group record.
	 */
	private void initViewValues() {
		String _groupTitle = "群聊名称";
		int rid = R.drawable.blank4040;
		// The creator gets the editable label and an arrow icon; everyone else gets the plain
		// label with a blank icon.
		if (groupInfo.createuserid == XmppManager.getInstance().getUserId()) {
			_groupTitle = "修改群聊名称";
			rid = R.drawable.abc_button_background_arrow_right;
		}

		if (groupInfoItem == null) {
			groupInfoItem = new CustomInfo(_groupTitle,
					groupInfo.messagegroupname, rid, 2,
					onChatGroupNameClickListener);
			groupInfoItem.setDescription(groupInfo.messagegroupname);
			otherList.add(separtor);
			otherList.add(groupInfoItem);
		}

		// Editing is switched off when the user is not the creator or rootid is positive, the same
		// condition OnChatGroupNameClickListener checks before opening its dialog.
		if ((groupInfo.createuserid != XmppManager.getInstance().getUserId())
				|| (groupInfo.rootid > 0)) {
			groupInfoItem.isCanEditGroupTitle = false;
		}

		// The quit button is only ever shown here, when rootid is not positive; nothing in this
		// class hides it again.
		if (groupInfo.rootid <= 0) {
			btn_quit.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Joins every user id in userList other than 0 with commas, for example ids 5, 0 and 8 give
	 * "5,8". Returns null, not an empty string, when no id qualifies.
	 */
	private String getSelectedUserIds() {
		String ret = null;
		StringBuffer sb = new StringBuffer();

		for (PersonInfo user : userList) {
			if (user.getUserId() != 0) {
				sb.append(user.getUserId()).append(",");
			}
		}
		if (sb.length() > 0) {
			ret = sb.substring(0, sb.length() - 1);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK
				&& requestCode == SelectUserActivity.INTENT_SELECT_USER) {
			String uids = data
					.getStringExtra("ARGUMENTS_USER_IDS");
			addGroupUser(uids);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Re-reads usernums, which deleteGroupUser lowers locally after each successful removal.
	 */
	private void updateTitle() {

		if (headerBarView != null) {
			headerBarView.setTitle(title + "(" + groupInfo.usernums + ")");
		}
	}

	/**
	 * Rebuilds every row from scratch. subList returns views backed by userList, so after any
	 * structural change to userList this must run again before the adapter reads the old rows.
	 */
	private void resetAdapter() {
		chatGroupUserAdapter.clear();
		chatGroupUserAdapter.addCustom(separtor);
		chatGroupUserAdapter.addCustom(line);

		final int length = 4;
		// Slices userList into rows of four; for example 10 entries give the slices 0–3, 4–7 and
		// 8–9, so three rows, the last one with two members.
		for (int i = 0; i < userList.size(); i += length) {
			CustomInfo info = new CustomInfo(userList.subList(i,
					Math.min(i + length, userList.size())),
					onUserItemClickListener, onUserItemLongClickListener);
			chatGroupUserAdapter.addCustom(info);
		}

		chatGroupUserAdapter.addCustom(line);

		chatGroupUserAdapter.notifyDataSetChanged();

	}

	/**
	 * "down" restarts at offset 0 and replaces userList; "up" requests the next 20 starting at the
	 * current list size. The task is kept in a field so the success callback can read the friends
	 * list it fetched.
	 */
	private void loadGroupDetail(final String type) {
		loadGroupDetailTask = new LoadGroupUsersTask(SeaChatGroupAllUsersActivity.this, new BaseSeaAsyncTask.OnRequestEvent<SeaChatMessageGroupUsersInfo>() {
			@Override
			public void onSuccess(SeaChatMessageGroupUsersInfo result) {
				SeaChatMessageGroupUsersInfo usersInfo = result;

				final List<SeaChatMessageGroupUserInfoImpl> css = new ArrayList<SeaChatMessageGroupUserInfoImpl>();
				if (usersInfo != null) {
					// Each server record is copied into a DB-model object before being reduced to
					// a PersonInfo below.
					for (SeaChatMessageGroupUserInfo entry : usersInfo.chatMsggus) {
						SeaChatMessageGroupUserInfoImpl to = convertTo(entry);
						css.add(to);
					}
				}
				friendsList = loadGroupDetailTask.getFriendsList();
				List<PersonInfo> persons = converToPersonInfos(css);
				// Runs before the refresh indicator stops, so the name row and quit button exist
				// by the time the list is rebuilt.
				initViewValues();
				if (groupUserListView != null) {
					groupUserListView.onRefreshComplete();
				}
				// A null result leaves userList and the rows unchanged; the title refresh and the
				// release of the guard still happen.
				if (result != null) {
					if (type.equals("down")) {
						userList.clear();
					}
					// The count includes the placeholders appended by converToPersonInfos. A page
					// with fewer than 20 entries in total disables further pull-up and the
					// load-more text, and both stay disabled for the rest of this screen's life.
					if (persons.size() < 20) {
						groupUserListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						btn_load_more.setClickable(false);
						btn_load_more.setText("已无更多数据");
					}
					userList.addAll(persons);
					resetAdapter();
				}
				updateTitle();
				isLoading = false;
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				// On failure only the guard is released; userList and the rows keep their previous
				// contents.
				isLoading = false;
			}
		});
		// Before requesting more, the tail entries whose maxid is 0 are removed; the placeholders
		// never get a maxid in this class. Removal stops at the first entry with a non-zero maxid,
		// so the new page is appended directly after real members.
		if (type.equals("up")) {
			for (int i = userList.size() - 1; i >= 0; i--) {

				PersonInfo info = userList.get(i);
				if (info.maxid != 0) {
					break;
				} else {
					userList.remove(i);
				}
			}
			resetAdapter();
			int maxid = 0;
			if (userList.size() > 0) {
				maxid = userList.get(userList.size() - 1).maxid;
			}

		}
		// The request offset is the number of entries left after that trimming. For example, a
		// first page of 20 members plus the add placeholder trims back to 20, so the next request
		// uses maxid 20.
		int maxid = userList.size();
		if (type.equals("down")) {
			maxid = 0;
		}
		loadGroupDetailTask.setMaxid(maxid);
		// Page size 20 must match the short-page threshold in the success callback.
		loadGroupDetailTask.setNums(20);
		loadGroupDetailTask.setGroupId(groupInfo.messagegroupid);
		loadGroupDetailTask.request();
	}

	/**
	 * 对象转换
	 */
	public SeaChatMessageGroupUserInfoImpl convertTo(
			SeaChatMessageGroupUserInfo from) {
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
	 * 更改群名称
	 */
	private void editGroupName(final String groupName) {
		// progressDialog is one shared field, reassigned by every request method, and each success
		// callback dismisses whatever dialog it currently holds.
		progressDialog = DialogUtils.showProgressDialog(this, "保存中...");
		chatEditGroupNameTask = new ChatEditGroupNameTask(
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						progressDialog.dismiss();

						if (result) {
							DialogUtils.showTips(getWindow().getDecorView(),
									R.drawable.abc_popupwindow_icon_success,
									"修改成功");
							// On success the name is updated in the visible row, the local group
							// table and the in-memory group record, and only then broadcast, so
							// listeners receive the new name and the updated group object.
							groupInfoItem.setDescription(groupName);
							chatGroupUserAdapter.notifyDataSetChanged();
							ISeaChatMessageGroupProvider gProvider = DBHelper
									.getInstance().getProvider(
											ISeaChatMessageGroupProvider.class);
							gProvider
									.updateGroupName(groupInfo.messagegroupid,groupName);

							groupInfo.messagegroupname = groupName;
							MsgSender<String> sender = new MsgSender<String>(context,groupName);
							sender.setType(1);
							sender.send("com.cms.sea.ACTION_REFRESH_MUTILCHAT_ACTIVITY");
							MsgSender<SeaChatMessageGroupInfoImpl> groupSender = new MsgSender<SeaChatMessageGroupInfoImpl>(context,groupInfo);
							groupSender.send("com.cms.sea.ACTION_REFRESH_CHATGROUPLIST");
						} else {
							DialogUtils.showTips(getWindow().getDecorView(),
									R.drawable.abc_popupwindow_icon_error,
									"修改失败");
						}
					}
				});
		chatEditGroupNameTask.setGroupId(groupInfo.messagegroupid);
		chatEditGroupNameTask.setGroupName(groupName);
		chatEditGroupNameTask.request();
	}

	/**
	 * 删除群用户
	 */
	private void deleteGroupUser(final int userId) {
		progressDialog = DialogUtils.showProgressDialog(this, "正在删除...");
		submitDeleteGroupuserTask = new SubmitDeleteGroupuserTask(
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						progressDialog.dismiss();
						if (result) {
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
	 * 退出
	 */
	private void quitGroupAndDeleteUser() {
		// On success it broadcasts a refresh action, shows a toast and closes this screen with the
		// same transition as the back button.
		progressDialog = DialogUtils.showProgressDialog(this, "正在退出...");
		submitQuitGroupAndDeleteUserTask = new SubmitQuitGroupAndDeleteUserTask(
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						progressDialog.dismiss();
						if (result) {

							MsgSender<String> sender = new MsgSender<String>(context,"ok");
							sender.send("com.cms.sea.ACTION_REFRESH_QUIET_GROUP");

							Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT)
									.show();
							finish();

							overridePendingTransition(
									R.anim.in_from_left_half,
									R.anim.out_of_right);
						} else {
							Toast.makeText(context, "退出失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		submitQuitGroupAndDeleteUserTask.setGroupId(groupInfo.messagegroupid);
		submitQuitGroupAndDeleteUserTask.setUserId(groupInfo.createuserid);
		submitQuitGroupAndDeleteUserTask.request();
	}

	/**
	 * userids is the comma string returned by the selection screen. On success the list is
	 * reloaded from the first page instead of merging in the new members, so their entries come
	 * from the server.
	 */
	private void addGroupUser(final String userids) {
		progressDialog = DialogUtils.showProgressDialog(this, "正在添加...");
		chatAddGroupUsersTask = new ChatAddGroupUsersTask(this, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				progressDialog.dismiss();
				if (result) {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_success, "添加成功");
					loadGroupDetail("down");
					updateTitle();
				} else {
					DialogUtils.showTips(getWindow().getDecorView(),
							R.drawable.abc_popupwindow_icon_error, "添加失败");
				}
			}
		});
		chatAddGroupUsersTask.setGroupId(groupInfo.messagegroupid);
		chatAddGroupUsersTask.setUserIds(userids);
		chatAddGroupUsersTask.request();
	}

	/**
	 * Consumes the long press, returning true, only when the confirmation dialog is actually
	 * shown. The view's tag is expected to hold the member's PersonInfo.
	 */
	private class OnUserItemLongClickListener implements
			View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			boolean ret = false;
			final PersonInfo user = (PersonInfo) v.getTag();
			if (user != null) {
				// 仅群创建者可操作，且 rootid 不大于 0
				if (groupInfo.createuserid == XmppManager.getInstance()
						.getUserId() && groupInfo.rootid <= 0) {
					String content = "是否移除群成员 " + user.getRealName() + "?";
					DialogTitleWithContent
							.getInstance(
									"提示信息",
									content,
									new com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener() {

										@Override
										public void onSubmitClick() {
											deleteGroupUser(user.getUserId());
										}
									})
							.show(getSupportFragmentManager(),
									"DialogFragmentChat");
					ret = true;
				}
			}
			return ret;
		}
	}

	/**
	 * Dispatches on the tapped entry's id: -1 opens member selection, -2 toggles remove mode, a
	 * real member is either offered for removal or opened as a profile.
	 */
	private class OnUserItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final PersonInfo user = (PersonInfo) v.getTag();
			// The current member ids are passed along, and the selection screen's answer comes
			// back through onActivityResult.
			if (user.getUserId() == -1) {
				Intent intent = new Intent(SeaChatGroupAllUsersActivity.this,
						SeaChatSelectUserActivity.class);
				intent.putExtra("ARGUMENTS_USER_IDS",
						getSelectedUserIds());
				startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_of_left_half);
			}
			// 删除
			else if (user.getUserId() == -2) {
				// Flips the adapter's remove mode, and the adapter redraws with the new value.
				chatGroupUserAdapter.isCanDel = !chatGroupUserAdapter.isCanDel;
				chatGroupUserAdapter.notifyDataSetChanged();
			} else if (chatGroupUserAdapter.isCanDel && user.getUserId() > 0) {
				onUserItemLongClickListener.onLongClick(v);
			} else {
				// For the current user, the profile is built from the user's own row in the
				// friends table; if no such row exists, nothing opens.
				if (user.getUserId() == iUserId) {
					ISeaFriendsProvider provider = DBHelper.getInstance()
							.getProvider(ISeaFriendsProvider.class);
					SeaFirendInfoImpl seaFirendInfoImpl = provider
							.getSeaFirendInfoImplBy(iUserId);
					if (seaFirendInfoImpl != null) {
						seaFirendInfoImpl.isyYourFriendUser = 1;
						seaFirendInfoImpl.isCanFinishAlbumActivity = true;
						Intent in = new Intent();
						in.setClass(context, SeaFriendDetailActivity.class);
						in.putExtra("seaFirendInfoImpl", seaFirendInfoImpl);
						context.startActivity(in);
					}
				} else {
					// Other members use the friend record fetched with the last page when one
					// matches, otherwise a minimal record built from the member's name, id and
					// avatar.
					SeaFirendInfoImpl seaFirend = isYourFriendUser(user
							.getUserId());
					if (seaFirend != null) {
						seaFirend.isyYourFriendUser = 1;
					} else {
						seaFirend = new SeaFirendInfoImpl();
						seaFirend.setFriendusername(user.getUserName());
						seaFirend.setFriendrealname(user.getRealName());
						seaFirend.setFrienduserid(user.getUserId());
						seaFirend.setAvatar(user.getAvator());
					}
					Intent intent = new Intent();
					intent.setClass(context, SeaFriendDetailActivity.class);
					intent.putExtra("seaFirendInfoImpl", seaFirend);
					intent.putExtra("friendSource", "群聊");
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_of_left_half);
				}
			}
		}
	}

	/**
	 * Moves the creator to the front of the page and appends the placeholders. For example, server
	 * order A, creator, B with an owner viewing gives creator, A, B, add(-1), remove(-2).
	 */
	private List<PersonInfo> converToPersonInfos(
			List<SeaChatMessageGroupUserInfoImpl> result) {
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
		// The add placeholder appears for everyone when rootid is not positive; the remove toggle
		// appears only for the creator.
		if (groupInfo.rootid <= 0) {
			personList.add(emptyAddUser);
			if (groupInfo.createuserid == XmppManager.getInstance().getUserId()) {
				personList.add(emptyDelUser);
			}
		}

		return personList;
	}

	private class OnQuitButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Quitting requires confirmation first; the request is sent only from the dialog's
			// submit callback.
			DialogTitleWithContent dial = DialogTitleWithContent.getInstance(
					"提示", "确定退出并清除聊天记录",
					new com.cms.base.widget.dialogfragment.DialogTitleWithContent.OnSubmitClickListener() {

						@Override
						public void onSubmitClick() {
							quitGroupAndDeleteUser();
						}
					});
			dial.show(getSupportFragmentManager(), "DialogFragmentChat");
		}
	}

	private class OnChatGroupNameClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 仅群创建者可操作，且 rootid 不大于 0
			if ((groupInfo.createuserid == XmppManager.getInstance()
					.getUserId()) && (groupInfo.rootid <= 0)) {
				DialogFragmentChat dial = DialogFragmentChat
						.getInstance(
								getResources().getString(
										R.string.str_chat_group_name),
								groupInfo.messagegroupname,
								new DialogFragmentChat.OnSubmitClickListener() {

									@Override
									public void onSubmitClick(String content) {
										// Rejects null, empty and whitespace-only names, so "   "
										// trims to length 0 and shows the error tip without
										// sending a request.
										if (TextUtils.isEmpty(content)
												|| content.toString().trim()
														.length() == 0) {
											DialogUtils.showTips(
													getWindow().getDecorView(),
													R.drawable.abc_popupwindow_icon_error,
													"群名称不能为空");
											return;
										} else {
											editGroupName(content.toString());
										}
									}
								});

				dial.show(getSupportFragmentManager(), "DialogFragmentChat");
			}
		}
	}

	/**
	 * Linear search by friend user id; returns null when the friends list has not been loaded yet
	 * or no entry matches.
	 */
	private SeaFirendInfoImpl isYourFriendUser(int userid) {
		if (friendsList != null) {
			for (SeaFirendInfoImpl seaFirendInfoImpl : friendsList) {
				if (seaFirendInfoImpl.getFrienduserid() == userid) {
					return seaFirendInfoImpl;
				}
			}
		}
		return null;
	}

}
