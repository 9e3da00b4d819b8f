/*
 * Applies a ResponsiveReplyPacket to the local database, where the first item holds the replies of
 * one responsive record, each with nested comments. saveResReply sorts these into replies and
 * comments to store, ids to delete, and author profiles. It then runs an optional clear, the
 * upserts, the deletions and the profile update, in that order. Separate convertTo overloads map
 * replies, comments and id lists to database types.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IResponsiveCommentProvider;
import com.cms.db.IResponsiveReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ResponsiveCommentInfoImpl;
import com.cms.db.model.ResponsiveReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.ResponsiveReplyPacket;
import com.cms.xmpp.packet.model.ResCommentInfo;
import com.cms.xmpp.packet.model.ResRepliesInfo;
import com.cms.xmpp.packet.model.ResReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ResponsiveReplyPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof ResponsiveReplyPacket) {
			if (packet instanceof ResponsiveReplyPacket) {
				saveResReply((ResponsiveReplyPacket) packet);
			}
		}
	}
	protected void saveResReply(ResponsiveReplyPacket replyPacket) {
		if(replyPacket.getItemCount() > 0){
			ResRepliesInfo taskReplies = replyPacket.getItems().get(0);
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			List<ResponsiveReplyInfoImpl> replies = new ArrayList<ResponsiveReplyInfoImpl>();
			List<ResponsiveCommentInfoImpl> comments = new ArrayList<ResponsiveCommentInfoImpl>();
			List<Integer> delReplyIds = new ArrayList<Integer>();
			List<Integer> delCommentIds = new ArrayList<Integer>();
			for (ResReplyInfo entry : taskReplies.getReplies()) {
				// A deleted reply takes all its comments with it, whatever each comment's own
				// delete flag says.
				if (entry.getIsdel() > 0) {
					delReplyIds.add(entry.getReplyid());
					if (entry.getComments().size() > 0) {
						for (ResCommentInfo comment : entry.getComments()) {
							delCommentIds.add(comment.getId());
						}
					}
				} else {
					// A live reply with a non-positive user id is skipped together with all its
					// comments.
					if(entry.getUserid() > 0){
						replies.add(convertTo(entry, taskReplies.getResponsiveid()));
						UserInfoImpl uii = new UserInfoImpl();
						uii.setAvatar(entry.avatar);
						uii.setUserId(entry.getUserid());
						uii.setSex(entry.sex);
						uii.setUserName(entry.username);
						listUser.add(uii);
						if (entry.getComments().size() > 0) {
							for (ResCommentInfo comment : entry.getComments()) {
								if (comment.getIsDel() > 0) {
									delCommentIds.add(comment.getId());
								} else {
									// Each comment is linked to the id of the reply it is nested
									// under.
									comments.add(convertTo(comment, entry.getReplyid()));
									UserInfoImpl uii2 = new UserInfoImpl();
									uii2.setAvatar(comment.avatar);
									uii2.setUserId(comment.getUserId());
									uii2.setSex(comment.sex);
									uii2.setUserName(comment.username);
									listUser.add(uii2);
								}
							}
						}
					}
				}
			}
			IResponsiveReplyProvider replyProvider = DBHelper.getInstance().getProvider(IResponsiveReplyProvider.class);
			IResponsiveCommentProvider commentProvider = DBHelper.getInstance().getProvider(IResponsiveCommentProvider.class);
			// This runs before the upserts so that, when cleardata is 1, the replies written next
			// are not removed by the clear.
			if (taskReplies.getCleardata() == 1) {
				replyProvider.deleteResponsiveReplies(taskReplies.getResponsiveid());
			}
			if (replies.size() > 0) {
				replyProvider.updateResponsiveReplies(replies);
			}
			if (comments.size() > 0) {
				commentProvider.updateResponsiveComments(comments);
			}
			int[] replyIds = convertTo(delReplyIds);
			int[] commentIds = convertTo(delCommentIds);
			// Deletions run after the upserts, so an id that is both stored and flagged for
			// deletion in one packet ends up deleted.
			if (replyIds.length > 0) {
				replyProvider.deleteResponsiveReplies(replyIds);
			}
			if (commentIds.length > 0) {
				commentProvider.deleteResponsiveComments(commentIds);
			}
			if(listUser.size() > 0){
				IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				dbUserProvider.updateUsers(listUser);
			}
		}
	}

	/**
	 * Copies each field from the packet reply, taking the responsive id from the reply itself.
	 */
	private ResponsiveReplyInfoImpl convertTo(ResReplyInfo from, long taskId) {
		ResponsiveReplyInfoImpl to = new ResponsiveReplyInfoImpl();
		to.setAttIds(from.getAttids());
		to.setContent(from.getContent());
		to.setGlobalNo(from.getGlobalno());
		to.setReplyId(from.getReplyid());
		to.setIsTop(from.getIstop());
		to.setSystemcontents(from.getSystemcontents());
		to.setCreatetime(from.getCreatetime());
		to.setRefIds(from.getRefids());
		to.setResponsiveid(from.getResponsiveid());
		to.setUserId(from.getUserid());
		to.setUpdateTime(from.getUpdatetime());
		to.setIsDelete(from.getIsdel());
		to.setClient(from.getClient());
		to.setRoleName(from.getRolename());
		to.setDepartName(from.getDepartname());
		return to;
	}

	private ResponsiveCommentInfoImpl convertTo(ResCommentInfo from, int replyId) {
		ResponsiveCommentInfoImpl to = new ResponsiveCommentInfoImpl();
		to.setCommentContent(from.getCommentContent());
		to.setCreateTime(from.getCreatetime());
		to.setId(from.getId());
		to.setReplyId(replyId);
		to.setUserId(from.getUserId());
		to.setUpdateTime(from.getUpdateTime());
		to.setIsDel(from.getIsDel());
		to.setClient(from.getClient());
		to.setAttids(from.getAttids());
		return to;
	}

	/**
	 * Unboxes ids in order, so [3, 7] gives {3, 7}. An empty list gives an empty array, which the
	 * callers skip.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
