/*
 * Loads one page of up to pageSize users over XMPP, using maxuserid as the paging cursor.
 * doInBackground relies on fields from BaseSeaAsyncTask: xmppManager, xmppParams, connection,
 * mCollector and errorMsg. It returns the users, or null when there is no session, a timeout, an
 * exception, an error reply or no user block in the reply.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;
import com.cms.xmpp.packet.model.SeaFriendUsersInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadCynelinUsersTask extends BaseSeaAsyncTask<List<SeaFriendUserInfo>> {

    /**
     * Number of users asked for per request, sent as nums.
     */
    public static final int pageSize = 10;

    /**
     * context is not kept; only the listener is passed to the base class.
     */
    public LoadCynelinUsersTask(Context context,OnRequestEvent<List<SeaFriendUserInfo>> onRequestListener) {
        super(onRequestListener);
    }

    /**
     * Paging cursor sent with the request; if not set before execute, it is sent as 0.
     */
    private int maxuserid;

    public void setMaxuserid(int maxuserid) {
        this.maxuserid = maxuserid;
    }

    @Override
    public List<SeaFriendUserInfo> doInBackground(Void... params) {
        // Runs before the session check, using the base class's xmppParams.
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.GET);
            friedsPacket.nums = pageSize;
            friedsPacket.maxuserid = maxuserid;
            mCollector = connection.createPacketCollector(new PacketIDFilter(friedsPacket.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(friedsPacket);
                // response stays null if sending throws or no reply arrives in time, and both
                // cases give a null result.
                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
            if (response != null
                    && response.getType() != IQ.IqType.ERROR) {
                SeaFriendUsersInfo seaFriendUsersInfo = ((SeaFriedsPacket) response).seaFriendUsersInfo;
                // A good reply without a user block also ends in null.
                if (seaFriendUsersInfo != null)
                    return seaFriendUsersInfo.getFriendUsers();
            }else if(response!=null){
                // Only an error reply sets errorMsg; a timeout leaves it unchanged.
                errorMsg = response.getError().getMessage();
            }
        }
        return null;
    }
}
