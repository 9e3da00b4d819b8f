/*
 * Saves one society's details, and one member record for it, from a society packet received over
 * XMPP. Only the first society of the first item is used, and any others in the packet are
 * ignored. Nothing is written unless the society has a create time. The member row is saved after
 * the society row and uses the society id already copied.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ISocietyDetaiProvider;
import com.cms.db.ISocietyUserProvider;
import com.cms.db.model.SocietyInfoImpl;
import com.cms.db.model.SocietyUserInfoImpl;
import com.cms.db.provider.SocietyDetailProviderImpl;
import com.cms.db.provider.SocietyUserProviderImpl;
import com.cms.xmpp.packet.SocietyPacket;
import com.cms.xmpp.packet.model.SocietiesInfo;
import com.cms.xmpp.packet.model.SocietyInfo;
import com.cms.xmpp.packet.model.SocietyUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class SocietyDetailPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof SocietyPacket){
			SocietyPacket detailPacket = (SocietyPacket) packet;
			List<SocietiesInfo> societyDetailList = detailPacket.getItems();
			if(societyDetailList==null||societyDetailList.size()==0){
				return ;
			}else {
				SocietiesInfo societies = societyDetailList.get(0);
				// The cast needs getSocieties to return an ArrayList; any other List type throws
				// ClassCastException here.
				ArrayList<SocietyInfo> typeInfoList = (ArrayList<SocietyInfo>) societies.getSocieties();
				if(typeInfoList==null||typeInfoList.size()==0){
					return ;	
				}else {
					SocietyInfo societyInfo = typeInfoList.get(0);
					SocietyInfoImpl society = new SocietyInfoImpl();
					society.setCreatetime(societyInfo.getCreatetime());
					// The create time is copied first and then checked on the new object, so a
					// null create time leaves both tables untouched.
					if(society.getCreatetime()!=null){
						society.setCreateuser(societyInfo.getCreateuser());
						society.setDisabled(societyInfo.getDisabled());
						
						society.setIsAllow(societyInfo.getIsallow());
						society.setIsdel(societyInfo.getIsdel());
						society.setSocietydescription(societyInfo.getDescription());
						society.setSocietyid(societyInfo.getSocietyid());
						society.setSocietyname(societyInfo.getSocietyname());
						society.setTypeid(societyInfo.getTypeid());
						society.setUpdatetime(societyInfo.getUpdatetime());
						society.setUsernums(societyInfo.getUsernums());
						society.setMaster(societyInfo.getMaster());
						society.setMaster2(societyInfo.getMaster2());
						
						
						// The provider is cast to its concrete class, so for this interface
						// getProvider must return SocietyDetailProviderImpl, or a
						// ClassCastException stops the save.
						SocietyDetailProviderImpl societyProvider = (SocietyDetailProviderImpl) DBHelper.getInstance().getProvider(ISocietyDetaiProvider.class);
						societyProvider.updateSocietyDetail(society);
						List<SocietyUserInfo> userList = societyInfo.getUsers();
						if(userList!=null&&userList.size()!=0){
							// Only the first listed user is saved, so a society row is written
							// with no member row when the user list is null or empty.
							SocietyUserInfo userInfo = userList.get(0);
							SocietyUserInfoImpl infoImpl = new SocietyUserInfoImpl();
							infoImpl.setIsNotreply(userInfo.getIsnotreply());
							infoImpl.setSocietyid(society.getSocietyid());
							infoImpl.setUserid(userInfo.getUserid());
							infoImpl.setUserstate(userInfo.getUserstate());
							infoImpl.setUsertype(userInfo.getUsertype());
							SocietyUserProviderImpl societyUserProviderImpl = (SocietyUserProviderImpl) DBHelper.getInstance().getProvider(ISocietyUserProvider.class);
							societyUserProviderImpl.updateSocietyUser(infoImpl);
						}		
					}
				}
			}
		}	
	}
}
