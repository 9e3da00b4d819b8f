/*
 * Parses a partial-meetings IQ reply into a CorpClubPartialMeetingPacket. parseIQ steps forward
 * from the current event until the end of the query element or the document. When it meets a
 * partialmeetings start tag, it attaches a fresh CorpClubPartialMeetingsInfo to the packet and
 * hands the same parser to parseTypes, which fills the info's meetings list. Both methods share
 * the parser's position, so parseTypes must return right after partialmeetings closes for parseIQ
 * to carry on from there.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpClubPartialMeetingPacket;
import com.cms.xmpp.packet.model.CorpClubPartialMeetingInfo;
import com.cms.xmpp.packet.model.CorpClubPartialMeetingsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 客户端会议的解析
 *
 */
public class CorpClubPartialMeetingProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpClubPartialMeetingPacket clubPacket = new CorpClubPartialMeetingPacket();
		for (;;) {
			int eventType = parser.next();
			String tag = parser.getName();
			// A second partialmeetings element replaces the info set by the first one, so only the
			// last one stays in the packet.
			if (eventType == XmlPullParser.START_TAG&& tag.equalsIgnoreCase("partialmeetings")) {
				CorpClubPartialMeetingsInfo typesInfo = new CorpClubPartialMeetingsInfo();
				clubPacket.meetingsInfo = typesInfo;
                parseTypes(typesInfo,parser);
			}else if( eventType==XmlPullParser.END_TAG&& tag.equalsIgnoreCase("query")||eventType==XmlPullParser.END_DOCUMENT){ 
				break;
			}   
		}
		return clubPacket;
	}

	private   void parseTypes(CorpClubPartialMeetingsInfo typesInfo,XmlPullParser parser)throws  Exception{
		 for(;;){
			 int eventType = parser.next();
				String tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG&&tag.equalsIgnoreCase("partialmeeting")) {
					int count=parser.getAttributeCount();
					 CorpClubPartialMeetingInfo typeInfo = new CorpClubPartialMeetingInfo();
					for (int i = 0; i <count;i++ ) {
						String attName = parser.getAttributeName(i);
						if (attName.equalsIgnoreCase("title")) {
							typeInfo.title = parser.getAttributeValue(i);
						} else if (attName.equalsIgnoreCase("attachmantids")) {
							typeInfo.attachmantids = parser.getAttributeValue(i);
						}else if(attName.equalsIgnoreCase("type")){
							// Integer.parseInt throws NumberFormatException on an empty or
							// non-numeric value, and that exception propagates out of parseIQ and
							// aborts the whole packet.
							typeInfo.type = Integer.parseInt(parser.getAttributeValue(i));
                        }else if(attName.equalsIgnoreCase("meetingid")){
                        	typeInfo.meetingid = Integer.parseInt(parser.getAttributeValue(i));
                        }else if(attName.equalsIgnoreCase("meetingtypeid")){
                        	typeInfo.meetingtypeid = Integer.parseInt(parser.getAttributeValue(i));
                        }else if(attName.equalsIgnoreCase("client")){
                        	typeInfo.client = Integer.parseInt(parser.getAttributeValue(i));
                        }
					} 
					// Only the single event right after the partialmeeting start tag is checked.
					// For example, <partialmeeting ...><contents>x</contents> sets contents to
					// "x", while a self-closing partialmeeting, or whitespace text before
					// contents, leaves contents unset.
					eventType = parser.next();
					tag = parser.getName();
					if (eventType == XmlPullParser.START_TAG&&tag.equalsIgnoreCase("contents")) {
						String contents=parser.nextText();
						typeInfo.contents = contents;
					}else if(eventType==XmlPullParser.END_TAG&& tag.equalsIgnoreCase("partialmeetings")){
						break;
					} 
					typesInfo.meetings.add(typeInfo);
			    }else if(eventType==XmlPullParser.END_TAG&& tag.equalsIgnoreCase("partialmeetings")){
				  break;
			  }    
		 }
	}
}
