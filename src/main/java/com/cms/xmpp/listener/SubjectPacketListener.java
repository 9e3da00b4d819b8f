/*
 * Replaces locally stored subjects and their participants from a subject packet. Nothing happens
 * unless the first item's isdetail flag is non-zero. In that case all stored subject-user rows are
 * deleted first, then each subject with a positive id is converted along with its participants.
 * Subjects, participants and user profiles are then written in three batches, each skipped when
 * empty. The two public convertTo overloads do the field copying and can also be called on their
 * own.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISubjectProvider;
import com.cms.db.ISubjectUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SubjectInfoImpl;
import com.cms.db.model.SubjectUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.SubjectProviderImpl;
import com.cms.db.provider.SubjectUserProviderImpl;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectUserInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;
import com.cms.xmpp.packet.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SubjectPacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof SubjectPacket) {
            saveRequest((SubjectPacket) packet);
        }
    }

    /**
     * 
     * 作用：保存待办
     * 
     * @param requestPacket
     */
    protected void saveRequest(SubjectPacket requestPacket) {
        if (requestPacket.getItemCount() > 0) {
            SubjectsInfo requests = requestPacket.getItems().get(0);
            // A zero isdetail flag makes the whole packet a no-op, including the wipe of subject
            // users below.
            if (requests.getIsdetail() != 0) {
                ISubjectUserProvider requestUserProvider = new SubjectUserProviderImpl();
                List<SubjectInfoImpl> requestInfos = new ArrayList<SubjectInfoImpl>();
                List<SubjectUserInfoImpl> requestUsers = new ArrayList<SubjectUserInfoImpl>();
                // 保存人员数据
                IUserProvider dbUserProvider =
                    DBHelper.getInstance().getProvider(IUserProvider.class);
                // The wipe happens before the loop and is not undone. Subject-user rows for
                // subjects absent from this packet are gone after processing, even when the packet
                // carries no subjects at all.
                requestUserProvider.deleteAllSubjectUser();
                // 保存用户信息开始
                List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
                // 保存用户信息结束
                for (SubjectInfo entry : requests.getRequests()) {
                    // Subjects with an id of zero or less are skipped together with their
                    // participants, because the participant loop sits inside this iteration.
                    if (entry.getId() <= 0) {
                        continue;
                    }

                    requestInfos.add(convertTo(entry));
                    if (entry.getRequestUsers().size() > 0) {
                        for (SubjectUserInfo ru : entry.getRequestUsers()) {
                            // Each participant is tied to the enclosing subject's id, passed in as
                            // requestId, so the link does not depend on any id inside the user
                            // entry.
                            requestUsers.add(convertTo(ru, entry.getId()));
                            
                            // 保存用户信息开始
                            UserInfoImpl uii = new UserInfoImpl();
                            uii.setAvatar(ru.getAvatar());
                            uii.setUserId(ru.getUserId());
                            uii.setSex(ru.getSex());
                            uii.setUserName(ru.getUsername());
                            // One profile is added per participant; a person taking part in
                            // several subjects appears once per subject in the batch.
                            listUser.add(uii);
                            // 保存用户信息结束
                        }
                    }
                    
                }

                ISubjectProvider requestProvider = new SubjectProviderImpl();
                if (requestInfos.size() > 0)
                    requestProvider.updateSubjects(requestInfos);
                if (requestUsers.size() > 0)
                    requestUserProvider.updateSubjectUsers(requestUsers);
                
                // 保存人员数据
                if(listUser.size() > 0)
                {
                    // The user provider was fetched before the loop and is used only here, after
                    // subjects and participants have been written.
                    dbUserProvider.updateUsers(listUser);
                }
            }
        }
    }

    /**
     * 
     * 作用：请求转换
     * 
     * @param from
     */
    public SubjectInfoImpl convertTo(SubjectInfo from) {
        SubjectInfoImpl to = new SubjectInfoImpl();
        to.setAttachmentIds(from.getAttachmentIds());
        to.setClient(from.getClient());
        to.setContent(from.getContent());
        to.setFinishdate(from.getFinishDate());
        to.setFormatidstr(from.getFormatidstr());
        to.setId(from.getId());
        to.setUpdatetime(from.getUpdatetime());
        to.setRootid(from.getRootid());
        to.setState(from.getState());
        to.setSummarize(from.getSummarize());
        to.setSummarizeattids(from.getSummarizeattids());
        to.setTitle(from.getTitle());
        to.setType(from.getType());
        to.setCreateuserid(from.getCreateuserid());
        to.setCreateusername(from.getCreateusername());
        to.setUserRoleId(from.getUserRoleId());
        to.setUserState(from.getUserState());
        to.setLaunchdepartid(from.getLaunchdepartid());
        to.setPartakedepartid(from.getPartakedepartid());
        to.setPartakedepartname(from.getPartakedepartname());
        to.setLaunchdepartname(from.getLaunchdepartname());
        to.setCreatedate(from.getCreatedate());
        // From here on, public fields are copied by direct assignment. tagInfos is assigned as a
        // reference, so both objects point at the same list.
        to.isdirect = from.isdirect;
        to.ishavetag = from.ishavetag;
        to.launchenterpriseid = from.launchenterpriseid;
        to.partakeenterpriseid = from.partakeenterpriseid;
        to.badge = from.badge;
        to.isopenredpacket = from.isopenredpacket;
        to.redpacketmoney = from.redpacketmoney;
        to.redpacketpercent = from.redpacketpercent;
        to.grabstartday = from.grabstartday;
        to.grabstaretime = from.grabstaretime;
        to.redpacketid = from.redpacketid;
        to.gratuitytotalmoney = from.gratuitytotalmoney;
        to.gratuitytotalnumber = from.gratuitytotalnumber;
        to.redpoolpercent = from.redpoolpercent;
        to.comapnypercent = from.comapnypercent;
        to.replypercent = from.replypercent;
        to.authorpercent = from.authorpercent;
        to.gratuitymoney = from.gratuitymoney;
        to.tagInfos = from.tagInfos;
        to.gratuitynums = from.gratuitynums;
        to.grabnumber = from.grabnumber;
        to.grabmoney = from.grabmoney;
        to.readusersnum = from.readusersnum;
        to.unreadusersnum = from.unreadusersnum;
        to.ishavelive = from.ishavelive;
        
        // Tag names are joined with commas into tagsinfostr. For example, tags named a and b give
        // "a,b,", and trimming the last character yields "a,b". With null or no tags, tagsinfostr
        // is not set here.
        if(from.tagInfos != null && from.tagInfos.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for(TagInfo t : from.tagInfos) {
                sb.append(t.name).append(",");
            }
            
            if(sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                to.tagsinfostr = sb.toString();
            }
        }
        
        return to;
    }

    /**
     * 
     * 作用：请求人员转换
     * 
     * @param from
     * @param requestId
     */
    public SubjectUserInfoImpl convertTo(SubjectUserInfo from, long requestId) {
        // Copies the participant fields one for one; the subject id is the only value not taken
        // from the entry itself.
        SubjectUserInfoImpl to = new SubjectUserInfoImpl();
        to.setClient(from.getClient());
        to.setIsread(from.getIsread());
        to.setLooktime(from.getLooktime());
        to.setSort(from.getSort());
        to.setSubjectid(requestId);
        to.setUserid(from.getUserId());
        to.setUserroleid(from.getUserroleid());
        to.setUserState(from.getUserState());
        to.setUsername(from.getUsername());
        to.setSex(from.getSex());
        to.setAvatar(from.getAvatar());
        return to;
    }
}
