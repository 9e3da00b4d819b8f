package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Stand-in for the app's Smack 3.x fork: the jabber:iq:auth query. The fork adds the client kind
 * sent and the server version a reply carries.
 */
public class Authentication extends IQ {

	public static final String NAMESPACE = "jabber:iq:auth";

	private String username;
	private String client;
	private String version;

	public Authentication() {
		setType(IqType.SET);
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Fills the field of a child element of a received query.
	 */
	void setElement(String name, String text) {
		if (name.equals("username")) {
			username = text;
		} else if (name.equals("client")) {
			client = text;
		} else if (name.equals("version")) {
			version = text;
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
		if (username != null) {
			buf.append("<username>").append(StringUtils.escapeForXML(username)).append("</username>");
		}
		if (client != null) {
			buf.append("<client>").append(StringUtils.escapeForXML(client)).append("</client>");
		}
		if (version != null) {
			buf.append("<version>").append(StringUtils.escapeForXML(version)).append("</version>");
		}
		return buf.append("</query>").toString();
	}
}
