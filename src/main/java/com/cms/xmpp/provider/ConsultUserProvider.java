/*
 * Reads the userids, count and isread attributes of a us element into a ConsultUser and returns it
 * inside a ConsultUserPacket.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ConsultUserPacket;
import com.cms.xmpp.packet.model.ConsultUser;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ConsultUserProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ConsultUserPacket packet = new ConsultUserPacket();
		// Starts as an empty ConsultUser so the packet always gets one item, even when no us
		// element appears; a later us element replaces an earlier one.
		ConsultUser consultUser = new ConsultUser();

		while (true) {
			int eventType = parser.next();

			String name = parser.getName();

			// The query start tag is matched only so that it is passed over without action.
			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("query")) {

			} else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("us")) {
				consultUser = parserConsultUser(parser);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		packet.addItem(consultUser);
		return packet;
	}

	/**
	 * Reads only the attributes of the current tag and does not move the parser. All three values
	 * stay strings.
	 */
	private ConsultUser parserConsultUser(XmlPullParser parser) {
		ConsultUser consultUser = new ConsultUser();

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attributeKey = parser.getAttributeName(i);

			if (attributeKey.equalsIgnoreCase("userids")) {
				consultUser.userids = parser.getAttributeValue(i);
			}

			if (attributeKey.equalsIgnoreCase("count")) {
				consultUser.count = parser.getAttributeValue(i);
			}

			if (attributeKey.equalsIgnoreCase("isread")) {
				consultUser.isread = parser.getAttributeValue(i);
			}
		}

		return consultUser;

	}
}
