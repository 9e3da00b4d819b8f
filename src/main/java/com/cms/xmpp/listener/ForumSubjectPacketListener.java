/*
 * Receives forum thread packets and stores each live thread with its posts, the posts' comments
 * and a notification row. It also writes an author user record for every thread. Packets whose
 * first item is flagged as a detail response are dropped before anything is written. saveSubjects
 * collects thread rows and deleted thread ids in one pass, writing posts and comments per thread
 * as it goes. It then updates threads, deletes the flagged ones, writes notifications and finally
 * refreshes the user records. converPost and convertComme map packet models to database models and
 * do not look at isdel.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.IForumSubjectPostProvider;
import com.cms.db.IForumSubjectProvider;
import com.cms.db.INotificationProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.ForumSubjectPostInfoImpl;
import com.cms.db.model.NotificationInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.ForumSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ForumSubjectPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof ForumSubjectPacket){
			saveSubjects((ForumSubjectPacket) packet);
		}
	}
	
	private void saveSubjects(ForumSubjectPacket packet) {
		if(packet.getItemCount() > 0) {
			ForumSubjectsInfo subjectsInfo = packet.getItems().get(0);
			// A getIsDetail value of 1 ends processing, so no threads, posts, notifications or
			// users are written for that packet.
			if (subjectsInfo.getIsDetail() == 1) {
				return;
			}
			ArrayList<NotificationInfoImpl> notificationInfos = new ArrayList<NotificationInfoImpl>();
			List<ForumSubjectInfo> gs = subjectsInfo.getSubjectInfos();
			if(gs.size() > 0) {
				List<ForumSubjectInfoImpl> subjectList = new ArrayList<ForumSubjectInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				IForumSubjectPostProvider subjectPostProvider = DBHelper.getInstance().getProvider(IForumSubjectPostProvider.class);  
				IForumCommentProvider commProvider = 
						DBHelper.getInstance().getProvider(
								IForumCommentProvider.class); 
				
				for(ForumSubjectInfo entry : gs) {
					// A deleted thread contributes only its thread id, and its posts, comments and
					// notification are not processed.
					if(entry.getIsDel() == 1) {
						delIds.add(entry.getTheradId());
					} else {
						subjectList.add(convertTo(entry));
						List<ForumSubjectPostInfoImpl> postList = new ArrayList<ForumSubjectPostInfoImpl>();
						List<ForumPostInfo> postInfos = entry.getPostInfos();
						// Every post and every comment is stored as an update whatever its isdel
						// value; ForumPostPacketListener, by contrast, splits comments by isdel.
						for(ForumPostInfo pi : postInfos) {
							postList.add(this.converPost(pi));
							List<ForumCommentInfoImpl> commList = new ArrayList<ForumCommentInfoImpl>();
							List<ForumCommentInfo> coms = pi.getCommentInfos();
							for(ForumCommentInfo c : coms){
									commList.add(convertComme(c));
							}
							// Comments are written once per post, so a thread with three posts can
							// cause up to three comment batch updates before its posts are saved.
							if(commList.size() > 0){
								commProvider.updateForumComments(commList);
							}
						}
						if(postList.size() > 0) {
							subjectPostProvider.updateForumSubjectPosts(postList);
						}
						// Both the notification id and the data id are set to the thread id, the
						// module id is the fixed value 14, and the status comes from the thread's
						// newmsg field.
						NotificationInfoImpl notificationInfo = new NotificationInfoImpl();
						notificationInfo.setId(  entry.getTheradId());
						notificationInfo.setModuleId(14);
						notificationInfo.setDataId( entry.getTheradId());
						notificationInfo.setStatus(entry.newmsg);
						notificationInfos.add(notificationInfo);
					}
				}
				IForumSubjectProvider sectionProvider = DBHelper.getInstance().getProvider(IForumSubjectProvider.class);
				if(subjectList.size() > 0) {
					sectionProvider.updateForumSubjects(subjectList);
				}
				// Deletes run after updates, so a thread id that arrives both live and deleted in
				// one packet is updated first and then passed to deleteForumSubjects.
				if(delIds.size() > 0) {
					int[] delGroupIds = convertTo(delIds);
					sectionProvider.deleteForumSubjects(delGroupIds);
				}
				if (notificationInfos.size() > 0) {
					INotificationProvider dbProvider = DBHelper.getInstance().getProvider(
							INotificationProvider.class);
					dbProvider.updateNotifications(notificationInfos);
				}
				
				IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(
						IUserProvider.class);
				List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
				
				// This loop walks all of gs, including deleted threads, so an author row is
				// written for each thread. updateUsers always gets at least one row here because
				// gs is known to be non-empty.
				for (ForumSubjectInfo info : gs) {
					UserInfoImpl user = new UserInfoImpl();
					user.setUserId(info.getUserId());
					user.setAvatar(info.getAvator());
					user.setSex(info.getSex());
					user.setUserName(info.getUserName());
					listUser.add(user);
				}
				dbUserProvider.updateUsers(listUser);
			}
		}
	}
	
	private ForumSubjectInfoImpl convertTo(ForumSubjectInfo from) {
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
		// isenshrined is copied as a public field rather than through a setter.
		to.isenshrined = from.isenshrined;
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
	
	/**
	 * Unboxes in list order, and a null element throws NullPointerException.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for(int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
