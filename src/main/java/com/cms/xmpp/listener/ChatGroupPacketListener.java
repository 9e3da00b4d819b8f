/*
 * Syncs chat groups from a ChatGroupPacket into the local database for the signed-in user. Each
 * group entry is converted to a row and sorted into a batch to delete or a batch to update, and
 * its member ids become membership rows. Ids listed as removed members become rows flagged deleted
 * = 1. The batches are written only after the whole list has been read: group deletions first,
 * then group updates, then current members, then removed members.
 */
package com.cms.xmpp.listener;

import android.text.TextUtils;

import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.model.ChatGroupUserInfoImpl;
import com.cms.db.provider.ChatGroupProviderImpl;
import com.cms.db.provider.ChatGroupUsersProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatGroupPacket;
import com.cms.xmpp.packet.model.ChatGroupInfo;
import com.cms.xmpp.packet.model.ChatGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ChatGroupPacketListener implements PacketListener {
	
	@Override
	public void processPacket(Packet packet) {
		
		if (packet instanceof ChatGroupPacket) {
			saveGroup((ChatGroupPacket) packet);
		}
	}
	
	/**
	 * Nothing is written when the packet has no items or its first item holds no groups; the
	 * providers are only called once at least one group entry exists.
	 */
	protected void saveGroup(ChatGroupPacket groupPacket)
	{
		ChatGroupProviderImpl groupProvider = new ChatGroupProviderImpl();
		
		// Only the first item is read, and it must be a ChatGroupsInfo or reading it throws
		// ClassCastException.
		if(groupPacket.getItemCount()>0){
			ChatGroupsInfo groups = groupPacket.getItems().get(0);
			
			List<ChatGroupInfo> gs = groups.getChatGroupInfos();
			
			if(gs.size()>0){
				
				ChatGroupUsersProviderImpl groupUsersProvider = new ChatGroupUsersProviderImpl();
				
				XmppManager xm = XmppManager.getInstance();
				
				// The signed-in user's id, compared below with each removed member id to detect
				// that this user left the group.
				int iUserId = xm.getUserId();
				
				List<ChatGroupUserInfoImpl> delGroupUserList = new ArrayList<ChatGroupUserInfoImpl>();
				
				List<ChatGroupInfoImpl> deletedGroupList = new ArrayList<ChatGroupInfoImpl>(); 
				
				List<ChatGroupInfoImpl> groupList = new ArrayList<ChatGroupInfoImpl>();
				
				List<ChatGroupUserInfoImpl> groupusers = new ArrayList<ChatGroupUserInfoImpl>();
				
				// Each entry produces exactly one ChatGroupInfoImpl, gi, which lands in groupList
				// or deletedGroupList, never both, because the move below only happens when the
				// removal from groupList succeeds.
				for(ChatGroupInfo entry : gs){
					
					ChatGroupInfoImpl gi = convertTo(entry);
					
					String groupUserIdsDeleted;
					
					// Groups flagged 1 are not split into members at all; their removed-member
					// list is still recorded below.
					if(entry.getIsDeleted() == 1){
						deletedGroupList.add(gi);
					}else{
						List<ChatGroupUserInfoImpl> users = getGroupUsers(entry.getGroupId(), entry.getGroupUserIds());
						
						// a group without members is treated as deleted
						if(users.size() == 0){
							deletedGroupList.add(gi);
						}else{
							groupusers.addAll(users);
							
							groupList.add(gi);
						}
					}
					
					// The removed-member list is processed for every entry, deleted or not, so
					// members leaving a deleted group are still recorded.
					groupUserIdsDeleted = entry.getGroupUserIdsDeleted();
					
					if(!TextUtils.isEmpty(groupUserIdsDeleted)){
						String[] uids = groupUserIdsDeleted.split(",");
						
						// Each comma-separated id becomes a membership row flagged deleted = 1,
						// e.g. "5,8" for group 3 gives rows (3,5,1) and (3,8,1).
						for (String uid : uids) {
							int userId = Integer.parseInt(uid);
							
							delGroupUserList.add(convertTo(entry.getGroupId(), userId, 1));
							
							// the current user was removed from this group
							if(userId == iUserId)
							{
								// The group is moved to the deletion batch so the later save does not keep it.
								if(groupList.remove(gi)){
									deletedGroupList.add(gi);
								}
							}
						}
					}
				}
				
				// Deletions go first, and removed-member rows are written last with deleted = 1,
				// so a row for a user who left is stored after the current-member rows for the
				// same group.
				groupProvider.deleteGroups(deletedGroupList);
				
				groupProvider.updateGroups(groupList);
				
				groupUsersProvider.updateGroupUsers(groupusers);
				
				groupUsersProvider.updateGroupUsers(delGroupUserList);
			}
		}
	}

	/**
	 * isDeleted is not copied, because the caller has already used it to choose the batch.
	 */
	private ChatGroupInfoImpl convertTo(ChatGroupInfo from){
		ChatGroupInfoImpl to =  new ChatGroupInfoImpl();
		to.setGroupId(from.getGroupId());
		to.setGroupName(from.getGroupName());
		to.setCreateUserId(from.getCreateUserId());
		to.setCreateTime(from.getCreateTime());
		to.setUpdateTime(from.getUpdateTime());
		to.setGroupAvator(from.getGroupAvator());
		to.setUserCount(from.getUserCount());
		to.setGroupUserIds(from.getGroupUserIds());
		return to;
	}

	private ChatGroupUserInfoImpl convertTo(int groupId, int userId, int deleted) {
		
		ChatGroupUserInfoImpl groupUser = new ChatGroupUserInfoImpl();
		groupUser.setGroupId(groupId);
		groupUser.setUserid(userId);
		groupUser.setDeleted(deleted);
		return groupUser;
	}
	
	/**
	 * Splits a comma-separated id list into member rows for groupId and skips empty tokens, so
	 * "5,,7" gives users 5 and 7. A null or empty string yields an empty list, which saveGroup
	 * treats as a deleted group.
	 */
	private List<ChatGroupUserInfoImpl> getGroupUsers(int groupId, String userids) {
		List<ChatGroupUserInfoImpl> users = new ArrayList<ChatGroupUserInfoImpl>();
		
		if(userids != null && userids.length()>0)
		{
			String[] ids = userids.split(",");
			for (int i = 0; i < ids.length; i++) {
				String id = ids[i];
				if(id !=null && !"".equals(id))
				{
					ChatGroupUserInfoImpl u = new ChatGroupUserInfoImpl();
					u.setUserid(Integer.parseInt(id));
					u.setGroupId(groupId);
					users.add(u);
				}
			}
		}
		
		return users;
	}
}
