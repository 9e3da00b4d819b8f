/*
 * Copies a thread-list packet into database rows. It reads the first item container, copies each
 * thread into a SocietyThreadInfoImpl, and copies the thread author's avatar, sex and name into a
 * UserInfoImpl. User rows are written first through IUserProvider, then threads through the thread
 * provider. When the container's totop flag is 1, every copied thread is stored as top, and
 * clearTopThread is called before the batch update that writes the new top marks.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISocietyThreadProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SocietyThreadInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.SocietyThreadProviderImpl;
import com.cms.xmpp.packet.SocietyThreadPacket;
import com.cms.xmpp.packet.model.SocietyThreadInfo;
import com.cms.xmpp.packet.model.SocietyThreadsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SocietyThreadPacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof SocietyThreadPacket) {
            SocietyThreadPacket threadPacket = (SocietyThreadPacket) packet;
            List<SocietyThreadsInfo> societyDetailList = threadPacket.getItems();
            // A null or empty item list means there is nothing to store, so the listener returns
            // without touching the database.
            if (null == societyDetailList || societyDetailList.size() == 0) {
                return;
            }
            SocietyThreadsInfo societies = societyDetailList.get(0);
            // 不是详情
            if (societies.getIsDetail() == 1) {
                return;
            }
            // Packets whose isDetail flag is 1 have already returned above. A totop value of
            // exactly 1 turns isTop on; any other value leaves it false and each thread keeps its
            // own istop.
            boolean isTop = false;
            if (societies.getTotop() == 1) {
                isTop = true;
            }
            // Only the first container's threads are used. A null or empty thread list ends
            // processing before any provider is fetched.
            ArrayList<SocietyThreadInfo> typeInfoList = (ArrayList<SocietyThreadInfo>) societies.getThreads();
            if (null == typeInfoList || typeInfoList.size() == 0) {
                return;
            }
            
            // 保存用户信息开始
            List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
            // 保存用户信息结束
            
            // 重新封装数据为数据库能够识别的类型
            SocietyThreadInfoImpl societyTemp = null;
            ArrayList<SocietyThreadInfoImpl> societyImplList = new ArrayList<SocietyThreadInfoImpl>(typeInfoList.size());
            for (SocietyThreadInfo societyThreadInfo : typeInfoList) {
                societyTemp = new SocietyThreadInfoImpl();
                societyTemp.setCreatetime(societyThreadInfo.getCreatetime());
                // 置顶根据请求的参数来改变
                societyTemp.setIstop(isTop? SocietyThreadInfoImpl.TOP : societyThreadInfo.getIstop());
                societyTemp.setLastpostman(societyThreadInfo.getLastman());
                societyTemp.setLooknum(societyThreadInfo.getLooknum());
                societyTemp.setPostnum(societyThreadInfo.getPostnum());
                societyTemp.setSocietyid(societyThreadInfo.getSocietyid());
                societyTemp.setTitle(societyThreadInfo.getTitle());
                societyTemp.setUpdatetime(societyThreadInfo.getUpdatetime());
                societyTemp.setThreadid(societyThreadInfo.getThreadid());
                societyTemp.setUserid(societyThreadInfo.getUserid());
                // The packet's isdel value is copied as is, so threads marked deleted stay in the
                // batch and carry that flag.
                societyTemp.setIsDelete(societyThreadInfo.getIsdel());
                societyTemp.setIsvote(societyThreadInfo.getIsvote());
                societyTemp.setContents(societyThreadInfo.getContents());
                societyTemp.setAttids(societyThreadInfo.getAttids());
                societyTemp.setClient(societyThreadInfo.getClient());
                societyTemp.setNewNums(societyThreadInfo.getNewnums());
                
                societyImplList.add(societyTemp);
                
                // 保存用户信息开始
                UserInfoImpl uii = new UserInfoImpl();
                // One user row is built per thread from the author's fields. An author of several
                // threads is added once per thread, and the list goes to updateUsers without
                // de-duplication.
                uii.setAvatar(societyThreadInfo.avatar);
                uii.setUserId(societyThreadInfo.getUserid());
                uii.setSex(societyThreadInfo.sex);
                uii.setUserName(societyThreadInfo.username);
                listUser.add(uii);
                // 保存用户信息结束
            }
            
         // 保存用户信息 开始
            if(listUser.size() > 0)
            {
                IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
                dbUserProvider.updateUsers(listUser);
            }
            // 保存用户信息 结束
            
            if (societyImplList.size() != 0) {
                SocietyThreadProviderImpl societyProvider =
                    (SocietyThreadProviderImpl) DBHelper.getInstance().getProvider(ISocietyThreadProvider.class);
                //如果是置顶话题且添加到数据库中，则数据库中其他的置顶标记去掉
                if (isTop) {
                    // societyTemp still holds the last object built in the loop, so the thread id
                    // passed here is that of the final thread in the packet. For example, with
                    // threads 11, 12 and 13, clearTopThread receives 13. This call runs before
                    // updateSocietyThread.
                    societyProvider.clearTopThread(societyTemp.getThreadid());
                }
                // 批量更新数据库
                societyProvider.updateSocietyThread(societyImplList);
            }
        }
    }
}
