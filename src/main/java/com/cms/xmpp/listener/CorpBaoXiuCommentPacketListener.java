/*
 * Syncs comments from a CorpBaoXiuCommentPacket into local storage. Entries flagged isdel = 1 are
 * collected by comment id and deleted. All other entries are converted and upserted. Each provider
 * call is made only when its batch is non-empty, and updates run before deletes.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.CorpBaoXiuCommentInfoImpl;
import com.cms.db.provider.CorpBaoXiuCommentProviderImpl;
import com.cms.xmpp.packet.CorpBaoXiuCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorpBaoXiuCommentPacketListener implements PacketListener{
	
	@Override
	public void processPacket(Packet packet) {
		
		if (packet instanceof CorpBaoXiuCommentPacket) {
			saveComments((CorpBaoXiuCommentPacket) packet);
		}
	}

	/**
	 * Returns without touching storage when the packet has no items or the first item lists no
	 * comments.
	 */
	private void saveComments(CorpBaoXiuCommentPacket packet) {
		if(packet.getItemCount()>0)
		{
			// Only the first item is read, and it must be a ForumCommentsInfo or reading it throws
			// ClassCastException.
			ForumCommentsInfo subjectsInfo = packet.getItems().get(0);
			
			List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
			
			if(gs.size()>0)
			{
				List<CorpBaoXiuCommentInfoImpl> commList = new ArrayList<CorpBaoXiuCommentInfoImpl>();
				List<Integer> delIds =new ArrayList<Integer>();
				for(ForumCommentInfo entry : gs){
					
					// Only the value 1 means deleted; any other value is treated as a live
					// comment.
					if(entry.getIsdel() == 1){
						delIds.add(entry.getCommentid());
					}else{
						commList.add(convertTo(entry));
					}
				}
				
				CorpBaoXiuCommentProviderImpl sectionProvider = new CorpBaoXiuCommentProviderImpl();
				
				if(commList.size() > 0)
					sectionProvider.updateForumComments(commList);
				
				// The provider takes a primitive array, so the boxed ids are converted first.
				if(delIds.size() > 0){
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumComments(delGroupIds);
				}
			}
		}
	}
	
	/**
	 * isDel is copied as well; on this path it is never 1.
	 */
	private CorpBaoXiuCommentInfoImpl convertTo(ForumCommentInfo from) {
		CorpBaoXiuCommentInfoImpl to = new CorpBaoXiuCommentInfoImpl();
		to.setAttachmentIds(from.getAttachmentids());
		to.setClient(from.getClient());
		to.setCommentId(from.getCommentid());
		to.setContents(from.getContents());
		to.setCreateDate(from.getCreatetime());
		to.setIsDel(from.getIsdel());
		to.setPostId(from.getPostid());
		to.setUpdateTime(from.getUpdatetime());
		to.setUserId(from.getUserid());
		return to;
	}
	
	/**
	 * Unboxes the id list into an int array of the same order, e.g. [12, 30] becomes {12, 30}.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
