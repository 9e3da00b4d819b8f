/*
 * Syncs the comments on one reply from an XMPP ResCommentPacket into the local database.
 * saveResComment reads the first item and splits its comments into those flagged deleted and those
 * to store, recording the author profile of each stored comment. It then writes the comments, then
 * the authors, then deletes the flagged ids, using providers fetched from the DBHelper singleton.
 * The two convertTo helpers map a packet comment to its database model and a list of ids to an int
 * array.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IResponsiveCommentProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ResponsiveCommentInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.ResCommentPacket;
import com.cms.xmpp.packet.model.ResCommentInfo;
import com.cms.xmpp.packet.model.ResCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ResponsiveCommentPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof ResCommentPacket) {
			saveResComment((ResCommentPacket)packet);
		}
	}

	protected void saveResComment(ResCommentPacket commentPacket) {
		if(commentPacket.getItemCount() > 0){
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			ResCommentsInfo taskComments = commentPacket.getItems().get(0);
			// Nothing is written unless the item's isRead value is positive.
			if(taskComments.getIsRead() > 0){
				List<ResponsiveCommentInfoImpl> comments = new ArrayList<ResponsiveCommentInfoImpl>();
				List<Integer> delCommentIds = new ArrayList<Integer>();

				for (ResCommentInfo entry : taskComments.getComments()) {
					if (entry.getIsDel() > 0) {
						delCommentIds.add(entry.getId());
					}else{
						// Every stored comment gets the reply id of the enclosing item rather than
						// a value taken from the comment itself.
						comments.add(convertTo(entry, taskComments.getReplyId()));
						UserInfoImpl uii = new UserInfoImpl();
						uii.setAvatar(entry.avatar);
						uii.setUserId(entry.getUserId());
						uii.setSex(entry.sex);
						uii.setUserName(entry.username);
						listUser.add(uii);
					}
				}
				IResponsiveCommentProvider dbProvider = DBHelper.getInstance().getProvider(IResponsiveCommentProvider.class);
				// This call runs even when no comment survived the filter, unlike the user and
				// delete steps below, which are guarded by size checks.
				dbProvider.updateResponsiveComments(comments);
				if(listUser.size() > 0){
					IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
					dbUserProvider.updateUsers(listUser);
				}
				int[] commentIds = convertTo(delCommentIds);
				if (commentIds.length > 0) {
					dbProvider.deleteResponsiveComments(commentIds);
				}
			}
		}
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
		to.setAttids(from.getAttids());
		to.setClient(from.getClient());
		return to;
	}
	
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			// Unboxes each id, so a list [4, 9] becomes {4, 9}. A null entry would throw
			// NullPointerException.
			to[i] = from.get(i);
		}
		return to;
	}
}
