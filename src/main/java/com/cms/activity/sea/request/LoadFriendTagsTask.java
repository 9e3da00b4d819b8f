/*
 * Requests the user's friend tags over XMPP and, for each tag that names user ids, attaches the
 * matching friends read from the local friends database. The tag objects from the reply packet are
 * filled in and returned. Null is returned when not connected, on timeout, on an error reply, or
 * when the reply carries no tags block.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ISeaFriendsProvider;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;
import com.cms.xmpp.packet.model.SeaFriendTagsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 标签信息请求
 */
public class LoadFriendTagsTask extends BaseSeaAsyncTask<List<SeaFriendTagInfo>> {

    private Context context;

    public LoadFriendTagsTask(Context context, OnRequestEvent<List<SeaFriendTagInfo>> onRequestListener) {
        super(onRequestListener);
    }

    @Override
    protected List<SeaFriendTagInfo> doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
            if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
                connection = xmppManager.getConnection();

                SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
                friedsPacket.setType(IQ.IqType.GET);
                // The only request field set here is isgettags, with the value 1.
                friedsPacket.isgettags = 1;
                mCollector = connection.createPacketCollector(new PacketIDFilter(
                        friedsPacket.getPacketID()));

                IQ response = null;
                try {
                    connection.sendPacket(friedsPacket);
                    response = (IQ) mCollector
                            .nextResult(SmackConfiguration.getPacketReplyTimeout());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mCollector != null) {
                        mCollector.cancel();
                    }
                }

                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    SeaFriedsPacket seaFriedsPacket = (SeaFriedsPacket) response;
                    SeaFriendTagsInfo seaFriendTagsInfo = seaFriedsPacket.seaFriendTagsInfo;
                    // A non-error reply without a tags block falls through to return null, the
                    // same result as a failure.
                    if (seaFriendTagsInfo != null) {
                        ISeaFriendsProvider seaFriendsProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
                        List<SeaFriendTagInfo> tags = seaFriendTagsInfo.getFriendUsers();
                        for (SeaFriendTagInfo tagInfo : tags) {
                            // Tags with null or empty userids skip the database lookup and keep
                            // whatever friendusers the packet gave them.
                            if (!Util.isNullOrEmpty(tagInfo.userids)) {
                                // The whole userids string goes to the provider as one value, so
                                // there is one query per tag.
                                tagInfo.friendusers = seaFriendsProvider.getFriendUsers(tagInfo.userids);
                            }
                        }
                        return tags;
                    }
                } else if (response != null) {
                    errorMsg = response.getError().getMessage();
                }
            }
        return null;
    }



}
