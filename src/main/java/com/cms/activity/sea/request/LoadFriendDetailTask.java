/*
 * Fetches one contact's details over XMPP and fills in the SeaFirendInfoImpl supplied through
 * setSeaFirendInfoImpl, which is also the returned value. The GET packet asks for friend info of
 * friendUserId with info type 1. A non-error reply is read in order: tags first, then a friend
 * record if one came back, otherwise a plain user record. An error reply only sets errorMsg. When
 * not connected or when no reply arrives, the object is returned unchanged.
 */
package com.cms.activity.sea.request;

import android.content.Context;

import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.listener.SeaFriendPacketListener;
import com.cms.xmpp.packet.SeaFriedsPacket;
import com.cms.xmpp.packet.model.SeaFriendInfo;
import com.cms.xmpp.packet.model.SeaFriendTagsInfo;
import com.cms.xmpp.packet.model.SeaFriendUserInfo;
import com.cms.xmpp.packet.model.SeaFriendUsersInfo;
import com.cms.xmpp.packet.model.SeaFriendsInfo;

import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

/**
 * 联系人详情
 */
public class LoadFriendDetailTask extends BaseSeaAsyncTask<SeaFirendInfoImpl> {

    /**
     * Sent as isfriendinfos; stays 0 if setFriendUserId is never called.
     */
    private int friendUserId;//获取该Id的朋友详情信息
    /**
     * Target that the reply is written into; it must be set before execution, because the response
     * branches call its setters directly.
     */
    private SeaFirendInfoImpl seaFirendInfoImpl;
    private Context context;

    public LoadFriendDetailTask(Context context, OnRequestEvent<SeaFirendInfoImpl> onRequestListener) {
        super(onRequestListener);
    }

    public void setFriendUserId(int friendUserId) {
        this.friendUserId = friendUserId;
    }

    /**
     * The caller keeps this same reference, so it sees the updates through its own reference as
     * well as through the task result.
     */
    public void setSeaFirendInfoImpl(SeaFirendInfoImpl seaFirendInfoImpl) {
        this.seaFirendInfoImpl = seaFirendInfoImpl;
    }

    @Override
    protected SeaFirendInfoImpl doInBackground(Void... params) {
        xmppManager.xmppPreExecute(xmppParams);
            if (xmppManager.isAuthenticated() && xmppManager.isConnected()) {
                connection = xmppManager.getConnection();

                SeaFriedsPacket friedsPacket = new SeaFriedsPacket();
                friedsPacket.setType(IQ.IqType.GET);
                friedsPacket.isfriendinfos = friendUserId;
                // This task always sends info type 1 alongside the user id.
                friedsPacket.setIsfriendinfostype(1);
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

                // Any non-null reply that is not an error is cast to SeaFriedsPacket, matching the
                // packet type that was sent.
                if (response != null && response.getType() != IQ.IqType.ERROR) {
                    SeaFriedsPacket seaFriedsPacket = (SeaFriedsPacket) response;
                    //标签
                    SeaFriendTagsInfo tagsInfo = seaFriedsPacket.seaFriendTagsInfo;
                    if (tagsInfo != null) {
                        // Tags are applied before either profile branch, so they are kept for
                        // friends and non-friends alike.
                        seaFirendInfoImpl.setTagsInfo(tagsInfo.getFriendUsers());
                    }
                    //获取朋友详情信息
                    SeaFriendsInfo seaFriendsInfo = seaFriedsPacket.getSeaFriendsInfo();
                    // Only the first friend in the reply is used; a missing or empty friends list
                    // falls through to the user-record branch.
                    if (seaFriendsInfo != null && seaFriendsInfo.getFriends().size() > 0) {
                        SeaFriendInfo friendInfo = seaFriendsInfo.getFriends().get(0);
                        //将朋友信息转换到本地模型
                        SeaFriendPacketListener listener = new SeaFriendPacketListener();
                        // The caller's object is passed as the conversion target, so the packet
                        // fields land on the instance that will be returned.
                        listener.convertTo(friendInfo,seaFirendInfoImpl);
                        // Friend state 1 maps to 1 and any other state maps to 0.
                        seaFirendInfoImpl.setIsyYourFriendUser(friendInfo.getFriendstate() == 1 ? 1 : 0);
                        // Attachments are copied only in the friend branch, never for a plain user
                        // record.
                        if (seaFriedsPacket.seaChatAttsInfo != null) {
                            seaFirendInfoImpl.setAtts(seaFriedsPacket.seaChatAttsInfo.atts);
                        }
                    } else {
                        //是陌生人或者没有关联的朋友,尝试获取信息
                        SeaFriendUsersInfo seaFriendUsersInfo = seaFriedsPacket.seaFriendUsersInfo;
                        if (seaFriendUsersInfo != null) {
                            List<SeaFriendUserInfo> users = seaFriendUsersInfo.getFriendUsers();
                            // With an empty user list, nothing besides the tags is filled in.
                            if (users.size() > 0) {
                                SeaFriendUserInfo u = users.get(0);
                                // The raw user record is kept on the object, and only the fields
                                // listed below are also copied onto its own properties.
                                seaFirendInfoImpl.seaFriendUserInfo = u;
                                seaFirendInfoImpl.setFriendusername(u.username);
                                seaFirendInfoImpl.setFriendrealname(u.realname);
                                seaFirendInfoImpl.setAvatar(u.avatar);
                                seaFirendInfoImpl.setBirthday(u.birthday);
                                seaFirendInfoImpl.setConstellation(u.constellation);
                                seaFirendInfoImpl.setCurrentaddress(u.currentaddress);
                                seaFirendInfoImpl.setHobby(u.hobby);
                                seaFirendInfoImpl.setHometown(u.hometown);
                                seaFirendInfoImpl.setProfession(u.profession);
                            }
                        }
                    }
                } else if (response != null) {
                    // An error reply leaves the object as the caller passed it and records the
                    // server's message.
                    errorMsg = response.getError().getMessage();
                }
            }
        return seaFirendInfoImpl;
    }



}
