/*
 * Receives vote broadcast packets and stores their votes and vote options locally. processPacket
 * reads the votes of the first entry in the packet and copies each vote and its options into
 * database models. It then writes the votes through one provider and replaces the stored options
 * through another. Options are gathered twice: once per vote, to attach to that vote's model, and
 * once in a single flat list used for the batch write.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorpBaoXiuVoteInfoImpl;
import com.cms.db.model.CorpBaoXiuVoteItemInfoImpl;
import com.cms.db.provider.CorpBaoXiuVoteItemProviderImpl;
import com.cms.db.provider.CorpBaoXiuVoteProviderImpl;
import com.cms.xmpp.packet.CorpBaoXiuVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/** 企业表决广播 */
public class CorpBaoXiuVotePacketListener implements PacketListener {
	
	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof CorpBaoXiuVotePacket) {
			CorpBaoXiuVotePacket typePacket = (CorpBaoXiuVotePacket)packet;
			List<ForumVotesInfo> votesList = typePacket.getItems();
			// Only the first entry of the item list is read. Any further entries in the packet are
			// ignored.
			if(votesList != null && votesList.size() != 0) {
				List<ForumVoteInfo> voteList = votesList.get(0).getVotes();
				if(voteList != null && voteList.size() != 0){
					ArrayList<CorpBaoXiuVoteInfoImpl> voteInfoImplList = new ArrayList<CorpBaoXiuVoteInfoImpl>();
					ArrayList<CorpBaoXiuVoteItemInfoImpl> voteItemInfoImplList = new ArrayList<CorpBaoXiuVoteItemInfoImpl>();
					for(ForumVoteInfo societyVoteInfo:voteList){
						CorpBaoXiuVoteInfoImpl voteInfoImpl = new CorpBaoXiuVoteInfoImpl();
						voteInfoImpl.setCreatetime(societyVoteInfo.getCreatetime());
						voteInfoImpl.setCreateuser(societyVoteInfo.getCreateuser());
						voteInfoImpl.setEnddate(societyVoteInfo.getEnddate());
						voteInfoImpl.setIsOver(societyVoteInfo.getIsover());
						voteInfoImpl.setIsVoted(societyVoteInfo.getIsvoted());
						voteInfoImpl.setStartdate(societyVoteInfo.getStartdate());
						// The thread id is cast to int here before it is passed to the model
						// setter.
						voteInfoImpl.setThreadid((int)societyVoteInfo.getThreadid());
						voteInfoImpl.setUpdatetime(societyVoteInfo.getUpdatetime());
						voteInfoImpl.setVoteid(societyVoteInfo.getVoteid());
						voteInfoImpl.setVotenums(societyVoteInfo.getVotenums());
						voteInfoImpl.setVotetitle(societyVoteInfo.getVotetitle());
						voteInfoImpl.setVotetype(societyVoteInfo.getVotetype());
						voteInfoImpl.isshowrestart=societyVoteInfo.isshowrestart;
						List<ForumVoteItemInfo>  voteItemInfoList = societyVoteInfo.getItems();
						ArrayList<CorpBaoXiuVoteItemInfoImpl> voteItems = new ArrayList<CorpBaoXiuVoteItemInfoImpl>();
						for(ForumVoteItemInfo societyVoteItemInfo:voteItemInfoList){
							CorpBaoXiuVoteItemInfoImpl voteItemInfoImpl = new CorpBaoXiuVoteItemInfoImpl();
							voteItemInfoImpl.setItemid(societyVoteItemInfo.getItemid());
							voteItemInfoImpl.setItemtitle(societyVoteItemInfo.getItemtitle());
							voteItemInfoImpl.setNums(societyVoteItemInfo.getNums());
							voteItemInfoImpl.setVoteid(societyVoteItemInfo.getVoteid());
							// Each option goes into the flat list for the batch write and also
							// into the per-vote list that is attached to the vote just below.
							voteItemInfoImplList.add(voteItemInfoImpl);
							voteItems.add(voteItemInfoImpl);
						}
						voteInfoImpl.setVoteItem(voteItems);
						voteInfoImplList.add(voteInfoImpl);
					}
					// This list gains one model per received vote, so it is non-empty whenever the
					// loop ran at least once.
					if(voteInfoImplList.size() != 0){
						CorpBaoXiuVoteProviderImpl voteProvider = new CorpBaoXiuVoteProviderImpl();
						voteProvider.updateSocietyVote(voteInfoImplList);
					}
					if(voteItemInfoImplList.size() != 0){
						CorpBaoXiuVoteItemProviderImpl voteItemProvider = new CorpBaoXiuVoteItemProviderImpl();
						//更新(先删除后插入)
						for(CorpBaoXiuVoteInfoImpl info: voteInfoImplList){
							voteItemProvider.deleteSocietyVoteItems(info.getVoteid());
						}
						voteItemProvider.updateSocietyVoteItem(voteItemInfoImplList);
					}
				}
			}
		}
	}
}
