/*
 * Turns a corporate-space join IQ reply into a CorporateSpaceJoinPacket. parseIQ first copies the
 * attributes of the query start tag into scalar fields of the packet. It then pulls events forward
 * and turns each enterrpise start tag into a CorporateEnterrpiseInfo, which it appends to the
 * packet's list. It returns when the query element closes or the document ends.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateSpaceJoinPacket;
import com.cms.xmpp.packet.model.CorporateEnterrpiseInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorporateSpaceJoinProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorporateSpaceJoinPacket corporateInfoPacket = new CorporateSpaceJoinPacket();
		int eventType = parser.getEventType();
		String tagName = parser.getName();
		// Attributes are read only when parseIQ is entered on the query start tag; otherwise the
		// packet keeps its defaults and parsing goes straight to the child loop. Names match
		// case-insensitively, unknown attributes are skipped, and a repeated name overwrites the
		// earlier value.
		if (eventType == XmlPullParser.START_TAG
				&& tagName.equalsIgnoreCase("query")) {
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				tagName = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if (tagName.equalsIgnoreCase("enterprisename")) {
					corporateInfoPacket.enterpriseeame = value;
				} else if (tagName.equalsIgnoreCase("reason")) {
					corporateInfoPacket.reason = value;
				} else if (tagName.equalsIgnoreCase("realname")) {
					corporateInfoPacket.realname = value;
				} else if (tagName.equalsIgnoreCase("contact")) {
					corporateInfoPacket.contact = value;
				} else if (tagName.equalsIgnoreCase("isread")) {
					// Numeric attributes go through Integer.parseInt, so a non-numeric or empty
					// value throws NumberFormatException out of parseIQ.
					corporateInfoPacket.isread = Integer.parseInt(value);
				} else if (tagName.equalsIgnoreCase("applyid")) {
					corporateInfoPacket.applyid = Integer.parseInt(value);
				} else if (tagName.equalsIgnoreCase("applystate")) {
					corporateInfoPacket.applystate = Integer.parseInt(value);
				} else if (tagName.equalsIgnoreCase("applyreason")) {
					corporateInfoPacket.applyreason = value;
				} else if (tagName.equalsIgnoreCase("isname")) {
					corporateInfoPacket.isname = Integer.parseInt(value);
				}else if (tagName.equalsIgnoreCase("pageindex")) {
					corporateInfoPacket.pageindex = Integer.parseInt(value);
				}
			}
		}
		// Text, other start tags and child end tags fall through both branches and are skipped.
		// getName() is null for text events, but the START_TAG or END_TAG test runs first and
		// short-circuits before equalsIgnoreCase is called.
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("enterrpise")) {
				CorporateEnterrpiseInfo enterrpiseInfo = new CorporateEnterrpiseInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					tagName = parser.getAttributeName(i);
					if (tagName.equalsIgnoreCase("name")) {
						enterrpiseInfo.enterprisename =parser.getAttributeValue(i);
					}
					if (tagName.equalsIgnoreCase("logo")) {
						enterrpiseInfo.logo=parser.getAttributeValue(i);
					}
					if (tagName.equalsIgnoreCase("departid")) {
						enterrpiseInfo.departid = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				// Each enterrpise element yields one entry, in document order, even if it carries
				// none of the three attributes.
				corporateInfoPacket.enterrpiseInfos.add(enterrpiseInfo);
				continue;
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}

		return corporateInfoPacket;
	}

}
