/*
 * Builds a Smack IQ query in the mos:iq:mainmeeting namespace that holds at most one main-meeting
 * record. getChildElementXML wraps the record's own XML in the query element, or writes a
 * self-closed <query xmlns="mos:iq:mainmeeting"/> when the field is null.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CorpClubMainMeetingsInfo;

import org.jivesoftware.smack.packet.IQ;

public class CorpClubMainMeetingPacket extends IQ{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:mainmeeting";
	
	public CorpClubMainMeetingsInfo mainMeetingsInfo;
	
	@Override
	public String getChildElementXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		if(mainMeetingsInfo != null){
			sb.append(">");
			sb.append(mainMeetingsInfo.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}		
		return sb.toString();
	}
}
