/*
 * Handles a favourite-removal packet using only its first item. That item's favourite record is
 * rebuilt and written through the provider only when the item is inactive. The owner and the
 * sender are then saved as user rows. The user update runs even for a packet with no items, in
 * which case an empty list is passed.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IEnshrineInfoProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.EnshrineInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.EnshrineInfoProviderImpl;
import com.cms.xmpp.packet.EnshrineInfoDeletePacket;
import com.cms.xmpp.packet.model.EnshrineInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class EnshrineInfoPacketDeleteListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof EnshrineInfoDeletePacket) {
			DBHelper dbHelper = DBHelper.getInstance();
			// The cast needs the registered provider to be EnshrineInfoProviderImpl; any other
			// implementation raises ClassCastException here.
			EnshrineInfoProviderImpl dbProvider = (EnshrineInfoProviderImpl)dbHelper.getProvider(IEnshrineInfoProvider.class);
			EnshrineInfoDeletePacket ann = (EnshrineInfoDeletePacket) packet;
			if (ann.getItemCount() > 0) {
				// Items after the first are ignored.
				EnshrineInfo enshrineInfo = ((EnshrineInfoDeletePacket) packet).getItems().get(0);
				EnshrineInfoImpl enshrineInfoImplTemp = new EnshrineInfoImpl();
				enshrineInfoImplTemp.setEnshrineid(enshrineInfo.getEnshrineid());
				enshrineInfoImplTemp.setActive(enshrineInfo.isActive());
				enshrineInfoImplTemp.setModule(enshrineInfo.getModule());
				enshrineInfoImplTemp.setModuleid(enshrineInfo.getModuleid());
				enshrineInfoImplTemp.setFromuserId(enshrineInfo.getFromuserId());
				enshrineInfoImplTemp.setContents(enshrineInfo.getContents());
				enshrineInfoImplTemp.setUpdatedate(enshrineInfo.getUpdatedate());
				enshrineInfoImplTemp.setTitle(enshrineInfo.getTitle());
				enshrineInfoImplTemp.setParentid(enshrineInfo.getParentid());
				enshrineInfoImplTemp.setAttachments(enshrineInfo.getAttachments());
				
				// The record is written only when the item is inactive. An active item changes no
				// favourite row but still updates the users.
				if(!enshrineInfo.isActive()){
					dbProvider.updateEnshrineInfo(enshrineInfoImplTemp);
				}
				
			}
			IUserProvider dbUserProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);

			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			if (ann.getItemCount() > 0) {
				EnshrineInfo info = ((EnshrineInfoDeletePacket) packet).getItems().get(0);
				// The owner row carries id, avatar, sex and name.
				UserInfoImpl user = new UserInfoImpl();
				user.setUserId(info.getUserid());
				user.setAvatar(info.getAvatar());
				user.setSex(info.getSex());
				user.setUserName(info.getUsername());
				listUser.add(user);

				// The sender row gets only id and name; avatar and sex stay unset.
				UserInfoImpl fromuser = new UserInfoImpl();
				fromuser.setUserId(info.getFromuserId());
				fromuser.setUserName(info.getFromUsername());
				listUser.add(fromuser);
				
			}
			// 保存最新的User信息到表中

			dbUserProvider.updateUsers(listUser);
			
		}
	}
}
