/*
 * Shows a group chat's members as rows of four avatars, followed by a group-name row and a quit
 * button, and loads the members page by page over XMPP IQ requests. Loading, adding, removing,
 * renaming and quitting each run as an AsyncTask: it builds a packet, waits for the reply matched
 * by packet ID through a PacketCollector, and on success updates the local provider and the
 * in-memory groupInfo. Back on the UI thread, onPostExecute rebuilds the list from userList
 * through resetAdapter. The first load fetches group info (creator, member count) before any
 * members, because both the layout and the title depend on it. The tasks share groupInfo,
 * userList, oldIds, pullType, isLoading and userCount.
 */
package com.cms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cms.activity.community_versign.MainType;
import com.cms.adapter.ChatGroupUserAdapter;
import com.cms.adapter.PersonInfo;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.base.widget.dialogfragment.DialogFragmentChat;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.base.widget.pulltorefresh.PullToRefreshBase;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.provider.ChatGroupProviderImpl;
import com.cms.db.provider.ChatGroupUsersProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.BaseIQ;
import com.cms.xmpp.packet.ChatGroupPacket;
import com.cms.xmpp.packet.ChatGroupUsersPacket;
import com.cms.xmpp.packet.model.ChatGroupInfo;
import com.cms.xmpp.packet.model.ChatGroupUserInfo;
import com.cms.xmpp.packet.model.ChatGroupUsersInfo;
import com.cms.xmpp.packet.model.ChatGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 群组聊天-成员列表
 */
public class ChatGroupUsersActivity extends BaseFragmentActivity {

    /** 群聊标题 */
    private final static String title = "聊天信息";
    /**
     * Intent extra key under which the caller passes a ChatGroupInfoImpl. onCreate casts the extra
     * and reads from it with no null check, so the extra must be present.
     */
    public final static String GROUP_INFO = "GROUP_INFO";

    private UIHeaderBarView headerBarView;// 头部导航条
    private PullToRefreshListView mListViewReference;// 加载数据的列表引用

	private ChatGroupUserAdapter chatGroupUserAdapter;
    /**
     * Rows appended after the member grid on every rebuild: a separator and then the group-name
     * row. initView fills this list once.
     */
    private final List<ChatGroupUserAdapter.CustomInfo> otherList = new ArrayList<ChatGroupUserAdapter.CustomInfo>();
    /**
     * Members in display order, built up across pages. While the current user is the creator,
     * resetAdapter also puts emptyUser at the end as the "add" tile.
     */
    private final List<PersonInfo> userList = new ArrayList<PersonInfo>();
    /**
     * Grid cell for adding members. OnUserItemClickListener opens the member picker for a tile
     * whose user id is 0, and converToPersonInfos never creates members with id 0.
     */
    private PersonInfo emptyUser; // 默认添加用户
    private ChatGroupInfoImpl groupInfo; // 群组信息
    private ChatGroupUserAdapter.CustomInfo line; // 线
    private ChatGroupUserAdapter.CustomInfo separtor;// 分隔符
    /**
     * Group-name row. Its description is replaced after a successful rename.
     */
    private ChatGroupUserAdapter.CustomInfo groupInfoItem;// 群聊信息显示对象;
    private final OnQuitButtonClickListener onQuitButtonClickListener = new OnQuitButtonClickListener();
    private final OnChatGroupNameClickListener onChatGroupNameClickListener = new OnChatGroupNameClickListener();
    private final OnUserItemClickListener onUserItemClickListener = new OnUserItemClickListener();
    private final OnUserItemLongClickListener onUserItemLongClickListener = new OnUserItemLongClickListener();
    /**
     * Kept so onDestroy can cancel a pending add, together with the quit task below.
     */
    private AddGroupUserTask addGroupUserTask;
    private QuitGroupAndDeleteTask quitGroupAndDeleteTask;
    /**
     * Set in the LoadRemoteDataTask constructor and cleared at the end of its onPostExecute. The
     * pull-to-refresh and load-more handlers check it before starting another page load.
     */
    private boolean isLoading;
    /**
     * Flipped to true in the first doInBackground, so group info is fetched from the server only
     * on the first load.
     */
    private boolean isFirstLoad;
    /** 成员有变动，关闭时是否发送刷新消息广播 */
    private boolean isAddUsers;
    private Button btn_quit;
    private Context context;

