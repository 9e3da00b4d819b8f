/*
 * Receives contact group packets and replaces the stored groups and their member rows. saveGroup
 * acts only when the first item's isRead value is above zero. It converts every group and flattens
 * each group's friends into rows keyed by the group owner's user id. It then updates the groups,
 * deletes the friend rows for those group ids and inserts the new friend rows.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IGroupFriendProvider;
import com.cms.db.IGroupProvider;
import com.cms.db.model.GroupFriendImpl;
import com.cms.db.model.GroupInfoImpl;
import com.cms.xmpp.packet.GroupPacket;
import com.cms.xmpp.packet.model.GroupFriendInfo;
import com.cms.xmpp.packet.model.GroupInfo;
import com.cms.xmpp.packet.model.GroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class GroupPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof GroupPacket){
			saveGroup((GroupPacket) packet);
		}
	}
	
	protected void saveGroup(GroupPacket groupPacket) {
		if(groupPacket.getItemCount() > 0) {
			GroupsInfo groups = groupPacket.getItems().get(0);
			// An isRead of 0 or below skips the packet entirely.
			if(groups.getIsRead() > 0){
				List<GroupInfo> gs = groups.getGroups();
				if(gs.size() > 0) {
					List<GroupInfoImpl> groupList = new ArrayList<GroupInfoImpl>();
					List<GroupFriendImpl> friendList = new ArrayList<GroupFriendImpl>();
					List<Integer> addIds = new ArrayList<Integer>();
					for(GroupInfo entry : gs) {
						// Every group id is collected whatever its isDel value, so friend rows are
						// cleared for every received group.
						addIds.add(entry.getGroupId());
						groupList.add(convertTo(entry));
						List<GroupFriendInfo> fs = entry.getFriends();
						if(fs.size() > 0) {
							for(GroupFriendInfo f : fs) {
								// In each friend row the userId is the group's owner and the
								// friendId is the member's own user id, while the group id comes
								// from the member record rather than from the group.
								friendList.add(convertTo(entry.getUserId(), f));
							}
						}
					}
					int[] addGroupIds = convertTo(addIds);
					IGroupProvider groupProvider = DBHelper.getInstance().getProvider(IGroupProvider.class);
					IGroupFriendProvider friendProvider = DBHelper.getInstance().getProvider(IGroupFriendProvider.class);
					
					if(groupList.size() > 0) {
						groupProvider.updateGroups(groupList);
						// deleteFriends is called with the received group ids before addFriends,
						// so old member rows for those groups are cleared before the packet's rows
						// go in. Example: group 3 with members 8 and 9 loses its old rows, then
						// gains rows for 8 and 9.
						friendProvider.deleteFriends(addGroupIds);
						friendProvider.addFriends(friendList);
					}
				}
			}
		}
	}
	
	private GroupInfoImpl convertTo(GroupInfo from) {
		GroupInfoImpl to = new GroupInfoImpl();
		to.setGroupId(from.getGroupId());
		to.setGroupName(from.getGroupName());
		to.setIsDel(from.getIsDel());
		to.setSort(from.getSort());
		to.setUpdateTime(from.getUpdateTime());
		to.setUserId(from.getUserId());
		return to;
	}
	
	private GroupFriendImpl convertTo(int userId, GroupFriendInfo from) {
		GroupFriendImpl to = new GroupFriendImpl();
		to.setGroupId(from.getGroupId());
		to.setUserId(userId);
		to.setFriendId(from.getUserId());
		return to;
	}
	
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for(int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
