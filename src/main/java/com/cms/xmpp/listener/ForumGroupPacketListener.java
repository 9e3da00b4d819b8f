/*
 * Syncs forum groups from a server packet into the local group table. saveGroup reads the first
 * item of the packet and writes every group whose delete flag is not 1 in one batch. It then
 * deletes the groups flagged 1 by id.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumGroupProvider;
import com.cms.db.model.ForumGroupImpl;
import com.cms.xmpp.packet.ForumGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 论坛分组更新Packet 监听
 *
 */
public class ForumGroupPacketListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof ForumGroupPacket){
			ForumGroupPacket groupPacket = (ForumGroupPacket) packet;
			saveGroup(groupPacket);
		}
	}
	
	/**
	 * Protected, so a subclass can replace the save step while keeping the type check in
	 * processPacket.
	 */
	protected void saveGroup(ForumGroupPacket groupPacket){
		if(groupPacket.getItemCount() > 0){
			ForumGroupsInfo groups = groupPacket.getItems().get(0);
			List<ForumGroupInfo> gs = groups.getGroupInfos();
			// Nothing is written or deleted when the first item holds no groups, and items after
			// the first are never read.
			if(gs.size() <= 0) return;
			List<ForumGroupImpl> groupList = new ArrayList<ForumGroupImpl>();
			List<Integer> delIds = new ArrayList<Integer>();
			for (ForumGroupInfo entry : gs) {
				if(entry.getIsDel()==1){
					delIds.add(entry.getGroupId());
				}else{
					groupList.add(convertTo(entry));
				}
			}
			
			IForumGroupProvider groupProvider = DBHelper.getInstance().getProvider(IForumGroupProvider.class);
			if(groupList.size()>0){
				groupProvider.updateGroups(groupList);
			}
			if(delIds.size()>0){
				int[] delGroupIds = convertTo(delIds);
				groupProvider.deleteGroups(delGroupIds);
			}
		}
	}
	
	private ForumGroupImpl convertTo(ForumGroupInfo from){
		ForumGroupImpl to = new ForumGroupImpl();
		to.setGroupId(from.getGroupId());
		to.setGroupName(from.getGroupName());
		to.setIsdel(from.getIsDel());
		to.setSort(from.getSort());
		to.setUpdatetime(from.getUpdateTime());
		return to;
	}
	
	/**
	 * Copies the boxed ids into an int array, in list order, for deleteGroups.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}
}
