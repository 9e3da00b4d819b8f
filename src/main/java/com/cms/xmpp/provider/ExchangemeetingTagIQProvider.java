/*
 * Reads one tag list for a subject from an IQ and wraps it in an ExchangemeetingTagPacket. parseIQ
 * first skips ahead to <exchangemeetingtags> and copies its attributes into an
 * ExchangemeetingTagsInfo. It then collects each <exchangemeetingtag> child as an
 * ExchangemeetingTagInfo until the closing </exchangemeetingtags>, where the group is added to the
 * packet. Only the first <exchangemeetingtags> is read, and parsing returns right after its end
 * tag without reading on to </query>.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ExchangemeetingTagPacket;
import com.cms.xmpp.packet.model.ExchangemeetingTagInfo;
import com.cms.xmpp.packet.model.ExchangemeetingTagsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ExchangemeetingTagIQProvider implements IQProvider{
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ExchangemeetingTagPacket packet = new ExchangemeetingTagPacket();
		// Events before exchangemeetingtags, such as whitespace text or other nodes, are skipped
		// until exchangemeetingtags, </query> or the end of the document; without it an empty
		// packet is returned.
		int eventType =parser.next();
		String nameString = parser.getName();
		while (!(eventType == XmlPullParser.START_TAG && nameString.equalsIgnoreCase("exchangemeetingtags"))
				&& !(eventType == XmlPullParser.END_TAG && nameString.equalsIgnoreCase("query"))
				&& eventType != XmlPullParser.END_DOCUMENT) {
			eventType =parser.next();
			nameString = parser.getName();
		}
		
		// Reached with the parser on the list's start tag. The skip loop's other two outcomes,
		// </query> and end of document, fall through to return a packet with no items.
		if (eventType == XmlPullParser.START_TAG
				&& nameString.equalsIgnoreCase("exchangemeetingtags")) {
			ExchangemeetingTagsInfo tagsInfo = new ExchangemeetingTagsInfo();
			int attributecount = parser.getAttributeCount();
			for (int i = 0; i < attributecount; i++) {
				String name = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				
				if (name.equalsIgnoreCase("isread")) {
					tagsInfo.setIsRead(Integer.parseInt(value));
				}
				else if (name.equalsIgnoreCase("subjectid")) {
					tagsInfo.setSubjectid(Long.parseLong(value));
				}
				else if (name.equalsIgnoreCase("client")) {
					tagsInfo.setClient(Integer.parseInt(value));
				}
				else if (name.equalsIgnoreCase("addids")) {
					tagsInfo.setAddids(parser.getAttributeValue(i));
				}
				else if (name.equalsIgnoreCase("addnames")) {
					tagsInfo.setAddnames(parser.getAttributeValue(i));
				}

				
			}
			while(true){
				
				eventType =parser.next();

				nameString = parser.getName();
				// Child tags other than <exchangemeetingtag> are ignored. A tag with no attributes
				// still adds an ExchangemeetingTagInfo with default fields.
				if (eventType == XmlPullParser.START_TAG
						&& nameString.equalsIgnoreCase("exchangemeetingtag")) {
					ExchangemeetingTagInfo tag = new ExchangemeetingTagInfo();
					int tagcount = parser.getAttributeCount();
					for (int i = 0; i < tagcount; i++) {
						String name = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						if (name.equalsIgnoreCase("id")) {
							tag.setId(Integer.parseInt(value));
						}
						else if (name.equalsIgnoreCase("subjectid")) {
							tag.setSubjectid(Long.parseLong(value));
						}
						else if (name.equalsIgnoreCase("tagid")) {
							tag.setTagId(Integer.parseInt(value));
						}
						else if (name.equalsIgnoreCase("userid")) {
							tag.setUserId(Integer.parseInt(value));
						}
						else if (name.equalsIgnoreCase("name")) {
							tag.setName(value);
						}
						else if (name.equalsIgnoreCase("client")) {
							tag.setClient(Integer.parseInt(value));
						}
					}
					tagsInfo.addSubjecttags(tag);
				}
				else if (eventType == XmlPullParser.END_TAG
						&& nameString.equalsIgnoreCase("exchangemeetingtags")) {
					// Adding happens only here, after every child tag of the list has been
					// collected.
					packet.addItem(tagsInfo);
					break;
				}

			}
		}
		else if (eventType == XmlPullParser.END_TAG
				&& nameString.equalsIgnoreCase("query")
				|| eventType == XmlPullParser.END_DOCUMENT) {
			
		}

		return packet;

	}
}
