/*
 * Syncs meetings and their participants from an incoming packet into local storage. The first item
 * is walked entry by entry. Each meeting with a positive conference id is copied, its stored
 * participants are deleted at once, and its listed participants are collected under that id. When
 * the pull type is "down" and at least one meeting was collected, all stored meetings are deleted
 * first. The meetings are then updated, followed by the participants.
 */
package com.cms.xmpp.listener;

import com.cms.db.IMeetingProvider;
import com.cms.db.IMeetingUserProvider;
import com.cms.db.model.MeetingInfoImpl;
import com.cms.db.model.MeetingUserInfoImpl;
import com.cms.db.provider.MeetingProviderImpl;
import com.cms.db.provider.MeetingUserProviderImpl;
import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;
import com.cms.xmpp.packet.model.MeetingUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class MeetingPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof MeetingPacket){
			saveRequest((MeetingPacket)packet);
		}
	}
	
	protected void saveRequest(MeetingPacket requestPacket)
	{
		if (requestPacket.getItemCount() > 0) {
			MeetingListInfo requests = requestPacket.getItems().get(0);
			IMeetingUserProvider requestUserProvider = new MeetingUserProviderImpl();
			
			List<MeetingInfoImpl> requestInfos = new ArrayList<MeetingInfoImpl>();
			List<MeetingUserInfoImpl> requestUsers = new ArrayList<MeetingUserInfoImpl>();
			for(MeetingDetilInfo entry : requests.getmDetilInfos()){
				// Null entries and entries whose conference id is zero or negative are skipped,
				// together with their participants.
				if(entry!=null && entry.getConferenceid()>0)
				{
					requestInfos.add(convertTo(entry));
					// This delete runs during the loop, before any update. A meeting sent with an
					// empty participant list therefore ends up with no stored participants.
					requestUserProvider.deleteAllMeetingUser(entry.getConferenceid());
					
					// getMeetingusers must not return null, since size is called on it directly.
					if(entry.getMeetingusers().size()>0)
					{
						for(MeetingUserInfo ru : entry.getMeetingusers()){
							requestUsers.add(convertTo(ru,entry.getConferenceid()));						
						}	
					}
				}
			}
			IMeetingProvider requestProvider = new MeetingProviderImpl();
			String pullType =  requests.getPulltype();
			// "down" means full replacement. Example: if meetings 1, 2 and 3 are stored and a down
			// packet carries 2 and 5, deleteAll runs and then 2 and 5 are saved. A down packet
			// with no valid meetings leaves storage as it is. Any other pull type, including null,
			// only updates the listed meetings.
			if(pullType!=null && pullType.equals("down") && requestInfos.size()>0)
			{
				requestProvider.deleteAll();
			}
			requestProvider.updateMeetings(requestInfos);
			requestUserProvider.updateMeetingUsers(requestUsers);
		}
	}
	
	public MeetingInfoImpl convertTo(MeetingDetilInfo from) {
		MeetingInfoImpl to = new MeetingInfoImpl();
		to.setConferenceid(from.getConferenceid());
		to.setRootid(from.getRootid());
		to.setTitle(from.getTitle());
		to.setAttachmentids(from.getAttachmentids());
		to.setState(from.getState());
		to.setType(from.getType());
		to.setClient(from.getClient());
		to.setStartdate(from.getStartdate());
		to.setFinishdate(from.getFinishdate());
		to.setUpdatetime(from.getUpdatetime());
		to.setMinutesattids(from.getMinutesattids());
		to.setFormatidstr(from.getFormatidstr());
		to.setCompereuserid(from.getCompereuserid());
		to.setJoinuserid(from.getJoinuserid());
		to.setIscheckin(from.getIscheckin());
		to.setCurroleid(from.getCurroleid());
		
		to.setContent(from.getContent());
		to.setMinutescontent(from.getMinutescontent());
		return to;
	}
	
	/**
	 * The conference id comes from the parent meeting passed in, not from the participant object.
	 */
	public MeetingUserInfoImpl convertTo(MeetingUserInfo from,long requestId){
		MeetingUserInfoImpl to = new MeetingUserInfoImpl();
		to.setConferenceid(requestId);
		to.setUserid(from.getUserid());
		to.setUserroleid(from.getUserroleid());
		to.setIscheckin(from.getIscheckin());
		to.setChecktime(from.getChecktime());
		to.setSort(from.getSort());
		return to;
	}

}
