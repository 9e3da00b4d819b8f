/*
 * Parses a notification IQ into a NotificationPacket. parseIQ first reads search and filter
 * attributes from the query start tag the parser is on. It then steps through events, building a
 * NotificationInfo for each "notify" element from its attributes and from the text of its
 * "message" child. It stops at the closing "query" or the end of the document. The method returns
 * NotificationPacket rather than IQ, which Java allows for an overriding method.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.NotificationPacket;
import com.cms.xmpp.packet.model.NotificationInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIQProvider implements IQProvider {

	public NotificationPacket parseIQ(XmlPullParser parser) throws Exception {
		NotificationPacket iq = new NotificationPacket();
		int eventType = parser.getEventType();
		String namespace = parser.getName();
		String attrName;
		String attrValue;
		// Top-level attributes are read only if the parser is still on the query start tag;
		// otherwise the packet keeps its defaults and the children are still parsed.
		if (eventType == XmlPullParser.START_TAG&& namespace.equalsIgnoreCase("query")) {
			int attrCount = parser.getAttributeCount();
			for (int i = 0; i < attrCount; i++) {
				attrName = parser.getAttributeName(i);
				attrValue = parser.getAttributeValue(i);
				if (attrName.equalsIgnoreCase("result"))
					iq.result = Integer.parseInt(attrValue);
				else if (attrName.equalsIgnoreCase("issearch"))
					iq.issearch = Integer.parseInt(attrValue);
				else if (attrName.equalsIgnoreCase("bigid"))
					iq.bigid = Integer.parseInt(attrValue);
				else if (attrName.equalsIgnoreCase("smallid"))
					iq.smallid = Integer.parseInt(attrValue);
				else if (attrName.equalsIgnoreCase("keyword"))
					iq.keyword = attrValue;
				else if (attrName.equalsIgnoreCase("isfollow"))
					iq.isfollow = Integer.parseInt(attrValue);
				else if (attrName.equalsIgnoreCase("isat"))
					iq.isat = Integer.parseInt(attrValue);
			}
		}
		boolean done = false;
		while (!done) {
			eventType = parser.next();
			namespace = parser.getName();
			// A fresh item is created on every event, but it is filled and added only in the
			// "notify" branch.
			NotificationInfo item = new NotificationInfo();
			if (eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("notify")) {
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					attrName = parser.getAttributeName(i);
					attrValue = parser.getAttributeValue(i);
					// id and dataid are parsed as longs and the other numeric attributes as ints;
					// isfine, isviewed, isfollow and isat are set directly as fields rather than
					// through setters.
					if (attrName.equalsIgnoreCase("id"))
						item.setId(Long.parseLong(attrValue));
					else if (attrName.equalsIgnoreCase("moduleid"))
						item.setModuleid(Integer.parseInt(attrValue));
					else if (attrName.equalsIgnoreCase("dataid"))
						item.setDataid(Long.parseLong(attrValue));
					else if (attrName.equalsIgnoreCase("sendtime"))
						item.setSendtime(attrValue);
					else if (attrName.equalsIgnoreCase("tagid"))
						item.setTagid(Integer.parseInt(attrValue));
					else if (attrName.equalsIgnoreCase("typeid"))
						item.setTypeid(Integer.parseInt(attrValue));
					else if (attrName.equalsIgnoreCase("rootid"))
						item.setRootid(Integer.parseInt(attrValue));
					else if (attrName.equalsIgnoreCase("isfine"))
						item.isfine = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("isviewed"))
						item.isviewed = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("isfollow"))
						item.isfollow = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("isat"))
						item.isat = Integer.parseInt(attrValue);
				}
				// Events after the "notify" start are skipped until a "message" start, the "notify"
				// end or the end of the document, so whitespace or other elements are passed over.
				eventType = parser.next();
				namespace = parser.getName();
				while (!(eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("message"))
						&& !(eventType == XmlPullParser.END_TAG && namespace.equalsIgnoreCase("notify"))
						&& eventType != XmlPullParser.END_DOCUMENT) {
					eventType = parser.next();
					namespace = parser.getName();
				}
				// nextText returns the text of the "message" element and leaves the parser on its
				// end tag, so the outer loop goes on from there; a "notify" without a "message"
				// child is added with no message.
				if (eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("message")){
					item.setMessage(parser.nextText());
				}
				iq.addItem(item);
			} else if (eventType == XmlPullParser.END_TAG && namespace.equalsIgnoreCase("query")) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return iq;
	}

}
