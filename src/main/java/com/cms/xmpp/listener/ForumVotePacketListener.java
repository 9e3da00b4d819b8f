/*
 * Receives forum vote packets and stores each vote with its options in the local database.
 * processPacket returns early when the packet has no items or the first item has no votes.
 * Otherwise it builds one ForumVoteInfoImpl per vote, attaches that vote's own items to it, and
 * also collects all items into a flat list. Votes are saved first. The stored items of each
 * received vote are then deleted, and the flat item list is inserted.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumVoteItemProvider;
import com.cms.db.IForumVoteProvider;
import com.cms.db.model.ForumVoteInfoImpl;
import com.cms.db.model.ForumVoteItemInfoImpl;
import com.cms.db.provider.ForumVoteItemProviderImpl;
import com.cms.db.provider.ForumVoteProviderImpl;
import com.cms.xmpp.packet.ForumVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 论坛投票监听器
 */
public class ForumVotePacketListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) {
        if (packet instanceof ForumVotePacket) {
            ForumVotePacket typePacket = (ForumVotePacket) packet;


            List<ForumVotesInfo> votesInfos = typePacket.getItems();

            // A null or empty item list and a null or empty vote list both end processing here
            // before any provider is fetched.
            if (votesInfos == null || votesInfos.size() == 0) {
                return;
            }

            ForumVotesInfo votesInfo = votesInfos.get(0);

            List<ForumVoteInfo> forumVoteInfos = votesInfo.getVotes();

            if (forumVoteInfos == null || forumVoteInfos.size() == 0) {
                return;
            }

            ArrayList<ForumVoteInfoImpl> voteInfoImplList = new ArrayList<ForumVoteInfoImpl>();
            ArrayList<ForumVoteItemInfoImpl> voteItemInfoImplList = new ArrayList<ForumVoteItemInfoImpl>();
            for (ForumVoteInfo societyVoteInfo : forumVoteInfos) {
                ForumVoteInfoImpl voteInfoImpl = new ForumVoteInfoImpl();

                voteInfoImpl.setCreatetime(societyVoteInfo.getCreatetime());
                voteInfoImpl.setCreateuser(societyVoteInfo.getCreateuser());
                voteInfoImpl.setEnddate(societyVoteInfo.getEnddate());
                voteInfoImpl.setIsOver(societyVoteInfo.getIsover());
                voteInfoImpl.setIsVoted(societyVoteInfo.getIsvoted());
                voteInfoImpl.setStartdate(societyVoteInfo.getStartdate());
                // The cast narrows the thread id to int, keeping only its low 32 bits when the
                // source value lies outside int range.
                voteInfoImpl.setThreadid((int) societyVoteInfo.getThreadid());
                voteInfoImpl.setUpdatetime(societyVoteInfo.getUpdatetime());
                voteInfoImpl.setVoteid(societyVoteInfo.getVoteid());
                voteInfoImpl.setVotenums(societyVoteInfo.getVotenums());
                voteInfoImpl.setVotetitle(societyVoteInfo.getVotetitle());
                voteInfoImpl.setVotetype(societyVoteInfo.getVotetype());
                voteInfoImpl.isshowrestart = societyVoteInfo.isshowrestart;
                List<ForumVoteItemInfo> voteItemInfoList = societyVoteInfo.getItems();
                ArrayList<ForumVoteItemInfoImpl> voteItemsOfVote = new ArrayList<ForumVoteItemInfoImpl>();
                // A vote whose item list is null throws NullPointerException here, while an empty
                // list leaves the vote with an empty item list.
                for (ForumVoteItemInfo societyVoteItemInfo : voteItemInfoList) {
                    ForumVoteItemInfoImpl voteItemInfoImpl = new ForumVoteItemInfoImpl();
                    voteItemInfoImpl.setItemid(societyVoteItemInfo.getItemid());
                    voteItemInfoImpl.setItemtitle(societyVoteItemInfo.getItemtitle());
                    voteItemInfoImpl.setNums(societyVoteItemInfo.getNums());
                    voteItemInfoImpl.setVoteid(societyVoteItemInfo.getVoteid());
                    // Each item object goes into two lists: the vote's own list, which is kept on
                    // the vote row, and the flat list that is saved at the end.
                    voteItemInfoImplList.add(voteItemInfoImpl);
                    voteItemsOfVote.add(voteItemInfoImpl);
                }
                voteInfoImpl.setVoteItem(voteItemsOfVote);

                voteInfoImplList.add(voteInfoImpl);
            }

			/*
             * 保存
			 */

            if (voteInfoImplList.size() != 0) {

                // The provider is cast to its concrete class, so DBHelper must return a
                // ForumVoteProviderImpl for this interface or the cast throws ClassCastException.
                ForumVoteProviderImpl voteProvider = (ForumVoteProviderImpl) DBHelper.getInstance()
                        .getProvider(IForumVoteProvider.class);
                voteProvider.updateSocietyVote(voteInfoImplList);
            }

            if (voteItemInfoImplList.size() != 0) {
                ForumVoteItemProviderImpl voteItemProvider = (ForumVoteItemProviderImpl) DBHelper.getInstance()
                        .getProvider(IForumVoteItemProvider.class);
                // Items are deleted for every vote in this packet, not only the votes that carried
                // items, and only when at least one item arrived. Example: votes 10 and 11, with
                // items only for vote 10, clear the stored items of both and then insert vote 10's
                // items.
                for (ForumVoteInfoImpl info :
                        voteInfoImplList) {
                    voteItemProvider.deleteSocietyVoteItems(info.getVoteid());
                }
                voteItemProvider.updateSocietyVoteItem(voteItemInfoImplList);
            }
        }

    }
}
