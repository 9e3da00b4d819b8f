/*
 * Syncs enterprise-service categories (groups) from incoming packets into the database. saveGroup
 * reads only the first item. It saves each group not flagged deleted and deletes by id those with
 * isDel 1, both through the same group provider. Because saveGroup is protected, a subclass can
 * call or override it.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorporateServiceGroupImpl;
import com.cms.db.provider.CorporateServiceGroupProviderImpl;
import com.cms.xmpp.packet.CorporateServiceGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupInfo;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorporateServiceGroupPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorporateServiceGroupPacket) {
			saveGroup((CorporateServiceGroupPacket) packet);
		}
	}
	
	/**
	 * 构建企业服务板块分类
	 * @param groupPacket
	 */
	protected void saveGroup(CorporateServiceGroupPacket groupPacket) {
		if (groupPacket.getItemCount() > 0) {
			ForumGroupsInfo groups = groupPacket.getItems().get(0);
			List<ForumGroupInfo> gs = groups.getGroupInfos();
			// An empty group list writes nothing.
			if (gs.size() > 0) {
				List<CorporateServiceGroupImpl> groupList = new ArrayList<CorporateServiceGroupImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for (ForumGroupInfo entry : gs) {
					// Flagged groups go only to the delete batch; for example, groups 1 (isDel 1)
					// and 2 give delete [1] and save [2].
					if (entry.getIsDel() == 1) {
						delIds.add(entry.getGroupId());
						continue;
					}
					groupList.add(convertTo(entry));
				}
				// Saves run before deletes.
				CorporateServiceGroupProviderImpl groupProvider = new CorporateServiceGroupProviderImpl();
				if (groupList.size() > 0) {
					groupProvider.updateGroups(groupList);
				}
				if (delIds.size() > 0) {
					int[] delGroupIds = convertTo(delIds);
					groupProvider.deleteGroups(delGroupIds);
				}
			}
		}
	}
	/**
	 * 将数据数据实体转化CorporateServiceGroupImpl
	 * @param from
	 * @return
	 */
	private CorporateServiceGroupImpl convertTo(ForumGroupInfo from) {
		CorporateServiceGroupImpl to = new CorporateServiceGroupImpl();
		// Copies id, name, delete flag, sort order and update time; the flag that reaches this
		// point is never 1.
		to.setGroupId(from.getGroupId());
		to.setGroupName(from.getGroupName());
		to.setIsdel(from.getIsDel());
		to.setSort(from.getSort());
		to.setUpdatetime(from.getUpdateTime());
		return to;
	}
	/**
	 * 将List<Integer>int型数组
	 * @param from
	 * @return
	 */
	private int[] convertTo(List<Integer> from) {
		// Unboxes in list order; a null id throws NullPointerException.
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
