/*
 * Turns a batch of society posts received over XMPP into database rows. Only the first item of the
 * packet is read. Each of its posts gives a post row, a user row for its author and one attachment
 * row per post attachment. Each comment on a post gives a comment row, an author row and its own
 * attachment rows. The four lists are written in a fixed order (posts, attachments, comments,
 * users), and any write whose list is empty is skipped.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISocietyCommentProvider;
import com.cms.db.ISocietyPostProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.AttachmentInfoImpl;
import com.cms.db.model.SocietyCommentInfoImpl;
import com.cms.db.model.SocietyPostInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.AttachmentProviderImpl;
import com.cms.db.provider.SocietyCommentProviderImpl;
import com.cms.db.provider.SocietyPostProviderImpl;
import com.cms.xmpp.packet.SocietyPostPacket;
import com.cms.xmpp.packet.model.SocietyAttachmentInfo;
import com.cms.xmpp.packet.model.SocietyCommentInfo;
import com.cms.xmpp.packet.model.SocietyPostInfo;
import com.cms.xmpp.packet.model.SocietyPostsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SocietyPostPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof SocietyPostPacket) {
			SocietyPostPacket postPacket = (SocietyPostPacket) packet;
			List<SocietyPostsInfo> postsList = postPacket.getItems();
			// A null or empty item list, or a first item with no posts, returns before anything is
			// written.
			if (postsList == null || postsList.size() == 0) {
				return;
			} else {
				SocietyPostsInfo postsInfo = postsList.get(0);
				List<SocietyPostInfo> postList = postsInfo.getPosts();
				if (postList == null || postList.size() == 0) {
					return;
				} else {
					// Authors are added once per post and once per comment with no de-duplication,
					// so a user who wrote several entries appears several times.
					List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
					ArrayList<SocietyPostInfoImpl> postInfoImplList = new ArrayList<SocietyPostInfoImpl>(
							postList.size());
					// Attachments from all posts and all comments share this one list and are
					// written together in a single call.
					ArrayList<AttachmentInfoImpl> attachmentList = new ArrayList<AttachmentInfoImpl>();
					ArrayList<SocietyCommentInfoImpl> commentInfoImplList = new ArrayList<SocietyCommentInfoImpl>();
					SocietyPostInfoImpl tempPostInfoImpl;
					for (SocietyPostInfo entry : postList) {
						tempPostInfoImpl = new SocietyPostInfoImpl();
						tempPostInfoImpl.setAttachmentids(entry.getAttids());
						tempPostInfoImpl.setClient(entry.getClient());
						tempPostInfoImpl.setContents(entry.getContents());
						tempPostInfoImpl.setCreatetime(entry.getCreatetime());
						tempPostInfoImpl.setGlobalno(entry.getGlobalno());
						tempPostInfoImpl.setIsdel(entry.getIsdel());
						// Post and thread ids arrive as long values and are narrowed to int, which
						// keeps only the low 32 bits, so ids above Integer.MAX_VALUE change value.
						tempPostInfoImpl.setPostid((int) entry.getPostid());
						tempPostInfoImpl.setThreadid((int) entry.getThreadid());
						tempPostInfoImpl.setUpdatetime(entry.getUpdatetime());
						tempPostInfoImpl.setUserid(entry.getUserid());
						postInfoImplList.add(tempPostInfoImpl);
						UserInfoImpl uii = new UserInfoImpl();
						uii.setAvatar(entry.avatar);
						uii.setUserId(entry.getUserid());
						uii.setSex(entry.sex);
						uii.setUserName(entry.username);
						listUser.add(uii);
						List<SocietyAttachmentInfo> attachmentInfoList = entry
								.getAttments();
						AttachmentInfoImpl attachment;
						for (SocietyAttachmentInfo entry1 : attachmentInfoList) {
							attachment = new AttachmentInfoImpl();
							attachment.setAttId(entry1.getAttid());
							// The stored file name is the name and the extension joined with
							// nothing between them: name "notes" and extension ".txt" give
							// "notes.txt", while an extension without a dot gives "notestxt".
							attachment.setAttachmentFileName(entry1.getAttname()
									+ entry1.getFileext());
							attachment.setFileId(entry1.getFileid());
							attachment.setFileExt(entry1.getFileext());
							attachment.setContentType(entry1.getContenttype());
							attachment.setName(entry1.getAttname());
							attachment.setSize(entry1.getSize());
							attachmentList.add(attachment);
						}
						List<SocietyCommentInfo> commentList = entry.getComments();
						// Each comment row takes its postid and threadid from the comment itself,
						// not from the post that encloses it.
						for (SocietyCommentInfo entry1 : commentList) {
							SocietyCommentInfoImpl commenetInfoImplTemp = new SocietyCommentInfoImpl();
							commenetInfoImplTemp.setAttachmentids(entry1.getAttids());
							commenetInfoImplTemp.setClient(entry1.getClient());
							commenetInfoImplTemp.setCommentid((int) entry1
									.getCommentid());
							commenetInfoImplTemp.setContents(entry1.getContent());
							commenetInfoImplTemp.setCreatetime(entry1
									.getCreatetime());
							commenetInfoImplTemp.setIsdel(entry1.getIsdel());
							commenetInfoImplTemp.setPostid((int) entry1.getPostid());
							commenetInfoImplTemp.setThreadId((int) entry1
									.getThreadid());
							commenetInfoImplTemp.setUpdatetime(entry1
									.getUpdatetime());
							commenetInfoImplTemp.setUserid(entry1.getUserid());
							commentInfoImplList.add(commenetInfoImplTemp);
							UserInfoImpl uii2 = new UserInfoImpl();
							uii2.setAvatar(entry1.avatar);
							uii2.setUserId(entry1.getUserid());
							uii2.setSex(entry1.sex);
							uii2.setUserName(entry1.username);
							listUser.add(uii2);
							for (SocietyAttachmentInfo entry2 : entry1.getAttments()) {
								attachment = new AttachmentInfoImpl();
								attachment.setAttId(entry2.getAttid());
								attachment.setAttachmentFileName(entry2.getAttname()
										+ entry2.getFileext());
								attachment.setFileId(entry2.getFileid());
								attachment.setFileExt(entry2.getFileext());
								attachment.setContentType(entry2.getContenttype());
								attachment.setSize(entry2.getSize());
								attachment.setName(entry2.getAttname());
								attachmentList.add(attachment);
							}
						}
					}
	
					if (postInfoImplList.size() != 0) {
						// The provider is cast to its concrete class, so for this interface
						// getProvider must return SocietyPostProviderImpl.
						SocietyPostProviderImpl postProvider = (SocietyPostProviderImpl) DBHelper.getInstance().getProvider(ISocietyPostProvider.class);
						postProvider.updateSocietyPost(postInfoImplList);
						
					}
					if (attachmentList.size() != 0) {
						// Unlike the other writes, this provider is built directly rather than
						// fetched from DBHelper.
						AttachmentProviderImpl attachmentProvider = new AttachmentProviderImpl();
						attachmentProvider.updateAtts(attachmentList);
					}
					if (commentInfoImplList.size() != 0) {
						// The same concrete-class cast applies here, so getProvider must return
						// SocietyCommentProviderImpl for this interface.
						SocietyCommentProviderImpl commentProvider = (SocietyCommentProviderImpl)  DBHelper.getInstance().getProvider(ISocietyCommentProvider.class);
						commentProvider.updateSocietyComments(commentInfoImplList);
					}
					// Every post adds its author, so this runs whenever at least one post was
					// read.
					if(listUser.size()>0){
						IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
						dbUserProvider.updateUsers(listUser);
					}					
				}
			}
		}
	}

}
