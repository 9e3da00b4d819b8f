/*
 * Turns a shared reply title such as the examples below into a reply id, a data id and a data
 * type, asks the XMPP server for that task, request or help item, and opens the matching reply
 * detail screen. analysisContent fills the replyid, mTitle and taskId fields and calls doSearch,
 * which starts one of three AsyncTasks. Each task sends one IQ packet, waits for the reply with
 * the same packet id, and converts the result into local models, adding user names and avatars
 * from the local database. onPostExecute then reads replyid and mTitle again and starts the
 * activity with the first result, so these fields must not change while a search runs.
 */
package com.cms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.INotificationProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.SeekHelpInfoImpl;
import com.cms.db.model.SeekHelpUserInfoImpl;
import com.cms.db.model.TaskInfoImpl;
import com.cms.db.model.TaskUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.SeekHelpPacket;
import com.cms.xmpp.packet.TaskPacket;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestUserInfo;
import com.cms.xmpp.packet.model.RequestsInfo;
import com.cms.xmpp.packet.model.SeekHelpInfo;
import com.cms.xmpp.packet.model.SeekHelpUserInfo;
import com.cms.xmpp.packet.model.SeekHelpsInfo;
import com.cms.xmpp.packet.model.TaskInfo;
import com.cms.xmpp.packet.model.TaskUserInfo;
import com.cms.xmpp.packet.model.TasksInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 支持任务、请示、求助回复的共享功能。
 * 主要功能包括：
 * 1、解析分享的Content，得到回复id、数据id和分享数据来源类型；
 * 2、通过xmpp查询分享数据；
 * 3、打开对应的回复详情界面
 */
public class WorkTaskReplyShare {

    /**
     * Used to start the detail activities. The intents below set no new-task flag, and Android
     * refuses startActivity without that flag from a non-Activity context, so an Activity context
     * is expected.
     */
    private Context mContext;
    /**
     * Digits taken from the title before the first "("; sent to the detail screen as the "replyid"
     * extra. It is an instance field, so it keeps its value across later jump calls on the same
     * object.
     */
    private int replyid;
    /**
     * Text before the first "(", passed on as the "title" extra.
     */
    private String mTitle;
    /**
     * Digits between the two-letter type code and "的"; used as the id of the item sent in the
     * query packet.
     */
    private int taskId;

    public WorkTaskReplyShare(Context context) {

        mContext = context;
    }

    /**
     * Parsing and the choice of search run at once on the caller's thread; the screen opens later
     * from onPostExecute, and only if the server returns data.
     */
    public void jump(String content) {
        analysisContent(content);
    }

