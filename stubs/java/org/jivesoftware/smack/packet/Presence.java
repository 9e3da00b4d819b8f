package org.jivesoftware.smack.packet;

/**
 * Stand-in for the app's Smack 3.x fork: a presence stanza, of which the app uses the type and
 * mode names (sent through intents, so they are Serializable enums).
 */
public class Presence extends Packet {

	private Type type;

	public Presence(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder("<presence").append(getStanzaAttributes());
		if (type != Type.available) {
			buf.append(" type=\"").append(type).append('"');
		}
		return buf.append("/>").toString();
	}

	public enum Type {
		available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
	}

	public enum Mode {
		chat, available, away, xa, dnd
	}
}
