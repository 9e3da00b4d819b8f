/*
 * Saves a day's forum posts from an EveryDayJoinPostPacket. Each post and its live comments become
 * database models, comments flagged as deleted are removed by id, and the authors of posts and
 * kept comments are stored as users. processPacket filters on packet type and hands off to
 * saveSubjects, which reads only the first item. The converters turn packet models into
 * EveryDayJoin models, and convertTo(List) turns id lists into the int arrays that the delete call
 * takes.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IEveryDayJoinCommentProvider;
import com.cms.db.IEveryDayJoinPostProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.EveryDayJoinCommentInfoImpl;
import com.cms.db.model.EveryDayJoinPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.EveryDayJoinPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class EveryDayJoinPostPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof EveryDayJoinPostPacket){
			saveSubjects((EveryDayJoinPostPacket)packet);
		}
	}
	private void saveSubjects(EveryDayJoinPostPacket packet){
		if(packet.getItemCount()>0){
			ForumPostsInfo subjectsInfo = packet.getItems().get(0);
			List<ForumPostInfo> gs = subjectsInfo.getPostInfos();
			// Both the comment loop and the post loop fill this user list, and it is written once
			// at the end, after posts and comments.
			IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			
			if(gs.size()>0){
				List<EveryDayJoinPostInfoImpl> postList = new ArrayList<EveryDayJoinPostInfoImpl>();
				List<Integer> delIds = new ArrayList<>();
				List<Integer> comDelIds = new ArrayList<>();
				IEveryDayJoinCommentProvider commProvider = DBHelper.getInstance().getProvider(IEveryDayJoinCommentProvider.class);
				for (ForumPostInfo entry : gs) {
					List<EveryDayJoinCommentInfoImpl> commList = new ArrayList<EveryDayJoinCommentInfoImpl>();
					List<ForumCommentInfo> coms = entry.getCommentInfos();
					for (ForumCommentInfo c : coms) {
						// A comment with isdel 1 only adds its id to the later batch delete. Any
						// other value, including 0, upserts the comment and records its author.
						if(c.getIsdel()==1){
							comDelIds.add(c.getCommentid());
						}else{
							commList.add(convertTo(c));
							
							UserInfoImpl uii = new UserInfoImpl();
							uii.setAvatar(c.getAvatar());
							uii.setUserId(c.getUserid());
							uii.setSex(c.getSex());
							uii.setUserName(c.getUserName());
							listUser.add(uii);
						}
						
					}
					// Live comments are written per post, before that post is converted. A post
					// with 2 live comments and 1 deleted comment makes one update of 2 comments
					// here and leaves the third id for the delete after the loop.
					if(commList.size()>0){
						commProvider.updateForumComments(commList);
					}
					// Posts are kept whatever their isdel flag; the flag is just copied into the
					// model.
					postList.add(convertTo(entry));
					
					UserInfoImpl uii = new UserInfoImpl();
					uii.setAvatar(entry.getAvatar());
					uii.setUserId(entry.getUserid());
					uii.setSex(entry.getSex());
					uii.setUserName(entry.getUserName());
					listUser.add(uii);
				}
				
				IEveryDayJoinPostProvider postProvider = DBHelper.getInstance().getProvider(IEveryDayJoinPostProvider.class);
				// The comment delete runs only after every comment update in the loop has been
				// issued, and before the post batch.
				if(comDelIds.size()>0){
					int[] delGroupIds = convertTo(comDelIds);
					commProvider.deleteForumComments(delGroupIds);
				}
				if(postList.size()>0){
					postProvider.updateForumPosts(postList);
				}
				if(delIds.size()>0){
					convertTo(delIds);
				}
			}
			
			if(listUser.size()>0){
				dbUserProvider.updateUsers(listUser);
			}
		}
	}
	
	private EveryDayJoinPostInfoImpl convertTo(ForumPostInfo from){
		EveryDayJoinPostInfoImpl to = new EveryDayJoinPostInfoImpl();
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
	
	private EveryDayJoinCommentInfoImpl convertTo(ForumCommentInfo from){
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
	 * Unboxes ids into an int array of equal length, so [12, 5] gives {12, 5}.
	 */
	private int[] convertTo(List<Integer> from){
		int[] to = new int[from.size()];
		
		for(int i=0;i<from.size();i++){
			to[i] = from.get(i);
		}
		return to;
	}
}
