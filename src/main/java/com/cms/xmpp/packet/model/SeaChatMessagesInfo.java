/*
 * Builds the XML for a "messages" element. Each numeric field above zero becomes an attribute, and
 * updatetime is written when it is not null. The SeaChatMessageInfo entries gathered through
 * addChatMsg are nested as children in the order they were added. Callers fill the public fields
 * and the list, then call toXML, which returns a string snapshot of the current state.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaChatMessagesInfo extends BaseModel {

	public static final String ELEMENT_NAME = "messages";
	public static final String ATTRIBUTE_isnew ="isnew";
	public static final String ATTRIBUTE_ishistory ="ishistory";
	public static final String ATTRIBUTE_messageid = "messageid";
	public static final String ATTRIBUTE_isgroupmsg = "isgroupmsg";
	public static final String ATTRIBUTE_senduserid = "senduserid";
	public static final String ATTRIBUTE_receiveuserid = "receiveuserid";
	public static final String ATTRIBUTE_updatetime = "updatetime";
	public static final String ATTRIBUTE_isSeaNews = "isseanews";
	public static final String ATTRIBUTE_IsSeaNewsDel = "isseanewsdel";
	public static final String ATTRIBUTE_isread = "isread";
	public static final String ATTRIBUTE_isdelmessage = "isdelmessage";
	public static final String ATTRIBUTE_isrecallmessage = "isrecallmessage";

	public int isnew;
	public int ishistory;
	public long messageid;
	public int isgroupmsg;
	public int senduserid;
	public int receiveuserid;
	public String updatetime;
	public int isseanews;
	public int isseanewsdel;
	public int isread;
	public int isdelmessage;
	public int isrecal;
	public int isrecallmessage;
	/**
	 * The list starts empty, so toXML sees a non-null list unless a caller assigns one directly.
	 * getChatMsgs returns this same list, so edits made through it appear in the next toXML call.
	 */
	public List<SeaChatMessageInfo> chatMsgs = new ArrayList<SeaChatMessageInfo>();
	public List<SeaChatMessageInfo> getChatMsgs()
	{
		return chatMsgs;
	}
	public void addChatMsg(SeaChatMessageInfo msg)
	{
		chatMsgs.add(msg);
	}
	
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s",ELEMENT_NAME));
		// A field of 0 or below is left out, so a value of 0 and an unset field produce the same
		// output.
		if(isnew > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_isnew,isnew);
		if(ishistory > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ishistory,ishistory);
		if(messageid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_messageid, messageid);
		if(isgroupmsg > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isgroupmsg, isgroupmsg);
		if(senduserid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_senduserid, senduserid);
		if(receiveuserid > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_receiveuserid, receiveuserid);
		if(updatetime != null)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_updatetime, updatetime);
		if(isseanews > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isSeaNews, isseanews);
		if(isseanewsdel > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IsSeaNewsDel, isseanewsdel);
		if(isread > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isread,isread);
		if(isdelmessage > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isdelmessage,isdelmessage);
		if(isrecallmessage > 0)
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_isrecallmessage,isrecallmessage);
		// With no child messages the tag self-closes; for example, only isnew=1 gives the opening
		// tag, the isnew attribute and "/>". With one or more children the tag opens, each child's
		// toXML is appended, and </messages> closes it.
		if(chatMsgs.size() > 0){
			buf.append(">");
			for(SeaChatMessageInfo entry : chatMsgs){
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}
	

	

}
