/*
 * Stores the forum subjects of an EveryDayJoinSubjectPacket locally, together with their posts,
 * comments and authors. processPacket filters on the packet type, and saveSubjects reads only the
 * first item and does nothing when its isDetail flag is 1. Otherwise it writes each subject's
 * author as a user, then walks the subjects, writing posts into the temporary subject-post store
 * and comments into the comment store. Finally it upserts the kept subjects and deletes the
 * flagged ones by thread id through the subject provider. The converters map packet models to
 * EveryDayJoin models field by field.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinCommentProvider;
import com.cms.db.IEveryDayJoinSubjectProvider;
import com.cms.db.IEveryDayJoinTemporarySubjectPostProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.EveryDayJoinCommentInfoImpl;
import com.cms.db.model.EveryDayJoinSubjectInfoImpl;
import com.cms.db.model.EveryDayJoinTemportarySubjectPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.EveryDayJoinSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class EveryDayJoinSubjectPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof EveryDayJoinSubjectPacket){
			saveSubjects((EveryDayJoinSubjectPacket)packet);
		}
	}
	private void saveSubjects(EveryDayJoinSubjectPacket packet){
		if(packet.getItemCount()>0){
			ForumSubjectsInfo subjectsInfo = packet.getItems().get(0);
			if(subjectsInfo.getIsDetail()!=1){//服务器自动将所有主题下的所有楼层以及楼层下的所有评论刷新到本地
				List<ForumSubjectInfo> gs = subjectsInfo.getSubjectInfos();
                //保存用户信息
				IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();   
				// One user is built per subject, so two subjects by the same author produce two
				// entries. The list is passed to updateUsers even when empty, since there is no
				// size check before that call.
				for (ForumSubjectInfo fsi : gs) {
					UserInfoImpl uii = new UserInfoImpl();
					uii.setAvatar(fsi.getAvator());
					uii.setUserId(fsi.getUserId());
					uii.setSex(fsi.getSex());
					uii.setUserName(fsi.getUserName());
					listUser.add(uii);
				}
				dbUserProvider.updateUsers(listUser);
				if(gs.size()>0){
					List<EveryDayJoinSubjectInfoImpl> subjectList = new ArrayList<EveryDayJoinSubjectInfoImpl>();
					List<Integer> delIds = new ArrayList<>();
					IEveryDayJoinTemporarySubjectPostProvider subjectPostProvider = DBHelper.getInstance().getProvider(IEveryDayJoinTemporarySubjectPostProvider.class);
					IEveryDayJoinCommentProvider commProvider = DBHelper.getInstance().getProvider(IEveryDayJoinCommentProvider.class);
					for (ForumSubjectInfo entry : gs) {
						
						// A subject with isDel 1 adds its thread id to the delete batch, and its
						// posts and comments are skipped entirely.
						if(entry.getIsDel()==1){
							delIds.add(entry.getTheradId());
						}else{
							// Only subjects with a positive thread id are upserted, but the posts
							// and comments of a subject whose id is 0 or less are still saved
							// below.
							if(entry.getTheradId()>0){
								subjectList.add(convertTo(entry));
							}
							
							List<EveryDayJoinTemportarySubjectPostInfoImpl> postList = new ArrayList<EveryDayJoinTemportarySubjectPostInfoImpl>();
							List<ForumPostInfo> postInfos = entry.getPostInfos();
							
							// Comments are written per post, before the subject's posts, which go
							// out in one call per subject. The isdel values on posts and comments
							// are copied, not used to filter.
							for (ForumPostInfo pi : postInfos) {
								postList.add(converPost(pi));
								//保存评论
								List<EveryDayJoinCommentInfoImpl> commList = new ArrayList<EveryDayJoinCommentInfoImpl>();
								List<ForumCommentInfo> coms = pi.getCommentInfos();
								for (ForumCommentInfo c : coms) {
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
						
					}
					// Subject updates and deletes happen after all posts and comments. With thread
					// ids 8 (isDel 0) and 9 (isDel 1), subject 8 is updated and {9} is deleted.
					IEveryDayJoinSubjectProvider sectionProvider = DBHelper.getInstance().getProvider(IEveryDayJoinSubjectProvider.class);

					if(subjectList.size()>0){
						sectionProvider.updateForumSubjects(subjectList);
					}
					if(delIds.size()>0){
						int[] delGroupIds = convertTo(delIds);
						sectionProvider.deleteForumSubjects(delGroupIds);
					}
				}
			}
			
		}
	}
	
	/**
	 * Builds a new model and copies the fields one to one; the thread id keeps the theradId name
	 * on both sides. Unlike the other converters, this one is public.
	 */
	public EveryDayJoinSubjectInfoImpl convertTo(ForumSubjectInfo from){
		EveryDayJoinSubjectInfoImpl to = new EveryDayJoinSubjectInfoImpl();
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
	
	private EveryDayJoinTemportarySubjectPostInfoImpl converPost(ForumPostInfo from){
		EveryDayJoinTemportarySubjectPostInfoImpl to = new EveryDayJoinTemportarySubjectPostInfoImpl();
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
	
	private EveryDayJoinCommentInfoImpl convertComme(ForumCommentInfo from){
		EveryDayJoinCommentInfoImpl to = new EveryDayJoinCommentInfoImpl();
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
	 * Unboxes thread ids into an int array of equal length for deleteForumSubjects. A null element
	 * would throw NullPointerException.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}
}
