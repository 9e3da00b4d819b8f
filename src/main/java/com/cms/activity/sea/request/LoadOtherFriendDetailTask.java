/*
 * Loads another user's profile over XMPP and copies it into a UserInfoImpl for the listener. The
 * caller sets the friend's user id, which goes into the GET request together with type 2. After a
 * successful reply, the first user in the returned list is copied field by field through
 * convertTo; an error reply stores its message in errorMsg instead. The returned object is created
 * with the task and is returned on every path, so a failed or empty lookup yields a blank
 * UserInfoImpl rather than null.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;
import com.cms.xmpp.packet.model.SeaFriendUsersInfo;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class LoadOtherFriendDetailTask extends BaseSeaAsyncTask<UserInfoImpl> {

    private Context context;
    private int friendUserId;
    /**
     * Created once per task and returned even when nothing was filled in, so callers get a
     * non-null value and must check its fields to see whether the lookup worked.
     */
    private UserInfoImpl userInfoImpl = new UserInfoImpl();

    public LoadOtherFriendDetailTask(Context context, OnRequestEvent<UserInfoImpl> onRequestListener) {
        super(onRequestListener);
    }


    public void setFriendUserId(int friendUserId) {
        this.friendUserId = friendUserId;
    }


    @Override
    protected UserInfoImpl doInBackground(Void... params) {

        xmppManager.xmppPreExecute(xmppParams);
        if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
            connection = xmppManager.getConnection();
            SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
            friedsPacket.setType(IQ.IqType.GET);
            // The friend's id goes in isfriendinfos, so the same packet type serves for looking up
            // a single user.
            friedsPacket.isfriendinfos = this.friendUserId;
            friedsPacket.setIsfriendinfostype(2);

            // Registered before the send so that the reply matched by packet id cannot be missed.
            mCollector = connection.createPacketCollector(new PacketIDFilter(friedsPacket.getPacketID()));
            IQ response = null;
            try {
                connection.sendPacket(friedsPacket);
                // Null on timeout, in which case neither branch below runs and errorMsg is left
                // unchanged.
                response = (IQ) mCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (mCollector != null) {
                    mCollector.cancel();
                }
            }

            if (response != null && response.getType() != IQ.IqType.ERROR) {
                SeaFriedsPacket packet = (SeaFriedsPacket) response;
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    SeaFriendUsersInfo info = ((SeaFriedsPacket) response).seaFriendUsersInfo;
                    if (info != null) {
                        SeaFriendUserInfo friendUserInfo = null;
                        // Only the first user is used; the loop breaks after one pass, and an
                        // empty list leaves friendUserInfo null so nothing is copied.
                        for (SeaFriendUserInfo u : info.getFriendUsers()) {
                            friendUserInfo = u;
                            break;
                        }
                        if (friendUserInfo != null) {
                            convertTo(friendUserInfo, userInfoImpl);
                        }
                    }
                }
            } else if (response != null) {
                // Only an error reply sets errorMsg; the blank object is still returned below.
                errorMsg = response.getError().getMessage();
            }
        }
        return userInfoImpl;
    }


    /**
     * Copies the profile fields plus the default root id and company name into the target's
     * sea-specific fields; fields the reply does not carry keep their current values.
     */
    private void convertTo(SeaFriendUserInfo from, UserInfoImpl to) {
        to.setUserId(from.userid);
        to.setUserName(from.username);
        to.setSex(from.sex);
        to.setAvatar(from.avatar);
        to.setDescription(from.description);
        to.setRealname(from.realname);
        to.seadefaultrootid = from.defaultrootid;
        to.seadefaultCompanyname = from.companyname;
    }

}
