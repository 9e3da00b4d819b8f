/*
 * Fills an AuthorityPacket from the attributes of the query start tag the parser is on when
 * parseIQ is called, without advancing the parser.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AuthorityPacket;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AuthorityProvider implements IQProvider {

	@Override
	public AuthorityPacket parseIQ(XmlPullParser parser) throws Exception {
		AuthorityPacket p = new AuthorityPacket();

		// Attributes are read from the current event. If it is not the query start tag, p is
		// returned with default values.
		int eventType = parser.getEventType();
		String tag = parser.getName();
		if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("query")) {
			// 获得属性数量
			int count = parser.getAttributeCount();
			// Attribute names match ignoring case; unknown names are skipped, and a repeated name
			// keeps its last value.
			for (int i = 0; i < count; i++) {
				String attributeName = parser.getAttributeName(i);
				if (attributeName.equalsIgnoreCase("appid")) {
					// appid, message, oauth2, packagename, redirecturis, allowedscopes and appname
					// are stored as the raw strings the parser returns.
					p.setAppId(parser.getAttributeValue(i));
					continue;
				} else if (attributeName.equalsIgnoreCase("message")) {
					p.setMessage(parser.getAttributeValue(i));
					continue;
				} else if (attributeName.equalsIgnoreCase("oauth2")) {
					p.setOauth2(parser.getAttributeValue(i));
					continue;
				} else if (attributeName.equalsIgnoreCase("result")) {
					// result, isgetoauth2info and isgetappname are parsed as int, so an empty or
					// non-numeric value throws NumberFormatException out of parseIQ.
					p.setResult(Integer.parseInt(parser.getAttributeValue(i)));
					continue;
				} else if (attributeName.equalsIgnoreCase("packagename")) {
					p.setPackageName(parser.getAttributeValue(i));
					continue;
				} else if (attributeName.equalsIgnoreCase("redirecturis")) {
					p.setRedirectUris(parser.getAttributeValue(i));
					continue;
				} else if (attributeName.equalsIgnoreCase("allowedscopes")) {
					p.setAllowedScopes(parser.getAttributeValue(i));
					continue;
				} else if (attributeName.equalsIgnoreCase("isgetoauth2info")) {
					p.setIsGetOauth2Info(Integer.parseInt(parser
							.getAttributeValue(i)));
					continue;
				} else if (attributeName.equalsIgnoreCase("isgetappname")) {
					p.setIsGetAppName(Integer.parseInt(parser
							.getAttributeValue(i)));
					continue;
				} else if (attributeName.equalsIgnoreCase("appname")) {
					p.setAppName(parser.getAttributeValue(i));
					continue;
				}
			}
		}
		return p;
	}
}
