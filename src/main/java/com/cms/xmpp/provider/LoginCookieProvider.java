/*
 * Reads the cookie attribute of the current query start tag into a LoginCookiePacket, without
 * advancing the parser.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.LoginCookiePacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LoginCookieProvider implements IQProvider 
{
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception 
	{
		// getEventType and getName report where the caller left the parser. The cookie is
		// therefore found only if parseIQ is entered on the query start tag; otherwise a packet
		// with no cookie set is returned.
		int eventType = parser.getEventType();
		String tagName = parser.getName();
        LoginCookiePacket mLoginCookiePacket = new LoginCookiePacket();
		if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("query")) 
		{
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) 
            {
                String nameString = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (nameString.equalsIgnoreCase("cookie")) 
                {
                	mLoginCookiePacket.setCookie(value);
                }
            }
		}
		return mLoginCookiePacket;
	}
}
