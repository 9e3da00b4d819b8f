/*
 * Runs a user search over XMPP with the conditions given through setConditions, asking for up to
 * pageSize users after maxuserid. On a non-error reply, it copies the reply's result field into
 * the public result before returning the users. On an error reply, it puts the error message in
 * errorMsg. With no session, a timeout or an exception, it returns null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.activity.sea.fragment.SeaAllConditionSearchFragment;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;
import com.cms.xmpp.packet.model.SeaFriendUsersInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * Filtered search form of LoadCynelinUsersTask. It uses the same page size and maxuserid paging,
 * adds the search conditions, and reads result from the reply.
 */
public class SearchLoadCynelinUsersTask extends BaseSeaAsyncTask<List<SeaFriendUserInfo>> {

    /**
     * A separate constant with the same value as LoadCynelinUsersTask.pageSize; the two must be
     * changed together to keep paging the same.
     */
    public static final int pageSize = 10;

    /**
     * context is not kept; only the listener is passed to the base class.
     */
    public SearchLoadCynelinUsersTask(Context context,OnRequestEvent<List<SeaFriendUserInfo>> onRequestListener) {
        super(onRequestListener);
    }

    private int maxuserid;

    /**
     * Written on the background thread and meant to be read once the task finishes. It is set only
     * on a non-error reply; otherwise it keeps its earlier value.
     */
    public int result;

    public void setMaxuserid(int maxuserid) {
        this.maxuserid = maxuserid;
    }

    /**
     * Public field sent unchanged as issearchall; set it before execute.
     */
    public int issearchall;

    /**
     * Must be non-null before execute, because doInBackground reads it outside the try.
     */
    SeaAllConditionSearchFragment.Conditions conditions;


    public void setConditions(SeaAllConditionSearchFragment.Conditions conditions) {
        this.conditions = conditions;
    }

    @Override
    public List<SeaFriendUserInfo> doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.GET);
            friedsPacket.nums = pageSize;
            friedsPacket.maxuserid = maxuserid;
            friedsPacket.issearchall = issearchall;
            // Each search field is copied straight from conditions onto the packet, with no checks
            // here.
            friedsPacket.keyword = conditions.keyword;
            friedsPacket.sex = conditions.sex;
            friedsPacket.surname = conditions.surname;
            friedsPacket.agestart = conditions.agestart;
            friedsPacket.ageend = conditions.ageend;
            friedsPacket.profession = conditions.profession;
            friedsPacket.hometown = conditions.hometown;
            friedsPacket.currentAddress = conditions.currentAddress;
            friedsPacket.hobby = conditions.hobby;
            friedsPacket.constellation = conditions.constellation;

            // Registered before sending, so a fast reply with this packet ID is still collected.
            mCollector = connection.createPacketCollector(new PacketIDFilter(friedsPacket.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(friedsPacket);
                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }
            if (response != null
                    && response.getType() != IQ.IqType.ERROR) {
                friedsPacket = (SeaFriedsPacket) response;
                // result is taken before the user block is checked, so it is set even when the
                // reply holds no users.
                result = friedsPacket.result;

                SeaFriendUsersInfo seaFriendUsersInfo = ((SeaFriedsPacket) response).seaFriendUsersInfo;
                if (seaFriendUsersInfo != null) {
                    return seaFriendUsersInfo.getFriendUsers();
                }
            } else if (response != null) {
                // Only an error reply sets errorMsg; a timeout leaves it and result unchanged.
                errorMsg = response.getError().getMessage();
            }
        }
        return null;
    }

}
