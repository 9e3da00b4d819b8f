/*
 * Turns an IQ payload into an IndicatorPacket holding one IndicatorInfo per indicator element,
 * with every value read from that element's attributes. The parser advances event by event until
 * the closing query tag or the end of the document. Each indicator start tag is handled where it
 * stands, without descending into children.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.IndicatorPacket;
import com.cms.xmpp.packet.model.IndicatorInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class IndicatorIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IndicatorPacket indicatorPacket = new IndicatorPacket();
		boolean done = false;
		// Every branch tests the event type before the name, so names are compared only on tag
		// events. Other events, such as text or the indicator end tag, fall through and the loop
		// moves on.
		do {
			int eventType = parser.next();
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("indicator")) {
				int num;
				String key;
				IndicatorInfo info = new IndicatorInfo();
				num = parser.getAttributeCount();
				// Attribute names match case-insensitively and unknown names are ignored. Counts
				// go through Integer.parseInt, so a non-numeric value throws NumberFormatException
				// out of parseIQ. For example, needcount="5" truecount="3" sets needcount to 5 and
				// truecount to 3, leaving the other fields at IndicatorInfo's starting values.
				for (int i = 0; i < num; i++) {
					key = parser.getAttributeName(i);
					if (key.equalsIgnoreCase("enddate"))
						info.setEnddate(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("needcount"))
						info.setNeedcount(Integer.parseInt(parser.getAttributeValue(i)));
					else if (key.equalsIgnoreCase("penaltyvalue"))
						info.setPenaltyvalue(Integer.parseInt(parser.getAttributeValue(i)));
					else if (key.equalsIgnoreCase("startdate"))
						info.setStartdate(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("truecount"))
						info.setTruecount(Integer.parseInt(parser.getAttributeValue(i)));
					else if (key.equalsIgnoreCase("taskcount"))
						info.taskcount = Integer.parseInt(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("taskok"))
						info.taskok = Integer.parseInt(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("taskpenalty"))
						info.taskpenalty = Integer.parseInt(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("askforcount"))
						info.askforcount = Integer.parseInt(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("askforok"))
						info.askforok = Integer.parseInt(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("askforpenalty"))
						info.askforpenalty = Integer.parseInt(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("askhelpcount"))
						info.askhelpcount = Integer.parseInt(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("askhelpok"))
						info.askhelpok = Integer.parseInt(parser.getAttributeValue(i));
					else if (key.equalsIgnoreCase("askhelppenalty"))
						info.askhelppenalty = Integer.parseInt(parser.getAttributeValue(i));
				}
				indicatorPacket.addItem(info);
			} else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}

		} while (!done);

		return indicatorPacket;
	}

}
