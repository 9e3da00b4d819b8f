/*
 * Builds an AttachmentPacket from attachment lists, reading pull-parser events until </query> or
 * the end of the document. Each atts element becomes an AttachmentsInfo from its attachmentids and
 * client attributes. Each att child becomes an AttachmentInfo added with addAttachment, and at
 * </atts> the list is added to the packet with addItem. Several atts elements therefore give
 * several items, in document order.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AttachmentPacket;
import com.cms.xmpp.packet.model.AttachmentInfo;
import com.cms.xmpp.packet.model.AttachmentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 附件包
 * 
 */
public class AttachmentIQProvider implements IQProvider {

	/* 解析 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AttachmentPacket packet = new AttachmentPacket();
		while (true) {
			int eventType = parser.next();
			// getName is null on text events; each test checks the event type first, so a null
			// name never reaches equalsIgnoreCase.
			String element = parser.getName();
			// 开始跳进reqeust内部
			if (eventType == XmlPullParser.START_TAG
					&& element.equalsIgnoreCase("atts")) {

				AttachmentsInfo info = new AttachmentsInfo();
				int count = parser.getAttributeCount();
				// 取出item属性
				for (int i = 0; i < count; i++) {
					String attributeName = parser.getAttributeName(i);
					String attributeValue = parser.getAttributeValue(i);
					if (attributeName.equalsIgnoreCase("attachmentids")) {
						info.setAttachmentids(attributeValue);
					} else if (attributeName.equalsIgnoreCase("client")) {
						info.setClient(Integer.parseInt(attributeValue));
					}
				}

				// Reads inside the current atts element until its end tag, passing over any start
				// tag other than att.
				while (true) {
					eventType = parser.next();
					String sub = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& sub.equalsIgnoreCase("att")) {
						// 取出item元素

						AttachmentInfo contact = new AttachmentInfo();
						int countVal = parser.getAttributeCount();
						// 取出item属性
						for (int i = 0; i < countVal; i++) {
							String attributeNameVal = parser.getAttributeName(i);
							String attributeValueVal = parser
									.getAttributeValue(i);
							// These are separate if statements, not else-if: every test runs for
							// each attribute, but the names differ, so at most one matches. attid,
							// userid, module, isdeleted, size, origin and client are parsed as
							// int, so a non-numeric or out-of-range value, such as a size of
							// 3000000000, throws NumberFormatException.
							if (attributeNameVal.equalsIgnoreCase("attid")) {
								contact.setAttid(Integer
										.parseInt(attributeValueVal));
							}
							if (attributeNameVal.equalsIgnoreCase("userid")) {
								contact.setUserid(Integer
										.parseInt(attributeValueVal));
							}
							if (attributeNameVal.equalsIgnoreCase("username")) {
								contact.setUserName(attributeValueVal);
							}
							if (attributeNameVal.equalsIgnoreCase("module")) {
								contact.setModule(
										Integer.parseInt(attributeValueVal));
							}
							if (attributeNameVal.equalsIgnoreCase("name")) {
								contact.setName(attributeValueVal);
							}
							if (attributeNameVal.equalsIgnoreCase("attachmentfile")) {
								contact.setAttachmentFile(attributeValueVal);
							}
							if (attributeNameVal.equalsIgnoreCase("fileid")) {
								contact.setFileid(attributeValueVal);
							}
							if (attributeNameVal.equalsIgnoreCase("createtime")) {
								contact.setCreatetime(attributeValueVal);
							}
							if (attributeNameVal.equalsIgnoreCase("isdeleted")) {
								contact.setIsDeleted(Integer.parseInt(attributeValueVal));
							}
							if (attributeNameVal.equalsIgnoreCase("fileext")) {
								contact.setFileext(attributeValueVal);
							}
							if (attributeNameVal.equalsIgnoreCase("path")) {
								contact.setPath(attributeValueVal);
							}
							if (attributeNameVal.equalsIgnoreCase("contenttype")) {
								contact.setContenttype(attributeValueVal);
							}
							if (attributeNameVal.equalsIgnoreCase("size")) {
								contact.setSize(Integer.parseInt(attributeValueVal));
							}
							if (attributeNameVal.equalsIgnoreCase("origin")) {
								contact.setOrigin(Integer.parseInt(attributeValueVal));
							}
							if (attributeNameVal.equalsIgnoreCase("client")) {
								contact.setClient(Integer
										.parseInt(attributeValueVal));
							}
						}
						// Each att start tag adds one AttachmentInfo; fields for absent attributes
						// are not set by this loop.
						info.addAttachment(contact);
						continue;
					} else if (eventType == XmlPullParser.END_TAG
							&& sub.equalsIgnoreCase("atts")) {
						// A list reaches the packet only when its closing atts tag is read.
						packet.addItem(info);
						break;
					}
				}

			} else if (eventType == XmlPullParser.END_TAG
					&& element.equalsIgnoreCase("query")) {
				// Stops at </query>, so no further events are consumed.
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return packet;
	}
}
