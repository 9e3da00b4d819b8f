/*
 * Sends the user's personal profile settings: the birthday, profession and hobby strings; the
 * constellation, hometown and current-address flags, where 0 hides and 1 shows; and province, city
 * and county. They are copied from public fields into a SET SeaFriedsPacket, and the task waits
 * for the reply with the same packet ID. No frienduserid is set on this packet. The result is true
 * for a non-error reply; otherwise it is null, and an ERROR reply's message goes into errorMsg.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.packet.SeaFriedsPacket;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 我的个人信息
 */
@SuppressWarnings("unused")
public class SubmitPersonalInfoTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;
    public SubmitPersonalInfoTask(Context context,
                                  OnRequestEvent<Boolean> onRequestListener) {
                     super(onRequestListener);
    }

    /**
     * Birthday, profession and hobby are Strings, while the other switches are ints; each is
     * forwarded to the packet with its own type.
     */
    public String issetbirthday;
    public int constellation; //0：不显示 1:显示
    public String issetprofession;
    public String issethobby;
    public int issethometown; //0:不显示 1:显示
    public int issetcurrentaddress; //0:不显示 1:显示

    /**
     * These location strings are sent alongside the issethometown and issetcurrentaddress flags
     * without any check.
     */
    public String province;
    public String city;
    public String county;

    @Override
    protected Boolean doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        String errorMsg = null;
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();

            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.SET);

            // Every field is copied as is, so any field the caller left unset goes out at its
            // default value: null for Strings, 0 for ints.
            friedsPacket.issetbirthday  = issetbirthday;
            friedsPacket.constellation   = constellation;
            friedsPacket.issetprofession    = issetprofession;
            friedsPacket.issethobby    = issethobby;
            friedsPacket.issethometown    = issethometown;
            friedsPacket.issetcurrentaddress   = issetcurrentaddress;

            friedsPacket.province    = province;
            friedsPacket.city   = city;
            friedsPacket.county  = county;

            // Registering the collector before sending ensures the reply with this packet ID is
            // captured.
            mCollector = connection
                        .createPacketCollector(new PacketIDFilter(
                                friedsPacket.getPacketID()));


            // Send or wait exceptions are printed only; resultIQ stays null, and the task ends
            // with null and no message.
            try { IQ resultIQ=null;
                  try {
                        connection.sendPacket(friedsPacket);
                        resultIQ = (IQ) mCollector.nextResult(SmackConfiguration
                                .getPacketReplyTimeout());
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
                    // ERROR replies record the server's message before the success check below.
                    if (resultIQ != null && resultIQ.getType() == IQ.IqType.ERROR) {
                         errorMsg = resultIQ.getError().getMessage();
                    }

                    if (resultIQ != null
                            && resultIQ.getType() != IQ.IqType.ERROR) {
                        return true;
                    }

            } finally {
                   // The collector is cancelled on every exit from the try block.
                   if(mCollector!=null){
                      mCollector.cancel();
                   }
            }
        }

        // errorMsg is overwritten only when an error message was received.
        if(errorMsg != null){
            this.errorMsg=errorMsg;
        }

        return null;
    }

}
