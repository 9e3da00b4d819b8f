/*
 * Syncs forum sections from a TogetherSectionPacket into the local section store. The first item's
 * section list is split by isDel. Sections flagged 1 give their forum id to a delete list, and the
 * rest become TogetherSectionImpl objects for updateForumSections. The collected ids go to
 * deleteForumSection after the updates.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITogetherSectionProvider;
import com.cms.db.model.TogetherSectionImpl;
import com.cms.xmpp.packet.TogetherSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TogetherSectionPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TogetherSectionPacket) {
			saveSections((TogetherSectionPacket)packet);
		}
	}
	
	private void saveSections(TogetherSectionPacket packet) {
		// Items beyond the first are ignored, and an empty section list leads to no provider call.
		if (packet.getItemCount() > 0) {
			ForumSectionsInfo sectionsInfo = packet.getItems().get(0);
			List<ForumSectionInfo> gs = sectionsInfo.getForumSectionInfos();
			if (gs.size() > 0) {
				List<TogetherSectionImpl> sectionList = new ArrayList<TogetherSectionImpl>();
				List<Integer> delIds = new ArrayList<Integer>();

				for (ForumSectionInfo entry : gs) {
					// Sections are keyed by forum id for deletion, the same id convertTo copies
					// into stored sections.
					if (entry.getIsDel() == 1) {
						delIds.add(entry.getForumId());
					} else {
						sectionList.add(convertTo(entry));
					}
				}
				ITogetherSectionProvider sectionProvider = DBHelper
						.getInstance().getProvider(ITogetherSectionProvider.class);
				if(sectionList.size() > 0){
					sectionProvider.updateForumSections(sectionList);
				}
				if(delIds.size() > 0){
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumSection(delGroupIds);
				}
			}
		}
	}

	/**
	 * Copies all thirteen shown fields one to one, including post, thread and today counts,
	 * moderators and the group id.
	 */
	private TogetherSectionImpl convertTo(ForumSectionInfo from){
		TogetherSectionImpl to = new TogetherSectionImpl();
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
	 * Turns the boxed forum ids into an int array in the same order for the delete call.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}

}
