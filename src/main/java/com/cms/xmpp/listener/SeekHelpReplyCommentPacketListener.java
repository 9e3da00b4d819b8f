/*
 * Stores a seek-help reply's comment list, received over XMPP, in the local database.
 * processPacket passes matching packets to saveRequestComment, which reads only the first item and
 * acts only when that item's isRead flag is above zero. Comments flagged as deleted are gathered
 * by id and removed in one batch. The rest are converted under the item's reply id and upserted,
 * and each author's fields become a user row, which is saved last.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISeekHelpCommentProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeekHelpCommentInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.SeekHelpReplyCommentPacket;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SeekHelpReplyCommentPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof SeekHelpReplyCommentPacket) {
			saveRequestComment((SeekHelpReplyCommentPacket) packet);
		}

	}

	/**
	 * Items after index 0 are never read, and a packet with no items or with an isRead of 0 or
	 * less changes nothing.
	 */
	protected void saveRequestComment(SeekHelpReplyCommentPacket commentPacket) {
		if (commentPacket.getItemCount() > 0) {
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			SeekHelpReplyCommentsInfo requestComments = commentPacket
					.getItems().get(0);
			List<Integer> delCommentIds = new ArrayList<Integer>();
			if (requestComments.getIsRead() > 0) {			
				List<SeekHelpCommentInfoImpl> comments = new ArrayList<SeekHelpCommentInfoImpl>();
				for (SeekHelpReplyCommentInfo entry : requestComments
						.getComments()) {
					// A positive isDel sends the comment to deletion only, so no user row is built
					// for its author.
					if(entry.getIsDel()>0){
						delCommentIds.add(entry.getId());
						continue;
					}
					comments.add(convertTo(entry, requestComments.getReplyId()));
					UserInfoImpl uii = new UserInfoImpl();
					uii.setAvatar(entry.avatar);
					uii.setUserId(entry.getUserId());
					uii.setSex(entry.sex);
					uii.setUserName(entry.username);
					listUser.add(uii);
				}
				ISeekHelpCommentProvider commentProvider =
						DBHelper.getInstance().getProvider(ISeekHelpCommentProvider.class);
				// This runs whenever isRead is positive, even when every comment was deleted and
				// the list is empty.
				commentProvider.updateSeekHelpComments(comments);
				int[] commentIds = convertTo(delCommentIds);
				if(commentIds.length>0){
					commentProvider.deleteSeekHelpComments(commentIds);
				}
				if(listUser.size()>0){
					IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
					dbUserProvider.updateUsers(listUser);
				}	
			}
		}
	}

	private SeekHelpCommentInfoImpl convertTo(SeekHelpReplyCommentInfo from,int replyId) {
		SeekHelpCommentInfoImpl to = new SeekHelpCommentInfoImpl();
		to.setCommentContent(from.getCommentContent());
		to.setCommentTime(from.getCommentTime());
		to.setId(from.getId());
		to.setReplyId(replyId);
		to.setUserId(from.getUserId());
		to.setUpdateTime(from.getUpdateTime());
		to.setIsDel(from.getIsDel());
		to.setClient(from.getClient());
		return to;
	}
	/**
	 * Unboxes the collected ids into the int array that the delete call takes; an empty list gives
	 * a zero-length array, which skips the delete.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}
}
