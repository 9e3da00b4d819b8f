package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/**
 * Stand-in for the app's Smack 3.x fork: accepts a packet that every one of its filters accepts.
 */
public class AndFilter implements PacketFilter {

	private final PacketFilter[] filters;

	public AndFilter(PacketFilter... filters) {
		this.filters = filters;
	}

	public boolean accept(Packet packet) {
		for (PacketFilter filter : filters) {
			if (!filter.accept(packet)) {
				return false;
			}
		}
		return true;
	}
}
