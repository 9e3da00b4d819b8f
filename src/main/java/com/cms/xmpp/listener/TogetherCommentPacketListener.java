/*
 * Applies forum comment changes from a TogetherCommentPacket to the local comment store. The first
 * item's comment list is split by its isdel flag. Entries flagged 1 contribute only their comment
 * id to a delete list. All others are converted to TogetherCommentInfoImpl and saved through
 * updateForumComments, after which the collected ids are deleted in one call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITogetherCommentProvider;
import com.cms.db.model.TogetherCommentInfoImpl;
import com.cms.xmpp.packet.TogetherCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TogetherCommentPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TogetherCommentPacket) {
			saveComments((TogetherCommentPacket)packet);
		}
	}

	private void saveComments(TogetherCommentPacket packet) {
		if (packet.getItemCount() > 0) {
			ForumCommentsInfo subjectsInfo = packet.getItems().get(0);
			List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
			if (gs.size() > 0) {
				List<TogetherCommentInfoImpl> commList = new ArrayList<TogetherCommentInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();

				for (ForumCommentInfo entry : gs) {
					// Only the exact value 1 marks a deletion. Any other isdel value is treated as
					// a live comment and stored, with that flag copied along.
					if (entry.getIsdel() == 1) {
						delIds.add(entry.getCommentid());
					} else {
						commList.add(convertTo(entry));
					}
				}
				ITogetherCommentProvider sectionProvider = DBHelper
						.getInstance().getProvider(ITogetherCommentProvider.class);
				if(commList.size() > 0){
					sectionProvider.updateForumComments(commList);
				}
				// Deletes run after updates, so if one id arrives both live and flagged 1 in the
				// same packet, it ends up removed.
				if(delIds.size() > 0){
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumComments(delGroupIds);
				}
			}
		}
	}

	private TogetherCommentInfoImpl convertTo(ForumCommentInfo from){
		TogetherCommentInfoImpl to = new TogetherCommentInfoImpl();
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
	 * Unboxes the ids into a primitive array of the same length and order for the provider. A null
	 * element would throw a NullPointerException.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}
	
	
}
