/*
 * Syncs forum groups from a TogetherGroupPacket into the local group store. saveGroup reads the
 * first item's group list. Groups whose isDel is 1 go to deleteGroups by id, and every other
 * group, converted to TogetherGroupImpl, goes to updateGroups, with updates issued before
 * deletions.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITogetherGroupProvider;
import com.cms.db.model.TogetherGroupImpl;
import com.cms.xmpp.packet.TogetherGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TogetherGroupPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TogetherGroupPacket) {
			this.saveGroup((TogetherGroupPacket) packet);
		}
	}

	/**
	 * Protected rather than private, so a subclass can call or override it. An empty item list or
	 * an empty group list means no provider calls at all.
	 */
	protected void saveGroup(TogetherGroupPacket groupPacket) {
		if (groupPacket.getItemCount() > 0) {
			ForumGroupsInfo groups = groupPacket.getItems().get(0);
			List<ForumGroupInfo> gs = groups.getGroupInfos();
			if (gs.size() > 0) {
				List<TogetherGroupImpl> groupList = new ArrayList<TogetherGroupImpl>();
				List<Integer> delIds = new ArrayList<Integer>();

				for (ForumGroupInfo entry : gs) {
					// Only isDel equal to 1 removes a group; for such entries only the group id is
					// kept, so their other fields are not read.
					if (entry.getIsDel() == 1) {
						delIds.add(entry.getGroupId());
					} else {
						groupList.add(convertTo(entry));
					}
				}
				ITogetherGroupProvider groupProvider = DBHelper
						.getInstance().getProvider(ITogetherGroupProvider.class);
				if(groupList.size() > 0){
					groupProvider.updateGroups(groupList);
				}
				if(delIds.size() > 0){
					int[] delGroupIds = convertTo(delIds);
					groupProvider.deleteGroups(delGroupIds);
				}
			}
		}
	}
	
	private TogetherGroupImpl convertTo(ForumGroupInfo from){
		TogetherGroupImpl to = new TogetherGroupImpl();
		to.setGroupId(from.getGroupId());
		to.setGroupName(from.getGroupName());
		to.setIsdel(from.getIsDel());
		to.setSort(from.getSort());
		to.setUpdatetime(from.getUpdateTime());
		return to;
	}
	/**
	 * Copies the boxed ids into an int array in list order, e.g. [4, 9] becomes {4, 9}.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}

}
