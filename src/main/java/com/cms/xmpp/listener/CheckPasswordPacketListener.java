/*
 * Receives packets and ignores each of them; processPacket has no body.
 */
package com.cms.xmpp.listener;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class CheckPasswordPacketListener implements PacketListener {
	@Override
	public void processPacket(Packet packet) {
	}
}
