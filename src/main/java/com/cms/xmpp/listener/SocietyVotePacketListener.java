/*
 * Stores the votes of a discussion thread from the first item of a vote packet. Each vote is
 * copied into a SocietyVoteInfoImpl and each of its options into a SocietyVoteItemInfoImpl. Every
 * option object is placed both in its vote's own list and in a flat list for the whole packet.
 * Votes are batch-written first. For each vote in the packet, its stored options are then deleted
 * by vote id, and afterwards the flat list is written in one batch.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISocietyVoteItemProvider;
import com.cms.db.ISocietyVoteProvider;
import com.cms.db.model.SocietyVoteInfoImpl;
import com.cms.db.model.SocietyVoteItemInfoImpl;
import com.cms.db.provider.SocietyVoteItemProviderImpl;
import com.cms.db.provider.SocietyVoteProviderImpl;
import com.cms.xmpp.packet.SocietyVotePacket;
import com.cms.xmpp.packet.model.SocietyVoteInfo;
import com.cms.xmpp.packet.model.SocietyVoteItemInfo;
import com.cms.xmpp.packet.model.SocietyVotesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 讨论组投票IQ监听类
 * 
 */
public class SocietyVotePacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof SocietyVotePacket) {
            SocietyVotePacket typePacket = (SocietyVotePacket) packet;
            List<SocietyVotesInfo> votesList = typePacket.getItems();
            if (null == votesList || votesList.size() == 0) {
                return;
            }
            
            // Only the first item's votes are read. A null or empty vote list ends processing with
            // no writes.
            List<SocietyVoteInfo> voteList = votesList.get(0).getVotes();
            if (null == voteList || voteList.size() == 0) {
                return;
            }
            
            // 重新封装数据为数据库能够识别的类型
            ArrayList<SocietyVoteInfoImpl> voteInfoImplList = new ArrayList<SocietyVoteInfoImpl>();
            // Items of all votes collect in this single list. It is batch-written below.
            ArrayList<SocietyVoteItemInfoImpl> voteItemInfoImplList = new ArrayList<SocietyVoteItemInfoImpl>();
            // These holders are reused: each loop pass assigns a fresh object before use, so no
            // field values carry over between votes or options.
            SocietyVoteInfoImpl voteInfoImpl = null;
            SocietyVoteItemInfoImpl voteItemInfoImpl = null;
            for (SocietyVoteInfo societyVoteInfo : voteList) {
                voteInfoImpl = new SocietyVoteInfoImpl();
                voteInfoImpl.setCreatetime(societyVoteInfo.getCreatetime());
                voteInfoImpl.setCreateuser(societyVoteInfo.getCreateuser());
                voteInfoImpl.setEnddate(societyVoteInfo.getEnddate());
                voteInfoImpl.setIsOver(societyVoteInfo.getIsover());
                voteInfoImpl.setIsVoted(societyVoteInfo.getIsvoted());
                voteInfoImpl.setStartdate(societyVoteInfo.getStartdate());
                voteInfoImpl.setThreadid((int) societyVoteInfo.getThreadid());
                voteInfoImpl.setUpdatetime(societyVoteInfo.getUpdatetime());
                voteInfoImpl.setVoteid(societyVoteInfo.getVoteid());
                voteInfoImpl.setVotenums(societyVoteInfo.getVotenums());
                voteInfoImpl.setVotetitle(societyVoteInfo.getVotetitle());
                voteInfoImpl.setVotetype(societyVoteInfo.getVotetype());
                List<SocietyVoteItemInfo> voteItemInfoList = societyVoteInfo.getItems();
                ArrayList<SocietyVoteItemInfoImpl> itemsOfVote = new ArrayList<SocietyVoteItemInfoImpl>();
                // Each option's vote id is taken from the option entry itself, not from the
                // enclosing vote, so the stored link follows the packet's option data.
                for (SocietyVoteItemInfo societyVoteItemInfo : voteItemInfoList) {
                    voteItemInfoImpl = new SocietyVoteItemInfoImpl();
                    voteItemInfoImpl.setItemid(societyVoteItemInfo.getItemid());
                    voteItemInfoImpl.setItemtitle(societyVoteItemInfo.getItemtitle());
                    voteItemInfoImpl.setNums(societyVoteItemInfo.getNums());
                    voteItemInfoImpl.setVoteid(societyVoteItemInfo.getVoteid());
                    
                    // The same object goes into both lists, so a vote's list and the flat batch
                    // refer to identical option instances.
                    voteItemInfoImplList.add(voteItemInfoImpl);
                    itemsOfVote.add(voteItemInfoImpl);
                }
                // Each vote is given a list holding only its own items.
                voteInfoImpl.setVoteItem(itemsOfVote);
                voteInfoImplList.add(voteInfoImpl);
            }
                
            if (voteInfoImplList.size() != 0) {
                SocietyVoteProviderImpl voteProvider =
                    (SocietyVoteProviderImpl) DBHelper.getInstance().getProvider(
                                                                                 ISocietyVoteProvider.class);
                // 批量更新数据库
                voteProvider.updateSocietyVote(voteInfoImplList);
            }
            
            // The delete-then-insert step runs only when the packet holds at least one option in
            // total. If every vote arrives with no options, the stored options are left as they
            // were.
            if (voteItemInfoImplList.size() != 0) {
                SocietyVoteItemProviderImpl voteItemProvider =
                    (SocietyVoteItemProviderImpl) DBHelper.getInstance().getProvider(
                                                                                 ISocietyVoteItemProvider.class);
              //先删除之前的，再添加
                for (SocietyVoteInfoImpl info : voteInfoImplList) {
                    // deleteSocietyVoteItems is called once per vote in the packet, all before the
                    // single insert. For votes 7 and 8 it runs for 7, then for 8, and only then
                    // does updateSocietyVoteItem write the flat list.
                    voteItemProvider.deleteSocietyVoteItems(info.getVoteid());
                }
                // 批量更新数据库
                voteItemProvider.updateSocietyVoteItem(voteItemInfoImplList);
            }
        }
    }
}
