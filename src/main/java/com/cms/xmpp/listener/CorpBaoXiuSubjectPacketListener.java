/*
 * Stores forum subjects from a CorpBaoXiuSubjectPacket, together with their posts, comments and
 * authors. processPacket forwards matching packets to saveSubjects, which returns at once when the
 * first item is marked as detail. Otherwise it writes one user per subject and then walks the
 * subjects. Deleted subjects only contribute their thread id. Other subjects are queued for saving
 * when their thread id is positive, and their posts go to the temporary post store, with each
 * post's comments written first. At the end, queued subjects are saved and the deleted thread ids
 * are removed.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpBaoXiuCommentInfoImpl;
import com.cms.db.model.CorpBaoXiuSubjectInfoImpl;
import com.cms.db.model.CorpBaoXiuTemportarySubjectPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpBaoXiuCommentProviderImpl;
import com.cms.db.provider.CorpBaoXiuSubjectProviderImpl;
import com.cms.db.provider.CorpBaoXiuTemporarySubjectPostProviderImpl;
import com.cms.xmpp.packet.CorpBaoXiuSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorpBaoXiuSubjectPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorpBaoXiuSubjectPacket) {
			CorpBaoXiuSubjectPacket tmpPacket = (CorpBaoXiuSubjectPacket) packet;
			saveSubjects(tmpPacket);	
		}
	}
	private void saveSubjects(CorpBaoXiuSubjectPacket packet) {
		
		if (packet.getItemCount() > 0) {
			ForumSubjectsInfo subjectsInfo = packet.getItems().get(0);
			// A detail item stores nothing at all, not even users.
			if(subjectsInfo.getIsDetail()==1){//表示帖子详情
				return;
			}
			List<ForumSubjectInfo> gs = subjectsInfo.getSubjectInfos();
			IUserProvider dbUserProvider = DBHelper
					.getInstance().getProvider(IUserProvider.class);
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			// Users are taken from every subject, including those flagged deleted. updateUsers
			// runs even when the list is empty.
			for (ForumSubjectInfo fsi : gs) {
				UserInfoImpl uii = new UserInfoImpl();
				uii.setAvatar(fsi.getAvator());
				uii.setUserId(fsi.getUserId());
				uii.setSex(fsi.getSex());
				uii.setUserName(fsi.getUserName());
				listUser.add(uii);
			}
			dbUserProvider.updateUsers(listUser);
			if (gs.size() > 0) {
				// 保存的论坛主贴
				List<CorpBaoXiuSubjectInfoImpl> subjectList =new ArrayList<CorpBaoXiuSubjectInfoImpl>();
				// 删除的论坛主贴
				List<Integer> delIds=new ArrayList<Integer>();
				
				 
				CorpBaoXiuTemporarySubjectPostProviderImpl subjectPostProvider=new CorpBaoXiuTemporarySubjectPostProviderImpl ();
				CorpBaoXiuCommentProviderImpl commProvider = new CorpBaoXiuCommentProviderImpl();		
				
				
				// Example: subjects (isDel 1, thread 7), (isDel 0, thread 0, two posts) and (isDel
				// 0, thread 9) give delIds [7] and a subjectList holding only thread 9. The
				// thread-0 subject's two posts are still stored.
				for (ForumSubjectInfo entry : gs) {
					// Only an isDel value of 1 deletes, and continue skips that subject's posts
					// and comments.
					if(entry.getIsDel()==1){
						delIds.add(entry.getTheradId() );
						continue;
					}
					// A thread id of zero or less keeps the subject row out, but its posts and
					// comments are still written below.
					if(entry.getTheradId()>0){
					 subjectList.add(convertTo(entry));
					}
					 
					List<CorpBaoXiuTemportarySubjectPostInfoImpl> postList=new ArrayList<CorpBaoXiuTemportarySubjectPostInfoImpl>();
					List<ForumPostInfo> postInfos =entry.getPostInfos();
					for (ForumPostInfo pi:postInfos) {
						postList.add(converPost(pi));
						// The comment list is rebuilt for each post, so each comment write carries
						// only that post's comments.
						List<CorpBaoXiuCommentInfoImpl> commList=new ArrayList<CorpBaoXiuCommentInfoImpl>();
						List<ForumCommentInfo> coms =pi.getCommentInfos();
						for(ForumCommentInfo c:coms){
							commList.add(convertComme(c));
						}
						if(commList.size()>0){   //保存评论
							commProvider.updateForumComments(commList);
						}
					}
					if(postList.size()>0){
						subjectPostProvider.updateForumSubjectPosts(postList);
					}
					
				}	
				// Saves run before deletes, and each is skipped when its list is empty.
				CorpBaoXiuSubjectProviderImpl sectionProvider=new CorpBaoXiuSubjectProviderImpl();
				if(subjectList.size()>0){
					sectionProvider.updateForumSubjects(subjectList);
				}
				if(delIds.size()>0){
					int[] delGroupIds=convertTo(delIds);
					sectionProvider.deleteForumSubjects(delGroupIds);
				}
			}
			 
		}
		
	}

	/**
	 * Public, unlike the other converters. Copies the scalar subject fields and leaves posts to
	 * the loop in saveSubjects.
	 */
	public CorpBaoXiuSubjectInfoImpl convertTo(ForumSubjectInfo from) {
		CorpBaoXiuSubjectInfoImpl to=new CorpBaoXiuSubjectInfoImpl();		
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
	//临时帖子
	private CorpBaoXiuTemportarySubjectPostInfoImpl converPost(ForumPostInfo from){
		// Each ForumPostInfo field maps to the setter of the same name; nothing is derived.
		CorpBaoXiuTemportarySubjectPostInfoImpl to=new CorpBaoXiuTemportarySubjectPostInfoImpl();		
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
	 * getCreatetime fills createDate.
	 */
	private CorpBaoXiuCommentInfoImpl convertComme(ForumCommentInfo from){
		CorpBaoXiuCommentInfoImpl to=new CorpBaoXiuCommentInfoImpl();	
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
	 * Unboxes thread ids for deleteForumSubjects. A null element throws NullPointerException.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to=new int[from.size()];
		
		for(int i=0;i<from.size();i++){
			to[i]=from.get(i);
		}
		return to;
	}
}
