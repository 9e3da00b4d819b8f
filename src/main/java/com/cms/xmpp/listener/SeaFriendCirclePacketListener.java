/*
 * Stores a friend-circle packet in the local database. saveCircles clears the friends table first,
 * then goes through each circle entry. It converts the entry to a circle row and queues its author
 * as a friend row. It then writes that entry's comments, praises and attachments at once, each
 * with its own provider call. The circle rows and author rows are written as two batches after the
 * loop, and the current user's friend row is deleted last. saveComments and savePraisenfos also
 * write friend rows, so they depend on the clear having already run.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISeaAttachmentProvider;
import com.cms.db.ISeaCircleCommentProvider;
import com.cms.db.ISeaCirclePraiseProvider;
import com.cms.db.ISeaCircleProvider;
import com.cms.db.ISeaFriendsProvider;
import com.cms.db.model.SeaChatAttInfoImpl;
import com.cms.db.model.SeaCircleCommentInfoImpl;
import com.cms.db.model.SeaCircleInfoImpl;
import com.cms.db.model.SeaCirclePraisenfoImpl;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.SeaFriendCirclePacket;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleCommentInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleCommentsInfo;
import com.cms.xmpp.packet.model.SeaFriendCircleInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclePraiseInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclePraisesInfo;
import com.cms.xmpp.packet.model.SeaFriendCirclesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * Holds no state of its own, so each call fetches its providers from DBHelper and every packet is
 * handled on its own.
 */
public class SeaFriendCirclePacketListener implements PacketListener {

	public SeaFriendCirclePacketListener() {

	}
	@Override
	public void processPacket(final Packet packet) {
		// Packets of any other type are ignored without any database access.
		if (packet instanceof SeaFriendCirclePacket) {
			saveCircles((SeaFriendCirclePacket) packet);
		}

	}

	//保存朋友圈及用户信息
	public void saveCircles(SeaFriendCirclePacket packet){
		// A packet with no circles info returns at once, so the friends table is not cleared in
		// that case.
		SeaFriendCirclesInfo finfos=packet.seaFriendCirclesInfo;
		if(finfos!=null){
			ISeaFriendsProvider friendsProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
			// This clear must come before the loop, because saveComments and savePraisenfos write
			// friend rows during the loop and a later clear would erase them.
			friendsProvider.deleteAllFriendUsers();
			ISeaCircleProvider seaCircleFriendsProvider = DBHelper.getInstance().getProvider(ISeaCircleProvider.class);
			ArrayList<SeaCircleInfoImpl> circles=new ArrayList<SeaCircleInfoImpl>();
			List<SeaFirendInfoImpl> listUser=new ArrayList<SeaFirendInfoImpl>();
			// Each entry's comments, praises and attachments are written inside the loop, while
			// circles and authors are collected and written once after it.
			for (SeaFriendCircleInfo entry : finfos.getFriendCircles()) {
					SeaCircleInfoImpl to = convertTo(entry);
                    // A circle with circleId zero or below gets no circle row. Its author is still
                    // queued as a friend, and its comments, praises and attachments are still
                    // saved. For example, an entry with circleId 0 and userid 7 stores no circle
                    // but does produce a friend row for user 7.
                    if( to.circleId>0){
					   circles.add(to);
                    }
				    //同步到朋友表
				    SeaFirendInfoImpl user=new SeaFirendInfoImpl();
				    // friendid and frienduserid both take the author's userid, so the row is keyed
				    // by that user. An author with several circles is queued once per circle.
				    user.setFriendid(to.userid);
				    user.setFrienduserid(to.userid);
				    user.setFriendusername(to.userName);
				    user.setFriendrealname(to.friendrealname);
				    listUser.add(user);


				    //保存评论
				    saveComments(entry);
				    //保存点赞
				    savePraisenfos(entry);
					//保存附件
					saveChatAtts(entry);
				
			}
			// Called even when circles is empty, while the friend write below is skipped on empty.
			seaCircleFriendsProvider.updateArticle(circles);
			// The list gets one row per entry, so it is empty only when the packet has no circles.
			if(listUser.size()>0){
				friendsProvider.updateFriendUsers(listUser);
			}
			// The user's own row is the one of friendid -1 (LoadUserDetailTask); a second one for
			// them, written above as an author, commenter or praiser, showed their comments twice.
			friendsProvider.deleteFriendUser(XmppManager.getInstance().getUserId());
		}
	}

