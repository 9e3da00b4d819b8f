/*
 * Stores enterprise-demand vote data carried by incoming vote packets. processPacket takes the
 * first item of a matching packet and converts each vote and its options into database models. It
 * then saves them through two providers. Votes are saved first. Then, for every vote in the
 * packet, its stored options are deleted by vote id, and all options from the packet are written
 * in one batch, so stored options are replaced rather than merged.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorpNeedVoteInfoImpl;
import com.cms.db.model.CorpNeedVoteItemInfoImpl;
import com.cms.db.provider.CorpNeedVoteItemProviderImpl;
import com.cms.db.provider.CorpNeedVoteProviderImpl;
import com.cms.xmpp.packet.CorpNeedVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorpNeedVotePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorpNeedVotePacket) {
			CorpNeedVotePacket typePacket = (CorpNeedVotePacket) packet;
			List<ForumVotesInfo> votesList = typePacket.getItems();
			// A null or empty item list, or a first item with no votes, ends processing without
			// any write.
			if (votesList != null && votesList.size() != 0) {
				List<ForumVoteInfo> voteList = votesList.get(0).getVotes();
				if (voteList != null && voteList.size() != 0) {
					ArrayList<CorpNeedVoteInfoImpl> voteInfoImplList = new ArrayList<CorpNeedVoteInfoImpl>();
					ArrayList<CorpNeedVoteItemInfoImpl> voteItemInfoImplList = new ArrayList<CorpNeedVoteItemInfoImpl>();
					for (ForumVoteInfo societyVoteInfo : voteList) {
						CorpNeedVoteInfoImpl voteInfoImpl = new CorpNeedVoteInfoImpl();
						voteInfoImpl.setCreatetime(societyVoteInfo
								.getCreatetime());
						voteInfoImpl.setCreateuser(societyVoteInfo
								.getCreateuser());
						voteInfoImpl.setEnddate(societyVoteInfo.getEnddate());
						voteInfoImpl.setIsOver(societyVoteInfo.getIsover());
						voteInfoImpl.setIsVoted(societyVoteInfo.getIsvoted());
						voteInfoImpl.setStartdate(societyVoteInfo
								.getStartdate());
						// The cast narrows the thread id to int.
						voteInfoImpl.setThreadid((int) societyVoteInfo
								.getThreadid());
						voteInfoImpl.setUpdatetime(societyVoteInfo
								.getUpdatetime());
						voteInfoImpl.setVoteid(societyVoteInfo.getVoteid());
						voteInfoImpl.setVotenums(societyVoteInfo.getVotenums());
						voteInfoImpl.setVotetitle(societyVoteInfo
								.getVotetitle());
						voteInfoImpl.setVotetype(societyVoteInfo.getVotetype());
						// This flag is copied by direct field access, not through a setter.
						voteInfoImpl.isshowrestart = societyVoteInfo.isshowrestart;
						ArrayList<CorpNeedVoteItemInfoImpl> itemsOfVote = new ArrayList<CorpNeedVoteItemInfoImpl>();
						List<ForumVoteItemInfo> voteItemInfoList = societyVoteInfo
								.getItems();
						for (ForumVoteItemInfo societyVoteItemInfo : voteItemInfoList) {
							CorpNeedVoteItemInfoImpl voteItemInfoImpl = new CorpNeedVoteItemInfoImpl();
							voteItemInfoImpl.setItemid(societyVoteItemInfo
									.getItemid());
							voteItemInfoImpl.setItemtitle(societyVoteItemInfo
									.getItemtitle());
							voteItemInfoImpl.setNums(societyVoteItemInfo
									.getNums());
							voteItemInfoImpl.setVoteid(societyVoteItemInfo
									.getVoteid());
							// Each option goes into the flat batch for the item provider and also
							// into its own vote's list, so the vote model carries its options.
							voteItemInfoImplList.add(voteItemInfoImpl);
							itemsOfVote.add(voteItemInfoImpl);
						}
						voteInfoImpl.setVoteItem(itemsOfVote);
						voteInfoImplList.add(voteInfoImpl);
					}
					if (voteInfoImplList.size() != 0) {
						CorpNeedVoteProviderImpl voteProvider = new CorpNeedVoteProviderImpl();
						voteProvider.updateSocietyVote(voteInfoImplList);
					}
					// Old options are deleted only when the packet holds at least one option; if
					// every vote has an empty option list, the stored options stay. A vote with no
					// options still loses its stored ones when another vote has some. Example:
					// vote 3 with two options and vote 4 with none delete the options of both 3
					// and 4, then insert the two options of 3.
					if (voteItemInfoImplList.size() != 0) {
						CorpNeedVoteItemProviderImpl voteItemProvider = new CorpNeedVoteItemProviderImpl();
						for (CorpNeedVoteInfoImpl info : voteInfoImplList) {
							voteItemProvider.deleteSocietyVoteItems(info.getVoteid());
						}
						voteItemProvider.updateSocietyVoteItem(voteItemInfoImplList);
					}
				}
			}
		}
	}

}
