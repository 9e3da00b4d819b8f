/*
 * Reads a PC QR-code login reply by advancing through the query's children. It takes the text of
 * the code (as an int), message and token elements, and stops at the query end tag.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.QrCodePcLoginPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QrCodePcLoginProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		QrCodePcLoginPacket qrCodePcLoginPacket = new QrCodePcLoginPacket();
		while(true) {
			int eventType = parser.next();
			String tag = parser.getName();
			
			if (eventType==XmlPullParser.START_TAG) {
				if (tag.equalsIgnoreCase("code")) {
					// nextText() leaves the parser on the element's end tag, so the next next()
					// continues after it; a non-numeric code raises NumberFormatException.
					qrCodePcLoginPacket.setCode(Integer.parseInt(parser.nextText()));
				} else if (tag.equalsIgnoreCase("message")) {
					qrCodePcLoginPacket.setMessage(parser.nextText());
				} else if (tag.equalsIgnoreCase("token")) {
					qrCodePcLoginPacket.setToken(parser.nextText());
				}
			}else if(eventType==XmlPullParser.END_TAG && tag.equalsIgnoreCase("query")){
				break;
			}
		}
		return qrCodePcLoginPacket;
	}

}
