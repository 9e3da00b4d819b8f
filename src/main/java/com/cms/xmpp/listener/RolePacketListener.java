/*
 * Saves the role list carried by a RolePacket: saveRoles maps each RoleInfo field by field onto a
 * new RoleInfoImpl and passes the whole list to the role provider's updateRoles in a single call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.IRoleProvider;
import com.cms.db.model.RoleInfoImpl;
import com.cms.xmpp.packet.RolePacket;
import com.cms.xmpp.packet.model.RoleInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class RolePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof RolePacket) {
			saveRoles((RolePacket)packet);
		}
	}
	
	protected void saveRoles(RolePacket rolePacket){
		// A packet without info is ignored. When info is present, roleList must be non-null or the
		// loop throws, and an empty list still reaches updateRoles.
		if(rolePacket.info != null){
			IRoleProvider dbProvider = DBHelper.getInstance().getProvider(IRoleProvider.class);
			List<RoleInfoImpl> list = new ArrayList<RoleInfoImpl>();
			ArrayList<RoleInfo> roleList = rolePacket.info.roleList;
			for (RoleInfo entry : roleList) {
				RoleInfoImpl role = new RoleInfoImpl();
				convertTo(entry, role);
				list.add(role);
			}
			dbProvider.updateRoles(list);
		}
	}
	
	private void convertTo(RoleInfo from, RoleInfoImpl to){
		to.setRoleId(from.roleId);
		to.setRoleName(from.roleName);
		to.setLevel(from.level);
		to.setDisabled(from.disabled);
		to.setUpdateTime(from.updatetime);
		to.setIsDel(from.isdel);
	}
}
