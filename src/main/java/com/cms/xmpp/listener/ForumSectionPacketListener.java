/*
 * Receives forum section packets and mirrors their sections into the local database. saveSections
 * reads the sections of the packet's first item and splits them into rows to update and ids to
 * delete. It then issues at most one batch update and one batch delete through the section
 * provider. A packet with no items, or an empty section list, writes nothing.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumSectionProvider;
import com.cms.db.model.ForumSectionImpl;
import com.cms.xmpp.packet.ForumSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ForumSectionPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof ForumSectionPacket){
			saveSections((ForumSectionPacket) packet);
		}
	}
	
	private void saveSections(ForumSectionPacket packet) {
		if(packet.getItemCount() > 0) {
			// Only the first item is read, and any further items in the packet are skipped; a
			// non-empty packet with a null section list would throw NullPointerException at the
			// size check.
			ForumSectionsInfo sectionsInfo = packet.getItems().get(0);
			List<ForumSectionInfo> gs = sectionsInfo.getForumSectionInfos();
			if(gs.size() > 0) {
				List<ForumSectionImpl> sectionList = new ArrayList<ForumSectionImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				for(ForumSectionInfo entry : gs) {
					// Only an isDel equal to 1 deletes, and such a section is not also updated.
					// Example: sections 2 (isDel 1) and 4 (isDel 0) update section 4 and pass {2}
					// to deleteForumSection.
					if(entry.getIsDel() == 1) {
						delIds.add(entry.getForumId());
					} else {
						sectionList.add(convertTo(entry));
					}
					
				}
				IForumSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSectionProvider.class);
				if(sectionList.size() > 0) {
					sectionProvider.updateForumSections(sectionList);
				}
				if(delIds.size() > 0) {
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumSection(delGroupIds);
				}
			}
		}
	}
	
	private ForumSectionImpl convertTo(ForumSectionInfo from) {
		ForumSectionImpl to = new ForumSectionImpl();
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
		return to;
	}
	
	/**
	 * Keeps list order while unboxing, and a null element throws NullPointerException.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for(int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
