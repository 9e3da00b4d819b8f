/*
 * Replaces the stored votes and their options with the copies carried in an incoming XMPP vote
 * packet. processPacket takes the vote list of the first item and returns early when the item list
 * or the vote list is null or empty. Each vote is copied into a database model along with its
 * items, and those items are kept both on the vote and in one flat list. Votes are upserted first.
 * Then, for each vote in the packet, its stored items are deleted before the flat item list is
 * inserted.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorporateServiceVoteInfoImpl;
import com.cms.db.model.CorporateServiceVoteItemInfoImpl;
import com.cms.db.provider.CorporateServiceVoteItemProviderImpl;
import com.cms.db.provider.CorporateServiceVoteProviderImpl;
import com.cms.xmpp.packet.CorporateServiceVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorporateServiceVotePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorporateServiceVotePacket) {
		    
			CorporateServiceVotePacket  typePacket=(CorporateServiceVotePacket) packet;
			List<ForumVotesInfo>  votesList=typePacket.getItems();
			if(votesList==null||votesList.size()==0){
				return;
			}
			List<ForumVoteInfo> voteList=votesList.get(0).getVotes();
			if(voteList==null||voteList.size()==0){
				return;
			}
			ArrayList<CorporateServiceVoteInfoImpl> voteInfoImplList=new ArrayList<CorporateServiceVoteInfoImpl>();
			ArrayList<CorporateServiceVoteItemInfoImpl> voteItemInfoImplList=new ArrayList<CorporateServiceVoteItemInfoImpl>();
			
			for(ForumVoteInfo societyVoteInfo:voteList){
				CorporateServiceVoteInfoImpl  voteInfoImpl=new CorporateServiceVoteInfoImpl();
				voteInfoImpl.setCreatetime(societyVoteInfo.getCreatetime());
				voteInfoImpl.setCreateuser(societyVoteInfo.getCreateuser());
				voteInfoImpl.setEnddate(societyVoteInfo.getEnddate());
				voteInfoImpl.setIsOver(societyVoteInfo.getIsover());
				voteInfoImpl.setIsVoted(societyVoteInfo.getIsvoted());
				voteInfoImpl.setStartdate(societyVoteInfo.getStartdate());
				// The packet's thread id is cast to int for the stored model.
				voteInfoImpl.setThreadid((int)societyVoteInfo.getThreadid());
				voteInfoImpl.setUpdatetime(societyVoteInfo.getUpdatetime());
				voteInfoImpl.setVoteid(societyVoteInfo.getVoteid());
				voteInfoImpl.setVotenums(societyVoteInfo.getVotenums());
				voteInfoImpl.setVotetitle(societyVoteInfo.getVotetitle());
				voteInfoImpl.setVotetype(societyVoteInfo.getVotetype());
				// isshowrestart is copied as a public field, without a setter.
				voteInfoImpl.isshowrestart=societyVoteInfo.isshowrestart;
				List<ForumVoteItemInfo> voteItemInfoList=societyVoteInfo.getItems();
				ArrayList<CorporateServiceVoteItemInfoImpl> voteItems = new ArrayList<CorporateServiceVoteItemInfoImpl>();
				// A vote with no items still gets stored, with an empty voteItem list, and adds
				// nothing to the flat list.
				for(ForumVoteItemInfo societyVoteItemInfo:voteItemInfoList){
					CorporateServiceVoteItemInfoImpl voteItemInfoImpl=new CorporateServiceVoteItemInfoImpl();
					voteItemInfoImpl.setItemid(societyVoteItemInfo.getItemid());
					voteItemInfoImpl.setItemtitle(societyVoteItemInfo.getItemtitle());
					voteItemInfoImpl.setNums(societyVoteItemInfo.getNums());
					voteItemInfoImpl.setVoteid(societyVoteItemInfo.getVoteid());
					// Each item goes into both lists: the flat list feeds the batch item write,
					// and the per-vote list is attached to the vote.
					voteItemInfoImplList.add(voteItemInfoImpl);
					voteItems.add(voteItemInfoImpl);
					
				}
				voteInfoImpl.setVoteItem(voteItems);
				voteInfoImplList.add(voteInfoImpl);
				
				
			}
			if(voteInfoImplList.size()!=0){
				CorporateServiceVoteProviderImpl  voteProvider=new CorporateServiceVoteProviderImpl();
				voteProvider.updateSocietyVote(voteInfoImplList);
			}
			// Items are refreshed only when at least one item arrived; if the votes carry no
			// items, the stored items stay as they are.
			if(voteItemInfoImplList.size()!=0){
				CorporateServiceVoteItemProviderImpl  voteItemProvider=new CorporateServiceVoteItemProviderImpl();
				// Deleting by vote id before inserting removes options that are no longer sent.
				// For example, vote 3 stored with items a, b and c and arriving with a and b ends
				// up with only a and b.
				for(CorporateServiceVoteInfoImpl info:voteInfoImplList){
					voteItemProvider.deleteSocietyVoteItems(info.getVoteid());
				}
				voteItemProvider.updateSocietyVoteItem(voteItemInfoImplList);
			}
		}

	}
	
	
	

}
