package com.cms.xmpp.provider;

import com.cms.xmpp.packet.NotificationPromptPacket;
import com.cms.xmpp.packet.model.NotificationPromptInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class NotificationPromptIQProvider implements IQProvider {

	/**
	 * Each "prompt" becomes one item, with its text taken from its "message" child element.
	 * Parsing ends at the closing "query" or the end of the document.
	 */
	public NotificationPromptPacket parseIQ(XmlPullParser parser) throws Exception {
		NotificationPromptPacket iq = new NotificationPromptPacket();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String namespace = parser.getName();
			// Created on every event; kept only for a "prompt" start tag.
			NotificationPromptInfo item = new NotificationPromptInfo();
			if (eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("prompt")) {
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("id"))
						item.setId(Long.parseLong(attrValue));
					else if (attrName.equalsIgnoreCase("moduleid"))
						item.setModuleid(Integer.parseInt(attrValue));
					else if (attrName.equalsIgnoreCase("dataid"))
						item.setDataid(Long.parseLong(attrValue));
					else if (attrName.equalsIgnoreCase("prompttime"))
						item.setPrompttime(attrValue);
					else if (attrName.equalsIgnoreCase("rootid"))
						item.setRootid(Integer.parseInt(attrValue));
				}
				// Events after the "prompt" start are skipped until a "message" start, the "prompt"
				// end or the end of the document, so whitespace or other elements are passed over.
				eventType = parser.next();
				namespace = parser.getName();
				while (!(eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("message"))
						&& !(eventType == XmlPullParser.END_TAG && namespace.equalsIgnoreCase("prompt"))
						&& eventType != XmlPullParser.END_DOCUMENT) {
					eventType = parser.next();
					namespace = parser.getName();
				}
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
