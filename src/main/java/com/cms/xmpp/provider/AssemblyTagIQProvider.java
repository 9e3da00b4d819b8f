/*
 * Builds an AssemblyTagPacket from a single tags element. Its attributes fill one
 * AssemblyTagsInfo, each tag child becomes an AssemblyTagInfo added to it, and the info is added
 * to the packet at </tags>. Parsing returns right after </tags>, so only the first tags element is
 * read and the events after it stay unread on the parser.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AssemblyTagPacket;
import com.cms.xmpp.packet.model.AssemblyTagInfo;
import com.cms.xmpp.packet.model.AssemblyTagsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 协作
 * 
 */
public class AssemblyTagIQProvider implements IQProvider {

	/* 解析 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// Events before the "tags" start tag, such as whitespace text or other nodes, are skipped
		// until "tags", </query> or the end of the document; without "tags" the packet has no items.
		AssemblyTagPacket packet = new AssemblyTagPacket();
		int eventType = parser.next();
		String element = parser.getName();
		while (!(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("tags"))
				&& !(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("query"))
				&& eventType != XmlPullParser.END_DOCUMENT) {
			eventType = parser.next();
			element = parser.getName();
		}
		// 开始跳进reqeust内部
		if (eventType == XmlPullParser.START_TAG
				&& element.equalsIgnoreCase("tags")) {

			AssemblyTagsInfo info = new AssemblyTagsInfo();
			// The tags element names its request id procedureid while each tag child uses
			// requestid; unknown names are ignored, and malformed numeric values throw
			// NumberFormatException.
			int count = parser.getAttributeCount();
			// 取出item属性
			for (int i = 0; i < count; i++) {
				String attributeName = parser.getAttributeName(i);
				String attributeValue = parser.getAttributeValue(i);
				if (attributeName.equalsIgnoreCase("isread")) {
					info.setIsRead(Integer.parseInt(attributeValue));
				} else if (attributeName.equalsIgnoreCase("procedureid")) {
					info.setRequestId(Long.parseLong(attributeValue));
				} else if (attributeName.equalsIgnoreCase("client")) {
					info.setClient(Integer.parseInt(attributeValue));
				} else if (attributeName.equalsIgnoreCase("addids")) {
					info.setAddids(parser.getAttributeValue(i));
				} else if (attributeName.equalsIgnoreCase("addnames")) {
					info.setAddnames(parser.getAttributeValue(i));
				}
			}

			// Loops over events inside tags, passing over start tags other than tag; tag
			// attributes are read straight from the start event, so any text or children of a tag
			// are skipped.
			while (true) {
				eventType = parser.next();
				String sub = parser.getName();
				if (eventType == XmlPullParser.START_TAG
						&& sub.equalsIgnoreCase("tag")) {
					// 取出item元素

					AssemblyTagInfo reply = new AssemblyTagInfo();
					int countVal = parser.getAttributeCount();
					// 取出item属性
					for (int i = 0; i < countVal; i++) {
						String attributeNameVal = parser.getAttributeName(i);
						String attributeValueVal = parser.getAttributeValue(i);
						if (attributeNameVal.equalsIgnoreCase("id")) {
							reply.setId(Integer.parseInt(attributeValueVal));
						} else if (attributeNameVal
								.equalsIgnoreCase("requestid")) {
							reply.setRequestId(Long
									.parseLong(attributeValueVal));

						} else if (attributeNameVal.equalsIgnoreCase("tagid")) {
							reply.setTagId(Integer.parseInt(attributeValueVal));
						} else if (attributeNameVal.equalsIgnoreCase("userid")) {
							reply.setUserId(Integer.parseInt(attributeValueVal));
						} else if (attributeNameVal.equalsIgnoreCase("name")) {
							reply.setName(attributeValueVal);
						} else if (attributeNameVal.equalsIgnoreCase("client")) {
							reply.setClient(Integer.parseInt(attributeValueVal));
						}
					}
					// Every tag start element adds one entry, even if none of its attributes
					// matched.
					info.addRequestTag(reply);
					continue;
				} else if (eventType == XmlPullParser.END_TAG
						&& sub.equalsIgnoreCase("tags")) {
					// The info reaches the packet only on </tags>.
					packet.addItem(info);
					break;
				}
			}

		} else if (eventType == XmlPullParser.END_TAG
				&& element.equalsIgnoreCase("query")) {
		} else if (eventType == XmlPullParser.END_DOCUMENT) {
		}
		// When the scan stopped at </query> or the end of the document instead of tags, the packet
		// is returned with no items.
		return packet;
	}
}
