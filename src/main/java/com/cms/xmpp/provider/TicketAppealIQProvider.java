/*
 * Builds a TicketAppealPacket from the appeal elements inside a query IQ. One TicketAppealInfo is
 * filled from an appeal element's attributes and from the text of its content element. It is added
 * to the packet when that appeal closes, then replaced by a fresh object for the next appeal. The
 * loop stops at the closing query tag.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TicketAppealPacket;
import com.cms.xmpp.packet.model.TicketAppealInfo;
import com.cms.xmpp.packet.model.TicketAppealState;
import com.cms.xmpp.packet.model.TicketState;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TicketAppealIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TicketAppealPacket ticketAppeal = new TicketAppealPacket();
		// Declared outside the loop because attributes and content text arrive at different
		// events, and both must land on the same object until the appeal end tag.
		TicketAppealInfo info = new TicketAppealInfo();
		while(true) {
			int eventType = parser.next();
			String tagname = parser.getName();
			if(eventType == XmlPullParser.START_TAG) {
				if(tagname.equalsIgnoreCase("appeal")) {
					int count = parser.getAttributeCount();
					// appealid, ticketid and client are parsed with parseInt and throw on
					// non-numeric text. astate and state go through their enum fromString.
					// percents, date, replyuserid and replytypeid stay strings, and any other name
					// is ignored.
					for(int i = 0;i < count;i ++) {
						String name = parser.getAttributeName(i);
						if(name.equalsIgnoreCase("appealid")) {
							info.setAppealId(Integer.parseInt(parser.getAttributeValue(i)));
						} else if(name.equalsIgnoreCase("astate")) {
							info.setAppealState(TicketAppealState.fromString(parser.getAttributeValue(i)));
						} else if(name.equalsIgnoreCase("date")) {
							info.setAppealdatetime(parser.getAttributeValue(i));
						} else if(name.equalsIgnoreCase("state")) {
							info.setTicketState(TicketState.fromString(parser.getAttributeValue(i)));
						} else if(name.equalsIgnoreCase("ticketid")) {
							info.setTicketId(Integer.parseInt(parser.getAttributeValue(i)));
						}else if(name.equalsIgnoreCase("client")) {
							info.setClient(Integer.parseInt(parser.getAttributeValue(i)));
						}else if(name.equalsIgnoreCase("percents")) {
							info.setPercents(parser.getAttributeValue(i));
						}else if(name.equalsIgnoreCase("replyuserid")) {
							info.setReplyuserid(parser.getAttributeValue(i));
						}else if(name.equalsIgnoreCase("replytypeid")) {
							info.setReplytypeid(parser.getAttributeValue(i));
						}
					}
				} else if(tagname.equalsIgnoreCase("content")) {
					// nextText returns the element's text and leaves the parser on the content end
					// tag, so the following next() moves past it.
					info.setAppealcontent(parser.nextText());
				}
			} else if(eventType == XmlPullParser.END_TAG && tagname.equalsIgnoreCase("appeal")) {
				// Adding and then allocating a new object means the next appeal's values are
				// written to a separate TicketAppealInfo.
				ticketAppeal.addItem(info);
				info = new TicketAppealInfo();
			} else if(eventType == XmlPullParser.END_TAG && tagname.equalsIgnoreCase("query")){
				break;
			} 
		}
		
		return ticketAppeal;
	}
}
