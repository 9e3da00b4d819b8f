package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Stand-in for the app's Smack 3.x fork: decides which read packets a collector or listener
 * gets.
 */
public interface PacketFilter {

	public boolean accept(Packet packet);
}
