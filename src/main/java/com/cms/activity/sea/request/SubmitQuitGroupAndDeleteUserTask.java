/*
 * Leaves or dissolves a chat group on the server, depending on who the caller says created it.
 * When that id equals the current user's iUserId, it sends a group deletion; otherwise it sends a
 * member deletion that removes iUserId from the group. Either way, a non-error reply causes the
 * group's member rows and then the group row to be deleted from the local database by groupId. The
 * result is the success flag, true only after a non-error reply. An ERROR reply's message is
 * stored in errorMsg.
 */
package com.cms.activity.sea.request;

import com.cms.db.DBHelper;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 退出/删除人员
 */
public class SubmitQuitGroupAndDeleteUserTask extends BaseSeaAsyncTask<Boolean> {

    public SubmitQuitGroupAndDeleteUserTask(
            OnRequestEvent<Boolean> onRequestListener) {
        super(onRequestListener);
    }

    private int groupId;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * setUserId fills this value, and it is compared against iUserId to choose between deleting
     * the group and removing the member.
     */
    private int createGroupUserId;

    public void setUserId(int userId) {
        this.createGroupUserId = userId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starting at false makes the not-connected, timeout and exception paths return false
        // rather than null.
        boolean success = false;
        xmppManager.xmppPreExecute(xmppParams);
        String errorMsg = null;
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaChatMessagePacket seaChatMessagePacket = new SeaChatMessagePacket();
            seaChatMessagePacket.setType(IQ.IqType.SET);

            //创建者本人 删除群组
            if (createGroupUserId == iUserId) {
                SeaChatMessageGroupsInfo chatMessageGroupsInfo = new SeaChatMessageGroupsInfo();
                chatMessageGroupsInfo.isdel = 1;
                chatMessageGroupsInfo.messagegroupid=groupId;
                seaChatMessagePacket.seaChatMessageGroupsInfo = chatMessageGroupsInfo;
            } else {
                SeaChatMessageGroupUsersInfo chatMessageGroupUsersInfo = new SeaChatMessageGroupUsersInfo();
                chatMessageGroupUsersInfo.messagegroupid = groupId;
                chatMessageGroupUsersInfo.isdel = 1;
                // userids is a string, and here it holds just the current user's id, such as "30".
                chatMessageGroupUsersInfo.userids = iUserId + "";
                seaChatMessagePacket.seaChatMessageGroupUsersInfo = chatMessageGroupUsersInfo;
            }

            // The collector is created before sending so the reply with this packet ID is not
            // missed.
            mCollector = connection
                    .createPacketCollector(new PacketIDFilter(
                            seaChatMessagePacket.getPacketID()));

            try {
                connection.sendPacket(seaChatMessagePacket);
                IQ resultIQ = (IQ) mCollector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());

                // A null reply means the wait timed out; success stays false and no message is
                // recorded.
                if (resultIQ != null) {
                    if (resultIQ.getType() != IQ.IqType.ERROR) {
                        success = true;

                        //清空群组和群组成员数据
                        ISeaChatMessageGroupUserProvider provider = DBHelper.getInstance().getProvider(ISeaChatMessageGroupUserProvider.class);
                        // The local data is cleared in both branches, member rows first and then
                        // the group row, once the server has accepted.
                        provider.deleteChatMessageGroupUserInfoImpls(groupId);

                        ISeaChatMessageGroupProvider groupProvider = DBHelper.getInstance().getProvider(ISeaChatMessageGroupProvider.class);
                        groupProvider.deleteChatMessageGroupInfoImpl(groupId);
                    } else {
                        // The server's message is kept for an ERROR reply, and success remains
                        // false.
                        errorMsg = resultIQ.getError().getMessage();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The collector is cancelled whether the request succeeded, failed or threw.
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
        }

        if (errorMsg != null) {
            this.errorMsg = errorMsg;
        }

        return success;
    }

}
