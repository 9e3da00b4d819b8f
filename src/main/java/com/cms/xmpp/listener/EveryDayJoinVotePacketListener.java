/*
 * Turns a daily vote-reminder packet into local database rows. processPacket reads only the first
 * votes block of the packet. It copies every vote into an EveryDayJoinVoteInfoImpl and every vote
 * option into an EveryDayJoinVoteItemInfoImpl, then writes the votes in one batch. Options are
 * replaced rather than merged: the stored options of each received vote are deleted before the new
 * options are written together.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinVoteItemProvider;
import com.cms.db.IEveryDayJoinVoteProvider;
import com.cms.db.model.EveryDayJoinVoteInfoImpl;
import com.cms.db.model.EveryDayJoinVoteItemInfoImpl;
import com.cms.db.provider.EveryDayJoinVoteItemProviderImpl;
import com.cms.db.provider.EveryDayJoinVoteProviderImpl;
import com.cms.xmpp.packet.EveryDayJoinVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 参与投票提醒Packet监听
 *
 */
public class EveryDayJoinVotePacketListener implements PacketListener {

    @Override
    public void processPacket(Packet packet) {
        // Any other packet type leaves the database untouched.
        if (!(packet instanceof EveryDayJoinVotePacket)) {
            return;
        }

        EveryDayJoinVotePacket typePacket =
                     (EveryDayJoinVotePacket)packet;
        List<ForumVotesInfo> votesList = typePacket.getItems();
        
        if (votesList == null || votesList.size() == 0) {
        	return;
        }
        
        // Only the first votes block is read, and any further blocks in the same packet are
        // dropped.
        List<ForumVoteInfo> voteList = votesList.get(0).getVotes();
        
        if (voteList == null || voteList.size() == 0) {
        	return;
        }
        
        ArrayList<EveryDayJoinVoteInfoImpl> voteInfoImplList = new ArrayList<EveryDayJoinVoteInfoImpl>();
        // Flat list of every option across all votes, written in one batch after the votes.
        ArrayList<EveryDayJoinVoteItemInfoImpl> voteItemInfoImplList = new ArrayList<EveryDayJoinVoteItemInfoImpl>();
        
        for (ForumVoteInfo societyVoteInfo : voteList) {
        	EveryDayJoinVoteInfoImpl voteInfoImpl = new EveryDayJoinVoteInfoImpl();
            voteInfoImpl.setCreatetime(societyVoteInfo.getCreatetime());
            voteInfoImpl.setCreateuser(societyVoteInfo.getCreateuser());
            voteInfoImpl.setEnddate(societyVoteInfo.getEnddate());
            voteInfoImpl.setIsOver(societyVoteInfo.getIsover());
            voteInfoImpl.setIsVoted(societyVoteInfo.getIsvoted());
            voteInfoImpl.setStartdate(societyVoteInfo.getStartdate());
            // The cast narrows the thread id to int, so values outside the int range are not
            // stored unchanged.
            voteInfoImpl.setThreadid((int) societyVoteInfo.getThreadid());
            voteInfoImpl.setUpdatetime(societyVoteInfo.getUpdatetime());
            voteInfoImpl.setVoteid(societyVoteInfo.getVoteid());
            voteInfoImpl.setVotenums(societyVoteInfo.getVotenums());
            voteInfoImpl.setVotetitle(societyVoteInfo.getVotetitle());
            voteInfoImpl.setVotetype(societyVoteInfo.getVotetype());
            voteInfoImpl.isshowrestart = societyVoteInfo.isshowrestart;
            
            List<ForumVoteItemInfo> voteItemInfoList = societyVoteInfo.getItems();
            ArrayList<EveryDayJoinVoteItemInfoImpl> voteItems = new ArrayList<EveryDayJoinVoteItemInfoImpl>();
            
            // Each option goes into two lists: the vote's own list, which is attached to the vote
            // object, and the flat list used for the batch write.
            for (ForumVoteItemInfo societyVoteItemInfo : voteItemInfoList) {
            	EveryDayJoinVoteItemInfoImpl voteItemInfoImpl = new EveryDayJoinVoteItemInfoImpl();
                voteItemInfoImpl.setItemid(societyVoteItemInfo.getItemid());
                voteItemInfoImpl.setItemtitle(societyVoteItemInfo.getItemtitle());
                voteItemInfoImpl.setNums(societyVoteItemInfo.getNums());
            	voteItemInfoImpl.setVoteid(societyVoteItemInfo.getVoteid());
            	voteItems.add(voteItemInfoImpl);
            	voteItemInfoImplList.add(voteItemInfoImpl);
            }
            voteInfoImpl.setVoteItem(voteItems);
            voteInfoImplList.add(voteInfoImpl);
        }
        
        if (voteInfoImplList.size() != 0) {
            EveryDayJoinVoteProviderImpl voteProvider = (EveryDayJoinVoteProviderImpl) DBHelper.getInstance().getProvider(IEveryDayJoinVoteProvider.class);
            voteProvider.updateSocietyVote(voteInfoImplList);
        }
        
        // Old options are deleted only when at least one option arrived; if every vote came with
        // no options, the previously stored options stay.
        if (voteItemInfoImplList.size() != 0) {
            EveryDayJoinVoteItemProviderImpl voteItemProvider = (EveryDayJoinVoteItemProviderImpl) DBHelper.getInstance().getProvider(IEveryDayJoinVoteItemProvider.class);
            // Deleting by vote id before the batch write makes the stored options match the packet
            // exactly, e.g. a vote that had options 1, 2 and 3 and now sends 1 and 2 ends up with
            // just 1 and 2.
            for (EveryDayJoinVoteInfoImpl info : voteInfoImplList) {
            	voteItemProvider.deleteSocietyVoteItems(info.getVoteid());
            }
            voteItemProvider.updateSocietyVoteItem(voteItemInfoImplList);
        }
    }
}