	/**
	 * Writes one circle's comments and adds the commenter of each comment, and the user it
	 * replies to if any, to the friends table.
	 */
	protected void saveComments(SeaFriendCircleInfo entry){
		// A circle without comments info writes nothing here. An empty comment list still calls
		// updateArticleComments with an empty list.
		SeaFriendCircleCommentsInfo finfos=entry.commentsInfo;
		if(finfos!=null){
			ISeaCircleCommentProvider commentProvider = DBHelper.getInstance().getProvider(ISeaCircleCommentProvider.class);
			List<SeaCircleCommentInfoImpl> comments=new ArrayList<SeaCircleCommentInfoImpl>();
			List<SeaFirendInfoImpl> listUser=new ArrayList<SeaFirendInfoImpl>();
			for (SeaFriendCircleCommentInfo f : finfos.getCircleComments()) {
                // Every comment is stored whatever its isdel value, unlike praises, where isdel 1
                // is skipped.
                SeaCircleCommentInfoImpl to = convertTo(f);
				comments.add(to);

				//同步到朋友表
				SeaFirendInfoImpl user=new SeaFirendInfoImpl();
				// The commenter is queued with their userid as both friendid and frienduserid, and
				// their realname as the real name.
				user.setFriendid(to.userid);
				user.setFrienduserid(to.userid);
				user.setFriendusername(to.userName);
				user.setFriendrealname(to.realUserName);
				listUser.add(user);

				// Second row built from the to-fields, only when the comment replies to a user.
				if(to.touserid>0){
					SeaFirendInfoImpl user1=new SeaFirendInfoImpl();
					user1.setFriendid(to.touserid);
					user1.setFrienduserid(to.touserid);
					user1.setFriendusername(to.touserName);
					user1.setFriendrealname(to.toRealUserName);
					listUser.add(user1);
				}
			}
			// Comments are written before the friend rows, and both are written once per circle.
			commentProvider.updateArticleComments(comments);
			if(listUser.size()>0){
				// The friends provider is fetched only when there are rows to write.
				ISeaFriendsProvider friendsProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
				friendsProvider.updateFriendUsers(listUser);
			}
		}
	}

	/**
	 * Writes one circle's praises, leaving out those marked deleted, and adds each remaining
	 * praiser to the friends table.
	 */
	protected void savePraisenfos(SeaFriendCircleInfo entry){
		SeaFriendCirclePraisesInfo finfos=entry.praisesInfo;
		if(finfos!=null){
			ISeaCirclePraiseProvider praiseProvider = DBHelper.getInstance().getProvider(ISeaCirclePraiseProvider.class);
			List<SeaCirclePraisenfoImpl> praises=new ArrayList<SeaCirclePraisenfoImpl>();
			List<SeaFirendInfoImpl> listUser=new ArrayList<SeaFirendInfoImpl>();
			for (SeaFriendCirclePraiseInfo f : finfos.getCirclePraises()) {
                // Only isdel equal to 1 is skipped. For example, praises with isdel 0 and 2 are
                // both stored, while one with isdel 1 is dropped and adds no friend row.
                if(f.isdel!=1){
                    SeaCirclePraisenfoImpl to = convertTo(f);
                    praises.add(to);

                    //同步到朋友表
                    SeaFirendInfoImpl u=new SeaFirendInfoImpl();
                    u.setFriendid(to.userid);
                    u.setFrienduserid(to.userid);
                    u.setFriendusername(to.userName);
                    u.setFriendrealname(to.friendrealname);
                    listUser.add(u);
                }
			}
			// This is called even when every praise was skipped and the list is empty.
			praiseProvider.updateArticlePraises(praises);
			if(listUser.size()>0){
				ISeaFriendsProvider friendsProvider = DBHelper.getInstance().getProvider(ISeaFriendsProvider.class);
				friendsProvider.updateFriendUsers(listUser);
			}

		}
	}


