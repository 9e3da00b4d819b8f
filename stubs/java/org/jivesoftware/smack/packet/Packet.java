package org.jivesoftware.smack.packet;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Stand-in for the app's Smack 3.x fork: the base of every stanza. A packet gets its id on the
 * first read of it, so the id a caller reads before sending is the one that goes out.
 */
public abstract class Packet {

	private static final String PREFIX = Long.toString(new Random().nextInt(0x1000000) + 0x1000000L, 36) + "-";

	private static final AtomicLong COUNTER = new AtomicLong();

	private String packetID;
	private String from;
	private String to;
	private XMPPError error;

	public static String nextID() {
		return PREFIX + COUNTER.incrementAndGet();
	}

	public synchronized String getPacketID() {
		if (packetID == null) {
			packetID = nextID();
		}
		return packetID;
	}

	public synchronized void setPacketID(String packetID) {
		this.packetID = packetID;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public XMPPError getError() {
		return error;
	}

	public void setError(XMPPError error) {
		this.error = error;
	}

	public abstract String toXML();

	/**
	 * The id, to and from attributes of the stanza's start tag, each with a leading space.
	 */
	protected String getStanzaAttributes() {
		StringBuilder buf = new StringBuilder();
		buf.append(" id=\"").append(StringUtils.escapeForXML(getPacketID())).append('"');
		if (to != null) {
			buf.append(" to=\"").append(StringUtils.escapeForXML(to)).append('"');
		}
		if (from != null) {
			buf.append(" from=\"").append(StringUtils.escapeForXML(from)).append('"');
		}
		return buf.toString();
	}
}
