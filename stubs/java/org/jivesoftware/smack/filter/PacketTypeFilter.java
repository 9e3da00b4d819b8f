package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Stand-in for the app's Smack 3.x fork: accepts the packets of a class or its subclasses.
 */
public class PacketTypeFilter implements PacketFilter {

	private final Class<?> packetType;

	public PacketTypeFilter(Class<?> packetType) {
		this.packetType = packetType;
	}

	public boolean accept(Packet packet) {
		return packetType.isInstance(packet);
	}
}
