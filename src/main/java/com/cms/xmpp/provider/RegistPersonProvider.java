/*
 * Reads the attributes of the query element in a registration reply into a RegisterPacket, keeping
 * every value as a string. The loop examines the current event before advancing, so the query
 * start tag the parser is on at entry is handled. Every branch moves on with next() until the
 * query end tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RegisterPacket;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 注册页面返回消息，注册手机解析
 */
public class RegistPersonProvider implements IQProvider {

	@Override
	public RegisterPacket parseIQ(XmlPullParser parser) throws Exception {
		RegisterPacket registerPacket=new RegisterPacket();
		 while(true){
			 int eventType=parser.getEventType();
			 String tag=parser.getName();
			 // Attribute names are compared without regard to case, so Result and result take the
			 // same branch; values are stored unparsed, so no number conversion can fail here.
			 if(eventType==XmlPullParser.START_TAG && tag.equalsIgnoreCase("query")){
				int count=parser.getAttributeCount();
				for(int i=0;i<count;i++){
					String name=parser.getAttributeName(i);
					if(name.equalsIgnoreCase("Result")){
						String value=parser.getAttributeValue(i);
						registerPacket.setResult(value);
					}else if(name.equalsIgnoreCase("account")){
						String value=parser.getAttributeValue(i);
						registerPacket.setAccount(value);
					}else if(name.equalsIgnoreCase("code")){
						String value=parser.getAttributeValue(i);
						registerPacket.setCode(value);
					}else if(name.equalsIgnoreCase("accounttype")){
						String value=parser.getAttributeValue(i);
						registerPacket.setAccountType(value);
					}else if(name.equalsIgnoreCase("realname")){
						String value=parser.getAttributeValue(i);
						registerPacket.setRealName(value);
					}else if(name.equalsIgnoreCase("password")){
						String value=parser.getAttributeValue(i);
						registerPacket.setPassword(value);
					}
				}
				parser.next();
			 }else if(eventType==XmlPullParser.END_TAG && tag.equalsIgnoreCase("query") || eventType==XmlPullParser.END_DOCUMENT){
					break;
			 }else{
				 // advance past any other event so the loop cannot stall
				 parser.next();
			 }
		 }
		 return registerPacket;
	}
	
}
