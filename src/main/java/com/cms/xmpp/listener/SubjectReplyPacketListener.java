/*
 * Persists incoming subject reply packets into the local database. Each SubjectRepliesInfo group
 * is split into four sets: replies to save, comments to save, reply ids to delete and comment ids
 * to delete. These are then applied through a reply provider and a comment provider. The group's
 * userId chooses the temporary or the regular reply store, while comments go to
 * SubjectCommentProviderImpl. User profile fields carried on saved replies are gathered across all
 * groups and written in one updateUsers call at the end.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISubjectCommentProvider;
import com.cms.db.ISubjectReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.SubjectCommentInfoImpl;
import com.cms.db.model.SubjectReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.SubjectCommentProviderImpl;
import com.cms.db.provider.SubjectReplyProviderImpl;
import com.cms.db.provider.SubjectReplyTemporaryProviderImpl;
import com.cms.xmpp.packet.SubjectReplyPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 请示汇报回复数据监听器
 */
public class SubjectReplyPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// Packets of any other type are ignored.
		if (packet instanceof SubjectReplyPacket) {
			saveRequestReply((SubjectReplyPacket) packet);
		}
	}

	/**
	 * Within each group the order is fixed: an optional wipe of the request's replies, then
	 * upserts of replies and comments, then deletion by id. Because of this order, a clear-data
	 * flag never removes the replies saved from the same group.
	 */
	protected void saveRequestReply(SubjectReplyPacket replyPacket) {
		ISubjectCommentProvider cProvider = new SubjectCommentProviderImpl();
		ISubjectReplyProvider replyProvider = new SubjectReplyProviderImpl();
		ISubjectReplyProvider tempReplyProvider = new SubjectReplyTemporaryProviderImpl();
		ArrayList<SubjectRepliesInfo> list = replyPacket.getItems();
		IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(
				IUserProvider.class);
		List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
		for (SubjectRepliesInfo requestReplies : list) {
			List<SubjectReplyInfoImpl> replies = new ArrayList<SubjectReplyInfoImpl>();
			List<SubjectCommentInfoImpl> comments = new ArrayList<SubjectCommentInfoImpl>();
			List<Integer> delReplyIds = new ArrayList<Integer>();
			List<Integer> delCommentIds = new ArrayList<Integer>();
			ISubjectReplyProvider otherReplyProvider;
			// A positive group userId routes reply writes to SubjectReplyTemporaryProviderImpl;
			// zero or negative uses SubjectReplyProviderImpl.
			if (requestReplies.userId > 0) {
				otherReplyProvider = tempReplyProvider;
			} else {
				otherReplyProvider = replyProvider;
			}

			for (SubjectReplyInfo entry : requestReplies.getReplies()) {
				// Stored comments of every listed reply are removed first, whether the reply is
				// kept or deleted, so afterwards only the comments re-sent in this packet remain
				// for it.
				cProvider.deleteRequestComments(entry.getId());
				// 删除的回复转换出来
				if (entry.getIsDel() > 0) {
					delReplyIds.add(entry.getId());
					// A deleted reply takes all its comments with it, regardless of each comment's
					// own isDel. For example, reply 5 with comments 7 and 8 yields delReplyIds [5]
					// and delCommentIds [7, 8].
					if (entry.getComments().size() > 0) {
						for (SubjectCommentInfo comment : entry.getComments()) {
							delCommentIds.add(comment.getId());
						}
					}
					// 正常的回复
				} else {
					// Kept replies with a userId of zero or less are skipped entirely, together
					// with their comments.
					if (entry.getUserId() > 0) {
						replies.add(convertTo(entry, entry.getRequestId()));
						if (entry.getComments().size() > 0) {
							for (SubjectCommentInfo comment : entry
									.getComments()) {
								if (comment.getIsDel() > 0) {
									delCommentIds.add(comment.getId());
								} else {
									// The comment is linked to the owning reply's own id, passed
									// in here.
									comments.add(convertTo(comment,
											entry.getId()));
								}
							}
						}
					}
				}
			}
			// 保存用户信息
			for (SubjectReplyInfoImpl sri : replies) {
				// One user record is built per saved reply, so a user with several replies is
				// added several times.
				UserInfoImpl uii = new UserInfoImpl();
				uii.setAvatar(sri.getAvatar());
				uii.setUserId(sri.getUserid());
				uii.setSex(sri.getSex());
				uii.setUserName(sri.getUsername());
				listUser.add(uii);
			}
			ISubjectCommentProvider commentProvider = new SubjectCommentProviderImpl();
			// 是否清除所有参与人的回复
			if (requestReplies.getCleardata() == 1) {
				// Clear-data value 1 removes every stored reply of the request from the chosen
				// store before this group's replies are written back.
				otherReplyProvider.deleteRequestReplies(requestReplies
						.getRequestId());
			}

			if (replies.size() > 0) {
				otherReplyProvider.updateRequestReplies(replies);
			}
			if (comments.size() > 0) {
				commentProvider.updateRequestComments(comments);
			}
			// Empty id lists give zero-length arrays, and the matching delete calls below are then
			// skipped.
			int[] r = this.convertTo(delReplyIds);
			int[] c = this.convertTo(delCommentIds);
			if (r.length > 0) {
				otherReplyProvider.deleteRequestReplies(r);
			}
			if (c.length > 0) {
				commentProvider.deleteRequestComments(c);
			}
		}
		// Runs once after all groups, with the users collected from every one of them.
		dbUserProvider.updateUsers(listUser);
	}

	/**
	 * 转换回复为数据库操作对象
	 * 
	 * @param from
	 * @param requestId
	 * @return
	 */
	private SubjectReplyInfoImpl convertTo(SubjectReplyInfo from,
			long requestId) {
		SubjectReplyInfoImpl to = new SubjectReplyInfoImpl();
		to.setAttids(from.getAttIds());
		to.setBaseid(from.getBaseId());
		to.setContent(from.getContent());
		to.setGlobalno(from.getGlobalNo());
		to.setReplyid(from.getId());
		to.setIstop(from.getIsTop());
		to.setRefids(from.getRefIds());
		to.setCreatedate(from.getCreatedate());
		// The caller's request id becomes the subject id, and the reply's own id is stored as
		// replyid.
		to.setSubjectid(requestId);
		to.setToUsers(from.getToUsers());
		to.setUserid(from.getUserId());
		to.setUpdatetime(from.getUpdateTime());
		to.setClient(from.getClient());
		to.setSystemmsg(from.getSystemmsg());
		to.setTopformid(from.getTopformid());
		to.setClient(from.getClient());
		to.setIsnew(from.getIsnew());
        to.setRootid(from.getRootid());
		to.setIsdel(from.getIsDel());
        to.setState(from.getState());
        to.setUsername(from.getUserName());
        to.setAvatar(from.getAvatar());
        to.setSex(from.getSex());
        to.setDepartName(from.getDepartName());
        to.setRoleName(from.getRoleName());
        to.gratuitymoney = from.gratuitymoney;
        to.gratuitynumber = from.gratuitynumber;
        to.agreement = from.agreement;
		return to;
	}

	/**
	 * 转换评论为数据库操作对象
	 * 
	 * @param from
	 * @param replyId
	 * @return
	 */
	private SubjectCommentInfoImpl convertTo(SubjectCommentInfo from,
			int replyId) {
		SubjectCommentInfoImpl to = new SubjectCommentInfoImpl();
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
	 * Unboxes the ids in list order into a primitive array for the providers' delete calls.
	 */
	private int[] convertTo(List<Integer> from) {
		int to[] = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
