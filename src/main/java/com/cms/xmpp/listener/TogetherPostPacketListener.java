/*
 * Stores forum posts from a TogetherPostPacket together with their comments and the authors of
 * both. For the first item's posts, comments flagged isdel 1 are gathered for one deletion, other
 * comments are saved per post, and each post is converted for one batch post update. Along the way
 * a UserInfoImpl with avatar, id, sex and name is built for every live commenter and every post
 * author. All of these are written through updateUsers at the end.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITogetherCommentProvider;
import com.cms.db.ITogetherPostProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.TogetherCommentInfoImpl;
import com.cms.db.model.TogetherPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.TogetherPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TogetherPostPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TogetherPostPacket) {
			TogetherPostPacket forum = (TogetherPostPacket) packet;
			saveSubjects(forum);
		}
	}
	
	private void saveSubjects(TogetherPostPacket packet) {
		if (packet.getItemCount() > 0) {
			ForumPostsInfo postsInfo = packet.getItems().get(0);
			List<ForumPostInfo> gs = postsInfo.getPostInfos();
			IUserProvider dbUserProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);
			// Created outside the size check, so it is still in scope for the user write below.
			// With no posts it stays empty and no users are written.
			List<UserInfoImpl> listUser=new ArrayList<UserInfoImpl>();
			if (gs.size() > 0) {
				List<TogetherPostInfoImpl> postList = new ArrayList<TogetherPostInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				List<Integer> comDelIds = new ArrayList<Integer>();
				ITogetherCommentProvider commProvider = DBHelper.getInstance().getProvider(ITogetherCommentProvider.class);
				for (ForumPostInfo entry : gs) {
					List<TogetherCommentInfoImpl> commList = new ArrayList<TogetherCommentInfoImpl>();
					List<ForumCommentInfo> coms = entry.getCommentInfos();
					for(ForumCommentInfo c : coms){
						if(c.getIsdel()==1){
							comDelIds.add(c.getCommentid());
						}else{
							commList.add(convertTo(c));
							// One user record per live comment, so an author who comments several
							// times is added more than once to the batch.
							UserInfoImpl uii=new UserInfoImpl();
							uii.setAvatar(c.getAvatar());
							uii.setUserId(c.getUserid());
							uii.setSex(c.getSex());
							uii.setUserName(c.getUserName());
							listUser.add(uii);
						}
					}
					// Comments are saved once per post, before the post itself is added to the
					// batch.
					if(commList.size() > 0){
						commProvider.updateForumComments(commList);
					}
					// Posts are added whatever their isdel flag, and each post's author is
					// recorded as a user too, e.g. 2 posts with 3 live comments give 5 user
					// records.
					postList.add(convertTo(entry));
					 UserInfoImpl uii=new UserInfoImpl();
					 uii.setAvatar(entry.getAvatar());
						uii.setUserId(entry.getUserid());
						uii.setSex(entry.getSex());
						uii.setUserName(entry.getUserName());
						listUser.add(uii);
				}
				ITogetherPostProvider postProvider = DBHelper
						.getInstance().getProvider(ITogetherPostProvider.class);
				// Comment deletions are collected across all posts and issued once, after every
				// post's comment updates have run.
				if(comDelIds.size() > 0){
					int[] delGroupIds = convertTo(comDelIds);
					commProvider.deleteForumComments(delGroupIds);
				}
				if(postList.size() > 0){
					postProvider.updateForumPosts(postList);
				}
				if(delIds.size() > 0){
					convertTo(delIds);
				}
			}
			// Users are written last, after posts, comments and deletions.
			if(listUser.size()>0){
				dbUserProvider.updateUsers(listUser);
			}
		}
	}
	
	

	private TogetherPostInfoImpl convertTo(ForumPostInfo from) {
		TogetherPostInfoImpl to = new TogetherPostInfoImpl();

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

	private TogetherCommentInfoImpl convertTo(ForumCommentInfo from) {
		TogetherCommentInfoImpl to = new TogetherCommentInfoImpl();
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
