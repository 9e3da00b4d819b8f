/*
 * Deletes or recalls a chat message on the server. It copies messageid, isdelmessage and
 * isrecallmessage into a SeaChatMessagesInfo, sends it in a SET SeaChatMessagePacket and waits for
 * the reply that matches the packet ID. The result is true on a non-error reply; otherwise it is
 * null. An ERROR reply's message is kept in errorMsg. Unlike the sibling tasks, sending, waiting
 * and reading the error share one try, so an exception in any of them is printed and produces
 * null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 操作消息
 */
@SuppressWarnings("unused")
public class SubmitOperateChatMessageTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;

    public SubmitOperateChatMessageTask(Context context,
                                 OnRequestEvent<Boolean> onRequestListener) {
        super(onRequestListener);
        this.context=context;
    }

    //消息标识
    public int messageid;

    /**
     * 删除消息
     */
    public int isdelmessage;

    /**
     * 撤销消息
     */
    public int isrecallmessage;

    @Override
    protected Boolean doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        String errorMsg = null;
        // Without an authenticated, connected session nothing is sent, and the task returns null
        // with no error message.
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaChatMessagePacket seaChatMessagePacket= new SeaChatMessagePacket();
            seaChatMessagePacket.setType(IQ.IqType.SET);

            SeaChatMessagesInfo chatMessagesInfo=new SeaChatMessagesInfo();

            //删除消息 撤销消息二选 消息标识必填
            chatMessagesInfo.isdelmessage =isdelmessage;
            chatMessagesInfo.messageid =messageid;
            chatMessagesInfo.isrecallmessage =isrecallmessage;

            seaChatMessagePacket.seaChatMessagesInfo =chatMessagesInfo;

            // The collector is registered before sending so the matching reply cannot be lost.
            mCollector = connection
                        .createPacketCollector(new PacketIDFilter(
                                seaChatMessagePacket.getPacketID()));

            try {
                connection.sendPacket(seaChatMessagePacket);
                IQ resultIQ = (IQ) mCollector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());

                // A timeout yields a null reply, which falls into the else branch but is skipped
                // by the null check there.
                if (resultIQ != null
                        && resultIQ.getType() != IQ.IqType.ERROR) {

                    return true;
                } else {
                    if (null != resultIQ) {
                        // This is reached only for an ERROR reply.
                        errorMsg= resultIQ.getError().getMessage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                   // The collector is released on success, failure and exception alike.
                   if(mCollector!=null){
                      mCollector.cancel();
                   }
            }

        }

        // The inherited errorMsg changes only when the server returned an error message.
        if(errorMsg != null){
            this.errorMsg=errorMsg;
        }

        return null;
    }

}
