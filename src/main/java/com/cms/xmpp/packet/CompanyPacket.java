/*
 * Builds a company query in the mos:iq:company namespace that carries CompanyInfo items and at
 * most two attributes. getAttributesXML writes rootid when the root id is nonzero and username,
 * escaped for XML, when the name is non-null. With neither set, it returns an empty string.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CompanyInfo;

import org.jivesoftware.smack.util.StringUtils;

public class CompanyPacket extends BaseIQ<CompanyInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:company";
	public static final String ATTRIBUTE_ROOTID = "rootid";
	public static final String ATTRIBUTE_USERNAME = "username";
	private int rootId;
	private String userName;

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	public CompanyPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	public String getAttributesXML() {
		StringBuilder b = new StringBuilder();

		if (rootId != 0) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_ROOTID, rootId));
		}
		if (userName != null) {
			b.append(String.format(" %s=\"%s\" ", ATTRIBUTE_USERNAME, StringUtils.escapeForXML(userName)));
		}
		return b.toString();
	}
}
