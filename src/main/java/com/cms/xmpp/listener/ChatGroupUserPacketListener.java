/*
 * Replaces the stored member list of a chat group with the members carried by a
 * ChatGroupUsersPacket. The profile of every listed member (avatar, id, sex, name) is first
 * upserted into the user table. The group's existing member rows are then cleared and the new ones
 * written.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.ChatGroupUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ChatGroupUsersProviderImpl;
import com.cms.xmpp.packet.ChatGroupUsersPacket;
import com.cms.xmpp.packet.model.ChatGroupUserInfo;
import com.cms.xmpp.packet.model.ChatGroupUsersInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ChatGroupUserPacketListener implements PacketListener {
	
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof ChatGroupUsersPacket) {
			saveGroup((ChatGroupUsersPacket) packet);
		}
	}
	
	protected void saveGroup(ChatGroupUsersPacket groupPacket) {
		
		if(groupPacket.getItemCount() > 0){
			
			ChatGroupUsersInfo groups = groupPacket.getItems().get(0);
			
			List<ChatGroupUserInfo> gs = groups.getChatGroupInfos();
			
			// Profiles are written for every entry before the membership check below, and
			// updateUsers is called even when the list is empty.
			IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			for (ChatGroupUserInfo cgui : gs) {
				UserInfoImpl uii = new UserInfoImpl();
				uii.setAvatar(cgui.getAvatar());
				uii.setUserId(cgui.getUserId());
				uii.setSex(cgui.getSex());
				uii.setUserName(cgui.getUsername());
				listUser.add(uii);
			}
			dbUserProvider.updateUsers(listUser);
			
			if(gs.size()>0){
				// Ends up holding the group id of the last entry, so only that group's old rows
				// are cleared. Entries for other groups are still inserted, without clearing.
				int groupId = 0;
				List<ChatGroupUserInfoImpl> groupusers = new ArrayList<ChatGroupUserInfoImpl>();
				
				for(ChatGroupUserInfo entry : gs){
					
					ChatGroupUserInfoImpl gi = convertTo(entry);
					
					groupId = gi.getGroupId();
					
					groupusers.add(gi);
				}
				
				ChatGroupUsersProviderImpl groupProvider = new ChatGroupUsersProviderImpl();
				
				// The delete runs before the insert so that the stored members match the packet
				// exactly and members no longer listed are dropped.
				groupProvider.deleteGroupUsers(groupId);
				
				groupProvider.updateGroupUsers(groupusers);
			}
		}
		
	}

	private ChatGroupUserInfoImpl convertTo(ChatGroupUserInfo from){
		ChatGroupUserInfoImpl to =  new ChatGroupUserInfoImpl();
		to.setGroupId(from.getGroupid());
		to.setUserid(from.getUserId());
		return to;
	}
}