    /**
     * 解析Content
     */
    private void analysisContent(final String content){

        // Null or empty content returns before any field is touched, so no search starts.
        if(content == null || content.isEmpty()){
            // 分享任务反馈时的Title
            //TO1779(RW1312的新任务)
            // 分享请示反馈时的Title
            // TO576(QS4095的新请示)
            return;
        }

        // The keywords are tried in the order 任务, 请示, 求助 and the first match wins. If none
        // matches, task stays "" and doSearch starts nothing, because "".contains of any code is
        // false.
        String task = "";
        if(content.contains("任务"))
            task = "RW";
        else if(content.contains("请示"))
            task = "QS";
        else if(content.contains("求助"))
            task = "QZ";
        // Only the first "(" and the first ")" are considered. The reply id is the digits of the title.
        int index1 = content.indexOf("(");      //查找回复的id
        // index2 is only checked for presence; the substrings below end at index1, not at the ")".
        int index2 = content.indexOf(")");

        if(index1 >= 0 && index2 >= 0){
            // The digits of the title before the first "(" must form a plain integer. On a
            // NumberFormatException, replyid keeps its earlier value, which is 0 on a fresh instance.
            String strReplyId = content.substring(0,index1).replaceAll("[^0-9]", "");

            try {
                replyid = Integer.parseInt(strReplyId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The whole prefix is kept, letters included: for "TO1779(RW1312的新任务)" the title is
            // "TO1779" and replyid is 1779.
            mTitle = content.substring(0,index1);
        }

        // Trace for "TO1779(RW1312的新任务)": "RW" is at index 7 and "的" at index 13, so the text from
        // index 9 up to index 13 is "1312" and taskId becomes 1312.
        int index3 = content.indexOf(task);        //查找任务id
        int index4 = content.indexOf("的");

        if(index3 >= 0 && index4 >= 0){
            // The +2 skips the two-letter type code. The text before "的" must be a plain integer;
            // if parsing fails, taskId keeps its earlier value.
            String strTaskId = content.substring(index3+2,index4);

            try {
                taskId = Integer.parseInt(strTaskId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // A search starts only when both ids are positive; a fresh instance whose title has no
        // digits keeps 0 and stops here.
        if(taskId <= 0 || replyid <= 0)
            return;
        doSearch(task);
    }

    /**
     * 查询
     */
    public void doSearch(String task) {
        // Uses contains, not equals, on the code. A new AsyncTask is created on each call because
        // an AsyncTask instance can run only once. The tasks run on
        // ThreadUtils.DUAL_THREAD_EXECUTOR instead of the default serial executor.
        if(task.contains("RW"))
        {
            LoadWorkTask mLoadWorkTask = new LoadWorkTask();
            mLoadWorkTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }
        else if(task.contains("QS"))
        {
            LoadRequestTask loadRequestTask = new LoadRequestTask();
            loadRequestTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }
        else if(task.contains("QZ"))
        {
            LoadSeekHelp mLoadSeekHelp = new LoadSeekHelp();
            mLoadSeekHelp.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
        }
    }

    /**
     * Maps a request from the packet model to the local model field by field; the attachment ids
     * are stored as mediaStr. Used by LoadRequestTask for each request in the reply.
     */
    private RequestInfoImpl convertToRequestInfo(RequestInfo from) {

        RequestInfoImpl to = new RequestInfoImpl();

        to.setAddTime(from.getAddTime());
        to.setContent(from.getContent());
        to.setFinishDate(from.getFinishDate());
        to.setId(from.getId());
        to.setLastTime(from.getLastTime());
        to.setReplyDate(from.getReplyDate());
        to.setState(from.getState());
        to.setTitle(from.getTitle());
        to.setMediaStr(from.getAttachmentIds());
        to.setClient(from.getClient());
        to.setState(from.getState());
        to.setAlertflag(from.getAlertflag());
        to.setAlerttext(from.getAlerttext());
        to.setStatetext(from.getStatetext());
        to.setFormatidstr(from.getFormatidstr());

        return to;
    }

    /**
     * requestId comes from the parent request, not from the user entry. Name, avatar and sex are
     * filled from the local user table only when the user is found there; otherwise they stay
     * unset.
     */
    private RequestUserInfoImpl convertToRequestUserInfo(RequestUserInfo from, long requestId) {
        IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
        RequestUserInfoImpl to = new RequestUserInfoImpl();

        to.setIsMustReply(from.getIsMustReply());
        to.setIsRead(from.getIsRead());
        to.setRequestId(requestId);
        to.setSort(from.getSort());
        to.setUserId(from.getUserId());
        to.setUserStatus(from.getUserStatus());
        to.setClient(from.getClient());
        // 通过从本地数据库中获取
        UserInfoImpl userInfo = provider.getUserById(from.getUserId());
        if (userInfo != null) {
            to.setUsername(userInfo.getUserName());
            to.setAvatar(userInfo.getAvatar());
            to.setSex(userInfo.getSex());
        }

        return to;
    }

    // 工作汇报任务查询
    private class LoadWorkTask extends AsyncTask<Void, Void, List<TaskInfoImpl>> {

        /**
         * Kept in a field so onCancelled can stop a wait that is still pending; the finally block
         * in doInBackground clears it once the wait ends.
         */
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Cancelling the collector ends its wait. After the finally block has run, the field
            // is null and nothing is cancelled here.
            super.onCancelled();
            if (collector != null)
                collector.cancel();
        }

        @Override
        protected void onPostExecute(List<TaskInfoImpl> result) {
            super.onPostExecute(result);
            // Only the first task in the list is shown; a null or empty result opens no screen.
            TaskInfoImpl task = null;
            if (result != null && result.size() > 0) {
                task = result.get(0);
            }
            if(task != null) {
                // Passes replyid, the task model and the title under the keys "replyid",
                // "taskInfoImpl" and "title".
                Intent intent = new Intent();
                intent.setClass(mContext, WorkTaskReplyDetailActivity.class);
                intent.putExtra("replyid", replyid);
                intent.putExtra("taskInfoImpl", task);
                intent.putExtra("title", mTitle);
                mContext.startActivity(intent);
            }
        }

        @Override
        protected List<TaskInfoImpl> doInBackground(Void... params) {
            // Runs on a worker thread. xmppPreExecute is called before the connection state is
            // checked.
            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xmppManager.xmppPreExecute(xmppParams);
            List<TaskInfoImpl> taskInfos = new ArrayList<TaskInfoImpl>();
            // Without a connection and login, the empty list is returned and no screen opens.
            if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {

                XMPPConnection conn = xmppManager.getConnection();

                TasksInfo tasksInfo = new TasksInfo();
                // The query carries only the id parsed from the title.
                tasksInfo.setId(taskId);
                // 获取任务列表
                TaskPacket taskPacket = new TaskPacket();
                taskPacket.addItem(tasksInfo);

                IQ receivePacket = null;
                try {
                    // The collector is created before the packet is sent, so a fast reply is not
                    // missed; PacketIDFilter passes only the reply that has this packet's id.
                    // nextResult returns null if no reply arrives within the Smack reply timeout.
                    collector = conn.createPacketCollector(new PacketIDFilter(taskPacket.getPacketID()));
                    conn.sendPacket(taskPacket);

                    // 等待xmpp服务器响应任务数据包
                    receivePacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } finally {
                    // Runs even if sendPacket throws, so the collector is always released; setting
                    // it to null stops onCancelled from cancelling it again.
                    if (collector != null) {
                        collector.cancel();
                        collector = null;
                    }
                }

                // 如果服务器响应的数据包不为空且为非错误类型即可确认收到数据包
                if (receivePacket != null && receivePacket.getType() != IQ.IqType.ERROR) {
                    // The cast expects the reply with this packet id to have been parsed as a
                    // TaskPacket.
                    TaskPacket responseTaskPacket = (TaskPacket) receivePacket;

                    // 任务信息项数量大于0，说明服务器响应数据包中还有任务数据信息需要处理
                    if (responseTaskPacket.getItemCount() > 0) {
                        // Only the first item of the reply is read.
                        TasksInfo taskis = responseTaskPacket.getItems().get(0);
                        // An item whose isRead value is zero or less gives an empty list, so no
                        // screen opens.
                        if(taskis.getIsRead()<=0)
							return taskInfos;

                        // Each task is converted; users are attached only when the entry lists at
                        // least one.
                        for (TaskInfo entry : taskis.getTasks()){

                            TaskInfoImpl taskInfo = convertToTaskInfo(entry);

                            // 如果该该任务带有人员数据信息
                            if(entry.getTaskUsers().size() > 0){

                                List<TaskUserInfoImpl> taskUsers = new ArrayList<TaskUserInfoImpl>();
                                for (TaskUserInfo tu : entry.getTaskUsers())
                                    taskUsers.add(convertToUserInfo(tu, entry.getTaskId()));

                                taskInfo.addUsers(taskUsers);
                            }

                            taskInfos.add(taskInfo);
                        }
                    }
                }
            }
            return taskInfos;
        }

        /**
         * Maps one task from the packet model to the local model; attachment ids are stored as
         * mediaStr.
         */
        private TaskInfoImpl convertToTaskInfo(TaskInfo from) {
            TaskInfoImpl to = new TaskInfoImpl();
            to.setAddTime(from.getAddTime());
            to.setContent(from.getContent());
            to.setTaskId(from.getTaskId());
            to.setIsClose(from.getIsClose());
            to.setIsDirect(from.getIsDirect());
            to.setLastTime(from.getLastTime());
            to.setTitle(from.getTitle());
            to.setMediaStr(from.getAttachmentids());
            to.setClient(from.getClient());
            to.setState(from.getState());
            to.setAlertflag(from.getAlertflag());
            to.setAlerttext(from.getAlerttext());
            to.setStatetext(from.getStatetext());
            to.setFormatidstr(from.getFormatidstr());

            return to;
        }

        /**
         * taskId is passed in from the parent entry. User name and avatar come from the local user
         * table and stay unset if the user is not found.
         */
        private TaskUserInfoImpl convertToUserInfo(TaskUserInfo from, long taskId) {
            IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
            TaskUserInfoImpl to = new TaskUserInfoImpl();
            to.setDelayDate(from.getDelayDate());
            to.setFinishDate(from.getFinishDate());
            to.setIsMustReply(from.getIsMustReply());
            to.setIsRead(from.getIsRead());
            to.setReplyDate(from.getReplyDate());
            to.setSort(from.getSort());
            to.setTaskId(taskId);
            to.setTaskState(from.getTaskState());
            to.setUserId(from.getUserId());
            to.setUserStatus(from.getUserStatus());
            to.setClient(from.getClient());

            UserInfoImpl userInfo = provider.getUserById(from.getUserId());
            if (userInfo != null) {
                to.setUserName(userInfo.getUserName());
                to.setAvator(userInfo.getAvatar());
            }

            return to;
        }
    }

	// 请示查询
    private class LoadRequestTask extends AsyncTask<Void, Void, List<RequestInfoImpl>> {

        /**
         * Same role as the collector in LoadWorkTask: it lets onCancelled end a pending wait.
         */
        private PacketCollector collector;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (collector != null)
                collector.cancel();
        }

        @Override
        protected void onPostExecute(List<RequestInfoImpl> result) {
            super.onPostExecute(result);
            // As for tasks, only the first request opens a screen, and a null or empty result
            // opens nothing.
            RequestInfoImpl request = null;
            if (result != null && result.size() > 0) {
                request = result.get(0);
            }
            if(request != null) {
                Intent intent = new Intent();
                intent.setClass(mContext, RequestReplyDetailActivity.class);
                intent.putExtra("replyid", replyid);
                intent.putExtra("requestInfoImpl", request);
                intent.putExtra("title", mTitle);
                mContext.startActivity(intent);
            }
        }

        @Override
        protected List<RequestInfoImpl> doInBackground(Void... params) {
            // Returns null when there is no connection or when the reply is missing or an error.
            // It returns an empty list when the reply has no items or fails the isRead check. In
            // every one of these cases no screen opens.
            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xmppManager.xmppPreExecute(xmppParams);
            List<RequestInfoImpl> requestInfos = new ArrayList<RequestInfoImpl>();
            if (xmppManager.isConnected() && xmppManager.isAuthenticated()) {

                XMPPConnection conn = xmppManager.getConnection();

                RequestsInfo requestsInfo = new RequestsInfo();
                requestsInfo.setId(taskId);
                // 获取请示列表
                RequestPacket requestPacket= new RequestPacket();
                requestPacket.addItem(requestsInfo);

                IQ receivePacket = null;
                try {
                    collector = conn.createPacketCollector(new PacketIDFilter(requestPacket.getPacketID()));
                    conn.sendPacket(requestPacket);

                    // 等待xmpp服务器响应请示数据包
                    receivePacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                } finally {
                    if (collector != null) {
                        collector.cancel();
                        collector = null;
                    }
                }

                // 如果服务器响应的数据包不为空且为非错误类型即可确认收到数据包
                if (receivePacket != null && receivePacket.getType() != IQ.IqType.ERROR) {
                    RequestPacket responseRequestPacket= (RequestPacket) receivePacket;

                    // 信息项数量大于0，说明服务器响应数据包中还有请示数据信息需要处理
                    if (responseRequestPacket.getItemCount() > 0) {
                        // The notification provider is fetched once per reply and reused for every
                        // request.
                        INotificationProvider provider = DBHelper.getInstance().getProvider(INotificationProvider.class);
                        RequestsInfo taskis = responseRequestPacket.getItems().get(0);
                        // Same isRead check as for tasks: zero or less means an empty list.
                        if(taskis.getIsRead()<=0)
                            return requestInfos;

                        for (RequestInfo entry : taskis.getRequests()) {
                            RequestInfoImpl requestInfoImpl = convertToRequestInfo(entry);

                            // 如果该请示带有人员数据信息
                            if (entry.getRequestUsers().size() > 0) {
                                List<RequestUserInfoImpl> requestUserInfos = new ArrayList<RequestUserInfoImpl>();
                                for (RequestUserInfo tu : entry.getRequestUsers())
                                    requestUserInfos.add(convertToRequestUserInfo(tu, entry.getId()));

                                // The unread tip count is set only for requests that have users.
                                // It is looked up with type code 4 and the request id; requests
                                // without users keep the model's default count.
                                requestInfoImpl.addUsers(requestUserInfos);
                                // 通过数据库获得请示的未读回复数量
                                int count = provider.getNotificationByDataId(4, requestInfoImpl.getId());
                                requestInfoImpl.setNewTipCount(count);
                            }

                            requestInfos.add(requestInfoImpl);
                        }
                    }
                    // A successful reply always returns a list here, which may be empty; only the
                    // paths below return null.
                    return requestInfos;
                }
            }
            // Reached only when there is no connection or login.
            return null;
        }
    }

    // 求助查询
    private class LoadSeekHelp extends AsyncTask<Void, Void, List<SeekHelpInfoImpl>> {
        /**
         * Lets onCancelled end a pending wait; cleared in the finally block.
         */
        private PacketCollector collector;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (collector != null)
                collector.cancel();
        }
        @Override
        protected void onPostExecute(List<SeekHelpInfoImpl> result) {
            super.onPostExecute(result);
            // Opens only the first help item; null or empty results open nothing.
            SeekHelpInfoImpl seekhelp= null;
            if (result != null && result.size() > 0) {
                seekhelp= result.get(0);
            }
            if(seekhelp!= null) {
                Intent intent = new Intent();
                intent.setClass(mContext, SeekHelpReplyDetailActivity.class);
                intent.putExtra("replyid", replyid);
                intent.putExtra("helpInfoImpl", seekhelp);
                intent.putExtra("title", mTitle);
                mContext.startActivity(intent);
            }
        }

        @Override
        protected List<SeekHelpInfoImpl> doInBackground(Void... params) {
            // Unlike the other two tasks, this one returns early instead of nesting the whole
            // query inside a connection check.
            XmppManager xmppManager = XmppManager.getInstance();
            XmppManager.XmppParams xmppParams = new XmppManager.XmppParams();
            xmppManager.xmppPreExecute(xmppParams);

            // No connection or no login returns null, so onPostExecute opens nothing.
            if (!xmppManager.isConnected() || !xmppManager.isAuthenticated())
                return null;

            XMPPConnection connection = xmppManager.getConnection();

            SeekHelpsInfo seekHelpsInfo = new SeekHelpsInfo();
            seekHelpsInfo.setId(taskId);
            SeekHelpPacket seekhelpPacket = new SeekHelpPacket();
            seekhelpPacket.addItem(seekHelpsInfo);

            IQ receivePacket = null;
            try {
                collector = connection.createPacketCollector(new PacketIDFilter(seekhelpPacket.getPacketID()));
                connection.sendPacket(seekhelpPacket);

                // 等待xmpp服务器响应求助数据包
                receivePacket = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } finally {
                if (collector != null) {
                    collector.cancel();
                    collector = null;
                }
            }
            // 如果服务器响应的数据包为空或为错误类型则没有收到数据
            if (receivePacket == null || receivePacket.getType() == IQ.IqType.ERROR)
                return null;

            // The cast expects the reply with this packet id to have been parsed as a
            // SeekHelpPacket.
            SeekHelpPacket htPacket = (SeekHelpPacket) receivePacket;
            return getSeekHelpInfoImpls(htPacket);

        }

        /**
         * Reads only the first item of the packet. Unlike tasks and requests, it makes no isRead
         * check, so every help entry in that item is converted.
         */
        public List<SeekHelpInfoImpl> getSeekHelpInfoImpls(SeekHelpPacket htPacket) {
            List<SeekHelpInfoImpl> seekHelpInfoImpls = new ArrayList<>();
            // 信息项数量大于0，说明服务器响应数据包中还有求助数据信息需要处理
            if (htPacket.getItemCount() > 0) {
                INotificationProvider provider = DBHelper.getInstance().getProvider(INotificationProvider.class);
                SeekHelpsInfo htis = htPacket.getItems().get(0);
                for (SeekHelpInfo entry : htis.getSeekHelpInfos()) {
                    SeekHelpInfoImpl impl = convertToSeekHelpInfo(entry);
                    // The cast needs the packet model to hold its users in an ArrayList.
                    ArrayList<SeekHelpUserInfo> users = (ArrayList<SeekHelpUserInfo>) entry.getHelpUsers();
                    if (users.size() > 0) {
                        List<SeekHelpUserInfoImpl> helpUsers = new ArrayList<>();
                        for (SeekHelpUserInfo tu : users)
                            helpUsers.add(convertToUserInfo(tu));

                        impl.setHelpUsers(helpUsers);
                        // The unread tip count is set only for items with users and is looked up
                        // with type code 15 and the askHelpId.
                        int count = provider.getNotificationByDataId(15, impl.getAskHelpId());
                        impl.setNewTipCount(count);
                    }
                    seekHelpInfoImpls.add(impl);
                }

            }
            return seekHelpInfoImpls;
        }

        /**
         * Copies every field of the help item from the packet model to the local model; attachment
         * ids keep their own field here.
         */
        private SeekHelpInfoImpl convertToSeekHelpInfo(SeekHelpInfo from) {
            SeekHelpInfoImpl fo = new SeekHelpInfoImpl();
            fo.setAskHelpId(from.getAskHelpId());
            fo.setTitle(from.getTitle());
            fo.setContents(from.getContents());
            fo.setAttachmentids(from.getAttachmentids());
            fo.setState(from.getState());
            fo.setCreatedate(from.getCreatedate());
            fo.setReplydate(from.getReplydate());
            fo.setFinishdate(from.getFinishdate());
            fo.setUpdatetime(from.getUpdatetime());
            fo.setClient(from.getClient());
            fo.setState(from.getState());
            fo.setAlertflag(from.getAlertflag());
            fo.setAlerttext(from.getAlerttext());
            fo.setStatetext(from.getStatetext());
            fo.setFormatidstr(from.getFormatidstr());
            return fo;

        }
        /**
         * askHelpId is taken from the user entry itself, not from the parent item. Name and avatar
         * are filled from the local user table when the user exists there.
         */
        private SeekHelpUserInfoImpl convertToUserInfo(SeekHelpUserInfo from) {
            IUserProvider provider = DBHelper.getInstance().getProvider(IUserProvider.class);
            SeekHelpUserInfoImpl so = new SeekHelpUserInfoImpl();
            so.setAskHelpId(from.getAskHelpId());
            so.setUserid(from.getUserid());
            so.setUserrole(from.getUserrole());
            so.setIsmustreply(from.getIsmustreply());
            so.setIsread(from.getIsread());
            so.setUpdatetime(from.getUpdatetime());
            // 从本地数据库补充用户信息
            UserInfoImpl userInfo = provider.getUserById(from.getUserid());
            if (userInfo != null) {
                so.setUserName(userInfo.getUserName());
                so.setAvator(userInfo.getAvatar());
            }
            return so;
        }
    }
}
