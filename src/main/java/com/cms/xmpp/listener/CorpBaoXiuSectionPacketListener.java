/*
 * Syncs forum sections from a CorpBaoXiuSectionPacket into local storage. processPacket forwards
 * matching packets to saveSections. It splits the first item's sections by their isDel flag into
 * rows to save and forum ids to delete. It then saves the batch and afterwards deletes the ids,
 * both through one CorpBaoXiuSectionProviderImpl.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorpBaoXiuSectionImpl;
import com.cms.db.provider.CorpBaoXiuSectionProviderImpl;
import com.cms.xmpp.packet.CorpBaoXiuSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorpBaoXiuSectionPacketListener implements PacketListener  {
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorpBaoXiuSectionPacket) {
			CorpBaoXiuSectionPacket tmpPacket = (CorpBaoXiuSectionPacket) packet;
			saveSections(tmpPacket);	
		}
	}
	private void saveSections(CorpBaoXiuSectionPacket packet) {
		
		if (packet.getItemCount() > 0) {
			// Reading the first item throws ClassCastException if it is not a ForumSectionsInfo.
			ForumSectionsInfo sectionsInfo = packet.getItems().get(0);
			List<ForumSectionInfo> gs = sectionsInfo.getForumSectionInfos();
			if (gs.size() > 0) {
				//保存论坛版块
				List<CorpBaoXiuSectionImpl> sectionList =new ArrayList<CorpBaoXiuSectionImpl>();
				//删除论坛版块
				List<Integer> delIds=new ArrayList<Integer>();
				for (ForumSectionInfo entry : gs) {
					// Only an isDel value of 1 deletes. For three sections with isDel 0, 1, 0, two
					// rows are saved and the middle section's forumId is the one id deleted.
					if(entry.getIsDel()==1){
						delIds.add(entry.getForumId() );
					}else{
						sectionList.add(convertTo(entry));
					}
				}	
				// Saves run before deletes, and either call is skipped when its list is empty.
				CorpBaoXiuSectionProviderImpl sectionProvider=new CorpBaoXiuSectionProviderImpl();
				if(sectionList.size()>0){
					sectionProvider.updateForumSections(sectionList);
				}
				if(delIds.size()>0){
					int[] delGroupIds=convertTo(delIds);
					sectionProvider.deleteForumSection(delGroupIds);
				}
			}
		}
		
	}

	private CorpBaoXiuSectionImpl convertTo(ForumSectionInfo from) {
		CorpBaoXiuSectionImpl to=new CorpBaoXiuSectionImpl();		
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
	 * Unboxes ids into the int array that the provider's delete takes. A null element throws
	 * NullPointerException.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to=new int[from.size()];
		
		for(int i=0;i<from.size();i++){
			to[i]=from.get(i);
		}
		return to;
	}
	
	

}
