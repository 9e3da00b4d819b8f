/*
 * Holds one key string and turns it into a self-closing token element, with a key attribute
 * written only when the key is not null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * The key the server hands out for file access (mos:iq:token).
 */
public class KeyInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "token";
	public static final String ATTRIBUTE_KEY = "key";

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// With a null key, the output is the bare token element with no attributes.
		if (key != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_KEY, key);
		sb.append("/>");
		return sb.toString();
	}
}
