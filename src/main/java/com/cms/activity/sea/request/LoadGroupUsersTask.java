/*
 * Requests one page of a chat group's members over XMPP and hands the member data from the reply
 * to the listener, also loading the friend list from the local database. The caller sets the group
 * id and, if it wants, a count and a starting row id before running the task. doInBackground sends
 * the request through loadGroupDetail only when the session is authenticated and connected, and
 * otherwise returns null. loadGroupDetail registers a reply collector, sends a GET, waits up to
 * the Smack reply timeout and passes the reply to saveGroupUsers, whose result becomes the task's
 * result.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadGroupUsersTask extends BaseSeaAsyncTask<SeaChatMessageGroupUsersInfo> {

    private Context context;
    private int groupId;
    private List<SeaFirendInfoImpl> friendsList;
    /**
     * -1 is sent as is when setNums is not called.
     */
    public int nums = -1;
    /**
     * Sent as the request's rowid; -1 when setMaxid is not called.
     */
    public int maxid = -1;

    public LoadGroupUsersTask(Context context, OnRequestEvent<SeaChatMessageGroupUsersInfo> onRequestListener) {
        super(onRequestListener);
        this.context = context;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public void setMaxid(int maxid) {
        this.maxid = maxid;
    }


    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<SeaFirendInfoImpl> getFriendsList() {
        return friendsList;
    }

    @Override
    protected SeaChatMessageGroupUsersInfo doInBackground(Void... params) {
        ISeaChatMessageGroupProvider chatMessageGroupProvider = DBHelper.getInstance().getProvider(
                ISeaChatMessageGroupProvider.class);
        SeaChatMessageGroupUsersInfo info = null;
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            // The connection field must be assigned before this call because loadGroupDetail
            // registers its collector on that field.
            info = loadGroupDetail(connection);
        }

        ISeaFriendsProvider provider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
        // Loaded whatever happened on the network, so getFriendsList is filled even when the
        // result is null.
        friendsList = provider.getFriendUsers().getList();
        return info;
    }

    public SeaChatMessageGroupUsersInfo loadGroupDetail(XMPPConnection connection) {
        SeaChatMessagePacket packet = new SeaChatMessagePacket();
        packet.setType(IQ.IqType.GET);
        SeaChatMessageGroupUsersInfo groupUsersInfos = new SeaChatMessageGroupUsersInfo();
        groupUsersInfos.messagegroupid = groupId;
        groupUsersInfos.nums = nums;
        groupUsersInfos.rowid = maxid;
        packet.seaChatMessageGroupUsersInfo = groupUsersInfos;
        // Created before sending so the reply, matched only by this packet's id, cannot be missed.
        mCollector = this.connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        SeaChatMessageGroupUsersInfo info = null;
        try {
            connection.sendPacket(packet);
            // nextResult returns null on timeout; saveGroupUsers then reads a field of a null
            // packet, the exception lands in the catch and info stays null.
            IQ iq = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            // A reply of another packet type fails this cast and likewise leaves info null.
            info = saveGroupUsers((SeaChatMessagePacket) iq);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (mCollector != null) {
                mCollector.cancel();
            }
        }
        return info;
    }

    /**
     * Returns the member data carried in the reply without storing it, so nothing reaches the
     * database here; it is protected so subclasses can change that step.
     */
    protected SeaChatMessageGroupUsersInfo saveGroupUsers(SeaChatMessagePacket packet) {

        SeaChatMessageGroupUsersInfo finfos = packet.seaChatMessageGroupUsersInfo;
        return finfos;
    }

}
