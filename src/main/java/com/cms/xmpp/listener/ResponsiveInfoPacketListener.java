/*
 * Stores a batch of responsive records and their assigned users from a ResponsiveInfoPacket.
 * processPacket takes the first item and converts each record and its user rows into database
 * models. It replaces the stored user rows of each record, then writes records, user rows and user
 * profiles in batches. For plain list loads it also widens a load-time window that keeps the
 * earliest and latest update time seen, reading that window from the load-time provider and saving
 * it back.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ILoadTimeProvider;
import com.cms.db.IResponsiveProvider;
import com.cms.db.IResponsiveUserProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.LoadTimeImpl;
import com.cms.db.model.ResponsiveInfoImpl;
import com.cms.db.model.ResponsiveUserInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ResponsiveProviderImpl;
import com.cms.db.provider.ResponsiveUserProviderImpl;
import com.cms.xmpp.packet.ResponsiveInfoPacket;
import com.cms.xmpp.packet.model.ResponsiveInfo;
import com.cms.xmpp.packet.model.ResponsiveUser;
import com.cms.xmpp.packet.model.ResponsivesInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ResponsiveInfoPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof ResponsiveInfoPacket) {
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			ResponsiveProviderImpl dbProvider = (ResponsiveProviderImpl) DBHelper.getInstance().getProvider(IResponsiveProvider.class);
			ResponsiveUserProviderImpl dbUserProvider = (ResponsiveUserProviderImpl) DBHelper.getInstance().getProvider(IResponsiveUserProvider.class);
			ResponsiveInfoPacket infoPacket = (ResponsiveInfoPacket)packet;
			if (infoPacket.getItemCount() > 0) {
				ResponsivesInfo responsivesInfo = ((ResponsiveInfoPacket)packet).getItems().get(0);
				int isSearch=responsivesInfo.getIsserach();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
				ILoadTimeProvider loadTimeProvider = DBHelper.getInstance().getProvider(ILoadTimeProvider.class);
				// Load-time records are looked up by type, and 6 is the one used here. A new
				// record is given the same type below so that it saves under that key.
				LoadTimeImpl loadTimeImpl = loadTimeProvider.getLoadTimeImpl(6);
				if(loadTimeImpl == null){
					loadTimeImpl = new LoadTimeImpl();
				}
				loadTimeImpl.setType(6);
				String maxtime = loadTimeImpl.getMaxtime();
				String mintime = loadTimeImpl.getMintime();
				ArrayList<ResponsiveInfo> responsiveInfos=(ArrayList<ResponsiveInfo>) responsivesInfo.getResponsiveInfos();
				ArrayList<ResponsiveInfoImpl> responsiveInfoImplTemps=new ArrayList<ResponsiveInfoImpl>();
				ArrayList<ResponsiveUserInfoImpl> responsiveUserInfoImplTemps=new ArrayList<ResponsiveUserInfoImpl>();
				ResponsiveInfoImpl responsiveInfoImplTemp=null;
				String updateTime = null;
				for(ResponsiveInfo info:responsiveInfos){
					// An item's update time widens the window only when neither the search flag
					// nor the detail flag is positive, so search and detail results leave the
					// stored range unchanged. Example: with a stored maximum of 10:00:00 on some
					// day, an item updated at 11:00:00 that day becomes the new maximum, while one
					// at 09:00:00 can only lower the minimum.
					if(isSearch <=0 && responsivesInfo.getIsdetail()<=0){
						updateTime = info.getUpdatetime();
						try {
							Date updateDate = sdf.parse(updateTime);
							if(maxtime == null){
								maxtime = updateTime;
							}else{
								Date maxDate = sdf.parse(maxtime);
								if(updateDate.after(maxDate)){
									maxtime = updateTime;
								}
							}
							loadTimeImpl.setMaxtime(maxtime);
							if(mintime == null){
								mintime = updateTime;
							}else{
								Date minDate = sdf.parse(mintime);
								if(updateDate.before(minDate)){
									mintime = updateTime;
								}
							}
							loadTimeImpl.setMintime(mintime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					responsiveInfoImplTemp=new ResponsiveInfoImpl();
					responsiveInfoImplTemp.setResponsiveid(info.getResponsiveid());
					responsiveInfoImplTemp.setResponsivetypeid(info.getTypeid());
					responsiveInfoImplTemp.setResponsivetitle(info.getTitle());
					responsiveInfoImplTemp.setResponsivecontent(info.getContent());
					responsiveInfoImplTemp.setResponsivestate(info.getState());
					responsiveInfoImplTemp.setIsdel(info.getIsdel());
					responsiveInfoImplTemp.setCreatetime(info.getCreatetime());
					responsiveInfoImplTemp.setFinshtime(info.getFinshtime());
					responsiveInfoImplTemp.setUpdatetime(info.getUpdatetime());
					responsiveInfoImplTemp.setAttachmentids(info.getAtts());
					responsiveInfoImplTemp.setClient(info.getClient());
					responsiveInfoImplTemp.setIntimity(info.getIntimity());
					responsiveInfoImplTemp.setExecid(info.getExecid());
					responsiveInfoImplTemp.setFormatidstr(info.getFormatidstr());
					responsiveInfoImplTemp.setPower(info.power);
					ResponsiveUserInfoImpl userInfoImpl=null;
					// Each assigned user yields a user row for this record and a profile row for
					// the user table. Profiles repeat when the same user appears on several
					// records.
					for(ResponsiveUser userInfo:info.getResponsiveUsers()){
						userInfoImpl=new ResponsiveUserInfoImpl();
						userInfoImpl.setResponsiveid(userInfo.getResponsiveid());
						userInfoImpl.setUserid(userInfo.getUserid());
						userInfoImpl.setUserroleid(userInfo.getUserroleid());
						userInfoImpl.setUpdatetime(userInfo.getUpdatetime());
						userInfoImpl.setIsread(userInfo.isIsread());
						userInfoImpl.setSort(userInfo.getSort());
						responsiveUserInfoImplTemps.add(userInfoImpl);
						UserInfoImpl uii = new UserInfoImpl();
						uii.setAvatar(userInfo.avatar);
						uii.setUserId(userInfo.getUserid());
						uii.setSex(userInfo.sex);
						uii.setUserName(userInfo.username);
						listUser.add(uii);
					}
					// Records with a non-positive id are not stored, though their user rows
					// gathered above are still written. For each stored record, its existing user
					// rows are deleted here, before the batch insert after the loop, so the
					// incoming list replaces them rather than merging with them.
					if (info.getResponsiveid()>0) {
						responsiveInfoImplTemps.add(responsiveInfoImplTemp);
						dbUserProvider.deleteAllResponsiveUser(info.getResponsiveid());
					}
				}
				// Records and user rows are written even when their lists are empty, while
				// profiles are written only when some were collected.
				dbProvider.updateResponsiveInfo(responsiveInfoImplTemps);
				dbUserProvider.updateResponsiveUsers(responsiveUserInfoImplTemps);
				if(listUser.size() > 0){
					IUserProvider uerProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
					uerProvider.updateUsers(listUser);
				}
				// The window is saved if either bound is set, and that includes bounds loaded
				// earlier that this packet left unchanged.
				if(loadTimeImpl.getMaxtime() != null || loadTimeImpl.getMintime() != null){
					loadTimeProvider.updateLoadTime(loadTimeImpl);
				}
				
			}

		}
	}

}
