/*
 * Reads a TicketExchangePacket from a query IQ. The query element's own enddate attribute is
 * stored through setIsnow, and each record element becomes a TicketExchangeRecord added to the
 * packet. Unlike the other providers here, the main loop examines the parser's current event
 * before advancing, which is how the opening query tag itself can be seen. Parsing stops at the
 * closing query tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TicketExchangePacket;
import com.cms.xmpp.packet.model.TicketExchangeRecord;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TicketExchangeIQProvider implements IQProvider {

	@Override
	public TicketExchangePacket parseIQ(XmlPullParser parser) throws Exception {
		TicketExchangePacket ticketExchange = new TicketExchangePacket();
		// Taking the current event instead of calling next() first lets the query start tag be
		// handled when the parser is positioned on it at entry.
		int eventType = parser.getEventType();
		while(true) {
			String tagname = parser.getName();
			if(eventType == XmlPullParser.START_TAG && tagname.equalsIgnoreCase("query")) {
				int count = parser.getAttributeCount();
				for(int i = 0;i < count;i ++) {
					// Only enddate is read from the query element, and its value must be an
					// integer or parseInt throws.
					if(parser.getAttributeName(i).equalsIgnoreCase("enddate")) {
						ticketExchange.setIsnow(Integer.parseInt(parser.getAttributeValue(i)));
					}
				}
			} else if(eventType == XmlPullParser.START_TAG && tagname.equalsIgnoreCase("record")) {
				int count = parser.getAttributeCount();
				// Attribute names are case-insensitive, and unknown ones are ignored.
				// exchangetype, ticketid and issys are parsed as int and throw
				// NumberFormatException on other text. enddate, startdate, exchangemoney,
				// exchangeobject, exchangevalue and totalvalue are kept as strings.
				TicketExchangeRecord ticket = new TicketExchangeRecord();
				for(int i = 0;i < count;i ++) {
					String name = parser.getAttributeName(i);
					if(name.equalsIgnoreCase("enddate")) {
						ticket.setEnddate(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("exchangemoney")) {
						ticket.setExchangemoney(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("exchangeobject")) {
						ticket.setExchangeobject(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("exchangetype")) {
						ticket.setExchangetype(Integer.parseInt(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("exchangevalue")) {
						ticket.setExchangevalue(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("startdate")) {
						ticket.setStartdate(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("ticketid")) {
						ticket.setTicketid(Integer.parseInt(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("totalvalue")) {
						ticket.setTotalvalue(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("issys")) {
						ticket.setIsSys(Integer.parseInt(parser.getAttributeValue(i)));
					}
				}
				// One record is added per record start tag, in document order, even if it carried
				// no recognised attributes.
				ticketExchange.addTicket(ticket);
			} else if((eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("query")) || eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
			// Advancing at the bottom of the body keeps the first pass on the starting event,
			// while every later pass sees the next event.
			eventType = parser.next();
		}
		
		return ticketExchange;
	}
	
	private void parseTicket(TicketExchangePacket packet,XmlPullParser parser) throws Exception {
			while(true) {
				int eventType = parser.next();
				String tagName = parser.getName();
				if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("record")) {
					int count = parser.getAttributeCount();
					TicketExchangeRecord ticket = new TicketExchangeRecord();
					for(int i = 0;i < count;i ++) {
						String name = parser.getAttributeName(i);
						if(name.equalsIgnoreCase("enddate")) {
							ticket.setEnddate(parser.getAttributeValue(i));
						} else if(name.equalsIgnoreCase("exchangemoney")) {
							ticket.setExchangemoney(parser.getAttributeValue(i));
						} else if(name.equalsIgnoreCase("exchangeobject")) {
							ticket.setExchangeobject(parser.getAttributeValue(i));
						} else if(name.equalsIgnoreCase("exchangetype")) {
							ticket.setExchangetype(Integer.parseInt(parser.getAttributeValue(i)));
						} else if(name.equalsIgnoreCase("exchangevalue")) {
							ticket.setExchangevalue(parser.getAttributeValue(i));
						} else if(name.equalsIgnoreCase("startdate")) {
							ticket.setStartdate(parser.getAttributeValue(i));
						} else if(name.equalsIgnoreCase("ticketid")) {
							ticket.setTicketid(Integer.parseInt(parser.getAttributeValue(i)));
						} else if(name.equalsIgnoreCase("totalvalue")) {
							ticket.setTotalvalue(parser.getAttributeValue(i));
						}
					}
					packet.addTicket(ticket);
					break;
				}
			}
	}
}
