/*
 * Converts hot and new forum subjects, together with their posts and each post's comments, and
 * stores them in the local forum tables. saveSubjects reads the first item of a
 * TogetherHotNewSubjectPacket and passes its hot subject list, then its plain subject list, to
 * parseSubjectPosts. That method walks subjects, posts and comments as a tree through three
 * separate providers. It writes each post's comments, then each subject's posts, and finally all
 * subjects of the list in one call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.IForumSubjectPostProvider;
import com.cms.db.IForumSubjectProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.ForumSubjectPostInfoImpl;
import com.cms.xmpp.packet.TogetherHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TogetherHotNewSubjectPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TogetherHotNewSubjectPacket) {
		}
	}

	/**
	 * The two lists are handled by separate calls, so each gets its own batch of subject, post and
	 * comment writes. A subject present in both lists is written twice.
	 */
	private void saveSubjects(TogetherHotNewSubjectPacket packet) {
		if (packet.getItemCount() > 0) {
			ForumHotNewSubjectsInfo subjectsInfo = packet.getItems().get(0);
			List<ForumHotNewSubjectInfo> gs = subjectsInfo.getHotSubjectInfos();
			if (gs.size() > 0) {
				parseSubjectPosts(gs);
			}
			gs = subjectsInfo.getSubjectInfos();
			if(gs.size() > 0){
				parseSubjectPosts(gs);
			}
		}
	}

	/**
	 * Builds one subject batch for the whole list but flushes posts once per subject and comments
	 * once per post. A subject with 3 posts therefore causes up to 3 comment writes and 1 post
	 * write before the subject itself is stored at the end.
	 */
	private void parseSubjectPosts(List<ForumHotNewSubjectInfo> gs) {
		List<ForumSubjectInfoImpl> subjectList = new ArrayList<ForumSubjectInfoImpl>();
		IForumSubjectPostProvider subjectPostProvider = DBHelper.getInstance()
				.getProvider(IForumSubjectPostProvider.class);
		IForumCommentProvider commProvider = DBHelper.getInstance()
				.getProvider(IForumCommentProvider.class);
		for (ForumHotNewSubjectInfo entry : gs) {
			subjectList.add(convertTo(entry));
			List<ForumSubjectPostInfoImpl> postList = new ArrayList<ForumSubjectPostInfoImpl>();
			List<ForumPostInfo> postInfos = entry.getPostInfos();
			for (ForumPostInfo pi : postInfos) {
				postList.add(converPost(pi));
				List<ForumCommentInfoImpl> commList = new ArrayList<ForumCommentInfoImpl>();
				List<ForumCommentInfo> coms = pi.getCommentInfos();
				// Comments are copied whatever their isdel flag. The flag travels into the stored
				// row instead of steering the entry to a delete call.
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
		// Subjects are written only after all their posts and comments, so the subject batch is
		// the last write of each call.
		IForumSubjectProvider sectionProvider = DBHelper.getInstance()
				.getProvider(IForumSubjectProvider.class);
		if (subjectList.size() > 0) {
			sectionProvider.updateForumSubjects(subjectList);
		}
	}

	/**
	 * Field-for-field copy into the local subject model; the theradId spelling is kept as both
	 * sides name it.
	 */
	private ForumSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
		ForumSubjectInfoImpl to = new ForumSubjectInfoImpl();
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

	private ForumSubjectPostInfoImpl converPost(ForumPostInfo from) {
		ForumSubjectPostInfoImpl to = new ForumSubjectPostInfoImpl();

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
	 * Maps the comment's createtime onto the stored createDate and its postid onto postId, which
	 * links the comment to its post.
	 */
	private ForumCommentInfoImpl convertComme(ForumCommentInfo from) {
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

	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
