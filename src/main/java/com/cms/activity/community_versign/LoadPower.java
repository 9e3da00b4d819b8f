/*
 * Asks the server, over the logged-in XMPP connection, for the permission data of one named module
 * and returns the reply packet. The call blocks the calling thread for up to fifty seconds. It
 * returns null when the client is not connected and authenticated, or when no reply arrives in
 * time.
 */
package com.cms.activity.community_versign;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.PowerPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadPower {

    public static PowerPacket has(final String module) {
        XmppManager manager = XmppManager.getInstance();
        XmppManager.XmppParams params = new XmppManager.XmppParams();
        // Prepares the manager with fresh params before checking the connection and authentication
        // state.
        manager.xmppPreExecute(params);
        if (manager.isConnected() && manager.isAuthenticated()) {
            XMPPConnection connection = manager.getConnection();
            final PowerPacket packet = new PowerPacket();
            packet.module = module;
            PacketCollector collector = null;
            try {
                // The collector filters on the request's packet id and is created before the
                // packet is sent, so a fast reply cannot be missed.
                collector = connection
                        .createPacketCollector(new PacketIDFilter(packet
                                .getPacketID()));
                connection.sendPacket(packet);
                final IQ result = (IQ) collector
                        .nextResult(50000L);
                if (result != null) {
                    return (PowerPacket) result;
                }
            } finally {
                if (collector != null) {
                    // Cancelling in finally releases the collector whether the wait succeeds,
                    // times out or throws.
                    collector.cancel();
                }
            }
        }
        return null;
    }
}
