/*
 * Describes one file attached to an announcement and renders it as a self-closing attachment
 * element. toXML writes the announcement id, attachment id, user id and size before the name, url
 * and creation time, and adds each one only when it is set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class AnnoucementAttachmentInfo extends BaseModel {

	public static final String ELEMENT_NAME = "attachment";

	public static final String ATTRIBUTE_USER_ID = "userid";

	public static final String ATTRIBUTE_ANNOUNCEMENT_ID = "annoucementid";

	public static final String ATTRIBUTE_ATTACHMENT_ID = "attachmentid";

	public static final String ATTRIBUTE_SIZE = "size";

	public static final String ATTRIBUTE_ATTACHMENT_NAME = "attachmentname";

	public static final String ATTRIBUTE_ATTACHMENT_URL = "attachmenturl";

	public static final String ATTRIBUTE_CREATE_TIME = "createtime";

	public int userId;

	public int announcementId;

	public int attachmentId;

	public int size;

	public String attachmentName;

	public String attachmentUrl;

	public String createTime;

	@Override
	public String toXML() {

		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("<%s", ELEMENT_NAME));

		// The int fields use != 0 rather than > 0, so a negative id or size is still written; only
		// the default zero is dropped. The string fields below are omitted only when null.
		if (announcementId != 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ANNOUNCEMENT_ID,
					announcementId);
		}

		if (attachmentId != 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ATTACHMENT_ID,
					attachmentId);
		}

		if (userId != 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USER_ID,
					userId);
		}

		if (size != 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_SIZE, size);
		}

		if (attachmentName != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ATTACHMENT_NAME,
					attachmentName);
		}

		if (attachmentUrl != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ATTACHMENT_URL,
					attachmentUrl);
		}

		if (createTime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CREATE_TIME,
					createTime);
		}

		// The element never gets children, so it always closes with "/>", even when no attribute
		// was added; that case gives a bare attachment element.
		buffer.append("/>");
		return buffer.toString();
	}
}
