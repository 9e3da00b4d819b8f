/*
 * Syncs groups from a CorpBaoXiuGroupPacket into local storage. Entries flagged 1 are deleted by
 * group id, and all others are converted and upserted. The two batches are built in one pass and
 * written afterwards, updates before deletes, each only when non-empty.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorpBaoXiuGroupImpl;
import com.cms.db.provider.CorpBaoXiuGroupProviderImpl;
import com.cms.xmpp.packet.CorpBaoXiuGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorpBaoXiuGroupPacketListener implements PacketListener {
	
	@Override
	public void processPacket(Packet packet) {
		
		if (packet instanceof CorpBaoXiuGroupPacket) {
			saveGroup((CorpBaoXiuGroupPacket) packet);
		}
	}
	
	/**
	 * Nothing is written when the packet has no items or the first item holds no groups.
	 */
	protected void saveGroup(CorpBaoXiuGroupPacket groupPacket)
	{
		if(groupPacket.getItemCount()>0){
			// Only the first item is read, and it must be a ForumGroupsInfo or reading it throws
			// ClassCastException.
			ForumGroupsInfo groups = groupPacket.getItems().get(0);
			
			List<ForumGroupInfo> gs = groups.getGroupInfos();
			
			if(gs.size()>0){
				
				List<CorpBaoXiuGroupImpl> groupList = new ArrayList<CorpBaoXiuGroupImpl>();
				List<Integer> delIds =new ArrayList<Integer>();
				for(ForumGroupInfo entry : gs){
					
					// Only 1 marks deletion; other values keep the group.
					if(entry.getIsDel() == 1){
						delIds.add(entry.getGroupId());
					}else{
						groupList.add(convertTo(entry));
					}
				}
				
				// The provider is created only once there is at least one entry to write.
				CorpBaoXiuGroupProviderImpl groupProvider = new CorpBaoXiuGroupProviderImpl();
				
				if(groupList.size() > 0)
					groupProvider.updateGroups(groupList);
				
				if(delIds.size() > 0){
					int[] delGroupIds = convertTo(delIds);
					groupProvider.deleteGroups(delGroupIds);
				}
			}
		}
	}

	/**
	 * Maps id, name, flag, sort order and update time; the flag copied here is never 1 on this
	 * path.
	 */
	private CorpBaoXiuGroupImpl convertTo(ForumGroupInfo from){
		CorpBaoXiuGroupImpl to =  new CorpBaoXiuGroupImpl();
		to.setGroupId(from.getGroupId());
		to.setGroupName(from.getGroupName());
		to.setIsdel(from.getIsDel());
		to.setSort(from.getSort());
		to.setUpdatetime(from.getUpdateTime());
		return to;
	}

	/**
	 * Unboxes ids for deleteGroups, keeping list order, e.g. [2, 5] becomes {2, 5}.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
