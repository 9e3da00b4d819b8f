/*
 * Binds the query element and the flow namespace to BaseIQ for ReviewMainIconInfo items, and adds
 * an optional message attribute through getAttributesXML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ReviewMainIconInfo;
import org.jivesoftware.smack.util.StringUtils;

/**
 * com.cms.xmpp.packet.ReviewMainIconPacket
 * 返回字段：ReviewMainIconInfo
 */

public class ReviewMainIconPacket extends BaseIQ<ReviewMainIconInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:flow";
	public static final String ATTRIBUTE_MESSAGE = "message";

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ReviewMainIconPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getAttributesXML() {
		StringBuilder sb = new StringBuilder();
		// A null message yields an empty string. Any other value, even an empty one, is escaped
		// with escapeForXML and written after a leading space.
		if (message != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_MESSAGE, StringUtils.escapeForXML(message)));
		}
		return sb.toString();
	}
}
