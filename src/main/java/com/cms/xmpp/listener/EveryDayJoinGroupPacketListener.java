/*
 * Syncs forum groups from an everyday-join group packet. saveGroup reads only the first item's
 * group list and separates the entries flagged as deleted. It updates the rest and then deletes
 * the flagged ids through the same provider. The convertTo overloads build a group record and turn
 * the id list into an int array.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinGroupProvider;
import com.cms.db.model.EveryDayJoinGroupImpl;
import com.cms.xmpp.packet.EveryDayJoinGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 论坛板块
 */
public class EveryDayJoinGroupPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {

		if (packet instanceof EveryDayJoinGroupPacket) {
			saveGroup((EveryDayJoinGroupPacket) packet);
		}
	}

	/**
	 * 保存群组到数据库中
	 * 
	 * @param groupPacket
	 */
	protected void saveGroup(EveryDayJoinGroupPacket groupPacket) {

		// Nothing is fetched or written when the packet has no items or its first list is empty.
		if (groupPacket.getItemCount() > 0) {
			ForumGroupsInfo groups = groupPacket
					.getItems().get(0);
			List<ForumGroupInfo> gs = groups.getGroupInfos();
			if(gs.size()>0){
				List<EveryDayJoinGroupImpl> groupList = new ArrayList<EveryDayJoinGroupImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for(ForumGroupInfo entry:gs){
					// A flag of exactly 1 marks deletion. Groups with flags 0 and 2 are both
					// updated, and only the flagged group's id goes to deleteGroups.
					if(entry.getIsDel()==1){
						delIds.add(entry.getGroupId());
						continue;
					}
					groupList.add(convertTo(entry));
				}
				IEveryDayJoinGroupProvider groupProvider = DBHelper.getInstance().getProvider(IEveryDayJoinGroupProvider.class);
				
				// Updates run before deletes, and either call is skipped when its list is empty.
				if (groupList.size() > 0)
					groupProvider.updateGroups(groupList);
				if(delIds.size()>0){
					int[] delGroupIds = convertTo(delIds);
					groupProvider.deleteGroups(delGroupIds);
				}
			}
		}
	}
 
	/**
	 * Copies five fields. The stored isdel value is never 1 here, because flagged groups are
	 * diverted earlier.
	 */
	private EveryDayJoinGroupImpl convertTo(ForumGroupInfo from){
		EveryDayJoinGroupImpl to = new EveryDayJoinGroupImpl();
		to.setGroupId(from.getGroupId());
		to.setGroupName(from.getGroupName());
		to.setIsdel(from.getIsDel());
		to.setSort(from.getSort());
		to.setUpdatetime(from.getUpdateTime());
		return to;
	}
	
    /**
     * Copies the ids, in list order, into an int array of equal size, unboxing each one.
     */
    private int[] convertTo(List<Integer> from){
    	int[] to = new int[from.size()];
    	for(int i=0;i<from.size();i++){
    		to[i] = from.get(i);
    	}
        return to;
    }
}
