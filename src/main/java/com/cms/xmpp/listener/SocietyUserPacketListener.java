/*
 * Stores the member list of a society from the first item of a user packet. Each member becomes
 * two rows: a SocietyUserInfoImpl with the membership fields, built by covertToImpl, and a
 * UserInfoImpl with avatar, sex and name. Membership rows are written through the society user
 * provider first, then the user rows through IUserProvider. Each batch is skipped when it is
 * empty.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISocietyUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.SocietyUserProviderImpl;
import com.cms.xmpp.packet.SocietyUserPacket;
import com.cms.xmpp.packet.model.SocietyUserInfo;
import com.cms.xmpp.packet.model.SocietyUsersInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SocietyUserPacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof SocietyUserPacket) {
            SocietyUserPacket typePacket = (SocietyUserPacket) packet;
            List<SocietyUsersInfo> usersList = typePacket.getItems();
            if (null == usersList || usersList.size() == 0) {
                return;
            }
            SocietyUsersInfo userInfo = usersList.get(0);
            
            // 保存用户信息开始
            List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
            // 保存用户信息结束
            
            // 重新封装数据为数据库能够识别的类型
            ArrayList<SocietyUserInfoImpl> userInfoImplList = new ArrayList<SocietyUserInfoImpl>();
            // A null first item or an empty user list leaves both lists empty, so neither provider
            // is called.
            if (userInfo != null) {
                List<SocietyUserInfo> userList = userInfo.getUsers();
                if (userList.size() != 0) {
                    for (SocietyUserInfo societyUserInfo : userList) {
                        userInfoImplList.add(covertToImpl(societyUserInfo));
                        
                        // 保存用户信息开始
                        UserInfoImpl uii = new UserInfoImpl();
                        uii.setAvatar(societyUserInfo.avatar);
                        uii.setUserId(societyUserInfo.getUserid());
                        uii.setSex(societyUserInfo.sex);
                        uii.setUserName(societyUserInfo.username);
                        // Users are not de-duplicated; a member listed twice adds two entries to
                        // the batch.
                        listUser.add(uii);
                        // 保存用户信息结束
                    }
                }
            }

            // Membership rows are written before the user profiles. Both batches are filled in the
            // same loop, so they always hold the same number of entries.
            if (userInfoImplList.size() != 0) {
                SocietyUserProviderImpl societyUserProviderImpl =
                    (SocietyUserProviderImpl) DBHelper.getInstance().getProvider(ISocietyUserProvider.class);
                // 批量更新数据库
                societyUserProviderImpl.updateSocietyUser(userInfoImplList);
            }
            
         // 保存用户信息 开始
            if(listUser.size() > 0)
            {
                IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                dbUserProvider.updateUsers(listUser);
            }
            // 保存用户信息 结束
            
        }
    }
    
    /**
     * Copies only the six membership fields: reply flag, society id, update time, user id, state
     * and type. Profile data such as avatar and name goes into the separate UserInfoImpl instead.
     */
    private SocietyUserInfoImpl covertToImpl(SocietyUserInfo userInfo) {
        SocietyUserInfoImpl temp = new SocietyUserInfoImpl();
        temp.setIsNotreply(userInfo.getIsnotreply());
        temp.setSocietyid(userInfo.getSocietyid());
        temp.setUpdatetime(userInfo.getUpdatetime());
        temp.setUserid(userInfo.getUserid());
        temp.setUserstate(userInfo.getUserstate());
        temp.setUsertype(userInfo.getUsertype());
        
        return temp;
    }
}
