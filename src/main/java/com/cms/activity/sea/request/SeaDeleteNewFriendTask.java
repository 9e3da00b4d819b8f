/*
 * Sends a SET DeleteNewFriendPacket carrying delsystemmessageid in the background. The collector
 * is cancelled right after sending, so no reply is read. doInBackground returns null on every path
 * and onPostExecute is empty, so callers get no result, and errorMsg is never assigned.
 */
package com.cms.activity.sea.request;

import android.os.AsyncTask;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.DeleteNewFriendPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SeaDeleteNewFriendTask extends AsyncTask<Void, Void, String> {
    private XmppManager xmppManager;
    private XMPPConnection connection;
    protected PacketCollector mCollector;
    private String errorMsg;

    /**
     * The id sent in the packet; if not set before execute, 0 is sent.
     */
    private int delsystemmessageid;
    public void setDelsystemmessageid(int delsystemmessageid) {
        this.delsystemmessageid = delsystemmessageid;
    }

    /**
     * Reads the manager and connection at construction; doInBackground fetches the connection
     * again after xmppPreExecute.
     */
    public SeaDeleteNewFriendTask() {
        initXmppManager();
    }
    private void initXmppManager() {
        xmppManager = XmppManager.getInstance();
        connection = xmppManager.getConnection();
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Uses fresh default XmppParams each run.
        xmppManager.xmppPreExecute(new XmppManager.XmppParams());
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            DeleteNewFriendPacket deleteNewFriendPacket = new DeleteNewFriendPacket();
            deleteNewFriendPacket.setType(IQ.IqType.SET);
            deleteNewFriendPacket.setDelsystemmessageid(delsystemmessageid);
            // Registered with the packet ID, but cancelled in the finally without nextResult, so
            // any reply is dropped.
            mCollector = connection
                    .createPacketCollector(new PacketIDFilter(deleteNewFriendPacket
                            .getPacketID()));
            try {
                connection.sendPacket(deleteNewFriendPacket);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null)
                    mCollector.cancel(); // 停止请求request
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