    /**
     * 初始化数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
		setContentView(R.layout.activity_chat_group_users);

        groupInfo = (ChatGroupInfoImpl) getIntent().getSerializableExtra(
                GROUP_INFO);
        // The fourth argument differs by row kind: 0 for a separator, 2 for the group-name row, 3
        // for a line and 4 for load-more.
        line = new ChatGroupUserAdapter.CustomInfo("线", null, 0, 3, null);
        separtor = new ChatGroupUserAdapter.CustomInfo("分隔符", null, 0,
                0, null);
        int imageLogoId = R.drawable.blank4040;
        String logoName = "群聊名称";
        boolean isEdit = false;
        // Only the creator gets the arrow icon, the "edit group name" label and an editable title.
        // Everyone else sees a blank icon and a read-only label.
        if (groupInfo.getCreateUserId() == XmppManager.getInstance().getUserId()) {
            imageLogoId = R.drawable.abc_button_background_arrow_right;
            logoName = "修改群聊名称";
            isEdit = true;
        }
        groupInfoItem = new ChatGroupUserAdapter.CustomInfo(logoName,
                groupInfo.getGroupName(), imageLogoId,
                2, onChatGroupNameClickListener);
        groupInfoItem.isCanEditGroupTitle = isEdit;
        emptyUser = new PersonInfo();
        // 初始化加载更多对象
        loadingItem= new ChatGroupUserAdapter.CustomInfo(
                "加载更多", null, 0,
                4,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isLoading){
                    // "up" makes getMaxId send the largest loaded rowid, and makes onPostExecute
                    // append the page instead of replacing the list.
                    pullType = "up";
                    // Shows the loading state on the row right away, before the background request
                    // starts.
                    loadingItem.loadingState = 1;
                    chatGroupUserAdapter.notifyDataSetChanged();
                    new LoadRemoteDataTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });
        chatGroupUserAdapter = new ChatGroupUserAdapter(this);
        initView();

        IntentFilter filter = new IntentFilter(
                "com.mos.client.ACTION_QUITGROUP");
        // Lets another screen close this one when the user quits this group. The receiver is
        // unregistered in onDestroy.
        registerReceiver(receiver, filter);
        // 初次加载请求,由于界面中需显示创建人信息，所以需要先加载群信息
        new LoadRemoteDataTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR);
    }

	/**
	 * 初始化ui
	 */
    private void initView() {
		headerBarView = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		headerBarView.setTitle(title);
        headerBarView.setOnButtonPrevClicklistener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back button closes the screen with the reverse slide animation.
				ChatGroupUsersActivity.this.finish();
                ChatGroupUsersActivity.this.overridePendingTransition(
                        R.anim.in_from_left_half, R.anim.out_of_right);
			}
		});
		mListViewReference = (PullToRefreshListView) findViewById(R.id.gv_chat_group_users);
		mListViewReference.setAdapter(chatGroupUserAdapter);
        // Filled only here; resetAdapter appends the same two rows again on every rebuild.
        otherList.add(separtor);
        otherList.add(groupInfoItem);
        // 列表容器的滚动事件
        mListViewReference.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!isLoading){
                    // Pull-down resets paging: getMaxId returns 0 and onPostExecute clears
                    // userList before adding the fresh first page.
                    pullType = "down";
                    new LoadRemoteDataTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
                }
            }
        });
        btn_quit = (Button) findViewById(R.id.btn_quit);
        btn_quit.setOnClickListener(onQuitButtonClickListener);
	}

    /**
     * Comma-separated member ids from groupInfo. They are passed to the picker as its
     * preselection, and DeleteRemoteDataTask and onActivityResult keep them current.
     */
    private String getSelectedUserIds() {
        return groupInfo.getGroupUserIds();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the add task and calling its onCancelled at once dismisses its progress
        // dialog and stops its collector before the screen goes away.
        Util.hideSoftInputWindow(this, headerBarView);
        if (addGroupUserTask != null) {
            addGroupUserTask.cancel(true);
            addGroupUserTask.onCancelled();
        }
        if (quitGroupAndDeleteTask != null) {
            quitGroupAndDeleteTask.cancel(true);
        }
        // Add or remove succeeded during this visit, so other screens are told to refresh their
        // message lists.
        if (isAddUsers) {
            Intent i = new Intent("ACTION_REFRESH_MSG");
            sendBroadcast(i);
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the full new selection, not just the additions. oldIds holds the ids
        // shown at the last rebuild; each selected id is removed from it, and the ids left over
        // were deselected. Example: oldIds [5, 7, 9] and selection 5, 9, 12 give ids "5,9,12" and
        // leftover [7], so 7 is removed and then "5,9,12" is sent as the add.
        if (resultCode == RESULT_OK
                && requestCode == SelectUserActivity.INTENT_SELECT_USER) {
            ArrayList<PersonInfo> personInfos = data
                    .getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
            // A null or empty result changes nothing, so cancelling the picker or choosing nobody
            // leaves the group as it was.
            if (personInfos != null) {
                if (personInfos.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (PersonInfo user : personInfos){
                        sb.append(user.getUserId()).append(",");
                        if(oldIds.contains(""+user.getUserId())){
                            oldIds.remove(""+user.getUserId());
                        }
                    }
                    String ids = null;
                    // The appended loop always leaves a trailing comma, which the substring strips
                    // before groupInfo is updated.
                    if(sb.length()>0){
                        ids = sb.substring(0, sb.length()-1);
                        groupInfo.setGroupUserIds(ids);
                    }
                    for (String oldId :oldIds){
                        // Deleted ids come from oldIds, which resetAdapter fills from integer user
                        // ids, so parseInt succeeds. They are queued on the same SERIAL_EXECUTOR
                        // as the add task that follows.
                        new DeleteRemoteDataTask().executeOnExecutor(
                                ThreadUtils.SERIAL_EXECUTOR, Integer.parseInt(oldId));
                    }
                    addGroupUserTask = new AddGroupUserTask();
                    addGroupUserTask.executeOnExecutor(
                            ThreadUtils.SERIAL_EXECUTOR, ids);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * 更新标题
	 */
	private void updateTitle() {
		if (headerBarView != null) {
            // userCount comes from the group info loaded on the first request and drops by one per
            // confirmed removal. For example, 5 gives the title with "(5人)" appended.
            headerBarView.setTitle(String.format("%s(%s人)", title, userCount));
		}
	}

	/**
	 * 重置adapter
	 */
	private void resetAdapter() {
        // Rebuilds every row from scratch: separator, line, member rows, load-more, line, the
        // otherList rows and a closing separator.
        chatGroupUserAdapter.clear();
        chatGroupUserAdapter.addCustom(separtor);
        chatGroupUserAdapter.addCustom(line);
        // The add tile is taken out first so that, after a new page is appended, it does not stay
        // in the middle of the list. It is then re-added at the end only for the creator.
        userList.remove(emptyUser);
        if (groupInfo.getCreateUserId() == XmppManager.getInstance().getUserId()) {
            userList.add(emptyUser);
        }
        ChatGroupUserAdapter.CustomInfo customViewInfo;
        // 每行显示4个成员
        for (int i = 0; i < userList.size(); i += 4) {
            customViewInfo = new ChatGroupUserAdapter.CustomInfo(userList.subList(i,
                    Math.min(i + 4, userList.size())),
                    onUserItemClickListener, onUserItemLongClickListener);
            chatGroupUserAdapter.addCustom(customViewInfo);
        }

        chatGroupUserAdapter.addCustom(loadingItem);
        chatGroupUserAdapter.addCustom(line);
        chatGroupUserAdapter.addCustomAll(otherList);
        chatGroupUserAdapter.addCustom(separtor);
        chatGroupUserAdapter.notifyDataSetChanged();
        // oldIds is rebuilt from what is now shown, skipping ids of 0 or less such as the add
        // tile. onActivityResult uses it to work out which members were deselected.
        oldIds.clear();
        for (PersonInfo info :userList){
            if (info.getUserId()>0)
                oldIds.add(""+info.getUserId());
        }
    }

    /**
     * 将群成员集合转换成好友列表
     */
    private List<PersonInfo> converToPersonInfos(
            List<ChatGroupUserInfo> chatGroupUserList,
            ChatGroupInfoImpl info) {
        // Entries with user id 0 are skipped, and each member's rowid is taken from maxid for
        // paging. The creator is moved to index 0 of this page only, so on later pages the creator
        // is not moved to the top of the whole list. A null input list yields an empty list.
        List<PersonInfo> personList = new ArrayList<PersonInfo>();
        PersonInfo firstPerson = null;
        if (chatGroupUserList != null) {
            for (ChatGroupUserInfo chatGroupUser : chatGroupUserList) {
                if (chatGroupUser.getUserId() != 0) {
                    PersonInfo person = new PersonInfo();
                    person.setUserId(chatGroupUser.getUserId());
                    person.setUserName(chatGroupUser.getUsername());
                    person.setAvator(chatGroupUser.getAvatar());
                    person.rowid = chatGroupUser.maxid;
                    person.setSex(chatGroupUser.getSex());
                    if (person.getUserId() == info.getCreateUserId()) {
                        firstPerson = person;
                    } else {
                        personList.add(person);
                    }
                }
            }
            // 创建人放在首位
            if (firstPerson != null) {
                personList.add(0, firstPerson);
            }
        }
        return personList;
    }

    /**
     * Sends the complete comma-separated member list as an add request. It returns "success" only
     * when a non-error reply arrives before the timeout, and null otherwise.
     */
    private class AddGroupUserTask extends AsyncTask<String, Void, String> {
        private CProgressDialog progressDialog;
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showProgressDialog(
                    ChatGroupUsersActivity.this, "正在添加...");
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (result != null) {
                // On success the member list is reloaded with whatever pullType was last set:
                // "down" replaces the list, "up" appends after the largest loaded rowid.
                isAddUsers = true;
                new LoadRemoteDataTask().executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
            }
        }

        @Override
        protected void onCancelled() {
            // Also called directly from onDestroy, so it dismisses the dialog and stops any
            // collector itself.
            progressDialog.dismiss();
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... params) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            // Gives XmppManager the chance to prepare the connection before the
            // authenticated-and-connected check below.
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                ChatGroupUsersPacket packet = new ChatGroupUsersPacket();
                packet.setType(IQ.IqType.SET);
                // The collector is created before the packet is sent, so a reply that arrives
                // immediately is still caught by its packet ID.
                collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));

                ChatGroupUsersInfo groupUsersInfo = new ChatGroupUsersInfo();
                groupUsersInfo.setIsAdd(1);
                ChatGroupUserInfo guinfo = new ChatGroupUserInfo();
                guinfo.setGroupid(groupInfo.getGroupId());
                guinfo.setGroupuserids(params[0]);
                groupUsersInfo.addChatGroupInfo(guinfo);
                packet.addItem(groupUsersInfo);

                IQ response = null;
                try {
                    conn.sendPacket(packet); // 发送消息

                    // Waits at most the Smack reply timeout. A timeout leaves response null, which
                    // leads to a null result.
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    System.out.println("ResultTime:"+System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        // Cancelling removes the collector from the connection so it stops
                        // queueing packets.
                        collector.cancel(); // 删除并关闭它
                    }
                }
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    return "success";
                }
            }
            return null;
        }
    }

    private class OnQuitButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Quitting only starts after the user confirms in the dialog.
            DialogTitleWithContent dialog = DialogTitleWithContent
                    .getInstance("提示",
                            "确定退出并清除聊天记录", new DialogTitleWithContent.OnSubmitClickListener() {

                                @Override
                                public void onSubmitClick() {
                                    quitGroupAndDeleteTask = new QuitGroupAndDeleteTask();
                                    quitGroupAndDeleteTask.executeOnExecutor(
                                            ThreadUtils.DUAL_THREAD_EXECUTOR);
                                }
                            });
            dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
        }
    }

	/**
	 * 群成员信息点击事件
	 */
    private class OnUserItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            // Each grid cell carries its PersonInfo as the view tag.
            PersonInfo user = (PersonInfo) v.getTag();
			if (user.getUserId() == 0) { // 默认添加用户
                MainType mainType = MainType.getObj();
                Intent intent;
                if (mainType.isCorporateClub() || mainType.isCorporateClubYiSuo()) {
                    intent = new Intent(ChatGroupUsersActivity.this, SelectUserNewActivity.class);
                } else {
                    intent = new Intent(ChatGroupUsersActivity.this, SelectUserNewActivity.class);
                }
                // The current member ids go to the picker as its preselection. The result returns
                // to onActivityResult under INTENT_SELECT_USER.
                intent.putExtra("ARGUMENTS_USER_IDS", getSelectedUserIds());
                startActivityForResult(intent, SelectUserActivity.INTENT_SELECT_USER);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_of_left_half);
            }

		}
	}

	/**
	 * 群成员信息长按事件
	 */
    private class OnUserItemLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(final View v) {
			boolean result = false;
            // The tag may be null, which the check below guards against before reading the user.
            final PersonInfo user = (PersonInfo) v.getTag();
			int iuserid = XmppManager.getInstance().getUserId();
			// 只有创建者才能删除自己以外的成员
	            if (user != null
	                    && groupInfo.getCreateUserId() == iuserid && user.getUserId()!= iuserid) {
	                result = true;
			}
            // Returning true consumes the long press only when the removal dialog is shown;
            // otherwise the event is left unhandled.
            if (result) {
                DialogTitleWithContent dialog = DialogTitleWithContent.getInstance(
                        "提示信息", "是否移除群成员 " + user.getUserName() + "?", new DialogTitleWithContent.OnSubmitClickListener() {

                            @Override
                            public void onSubmitClick() {
                                // The removal is queued on SERIAL_EXECUTOR, the same executor used
                                // for removals picked in onActivityResult.
                                new DeleteRemoteDataTask().executeOnExecutor(ThreadUtils.SERIAL_EXECUTOR, user.getUserId());
                            }
                        });
                dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
            }
			return result;
		}
	}

    /**
     * 修改群聊名称点击监听
     */
    private class OnChatGroupNameClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The creator check is repeated here, so a tap by a non-creator does nothing even
            // though the row is clickable.
            if (groupInfo.getCreateUserId() == XmppManager.getInstance().getUserId()) {
                DialogFragmentChat dialog = DialogFragmentChat.getInstance(getResources().getString(R.string.str_chat_group_name),
                        groupInfo.getGroupName(), new DialogFragmentChat.OnSubmitClickListener() {

                            @Override
                            public void onSubmitClick(String content) {
                                // Names that are empty or only whitespace are rejected. The
                                // 10-character limit below is checked on the untrimmed text, so 11
                                // characters including spaces are rejected.
                                if (TextUtils.isEmpty(content) || content.toString().trim().length() == 0) {
                                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "群名称不能为空");

                                } else if (content.toString().length() > 10) {
                                    DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "群名称不能超过10个字符");

                                } else {
                                    new EditGroupNameTask().executeOnExecutor(
                                            ThreadUtils.DUAL_THREAD_EXECUTOR, content.toString());
                                }
                            }
                        }, true);
                dialog.show(getSupportFragmentManager(), "DialogFragmentChat");
            }
        }
    }

	/**
	 * 加载远程数据
	 */
	private class LoadRemoteDataTask extends AsyncTask<Void, String, List<PersonInfo>> {

        /**
         * isLoading is set on the UI thread when the task is created, so a second pull or
         * load-more tap made before the task runs is already ignored.
         */
        public LoadRemoteDataTask() {
            isLoading = true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Temporarily replaces the title with the "loading" text; updateTitle in onPostExecute
            // puts the member count back.
            if (headerBarView != null) {
                headerBarView.setTitle(values[0]);
            }
        }

        @Override
        protected void onPostExecute(List<PersonInfo> result) {
            // 请稍等加载列表完成后，关闭加载中
            mListViewReference.onRefreshComplete();
            if (result != null) {
                // "down" replaces the list with this page; "up" appends it after the members
                // already loaded.
                if(pullType.equals("down")){
                    userList.clear();
                }
                userList.addAll(result);
                // Example with pagesize 10: a page of 7 sets state 2 (nothing more to load), and a
                // page of 10 sets state 0 so the row offers more. An empty list from a failed or
                // disconnected request counts as a short page.
                if(result.size()<pagesize){
                    loadingItem.loadingState = 2;
                }else{
                    loadingItem.loadingState = 0;
                }
                resetAdapter();
            } else {
                // A null result comes only from a server ERROR reply. The list is left as it was
                // and the load-more row becomes tappable again.
                loadingItem.loadingState = 0;
                chatGroupUserAdapter.notifyDataSetChanged();
            }
            updateTitle();
            System.out.println("UpDataTime:"+System.currentTimeMillis());
            isLoading = false;
        }

        @Override
        protected List<PersonInfo> doInBackground(Void... params) {
            if (!isFirstLoad) {
                isFirstLoad = true;
                // 加载对应的群信息，主要是创建人
                loadChatGroupFromRemote();
            }
            return loadChatGroupUsersFromRemote();
        }

        /**
         * Sends a GET for this group's info. On a non-error reply it replaces groupInfo with the
         * copy read from ChatGroupProviderImpl by group id and takes userCount from it. Failures
         * are only printed, and groupInfo stays as passed in.
         */
        private void loadChatGroupFromRemote() {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                ChatGroupPacket packet = new ChatGroupPacket();
                packet.setType(IQ.IqType.GET);
                PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));

                ChatGroupsInfo groupInfos = new ChatGroupsInfo();
                groupInfos.groupId = groupInfo.getGroupId();
                packet.addItem(groupInfos);
                ChatGroupPacket packet1;
                ChatGroupProviderImpl groupProvider;
                try {
                    conn.sendPacket(packet); // 发送消息
                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        packet1 = (ChatGroupPacket) response;
                        groupProvider = new ChatGroupProviderImpl();
                        groupInfo = groupProvider.getGroupById(groupInfo.getGroupId());
                        userCount = groupInfo.getUserCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel(); // 删除并关闭它
                    }
                }
            }
        }

        /**
         * Requests one page of members for this group, starting from getMaxId and at most pagesize
         * long. It returns null on an ERROR reply, the converted members when the reply has items,
         * and an empty list otherwise (not connected, timeout, no items or an exception).
         */
        private List<PersonInfo> loadChatGroupUsersFromRemote() {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated() && xm.isConnected()) {
                publishProgress("获取中...");
                XMPPConnection conn = xm.getConnection();
                ChatGroupUsersInfo groupUsersInfo = new ChatGroupUsersInfo();
                groupUsersInfo.setGroupId(groupInfo.getGroupId());
                // 0 on a refresh; on load-more, the largest rowid already loaded.
                groupUsersInfo.maxid = getMaxId();
                groupUsersInfo.nums = pagesize;

                ChatGroupUsersPacket packet = new ChatGroupUsersPacket();
                packet.setType(IQ.IqType.GET);
                packet.addItem(groupUsersInfo);

                PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));// 添加收集器 接收消息
                ChatGroupUsersInfo groups;
                List<ChatGroupUserInfo> chatGroupUserInfos;
                ChatGroupInfoImpl info;
                ChatGroupProviderImpl groupProvider;
                System.out.println("SendTime:"+System.currentTimeMillis());
                try {
                    conn.sendPacket(packet); // 发送消息

                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout()); // 接收消息
                    if (response != null) {
                        if (response.getType() == IQ.IqType.ERROR) {
                            return null;
                        }
                        packet = (ChatGroupUsersPacket) response;
                        if (packet.getItemCount() > 0) {
                            groups = packet
                                    .getItems().get(0);
                            chatGroupUserInfos = groups
                                    .getChatGroupInfos();
                            groupProvider = new ChatGroupProviderImpl();
                            // The creator is read from the provider's stored group, so
                            // converToPersonInfos can move the creator to the front.
                            info = groupProvider.getGroupById(groupInfo
                                    .getGroupId());
                            return converToPersonInfos(chatGroupUserInfos, info);
                        }
                    }
                    System.out.println("ResultTime:"+System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The collector is always cancelled, even after the early returns inside the
                    // try.
                    collector.cancel();// 删除并关闭它
                }
            }
            return new ArrayList<PersonInfo>();
        }
    }

    /**
     * 修改群聊组名
     */
    private class EditGroupNameTask extends AsyncTask<String, Void, Boolean> {

        private CProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showProgressDialog(
                    ChatGroupUsersActivity.this, "保存中...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // doInBackground returns true or false on every path, so unboxing the result here does
            // not meet null.
            if (result) {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "修改成功");
                // groupInfo already holds the new name, set in doInBackground, so the row shows it
                // right away.
                groupInfoItem.setDescription(groupInfo.getGroupName());
                chatGroupUserAdapter.notifyDataSetChanged();
                // The rename is broadcast at once, unlike add and remove, which are only broadcast
                // when the screen closes.
                Intent i = new Intent("ACTION_REFRESH_MSG");
                context.sendBroadcast(i);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "修改失败");
            }
        }

        @Override
        protected Boolean doInBackground(String... newGroupName) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                ChatGroupInfo updateGroupInfo = new ChatGroupInfo();
                updateGroupInfo.setGroupId(groupInfo.getGroupId());
                updateGroupInfo.setGroupName(newGroupName[0].trim());
                ChatGroupsInfo groupsInfo = new ChatGroupsInfo();
                groupsInfo.setIsEdit(1);
                groupsInfo.addChatGroupInfo(updateGroupInfo);
                ChatGroupPacket packet = new ChatGroupPacket();
                packet.setType(IQ.IqType.SET);
                packet.addItem(groupsInfo);

                PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));
                ChatGroupProviderImpl groupProvider;
                try {
                    conn.sendPacket(packet); // 发送消息
                    IQ response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                    if (response != null && response.getType() != IQ.IqType.ERROR) {
                        groupProvider = new ChatGroupProviderImpl();
                        groupProvider.updateGroupName(groupInfo.getGroupId(), newGroupName[0]);
                        groupInfo.setGroupName(newGroupName[0]);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    collector.cancel(); // 删除并关闭它
                }
            }
            return false;
        }
    }

    /**
     * Removes one member, whose user id is the single parameter. It returns that id after the
     * server confirms and 0 otherwise, and onPostExecute acts only on a positive result.
     */
    private class DeleteRemoteDataTask extends AsyncTask<Integer, Void, Integer> {
        private CProgressDialog progressDialog;
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showProgressDialog(
                    ChatGroupUsersActivity.this, "正在移除...");
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            if (result > 0) {
                // The member leaves userList here, on the UI thread that rebuilds the rows from
                // it. result is the removed member's id; the loop stops at the first match.
                for (int i = 0; i < userList.size(); i++) {
                    if (userList.get(i).getUserId() == result) {
                        userList.remove(i);
                        userCount -= 1;
                        break;
                    }
                }
                // Marks the change so onDestroy sends the refresh broadcast.
                isAddUsers = true;
                resetAdapter();
                updateTitle();
            }
        }

        @Override
        protected void onCancelled() {
            // Dismisses the progress dialog and stops the collector if the task is cancelled
            // mid-request.
            progressDialog.dismiss();
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            XmppManager xm = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xm.xmppPreExecute(xmppParams);
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                ChatGroupUsersPacket packet = new ChatGroupUsersPacket();
                packet.setType(IQ.IqType.SET);
                collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));

                ChatGroupUsersInfo groupUsersInfo = new ChatGroupUsersInfo();
                groupUsersInfo.setIsDelete(1);
                ChatGroupUserInfo guinfo = new ChatGroupUserInfo();
                guinfo.setGroupid(groupInfo.getGroupId());
                guinfo.setUserId(params[0]);
                groupUsersInfo.addChatGroupInfo(guinfo);
                packet.addItem(groupUsersInfo);

                IQ response = null;
                ChatGroupUsersProviderImpl groupsProvider;
                try {
                    conn.sendPacket(packet); // 发送消息
                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel(); // 删除并关闭它
                    }
                }
                // The member is removed from the local store here, and from userList and the
                // count in onPostExecute, only after the server confirms.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    groupsProvider = new ChatGroupUsersProviderImpl();
                    int i;
                    groupsProvider.deleteGroupUser(groupInfo.getGroupId(),
                            params[0]);
                    try {
                        StringBuffer sb = new StringBuffer();
                        // Rebuilds the comma list without the removed id. Example: "5,7,9" without
                        // 7 becomes "5,9," and then "5,9" once the trailing comma is cut. A parse
                        // or null error is caught, which leaves groupUserIds unchanged while the
                        // removal still counts as done.
                        String[] ts = groupInfo.getGroupUserIds()
                                .split(",");
                        for (i = 0; i < ts.length; i++) {
                            if (Integer.parseInt(ts[i]) != params[0]) {
                                sb.append(ts[i]).append(",");
                            }
                        }
                        if (sb.length() > 0) {
                            sb.setLength(sb.length() - 1);
                            groupInfo.setGroupUserIds(sb.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The removed id becomes the task result, which onPostExecute uses to find the
                    // member in userList.
                    return params[0];
                }
            }
            return 0;
        }
    }

    /**
     * Closes this screen when another component reports quitting this group. The id extra defaults
     * to 0 when it is missing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取Action标识
            String action = intent.getAction();

            if ("com.mos.client.ACTION_QUITGROUP".equals(action)) {
                int id = intent.getIntExtra("com.mos.client.ACTION_QUITGROUP_ID", 0);
                if (id == groupInfo.getGroupId()) {
                    ChatGroupUsersActivity.this.finish();
                }
            }
        }
    };
    /**
     * "down" for the first load and pull-to-refresh, "up" for load-more. Read by getMaxId and by
     * LoadRemoteDataTask.onPostExecute.
     */
    private String pullType = "down";
    /**
     * Group member count shown in the title. It is set from group info on the first load and
     * decremented per confirmed removal.
     */
    private int userCount;
    /**
     * Page size sent as nums. A returned page shorter than this marks the end of the list.
     */
    private int pagesize = 10;
    /**
     * Ids shown at the last rebuild, stored as strings. onActivityResult removes the
     * still-selected ids from it and deletes the rest.
     */
    private List<String> oldIds = new ArrayList<String>();
    ChatGroupUserAdapter.CustomInfo loadingItem;
    /**
     * 获取maxid
     */
    private int getMaxId(){
        int maxid = 0;
        if(!pullType.equals("down")&&userList != null){
            for (PersonInfo p :userList){
                maxid = Math.max(maxid,p.rowid);
            }
        }
        return maxid;
    }

    /**
     * 退出并删除（群主解散，群成员退群）
     */
    private class QuitGroupAndDeleteTask extends AsyncTask<Void, Void, Boolean> {

        private CProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = DialogUtils.showProgressDialog(
                    ChatGroupUsersActivity.this, "正在退出...");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                // The refresh broadcast and finish() run only after the success tip is dismissed,
                // so the tip stays visible first.
                PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Intent intent = new Intent();
                        intent.setAction("mos.action.mos_action_notification_refresh_tongshiquan");
                        sendBroadcast(intent);
                        ChatGroupUsersActivity.this.finish();
                        ChatGroupUsersActivity.this.overridePendingTransition(
                                R.anim.in_from_left_half, R.anim.out_of_right);
                    }
                };
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "退出成功",onDismissListener);
            } else {
                DialogUtils.showTips(getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "退出失败");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            XmppManager xm = XmppManager.getInstance();
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();
                BaseIQ packet;
                // Dissolves the whole group when the current user created it, instead of leaving
                // it.
                if (groupInfo.getCreateUserId() == XmppManager.getInstance().getUserId()) { // 请求删除群组
                    packet = new ChatGroupPacket();
                    packet.setType(IQ.IqType.SET);
                    ChatGroupsInfo groupInfos = new ChatGroupsInfo();
                    groupInfos.setIsDelete(1); // 删除群组的标识
                    ChatGroupInfo info = new ChatGroupInfo();
                    info.setGroupId(groupInfo.getGroupId());
                    groupInfos.addChatGroupInfo(info);
                    ((ChatGroupPacket) packet).addItem(groupInfos);
                } else { // 请求删除群成员
                    packet = new ChatGroupUsersPacket();
                    packet.setType(IQ.IqType.SET);
                    ChatGroupUsersInfo groupUsersInfo = new ChatGroupUsersInfo();
                    groupUsersInfo.setIsDelete(1); // 删除群成员的标识
                    ChatGroupUserInfo guinfo = new ChatGroupUserInfo();
                    guinfo.setGroupid(groupInfo.getGroupId());
                    guinfo.setUserId(xm.getUserId());
                    groupUsersInfo.addChatGroupInfo(guinfo);
                    ((ChatGroupUsersPacket) packet).addItem(groupUsersInfo);
                }

                PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet
                        .getPacketID()));
                IQ response = null;
                try {
                    conn.sendPacket(packet); // 发送消息

                    response = (IQ) collector.nextResult(SmackConfiguration
                            .getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (collector != null) {
                        collector.cancel(); // 删除并关闭它
                    }
                }
                // The local group is deleted only after the server confirms, so a failed quit
                // leaves the cached group in place.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    // 删除本地缓存的群组
                    ArrayList<ChatGroupInfoImpl> deletedGroups = new ArrayList<ChatGroupInfoImpl>();
                    deletedGroups.add(groupInfo);
                    ChatGroupProviderImpl chatGroupProvider = new ChatGroupProviderImpl();
                    chatGroupProvider.deleteGroups(deletedGroups);
                    return true;
                }
            }
            return false;
        }
    }
}
