/*
 * Writes user-detail packets into two stores. Each UserDetailInfo yields a MyDetailInfoImpl for
 * the detail table and a UserInfoImpl holding only id, name, avatar and sex. Both lists are built
 * in one pass, then the details are written through updateAtt and the basic user fields through
 * updateUserNameAvatarSex.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IMyDetialProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.MyDetailInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.UserDetailInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 得到用户详情
 *
 */
public class UserDetailPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof UserDetailPacket) {
			// The provider is fetched before the item count is checked, so it is looked up even
			// for an empty packet.
			IMyDetialProvider dbProvider = DBHelper.getInstance()
					.getProvider(IMyDetialProvider.class);
			UserDetailPacket userDetailPacket = (UserDetailPacket) packet;
			if (userDetailPacket.getItemCount() > 0) {
				MyDetailInfoImpl userDetailTemp = null;
				ArrayList<MyDetailInfoImpl> infoImpl = new ArrayList<MyDetailInfoImpl>();
				List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
				for (UserDetailInfo info : userDetailPacket.getItems()) {
					userDetailTemp = new MyDetailInfoImpl();
					userDetailTemp.setAddress(info.getAddress());
					userDetailTemp.setBirthday(info.getBirthday());
					userDetailTemp.setBlood(info.getBlood());
					userDetailTemp.setConstellation(info.getConstellation());
					userDetailTemp.setCreatedate(info.getCreatedate());
					userDetailTemp.setHeight(info.getHeight());
					userDetailTemp.setHobby(info.getHobby());
					userDetailTemp.setHometown(info.getHometown());
					userDetailTemp.setIsmarried(info.getIsmarried());
					userDetailTemp.setSchool(info.getSchool());
					userDetailTemp.setUpdatetime(info.getUpdatetime());
					userDetailTemp.setUserid(info.getUserid());
					infoImpl.add(userDetailTemp);
					// The user object shares the detail row's user id; avatar, sex and name are
					// read from public fields of info, and no other UserInfoImpl field is set
					// here.
					UserInfoImpl uii = new UserInfoImpl();
					uii.setAvatar(info.avatar);
					uii.setUserId(info.getUserid());
					uii.setSex(info.sex);
					uii.setUserName(info.username);
					listUser.add(uii);
				}
				dbProvider.updateAtt(infoImpl);
				IUserProvider dbUserProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);
				dbUserProvider.updateUserNameAvatarSex(listUser);
			}
		}
	}
}
