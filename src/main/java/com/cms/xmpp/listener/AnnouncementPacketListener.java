/*
 * Turns incoming announcement IQ packets into either on-screen prompts or local announcement data.
 * A SET packet only builds one NotificationPromptInfoImpl per non-deleted announcement and
 * broadcasts them in an Intent, storing nothing. Any other packet type is sync data. Its
 * announcements are split into deletions and updates, and attachments, view-user records and
 * sender and viewer profiles are gathered into lists and handed to the providers. Announcement
 * types and the packet-level view-user records are then passed on. The private conversion methods
 * copy packet model fields into the db model objects the providers take.
 */
package com.cms.xmpp.listener;

import android.content.Intent;

import com.cms.base.BaseApplication;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.AnnouncementAttachmentInfoImpl;
import com.cms.db.model.AnnouncementInfoImpl;
import com.cms.db.model.AnnouncementTypeInfoImpl;
import com.cms.db.model.AnnouncementViewUserInfoImpl;
import com.cms.db.model.NotificationPromptInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.enums.NotificationPromptModule;
import com.cms.db.provider.AnnouncementAttachementProviderImpl;
import com.cms.db.provider.AnnouncementProviderImpl;
import com.cms.db.provider.AnnouncementTypeProviderImpl;
import com.cms.db.provider.AnnouncementViewUserProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.AnnouncementPacket;
import com.cms.xmpp.packet.model.AnnoucementAttachmentInfo;
import com.cms.xmpp.packet.model.AnnouncementInfo;
import com.cms.xmpp.packet.model.AnnouncementTypeInfo;
import com.cms.xmpp.packet.model.AnnouncementViewUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class AnnouncementPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof AnnouncementPacket) {
			XMPPConnection conn = XmppManager.getInstance().getConnection();
			// Current user's id; it becomes each prompt's owner and decides whether an
			// announcement counts as read.
			int iUserId =  conn.getUserId();
			ArrayList<NotificationPromptInfoImpl> infos = new ArrayList<NotificationPromptInfoImpl>();
			AnnouncementPacket annp = (AnnouncementPacket) packet;
			IQ.IqType iqType = annp.getType();
			// The SET branch always returns, so prompt packets never reach the providers below.
			if (iqType == IQ.IqType.SET) {
				if (annp.getAnnouncements().size() > 0) {
					for (AnnouncementInfo info : annp.getAnnouncements()) {
						// In this branch only announcements with isdel of zero or less become
						// prompts; the sync path below treats isdel > 0 as a deletion.
						if(info.isdel<=0){
							NotificationPromptInfoImpl notify = new NotificationPromptInfoImpl();
							notify.setDataId(info.announcementId);
							// Both the prompt id and its data id are the announcement id.
							notify.setId(info.announcementId);
							notify.setModuleId(NotificationPromptModule.announcement.getValue());
							notify.setPrompttime(info.createtime);
							notify.setStatus(0);
							notify.setUserId(iUserId);
							notify.setMessage(info.title);
							infos.add(notify);
						}
					}
					// No broadcast is sent when every announcement was deleted or the list was
					// empty.
					if(infos.size()>0){
						Intent intent = new Intent("com.mos.client.SHOW_NOTIFICATION_PROMPT");
						intent.putExtra("NOTIFICATION_PROMPT_RESULT", infos);
						BaseApplication.getContext().sendBroadcast(intent);
					}
				}
				return;
			} 
			AnnouncementProviderImpl dbProvider = new AnnouncementProviderImpl();
			AnnouncementTypeProviderImpl dbTypeProvider = new AnnouncementTypeProviderImpl();
			AnnouncementAttachementProviderImpl attProvider = new AnnouncementAttachementProviderImpl();
			AnnouncementViewUserProviderImpl viewUserProvider = new AnnouncementViewUserProviderImpl();
			if (annp.getAnnouncements().size() > 0) {
				List<AnnouncementInfoImpl> infoImpls = new ArrayList<AnnouncementInfoImpl>();
				List<Integer> delIds = new ArrayList<Integer>();
				List<AnnouncementAttachmentInfoImpl> attInfoImpl = new ArrayList<AnnouncementAttachmentInfoImpl>();
				List<AnnouncementViewUserInfoImpl> aus = new ArrayList<AnnouncementViewUserInfoImpl>();
				IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
				List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
				for (AnnouncementInfo info : annp.getAnnouncements()) {
					// Deleted entries contribute only their id; their attachments, viewers and
					// sender profile are not collected.
					if(info.isdel>0){
						delIds.add(info.announcementId);
						continue;
					}
					List<AnnoucementAttachmentInfo> attinfos =  info.attachments;
					if(attinfos !=null && attinfos.size()>0){
						for(AnnoucementAttachmentInfo att : attinfos){
							// Stamps the parent's id onto the packet's attachment object before
							// converting it, so every stored attachment points at its
							// announcement.
							att.announcementId = info.announcementId;
							attInfoImpl.add(conversion(att));
						}
					}
					// isRead becomes 1 if the current user is a viewer with a non-empty view time,
					// or is the creator. For user 7 with viewers {7, empty time} and {9, some
					// time}, it stays 0 unless the creator is 7.
					int isRead = 0;
					if (info.announcementViewUsers.size() > 0) {
						for (AnnouncementViewUserInfo entry : info.announcementViewUsers) {
							if(entry.getUserId() == iUserId && !Util.isNullOrEmpty(entry.getViewTime())){
								isRead = 1;
							}
							// Every viewer is recorded, including those with no view time yet.
							aus.add(conver(entry,info.announcementId));
							
							// Only viewers with a non-empty name produce a profile; listUser is
							// not deduplicated, so one user can be added several times.
							if (!Util.isNullOrEmpty(entry.getUserName())) {
								UserInfoImpl uii = new UserInfoImpl();
								uii.setUserId(entry.getUserId());
								uii.setUserName(entry.getUserName());
								uii.setSex(entry.sex);
								uii.setAvatar(entry.avatar);
								listUser.add(uii);
							}
						}
					}
					AnnouncementInfoImpl announcementInfo = conversion(info);
					if(announcementInfo.getCreateUserId() == iUserId){
						isRead = 1;
					}
					announcementInfo.setIsRead(isRead);
					infoImpls.add(announcementInfo);
					
					//发送人用户信息更新
					if (!Util.isNullOrEmpty(info.createusername)) {
						UserInfoImpl uii = new UserInfoImpl();
						uii.setUserId(info.createuserid);
						uii.setUserName(info.createusername);
						uii.setSex(info.createusersex);
						uii.setAvatar(info.createuseravatar);
						listUser.add(uii);
					}
				}
				// Called even when listUser is empty.
				dbUserProvider.updateUsers(listUser);
				if(aus.size()>0){
					viewUserProvider.updateAnnouncementViewUsers(aus);
				}
				if(attInfoImpl.size()>0){
					attProvider.updateAnnouncementsAtt(attInfoImpl);
				}
				// Deleted ids are applied to both announcements and their view-user records, and
				// this happens after the viewers and attachments of the kept announcements were
				// written.
				int[] ids = convertTo(delIds);
				if(ids.length>0){
					dbProvider.deleteAnnouncement(ids);//本地删除
					viewUserProvider.deleteAnnouncementViewUserss(ids);//本地删除
				}
				if(infoImpls.size()>0){
					dbProvider.updateAnnouncements(infoImpls);//本地更新
				}
			}
			// Types from this packet are added without clearing the stored ones first.
			if (annp.getAnnouncementTypes().size() > 0) {
				List<AnnouncementTypeInfoImpl> infoImpl = new ArrayList<AnnouncementTypeInfoImpl>();
				for (AnnouncementTypeInfo info : annp.getAnnouncementTypes()) {
					infoImpl.add(conversion(info));
				}
				dbTypeProvider.addAnnouncementTypes(infoImpl);// 本地更新
			}
			
			// Packet-level view-user records carry their own announcement id, unlike the nested
			// ones, which take the parent's id.
			List<AnnouncementViewUserInfoImpl> aus=new ArrayList<AnnouncementViewUserInfoImpl>();
			 for(AnnouncementViewUserInfo entry: ((AnnouncementPacket)packet).getAnnouncementViewUserInfos()){
				 aus.add(conver(entry, entry.getAnnouncementId()));
			 }
			 if(aus.size()>0){
				 viewUserProvider.updateAnnouncementViewUsers(aus);
			 }
		}
        
	}
	
	private AnnouncementAttachmentInfoImpl conversion(AnnoucementAttachmentInfo info){
		AnnouncementAttachmentInfoImpl att = new AnnouncementAttachmentInfoImpl();
		att.setAttachmentId(info.attachmentId);
		att.setAnnouncementId(info.announcementId);
		att.setUserId(info.userId);
		att.setAttachmentName(info.attachmentName);
		att.setAttachmentUrl(info.attachmentUrl);
		att.setCreateTime(info.createTime);
		att.setSize(info.size);
		return att;
	}
	
	private AnnouncementTypeInfoImpl conversion(AnnouncementTypeInfo info) {
		AnnouncementTypeInfoImpl annImpl = new AnnouncementTypeInfoImpl();
		annImpl.setAnnouncementTypeId(info.getTypeId());
		annImpl.setAnnouncementTypeName(info.getTypeName());
		annImpl.setUpdateTime(info.getUpdatetime());
		return annImpl;
	}

	/**
	 * The announcement id is passed separately because nested view-user entries take it from their
	 * parent announcement.
	 */
	private AnnouncementViewUserInfoImpl conver(AnnouncementViewUserInfo viewUserInfo,int annId) {
		AnnouncementViewUserInfoImpl au = new AnnouncementViewUserInfoImpl();
		au.setAnnouncementId(annId);
		au.setViewuserId(viewUserInfo.getUserId());
		au.setViewtime(viewUserInfo.getViewTime());
		return au;
	}
	
	private AnnouncementInfoImpl conversion(AnnouncementInfo info) {
		AnnouncementInfoImpl annImpl = new AnnouncementInfoImpl();

		annImpl.setAnnouncementId(info.announcementId);
		annImpl.setAllUser(info.isalluser);
		annImpl.setContent(info.content);
		annImpl.setTitle(info.title);
		annImpl.setTypeId(info.typeId);
		// The stored owner is the current user from XmppManager, not the creator, which is kept in
		// createUserId.
		annImpl.setUserId(XmppManager.getInstance().getUserId());
		annImpl.setCreateUserId(info.createuserid);
		annImpl.setCreatetime(info.createtime);
		// An empty update time falls back to the create time.
		annImpl.setUpdatetime(Util.isNullOrEmpty(info.updatetime) ? info.createtime : info.updatetime);
		// Joins viewer ids into a comma list: viewers 3, 5, 8 give "3,5,8" once the trailing comma
		// is cut; no viewers leaves viewUserId unset.
		StringBuffer sb = new StringBuffer();
		List<AnnouncementViewUserInfo> viewUsers = info.announcementViewUsers;
		for (AnnouncementViewUserInfo ui : viewUsers) {
			sb.append(ui.getUserId()).append(",");
		}
		if (sb.toString().length() > 0) {
			String str = sb.toString().substring(0,
					sb.toString().length() - 1);
			annImpl.setViewUserId(str);
		}
		return annImpl;
	}
	
	/**
	 * Unboxes the collected ids into the int array the delete calls take; an empty list gives a
	 * zero-length array.
	 */
	private int[] convertTo(List<Integer> from) {  
		int[] to = new int[from.size()];  

		for (int i = 0; i < from.size(); i++) {  
			to[i] = from.get(i);  
		}  

		return to;  
	} 
}
