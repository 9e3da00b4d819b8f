/*
 * Syncs forum comments from a server packet into the local comment table. processPacket passes
 * matching packets to saveComments, which reads the first item and splits its comments by delete
 * flag into rows to write and ids to delete. Each group goes to the comment provider, with writes
 * first and deletes second.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.xmpp.packet.ForumCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 论坛评论更新Packet 监听
 *
 */
public class ForumCommentPacketListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof ForumCommentPacket){
			ForumCommentPacket commentPacket = (ForumCommentPacket) packet;
			saveComments(commentPacket);
		}
	}
	
	private void saveComments(ForumCommentPacket groupPacket){
		if(groupPacket.getItemCount() > 0){
			ForumCommentsInfo subjectsInfo = groupPacket.getItems().get(0);
			List<ForumCommentInfo> gs = subjectsInfo.getCommentInfos();
			// An empty comment list stops here, before the provider is fetched.
			if(gs.size() <= 0) return;
			List<ForumCommentInfoImpl> commList = new ArrayList<ForumCommentInfoImpl>();
			List<Integer> delIds = new ArrayList<Integer>();
			for (ForumCommentInfo entry : gs) {
				// Only a flag of exactly 1 means deleted, e.g. comment 5 with flag 0 and comment 7
				// with flag 1 give one write for 5 and a delete of id 7.
				if(entry.getIsdel()==1){
					delIds.add(entry.getCommentid());
				}else{
					commList.add(convertTo(entry));
				}
			}
			
			IForumCommentProvider sectionProvider = DBHelper.getInstance().getProvider(IForumCommentProvider.class);
			if(commList.size()>0){
				sectionProvider.updateForumComments(commList);
			}
			if(delIds.size()>0){
				int[] delGroupIds = convertTo(delIds);
				sectionProvider.deleteForumComments(delGroupIds);
			}
		}
	}
	
	private ForumCommentInfoImpl convertTo(ForumCommentInfo from) {
		ForumCommentInfoImpl to = new ForumCommentInfoImpl();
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
	 * Unboxes the id list, in order, into the int array that the provider's delete call takes.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}
}
