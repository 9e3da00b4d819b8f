/*
 * Builds a SeekHelpUserReadPacket by turning each askhelpread start tag into a
 * SeekHelpUserReadInfo from its attributes and adding it to the packet. Parsing continues until
 * </query> or the end of the document, so any number of read entries, including none, are
 * collected.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeekHelpUserReadPacket;
import com.cms.xmpp.packet.model.SeekHelpUserReadInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SeekHelpUserReadIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SeekHelpUserReadPacket seekHelpUserReadPacket = new SeekHelpUserReadPacket();
		SeekHelpUserReadInfo seekHelpUserReadInfo = null;

		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			// Each askhelpread gets a new info object. Attributes not in the list are ignored, and
			// a numeric field that fails parseInt throws out of parseIQ.
			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelpread")) {
				seekHelpUserReadInfo = new SeekHelpUserReadInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("updatetime")) {
						seekHelpUserReadInfo.setUpdatetime(attrValue);
					} else if (attrName.equalsIgnoreCase("askhelpid")) {
						seekHelpUserReadInfo.setAskhelpid(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("userid")) {
						seekHelpUserReadInfo.setUserId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isnew")) {
						seekHelpUserReadInfo.setIsNew(Integer.parseInt(attrValue));
					}
				}
				seekHelpUserReadPacket.addItem(seekHelpUserReadInfo);
			} else if ((eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query"))
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// Other end tags, including </askhelpread>, do not stop the loop, so later
				// askhelpread siblings are still collected.
				break;
			}
		}

		return seekHelpUserReadPacket;
	}

}
