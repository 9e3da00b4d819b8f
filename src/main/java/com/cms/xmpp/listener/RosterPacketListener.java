/*
 * Stores the organisation data carried by a RosterPacket in the local database: departments, then
 * roles, then users with their sectors. Each save method returns early when its packet list is
 * empty. Otherwise it converts the packet models into database rows through the convertTo
 * overloads and writes them in one batch through a provider taken from the DBHelper singleton.
 * saveUsers also writes a department row for every sector a user belongs to.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.db.IUserSectorProvider;
import com.cms.db.model.DepartmentInfoImpl;
import com.cms.db.model.RoleInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.model.UserSectorInfoImpl;
import com.cms.xmpp.packet.RosterPacket;
import com.cms.xmpp.packet.model.DepartmentInfo;
import com.cms.xmpp.packet.model.RoleInfo;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserSectorInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RosterPacketListener implements PacketListener {
	public RosterPacketListener() {

	}

	public void processPacket(Packet packet) {
		if (packet instanceof RosterPacket) {
			RosterPacket roster = (RosterPacket) packet;
			// The packet is stored only when neither flag equals 1. Any other value, including 0,
			// lets all three saves run in the order shown.
			if(roster.isgetdepartvaluebydepartid!=1 &&  roster.isnotsaveusertolocaldb!=1){
				saveDepartments(roster);
				saveRoles(roster);
				saveUsers(roster);
			}
		}
	}

	/**
	 * Entries flagged with isDel 1 are only deleted by id, never written. Example: departId 5 with
	 * isDel 1 and departId 7 with isDel 0 lead to deleteDepartments([5]) and then
	 * updateDepartments with the row for 7.
	 */
	protected void saveDepartments(RosterPacket roster) {
		if (roster.getDepartments().size() == 0)
			return;

		List<Integer> delIds = new ArrayList<Integer>();
		IDepartmentProvider dbProvider;
		dbProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);

		List<DepartmentInfoImpl> list = new ArrayList<DepartmentInfoImpl>();
		for (DepartmentInfo entry : roster.getDepartments()) {
			if (entry.getIsDel() == 1) {
				delIds.add(entry.getDepartId());
				continue;
			}

			DepartmentInfoImpl depart = new DepartmentInfoImpl();
			convertTo(entry, depart);
			// When isgetdepartvalue is 1, every written row is marked with datatype 1. Otherwise
			// datatype keeps whatever a new DepartmentInfoImpl holds.
			if(roster.isgetdepartvalue==1)
				depart.datatype = 1;// 特殊值
			list.add(depart);
		}

		if (delIds.size() > 0) {
			int[] ids = convertTo(delIds);
			dbProvider.deleteDepartments(ids);
		}
		// This runs even when every entry was a deletion, so the provider may receive an empty
		// list.
		dbProvider.updateDepartments(list);
	}

	/**
	 * Roles have no delete branch: each entry, including its isdel value, is converted one to one
	 * and written in a single batch.
	 */
	protected void saveRoles(RosterPacket roster) {
		if (roster.getRoles().size() == 0)
			return;

		IRoleProvider dbProvider;
		dbProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);

		List<RoleInfoImpl> list = new ArrayList<RoleInfoImpl>();
		for (RoleInfo entry : roster.getRoles()) {
			RoleInfoImpl role = new RoleInfoImpl();
			convertTo(entry, role);
			list.add(role);
		}
		dbProvider.updateRoles(list);
	}

	protected void saveUsers(RosterPacket roster) {
		if (roster.getUsers().size() == 0)
			return;

		IUserProvider dbUserProvider;
		IUserSectorProvider dbUserSectorProvider;
		IDepartmentProvider dbProvider;
		dbUserProvider = DBHelper.getInstance().getProvider(IUserProvider.class);
		dbUserSectorProvider = DBHelper.getInstance().getProvider(IUserSectorProvider.class);
		dbProvider = DBHelper.getInstance().getProvider(IDepartmentProvider.class);

		List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
		List<UserSectorInfoImpl> listUserSector = new ArrayList<UserSectorInfoImpl>();
		List<DepartmentInfoImpl> list = new ArrayList<DepartmentInfoImpl>();
		for (UserInfo entry : roster.getUsers()) {
			UserInfoImpl user = new UserInfoImpl();
			convertTo(entry, user);
			listUser.add(user);

			// The user's stored sectors are deleted right away, inside the loop. The replacement
			// rows are only added after the loop, so the user's sector set ends up being exactly
			// the one in the packet, or empty if the packet lists none.
			dbUserSectorProvider.deleteSectors(user.getUserId());
			for (UserSectorInfo sector : entry.getSectors()) {
				UserSectorInfoImpl item = new UserSectorInfoImpl();
				convertTo(sector, item, user.getUserId());
				listUserSector.add(item);

				int departId = sector.getDepartId();
				// The stored department is loaded, or a fresh one is created, and only its id,
				// enterpriseid and name are overwritten from the sector, so its other stored
				// fields are kept. If several sectors name the same department, the list holds one
				// row per sector.
				DepartmentInfoImpl depart = dbProvider.getDepartmentById(departId);
				if (depart == null)
					depart = new DepartmentInfoImpl();
				depart.setDepartId(departId);
				depart.enterpriseid = sector.enterpriseid;
				depart.setDepartName(sector.departname);
				list.add(depart);
			}
		}
		dbProvider.updateDepartments(list);
		dbUserProvider.updateUsers(listUser);

		if (listUserSector.size() > 0)
			dbUserSectorProvider.addSectors(listUserSector);
	}

	private void convertTo(DepartmentInfo from, DepartmentInfoImpl to) {
		to.setDepartId(from.getDepartId());
		to.setParentId(from.getParentId());
		to.setDepartName(from.getDepartName());
		to.setTotalUser(from.getTotalUser());
		to.setTotalChild(from.getTotalChild());
		to.setSort(from.getSort());
		to.setLeftValue(from.getLeftValue());
		to.setRightValue(from.getRightValue());
		to.setDisabled(from.isDisabled());
		to.setUpdateTime(from.getUpdateTime());
		to.setIsDel(from.getIsDel());
		to.enterpriseid = from.enterpriseid;
		to.industrytext = from.industrytext;
		to.logo = from.logo;
	}

	private void convertTo(RoleInfo from, RoleInfoImpl to) {
		to.setRoleId(from.roleId);
		to.setRoleName(from.roleName);
		to.setLevel(from.level);
		to.setDisabled(from.disabled);
		to.setUpdateTime(from.updatetime);
		to.setIsDel(from.isdel);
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
		to.setFollowUids(from.getFollowUids());
		to.setExtnumber(from.getExtnumber());
		to.setNormal(from.getNormal());
		to.setIsshowinorg(from.getIsshowinorg());
		// Numeric id fields are stored as text through string concatenation, so an idtype of 3
		// becomes "3".
		to.setIdtype(from.getIdtype() + "");
		to.setIdname(from.getIdname());
		to.setIdtime(from.getIdtime());
		to.setIdnumber(from.getIdnumber());
		to.setIdstate(from.getIdstate() + "");
		to.setIdimageid(from.getIdimageid());

		to.res = from.res;
		// The ext1 and ext2 fields hold mobilephoneispublic and level as strings.
		to.ext1 = from.mobilephoneispublic + "";
		to.ext2 = from.level + "";
	}

	private void convertTo(UserSectorInfo from, UserSectorInfoImpl to,
			int userId) {
		to.setUserId(userId);
		to.setDepartId(from.getDepartId());
		to.setRoleId(from.getRoleId());
		to.setIsMain(from.isIsmain());
		to.setRoleName(from.getRoleName());
	}

	/**
	 * Unboxes the collected ids into the primitive array that the delete calls take. Callers only
	 * reach this with a non-empty list.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
