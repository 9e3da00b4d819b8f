/*
 * Fetches one chat group's detail for a background task, then returns the locally stored group
 * record together with the friend list. doInBackground prepares the XMPP session and, only when it
 * is both authenticated and connected, stores the connection in the inherited field and calls
 * loadGroupDetail. That method sends a GET that carries the group id and the newest group-user
 * update time held locally, then waits for the reply matched by packet id. Whether or not the
 * network step succeeds, the group is then read from the local database and the friend list is
 * loaded into friendsList for callers to read after the task finishes.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadGroupDetailTask extends BaseSeaAsyncTask<SeaChatMessageGroupInfoImpl> {

    private Context context;
    /**
     * Sent in the request and used as the database key; stays 0 unless setGroupId is called before
     * the task runs.
     */
    private int groupId;
    /**
     * Filled as a side result of doInBackground, so getFriendsList returns null until the task has
     * run.
     */
    private List<SeaFirendInfoImpl> friendsList;

    public LoadGroupDetailTask(Context context, OnRequestEvent<SeaChatMessageGroupInfoImpl> onRequestListener) {
        super(onRequestListener);
        this.context = context;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<SeaFirendInfoImpl> getFriendsList() {
        return friendsList;
    }

    @Override
    protected SeaChatMessageGroupInfoImpl doInBackground(Void... params) {
        ISeaChatMessageGroupProvider chatMessageGroupProvider = DBHelper.getInstance().getProvider(
                ISeaChatMessageGroupProvider.class);
        // The session is prepared first so that the authentication and connection checks below
        // reflect its current state.
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            loadGroupDetail(connection);
        }
        // Runs even if the session check failed or the request threw, so the caller always gets
        // whatever group data is stored locally.
        SeaChatMessageGroupInfoImpl groupInfo = chatMessageGroupProvider.getChatMessageGroupInfoImpl(groupId);

        ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
        friendsList = provider.getFriendUsers().getList();
        return groupInfo;
    }

    /**
     * Relies on this.connection already being assigned, as doInBackground does before calling it:
     * the collector is registered on that field while the packet goes out on the parameter.
     */
    public void loadGroupDetail(XMPPConnection connection) {
        SeaChatMessagePacket packet = new SeaChatMessagePacket();
        packet.setType(IQ.IqType.GET);
        ISeaChatMessageGroupUserProvider seaChatMessageGroupUserProvider = DBHelper.getInstance().getProvider(
                ISeaChatMessageGroupUserProvider.class);
        SeaChatMessageGroupsInfo groupInfos = new SeaChatMessageGroupsInfo();
        // Only the latest known update time is sent, letting the server reply relative to what is
        // stored locally.
        groupInfos.updatetime = seaChatMessageGroupUserProvider.getMaxGroupUserUpdateTime(groupId);
        groupInfos.messagegroupid = groupId;
        packet.seaChatMessageGroupsInfo = groupInfos;
        // The collector is registered before sending so that a fast reply cannot arrive unmatched.
        mCollector = this.connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        try {
            connection.sendPacket(packet);
            IQ iq = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

        } catch (Exception ex) {
            // Failures and timeouts are only printed, so doInBackground goes on to the local read.
            ex.printStackTrace();
        } finally {
            if (mCollector != null) {
                // Cancelling removes the collector from the connection, on success and on failure
                // alike.
                mCollector.cancel();
            }
        }
    }

}
