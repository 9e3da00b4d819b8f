/*
 * Syncs forum sections from an EveryDayJoinSectionPacket into local storage. processPacket checks
 * the packet type, and saveSections splits the first item's sections into those to upsert and
 * those to delete. The provider from DBHelper then applies both batches, updates first.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinSectionProvider;
import com.cms.db.model.EveryDayJoinSectionImpl;
import com.cms.xmpp.packet.EveryDayJoinSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class EveryDayJoinSectionPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof EveryDayJoinSectionPacket){
			saveSections((EveryDayJoinSectionPacket)packet);
		}

	}

	private void saveSections(EveryDayJoinSectionPacket packet){
		if(packet.getItemCount()>0){
			ForumSectionsInfo sectionsInfo = packet.getItems().get(0);
			List<ForumSectionInfo> gs = sectionsInfo.getForumSectionInfos();
			if(gs.size()>0){
				List<EveryDayJoinSectionImpl> sectionList = new ArrayList<EveryDayJoinSectionImpl>();
				List<Integer> delIds = new ArrayList<>();
				for (ForumSectionInfo entry : gs) {
					// An isDel of 1 marks a section for deletion by forum id; any other value is
					// converted and upserted. For entries with forum ids 3 (isDel 1) and 5 (isDel
					// 0), section 5 is updated and {3} is passed to deleteForumSection.
					if(entry.getIsDel()==1){
						delIds.add(entry.getForumId());
					}else{
						sectionList.add(convertTo(entry));
					}
				}
				IEveryDayJoinSectionProvider sectionProvider = DBHelper.getInstance().getProvider(IEveryDayJoinSectionProvider.class);
				if(sectionList.size()>0){
					sectionProvider.updateForumSections(sectionList);
				}
				if(delIds.size()>0){
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumSection(delGroupIds);
				}
			}
		}
	}
	
	private EveryDayJoinSectionImpl convertTo(ForumSectionInfo from){
		EveryDayJoinSectionImpl to = new EveryDayJoinSectionImpl();
		to.setAllPostNum(from.getAllPostNum());
		to.setAllThreadNum(from.getAllThreadNum());
		to.setForumDescription(from.getForumDescription());
		to.setForumId(from.getForumId());
		to.setForumModerators(from.getForumModerators());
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
	 * Copies the boxed ids into a same-length int array for the delete call. An empty list would
	 * give an empty array, but the caller checks the size first.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}
}
