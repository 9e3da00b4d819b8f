/*
 * Saves seek-help replies and their nested comments, received over XMPP, and chooses which reply
 * table they go to. saveRequestReply walks every item in the packet. For each group it splits
 * replies and comments into rows to upsert and ids to delete, and saves the authors as users. It
 * then picks a reply provider from the group's type and flags before writing. The user list is
 * created once before the loop, so it grows across groups, and each group's user save also
 * includes the users from earlier groups.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISeekHelpCommentProvider;
import com.cms.db.ISeekHelpOtherReplyProvider;
import com.cms.db.ISeekHelpReplyProvider;
import com.cms.db.ISeekHelpTemporaryReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SeekHelpCommentInfoImpl;
import com.cms.db.model.SeekHelpReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SeekHelpReplyPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof SeekHelpReplyPacket) {
			saveRequestReply((SeekHelpReplyPacket) packet);
		}

	}

	protected void saveRequestReply(SeekHelpReplyPacket replyPacket) {
		List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
		// This is kept for the clear-data branch, which empties this table as well as the one
		// chosen for the group.
		ISeekHelpReplyProvider otherReplyProvider =
				DBHelper.getInstance().getProvider(ISeekHelpOtherReplyProvider.class);
		ISeekHelpCommentProvider cProvider = 
				DBHelper.getInstance().getProvider(ISeekHelpCommentProvider.class);
		ArrayList<SeekHelpRepliesInfo> list = replyPacket.getItems();
		for (SeekHelpRepliesInfo requestReplies : list) {
			List<SeekHelpReplyInfoImpl> replies = new ArrayList<SeekHelpReplyInfoImpl>();
			List<SeekHelpCommentInfoImpl> comments =
					new ArrayList<SeekHelpCommentInfoImpl>();
			List<Integer> delReplyIds = new ArrayList<Integer>();
			List<Integer> delCommentIds = new ArrayList<Integer>();
			for(SeekHelpReplyInfo entry : requestReplies.getReplies()){
				// Called for every reply, before the isdel check and before this group's comment
				// upsert and delete run.
				cProvider.deleteSeekHelpComments(entry.getId());
				// A deleted reply queues all of its comments for deletion, whatever their own
				// isDel values.
				if(entry.getIsdel()>0){
					delReplyIds.add(entry.getId());
					if(entry.getComments().size()>0){
						for(SeekHelpReplyCommentInfo comment : entry.getComments()){
							delCommentIds.add(comment.getId());
						}
					}
					continue;
				}
				// A reply that is not deleted but has a userid of 0 or less is dropped along with
				// all its comments, so nothing is saved or deleted for it.
				if(entry.getUserid()>0){
					replies.add(convertTo(entry,entry.getAskhelpid()));
					UserInfoImpl uii = new UserInfoImpl();
					uii.setAvatar(entry.avatar);
					uii.setUserId(entry.getUserid());
					uii.setSex(entry.sex);
					uii.setUserName(entry.username);
					listUser.add(uii);
					if(entry.getComments().size()>0){
						for(SeekHelpReplyCommentInfo comment : entry.getComments()){
							if(comment.getIsDel()>0){
								delCommentIds.add(comment.getId());
								continue;
							}
							// Each comment is tied to its reply's own id, while the reply itself
							// is tied to its askhelpid.
							comments.add(convertTo(comment,entry.getId()));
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
			if(listUser.size()>0){
				IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				dbUserProvider.updateUsers(listUser);
			}		
			ISeekHelpReplyProvider replyProvider;
			// The type string "askhelpreplies" selects the main reply table, and any other value
			// selects the other-reply table.
			if(requestReplies.getRepliesType().equals("askhelpreplies")){
				replyProvider =
						DBHelper.getInstance().getProvider(ISeekHelpReplyProvider.class);
			}else{
				replyProvider =
						DBHelper.getInstance().getProvider(ISeekHelpOtherReplyProvider.class);
			}
			ISeekHelpCommentProvider commentProvider =
					DBHelper.getInstance().getProvider(ISeekHelpCommentProvider.class);
			// Either at flag, or a single-id pull (maxId equal to minId, above zero, with pullType
			// 0), sends the group to the temporary table and skips clearing. For example, maxId 7,
			// minId 7 and pullType 0 go to the temporary table, while maxId 7 and minId 3 do not.
			if(requestReplies.isat>0||requestReplies.isatt>0||
					(requestReplies.getMaxId()==requestReplies.getMinId()&&requestReplies.getMaxId()>0&&requestReplies.getPullType()==0)){
				replyProvider = DBHelper.getInstance().getProvider(ISeekHelpTemporaryReplyProvider.class);
			}else if(requestReplies.getCleardata()==1){
				// Clearing removes every reply of this ask-help id from both the chosen table and
				// the other-reply table before the new rows are upserted below.
				replyProvider.deleteSeekHelpReplies(requestReplies.getAskHelpId());
				otherReplyProvider.deleteSeekHelpReplies(requestReplies.getAskHelpId());
			}
			if(replies.size()>0){
				replyProvider.updateSeekHelpReplies(replies);
			}		
			if(comments.size()>0){
				commentProvider.updateSeekHelpComments(comments);
			}
			int[] replyIds = convertTo(delReplyIds);
			int[] commentIds =	convertTo(delCommentIds);
			// Deletes go to the same provider that took the upserts, so when the temporary table
			// is chosen, deleted ids are removed there.
			if(replyIds.length>0){
				replyProvider.deleteSeekHelpReplies(replyIds);
			}
			if(commentIds.length>0){
				commentProvider.deleteSeekHelpComments(commentIds);			
			}
		}
	}

	private SeekHelpReplyInfoImpl convertTo(SeekHelpReplyInfo from,long requestId) {
		SeekHelpReplyInfoImpl to = new SeekHelpReplyInfoImpl();
		to.setAttids(from.getAttids());
		to.setTopfromid(from.getTopfromid());
		to.setContent(from.getContent());
		to.setGlobalno(from.getGlobalno());
		to.setId(from.getId());
		to.setIstop(from.getHangIsTop());
		to.setRefids(from.getRefids());
		to.setReplytime(from.getReplytime());
		to.setAskhelpid(requestId);
		to.setUserid(from.getUserid());
		to.setUpdatetime(from.getUpdatetime());
		to.setClient(from.getClient());
		to.setIsdelete(from.getIsdel());
		to.setSystemcontents(from.getSystemcontents());
		return to;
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
		to.setAttachmentIds(from.getAttachmentids());
		return to;
	}
	/**
	 * Unboxes the ids for the batch delete calls; empty lists give zero-length arrays, which skip
	 * those calls.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}
}