	/**
	 * Writes every attachment of one circle, with no filtering, in a single updateAtts call.
	 * Nothing is written when the entry has no attachments info.
	 */
	protected void saveChatAtts(SeaFriendCircleInfo entry){
		SeaChatAttsInfo infos=entry.seaChatAttsInfo;
		if(infos!=null ){
			ISeaAttachmentProvider seaAttachmentProvider=DBHelper.getInstance().getProvider(ISeaAttachmentProvider.class);
			List<SeaChatAttInfoImpl> attachments = new ArrayList<SeaChatAttInfoImpl>();
			for (SeaChatAttInfo f : infos.atts) {
				SeaChatAttInfoImpl to = convertTo(f);
				attachments.add(to);
			}
			seaAttachmentProvider.updateAtts(attachments);
		}
	}

	/**
	 * Copies a packet circle into a circle row field by field. The packet's username becomes
	 * userName and its realname becomes friendrealname, and saveCircles reads these names for the
	 * friend row.
	 */
	public SeaCircleInfoImpl convertTo(SeaFriendCircleInfo from){
		SeaCircleInfoImpl to=new SeaCircleInfoImpl();
		to.circleId=from.circleId;
		to.createdate=from.createdate;
		to.isdel=from.isdel;
		to.messagetype=from.messagetype;
		to.remindusers=from.remindusers;
		to.seacontent=from.seacontent;
		to.seatype=from.seatype;
		to.userid=from.userid;
		to.attachmentid=from.attachmentid;
		to.userName=from.username;
		to.friendrealname=from.realname;
		to.avatar=from.avatar;
        to.sex=from.sex;
        to.iscollection=from.iscollection;
        to.collectionid=from.collectionid;

		return to;
	}

	/**
	 * Copies a packet comment into a comment row, including the reply target's id, names, avatar
	 * and sex. saveComments uses those to build the second friend row.
	 */
	public SeaCircleCommentInfoImpl convertTo(SeaFriendCircleCommentInfo from){
		SeaCircleCommentInfoImpl to=new SeaCircleCommentInfoImpl();
		to.articleid=from.articleid;
		to.commentcontent=from.commentcontent;
		to.commentid=from.commentid;
		to.createtime=from.createtime;
		to.updatetime=from.updatetime;
		to.isdel=from.isdel;
		to.tocommentid=from.tocommentid;
		to.touserid=from.touserid;
		to.userid=from.userid;
		to.userName=from.username;
		to.realUserName=from.realname;
		to.avatar=from.avatar;
		to.sex=from.sex;
		to.touserName = from.tousername;
		to.toRealUserName = from.torealname;
		to.toavatar = from.toavatar;
		to.tosex = from.tosex;
		return to;
	}

	/**
	 * Copies a praise into a praise row: user, article, isdel, names and sex.
	 */
	public SeaCirclePraisenfoImpl convertTo(SeaFriendCirclePraiseInfo from){
		SeaCirclePraisenfoImpl to=new SeaCirclePraisenfoImpl();

		to.userid=from.userid;
		to.articleid=from.articleid;
		to.isdel=from.isdel;
		to.userName=from.username;
		to.friendrealname=from.realname;
         to.sex=from.sex;
		return to;
	}

	/**
	 * Copies an attachment's id, file fields, size, origin, client, creation time and owner into
	 * an attachment row.
	 */
	public SeaChatAttInfoImpl convertTo(SeaChatAttInfo from){
		SeaChatAttInfoImpl to=new SeaChatAttInfoImpl();
		to.attachmentcontenttype=from.attachmentcontenttype;
		to.attachmentfileext=from.attachmentfileext;
		to.attachmentfileId=from.attachmentfileId;
		to.attachmentname=from.attachmentname;
		to.attachmentorigin=from.attachmentorigin;
		to.attachmentsize=from.attachmentsize;
		to.attid=from.attid;
		to.client=from.client;
		to.createtime=from.createtime;
		to.userid=from.userid;
		return to;
	}

}
