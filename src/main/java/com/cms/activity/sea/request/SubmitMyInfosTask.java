/*
 * Sends a SET SeaFriendCirclePacket carrying isdelcirclenew and circlenewsid, both taken from
 * public fields the caller sets beforehand. It then waits for the reply with the same packet ID.
 * The result is true when a non-error reply arrives; otherwise it is null. When the reply was an
 * ERROR, its message is stored in errorMsg.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriendCirclePacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 移除我的圈子信息
 */
@SuppressWarnings("unused")
public class SubmitMyInfosTask extends BaseSeaAsyncTask<Boolean> {

    public SubmitMyInfosTask(Context context,
                                   OnRequestEvent<Boolean> onRequestListener) {
        super(onRequestListener);
    }

    //每次加载数量
    public static final int pageSize= 10;

    //删除圈子消息
    public int isdelcirclenew;

    //主键circleNewsID
    public int circlenewsid;

    @Override
    public Boolean doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        String errorMsg = null;
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaFriendCirclePacket friedsPacket = new SeaFriendCirclePacket();
            friedsPacket.setType(IQ.IqType.SET);
            // Both values are passed through as given, with no check on their range.
            friedsPacket.isdelcirclenew=isdelcirclenew;
            friedsPacket.circlenewsid=circlenewsid;

            // The listener for this packet ID is registered before sending, so the reply cannot
            // arrive unobserved.
            mCollector = connection
                        .createPacketCollector(new PacketIDFilter(
                                friedsPacket.getPacketID()));


            // Send or wait failures are printed only; resultIQ then stays null, and the task
            // returns null without a message.
            try { IQ resultIQ=null;
                  try {
                        connection.sendPacket(friedsPacket);
                        resultIQ = (IQ) mCollector.nextResult(SmackConfiguration
                                .getPacketReplyTimeout());
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
                    if (resultIQ != null && resultIQ.getType() == IQ.IqType.ERROR) {
                         errorMsg = resultIQ.getError().getMessage();
                    }

                    // The content of the reply is not examined; any reply that is not an ERROR
                    // counts as success.
                    if (resultIQ != null
                            && resultIQ.getType() != IQ.IqType.ERROR) {

                        SeaFriendCirclePacket resultFriedsPacket = (SeaFriendCirclePacket) resultIQ;
                        return true;

                    }

            } finally {
                   // The collector is cancelled on every exit, including the successful return.
                   if(mCollector!=null){
                      mCollector.cancel();
                   }
            }
        }

        // errorMsg is replaced only when an ERROR reply provided a message.
        if(errorMsg != null){
            this.errorMsg=errorMsg;
        }

        return null;
    }

}
