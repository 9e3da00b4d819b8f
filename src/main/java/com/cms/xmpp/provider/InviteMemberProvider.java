/*
 * Parses an IQ listing invited members into an InviteMemberPacket, one InviteMemberInfo per member
 * element, each filled from its address and success attributes.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.InviteMemberPacket;
import com.cms.xmpp.packet.model.InviteMemberInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class InviteMemberProvider implements IQProvider {

	@Override
	public InviteMemberPacket parseIQ(XmlPullParser parser) throws Exception {
		InviteMemberPacket memberPacket = new InviteMemberPacket();
		boolean done = false;
		do {
			int eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("member")) {
				String key;
				InviteMemberInfo info = new InviteMemberInfo();
				int num = parser.getAttributeCount();
				// Success is true only for the exact, case-sensitive value "true"; any other value
				// sets it false, and other attribute names are ignored.
				for (int i = 0; i < num; i++) {
					key = parser.getAttributeName(i);
					if (key.equalsIgnoreCase("address"))
						info.setAddress(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("success") && (parser.getAttributeValue(i) != null))
						info.setSuccess(parser.getAttributeValue(i).equals("true"));
				}
				memberPacket.addItem(info);
			} else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("member")) {
				// Skipping the member end tag changes nothing here: the loop condition is
				// rechecked and, with done still false, parsing goes on.
				continue;
			} else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}

		} while (!done);

		return memberPacket;
	}

}
