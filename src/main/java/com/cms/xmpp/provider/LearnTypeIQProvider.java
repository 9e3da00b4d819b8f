/*
 * Turns the children of a query IQ into a LearnTypePacket. Each learntypes element becomes a
 * LearnTypesInfo that carries its isread and maxtime attributes, and every learntype inside it
 * becomes a LearnTypeInfo added to that group. One pull parser is advanced by an outer loop and a
 * nested loop, and the two share the eventType and tagName variables. Parsing stops at the closing
 * query tag or at end of document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.LearnTypePacket;
import com.cms.xmpp.packet.model.LearnTypeInfo;
import com.cms.xmpp.packet.model.LearnTypesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LearnTypeIQProvider implements IQProvider{
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// root
		LearnTypePacket mLearnTypePacket = new LearnTypePacket();
		int eventType;
		String tagName;
		LearnTypesInfo learntypes = null;
		// Each pass advances the parser by one event. The event type is tested before the name, so
		// text events, whose getName is null, never reach equalsIgnoreCase.
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("learntypes")) {
				learntypes = new LearnTypesInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String nameString = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (nameString.equalsIgnoreCase("isread")) {
						// Integer.parseInt throws NumberFormatException on a non-numeric value
						// such as "yes", and the exception propagates out of parseIQ, aborting the
						// whole packet.
						learntypes.setIsread(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("maxtime")) {
						learntypes.setMaxtime(value);
					} 
				}
				LearnTypeInfo mLearnTypeInfo = null;
				while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("learntype")) {
						mLearnTypeInfo = new LearnTypeInfo();
						int count1 = parser.getAttributeCount();
						for (int i = 0; i < count1; i++) {
							String nameString = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (nameString.equalsIgnoreCase("isdel")) {
								mLearnTypeInfo.setIsdel(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("leftvalue")) {
								mLearnTypeInfo.setLeftvalue(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("rightvalue")) {
								mLearnTypeInfo.setRightvalue(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("parentid")) {
								mLearnTypeInfo.setParentid(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("typeid")) {
								mLearnTypeInfo.setTypeid(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("typename")) {
								mLearnTypeInfo.setTypename(value);
							} else if (nameString.equalsIgnoreCase("updatetime")) {
								mLearnTypeInfo.setUpdatetime(value);
							} 
						}
						// Attributes not matched above are ignored, and a learntype with no
						// attributes is still added.
						learntypes.addType(mLearnTypeInfo);
					} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("learntypes")) {
						break; 
					}
				}
				mLearnTypePacket.addItem(learntypes);
			}
			// Also reached after a nested group: the inner loop leaves eventType on END_TAG
			// learntypes, which matches neither test, so scanning continues with the next group.
			if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return mLearnTypePacket;
	}
}
