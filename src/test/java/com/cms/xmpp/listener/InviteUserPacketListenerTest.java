/*
 * Checks that InviteUserPacketListener, given a pushed InviteUserPacket that holds one invitee
 * group, writes that group's active and refused flags into the invite-user table.
 */
package com.cms.xmpp.listener;

import static org.junit.Assert.assertEquals;

import com.cms.db.DBHelper;
import com.cms.db.IInviteUserProvider;
import com.cms.db.model.InviteUserInfoImpl;
import com.cms.xmpp.packet.InviteUserPacket;
import com.cms.xmpp.packet.model.InviteUserInfo;
import com.cms.xmpp.packet.model.InviteUsersInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteUserPacketListenerTest {

	/**
	 * Runs after every test, so rows the listener stored here can't be read by a later test.
	 */
	@After
	public void closeDatabase() {
		DBHelper.getInstance().resetDb();
	}

	@Test
	public void aPushedInviteesActiveAndRefusedStatusIsStored() {
		InviteUserInfo invitee = new InviteUserInfo();
		invitee.setUserId("12");
		invitee.setRealName("Lee");
		invitee.setCreateDate("2999-01-02 03:04:05");
		InviteUsersInfo invitees = new InviteUsersInfo();
		// The flags are strings, and "1" and "0" differ, so swapping them on store would fail both
		// assertions.
		invitees.setIsActive("1");
		invitees.setIsRefuse("0");
		invitees.addItem(invitee);
		InviteUserPacket packet = new InviteUserPacket();
		packet.addItem(invitees);

		new InviteUserPacketListener().processPacket(packet);

		// Reads the first stored row; with the database reset after each test, that row can only
		// come from this packet.
		InviteUserInfoImpl stored = DBHelper.getInstance().getProvider(IInviteUserProvider.class)
				.getInviteUser().getList().get(0);
		assertEquals("1", stored.getIsActive());
		assertEquals("0", stored.getIsRefuse());
	}
}
