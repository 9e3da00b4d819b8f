/*
 * Builds lists of AtActivity.AtUser mention candidates from task, request, seek-help, responsive,
 * subject, meeting, chat-group and sea-group data, and hands them to an OnAtUsersLoaded listener
 * through a Handler. set picks a per-module builder and posts a MESSAGE_LOCAL message carrying the
 * list, the source object and the logged-in user; handleMessage passes these to the listener and
 * keeps the list. A MESSAGE_REMOTE_GROUPCHAT message instead starts an AsyncTask that queries the
 * XMPP server for group members, rebuilds the list from the local database and broadcasts it. The
 * group builders and that task share the userids set, so an id is emitted at most once per
 * instance. Use the listener constructor before set, and call destroy to cancel a pending task.
 */
package com.cms.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cms.activity.AtActivity;
import com.cms.base.BaseApplication;
import com.cms.common.HanziToPinyin;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.model.ChatGroupUserInfoImpl;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.TaskAlertUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.RequestUserRole;
import com.cms.db.model.enums.ResponsiveUserRole;
import com.cms.db.model.enums.SeekHelpUserRole;
import com.cms.db.model.enums.TaskUserRole;
import com.cms.db.provider.ChatGroupUsersProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatGroupUsersPacket;
import com.cms.xmpp.packet.model.ChatGroupUsersInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class AtUsers {
    /**
     * Last list delivered by a MESSAGE_LOCAL message, because handleMessage calls setAtUsers. It
     * can also be replaced from outside.
     */
    private ArrayList<AtActivity.AtUser> atUsers;

    public ArrayList<AtActivity.AtUser> getAtUsers() {
        return atUsers;
    }

    /**
     * Ids already emitted by processGroupUsersInfoImpl, processSeaGroupUsersInfoImpl and the
     * remote task. Nothing in this class clears the set, so a later build on the same instance
     * returns only ids not seen before.
     */
    private HashSet<Integer> userids = new HashSet<Integer>();

    public void setAtUsers(ArrayList<AtActivity.AtUser> atUsers) {
        this.atUsers = atUsers;
    }

    /**
     * Only the most recently started task is kept, and destroy reaches only that one.
     */
    private LoadGroupChatGroupRemoteDataTask loadGroupChatDataTask;

    /**
     * Stays null with the no-argument constructor, so set on such an instance fails as soon as it
     * posts a message.
     */
    private AtHandler handler;
    private HanziToPinyin toPinYin = HanziToPinyin.getInstance();
    /**
     * Set to true when a remote group load is requested and back to false in onPostExecute.
     */
    private boolean isLoading;
    /**
     * When taskSingleUser is 1, processWorkTaskInfoImpl trims the executor list. When module is
     * 35, subject roles are named with getUserRoleNameZX.
     */
    private int taskSingleUser, module;

    /**
     * These values select the branch of the two-argument processRequestInfoImpl. Any other value
     * yields an empty list.
     */
    public static final int MOU_SUBJECT = 1;
    public static final int MOU_MEETING = 2;

    public void setModule(int module) {
        this.module = module;
    }

    public AtUsers() {
    }

    public AtUsers(OnAtUsersLoaded onAtUsersLoaded) {
        super();
        handler = new AtHandler(onAtUsersLoaded);
    }

    /**
     * set uses it to pick a builder, and most builders also store it on each AtUser. It is
     * Serializable so it can travel inside an AtUser through bundles and intents.
     */
    public enum Modules implements Serializable {
        WORKTASK,
        REQUEST,
        SEEKHELP,
        GROUPCHAT,
        REPONSIVE,
        SEAGROUPCHAT,
        SUBJECT,
        MEETING
    }

    /**
     * handleMessage calls setCurrentAtUser before setAtUsers. The two getters are not called in
     * this class.
     */
    public interface OnAtUsersLoaded {
        public void setCurrentAtUser(AtActivity.AtUser currentAtUser);

        public void setAtUsers(ArrayList<AtActivity.AtUser> atUsers);

        public ArrayList<AtActivity.AtUser> getAtUsers();

        public AtActivity.AtUser getCurrentAtUser();
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that builds AtUsers, and the listener is called on that thread.
     */
    @SuppressLint("HandlerLeak")
    class AtHandler extends Handler {

        public static final int MESSAGE_LOCAL = 1;
        public static final int MESSAGE_REMOTE_GROUPCHAT = 2;

        private OnAtUsersLoaded replyBarView;

        public AtHandler(OnAtUsersLoaded replyBarView) {
            super();
            this.replyBarView = replyBarView;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // "T" holds the source object that set put in the bundle. Only the remote group-chat
            // branch uses it, and that branch casts it to ChatGroupInfoImpl.
            Serializable t = b.getSerializable("T");
            AtActivity.AtUser au = (AtActivity.AtUser) b.getSerializable("currentAtUser");

            // Runs for both message types, so the listener gets the current user before any list.
            replyBarView.setCurrentAtUser(au);
            if (msg.what == MESSAGE_LOCAL) {
                ArrayList<AtActivity.AtUser> atUsers = (ArrayList<AtActivity.AtUser>) msg.obj;
                replyBarView.setAtUsers(atUsers);
                // Mirrors the delivered list into the outer atUsers field so that getAtUsers
                // returns it.
                setAtUsers(atUsers);
            } else if (msg.what == MESSAGE_REMOTE_GROUPCHAT) {
                if (!isLoading) {
                    isLoading = true;
                }

                // A new task replaces the field on every remote message.
                loadGroupChatDataTask = new LoadGroupChatGroupRemoteDataTask((ChatGroupInfoImpl) t, replyBarView);
                // Runs on the shared pool from ThreadUtils rather than the default serial
                // executor.
                loadGroupChatDataTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
            }

        }
    }

    public void setTaskSingleUser(int taskSingleUser) {
        this.taskSingleUser = taskSingleUser;
    }

    /**
     * Looks up the logged-in XMPP user in the local database. If the user is not found, an AtUser
     * with default fields is returned, so the listener still receives a non-null object.
     */
    private AtActivity.AtUser processCurrentLoginUser(){
        XmppManager xmpp = XmppManager.getInstance();
        int userId = xmpp.getUserId();
        IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);

        UserInfoImpl ui = dbUserProvider.getUserById(userId);

        AtActivity.AtUser u = new AtActivity.AtUser();
        if (ui != null) {
            u.avator = ui.getAvatar();
            u.userName = ui.getUserName();
            u.userId = ui.getUserId();
            u.pinyin = toPinYin(u.userName);
        }

        return u;
    }

    /**
     * The GROUPCHAT case needs a ChatGroupInfoImpl and the SEAGROUPCHAT case needs an ArrayList of
     * SeaChatMessageGroupUserInfoImpl. The other builders cast inside, so an object of the wrong
     * type throws ClassCastException.
     */
    public <T extends Serializable> void set(Modules atUserType, T t) {
        ArrayList<AtActivity.AtUser> atusers = null;
        switch (atUserType) {
            case WORKTASK:
                atusers = processWorkTaskInfoImpl(t);
                break;
            case REQUEST:
                atusers = processRequestInfoImpl(t);
                break;
            case SEEKHELP:
                atusers = processSeekHelpInfoImpl(t);
                break;
            case GROUPCHAT:
                atusers = processGroupUsersInfoImpl((ChatGroupInfoImpl) t);
                break;
            case REPONSIVE:
                atusers = processReponsiveInfoImpl(t);
                break;
            case SEAGROUPCHAT:
                atusers = processSeaGroupUsersInfoImpl((ArrayList<SeaChatMessageGroupUserInfoImpl>) t);
                break;
            case SUBJECT:
                atusers = processRequestInfoImpl(t, MOU_SUBJECT);
                break;
            case MEETING:
                atusers = processRequestInfoImpl(t, MOU_MEETING);
                break;
            default:
                break;
        }

        // Every builder returns a new list, so atusers is null only through the default branch. An
        // empty list is still posted.
        if (atusers != null) {
            int what = AtHandler.MESSAGE_LOCAL;

            // This database lookup and the builder above run on the calling thread. Only delivery
            // to the listener is queued on the handler.
            AtActivity.AtUser au = processCurrentLoginUser();
            Bundle b = new Bundle();
            b.putSerializable("T", t);
            b.putSerializable("currentAtUser", au);

            // The list rides in msg.obj and the source object and current user ride in the bundle,
            // matching what handleMessage reads.
            Message msg = handler.obtainMessage(what, atusers);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }

    /**
     * Null or blank comes back unchanged. Otherwise tokens of type 2 add their pinyin target and
     * all others add their source text, and the result is upper-cased in the default locale. For
     * example, a type-2 token with target "zhang" followed by a token with source "A1" gives
     * "ZHANGA1". If there are no tokens the result is an empty string.
     */
    private String toPinYin(String v) {
        if (v != null && !v.trim().equals("")) {
            StringBuilder sb = new StringBuilder();
            List<HanziToPinyin.Token> arrPinYin = toPinYin.get(v);
            if (arrPinYin != null && arrPinYin.size() > 0) {
                for (HanziToPinyin.Token token : arrPinYin) {
                    // type 2: token has a pinyin target
                    if (token.type == 2) {
                        sb.append(token.target);
                    } else {
                        sb.append(token.source);
                    }
                }
            }
            // Uses the default locale's case rules, so the same input can upper-case differently
            // on devices with different locales.
            v = sb.toString().toUpperCase(Locale.getDefault());
        }
        return v;
    }

    /**
     * Orders users by ascending roleId. Collections.sort is stable, so users with equal roleId
     * keep the order in which the map iteration produced them.
     */
    public static class RoleComparator implements Comparator<AtActivity.AtUser> {
        @Override
        public int compare(AtActivity.AtUser lhs, AtActivity.AtUser rhs) {
            return lhs.roleId - rhs.roleId;
        }
    }

    /**
     * 工作任务@列表
     */
    public <T> ArrayList<AtActivity.AtUser> processWorkTaskInfoImpl(T t) {

        TaskInfoImpl mTaskInfoImpl = (TaskInfoImpl) t;

        ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();
        XmppManager xmpp = XmppManager.getInstance();
        int iUserId = xmpp.getUserId();

        Map<TaskUserRole, List<TaskUserInfoImpl>> ms = mTaskInfoImpl.getUsers();
        if (ms != null) {
            // The executors are scanned before the main loop because the trimming decision for the
            // Executor key needs this flag, whatever order the keys come in.
            boolean isSelfExecutor = false; //当前用户是否为执行者
            List<TaskUserInfoImpl> executors = ms.get(TaskUserRole.Executor);
            if (executors != null) {
                for (TaskUserInfoImpl u : executors) {
                    if (u.getUserId() == iUserId) {
                        isSelfExecutor = true;
                        break;
                    }
                }
            }

            Set<TaskUserRole> keys = ms.keySet();
            for (TaskUserRole k : keys) {
                List<TaskUserInfoImpl> users = ms.get(k);

                //移除非自己的执行人角色
                if (taskSingleUser == 1 && k.toInteger() == TaskUserRole.Executor.toInteger()) {
                    if (users != null && isSelfExecutor) {

                        for (Iterator<TaskUserInfoImpl> it = users.iterator(); it.hasNext(); ) {
                            TaskUserInfoImpl ui = it.next();
                            if (ui.getUserId() != iUserId) {
                                it.remove();
                            }
                        }
                    }
                }

                if (users != null) {
                    for (TaskUserInfoImpl i : users) {
                        AtActivity.AtUser u = new AtActivity.AtUser();
                        u.avator = i.getAvator();
                        u.userName = i.getUserName();
                        u.userId = i.getUserId();
                        u.pinyin = toPinYin(u.userName);
                        u.module = Modules.WORKTASK;
                        atUsers.add(u);

                        // The role is set after add, which works because the list holds the same
                        // object. roleId comes from the user status and drives the sort below.
                        u.role = TaskUserRole.valueOf(i.getUserStatus()).name;
                        u.roleId = i.getUserStatus();
                    }
                }
            }
        }

        // The sort runs before alert users are appended, so alert users stay at the end in their
        // given order. They carry the fixed alert label and the default roleId.
        Collections.sort(atUsers, new RoleComparator());
        List<TaskAlertUserInfoImpl> talertUsers = mTaskInfoImpl.getTaskAlertUserInfos();
        if (talertUsers != null && talertUsers.size() > 0) {
            for (TaskAlertUserInfoImpl i : talertUsers) {
                AtActivity.AtUser u = new AtActivity.AtUser();
                u.avator = i.getAvater();
                u.userName = i.getUserName();
                u.userId = i.getUserId();
                u.pinyin = toPinYin(u.userName);
                u.module = Modules.WORKTASK;
                atUsers.add(u);

                u.role = "提醒对象";
            }
        }

        return atUsers;
    }

    /**
     * 眼部行动@列表
     */
    public <T> ArrayList<AtActivity.AtUser> processRequestInfoImpl(T t) {

        RequestInfoImpl requestInfoImpl = (RequestInfoImpl) t;

        ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();
        // Keys are not used. Each key's list is flattened, and the status of each user decides the
        // role name and roleId.
        Map<Integer, List<RequestUserInfoImpl>> ms = requestInfoImpl.getUsers();

        if (ms != null) {
            Set<Integer> keys = ms.keySet();
            for (Integer k : keys) {
                List<RequestUserInfoImpl> users = ms.get(k);
                if (users != null) {
                    for (RequestUserInfoImpl i : users) {
                        AtActivity.AtUser u = new AtActivity.AtUser();
                        u.avator = i.getAvatar();
                        u.userName = i.getUsername();
                        u.userId = i.getUserId();
                        u.pinyin = toPinYin(u.userName);
                        u.sex = i.getSex();
                        u.module = Modules.REQUEST;
                        atUsers.add(u);

                        u.role = RequestUserRole.getStateName(i.getUserStatus());
                        u.roleId = i.getUserStatus();
                    }
                }
            }
        }

        // Same ordering as the task builder: role members are sorted, and alert users follow
        // unsorted with the fixed label.
        Collections.sort(atUsers, new RoleComparator());
        List<RequestAlertUserInfoImpl> talertUsers = requestInfoImpl.getAlertUsers();
        if (talertUsers != null && talertUsers.size() > 0) {
            for (RequestAlertUserInfoImpl i : talertUsers) {
                AtActivity.AtUser u = new AtActivity.AtUser();
                u.avator = i.getAvater();
                u.userName = i.getUserName();
                u.userId = i.getUserId();
                u.pinyin = toPinYin(u.userName);
                u.sex = i.getSex();
                u.module = Modules.REQUEST;
                atUsers.add(u);

                u.role = "提醒对象";
            }
        }

        return atUsers;
    }

    /**
     * type chooses whether t is read as SubjectInfoImpl or MeetingInfoImpl, and any other type
     * returns an empty list without touching t.
     */
    public <T> ArrayList<AtActivity.AtUser> processRequestInfoImpl(T t, int type) {
        ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();

        if (type == MOU_SUBJECT) {
            SubjectInfoImpl requestInfoImpl = (SubjectInfoImpl) t;
            Map<Integer, List<SubjectUserInfoImpl>> ms = requestInfoImpl.getUsers();
            if (ms != null) {
                Set<Integer> keys = ms.keySet();
                for (Integer k : keys) {
                    List<SubjectUserInfoImpl> users = ms.get(k);
                    if (users != null) {
                        for (SubjectUserInfoImpl i : users) {
                            AtActivity.AtUser u = new AtActivity.AtUser();
                            u.avator = i.getAvatar();
                            u.userName = i.getUsername();
                            u.userId = i.getUserId();
                            u.pinyin = toPinYin(u.userName);
                            u.sex = i.getSex();
                            u.module = Modules.SUBJECT;
                            // 35 is the only module value checked here, and it switches to the
                            // getUserRoleNameZX naming. Every other value uses getUserRoleName.
                            if (module == 35) {
                                u.role = SubjectInfoImpl.getUserRoleNameZX(i.getUserroleid());
                            } else {
                                u.role = SubjectInfoImpl.getUserRoleName(i.getUserroleid());
                            }
                            u.roleId = i.getUserroleid();
                            // contains compares entries with AtUser's equals, so duplicates are
                            // skipped only as far as that method treats them as equal.
                            if (!atUsers.contains(u)) {
                                atUsers.add(u);
                            }
                        }
                    }
                }
            }

            Collections.sort(atUsers, new RoleComparator());
        } else if (type == MOU_MEETING) {
            // Meeting users are read partly through public fields. Their module field is not set,
            // and no duplicate check is made.
            MeetingInfoImpl requestInfoImpl = (MeetingInfoImpl) t;
            Map<Integer, List<MeetingUserInfoImpl>> ms = requestInfoImpl.getUsers();
            if (ms != null) {
                Set<Integer> keys = ms.keySet();
                for (Integer k : keys) {
                    List<MeetingUserInfoImpl> users = ms.get(k);
                    if (users != null) {
                        for (MeetingUserInfoImpl i : users) {
                            AtActivity.AtUser u = new AtActivity.AtUser();
                            u.avator = i.avatar;
                            u.userName = i.userName;
                            u.userId = i.getUserid();
                            u.pinyin = toPinYin(u.userName);
                            u.sex = i.sex;
                            atUsers.add(u);

                            u.role = MeetingInfoImpl.getUserRoleName(i.getUserroleid());
                            u.roleId = i.getUserroleid();
                        }
                    }
                }
            }

            Collections.sort(atUsers, new RoleComparator());
        }
        return atUsers;

    }

    /**
     * 求助一对一@列表
     */
    public <T> ArrayList<AtActivity.AtUser> processSeekHelpInfoImpl(T t) {
        SeekHelpInfoImpl helpInfoImpl = (SeekHelpInfoImpl) t;

        // The current user is skipped, so someone asking for help never sees themselves as a
        // mention target.
        int myUserId = XmppManager.getInstance().getUserId();
        ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();
        Map<Integer, List<SeekHelpUserInfoImpl>> mUsers = helpInfoImpl.getHelpUsers();
        if (mUsers != null) {
            Set<Integer> keys = mUsers.keySet();
            for (Integer k : keys) {
                List<SeekHelpUserInfoImpl> users = mUsers.get(k);
                for (SeekHelpUserInfoImpl i : users) {
                    AtActivity.AtUser u = new AtActivity.AtUser();
                    u.avator = i.getAvator();
                    u.userName = i.getUserName();
                    u.userId = i.getUserid();
                    u.sex = i.getSex();
                    u.pinyin = toPinYin(u.userName);
                    u.module = Modules.SEEKHELP;
                    if (myUserId != u.userId) {
                        atUsers.add(u);
                    }

                    u.role = SeekHelpUserRole.getStateName(i.getUserrole());
                    u.roleId = i.getUserrole();
                }
            }
        }

        // Sorted by roleId, so users are grouped by their seek-help role.
        Collections.sort(atUsers, new RoleComparator());
        return atUsers;
    }

    /**
     * 人防@列表
     */
    public <T> ArrayList<AtActivity.AtUser> processReponsiveInfoImpl(T t) {
        // Unlike the other role-based builders, this list is not sorted, so it follows the map's
        // key iteration order.
        ResponsiveInfoImpl helpInfoImpl = (ResponsiveInfoImpl) t;

        ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();
        Map<ResponsiveUserRole, ArrayList<ResponsiveUserInfoImpl>> mUsers = helpInfoImpl.getUsers();
        if (mUsers != null) {
            Set<ResponsiveUserRole> keys = mUsers.keySet();
            for (ResponsiveUserRole k : keys) {
                List<ResponsiveUserInfoImpl> users = mUsers.get(k);
                for (ResponsiveUserInfoImpl i : users) {
                    AtActivity.AtUser u = new AtActivity.AtUser();
                    u.avator = i.getAvatar();
                    u.userName = i.getUsername();
                    u.userId = i.getUserid();
                    u.sex = i.getSex();
                    u.pinyin = toPinYin(u.userName);
                    u.module = Modules.REPONSIVE;
                    atUsers.add(u);

                    u.role = ResponsiveUserRole.getStateName(i.getUserroleid());
                    u.roleId = i.getUserroleid();
                }
            }
        }
        return atUsers;
    }

    /**
     * 普通群组@列表
     */
    private ArrayList<AtActivity.AtUser> processGroupUsersInfoImpl(ChatGroupInfoImpl groupInfo) {

        ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();

        // Reads the group's members from the local database on the calling thread, without any
        // server round trip.
        ChatGroupUsersProviderImpl groupsProvider = new ChatGroupUsersProviderImpl();
        List<ChatGroupUserInfoImpl> chatGroupUserlist = groupsProvider.getAllGroupUsers(groupInfo.getGroupId()).getList();

        if (chatGroupUserlist != null) {
            for (ChatGroupUserInfoImpl i : chatGroupUserlist) {
                AtActivity.AtUser u = new AtActivity.AtUser();
                u.avator = i.getAvator();
                u.userName = i.getUserName();
                u.userId = i.getUserid();
                u.sex = i.getSex();
                u.pinyin = toPinYin(u.userName);
                u.module = Modules.GROUPCHAT;
                // Because userids is shared, members already emitted by an earlier build or by the
                // remote task are left out here.
                if (!userids.contains(u.userId)) {
                    atUsers.add(u);
                    userids.add(u.userId);
                }
            }
        }
        return atUsers;
    }

    /**
     * 海湾群组@列表
     */
    private ArrayList<AtActivity.AtUser> processSeaGroupUsersInfoImpl(ArrayList<SeaChatMessageGroupUserInfoImpl> chatGroupUserlist) {

        ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();

        if (chatGroupUserlist != null) {
            for (SeaChatMessageGroupUserInfoImpl i : chatGroupUserlist) {
                AtActivity.AtUser u = new AtActivity.AtUser();
                u.avator = i.avatar;
                // The display name, not a raw user name, is the source for both the shown name and
                // the pinyin key.
                u.userName = i.getDisplayName();
                u.userId = i.userid;
                u.sex = i.sex;
                u.pinyin = toPinYin(u.userName);
                u.module = Modules.SEAGROUPCHAT;

                if (!userids.contains(u.userId)) {
                    atUsers.add(u);
                    userids.add(u.userId);
                }
            }
        }
        return atUsers;
    }

    /**
     * 普通群组加载数据的Task,包括群组用户列表
     *
     */
    private class LoadGroupChatGroupRemoteDataTask extends
            AsyncTask<Void, String, ArrayList<AtActivity.AtUser>> {

        /**
         * Kept as a field so that onCancelled can cancel a request that is still waiting for its
         * reply.
         */
        private PacketCollector collector;
        private OnAtUsersLoaded replyBarView;
        private ChatGroupInfoImpl groupInfo;

        public LoadGroupChatGroupRemoteDataTask(ChatGroupInfoImpl groupInfo, OnAtUsersLoaded replyBarView) {

            this.groupInfo = groupInfo;
            this.replyBarView = replyBarView;
        }

        @Override
        protected void onCancelled() {
            if (collector != null) {
                collector.cancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<AtActivity.AtUser> result) {
            // Runs on the main thread after doInBackground. The listener, if any, receives the
            // list before the broadcast goes out.
            isLoading = false;

            if (replyBarView != null) {
                replyBarView.setAtUsers(result);
            }

            // Other screens receive the same list through this broadcast action, under the
            // AT_PARAM_USERS extra.
            Intent i = new Intent("com.mos.activity.fragment.ACTION_REFRESH_USERS");
            i.putExtra("AT_PARAM_USERS", result);
            BaseApplication.getContext().sendBroadcast(i);
        }

        @Override
        protected ArrayList<AtActivity.AtUser> doInBackground(Void... params) {
            loadChatGroupUsersFromRemote();
            return loadChatGroupUsersFromLocal();
        }

        private ArrayList<AtActivity.AtUser> loadChatGroupUsersFromLocal() {

            ArrayList<AtActivity.AtUser> atUsers = new ArrayList<AtActivity.AtUser>();

            ChatGroupUsersProviderImpl groupsProvider = new ChatGroupUsersProviderImpl();
            List<ChatGroupUserInfoImpl> chatGroupUserlist = groupsProvider.getAllGroupUsers(groupInfo.getGroupId()).getList();

            if (chatGroupUserlist != null) {
                for (ChatGroupUserInfoImpl i : chatGroupUserlist) {
                    AtActivity.AtUser u = new AtActivity.AtUser();
                    u.avator = i.getAvator();
                    u.userName = i.getUserName();
                    u.userId = i.getUserid();
                    u.sex = i.getSex();
                    u.pinyin = toPinYin(u.userName);
                    // Example: if a local build already emitted ids 1 and 2 and the database now
                    // holds 1, 2 and 3, this task returns only 3. The module field is left unset
                    // on these users.
                    if (!userids.contains(u.userId)) {
                        atUsers.add(u);
                        userids.add(u.userId);
                    }
                }
            }

            return atUsers;
        }

        private boolean loadChatGroupUsersFromRemote() {

            XmppManager xm = XmppManager.getInstance();
            // Without both an authenticated and a connected session no request is sent, and the
            // method returns false.
            if (xm.isAuthenticated() && xm.isConnected()) {
                XMPPConnection conn = xm.getConnection();

                ChatGroupUsersInfo groupUsersInfo = new ChatGroupUsersInfo();
                groupUsersInfo.setGroupId(groupInfo.getGroupId());

                ChatGroupUsersPacket packet = new ChatGroupUsersPacket();
                packet.setType(IQ.IqType.GET);
                packet.addItem(groupUsersInfo);

                // The collector is registered before sending, filtered on this packet's id, so a
                // reply that arrives quickly is not missed.
                collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));

                try {
                    conn.sendPacket(packet);

                    // Blocks this background thread for at most the reply timeout and discards the
                    // result. Any return, including null on timeout, leads to true.
                    collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block removes the collector from the connection on success,
                    // timeout and exception alike.
                    collector.cancel();
                }
            }
            return false;
        }
    }

    /**
     * cancel(true) may interrupt the background thread. Calling onCancelled directly then cancels
     * the collector at once, instead of waiting for the task to finish.
     */
    public void destroy() {
        if (loadGroupChatDataTask != null) {
            loadGroupChatDataTask.cancel(true);
            loadGroupChatDataTask.onCancelled();
        }
    }
}
