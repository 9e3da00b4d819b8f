package org.jivesoftware.smack.packet;

/**
 * Stand-in for the app's Smack 3.x fork: an info/query stanza. Subclasses give the child element;
 * the fork names the type IqType.
 */
public abstract class IQ extends Packet {

	private IqType type = IqType.GET;

	public IQ() {
	}

	public IqType getType() {
		return type;
	}

	public void setType(IqType type) {
		this.type = type == null ? IqType.GET : type;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<iq").append(getStanzaAttributes()).append(" type=\"").append(type).append("\">");
		String child = getChildElementXML();
		if (child != null) {
			buf.append(child);
		}
		buf.append("</iq>");
		return buf.toString();
	}

	public abstract String getChildElementXML();

	/**
	 * The four iq types; toString gives the attribute value.
	 */
	public enum IqType {
		GET, SET, RESULT, ERROR;

		/**
		 * The type of an attribute value, or null for an unknown one.
		 */
		public static IqType fromString(String type) {
			for (IqType t : values()) {
				if (t.toString().equals(type)) {
					return t;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return name().toLowerCase(java.util.Locale.ENGLISH);
		}
	}
}
