/*
 * Fetches one batch of friend-circle news over XMPP and returns the list carried in the reply. The
 * caller sets maxuserid, which is sent as the request's circlenewsid. doInBackground prepares the
 * session, sends the GET only when it is authenticated and connected, waits for the reply matched
 * by packet id, and cancels the collector before looking at the result. An error reply stores its
 * message in errorMsg; every failure path returns null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriendCirclePacket;
import com.cms.xmpp.packet.model.SeaFriendCircleNewInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleNewsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadMyInfosTask extends BaseSeaAsyncTask<List<SeaFriendCircleNewInfo>> {
    public static final int pageSize = 10;
    private int maxuserid;

    public LoadMyInfosTask(Context context, OnRequestEvent<List<SeaFriendCircleNewInfo>> onRequestListener) {
        super(onRequestListener);
    }


    public void setMaxuserid(int maxuserid) {
        this.maxuserid = maxuserid;
    }

    @Override
    public List<SeaFriendCircleNewInfo> doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();
            friedsPacket.setType(IQ.IqType.GET);
            // Set to 1 so that the packet asks for circle news.
            friedsPacket.isgetcirclenews = 1;

            // 0 is sent when setMaxuserid has not been called.
            friedsPacket.circlenewsid = maxuserid;
            mCollector = connection.createPacketCollector(new PacketIDFilter(friedsPacket.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(friedsPacket);
                // Stays null on timeout or when sending throws, which skips both branches below.
                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                SeaFriendCircleNewsInfo seaFriendCircleNewsInfo = ((SeaFriendCirclePacket) response).seaFriendCircleNewsInfo;
                // A successful reply without a news block also returns null, with errorMsg left
                // unchanged.
                if (seaFriendCircleNewsInfo != null) {

                    return seaFriendCircleNewsInfo.getFriendCircleNews();
                }
            } else if (response != null) {
                // Only error replies set errorMsg, so a null result with errorMsg unset means
                // timeout, exception or no session.
                errorMsg = response.getError().getMessage();
            }
        }
        return null;
    }
}
