/*
 * Saves forum posts and their comments from an incoming XMPP packet into the local database.
 * processPacket passes only CorporateServicePostPacket instances to saveSubjects, which reads just
 * the first item of the packet. For each post, comments flagged as deleted are collected by id,
 * and the others are converted and saved one post at a time. Every post, plus the author of each
 * post and of each live comment, is queued. After the loop, comment deletions run first, then post
 * upserts, then one batch user update. The convertTo overloads copy packet models into database
 * models field by field.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorporateServiceCommentInfoImpl;
import com.cms.db.model.CorporateServicePostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorporateServiceCommentProviderImpl;
import com.cms.db.provider.CorporateServicePostProviderImpl;
import com.cms.xmpp.packet.CorporateServicePostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorporateServicePostPacketListener implements PacketListener{

	
	@Override
	public void processPacket(Packet packet) {
		// Smack can deliver other packet types to this listener; those are ignored.
		if (packet instanceof CorporateServicePostPacket) {
			saveSubjects((CorporateServicePostPacket) packet);
		}
		
	}
	
	private void saveSubjects(CorporateServicePostPacket packet){
		// An empty packet writes nothing, and any items after the first are never read.
		if (packet.getItemCount() > 0) {
			ForumPostsInfo subjectsInfo = packet.getItems().get(0);
			 
				List<ForumPostInfo> postInfos=subjectsInfo.getPostInfos(); 
				IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				List<UserInfoImpl> listUser=new ArrayList<UserInfoImpl>();
				// With no posts, nothing is added to listUser, so the user update further down is
				// skipped as well.
				if(postInfos.size()>0){
					
					List<CorporateServicePostInfoImpl> postList = new ArrayList<CorporateServicePostInfoImpl>();
					List<Integer> delIds = new ArrayList<Integer>();
					List<Integer> comDelIds=new ArrayList<Integer>();
					// One comment provider serves both the per-post saves and the final deletion.
					CorporateServiceCommentProviderImpl commProvider=new CorporateServiceCommentProviderImpl();
					for (ForumPostInfo entry : postInfos) {
						List<CorporateServiceCommentInfoImpl>  commList=new ArrayList<CorporateServiceCommentInfoImpl>();
						List<ForumCommentInfo>  coms=entry.getCommentInfos();
						for (ForumCommentInfo comment : coms) {
							// Only an isdel of 1 marks a deletion; any other value is upserted.
							// For example, comments with isdel 1 and 0 put one id into comDelIds
							// and one entry into commList.
							if(comment.getIsdel()==1){
								comDelIds.add(comment.getCommentid());
							}else {
								commList.add(convertTo(comment));
								// Each live comment's author is queued for the user table, so the
								// same user can appear more than once in listUser.
								UserInfoImpl userInfo=new UserInfoImpl();
								userInfo.setAvatar(comment.getAvatar());
								userInfo.setUserId(comment.getUserid());
								userInfo.setSex(comment.getSex());
								userInfo.setUserName(comment.getUserName());
								listUser.add(userInfo);
							}
						}
						// Comments are written per post, before that post is queued.
						if(commList.size()>0){
							commProvider.updateForumComments(commList);
						}
						// Posts are queued whatever their own isdel value is; convertTo copies
						// that flag into the stored row.
						postList.add(convertTo(entry));
						UserInfoImpl userInfo=new UserInfoImpl();
						userInfo.setAvatar(entry.getAvatar());
						userInfo.setUserId(entry.getUserid());
						userInfo.setSex(entry.getSex());
						userInfo.setUserName(entry.getUserName());
						listUser.add(userInfo);
					}
					CorporateServicePostProviderImpl postProvider=new CorporateServicePostProviderImpl();
					// Comment deletions run only after all comment upserts from this packet.
					if(comDelIds.size()>0){
						int[] delGroupIds = convertTo(comDelIds);
						commProvider.deleteForumComments(delGroupIds);
					}
					if(postList.size()>0){
						postProvider.updateForumPosts(postList);
					}
					if (delIds.size() > 0) {
						int[] delGroupIds = convertTo(delIds);
					}
				}
				// Users are written last, in a single call for the whole packet.
				if(listUser.size()>0){
					dbUserProvider.updateUsers(listUser);
				}
		}
	}
	
	/**
	 * Copies post fields one to one; the nested comments are not carried over.
	 */
	private CorporateServicePostInfoImpl convertTo(ForumPostInfo from) {
		CorporateServicePostInfoImpl to = new CorporateServicePostInfoImpl();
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
	private CorporateServiceCommentInfoImpl convertTo(ForumCommentInfo from) {
		CorporateServiceCommentInfoImpl to = new CorporateServiceCommentInfoImpl();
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
	 * Unboxes the ids into the primitive array the delete calls take, so [4, 9] becomes {4, 9}; a
	 * null element throws on unboxing.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
