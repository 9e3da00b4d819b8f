/*
 * Sends a single notification query IQ over the current XMPP connection in the background and
 * waits up to Smack's reply timeout for the matching reply. It does nothing unless the connection
 * is both connected and authenticated. The collector is kept in a field so that cancelling the
 * task also cancels a pending wait.
 */
package com.cms.activity.utils.loadnotification;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.NotificationPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadNotificationTask extends AsyncTask<Void, String, Boolean> {

    private PacketCollector collector;

    @Override
    protected Boolean doInBackground(Void... params) {
        XmppManager xm = XmppManager.getInstance();
        if (xm.isConnected() && xm.isAuthenticated()) {
            XMPPConnection connection = xm.getConnection();
            loadNotification(connection);
        }
        return null;
    }

    @Override
    public void onCancelled() {
        if (collector != null) {
            collector.cancel();
        }
        super.onCancelled();
    }

    /**
     * 获取未处理的消息及消息条数
     *
     * @param connection
     */
    private void loadNotification(XMPPConnection connection) {
        NotificationPacket packet = new NotificationPacket();
        // Filtering on this packet's id collects only the reply to this request; the finally block
        // cancels the collector so it does not stay registered on the connection.
        collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        IQ response = null;
        try {
            connection.sendPacket(packet);
            response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (collector != null) {
                collector.cancel();
            }
        }
    }
}
