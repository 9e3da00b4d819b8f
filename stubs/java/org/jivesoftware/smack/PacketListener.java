package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

/**
 * Stand-in for the app's Smack 3.x fork: receives the packets a connection reads whose filter
 * accepts them, on the connection's listener thread.
 */
public interface PacketListener {

	public void processPacket(Packet packet);
}
