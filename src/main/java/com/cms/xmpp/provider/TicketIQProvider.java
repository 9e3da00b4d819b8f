/*
 * Parses a query IQ into a TicketPacket made of TicketsInfo pages. Each tickets element supplies
 * paging values (itemcount, page, size) from its attributes. parseTicket then reads the ticket
 * elements inside it until that tickets element closes, and the page is added to the packet. The
 * outer loop resumes after the closing tickets tag and ends at the closing query tag or at the end
 * of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TicketPacket;
import com.cms.xmpp.packet.model.PenaltyType;
import com.cms.xmpp.packet.model.TicketAppealState;
import com.cms.xmpp.packet.model.TicketInfo;
import com.cms.xmpp.packet.model.TicketState;
import com.cms.xmpp.packet.model.TicketType;
import com.cms.xmpp.packet.model.TicketsInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TicketIQProvider implements IQProvider {

	@Override
	public TicketPacket parseIQ(XmlPullParser parser) throws Exception {
		TicketPacket ticket = new TicketPacket();
		while(true) {
			int eventType = parser.next();
			String tagname = parser.getName();
			// A new TicketsInfo is created per tickets element, so several pages in one query each
			// become a separate item.
			if(eventType == XmlPullParser.START_TAG && tagname.equalsIgnoreCase("tickets")) {
				TicketsInfo tickets = new TicketsInfo();
				int count = parser.getAttributeCount();
				for(int i = 0;i < count;i ++) {
					String name = parser.getAttributeName(i);
					if(name.equalsIgnoreCase("itemcount")) {
						// The itemcount, page and size values must be integers; non-numeric text
						// throws and ends parsing.
						tickets.setItemcount(Integer.parseInt(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("page")) {
						tickets.setPage(Integer.parseInt(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("size")) {
						tickets.setSize(Integer.parseInt(parser.getAttributeValue(i)));
					}
				}
				// It consumes every event up to the tickets end tag, so ticket elements never
				// reach the outer loop, and the page is complete before it is added below.
				parseTicket(tickets,parser);
				ticket.addItem(tickets);
			} else if( (eventType == XmlPullParser.END_TAG && tagname.equalsIgnoreCase("query")) || eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		
		return ticket;
	}
	
	/**
	 * Collects each ticket start tag into a new TicketInfo and appends it to the given page. It
	 * returns with the parser on the tickets end tag, and the caller continues from there.
	 */
	private void parseTicket(TicketsInfo tickets,XmlPullParser parser) throws Exception {
		while(true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("ticket")) {
				int count = parser.getAttributeCount();
				TicketInfo ticket = new TicketInfo();
				// Names match case-insensitively. id, userid, isover, fromid and execpercent use
				// parseInt, and pvalue uses parseDouble. penalty, type, state and appeal go
				// through their enum fromString, while cdate, updatetime, reason, execreason and
				// ticketno stay strings. A bad number throws and aborts the parse.
				for(int i = 0;i < count;i ++) {
					String name = parser.getAttributeName(i);
					if(name.equalsIgnoreCase("id")) {
						ticket.setId(Integer.parseInt(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("cdate")) {
						ticket.setCreateDate(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("penalty")) {
						ticket.setPenaltyType(PenaltyType.fromString(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("pvalue")) {
						ticket.setPvalue(Double.parseDouble(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("reason")) {
						ticket.setReason(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("ticketno")) {
						ticket.setTicketNo(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("type")) {
						ticket.setTicketType(TicketType.fromString(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("state")){
						ticket.setState(TicketState.fromString(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("appeal")) {
						ticket.setAppeal(TicketAppealState.fromString(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("userid")) {
						ticket.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
					} else if(name.equalsIgnoreCase("updatetime")) {
						ticket.setUpdateTime(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("execreason")) {
						ticket.setExecReason(parser.getAttributeValue(i));
					} else if(name.equalsIgnoreCase("isover")) {
						ticket.setIsover(Integer.parseInt(parser.getAttributeValue(i)));
					}else if(name.equalsIgnoreCase("fromid")) {
						ticket.setFromId(Integer.parseInt(parser.getAttributeValue(i)));
					}
					else if(name.equalsIgnoreCase("execpercent")) {
						ticket.setExecpercent(Integer.parseInt(parser.getAttributeValue(i)));
					}
				}
				tickets.addTicket(ticket);
			} else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("tickets")) {
				break;
			}
		}
	}
}
