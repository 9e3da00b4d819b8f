/*
 * Receives invite user packets and stores the invited users of the first item in one batch through
 * the invite user provider. Each stored row takes its personal fields from its own entry and the
 * active and refused flags from the enclosing item, so all rows from one packet share those two
 * flags.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IInviteUserProvider;
import com.cms.db.model.InviteUserInfoImpl;
import com.cms.db.provider.InviteUserProviderImpl;
import com.cms.xmpp.packet.InviteUserPacket;
import com.cms.xmpp.packet.model.InviteUserInfo;
import com.cms.xmpp.packet.model.InviteUsersInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 邀请用户消息监听器
 */
public class InviteUserPacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof InviteUserPacket) {
            InviteUserPacket p = (InviteUserPacket) packet;

            if (p.getItemCount() > 0) {

                // The provider is cast to InviteUserProviderImpl, so DBHelper must return that
                // class for this interface or the cast throws ClassCastException.
                InviteUserProviderImpl dbProvider = (InviteUserProviderImpl) DBHelper
                        .getInstance().getProvider(IInviteUserProvider.class);
                InviteUsersInfo usersInfo = p.getItems().get(0);

                List<InviteUserInfo> userList = usersInfo.getUserInfoList();
                // The list is presized to the user count; an empty user list still reaches
                // updateInviteUser as an empty batch, and a null one throws NullPointerException
                // here.
                ArrayList<InviteUserInfoImpl> userImplList = new ArrayList<InviteUserInfoImpl>(
                        userList.size());

                for (InviteUserInfo inviteUserInfo : userList) {
                    userImplList.add(conversion(usersInfo.getIsActive(),
                            usersInfo.getIsRefuse(), inviteUserInfo));
                }
                dbProvider.updateInviteUser(userImplList);
            }
        }
    }

    /**
     * Copies the invitee's own fields, and the group's active and refused status, into a storage
     * row.
     */
    private InviteUserInfoImpl conversion(String isActive, String isRefuse,
                                          InviteUserInfo info) {
        InviteUserInfoImpl impl = new InviteUserInfoImpl();

        impl.setCreatedate(info.getCreateDate());
        impl.setDepartname(info.getDepartname());
        impl.setEmail(info.getEmail());
        impl.setMobile(info.getMobile());
        impl.setRealname(info.getRealName());
        impl.setUserid(info.getUserId());
        impl.setIsActive(isActive);
        impl.setIsRefuse(isRefuse);

        return impl;
    }
}
