/*
 * Syncs forum sections from an incoming XMPP packet into the local database. processPacket passes
 * only CorporateServiceSectionPacket instances to saveSections. That method reads the first item
 * and splits its sections into deletions keyed by forum id and upserts. It then writes the upserts
 * before the deletions through one provider.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorporateServiceSectionImpl;
import com.cms.db.provider.CorporateServiceSectionProviderImpl;
import com.cms.xmpp.packet.CorporateServiceSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorproateServiceSectionPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorporateServiceSectionPacket) {
			saveSections((CorporateServiceSectionPacket) packet);
		}
	}

	private void saveSections(CorporateServiceSectionPacket packet) {
		if (packet.getItemCount() > 0) {
			ForumSectionsInfo sectionsInfo = packet.getItems().get(0);
			List<ForumSectionInfo> sectionInfos = sectionsInfo.getForumSectionInfos();
			if (sectionInfos.size() > 0) {
				List<CorporateServiceSectionImpl> sectionList = new ArrayList<CorporateServiceSectionImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for (ForumSectionInfo entry : sectionInfos) {
					// Only an isDel of 1 deletes; any other value stores the section. For example,
					// forum 2 with isDel 1 and forum 3 with isDel 0 give delete ids {2} and one
					// upsert.
					if(entry.getIsDel()==1){
						delIds.add(entry.getForumId());
					}else {
						sectionList.add(convertTo(entry));
					}
				}
				CorporateServiceSectionProviderImpl sectionProvider = new CorporateServiceSectionProviderImpl();
				if (sectionList.size() > 0) {
					sectionProvider.updateForumSections(sectionList);
				}
				if (delIds.size() > 0) {
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumSection(delGroupIds);
				}
			}
		}
	}

	/**
	 * Copies section fields one to one; the moderator names come from getForummoderatornames.
	 */
	private CorporateServiceSectionImpl convertTo(ForumSectionInfo from) {
		CorporateServiceSectionImpl to = new CorporateServiceSectionImpl();
		to.setAllPostNum(from.getAllPostNum());
		to.setAllThreadNum(from.getAllThreadNum());
		to.setForumDescription(from.getForumDescription());
		to.setForumId(from.getForumId());
		to.setForumModerators(from.getForumModerators());
		to.setForumModeratorNames(from.getForummoderatornames());
		to.setForumName(from.getForumName());
		to.setForumPic(from.getForumPic());
		to.setGroupId(from.getGroupId());
		to.setIsDel(from.getIsDel());
		to.setSort(from.getSort());
		to.setTodayNum(from.getTodayNum());
		to.setUpdateTime(from.getUpdateTime());
		to.setForumModeratorNames(from.getForummoderatornames());
		return to;
	}

	/**
	 * Unboxes forum ids into the int array that deleteForumSection takes.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
