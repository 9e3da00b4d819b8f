/*
 * Stores forum posts from a CorpBaoXiuPostPacket, along with their comments and the users who
 * wrote them. processPacket hands matching packets to saveSubjects, which walks the first item's
 * posts. As it goes, it saves each post's live comments and collects the ids of comments flagged
 * deleted. After the walk it deletes those comments, saves all posts in one batch, and finally
 * writes one user record per post and per live comment through the IUserProvider from DBHelper.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.CorpBaoXiuCommentInfoImpl;
import com.cms.db.model.CorpBaoXiuPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.CorpBaoXiuCommentProviderImpl;
import com.cms.db.provider.CorpBaoXiuPostProviderImpl;
import com.cms.xmpp.packet.CorpBaoXiuPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CorpBaoXiuPostPacketListener  implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorpBaoXiuPostPacket) {
			CorpBaoXiuPostPacket tmpPacket = (CorpBaoXiuPostPacket) packet;
			saveSubjects(tmpPacket);	
		}

	}

	private void saveSubjects(CorpBaoXiuPostPacket packet) {
		if (packet.getItemCount() > 0) {
			// The first item must be a ForumPostsInfo, or the assignment throws
			// ClassCastException. Any later items are ignored.
			ForumPostsInfo subjectsInfo = packet.getItems().get(0);
			List<ForumPostInfo> gs = subjectsInfo.getPostInfos();
			IUserProvider dbUserProvider = DBHelper
					.getInstance().getProvider(IUserProvider.class);
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			// With no posts, nothing is saved and listUser stays empty, so no user write happens
			// either.
			if (gs.size() > 0) {
				// 保存的帖子
				List<CorpBaoXiuPostInfoImpl> postList = new ArrayList<CorpBaoXiuPostInfoImpl>();
				// 删除的帖子
				List<Integer> delIds = new ArrayList<Integer>();
				List<Integer> comDelIds=new ArrayList<Integer> ();
				CorpBaoXiuCommentProviderImpl commProvider = new CorpBaoXiuCommentProviderImpl();
				for (ForumPostInfo entry : gs) {
					List<CorpBaoXiuCommentInfoImpl> commList = new ArrayList<CorpBaoXiuCommentInfoImpl>();
					List<ForumCommentInfo> coms = entry.getCommentInfos();
					for (ForumCommentInfo c : coms) {
						// Only an isdel value of 1 means deleted. Any other value is saved with
						// its flag copied.
						if (c.getIsdel() == 1) {
							comDelIds.add(c.getCommentid());
						} else {
							commList.add(convertTo(c));
							UserInfoImpl uii = new UserInfoImpl();
							uii.setAvatar(c.getAvatar());
							uii.setUserId(c.getUserid());
							uii.setSex(c.getSex());
							uii.setUserName(c.getUserName());
							listUser.add(uii);

						}
					}
					if (commList.size() > 0) {//保存评论
						commProvider.updateForumComments(commList);
					}
					// Posts are saved whatever their own isdel value; only comments are filtered.
					postList.add(convertTo(entry));
					UserInfoImpl uii = new UserInfoImpl();
					uii.setAvatar(entry.getAvatar());
					uii.setUserId(entry.getUserid());
					uii.setSex(entry.getSex());
					uii.setUserName(entry.getUserName());
					listUser.add(uii);
				}
				

				// Example: two posts, each with one live and one deleted comment, give two comment
				// saves during the loop. After it come one delete of two ids, one post save of two
				// rows, and four user rows.
				CorpBaoXiuPostProviderImpl postProvider = new CorpBaoXiuPostProviderImpl();
				if(comDelIds.size()>0){//删除已删除的评论
					int[] delGroupIds = convertTo(comDelIds);
					commProvider.deleteForumComments(delGroupIds);
				}
				if (postList.size() > 0) {
					postProvider.updateForumPosts(postList);
				}
				if (delIds.size() > 0) {
					convertTo(delIds);
				}
			}
			// Users are collected without de-duplication, so the author of several posts or
			// comments appears once per item.
			if (listUser.size() > 0) {
				dbUserProvider.updateUsers(listUser);
			}

		}

	}

	private CorpBaoXiuPostInfoImpl convertTo(ForumPostInfo from) {
		CorpBaoXiuPostInfoImpl to = new CorpBaoXiuPostInfoImpl();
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
	 * getCreatetime fills createDate, and the other fields copy across by matching name.
	 */
	private CorpBaoXiuCommentInfoImpl convertTo(ForumCommentInfo from) {
		CorpBaoXiuCommentInfoImpl to = new CorpBaoXiuCommentInfoImpl();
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
	 * Unboxes each id into the array; a null element throws NullPointerException.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];

		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
