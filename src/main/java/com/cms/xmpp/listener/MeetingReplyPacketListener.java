/*
 * Applies a meeting reply packet to the local database, one request at a time. For each request,
 * saveRequestReply sorts the incoming replies and comments into records to write and ids to
 * delete. It then applies them in a fixed order: an optional wipe of the request's replies, then
 * upserts of replies and comments, then the deletions. The convertTo overloads map packet models
 * onto database models and turn id lists into int arrays.
 */
package com.cms.xmpp.listener;

import com.cms.db.IMeetingCommentProvider;
import com.cms.db.IMeetingReplyProvider;
import com.cms.db.model.MeetingCommentInfoImpl;
import com.cms.db.model.MeetingReplyInfoImpl;
import com.cms.db.provider.MeetingCommentProviderImpl;
import com.cms.db.provider.MeetingReplyProviderImpl;
import com.cms.xmpp.packet.MeetingReplyPacket;
import com.cms.xmpp.packet.model.MeetingCommentInfo;
import com.cms.xmpp.packet.model.MeetingRepliesInfo;
import com.cms.xmpp.packet.model.MeetingReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class MeetingReplyPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof MeetingReplyPacket) {
			MeetingReplyPacket replyPacket = (MeetingReplyPacket) packet;
			saveRequestReply(replyPacket);
		}
	}

	protected void saveRequestReply(MeetingReplyPacket replyPacket) {
		IMeetingCommentProvider cProvider = new MeetingCommentProviderImpl();
		IMeetingReplyProvider otherReplyProvider = new MeetingReplyProviderImpl();
		ArrayList<MeetingRepliesInfo> list = replyPacket.getItems();
		for (MeetingRepliesInfo requestReplies : list) {
			List<MeetingReplyInfoImpl> replies = new ArrayList<MeetingReplyInfoImpl>();
			List<MeetingCommentInfoImpl> comments = new ArrayList<MeetingCommentInfoImpl>();
			List<Integer> delReplyIds = new ArrayList<Integer>();
			List<Integer> delCommentIds = new ArrayList<Integer>();
			for (MeetingReplyInfo entry : requestReplies.getReplies()) {
				// Stored comments of every incoming reply are removed first, whatever its state,
				// so the comments saved below replace that reply's comment set rather than adding
				// to it.
				cProvider.deleteRequestComments(entry.getId());
				// A deleted reply takes all of its listed comments with it, whatever each
				// comment's own delete flag says.
				if (entry.getIsDel() > 0) {
					delReplyIds.add(entry.getId());
					if (entry.getComments().size() > 0) {
						for (MeetingCommentInfo comment : entry.getComments()) {
							delCommentIds.add(comment.getId());
						}
					}
				} else if (entry.getUserId() > 0) {
					// Reached only for a reply that is not deleted and has a positive user id.
					// Entries with neither are left out of both lists, but their stored comments
					// were still removed above. The reply is stored under its request id.
					replies.add(convertTo(entry, entry.getRequestId()));
					if (entry.getComments().size() > 0) {
						for (MeetingCommentInfo comment : entry.getComments()) {
							// Example: reply 7 with comment 11 (isDel 1) and comment 12 (isDel 0)
							// saves reply 7 and comment 12 with reply id 7, and queues comment 11
							// for deletion.
							if (comment.getIsDel() > 0) {
								delCommentIds.add(comment.getId());
							} else {
								comments.add(convertTo(comment, entry.getId()));
							}
						}
					}
				}
			}

			IMeetingReplyProvider replyProvider = new MeetingReplyProviderImpl();
			IMeetingCommentProvider commentProvider = new MeetingCommentProviderImpl();
			// With cleardata set to 1, every stored reply of the request is removed before the
			// upserts, so the packet's replies become the full set.
			if (requestReplies.getCleardata() == 1) {
				replyProvider.deleteRequestReplies(requestReplies
						.getRequestId());
				otherReplyProvider.deleteRequestReplies(requestReplies
						.getRequestId());
			}

			if (replies.size() > 0) {
				replyProvider.updateRequestReplies(replies);
			}
			if (comments.size() > 0) {
				commentProvider.updateRequestComments(comments);
			}

			// Deletions run after the upserts, so an id sent both as a live entry and as a deleted
			// one in the same request ends up deleted.
			int[] replyIds = convertTo(delReplyIds);
			int[] commentIds = convertTo(delCommentIds);
			if (replyIds.length > 0) {
				replyProvider.deleteRequestReplies(replyIds);
				otherReplyProvider.deleteRequestReplies(replyIds);
			}
			if (commentIds.length > 0) {
				commentProvider.deleteRequestComments(commentIds);
			}
		}
	}

	/**
	 * The request id is written as the conference id. Every other field is copied from the packet
	 * model unchanged.
	 */
	private MeetingReplyInfoImpl convertTo(MeetingReplyInfo from,
			long requestId) {
		MeetingReplyInfoImpl to = new MeetingReplyInfoImpl();
		to.setAttids(from.getAttIds());
		to.setBaseid(from.getBaseId());
		to.setContent(from.getContent());
		to.setGlobalno(from.getGlobalNo());
		to.setReplyid(from.getId());
		to.setIstop(from.getIsTop());
		to.setRefids(from.getRefIds());
		to.setCreatedate(from.getCreatedate());
		to.setConferenceid(requestId);
		to.setUserid(from.getUserId());
		to.setUpdatetime(from.getUpdateTime());
		to.setClient(from.getClient());
		to.setSystemmsg(from.getSystemmsg());
		to.setTopformid(from.getTopformid());
		to.setClient(from.getClient());
		to.setIsnew(from.getIsnew());
		to.setRootid(from.getRootid());
		to.setIsdel(from.getIsDel());
		return to;
	}

	/**
	 * The parent reply id comes from the caller rather than from the comment. The comment time
	 * becomes the creation date.
	 */
	private MeetingCommentInfoImpl convertTo(MeetingCommentInfo from,
			int replyId) {
		MeetingCommentInfoImpl to = new MeetingCommentInfoImpl();
		to.setCommentcontent(from.getCommentContent());
		to.setCreatedate(from.getCommentTime());
		to.setId(from.getId());
		to.setReplyid(replyId);
		to.setUserid(from.getUserId());
		to.setUpdatetime(from.getUpdateTime());
		to.setIsdel(from.getIsDel());
		to.setClient(from.getClient());
		to.setAttids(from.getAttIds());
		to.setClient(from.getClient());
		to.setIsnew(from.getIsnew());
		return to;
	}

	/**
	 * Unboxes ids in list order. An empty list gives an empty array, which the callers test before
	 * deleting.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
