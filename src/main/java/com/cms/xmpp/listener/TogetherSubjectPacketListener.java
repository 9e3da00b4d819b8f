/*
 * Stores a forum-subject list received over XMPP in the local database. processPacket hands only
 * TogetherSubjectPacket instances to saveSubjects, which reads the first ForumSubjectsInfo and,
 * unless it is flagged as a detail response, writes in a fixed order. First it writes the authors
 * of every subject as users. Then, for each subject not flagged as deleted, it writes the comments
 * of its posts and then its posts. After that it writes all those subjects in one batch and
 * finally deletes the flagged ones. The convert methods copy fields one by one from packet models
 * into database models.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITogetherCommentProvider;
import com.cms.db.ITogetherSubjectProvider;
import com.cms.db.ITogetherTemporarySubjectPostProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.TogetherCommentInfoImpl;
import com.cms.db.model.TogetherSubjectInfoImpl;
import com.cms.db.model.TogetherTemportarySubjectPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.TogetherSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 得到全部主题
 *
 */
public class TogetherSubjectPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		// Any other packet type is ignored.
		if (packet instanceof TogetherSubjectPacket) {
			saveSubjects((TogetherSubjectPacket) packet);
		}
	}

	private void saveSubjects(TogetherSubjectPacket packet) {
		// An empty packet writes nothing.
		if (packet.getItemCount() > 0) {
			// Only the first item of the packet is read; any further ForumSubjectsInfo entries are
			// ignored.
			ForumSubjectsInfo subjectsInfo = packet.getItems().get(0);
			// Only a list response (isDetail other than 1) reaches the database; a detail response
			// leaves every table unchanged.
			if (subjectsInfo.getIsDetail() == 1) {// 是否是请求主题详情
			} else {
				List<ForumSubjectInfo> subjectInfos = subjectsInfo
						.getSubjectInfos();
				IUserProvider dbUserProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);
				List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
				// Authors are taken from every subject, including those flagged as deleted, so
				// their user rows are refreshed even when the subject is about to be removed.
				for (ForumSubjectInfo fsi : subjectInfos) {// 把主题中的用户放到user表中
					UserInfoImpl userInfo = new UserInfoImpl();
					userInfo.setAvatar(fsi.getAvator());// 头像
					userInfo.setUserId(fsi.getUserId());// 得到userid
					userInfo.setSex(fsi.getSex());// 性别
					userInfo.setUserName(fsi.getUserName());// 用户名
					listUser.add(userInfo);
				}
				// This runs even when the subject list is empty, in which case an empty list is
				// passed.
				dbUserProvider.updateUsers(listUser);
				if (subjectInfos.size() > 0) {
					List<TogetherSubjectInfoImpl> subjectList = new ArrayList<TogetherSubjectInfoImpl>();
					List<Integer> delIds = new ArrayList<Integer>();
					ITogetherTemporarySubjectPostProvider subjectPostProvider = DBHelper
							.getInstance().getProvider(
									ITogetherTemporarySubjectPostProvider.class);
					ITogetherCommentProvider commProvider = DBHelper
							.getInstance().getProvider(
									ITogetherCommentProvider.class);
					for (ForumSubjectInfo entry : subjectInfos) {
						// A subject flagged with isDel 1 contributes only its thread id to delIds,
						// so its posts and comments are never stored; every other subject is
						// converted and its posts and comments saved.
						if (entry.getIsDel() == 1) {
							delIds.add(entry.getTheradId());
						} else {
							subjectList.add(convertTo(entry));
							List<TogetherTemportarySubjectPostInfoImpl> postList = new ArrayList<TogetherTemportarySubjectPostInfoImpl>();
							List<ForumPostInfo> postInfos = entry.getPostInfos();
							for (ForumPostInfo pi : postInfos) {
								postList.add(converPost(pi));
								// Comments are written per post, before the subject's posts are
								// written, so a subject with 3 posts triggers up to 3 comment
								// updates and then one post update.
								List<TogetherCommentInfoImpl> commList = new ArrayList<TogetherCommentInfoImpl>();
								List<ForumCommentInfo> coms = pi
										.getCommentInfos();
								for (ForumCommentInfo c : coms) {
									commList.add(convertComme(c));
								}
								if (commList.size() > 0) {
									commProvider.updateForumComments(commList);
								}
							}
							if (postList.size() > 0) {
								subjectPostProvider
										.updateForumSubjectPosts(postList);
							}
						}
					}
					// Subject writes come only after all post and comment writes of the packet
					// have run.
					ITogetherSubjectProvider sectionProvider = DBHelper
							.getInstance().getProvider(
									ITogetherSubjectProvider.class);
					if (subjectList.size() > 0) { // 更新聚点
						sectionProvider.updateForumSubjects(subjectList);
					}
					if (delIds.size() > 0) { // 删除主题
						// The boxed id list is turned into the primitive array that
						// deleteForumSubjects takes.
						int[] delGroupIds = convertTo(delIds);
						sectionProvider.deleteForumSubjects(delGroupIds);
					}
				}
			}
		}
	}

	/**
	 * Copies only the subject's own fields; its posts and its author's avatar, sex and name are
	 * stored through their own providers instead.
	 */
	public TogetherSubjectInfoImpl convertTo(ForumSubjectInfo from) {
		TogetherSubjectInfoImpl to = new TogetherSubjectInfoImpl();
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
	 * The thread id is copied from the post itself, not taken from the enclosing subject.
	 */
	private TogetherTemportarySubjectPostInfoImpl converPost(ForumPostInfo from) {
		TogetherTemportarySubjectPostInfoImpl to = new TogetherTemportarySubjectPostInfoImpl();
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

	private TogetherCommentInfoImpl convertComme(ForumCommentInfo from) {
		TogetherCommentInfoImpl to = new TogetherCommentInfoImpl();
		to.setAttachmentIds(from.getAttachmentids());
		to.setClient(from.getClient());
		to.setCommentId(from.getCommentid());
		to.setContents(from.getContents());
		// The comment's createtime is stored as its create date.
		to.setCreateDate(from.getCreatetime());
		to.setIsDel(from.getIsdel());
		to.setPostId(from.getPostid());
		to.setUpdateTime(from.getUpdatetime());
		to.setUserId(from.getUserid());
		return to;
	}

	/**
	 * Unboxes each id in order, for example [5, 9] becomes {5, 9}; an empty list gives an empty
	 * array.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
