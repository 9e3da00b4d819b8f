/*
 * Builds an ExchangemeetingTypePacket from an IQ that lists exchange-meeting types. parseIQ reads
 * the mod attribute from <query> when the parser currently rests on that tag. It then steps
 * forward, turning each <exchangemeetingtypes> block into an ExchangemeetingTypesInfo that holds
 * one ExchangemeetingTypeInfo per <exchangemeetingtype> child. It returns at </query> or at the
 * end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ExchangemeetingTypePacket;
import com.cms.xmpp.packet.model.ExchangemeetingTypeInfo;
import com.cms.xmpp.packet.model.ExchangemeetingTypesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ExchangemeetingTypeIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ExchangemeetingTypePacket packet = new ExchangemeetingTypePacket();
		// getEventType is used instead of next so that the current <query> start tag is examined.
		// If the parser is positioned elsewhere, mod keeps its default.
		int eventType = parser.getEventType();
		String nameString = parser.getName();

		// 解析query
		if (eventType == XmlPullParser.START_TAG
				&& nameString.equalsIgnoreCase("query")) {
			int attributecount = parser.getAttributeCount();
			for (int i = 0; i < attributecount; i++) {
				String nameString2 = parser.getAttributeName(i);
				String valueString = parser.getAttributeValue(i);
				if (nameString2.equalsIgnoreCase("mod")) {
					packet.mod = Integer.parseInt(valueString);
				}
			}
		}
		while (true) {
			eventType = parser.next();
			nameString = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& nameString.equalsIgnoreCase("exchangemeetingtypes")) {
				ExchangemeetingTypesInfo restypesInfo = new ExchangemeetingTypesInfo();
				while (true) {
					eventType = parser.next();
					nameString = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& nameString
									.equalsIgnoreCase("exchangemeetingtype")) {

						ExchangemeetingTypeInfo info = new ExchangemeetingTypeInfo();
						int tatcount = parser.getAttributeCount();
						for (int i = 0; i < tatcount; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);

							if (name.equalsIgnoreCase("typeid")) {
								info.setTypeid(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("typename")) {
								info.setTypename(value);
							} else if (name.equalsIgnoreCase("rootid")) {
								info.setRootid(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("updatetime")) {
								info.setUpdatetime(value);
							} else if (name.equalsIgnoreCase("isdelete")) {
								// Boolean.parseBoolean gives true only for "true" in any letter
								// case, so a value of "1" is stored as false.
								info.setIsdelete(Boolean.parseBoolean(value));
							}

						}
						restypesInfo.addRestypeInfo(info);

					} else if (eventType == XmlPullParser.END_TAG
							&& nameString
									.equalsIgnoreCase("exchangemeetingtypes")) {
						packet.addItem(restypesInfo);
						break;
					}
				}

			} else if (eventType == XmlPullParser.END_TAG
					&& nameString.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				return packet;
			}
		}

	}
}
