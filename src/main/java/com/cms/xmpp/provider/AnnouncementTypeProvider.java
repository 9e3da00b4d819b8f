/*
 * Parses a query result holding announcementtype elements into an AnnouncementTypePacket. It
 * builds one AnnouncementTypeInfo from each element's attributes and hands it to the packet
 * through setAnnouncementTypes. The loop ends at the closing announcementtypes tag, the closing
 * query tag or the end of the document, whichever comes first.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AnnouncementTypePacket;
import com.cms.xmpp.packet.model.AnnouncementTypeInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AnnouncementTypeProvider implements IQProvider {

	public AnnouncementTypeProvider() {
	}

	@Override
	public AnnouncementTypePacket parseIQ(XmlPullParser parser) throws Exception {
		AnnouncementTypePacket packet = new AnnouncementTypePacket();
		while (true) {
			int eventType = parser.next();
			String tag = parser.getName();
			// Names are matched without regard to case, so typeName also matches typename.
			if (eventType == XmlPullParser.START_TAG
					&& tag.equalsIgnoreCase("announcementtype")) {
				AnnouncementTypeInfo announcementType = new AnnouncementTypeInfo();
				int attrCount = parser.getAttributeCount();
				String attrName = "";
				for (int i = 0; i < attrCount; ++i) {
					attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("disabled")) {
						// disabled is true only for the text true in any case. typeid must be an
						// integer, or parseInt throws out of parseIQ.
						announcementType.setDisabled(Boolean
								.parseBoolean(parser.getAttributeValue(i)));
					} else if (attrName.equalsIgnoreCase("typeid")) {
						announcementType.setTypeId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attrName.equalsIgnoreCase("typeName")) {
						announcementType.setTypeName(parser.getAttributeValue(i));
					} else if (attrName.equalsIgnoreCase("updatetime")) {
						announcementType.setUpdatetime((parser
								.getAttributeValue(i)));
					}
				}
				packet.setAnnouncementTypes(announcementType);
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("announcementtypes")
					|| eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}

		return packet;
	}

}
