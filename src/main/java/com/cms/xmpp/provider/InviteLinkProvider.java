/*
 * Parses an invite-link IQ into an InviteLinkPacket with one InviteLinkInfo built from link and
 * sign child elements, plus a department id read from the query element itself.
 */
package com.cms.xmpp.provider;

import com.cms.common.Util;
import com.cms.xmpp.packet.InviteLinkPacket;
import com.cms.xmpp.packet.model.InviteLinkInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class InviteLinkProvider implements IQProvider {

	@Override
	public InviteLinkPacket parseIQ(XmlPullParser parser) throws Exception {
		InviteLinkPacket packet = new InviteLinkPacket();
		String value;
		int eventType;
		String name;

		// These reads come before next(), so they see the event the parser is on when parseIQ is
		// called. The department id is set only when that event is a query start tag in the
		// mos:iq:invitelink namespace.
		eventType = parser.getEventType();
		name = parser.getName();
		if ("mos:iq:invitelink".equals(parser.getNamespace())) {
			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("query")) {
				// Takes the first attribute whatever its name; an empty or missing value leaves
				// the department id unset.
				value = parser.getAttributeValue(0);
				if (!Util.isNullOrEmpty(value))
					packet.setDepartid(Integer.parseInt(value));
			}

		}

		InviteLinkInfo info = new InviteLinkInfo();
		boolean done = false;
		do {
			eventType = parser.next();
			name = parser.getName();
			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("link")) {
				info.setLink(parser.nextText());
			} else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("sign")) {
				info.setSign(parser.nextText());
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		} while (!done);
		packet.addItem(info);
		return packet;
	}
}
