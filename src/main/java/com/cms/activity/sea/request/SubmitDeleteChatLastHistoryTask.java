/*
 * Sends one XMPP IQ of type SET and reports whether the server's reply to it was not an error. The
 * packet carries a chat-message info block with the message id, the sender and receiver ids and
 * the group flag. Callers fill the ids through the setters before the task runs. doInBackground
 * first lets xmppManager prepare the connection and sends nothing unless the connection is both
 * authenticated and connected; in that case the result stays false.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitDeleteChatLastHistoryTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;
    /**
     * Copied into the isseanewsdel field of the outgoing info block, not into an id field.
     */
    private int messageId;
    private int senduserid;
    private int receiveuserid;
    /**
     * Passed through as an int; the shown code gives it no range or check.
     */
    private int isgroupmsg;

    public SubmitDeleteChatLastHistoryTask(Context context, OnRequestEvent<Boolean> onRequestListener) {
        super(onRequestListener);
        this.context = context;

    }


    public void setSenduserid(int senduserid) {
        this.senduserid = senduserid;
    }

    public void setReceiveuserid(int receiveuserid) {
        this.receiveuserid = receiveuserid;
    }


    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setIsgroupmsg(int isgroupmsg){
        this.isgroupmsg = isgroupmsg;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        boolean f = false;
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();


            SeaChatMessagePacket packet = new SeaChatMessagePacket();
            packet.setType(IQ.IqType.SET);
                SeaChatMessagesInfo msgInfos = new SeaChatMessagesInfo();
                // The message id travels in isseanewsdel; an unset id goes out as 0.
                msgInfos.isseanewsdel = messageId;
                msgInfos.senduserid = senduserid;
                msgInfos.receiveuserid = receiveuserid;
                msgInfos.isgroupmsg = isgroupmsg;
                packet.seaChatMessagesInfo = msgInfos;


            // The collector is registered before sending, so a quick reply with the same packet id
            // is not missed.
            mCollector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(packet);
                response = (IQ) mCollector
                        .nextResult(SmackConfiguration.getPacketReplyTimeout());
                if (response != null) {
                    if (response.getType() != IQ.IqType.ERROR) {
                        f = true;
                    } else {
                        // An error reply leaves f false and stores the server's text in errorMsg;
                        // a null response from a timeout leaves errorMsg as it was.
                        errorMsg = response.getError().getMessage();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (mCollector != null) {
                    // Runs whether the send succeeded, timed out or threw, so the collector never
                    // stays registered on the connection.
                    mCollector.cancel();
                }
            }
        }
        return f;
    }

}
