package org.jivesoftware.smack;

/**
 * Stand-in for the app's Smack 3.x fork: the time in milliseconds a caller waits for the reply
 * to a packet.
 */
public final class SmackConfiguration {

	private static int packetReplyTimeout = 5000;

	private SmackConfiguration() {
	}

	public static int getPacketReplyTimeout() {
		return packetReplyTimeout;
	}
}
