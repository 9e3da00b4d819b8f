/*
 * Parses an overwork IQ into an OverWorkPacket, adding one OverWorkInfo for each "overwork"
 * element with its moduleid and nums attributes read as ints. The loop ends at the closing "query"
 * or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.OverWorkPacket;
import com.cms.xmpp.packet.model.OverWorkInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OverWorkIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		OverWorkPacket iq = new OverWorkPacket();
		int eventType = -1;
		String namespace = "";
		boolean done = false;
		while (!done) {
			eventType = parser.next();
			namespace = parser.getName();
			// The event type is tested first because getName gives null for text events.
			if (eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("overwork")) {
				OverWorkInfo item = new OverWorkInfo();
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = parser.getAttributeName(i);
					if( attrName.equalsIgnoreCase("moduleid"))
						item.setModuleId(Integer.parseInt(parser.getAttributeValue(i)));
					else if(attrName.equalsIgnoreCase("nums"))
						item.setNums(Integer.parseInt(parser.getAttributeValue(i)));
				}
				// The item is added at its start tag, so the content of an "overwork" element is
				// never read, and its end tag changes nothing.
				iq.addItem(item);
			} else if(eventType == XmlPullParser.END_TAG && namespace.equalsIgnoreCase("overwork")) {
				
			}
			else if (eventType == XmlPullParser.END_TAG && namespace.equalsIgnoreCase("query")) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return iq;
	}

}
