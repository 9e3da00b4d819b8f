/*
 * Sends a sex value, a name and a description for the user identified by frienduserid, as a SET
 * SeaFriedsPacket. The task then waits for the reply that has the same packet ID. The value passed
 * to setNickName goes out as issetrealname, and the value passed to setSign goes out as
 * issetdescription. The result is true for a non-error reply; otherwise it is null, and an ERROR
 * reply's message goes into errorMsg. Nothing is written locally.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitSexRealNameSignTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;
    public SubmitSexRealNameSignTask(Context context,
                              OnRequestEvent<Boolean> onRequestListener) {
                     super(onRequestListener);
    }

    private int issex;
    public void setSex(int issex)
    {
        this.issex  = issex;
    }

    /**
     * Although the field is named isnickname, its value is sent in the packet's issetrealname
     * field.
     */
    private String isnickname;
    public void setNickName(String isnickname)
    {
        this.isnickname  = isnickname;
    }

    private String sign;
    /**
     * The parameter is called isdescription but is stored in sign, which becomes issetdescription.
     */
    public void setSign(String isdescription)
    {
        this.sign  = isdescription;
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

            // sex goes through a setter, while the name and description are assigned directly to
            // public packet fields.
            friedsPacket.setIssex(issex);
            friedsPacket.issetrealname =isnickname;
            friedsPacket.issetdescription   =sign;
            friedsPacket.setFrienduserid(frienduserid);

            // The collector is registered before the send so the reply for this packet ID is
            // caught.
            mCollector = connection
                        .createPacketCollector(new PacketIDFilter(
                                friedsPacket.getPacketID()));


            // A send or wait failure is printed only; resultIQ remains null, giving a null result
            // without a message.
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

                    // Any reply that is not an ERROR counts as success; its contents are not read.
                    if (resultIQ != null
                            && resultIQ.getType() != IQ.IqType.ERROR) {
                        return true;
                    }

            } finally {
                   // The collector is released on every exit, including the return true.
                   if(mCollector!=null){
                      mCollector.cancel();
                   }
            }
        }

        // errorMsg is set only when an ERROR reply carried a message.
        if(errorMsg != null){
            this.errorMsg=errorMsg;
        }

        return null;
    }

}
