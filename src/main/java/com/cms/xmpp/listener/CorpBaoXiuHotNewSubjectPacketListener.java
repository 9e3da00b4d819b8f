/*
 * Copies hot and newest forum subjects from a CorpBaoXiuHotNewSubjectPacket into local storage,
 * using providers obtained from DBHelper. saveSubjects takes the packet's first item and runs its
 * hot-subject list, then its newest-subject list, through parseSubjectPosts. For each subject,
 * parseSubjectPosts writes the comments of each post, then that subject's posts. Only after every
 * subject has been walked does it write all converted subjects in one batch. The convert methods
 * copy fields one to one from packet models to storage models.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.IForumSubjectPostProvider;
import com.cms.db.IForumSubjectProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.ForumSubjectPostInfoImpl;
import com.cms.xmpp.packet.CorpBaoXiuHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 热门话题和最新帖子
 */
public class CorpBaoXiuHotNewSubjectPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorpBaoXiuHotNewSubjectPacket) {
		}
	}
	/**
	 * An empty packet writes nothing. The two lists are parsed in separate calls, so a subject
	 * present in both is written twice.
	 */
	private void saveSubjects(CorpBaoXiuHotNewSubjectPacket packet) {
		
		if (packet.getItemCount() > 0) {
			// The first item is taken to be a ForumHotNewSubjectsInfo; any other type throws
			// ClassCastException.
			ForumHotNewSubjectsInfo subjectsInfo = packet.getItems().get(0);
			// A null list from either getter throws NullPointerException at the size check. An
			// empty list is skipped.
			List<ForumHotNewSubjectInfo> gs = subjectsInfo.getHotSubjectInfos();
			if(gs.size()>0){
			 parseSubjectPosts(gs);
			}
			gs = subjectsInfo.getSubjectInfos();
			if(gs.size()>0){
			 parseSubjectPosts(gs);
			}
		}
		
	}
	/**
	 * Writes from the bottom up: comments per post, posts per subject, and subjects once at the
	 * end. For two subjects with three posts each and one comment per post, that gives six comment
	 * writes, two post writes and one subject write.
	 */
	private void parseSubjectPosts(List<ForumHotNewSubjectInfo> gs) {
		List<ForumSubjectInfoImpl> subjectList =new ArrayList<ForumSubjectInfoImpl>();
		IForumSubjectPostProvider subjectPostProvider=DBHelper.getInstance().getProvider(IForumSubjectPostProvider.class);
		IForumCommentProvider commProvider=DBHelper.getInstance().getProvider(IForumCommentProvider.class);
		for (ForumHotNewSubjectInfo entry : gs) {
			subjectList.add(convertTo(entry));
			List<ForumSubjectPostInfoImpl> postList=new ArrayList<ForumSubjectPostInfoImpl>();
			List<ForumPostInfo> postInfos =entry.getPostInfos();
			for (ForumPostInfo pi:postInfos) {
				postList.add(converPost(pi));
				// The comment list is rebuilt for each post, so each updateForumComments call
				// carries only that post's comments. A post without comments causes no call.
				List<ForumCommentInfoImpl> commList=new ArrayList<ForumCommentInfoImpl>();
				List<ForumCommentInfo> coms =pi.getCommentInfos();
				for(ForumCommentInfo c:coms){
					commList.add(convertComme(c));
				}
				if(commList.size()>0){
					commProvider.updateForumComments(commList);
				}
			}
			if(postList.size()>0){
				subjectPostProvider.updateForumSubjectPosts(postList);
			}
			
		}
		// Subjects are written last, so an exception inside the loop leaves earlier posts and
		// comments stored while no subject from this list is stored.
		IForumSubjectProvider sectionProvider=DBHelper.getInstance().getProvider(IForumSubjectProvider.class);
		if(subjectList.size()>0){
			sectionProvider.updateForumSubjects(subjectList);
		}
	
	}
	/**
	 * Copies only the scalar subject fields. The subject's posts are stored separately by
	 * parseSubjectPosts.
	 */
	private ForumSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
		ForumSubjectInfoImpl to=new ForumSubjectInfoImpl();		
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
	private ForumSubjectPostInfoImpl converPost(ForumPostInfo from){
		ForumSubjectPostInfoImpl to=new ForumSubjectPostInfoImpl();		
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
	 * getCreatetime fills createDate, and getAttachmentids fills attachmentIds.
	 */
	private ForumCommentInfoImpl convertComme(ForumCommentInfo from){
		ForumCommentInfoImpl to=new ForumCommentInfoImpl();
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
