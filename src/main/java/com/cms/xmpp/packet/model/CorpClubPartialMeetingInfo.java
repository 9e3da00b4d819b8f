/*
 * Serializes one partial meeting into a "partialmeeting" XML element. Each scalar field becomes an
 * attribute through the inherited attribute helper, and only when its guard passes. The contents
 * text goes into a child element between the tags. The element always gets an explicit closing
 * tag, so CorpClubPartialMeetingsInfo can append it directly.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class CorpClubPartialMeetingInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "partialmeeting";
	
	public static final String ELEMENT_title = "title";
	public static final String ELEMENT_client = "client";
	public static final String ELEMENT_attachmantids = "attachmantids";
	public static final String ELEMENT_type = "type";
	public static final String ELEMENT_meetingid = "meetingid";
	public static final String ELEMENT_meetingtypeid = "meetingtypeid";
	public static final String ELEMENT_contents = "contents";
	
	public int type;
	public String title;
	public String attachmantids;
	public int meetingid;
	public int meetingtypeid;
	public String contents;
	public int client;
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// type uses >= 0, unlike the other ints here: the default 0 is still written as type 0,
		// and only a negative type drops the attribute.
		if(type >= 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_type, type);
		}
		if(title != null){
			GenerateSimpleXmlAttribute(sb, ELEMENT_title, title);
		}
		if(attachmantids != null){
			GenerateSimpleXmlAttribute(sb, ELEMENT_attachmantids, attachmantids);
		}
		// meetingid, meetingtypeid and client use > 0, so their default of 0 leaves the attribute
		// out.
		if(meetingid > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_meetingid, meetingid);
		}
		if(meetingtypeid > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_meetingtypeid, meetingtypeid);
		}
		if(client > 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_client, client);
		}
		sb.append(">");
		// contents is passed to the child helper with no null check of its own.
		GenerateSimpleXmlChild(sb, ELEMENT_contents, contents);
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}

}
