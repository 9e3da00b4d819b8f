/*
 * Fetches address-book contacts from the server for the phone value and returns them behind a
 * leading entry with viewType 1. A non-empty reply list is written to PhonesCache, keyed by the
 * user id read at construction, and appended to the result. LoadFriendPhonesFromCacheTask can then
 * rebuild the same list without the network. The header entry is returned even when offline, on
 * timeout or on an error reply.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeaFriendPhonePacket;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Description: 从服务器端拉取通讯录
 */

public class LoadFriendPhonesTask extends BaseSeaAsyncTask<List<SeaFriendAddressInfo>> {

    private Context context;
    private PhonesCache phonesCache;
    private String phone;

    public LoadFriendPhonesTask(Context context, OnRequestEvent<List<SeaFriendAddressInfo>> onRequestListener) {
        super(onRequestListener);
        // The user id is read once here, so later account changes do not affect this task's cache
        // key.
        int iUserId = XmppManager.getInstance().getUserId();
        phonesCache = new PhonesCache(context, iUserId);
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Sent in the packet as given; null is passed through unchanged.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    protected List<SeaFriendAddressInfo> doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        //选择联系人的时候需要显示一个新的朋友的选项
        List<SeaFriendAddressInfo> allList = new ArrayList<>();
        SeaFriendAddressInfo infoHead = new SeaFriendAddressInfo();
        infoHead.viewType = 1;
        allList.add(infoHead);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            SeaFriendPhonePacket phonePacket = new SeaFriendPhonePacket();
            phonePacket.setType(IQ.IqType.GET);
            phonePacket.phone = phone;
            mCollector = connection.createPacketCollector(new PacketIDFilter(phonePacket.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(phonePacket);
                // Waits ten times the default reply timeout, e.g. 50 seconds when the default is 5
                // seconds.
                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout() * 10);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
            if (response != null && response.getType() != IQ.IqType.ERROR) {
                phonePacket = (SeaFriendPhonePacket) response;
                if (phonePacket.seaFriendAddressesInfo != null) {
                    ArrayList<SeaFriendAddressInfo> phones = (ArrayList<SeaFriendAddressInfo>) phonePacket.seaFriendAddressesInfo.getFriendAddressInfos();
                    // A missing or empty list leaves the cache untouched, so earlier cached
                    // contacts are still served by the cache task.
                    if (phones != null && phones.size() > 0) {
                        phonesCache.put(phones);
                        allList.addAll(phones);
                    }
                }
            } else if (response != null) {
                // errorMsg is set, but the header-only list is still returned.
                errorMsg = response.getError().getMessage();
            }
        }
        return allList;
    }
}
