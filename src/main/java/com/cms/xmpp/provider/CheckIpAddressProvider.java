/*
 * Reads the numeric result element of an IP-check IQ reply into a CheckIpAddressPacket, stopping
 * at the query end tag or document end.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CheckIpAddressPacket;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CheckIpAddressProvider implements IQProvider {

	@Override
	public CheckIpAddressPacket parseIQ(XmlPullParser parser) throws Exception {
		CheckIpAddressPacket packet = new CheckIpAddressPacket();

		while (true) {
			int eventType = parser.next();

			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("result")) {
				// nextText returns the element's text; non-numeric text makes Integer.parseInt
				// throw NumberFormatException.
				packet.setResult(Integer.parseInt(parser.nextText()));
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}

		return packet;
	}

}
