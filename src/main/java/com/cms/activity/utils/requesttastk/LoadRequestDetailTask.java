/*
 * Loads the full detail of one request over XMPP, completes it from the local database, and tells
 * a listener whether the current user is still part of it. startTask runs the task on the shared
 * pool, and doInBackground calls getRemoteRequestInfo. That method sends three IQ requests one
 * after another (request detail, alert users, tags), each followed by a database read keyed by the
 * request id. Only the first reply is parsed, for its project information. The shared collector
 * field lets onCancelled stop the step in progress. judgeSelfInTask then decides isFinishActivity,
 * which onPostExecute passes to the listener along with the detail.
 */
package com.cms.activity.utils.requesttastk;

import android.os.AsyncTask;

import com.cms.attachment.LoadAttachments;
import com.cms.common.ThreadUtils;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IRequestAlertUserProvider;
import com.cms.db.IRequestProvider;
import com.cms.db.IRequestTagProvider;
import com.cms.db.IRequestUserProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RequestAlertUserInfoImpl;
import com.cms.db.model.RequestInfoImpl;
import com.cms.db.model.RequestTagInfoImpl;
import com.cms.db.model.RequestUserInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RequestAlertUserPacket;
import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.RequestTagPacket;
import com.cms.xmpp.packet.model.RequestAlertUsersInfo;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestTagsInfo;
import com.cms.xmpp.packet.model.RequestsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadRequestDetailTask extends AsyncTask<Void, Void, RequestInfoImpl> {
    /**
     * 加载请求列表完成后的监听器
     */
    public interface LoadRequestDetailListener {
        void onLoadRequestDetailFinish(RequestInfoImpl result, boolean isFinishActivity);
    }

    /**
     * The collector for the reply now awaited. Each of the three steps replaces it, and
     * onCancelled cancels whichever is current.
     */
    private PacketCollector mCollector;
    private LoadRequestDetailListener loadRequestDetailListener;
    private RequestInfoImpl requestInfoImpl;


    /**
     * Set in doInBackground off the main thread, and read in onPostExecute once the background
     * work has finished.
     */
    private boolean isFinishActivity = false;
    private int iUserId;

    public LoadRequestDetailTask(RequestInfoImpl requestInfoImpl, int iUserId, LoadRequestDetailListener loadRequestDetailListener) {
        this.requestInfoImpl = requestInfoImpl;
        this.iUserId = iUserId;
        this.loadRequestDetailListener = loadRequestDetailListener;
    }

    /**
     * @描述 开启任务
     */
    public void startTask() {
        executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCancelled() {
        // Cancels the collector of the current step. A cancelled task skips onPostExecute, so the
        // listener is not called.
        if (mCollector != null)
            mCollector.cancel();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(RequestInfoImpl result) {
        if (loadRequestDetailListener != null) {
            loadRequestDetailListener.onLoadRequestDetailFinish(result, isFinishActivity);
        }
        super.onPostExecute(result);
    }

    @Override
    protected RequestInfoImpl doInBackground(Void... params) {

        RequestInfoImpl requestInfo = getRemoteRequestInfo();
        // True when the user is found in neither list, and also when no detail was loaded, such as
        // when the connection check below failed.
        isFinishActivity = !judgeSelfInTask(requestInfo, iUserId);// 是否关闭界面
        return requestInfo;
    }

    public RequestInfoImpl getRemoteRequestInfo() {
        RequestInfoImpl requestInfo = null;
        XmppManager xm = XmppManager.getInstance();
        // Gives the manager a chance to prepare the connection first. If it is still not
        // authenticated and connected, the method sends nothing and returns null.
        xm.xmppPreExecute(new XmppManager.XmppParams());
        if (xm.isAuthenticated() && xm.isConnected()) {
            //	判断网络是否可用
            XMPPConnection conn = xm.getConnection();
            RequestPacket packet = new RequestPacket();
            // The collector is registered before the packet is sent, so a quick reply with the
            // same packet id is not missed.
            mCollector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            {
                RequestsInfo requests = new RequestsInfo();
                requests.setId(requestInfoImpl.getId());
                requests.setIsdetail(1);
                packet.addItem(requests);
            }

            // Kept outside the try so that the project information can be read from it after the
            // database lookup.
            RequestPacket response = null;
            try {
                conn.sendPacket(packet);
                // nextResult gives null after the reply timeout. An exception here is printed, and
                // the method goes on with a null response.
                response = (RequestPacket) mCollector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null)
                    mCollector.cancel();
            }
            IRequestProvider requestProvider = DBHelper.getInstance().getProvider(IRequestProvider.class);
            // The stored detail is read by id regardless of the reply, so it is null when the
            // database has no such request.
            requestInfo = requestProvider.getRequestById(requestInfoImpl.getId());
            //获取项目信息
            if (response != null && response.getType() != IQ.IqType.ERROR && response.getItemCount() > 0) {
                RequestsInfo requests = response.getItems().get(0);
                Iterator<RequestInfo> iterator = requests.getRequests()
                        .iterator();
                if (iterator.hasNext()) {
                    RequestInfo entry = iterator.next();
                    if (requestInfo != null)
                        requestInfo.projectInfos = entry.getProjectInfos();
                }
            }
            //	多媒体
            LoadAttachments.loadRemoteAtts(mCollector, conn, requestInfoImpl.getMediaStr(), (int) requestInfoImpl.getId());
            // alert users
            RequestAlertUserPacket alertPacket = new RequestAlertUserPacket();
            alertPacket.setType(IQ.IqType.GET);
            RequestAlertUsersInfo alertUser = new RequestAlertUsersInfo();
            alertUser.setRequestId(requestInfoImpl.getId());
            alertPacket.addItem(alertUser);
            mCollector = conn.createPacketCollector(new PacketIDFilter(alertPacket.getPacketID()));
            try {
                conn.sendPacket(alertPacket);
                mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null)
                    mCollector.cancel();
            }
            IRequestAlertUserProvider alertProvider = DBHelper.getInstance().getProvider(IRequestAlertUserProvider.class);
            // These alert users are attached to the detail and also feed the role lookup below.
            List<RequestAlertUserInfoImpl> talertUsers = alertProvider.getRequestAlertUsersAndUserName(requestInfoImpl.getId());
            if (requestInfo != null)
                requestInfo.setAlertUsers(talertUsers);
            try {
                IRequestUserProvider requestUserProvider = DBHelper.getInstance().getProvider(IRequestUserProvider.class);
                IRoleProvider roleProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
                DbResult<RequestUserInfoImpl> users = requestUserProvider.getRequestUsers(requestInfoImpl.getId());
                ArrayList<Integer> userIds = new ArrayList<Integer>();
                // Ids from alert users come first, then request users. Duplicates are not removed
                // before the role query.
                for (RequestAlertUserInfoImpl u : talertUsers) {
                    userIds.add(u.getUserId());
                }
                for (RequestUserInfoImpl u : users.getList()) {
                    userIds.add(u.getUserId());
                }
                Integer[] nnn = new Integer[userIds.size()];
                userIds.toArray(nnn);
                List<RoleInfoImpl> roles = roleProvider.getRolesByUserId(nnn);
                // Picks the user whose role has the smallest level, and on a tie the first one
                // seen stays. Example: roles at level 2 (user 5), then level 0 (user 11), then
                // level 0 (user 3) give user 11. No roles leave it at 0.
                int min = Integer.MAX_VALUE;
                int muserId = 0;
                for (RoleInfoImpl r : roles) {
                    if (r.getLevel() < min) {
                        min = r.getLevel();
                        muserId = r.getUserId();
                    }
                }
                requestInfo.maxHighLevelUserId = muserId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // tag
            IRequestTagProvider dbProvider = DBHelper.getInstance().getProvider(IRequestTagProvider.class);
            // Stored tags for this request and this user are removed first, so the tags read after
            // the reply are only those stored since this delete.
            dbProvider.deleteRequestTags(requestInfoImpl.getId(), conn.getUserId());
            RequestTagPacket tagPacket = new RequestTagPacket();
            tagPacket.setType(IQ.IqType.GET);
            mCollector = conn.createPacketCollector(new PacketIDFilter(tagPacket.getPacketID()));
            RequestTagsInfo tags = new RequestTagsInfo();
            tags.setRequestId(requestInfoImpl.getId());
            tagPacket.addItem(tags);
            try {
                conn.sendPacket(tagPacket);
                RequestPacket response1 = (RequestPacket) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null)
                    mCollector.cancel();
            }
            // Uses the connection's user id, matching the delete above.
            DbResult<RequestTagInfoImpl> tgs = dbProvider.getRequestTags(requestInfoImpl.getId(), conn.getUserId());
            List<RequestTagInfoImpl> ttags = tgs.getList();
            if (requestInfo != null)
                requestInfo.setTags(ttags);
        }
        return requestInfo;
    }

    /**
     * @描述 判断自己是否在这个请求列表中
     */
    public static boolean judgeSelfInTask(RequestInfoImpl result, int iUserId) {
        // Scans the alert users and then every list in the users map, returning true at the first
        // entry equal to iUserId. A null result, null lists or no match give false. Example: alert
        // users 2 and 6 with iUserId 9 fall through to the map, and if no list holds 9 the result
        // is false.
        if (result != null) {
            ArrayList<RequestAlertUserInfoImpl> alertUserInfoList = (ArrayList<RequestAlertUserInfoImpl>) result.getAlertUsers();
            if (alertUserInfoList != null) {
                int size = alertUserInfoList.size();
                for (int i = 0; i < size; i++) {
                    RequestAlertUserInfoImpl alertUserInfo = alertUserInfoList.get(i);
                    if (alertUserInfo.getUserId() == iUserId) {
                        return true;
                    }
                }
            }

            // Only the map values are used; each list of users is checked regardless of its key.
            HashMap<Integer, List<RequestUserInfoImpl>> userRoleListMap = result.getUsers();
            if (userRoleListMap != null) {
                Iterator<List<RequestUserInfoImpl>> iterator = userRoleListMap.values().iterator();
                while (iterator.hasNext()) {
                    List<RequestUserInfoImpl> tempList = iterator.next();
                    if (tempList != null) {
                        int size = tempList.size();
                        for (int i = 0; i < size; i++) {
                            if (tempList.get(i).getUserId() == iUserId) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
