/*
 * Builds a SubjectTypePacket from a query of subject type lists. It first reads the mod attribute
 * of the current <query> start tag. It then pulls events, turning each <subjecttypes> element into
 * a SubjectTypesInfo filled with one SubjectTypeInfo per <subjecttype> child, until </query> or
 * the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.model.SubjectTypeInfo;
import com.cms.xmpp.packet.model.SubjectTypePacket;
import com.cms.xmpp.packet.model.SubjectTypesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubjectTypeIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SubjectTypePacket packet = new SubjectTypePacket();
		// getEventType does not advance the parser, so mod is read only when the parser already
		// sits on the <query> start tag; otherwise packet.mod keeps its initial value.
		int eventType = parser.getEventType();
		String tag = parser.getName();

		if (eventType == XmlPullParser.START_TAG
				&& tag.equalsIgnoreCase("query")) {
			int cnt = parser.getAttributeCount();
			String nameString, valueString;
			for (int i = 0; i < cnt; i++) {
				nameString = parser.getAttributeName(i);
				valueString = parser.getAttributeValue(i);
				if (nameString.equalsIgnoreCase("mod"))
					packet.mod = Integer.parseInt(valueString);
			}
		}

		while (true) {
			eventType = parser.next();
			tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tag.equalsIgnoreCase("subjecttypes")) {
				SubjectTypesInfo restypesInfo = new SubjectTypesInfo();
				while (true) {
					eventType = parser.next();
					tag = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& tag.equalsIgnoreCase("subjecttype")) {
						SubjectTypeInfo info = new SubjectTypeInfo();
						int cnt = parser.getAttributeCount();
						String name, value;
						for (int i = 0; i < cnt; i++) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							// isdelete goes through Boolean.parseBoolean, so "true" in any case
							// gives true and anything else, including "1", gives false.
							if (name.equalsIgnoreCase("typeid"))
								info.setTypeid(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("typename"))
								info.setTypename(value);
							else if (name.equalsIgnoreCase("rootid"))
								info.setRootid(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("updatetime"))
								info.setUpdatetime(value);
							else if (name.equalsIgnoreCase("isdelete"))
								info.setIsdelete(Boolean.parseBoolean(value));
						}
						restypesInfo.addRestypeInfo(info);
					} else if (eventType == XmlPullParser.END_TAG
							&& tag.equalsIgnoreCase("subjecttypes")) {
						// A group is added only at its end tag, after all of its types are
						// collected.
						packet.addItem(restypesInfo);
						break;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

		}
		return packet;
	}
}
