/*
 * Asks the server to add tags to a friend, identified by frienduserid, by sending a SET
 * SeaFriedsPacket and waiting for the reply with the same packet ID. Each name in tagNames becomes
 * one SeaFriendTagInfo inside a SeaFriendTagsInfo carried on the packet. The result is true when a
 * non-error reply arrives; otherwise it is null, and an ERROR reply's message goes into errorMsg.
 * No local data is written here.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;
import com.cms.xmpp.packet.model.SeaFriendTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitFriendTagsTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;
    public SubmitFriendTagsTask(Context context,
                              OnRequestEvent<Boolean> onRequestListener) {
                     super(onRequestListener);
    }

    private List<String> tagNames;

    public void setTagNames(List<String> tagNames){
        this.tagNames=tagNames;
    }

    private int frienduserid;
    public void setFrienduserid(int frienduserid)
    {
        this.frienduserid  = frienduserid;
    }

    private int friendId;
    public void setFriendId(int friendId)
    {
        this.friendId = friendId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        String errorMsg = null;
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.SET);

            friedsPacket.setIssettag(2); //0:仅修改描述、1:仅删除标签、2:添加标签
            // The friend's id is sent as taguserid, not through setFrienduserid as the other
            // friend tasks do.
            friedsPacket.setTaguserid(frienduserid);

            SeaFriendTagsInfo seaFriendTagsInfo= new SeaFriendTagsInfo();
            // A null or empty tagNames still sends the packet, carrying an empty
            // SeaFriendTagsInfo.
            if(null !=tagNames) {
                for (String tagName : tagNames) {
                    SeaFriendTagInfo friendTag = new SeaFriendTagInfo();
                    friendTag.seatagname = tagName;
                    // The sort name is the tag name itself, so ["work", "school"] yields two
                    // entries whose name and sort name are each "work" and "school".
                    friendTag.seatagsortname = tagName;
                    seaFriendTagsInfo.addFriendUser(friendTag);
                }
            }

            friedsPacket.seaFriendTagsInfo  = seaFriendTagsInfo;

            // The collector is registered before sending, so the reply with this packet ID cannot
            // be missed.
            mCollector = connection
                        .createPacketCollector(new PacketIDFilter(
                                friedsPacket.getPacketID()));


            // A failure during send or wait is printed and leaves resultIQ null, which leads to a
            // null result with no error message.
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

                    if (resultIQ != null
                            && resultIQ.getType() != IQ.IqType.ERROR) {
                        // Only a reply that arrived and is not an ERROR counts as success; a
                        // timeout gives a null reply.
                        return true;
                    }

            } finally {
                   // The collector is cancelled on every exit from the try, including the
                   // successful return.
                   if(mCollector!=null){
                      mCollector.cancel();
                   }
            }
        }

        if(errorMsg != null){
            this.errorMsg=errorMsg;
        }

        return null;
    }

}
