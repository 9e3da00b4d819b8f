/*
 * Marks one chat message as read on the server. It builds a SeaChatMessagesInfo from the public
 * fields, sets isread to 1, sends it in a SET SeaChatMessagePacket and waits for the reply that
 * matches the packet ID. The result is true on every path, whether or not the server accepted the
 * update. No errorMsg is set.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 单人 群组消息阅读
 */
@SuppressWarnings("unused")
public class SubmitMessageReadTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;

    public SubmitMessageReadTask(Context context,
                                 OnRequestEvent<Boolean> onRequestListener) {
        super(onRequestListener);
        this.context=context;
    }

    /**
     * The caller assigns these public fields directly before the task runs; they are copied into
     * the packet unchanged.
     */
    public int isgroupmsg;

    public int sendUserId;
    public int receiveUserId;

    public int messageId;

    @Override
    protected Boolean doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        // When the manager is not authenticated and connected, nothing is sent, yet the method
        // still reaches the final return true.
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaChatMessagePacket seaChatMessagePacket= new SeaChatMessagePacket();
            seaChatMessagePacket.setType(IQ.IqType.SET);

            SeaChatMessagesInfo chatMessagesInfo=new SeaChatMessagesInfo();
            chatMessagesInfo.isgroupmsg=isgroupmsg;
            chatMessagesInfo.senduserid=sendUserId;
            chatMessagesInfo.receiveuserid=receiveUserId;
            chatMessagesInfo.messageid=messageId;

            //0:未阅读 1:已阅读 2:已接收
            chatMessagesInfo.isread=1;

            seaChatMessagePacket.seaChatMessagesInfo =chatMessagesInfo;

            // The collector is created before sending so the reply with this packet ID cannot slip
            // past.
            mCollector = connection
                        .createPacketCollector(new PacketIDFilter(
                                seaChatMessagePacket.getPacketID()));

            // An exception from the send, the wait or the cast is printed and swallowed, so
            // control still reaches the return true below.
            try {
                connection.sendPacket(seaChatMessagePacket);
                IQ resultIQ = (IQ) mCollector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());

                if (resultIQ != null
                        && resultIQ.getType() != IQ.IqType.ERROR) {

                    SeaChatMessagePacket seaChatMessagePacket1 = (SeaChatMessagePacket) resultIQ;

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                   // Cancelling the collector releases it whether the wait succeeded, timed out or
                   // threw.
                   if(mCollector!=null){
                      mCollector.cancel();
                   }
            }
        }

        return true;
    }

}
