package com.cms.activity.tasks;

import com.cms.db.DBHelper;
import com.cms.db.IDepartmentProvider;
import com.cms.db.IRoleProvider;
import com.cms.db.IUserProvider;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.RosterPacket;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;

/**
 * 通讯录: asks the server for the roster (or one user) and waits for the reply, which
 * RosterPacketListener writes into the local tables. Runs on the calling (background) thread.
 */
public class LoadRosterUtil {

	/**
	 * Loads the departments, roles and users changed since the newest stored ones.
	 */
	public static void loadRoster(XMPPConnection connection) {
		RosterPacket packet = new RosterPacket();
		packet.setUserTime(DBHelper.getInstance().getProvider(IUserProvider.class).getMaxTime());
		packet.setRoleTime(DBHelper.getInstance().getProvider(IRoleProvider.class).getMaxTime());
		packet.setDepartTime(DBHelper.getInstance().getProvider(IDepartmentProvider.class).getMaxTime());
		request(connection, packet, SmackConfiguration.getPacketReplyTimeout() * 3);
	}

	/**
	 * Loads one user's data into the local user table.
	 */
	public static void loadUserInfo(int userId) {
		XmppManager xm = XmppManager.getInstance();
		if (!xm.isAuthenticated()) {
			return;
		}
		RosterPacket packet = new RosterPacket();
		packet.setIsGetUserValue(1);
		packet.setUserid(userId);
		request(xm.getConnection(), packet, SmackConfiguration.getPacketReplyTimeout());
	}

	private static void request(XMPPConnection connection, RosterPacket packet, long timeout) {
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		try {
			connection.sendPacket(packet);
			collector.nextResult(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
	}
}
