/*
 * Builds a new chat from a list of people. The list ends with a placeholder row; tapping it opens
 * SelectUserNewActivity, and the people it returns replace the list and are redrawn in rows of
 * four. The next button sends the selection without the placeholder. One person opens a direct
 * ChatActivity; two or more run CreateNewChatGroupTask, which sends an XMPP IQ SET and opens
 * ChatMutilActivity for the group the server returns. The select-a-group row instead starts
 * ChatGroupActivity and forwards its result to ChatMutilActivity.
 */
package com.cms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cms.activity.community_versign.MainType;
import com.cms.adapter.ChatGroupUserAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogAlertDialog;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatGroupPacket;
import com.cms.xmpp.packet.model.ChatGroupInfo;
import com.cms.xmpp.packet.model.ChatGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ChatGroupCreateActivity extends BaseFragmentActivity {
	/**
	 * Request code for ChatGroupActivity; onActivityResult matches it to forward the returned
	 * intent to ChatMutilActivity.
	 */
	private static final int ACTIVITY_REQUEST_CODE_STARTUP_CHAT_GROUP = 10000;
	/**
	 * Selected people, with emptyUser always kept as the last entry; the adapter rows hold subList
	 * views of this list, so it must only be changed on the UI thread and the rows rebuilt
	 * afterwards.
	 */
	private final List<PersonInfo> userList = new ArrayList<PersonInfo>();
	/**
	 * These three descriptors are reused each time the rows are rebuilt, and separtor is added
	 * twice per build.
	 */
	private ChatGroupUserAdapter.CustomInfo separtor;
	private ChatGroupUserAdapter.CustomInfo line;
	private ChatGroupUserAdapter.CustomInfo selectOneGroupItem;
	private final OnUserItemClickListener onUserItemClickListener = new OnUserItemClickListener();
	private final OnUserItemLongClickListener onUserItemLongClickListener = new OnUserItemLongClickListener();
	private final OnSelectOneGroupClickListener onSelectOneGroupClickListener = new OnSelectOneGroupClickListener();
	private ChatGroupUserAdapter userAdapter;
	private UIHeaderBarView headerBarView;
	/**
	 * Kept as the last entry of userList; the next button drops it with subList(0, size - 1).
	 */
	private PersonInfo emptyUser;
	private ListView userListView;

	MainType mainType;
	/**
	 * Stays false when MainType.getObj() returns null; isCanUse reads it.
	 */
	boolean isZhikuzhuanjia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_group_create);

		// 初始化智库数据
		mainType = MainType.getObj();
		if (mainType != null) {
			isZhikuzhuanjia = mainType.isZhuan_jia();
		}

		headerBarView = (UIHeaderBarView) findViewById(R.id.ui_chat_group_create_headerbar);
		headerBarView.setOnButtonPrevClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatGroupCreateActivity.this.finish();
				ChatGroupCreateActivity.this.overridePendingTransition(R.anim.none,
						R.anim.out_of_bottom);
			}
		});
		headerBarView.setOnButtonNextClicklistener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A view of userList without the trailing placeholder, e.g. [A, B, placeholder]
				// gives [A, B].
				List<PersonInfo> users = userList.subList(0,
						userList.size() - 1);
				// The button is disabled while the task runs so a second tap cannot start another
				// group; onPostExecute enables it again.
				if (users.size() > 1) {
					headerBarView.setButtonNextEnabled(false);
					CreateNewChatGroupTask task = new CreateNewChatGroupTask();
					task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR,
							users.toArray(new PersonInfo[] {}));
				} else if (users.size() == 1) {
					// Direct chat passes the other user's id as RECEIVER_USERID and the current
					// user's id as USERID, then closes this screen.
					int himId = users.get(0).getUserId();
					int myId = XmppManager.getInstance().getUserId();
					Intent intent = new Intent(ChatGroupCreateActivity.this,
							ChatActivity.class);
					intent.putExtra("RECEIVER_USERID", himId);
					intent.putExtra("USERID", myId);
					startActivity(intent);
					finish();
				}
			}
		});

		emptyUser = new PersonInfo();

		line = new ChatGroupUserAdapter.CustomInfo("线", null, 0, 3, null);
		separtor = new ChatGroupUserAdapter.CustomInfo("分隔符", null, 0, 0, null);
		selectOneGroupItem = new ChatGroupUserAdapter.CustomInfo("选择一个群", null, R.drawable.abc_button_background_arrow_right, 2, onSelectOneGroupClickListener);
		// The placeholder must be in userList before the grid row below wraps the list, so the
		// first screen shows one row holding only it.
		userList.add(emptyUser);
		ChatGroupUserAdapter.CustomInfo info = new ChatGroupUserAdapter.CustomInfo(
				userList, onUserItemClickListener,
				onUserItemLongClickListener);
		userAdapter = new ChatGroupUserAdapter(this);
		userAdapter.addCustom(separtor);
		userAdapter.addCustom(selectOneGroupItem);
		userAdapter.addCustom(separtor);
		userAdapter.addCustom(line);
		userAdapter.addCustom(info);
		userAdapter.addCustom(line);
		userListView = (ListView) findViewById(R.id.ui_chat_group_create_users);
		userListView.setAdapter(userAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACTIVITY_REQUEST_CODE_STARTUP_CHAT_GROUP) {
				// setClass re-targets the returned intent, so every extra ChatGroupActivity put in
				// it reaches ChatMutilActivity unchanged.
				intent.setClass(this, ChatMutilActivity.class);
				ChatGroupCreateActivity.this.startActivity(intent);
				ChatGroupCreateActivity.this.finish();
				ChatGroupCreateActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.none);
				return;
			} else if (requestCode == SelectUserActivity.INTENT_SELECT_USER) {
				new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected void onPostExecute(Void result) {
						userAdapter.notifyDataSetChanged();
						
						// Enabled only when the list holds at least one real person besides the
						// placeholder.
						headerBarView.setButtonNextEnabled(userList.size() > 1);
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						// Runs on a worker thread: it only sorts the returned people into allowed
						// ones and a comma-joined list of rejected names.
						ArrayList<PersonInfo> personInfos = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
						final List<PersonInfo> newpersons = new ArrayList<PersonInfo>();
                        final StringBuffer sb =new StringBuffer();
						//判断是否为智库专家，并给出提示
                        for (PersonInfo p : personInfos) {
                            // A person who fails isCanUse is left out of the selection and named
                            // in the warning dialog instead.
                            if (!isCanUse(p)) {
                                sb.append(p.getUserName()).append(",");
                            }else{
								newpersons.add(p);
							}
                        }
						// The list and its rows are rebuilt on the UI thread, which draws them. The
						// runnable is queued before onPostExecute, so it runs first.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The returned list replaces the earlier selection wholly; the
								// placeholder is appended again so the add slot stays last.
								userList.clear();
								userList.addAll(newpersons);
								userList.add(emptyUser);
								userAdapter.clear();
								userAdapter.addCustom(separtor);
								userAdapter.addCustom(selectOneGroupItem);
								userAdapter.addCustom(separtor);
								userAdapter.addCustom(line);
								// Rows of at most four: five chosen people plus the placeholder
								// make six entries, giving rows [0,4) and [4,6).
								for (int i = 0; i < userList.size(); i += 4) {
									ChatGroupUserAdapter.CustomInfo info = new ChatGroupUserAdapter.CustomInfo(
											userList.subList(i,
													Math.min(i + 4, userList.size())),
											onUserItemClickListener,
											onUserItemLongClickListener);
									userAdapter.addCustom(info);
								}
								userAdapter.addCustom(line);

                                // Drops the trailing comma, e.g. "A,B," becomes "A,B", before the
                                // name list goes into the dialog text.
                                if (sb.length()>0){
                                    sb.setLength(sb.length()-1);
                                    //提示不能互相聊天
                                    DialogAlertDialog
                                            .getInstance("提示信息",sb.toString() + "是智库专家，您不能直接向他发起聊天，如需联系请使用咨询功能。",
                                                    new DialogAlertDialog.OnSubmitClickListener() {
                                                        @Override
                                                        public void onSubmitClick() {

                                                        }
                                                    })
                                            .show(getSupportFragmentManager(), "dialog");
                                }
							}
						});

						return null;
					}
				}.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

    /**
     * A person may be added when the MainType flag isWeiLing is set, when isZhikuzhuanjia is set,
     * when the person or the role name is null, or when the role name does not contain "智库专家";
     * only that role text with both flags off excludes them.
     */
    private boolean isCanUse(PersonInfo p){
        return (mainType != null && mainType.isWeiLing()) || isZhikuzhuanjia || p == null || p.getRoleName() == null || p.getRoleName().contains("智库专家") == false;
    }
	/**
	 * Comma-joins the ids of selected people, skipping id 0, e.g. ids 12 and 34 give "12,34";
	 * returns null when nobody is chosen.
	 */
	private String getSelectedUserIds(){
		StringBuffer sb = new StringBuffer();
		for (PersonInfo user : userList) {
			if (user.getUserId() == 0)
				continue;
			sb.append(user.getUserId());
			sb.append(",");
		}
		String t = null;
		if (sb.length() > 0)
			t = sb.substring(0, sb.length() - 1);
		return t;
	}
	/* ********************************************************************************** */
	/* ** 创建群组 ** */
	/* ********************************************************************************** */
	private class CreateNewChatGroupTask extends
			AsyncTask<PersonInfo, Void, Boolean> {
		/**
		 * Written in doInBackground and read in onPostExecute only after a true result.
		 */
		private int groupId;
		private String groupName;

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Intent intent = new Intent(ChatGroupCreateActivity.this,
						ChatMutilActivity.class);
				intent.putExtra("PARAM_CHAT_GROUP_ID", groupId);
				intent.putExtra("PARAM_CHAT_GROUP_NAME", groupName);
				ChatGroupCreateActivity.this.startActivity(intent);
				ChatGroupCreateActivity.this.finish();
			}
			// Runs after success and failure alike, so a failed attempt can be retried.
			headerBarView.setButtonNextEnabled(true);
		}

		@Override
		protected Boolean doInBackground(PersonInfo... params) {
			XmppManager xmpp = XmppManager.getInstance();
			// 连接成功后方可创建群组
			XmppManager.XmppParams p = new XmppManager.XmppParams();
			// xmppPreExecute is given the chance to connect first; without a connected,
			// authenticated session the task returns false and no packet is sent.
			xmpp.xmppPreExecute(p);
			if (!xmpp.isConnected() || !xmpp.isAuthenticated()) {
				return false;
			}
			XMPPConnection conn = xmpp.getConnection();
			int myId = xmpp.getUserId();
			DBHelper dbHelper = DBHelper.getInstance();
			IUserProvider userProvider = dbHelper
					.getProvider(IUserProvider.class);
			UserInfoImpl myInfo = userProvider.getUserById(myId);

			StringBuilder sbGroupName = new StringBuilder();
			// The group name is the first two chosen names plus the own name, e.g. A and B give
			// "A,B,Me"; the caller ensures at least two params.
			sbGroupName.append(params[0].getUserName()).append(",");
			sbGroupName.append(params[1].getUserName()).append(",");
			sbGroupName.append(myInfo.getUserName());
			StringBuilder sbUserIds = new StringBuilder();
			// All chosen ids are joined, then the own id is appended last, e.g. 5 and 7 with own
			// id 3 give "5,7,3".
			for (int i = 0; i < params.length; i++) {
				sbUserIds.append(params[i].getUserId()).append(",");
			}
			sbUserIds.append(myId);

			ChatGroupInfo group = new ChatGroupInfo();
			group.setCreateUserId(myId);
			group.setGroupName(sbGroupName.toString());
			group.setGroupUserIds(sbUserIds.toString());
			ChatGroupsInfo addGroup = new ChatGroupsInfo();
			addGroup.setIsAdd(1);
			addGroup.addChatGroupInfo(group);

			ChatGroupPacket packet = new ChatGroupPacket();
			packet.setType(IQ.IqType.SET);
			packet.addItem(addGroup);
			// The collector is registered before sending so a fast reply with the same packet id
			// is not lost.
			PacketCollector collector = conn
					.createPacketCollector(new PacketIDFilter(
							packet.getPacketID()));
			// nextResult waits up to the reply timeout for a matching reply.
			try {
				// 发送请求
				conn.sendPacket(packet);
				// 等待反馈
				IQ response = (IQ) collector
						.nextResult(SmackConfiguration.getPacketReplyTimeout());
				// 验证是否正确
				if (response == null
						|| response.getType() == IQ.IqType.ERROR) {
					return false;
				}
				// A reply of another packet type throws ClassCastException here, which the catch
				// turns into false.
				ChatGroupPacket packet1 = (ChatGroupPacket) response;
				if (packet1.getItemCount() == 0) {
					return false;
				}
				// Only the first group info of the first item is read for the new group's id and
				// name.
				groupId = packet1.getItems().get(0).getChatGroupInfos()
						.get(0).getGroupId();
				groupName = packet1.getItems().get(0).getChatGroupInfos()
						.get(0).getGroupName();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cancelling in finally unregisters the collector on every path, including early
				// returns and exceptions.
				collector.cancel();
			}
			return false;
		}

	}

	/* ********************************************************************************** */
	/* ** 添加新成员 ** */
	/* ********************************************************************************** */
	private class OnUserItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PersonInfo user = (PersonInfo) v.getTag();
			// Only a row whose user id is 0 opens the selector; taps on real people do nothing.
			if (user.getUserId() == 0) {
				Intent intent = new Intent(ChatGroupCreateActivity.this,
						SelectUserNewActivity.class);
				// 传递需排除的人员
				intent.putExtra("ARGUMENTS_USER_IDS", getSelectedUserIds());

				startActivityForResult(intent,
						SelectUserActivity.INTENT_SELECT_USER);
				
				ChatGroupCreateActivity.this.overridePendingTransition(
						R.anim.in_from_right, R.anim.out_of_left_half);

			}
		}
	}

	private class OnUserItemLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}

	private class OnSelectOneGroupClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ChatGroupCreateActivity.this,
					ChatGroupActivity.class);
			startActivityForResult(intent,
					ACTIVITY_REQUEST_CODE_STARTUP_CHAT_GROUP);
			ChatGroupCreateActivity.this.overridePendingTransition(
					R.anim.in_from_right, R.anim.out_of_left_half);

		}
	}
}
