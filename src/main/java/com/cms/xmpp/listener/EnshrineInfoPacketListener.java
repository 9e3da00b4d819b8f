/*
 * Saves favourites from a favourites packet, together with the users they mention. Only the first
 * group in the packet is read. All of its entries are converted and written in one
 * updateEnshrineInfo call. Two user rows per entry are then collected and saved in one updateUsers
 * call. A packet with no items writes nothing.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IEnshrineInfoProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.EnshrineInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.EnshrineInfoProviderImpl;
import com.cms.xmpp.packet.EnshrineInfoPacket;
import com.cms.xmpp.packet.model.EnshrineInfo;
import com.cms.xmpp.packet.model.EnshrinesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 收藏
 */
public class EnshrineInfoPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof EnshrineInfoPacket) {
			DBHelper dbHelper = DBHelper.getInstance();
			// The cast needs the registered provider to be EnshrineInfoProviderImpl, which is
			// called below with the whole list at once.
			EnshrineInfoProviderImpl dbProvider = (EnshrineInfoProviderImpl) dbHelper
					.getProvider(IEnshrineInfoProvider.class);
			EnshrineInfoPacket ann = (EnshrineInfoPacket) packet;
			if (ann.getItemCount() > 0) {
				EnshrinesInfo enshrinesInfo = ((EnshrineInfoPacket) packet).getItems().get(0);
				// The cast expects the group to return an ArrayList; any other List type raises
				// ClassCastException.
				ArrayList<EnshrineInfo> enshrineInfoList = (ArrayList<EnshrineInfo>) enshrinesInfo.getEnshrineInfo();
				
				ArrayList<EnshrineInfoImpl> enshrineInfoImplTemps = new ArrayList<EnshrineInfoImpl>();
				// Unlike the delete listener, this loop writes both active and inactive entries.
				for(EnshrineInfo info :enshrineInfoList){
					EnshrineInfoImpl enshrineInfoImplTemp = new EnshrineInfoImpl();
					enshrineInfoImplTemp.setEnshrineid(info.getEnshrineid());
					enshrineInfoImplTemp.setActive(info.isActive());
					enshrineInfoImplTemp.setModule(info.getModule());
					enshrineInfoImplTemp.setModuleid(info.getModuleid());
					enshrineInfoImplTemp.setFromuserId(info.getFromuserId());
					enshrineInfoImplTemp.setContents(info.getContents());
					enshrineInfoImplTemp.setUpdatedate(info.getUpdatedate());
					enshrineInfoImplTemp.setTitle(info.getTitle());
					enshrineInfoImplTemp.setParentid(info.getParentid());
					enshrineInfoImplTemp.setAttachments(info.getAttachments());
					enshrineInfoImplTemps.add(enshrineInfoImplTemp);
				}
				// All favourites are written before any user row.
				dbProvider.updateEnshrineInfo(enshrineInfoImplTemps);
			
			IUserProvider dbUserProvider = DBHelper.getInstance()
					.getProvider(IUserProvider.class);

			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			// Adds two rows per entry, owner then sender, so three favourites give six user rows,
			// duplicates included.
			for(EnshrineInfo info :enshrineInfoList){
				UserInfoImpl user = new UserInfoImpl();
				user.setUserId(info.getUserid());
				user.setAvatar(info.getAvatar());
				user.setSex(info.getSex());
				user.setUserName(info.getUsername());
				listUser.add(user);

				UserInfoImpl fromuser = new UserInfoImpl();
				fromuser.setUserId(info.getFromuserId());
				fromuser.setUserName(info.getFromUsername());
				// Here the sender's avatar and sex come from public fields, so sender rows carry
				// more than in the delete listener.
				fromuser.setAvatar(info.fromuseravatar);
				fromuser.setSex(info.fromusersex);
				listUser.add(fromuser);
			}
			// 保存最新的User信息到表中
			dbUserProvider.updateUsers(listUser);
		}
			
		}
	}

}
