/*
 * Converts hot and latest enterprise-service subjects, with their posts, comments and authors,
 * into the general forum database models. saveSubjects handles the first packet item and passes
 * its hot list and then its latest list to parseSubjectPosts as two separate batches.
 * parseSubjectPosts walks from subject to post to comment. It writes comments per post, posts per
 * subject, and then all subjects. Along the way it collects the author of every subject, post and
 * comment for one user write at the end. Each provider is looked up by its interface from the
 * DBHelper singleton.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IForumCommentProvider;
import com.cms.db.IForumSubjectPostProvider;
import com.cms.db.IForumSubjectProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ForumCommentInfoImpl;
import com.cms.db.model.ForumSubjectInfoImpl;
import com.cms.db.model.ForumSubjectPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.CorporateServiceHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 构建企业服务板块热点、最新主题数据
 *
 */
public class CorporateServiceHotNewSubjectPacketListener implements
		PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof CorporateServiceHotNewSubjectPacket) {
			// 暂不处理该数据包
		}
	}

	/**
	 * 构建热点、最新主题
	 * 
	 * @param packet
	 */
	private void saveSubjects(CorporateServiceHotNewSubjectPacket packet) {
		// An empty packet writes nothing; only the first item is read.
		if (packet.getItemCount() > 0) {
			ForumHotNewSubjectsInfo subjectsInfo = packet.getItems().get(0);
			List<ForumHotNewSubjectInfo> gs = subjectsInfo.getHotSubjectInfos();
			if (gs.size() > 0) {
				parseSubjectPosts(gs);
			}
			// The latest list reuses gs and gets a second, independent pass, so a subject present
			// in both lists is written twice.
			gs = subjectsInfo.getSubjectInfos();
			if (gs.size() > 0) {
				parseSubjectPosts(gs);
			}
		}
	}
	/**
	 * 解析主题详细信息
	 * @param gs
	 */
	private void parseSubjectPosts(List<ForumHotNewSubjectInfo> gs){
		// No entry is filtered by its delete flag: every subject, post and comment is saved, with
		// the flag copied into its row.
		List<ForumSubjectInfoImpl> subjectList = new ArrayList<ForumSubjectInfoImpl>();
		IForumSubjectPostProvider subjectPostProvider = DBHelper.getInstance()
				.getProvider(IForumSubjectPostProvider.class);
		IForumCommentProvider commProvider = DBHelper.getInstance()
				.getProvider(IForumCommentProvider.class);
		List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
		// Each subject adds its author to listUser, so the list can hold the same user several
		// times; the whole list is passed to updateUsers.
		for (ForumHotNewSubjectInfo entry : gs) {
			subjectList.add(convertTo(entry));
			listUser.add(convertUserInfo(entry));
			// 将主题帖子保存到数据库
			List<ForumSubjectPostInfoImpl> postList = new ArrayList<ForumSubjectPostInfoImpl>();
			List<ForumPostInfo> postInfos = entry.getPostInfos();
			// Post and comment authors are added too; the static type of the argument chooses the
			// convertUserInfo overload.
			for (ForumPostInfo pi : postInfos) {
				postList.add(converPost(pi));
				listUser.add(convertUserInfo(pi));
				List<ForumCommentInfoImpl> commList = new ArrayList<ForumCommentInfoImpl>();
				// 将帖子的评论信息保存到数据库
				List<ForumCommentInfo> coms = pi.getCommentInfos();
				for (ForumCommentInfo c : coms) {
					commList.add(convertComme(c));
					listUser.add(convertUserInfo(c));
				}
				// Comments reach the database before their subject's post batch, and posts reach
				// it before the subject rows.
				if (commList.size() > 0) {
					commProvider.updateForumComments(commList);
				}
			}
			if (postList.size() > 0) {
				subjectPostProvider.updateForumSubjectPosts(postList);
			}
		}
		IForumSubjectProvider sectionProvider = DBHelper.getInstance()
				.getProvider(IForumSubjectProvider.class);
		if (subjectList.size() > 0) {
			sectionProvider.updateForumSubjects(subjectList);
		}
		// Users are written last, in one call for the whole batch; the list always holds at least
		// the authors of the subjects passed in.
		IUserProvider dbUserProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
		dbUserProvider.updateUsers(listUser);

	}
	/**
	 * 将数据数据实体转化ForumSubjectInfoImpl
	 * @param from
	 * @return
	 */
	private ForumSubjectInfoImpl convertTo(ForumHotNewSubjectInfo from) {
		// Field copy into the general forum subject model, including theradId and the delete flag.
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
	/**
	 * 将数据数据实体转化ForumSubjectPostInfoImpl
	 * @param from
	 * @return
	 */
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
	 * 将数据数据实体转化ForumCommentInfoImpl
	 * @param from
	 * @return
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
	/**
	 * 从主题析出用户信息
	 * @param from
	 * @return
	 */
	private UserInfoImpl convertUserInfo(ForumHotNewSubjectInfo from){
		// Only id, avatar, sex and name are set on the user row.
		UserInfoImpl user=new UserInfoImpl();
		user.setUserId(from.getUserId());
		user.setAvatar(from.getAvatar());
		user.setSex(from.getSex());
		user.setUserName(from.getUsername());
		return user;
	}
	/**
	 * 从帖子析出用户信息
	 * @param from
	 * @return
	 */
	private UserInfoImpl convertUserInfo(ForumPostInfo from){
		UserInfoImpl user=new UserInfoImpl();
		user.setUserId(from.getUserid());
		user.setAvatar(from.getAvatar());
		user.setSex(from.getSex());
		user.setUserName(from.getUserName());
		return user;
	}
	/**
	 * 从评论析出用户信息
	 * @param from
	 * @return
	 */
	private UserInfoImpl convertUserInfo(ForumCommentInfo from){
		UserInfoImpl user=new UserInfoImpl();
		user.setUserId(from.getUserid());
		user.setAvatar(from.getAvatar());
		user.setSex(from.getSex());
		user.setUserName(from.getUserName());
		return user;
	}
	/**
	 * 将List<Integer>int型数组
	 * @param from
	 * @return
	 */
	private int[] convertTo(List<Integer> from) {
		// Unboxes in list order; a null id throws NullPointerException.
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
