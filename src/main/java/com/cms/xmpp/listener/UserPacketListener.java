/*
 * Refreshes users and their department memberships from a UserPacket. saveUsers converts each
 * UserInfo to a UserInfoImpl, deletes that user's stored sectors straight away and collects the
 * packet's sectors for that user. After the loop, all users are written in one batch and all
 * collected sectors are added in one batch. Because deletion runs per user inside the loop and
 * insertion only afterwards, the packet's sectors take the place of the stored ones, and a user
 * sent with no sectors keeps none.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.packet.UserPacket;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserSectorInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 更新用户及所属部门
 * 
 */
public class UserPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof UserPacket) {
			saveUsers((UserPacket) packet);
		}
	}

	// 提取用户，并更新到本地数据库
	protected void saveUsers(UserPacket userPacket) {
		// An empty user list touches no table.
		if (userPacket.getUsers().size() != 0) {
			IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			IUserSectorProvider dbUserSectorProvider = DBHelper.getInstance()
					.getProvider(IUserSectorProvider.class);
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			List<UserSectorInfoImpl> listUserSector = new ArrayList<UserSectorInfoImpl>();
			for (UserInfo entry : userPacket.getUsers()) {
				UserInfoImpl user = new UserInfoImpl();
				convertTo(entry, user);
				listUser.add(user);

				// All deletes finish before any add, so if a user id appears twice in the packet
				// the sectors of both entries are added.
				dbUserSectorProvider.deleteSectors(user.getUserId());
				for (UserSectorInfo sector : entry.getSectors()) {
					UserSectorInfoImpl item = new UserSectorInfoImpl();
					// The user id comes from the converted user, tying each sector row to its
					// owner.
					convertTo(sector, item, user.getUserId());
					listUserSector.add(item);
				}
			}
			dbUserProvider.updateUsers(listUser);
			// addSectors is skipped when no user had sectors; the deletes have already run by
			// then.
			if (listUserSector.size() > 0) {
				dbUserSectorProvider.addSectors(listUserSector);
			}
		}
	}

	private void convertTo(UserInfo from, UserInfoImpl to) {
		to.setUserId(from.getUserId());
		to.setUserName(from.getUserName());
		to.setTelephone(from.getTelephone());
		to.setSort(from.getSort());
		to.setSex(from.getSex());
		to.setMobile(from.getMobile());
		to.setEmail(from.getEmail());
		to.setDescription(from.getDescription());
		to.setAvatar(from.getAvatar());
		to.setPinYin(from.getPinYin());
		to.setDisabled(from.getDisabled());
		to.setResignation(from.getResignation());
		to.setUpdateTime(from.getUpdateTime());
		to.setIsDel(from.getIsDel());
		to.setNormal(from.getNormal());
		// Copied as a public field, not through a setter.
		to.mobilephoneispublic = from.mobilephoneispublic;// 我的手机号是否公开
	}

	private void convertTo(UserSectorInfo from, UserSectorInfoImpl to,
			int userId) {
		to.setUserId(userId);
		to.setDepartId(from.getDepartId());
		to.setRoleId(from.getRoleId());
		to.setIsMain(from.isIsmain());
	}
}
