/*
 * Uploads the device's address book to the server, together with the user's own phone number, in
 * one IQ SET packet. The PhoneBook built in the constructor supplies the entries, but it is only
 * read inside doInBackground when the task runs. A non-error reply with the same packet id returns
 * true, and an error reply stores its text in errorMsg. A timeout, an exception or a missing
 * connection returns false.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.activity.sea.common.PhoneBook;
import com.cms.xmpp.packet.SeaFriendPhonePacket;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;
import com.cms.xmpp.packet.model.SeaFriendAddressesInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class SubmitFriendPhonesTask extends BaseSeaAsyncTask<Boolean> {

    private Context context;
    private String phone;

    private PhoneBook phoneBook;

    public SubmitFriendPhonesTask(Context context,
                                  OnRequestEvent<Boolean> onRequestListener) {
        super(onRequestListener);
        // The PhoneBook is made from the Context here, so the Context must be usable at
        // construction; the task keeps no other reference to it.
        phoneBook = new PhoneBook(context);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            SeaFriendPhonePacket phonePacket = new SeaFriendPhonePacket();
            phonePacket.setType(IQ.IqType.SET);
            // The value 1 marks this packet as an upload.
            phonePacket.isupload = 1;
            phonePacket.phone = phone;
            SeaFriendAddressesInfo addressesInfo = new SeaFriendAddressesInfo();
            // The whole list from getSubmitPhones is attached as it is, so its length decides how
            // large the packet gets.
            List<SeaFriendAddressInfo> alist = phoneBook.getSubmitPhones();
            addressesInfo.setFriendAddressInfos(alist);
            phonePacket.seaFriendAddressesInfo = addressesInfo;
            mCollector = connection.createPacketCollector(new PacketIDFilter(
                    phonePacket.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(phonePacket);
                // The wait is fifty times the configured reply timeout. With a 5000 ms setting,
                // the worker may block for up to 250000 ms, a little over four minutes, before the
                // response counts as missing.
                response = (IQ) mCollector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout() * 50);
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
                // Only an error reply sets errorMsg; after a timeout it keeps its earlier value
                // and the task returns false.
                errorMsg = response.getError().getMessage();
            }
        }
        return false;
    }
}
