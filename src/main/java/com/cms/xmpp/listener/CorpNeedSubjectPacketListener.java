/*
 * Writes incoming enterprise-demand subject packets into the local database. processPacket hands a
 * matching packet to saveSubjects, which reads only the first packet item. It first saves an
 * author row for every subject, then walks each subject down to its posts and each post down to
 * its comments. Every packet model is converted to its database model by the private converters.
 * Writes go bottom-up: comments, then posts, then subjects, and the deletes of flagged subjects
 * come last.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpNeedCommentInfoImpl;
import com.cms.db.model.CorpNeedSubjectInfoImpl;
import com.cms.db.model.CorpNeedTemportarySubjectPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpNeedCommentProviderImpl;
import com.cms.db.provider.CorpNeedSubjectProviderImpl;
import com.cms.db.provider.CorpNeedTemporarySubjectPostProviderImpl;
import com.cms.xmpp.packet.CorpNeedSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 企业需求板块主题
 */
public class CorpNeedSubjectPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		// Any other packet type is ignored.
		if (packet instanceof CorpNeedSubjectPacket) {
			saveSubjects((CorpNeedSubjectPacket) packet);
		}
	}

	/**
	 * 构建企业需求主题
	 * 
	 * @param packet
	 */
	private void saveSubjects(CorpNeedSubjectPacket packet) {
		// An empty packet writes nothing; when the packet has several items, only the first is
		// read.
		if (packet.getItemCount() > 0) {
			ForumSubjectsInfo subjectsInfo = packet.getItems().get(0);
			// A detail response (isDetail 1) returns here before anything is written, user rows
			// included.
			if (subjectsInfo.getIsDetail() == 1) {
				// 这里是主题的详细数据
				return;
			}
			List<ForumSubjectInfo> gs = subjectsInfo.getSubjectInfos();
			IUserProvider dbUserProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);
			UserInfoImpl uii;
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			// One user row is built per subject, deleted subjects included, and updateUsers is
			// called even when gs is empty.
			for (ForumSubjectInfo fsi : gs) {
				uii = new UserInfoImpl();
				uii.setAvatar(fsi.getAvator());
				uii.setUserId(fsi.getUserId());
				uii.setSex(fsi.getSex());
				uii.setUserName(fsi.getUserName());
				listUser.add(uii);
			}
			dbUserProvider.updateUsers(listUser);
			if (gs.size() > 0) {
				// 将主题信息保存到数据库
				List<CorpNeedSubjectInfoImpl> subjectList = new ArrayList<CorpNeedSubjectInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				CorpNeedTemporarySubjectPostProviderImpl subjectPostProvider = new CorpNeedTemporarySubjectPostProviderImpl();
				CorpNeedCommentProviderImpl commProvider = new CorpNeedCommentProviderImpl();
				for (ForumSubjectInfo entry : gs) {
					// A subject flagged deleted only records its thread id for the batch delete
					// below; its posts and comments are skipped.
					if (entry.getIsDel() == 1) {
						delIds.add(entry.getTheradId());
						continue;
					}
					// The subject row needs a positive thread id, but its posts are still saved
					// when the id is zero or negative. Example: subjects (5, deleted), (7) and (0)
					// give delIds [5] and subjectList [7], and posts are saved for 7 and 0.
					if (entry.getTheradId() > 0) {
						subjectList.add(convertTo(entry));
					}
					// 将主题帖子保存到数据库
					List<CorpNeedTemportarySubjectPostInfoImpl> postList = new ArrayList<CorpNeedTemportarySubjectPostInfoImpl>();
					List<ForumPostInfo> postInfos = entry.getPostInfos();
					// Comments are written for each post as soon as that post is visited, so they
					// reach the database before their subject's post batch.
					for (ForumPostInfo pi : postInfos) {
						postList.add(converPost(pi));
						List<CorpNeedCommentInfoImpl> commList = new ArrayList<CorpNeedCommentInfoImpl>();
						// 将帖子的评论信息保存到数据库
						List<ForumCommentInfo> coms = pi.getCommentInfos();
						for (ForumCommentInfo c : coms) {
							commList.add(convertComme(c));
						}
						if (commList.size() > 0) {
							commProvider.updateForumComments(commList);
						}
					}
					if (postList.size() > 0) {
						subjectPostProvider.updateForumSubjectPosts(postList);
					}
				}
				// Subjects are saved only after all posts and comments of the packet, and the
				// deletes run after the saves.
				CorpNeedSubjectProviderImpl sectionProvider = new CorpNeedSubjectProviderImpl();
				if (subjectList.size() > 0) {
					sectionProvider.updateForumSubjects(subjectList);
				}
				if (delIds.size() > 0) {
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumSubjects(delGroupIds);
				}
			}
		}
	}

	/**
	 * 将数据实体转化CorpNeedSubjectInfoImpl
	 * 
	 * @param from
	 * @return
	 */
	public CorpNeedSubjectInfoImpl convertTo(ForumSubjectInfo from) {
		// Field-by-field copy. The isDel flag is copied too, so a saved row keeps whatever non-1
		// value the packet sent.
		CorpNeedSubjectInfoImpl to = new CorpNeedSubjectInfoImpl();
		to.setAttachmentids(from.getAttachmentids());
		to.setContent(from.getContent());
		to.setCreateDate(from.getCreateDate());
		to.setForumId(from.getForumId());
		to.setIsDel(from.getIsDel());
		to.setIsTop(from.getIsTop());
		to.setLastPostMan(from.getLastPostMan());
		to.setLookNum(from.getLookNum());
		to.setMaxTime(from.getMaxTime());
		to.setMinTime(from.getMinTime());
		to.setPostNum(from.getPostNum());
		to.setTheradId(from.getTheradId());
		to.setTitle(from.getTitle());
		to.setUpdateTime(from.getUpdateTime());
		to.setUserId(from.getUserId());
		return to;
	}

	/**
	 * 将数据实体转化CorpNeedTemportarySubjectPostInfoImpl
	 * 
	 * @param from
	 * @return
	 */
	private CorpNeedTemportarySubjectPostInfoImpl converPost(ForumPostInfo from) {
		// Post fields are copied the same way; threadId ties the post row to its subject.
		CorpNeedTemportarySubjectPostInfoImpl to = new CorpNeedTemportarySubjectPostInfoImpl();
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
		return to;
	}

	/**
	 * 将数据实体转化CorpNeedCommentInfoImpl
	 * 
	 * @param from
	 * @return
	 */
	private CorpNeedCommentInfoImpl convertComme(ForumCommentInfo from) {
		CorpNeedCommentInfoImpl to = new CorpNeedCommentInfoImpl();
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
	 * 将List<Integer>int型数组
	 * 
	 * @param from
	 * @return
	 */
	private int[] convertTo(List<Integer> from) {
		// Unboxes each id in list order; a null element throws NullPointerException.
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
