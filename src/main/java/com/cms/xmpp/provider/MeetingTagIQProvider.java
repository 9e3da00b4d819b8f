/*
 * Turns a meeting-tag IQ reply into a MeetingTagPacket that holds at most one MeetingTagsInfo.
 * parseIQ moves the pull parser forward from the IQ start and reads the "tags" element's
 * attributes into a MeetingTagsInfo. It then adds a MeetingTagInfo for each "tag" start tag it
 * meets, stopping at the closing "tags". Attribute names are matched case-insensitively, and
 * unknown attributes are ignored. Numeric attributes go through Integer.parseInt or
 * Long.parseLong, so a non-numeric value throws NumberFormatException out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.MeetingTagPacket;
import com.cms.xmpp.packet.model.MeetingTagInfo;
import com.cms.xmpp.packet.model.MeetingTagsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The class has no fields, so each parseIQ call works only on the parser it is given.
 */
public class MeetingTagIQProvider implements IQProvider{
	
	public MeetingTagIQProvider(){}
	
	/**
	 * Skips events after the IQ start, such as whitespace text or other nodes, until "tags",
	 * </query> or the end of the document. Only at "tags" is a MeetingTagsInfo built; otherwise
	 * the packet is returned with no items.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		MeetingTagPacket iq = new MeetingTagPacket();
		// Only the closing "tags" tag sets this flag, and the flag ends the loop that gathers
		// child "tag" elements.
		boolean item_done=false;
		int eventType=parser.next();
		// Every condition below tests the event type before the name, because getName gives null
		// for text events.
		String name=parser.getName();
		while(!(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("tags"))
				&& !(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query"))
				&& eventType != XmlPullParser.END_DOCUMENT){
			eventType=parser.next();
			name=parser.getName();
		}
		if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("tags")) {
			MeetingTagsInfo item=new MeetingTagsInfo();
			// Attributes must be read before the next parser.next() call, because they belong to
			// the current start tag.
			int attrCount=parser.getAttributeCount();
			for(int i=0;i<attrCount;i++){
				String attrName = parser.getAttributeName(i);
				String attrValue=parser.getAttributeValue(i);
				// For example, client="2" addids="5,7" stores client 2 and keeps "5,7" as one
				// string; addids and addnames are not split here.
				if(attrName.equalsIgnoreCase("client"))
					item.setClient(Integer.parseInt(attrValue));
				else if(attrName.equalsIgnoreCase("addids"))
					item.setAddids(parser.getAttributeValue(i));
				else if(attrName.equalsIgnoreCase("addnames"))
					item.setAddnames(parser.getAttributeValue(i));
				else if(attrName.equalsIgnoreCase("conferenceid"))
					item.setConferenceid(Long.parseLong(attrValue));
				else if(attrName.equalsIgnoreCase("ischeckin"))
					item.setIscheckin(Integer.parseInt(attrValue));
				else if(attrName.equalsIgnoreCase("isread"))
					item.setIsRead(Integer.parseInt(attrValue));
			}
			// Text, "tag" end tags and other elements match neither branch and are passed over.
			while(!item_done){
				eventType=parser.next();
				name=parser.getName();
				if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("tag")){
					MeetingTagInfo mtag = new MeetingTagInfo();
					int aCount = parser.getAttributeCount();
					for(int i=0;i<aCount;i++){
						String attrName = parser.getAttributeName(i);
						String attrValue=parser.getAttributeValue(i);
						if(attrName.equalsIgnoreCase("id"))
							mtag.setId(Integer.parseInt(attrValue));
						else if(attrName.equalsIgnoreCase("conferenceid"))
							mtag.setConferenceid(Long.parseLong(attrValue));
						else if(attrName.equalsIgnoreCase("tagid"))
							mtag.setTagId(Integer.parseInt(attrValue));
						else if(attrName.equalsIgnoreCase("userid"))
							mtag.setUserId(Integer.parseInt(attrValue));
						else if(attrName.equalsIgnoreCase("name"))
							mtag.setName(attrValue);
						else if(attrName.equalsIgnoreCase("client"))
							mtag.setClient(Integer.parseInt(attrValue));
					}
					// The MeetingTagInfo is added as soon as its start tag's attributes are read,
					// so the tag's content is never examined.
					item.addMeetingtags(mtag);
				}else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("tags")){
					item_done=true;
				}
			}
			// The MeetingTagsInfo is added even when it has no "tag" children.
			iq.addItem(item);
		}
		return iq;
	}

}
