/*
 * Receives forum post packets from a Smack connection and writes the posts and their comments to
 * the local database through providers taken from DBHelper. processPacket filters by packet type
 * and hands matching packets to saveSubjects. saveSubjects walks the posts of the first item and
 * sorts each post's comments into rows to store and ids to delete. It then deletes the flagged
 * comments and updates the posts. The overloaded convertTo methods copy packet models field by
 * field into database models and turn id lists into int arrays.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.IForumPostProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumPostInfoImpl;
import com.cms.xmpp.packet.ForumPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ForumPostPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// Packets of any other type that reach this listener are ignored without error.
		if(packet instanceof ForumPostPacket){
			saveSubjects((ForumPostPacket) packet);
		}
	}
	
	/**
	 * Only the first item is read and must be a ForumPostsInfo, or reading it throws
	 * ClassCastException. An empty post list writes nothing.
	 */
	private void saveSubjects(ForumPostPacket packet) {
		if(packet.getItemCount() > 0) {
			ForumPostsInfo postsInfo = packet.getItems().get(0);
			List<ForumPostInfo> gs = postsInfo.getPostInfos();
			if(gs.size() > 0) {
				List<ForumPostInfoImpl> postList = new ArrayList<ForumPostInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				List<Integer> comDelIds = new ArrayList<Integer>();
				IForumCommentProvider commProvider = 
						DBHelper.getInstance().getProvider(
								IForumCommentProvider.class);
				// Comments are stored per post inside this loop, so each post's live comments are
				// written before any post row; comment deletions and the batch post update run
				// only after every post has been visited.
				for(ForumPostInfo entry : gs) {
						List<ForumCommentInfoImpl> commList = new ArrayList<ForumCommentInfoImpl>();
						List<ForumCommentInfo> coms = entry.getCommentInfos();
						for(ForumCommentInfo c : coms){
							// Only an isdel of exactly 1 marks a deletion, and any other value is
							// stored as an update. Example: comments 5 (isdel 1) and 6 (isdel 0)
							// give comDelIds [5] and one stored row for comment 6.
							if(c.getIsdel() == 1) {
								comDelIds.add(c.getCommentid());
							} else {
								commList.add(convertTo(c));
							}
						}
						if(commList.size() > 0){
							commProvider.updateForumComments(commList);
						}
						// Every post is added for update whatever its own isdel value, which is
						// copied into the row as is.
						postList.add(convertTo(entry));
				}
				IForumPostProvider postProvider = DBHelper.getInstance().getProvider(IForumPostProvider.class);
				if(comDelIds.size() > 0) {
					int[] delGroupIds = convertTo(comDelIds);
					commProvider.deleteForumComments(delGroupIds);
				}
				if(postList.size() > 0) {
					postProvider.updateForumPosts(postList);
				}
				if(delIds.size() > 0) {
					int[] delGroupIds = convertTo(delIds);
				}
			}
		}
	}
	
	private ForumPostInfoImpl convertTo(ForumPostInfo from) {
		ForumPostInfoImpl to = new ForumPostInfoImpl();
		to.setAttachmentids(from.getAttachmentids());
		to.setClient(from.getClient());
		to.setContents(from.getContents());
		to.setCreatedate(from.getCreatedate());
		to.setGlobalno(from.getGlobalno());
		to.setIsdel(from.getIsdel());
		to.setPostId(from.getPostId());
		to.setThreadId(from.getThreadId());
		to.setUpdatetime(from.getUpdatetime());
		to.setUserid(from.getUserid());
		to.setIsenshrined(from.getIsenshrined());
		return to;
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
	 * Unboxes each Integer in list order, so a null element throws NullPointerException. Example:
	 * [3, 7] becomes {3, 7}, and an empty list gives an empty array.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for(int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
