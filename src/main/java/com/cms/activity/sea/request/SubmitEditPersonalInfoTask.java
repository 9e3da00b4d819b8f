/*
 * Sends the current user's new avatar, description and real name to the server in one IQ SET
 * packet. It reports whether the reply carried no error. The three strings come from the setters
 * and are copied into a friends-info block; any left unset are copied as null. A non-error reply
 * returns true, and an error reply stores its text in errorMsg. A timeout, an exception or a
 * missing connection returns false.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendsInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitEditPersonalInfoTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;
    private String issetavatar;
    private String issetdescription;
    private String issetrealname;

    public SubmitEditPersonalInfoTask(Context context,
                                      OnRequestEvent<Boolean> onRequestListener) {
        super(onRequestListener);
    }

    public void setIssetavatar(String issetavatar) {
        this.issetavatar = issetavatar;
    }

    public void setIssetdescription(String issetdescription) {
        this.issetdescription = issetdescription;
    }

    public void setIssetrealname(String issetrealname) {
        this.issetrealname = issetrealname;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Lets xmppManager prepare with the shared xmppParams before the connection state is
        // checked.
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.SET);
            SeaFriendsInfo seaFriendsInfo = new SeaFriendsInfo();
            seaFriendsInfo.issetavatar = issetavatar;
            seaFriendsInfo.issetdescription = issetdescription;
            seaFriendsInfo.issetrealname = issetrealname;
            friedsPacket.setSeaFriendsInfo(seaFriendsInfo);
            // The collector filters on this packet's id and must exist before sendPacket so the
            // reply is caught.
            mCollector = connection.createPacketCollector(new PacketIDFilter(
                    friedsPacket.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(friedsPacket);
                response = (IQ) mCollector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                return true;
            } else if (response != null) {
                // A timeout gives a null response and skips this branch, so errorMsg keeps
                // whatever it held.
                errorMsg = response.getError().getMessage();
            }
        }

        return false;
    }
}
