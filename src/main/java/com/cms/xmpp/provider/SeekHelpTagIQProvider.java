/*
 * Reads one askhelptags element into a SeekHelpTagsInfo, filling it with container attributes and
 * one SeekHelpTagInfo per askhelptag child. The tags object is added to the packet when
 * </askhelptags> is reached, and the method returns right away. Only the first askhelptags element
 * is handled, and anything after it is left unread.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeekHelpTagPacket;
import com.cms.xmpp.packet.model.SeekHelpTagInfo;
import com.cms.xmpp.packet.model.SeekHelpTagsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

// parse seek help tag info
public class SeekHelpTagIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SeekHelpTagPacket seekHelpTagPacket = new SeekHelpTagPacket();
		SeekHelpTagsInfo seekHelpTagsInfo = null;
		SeekHelpTagInfo seekHelpTagInfo = null;
		// events before askhelptags, such as whitespace text or other nodes, are skipped until
		// askhelptags, </query> or the end of the document
		int eventType = parser.next();
		String name = parser.getName();
		while (!(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelptags"))
				&& !(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query"))
				&& eventType != XmlPullParser.END_DOCUMENT) {
			eventType = parser.next();
			name = parser.getName();
		}
		// Without askhelptags, nothing is parsed and the empty packet at the end is returned.
		if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelptags")) {
			seekHelpTagsInfo = new SeekHelpTagsInfo();
			// Unknown attributes are ignored. Numeric ones throw NumberFormatException on
			// non-numeric text, such as an askhelpid of "x".
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String attrName = parser.getAttributeName(i);
				String attrValue = parser.getAttributeValue(i);
				if (attrName.equalsIgnoreCase("isread")) {
					seekHelpTagsInfo.setIsRead(Integer.parseInt(attrValue));
				} else if (attrName.equalsIgnoreCase("askhelpid")) {
					seekHelpTagsInfo.setAskHelpId(Integer.parseInt(attrValue));
				} else if (attrName.equalsIgnoreCase("client")) {
					seekHelpTagsInfo.setClient(Integer.parseInt(attrValue));
				}else if (attrName.equalsIgnoreCase("addids")) {
					// Reads the same value as attrValue, kept as raw text with no splitting.
					seekHelpTagsInfo.setAddids(parser.getAttributeValue(i));
				}
				else if (attrName.equalsIgnoreCase("addnames")) {
					seekHelpTagsInfo.setAddnames(parser.getAttributeValue(i));
				}
			}
			// get the tag info in the tags
			while (true) {
				// This loop exits only through the return at </askhelptags>. Nested askhelptag end
				// tags and text events fall through and are skipped.
				eventType = parser.next();
				name = parser.getName();
				if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelptag")) {
					seekHelpTagInfo = new SeekHelpTagInfo();
					int helpTagCount = parser.getAttributeCount();
					for (int i = 0; i < helpTagCount; i++) {
						String attrName = parser.getAttributeName(i);
						String attrValue = parser.getAttributeValue(i);
						if (attrName.equalsIgnoreCase("id")) {
							seekHelpTagInfo.setId(Integer.parseInt(attrValue));
						} else if (attrName.equalsIgnoreCase("askhelpid")) {
							seekHelpTagInfo.setAskHelpId(Integer.parseInt(attrValue));
						} else if (attrName.equalsIgnoreCase("tagid")) {
							seekHelpTagInfo.setTagId(Integer.parseInt(attrValue));
						} else if (attrName.equalsIgnoreCase("userid")) {
							seekHelpTagInfo.setUserId(Integer.parseInt(attrValue));
						} else if (attrName.equalsIgnoreCase("name")) {
							seekHelpTagInfo.setName(attrValue);
						} else if (attrName.equalsIgnoreCase("client")) {
							seekHelpTagInfo.setClient(Integer.parseInt(attrValue));
						}
					}
					// Each tag is added as soon as its start tag has been read, since all of its
					// data comes from attributes.
					seekHelpTagsInfo.addSeekHelpTag(seekHelpTagInfo);
				} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("askhelptags")) {
					// set the tags info to packet
					seekHelpTagPacket.addItem(seekHelpTagsInfo);
					// Returns at once, so later siblings of askhelptags are not examined.
					return seekHelpTagPacket;
				}
			}
		}

		// Reached only when </query> or the end of the document came before any askhelptags,
		// giving a packet with no items.
		return seekHelpTagPacket;
	}
}
