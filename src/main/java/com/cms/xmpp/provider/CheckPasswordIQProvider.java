/*
 * Answers every password-check IQ with an empty CheckPasswordPacket; no payload is read.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CheckPasswordPacket;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CheckPasswordIQProvider implements IQProvider {

	@Override
	public CheckPasswordPacket parseIQ(XmlPullParser parser) throws Exception {
		// The parser is not advanced here.
		return new CheckPasswordPacket();
	}

}
