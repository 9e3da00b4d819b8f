/*
 * Saves polls and their options from a vote packet. processPacket reads only the first
 * ForumVotesInfo and converts each ForumVoteInfo into a TogetherVoteInfoImpl carrying its own
 * option list. It also gathers every option across all polls into one flat list. The polls are
 * written in one batch. Then the stored options of each poll are deleted by vote id and the flat
 * list is written, so a poll's stored options are replaced by the ones in the packet.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITogetherVoteItemProvider;
import com.cms.db.ITogetherVoteProvider;
import com.cms.db.model.TogetherVoteInfoImpl;
import com.cms.db.model.TogetherVoteItemInfoImpl;
import com.cms.db.provider.TogetherVoteItemProviderImpl;
import com.cms.db.provider.TogetherVoteProviderImpl;
import com.cms.xmpp.packet.TogetherVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 
 * 友会聚点投票选项
 *
 */
public class TogetherVotePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TogetherVotePacket) {
			TogetherVotePacket typePacket = (TogetherVotePacket) packet;
			List<ForumVotesInfo> votesList = typePacket.getItems();
			// A missing or empty list returns before any database access.
			if (votesList == null || votesList.size() == 0) {
				return;
			}
			List<ForumVoteInfo> voteList = votesList.get(0).getVotes();
			// Only the first ForumVotesInfo is used; its poll list must be non-empty for anything
			// to be written.
			if (voteList == null || voteList.size() == 0) {
				return;
			}
			ArrayList<TogetherVoteInfoImpl> voteInfoImplList = new ArrayList<TogetherVoteInfoImpl>();
			ArrayList<TogetherVoteItemInfoImpl> voteItemInfoImplList = new ArrayList<TogetherVoteItemInfoImpl>();
			for (ForumVoteInfo societyVoteInfo : voteList) {
				TogetherVoteInfoImpl voteInfoImpl = new TogetherVoteInfoImpl();
				voteInfoImpl.setCreatetime(societyVoteInfo.getCreatetime());
				voteInfoImpl.setCreateuser(societyVoteInfo.getCreateuser());
				voteInfoImpl.setEnddate(societyVoteInfo.getEnddate());
				voteInfoImpl.setIsOver(societyVoteInfo.getIsover());
				voteInfoImpl.setIsVoted(societyVoteInfo.getIsvoted());
				voteInfoImpl.setStartdate(societyVoteInfo.getStartdate());
				// The thread id is narrowed to int by the cast.
				voteInfoImpl.setThreadid((int) societyVoteInfo.getThreadid());
				voteInfoImpl.setUpdatetime(societyVoteInfo.getUpdatetime());
				voteInfoImpl.setVoteid(societyVoteInfo.getVoteid());
				voteInfoImpl.setVotenums(societyVoteInfo.getVotenums());
				voteInfoImpl.setVotetitle(societyVoteInfo.getVotetitle());
				voteInfoImpl.setVotetype(societyVoteInfo.getVotetype());
				voteInfoImpl.isshowrestart = societyVoteInfo.isshowrestart;
				
				List<ForumVoteItemInfo> voteItemInfoList = societyVoteInfo.getItems();
				ArrayList<TogetherVoteItemInfoImpl> voteItems = new ArrayList<TogetherVoteItemInfoImpl>();
				// Each option goes into two lists: voteItems, attached to this poll through
				// setVoteItem, and voteItemInfoImplList, the flat list written to the item table.
				for (ForumVoteItemInfo societyVoteItemInfo : voteItemInfoList) {
					TogetherVoteItemInfoImpl voteItemInfoImpl = new TogetherVoteItemInfoImpl();
					voteItemInfoImpl.setItemid(societyVoteItemInfo.getItemid());
					voteItemInfoImpl.setItemtitle(societyVoteItemInfo.getItemtitle());
					voteItemInfoImpl.setNums(societyVoteItemInfo.getNums());
					// The option's vote id comes from the option itself, not from the enclosing
					// poll.
					voteItemInfoImpl.setVoteid(societyVoteItemInfo.getVoteid());
					voteItemInfoImplList.add(voteItemInfoImpl);
					voteItems.add(voteItemInfoImpl);
				}
				voteInfoImpl.setVoteItem(voteItems);
				voteInfoImplList.add(voteInfoImpl);
			}
			if (voteInfoImplList.size() != 0) {
				TogetherVoteProviderImpl voteProvider = (TogetherVoteProviderImpl) DBHelper
						.getInstance().getProvider(
								ITogetherVoteProvider.class);
				voteProvider.updateSocietyVote(voteInfoImplList);
			}

			// Stored options are deleted only when at least one option arrived in the packet, so
			// if every poll has no options the old ones stay. For example, polls 3 and 4 with 2
			// and 1 options give deleteSocietyVoteItems(3), deleteSocietyVoteItems(4), then one
			// update of 3 options.
			if (voteItemInfoImplList.size() != 0) {
				TogetherVoteItemProviderImpl voteItemProvider = (TogetherVoteItemProviderImpl) DBHelper
						.getInstance().getProvider(
								ITogetherVoteItemProvider.class);
				for (TogetherVoteInfoImpl info : voteInfoImplList) {
					voteItemProvider.deleteSocietyVoteItems(info.getVoteid());
				}
				voteItemProvider.updateSocietyVoteItem(voteItemInfoImplList);
			}
		}
	}

}
