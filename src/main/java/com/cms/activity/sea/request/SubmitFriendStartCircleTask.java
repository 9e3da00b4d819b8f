/*
 * Sends a friend's star flag and two circle flags (isStar, isseecircle, isseemycircle) to the
 * server as a SET SeaFriedsPacket, then waits for the reply that carries the same packet ID. If
 * the server accepts, the same three values are written into the local friend record. The caller
 * fills the fields through the setters before the task runs. frienduserid identifies the friend to
 * the server, while friendId is the key of the local database row. The result is true on success;
 * otherwise it is null, and an ERROR reply's message is kept in errorMsg.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitFriendStartCircleTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;
    public SubmitFriendStartCircleTask(Context context,
                              OnRequestEvent<Boolean> onRequestListener) {
                     super(onRequestListener);
    }

    private int isStar;
    private int isseecircle;
    private int isseemycircle;

    public void setIsStar(int isStar)
    {
        this.isStar = isStar;
    }

    public void setIsseecircle(int isseecircle)
    {
        this.isseecircle = isseecircle;
    }

    public void setIsseemycircle(int isseemycircle)
    {
        this.isseemycircle = isseemycircle;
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
        // If the manager is not both authenticated and connected after this call, nothing is sent
        // and the task returns null with no error message.
        xmppManager.xmppPreExecute(xmppParams);
        String errorMsg = null;
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.SET);

            friedsPacket.isstar  = isStar;
            friedsPacket.isseecircle   = isseecircle;
            friedsPacket.isseemycircle = isseemycircle;
            friedsPacket.setFrienduserid(frienduserid);

            // The collector is registered before sending, so a fast reply cannot arrive before
            // anything listens for its packet ID.
            mCollector = connection
                        .createPacketCollector(new PacketIDFilter(
                                friedsPacket.getPacketID()));


            // The inner try only prints send or wait failures, which leaves resultIQ null, so the
            // task returns null without an error message.
            try { IQ resultIQ=null;
                  try {
                        connection.sendPacket(friedsPacket);
                        // The wait lasts at most Smack's configured reply timeout; a timeout gives
                        // null and matches neither branch below.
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

                        ISeaFriendsProvider seaFriendsProvider=  DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
                        // The local lookup uses friendId, not the frienduserid that was sent to
                        // the server.
                        SeaFirendInfoImpl seaFirendInfoImpl=seaFriendsProvider.getSeaFirendInfoImpl(friendId);
                        seaFirendInfoImpl.setIsstar(isStar);
                        seaFirendInfoImpl.setIsseecircle(isseecircle);
                        seaFirendInfoImpl.setIsseemycircle(isseemycircle);
                        // The local row changes only after the server has accepted the update, so
                        // a rejected or timed-out request leaves the database as it was.
                        seaFriendsProvider.updateFriendUser(seaFirendInfoImpl);
                        return true;

                    }

            } finally {
                   // This runs on the return-true path as well, releasing the collector so it
                   // stops gathering packets for this ID.
                   if(mCollector!=null){
                      mCollector.cancel();
                   }
            }
        }

        // The inherited errorMsg is overwritten only when an ERROR reply supplied a message;
        // otherwise it keeps its previous value.
        if(errorMsg != null){
            this.errorMsg=errorMsg;
        }

        return null;
    }

}
