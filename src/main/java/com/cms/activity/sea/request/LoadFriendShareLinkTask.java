/*
 * Asks the server for a registration URL by sending a SET packet with getregisterurl set to 1, and
 * returns the url field of the reply. Null is returned when not connected, when no reply arrives
 * in time, or on an error reply, which also fills errorMsg.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadFriendShareLinkTask extends BaseSeaAsyncTask<String> {

    private Context context;
    private int systemmessageid;
    private int frienduserid;

    public LoadFriendShareLinkTask(Context context, OnRequestEvent<String> onRequestListener) {
        super(onRequestListener);
    }

    @Override
    protected String doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);

        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.SET);

            // The only request field set here; no instance field of the task goes into the packet.
            friedsPacket.getregisterurl = 1;
            mCollector = connection.createPacketCollector(new PacketIDFilter(
                    friedsPacket.getPacketID()));

            IQ response = null;
            try {
                connection.sendPacket(friedsPacket);
                response = (IQ) mCollector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }

            if (response != null && response.getType() != IQ.IqType.ERROR) {
                // The reply is cast to SeaFriedsPacket, the same type as the request, and only its
                // url field is used.
                return ((SeaFriedsPacket) response).url;
            } else if (response != null) {
                errorMsg = response.getError().getMessage();
            }
        }

        return null;
    }
}
