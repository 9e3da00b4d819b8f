/*
 * Saves forum threads (subjects) from an incoming XMPP packet, together with their nested posts,
 * comments and authors. processPacket passes only CorporateServiceSubjectPacket instances to
 * saveSubjects, which reads just the first item and returns at once for a detail response. The
 * authors of all subjects are written first. Each subject is then either queued for deletion by
 * thread id, or converted, with its posts written to a temporary subject-post table and each
 * post's comments written as they are met. Once the loop ends, subject upserts run before subject
 * deletions.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorporateServiceCommentInfoImpl;
import com.cms.db.model.CorporateServiceSubjectInfoImpl;
import com.cms.db.model.CorporateServiceTemportarySubjectPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorporateServiceCommentProviderImpl;
import com.cms.db.provider.CorporateServiceSubjectProviderImpl;
import com.cms.db.provider.CorporateServiceTemporarySubjectPostProviderImpl;
import com.cms.xmpp.packet.CorporateServiceSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorporateServiceSubjectPacketListener implements PacketListener {


	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorporateServiceSubjectPacket) {
			saveSubjects((CorporateServiceSubjectPacket) packet);
		}

	}

	private void saveSubjects(CorporateServiceSubjectPacket packet) {
		if (packet.getItemCount() > 0) {
			ForumSubjectsInfo subjectsInfo = packet.getItems().get(0);
			// When isDetail is 1, nothing from the packet is written, not even users.
			if (subjectsInfo.getIsDetail()==1) {
				return;
			}
			List<ForumSubjectInfo> subjectInfos = subjectsInfo.getSubjectInfos();
			IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			// Every subject's author is queued, including the authors of subjects about to be
			// deleted.
			for(ForumSubjectInfo subjectInfo:subjectInfos){
				UserInfoImpl userInfo=new UserInfoImpl();
				userInfo.setAvatar(subjectInfo.getAvator());
				userInfo.setUserId(subjectInfo.getUserId());
				userInfo.setSex(subjectInfo.getSex());
				userInfo.setUserName(subjectInfo.getUserName());
				listUser.add(userInfo);
			}
			// Users are written before any subject, post or comment row.
			dbUserProvider.updateUsers(listUser);
			if (subjectInfos.size() > 0) {
				List<CorporateServiceSubjectInfoImpl> subjectList = new ArrayList<CorporateServiceSubjectInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				CorporateServiceTemporarySubjectPostProviderImpl subjectPostProvider=new CorporateServiceTemporarySubjectPostProviderImpl();
				CorporateServiceCommentProviderImpl commProvider=new CorporateServiceCommentProviderImpl();
				for (ForumSubjectInfo entry : subjectInfos) {
					// A subject with isDel 1 only has its thread id recorded; its posts and
					// comments are not written.
					if(entry.getIsDel()==1){
						delIds.add(entry.getTheradId());
					}else {
						// A subject with a thread id of 0 or less is not stored itself, but its
						// posts and comments still are. For example, theradId 0 with two posts
						// writes two post rows and no subject row.
						if (entry.getTheradId() > 0) {
							subjectList.add(convertTo(entry));
						}
						// A fresh list per subject means each provider call carries only that
						// subject's posts.
						List<CorporateServiceTemportarySubjectPostInfoImpl> postList=new ArrayList<CorporateServiceTemportarySubjectPostInfoImpl>();
						List<ForumPostInfo>  postInfos=entry.getPostInfos();
						for(ForumPostInfo postInfo:postInfos){
							postList.add(converPost(postInfo));
							List<CorporateServiceCommentInfoImpl>  commList=new ArrayList<CorporateServiceCommentInfoImpl>();
							List<ForumCommentInfo>  coms=postInfo.getCommentInfos();
							// Every comment is upserted here whatever its isdel value; the flag is
							// only copied into the row.
							for (ForumCommentInfo comment : coms) {
								commList.add(convertComme(comment));
							}
							if(commList.size()>0){
								// Comments are written per post, before the batch of that
								// subject's posts.
								commProvider.updateForumComments(commList);
							}
						}
						
						if(postList.size()>0){
							subjectPostProvider.updateForumSubjectPosts(postList);
						}
						
					}
				}
				// One provider handles both subject upserts and subject deletions, in that order.
				CorporateServiceSubjectProviderImpl sectionProvider = new CorporateServiceSubjectProviderImpl();
				if (subjectList.size() > 0) {
					sectionProvider.updateForumSubjects(subjectList);

				}
				// Example: subjects with ids 5, 6 and 7 and isDel 1, 0 and 1 give delete ids {5,
				// 7} and one upsert, for 6.
				if (delIds.size() > 0) {
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumSubjects(delGroupIds);
				}
			}
		}
	}

	/**
	 * Unlike the other converters this one is public; it copies thread fields one to one and
	 * leaves out the nested posts.
	 */
	public CorporateServiceSubjectInfoImpl convertTo(ForumSubjectInfo from) {
		CorporateServiceSubjectInfoImpl to = new CorporateServiceSubjectInfoImpl();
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
	 * Maps a post into the temporary subject-post model that updateForumSubjectPosts stores.
	 */
	private CorporateServiceTemportarySubjectPostInfoImpl converPost(ForumPostInfo from){
		CorporateServiceTemportarySubjectPostInfoImpl  to = new CorporateServiceTemportarySubjectPostInfoImpl();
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
	 * Maps createtime to createDate and the lowercase getters to camel-case setters.
	 */
	private CorporateServiceCommentInfoImpl convertComme(ForumCommentInfo from){
		CorporateServiceCommentInfoImpl to=new CorporateServiceCommentInfoImpl();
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
	 * Unboxes thread ids into the int array that deleteForumSubjects takes.
	 */
	private int [] convertTo(List<Integer> from){
		int[] to=new int[from.size()];
		for(int i=0;i<from.size();i++){
			to[i]=from.get(i);
		}
		return to;
	}

}
