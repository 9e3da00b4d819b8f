/*
 * Removes one user from a message group on the server and, only after a non-error reply, from the
 * local database as well. The task builds an IQ SET packet whose group-users block carries the
 * group id, a delete flag of 1 and the user id as text. It sends the packet and waits for the
 * reply that matches its packet id. The result is false unless that reply arrives without error;
 * an error reply puts its message in errorMsg.
 */
package com.cms.activity.sea.request;

import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitDeleteGroupuserTask extends
        BaseSeaAsyncTask<Boolean> {

    private String groupName;
    private int groupId;
    private int userId;
    public SubmitDeleteGroupuserTask(
            OnRequestEvent<Boolean> onRequestEvent) {
        super(onRequestEvent);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean f = false;
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();


            SeaChatMessagePacket packet = new SeaChatMessagePacket();
            packet.setType(IQ.IqType.SET);
            SeaChatMessageGroupUsersInfo chatMessageGroupUsersInfo = new SeaChatMessageGroupUsersInfo();
            chatMessageGroupUsersInfo.messagegroupid = groupId;
            // The value 1 asks the server to delete, rather than add, the listed user.
            chatMessageGroupUsersInfo.isdel = 1;
            // userids is a string field, so the single id is turned into text; for example, 42
            // becomes "42".
            chatMessageGroupUsersInfo.userids = userId+"";
            packet.seaChatMessageGroupUsersInfo = chatMessageGroupUsersInfo;

            // Registered before sending so that the matching reply cannot arrive before anyone is
            // listening for it.
            mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(packet);
                response = (IQ) mCollector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null) {
                    if (response.getType() != IQ.IqType.ERROR) {
                        f = true;
                        // The local row is deleted only after the server confirms, so a failed or
                        // timed-out request leaves the database unchanged. If the database call
                        // throws, the catch logs it, but f has already been set to true.
                        ISeaChatMessageGroupUserProvider userProvider = DBHelper
                                .getInstance().getProvider(
                                        ISeaChatMessageGroupUserProvider.class);
                        userProvider.deleteChatMessageGroupUserInfoImpl(groupId,userId);
                    } else {
                        // An error reply leaves f false and the local database untouched.
                        errorMsg = response.getError().getMessage();
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
        }
        return f;
    }

}
