/*
 * Builds an InnerSharePacket carrying one InnerShareInfo, whose result, title, content and
 * attached-chat fields come from the text of child elements named by constants on InnerShareInfo.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.InnerSharePacket;
import com.cms.xmpp.packet.model.InnerShareInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class InnerShareProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		InnerSharePacket sharePacket = new InnerSharePacket();
		InnerShareInfo shareInfo = new InnerShareInfo();

		boolean done = false;
		do {
			int eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase(InnerShareInfo.ELMENT_RESULT)) {
				// nextText reads the element's text and leaves the parser on its end tag; a result
				// text that is not an integer makes Integer.valueOf throw.
				shareInfo.setResult(Integer.valueOf(parser.nextText()));
			} else if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase(InnerShareInfo.ELMENT_TITLE)) {
				shareInfo.setTitle(parser.nextText());
			} else if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase(InnerShareInfo.ELMENT_CONTENT)) {
				shareInfo.setContent(parser.nextText());
			} else if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase(InnerShareInfo.ELMENT_ATTCHCHAT)) {
				shareInfo.setAttachChat(parser.nextText());
			} else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")) {
				sharePacket.addItem(shareInfo);
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}

		} while (!done);

		return sharePacket;
	}
}
