/*
 * Parses a registration and department reply into a RegDepartPacket. Three containers for
 * departments, result departments and users are added to the packet before parsing, so they are
 * present even when empty. The loop reads the query's result attribute and turns each depart, user
 * and resultdpeart start tag into a model added to its container. Each branch advances the parser
 * itself until the query end tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RegDepartPacket;
import com.cms.xmpp.packet.model.RegDepartInfo;
import com.cms.xmpp.packet.model.RegDepartsInfo;
import com.cms.xmpp.packet.model.RegResultDepartInfo;
import com.cms.xmpp.packet.model.RegResultDepartsInfo;
import com.cms.xmpp.packet.model.RegUserInfo;
import com.cms.xmpp.packet.model.RegUsersInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RegDepartProvider implements IQProvider {

	@Override
	public RegDepartPacket parseIQ(XmlPullParser parser) throws Exception {
		RegDepartPacket regDepartPacket=new RegDepartPacket();
		RegDepartsInfo regDeparts=new RegDepartsInfo();
		regDepartPacket.addItem(regDeparts);
		RegResultDepartsInfo regResultDepartsInfo=new RegResultDepartsInfo();
		regDepartPacket.addItem(regResultDepartsInfo);
		RegUsersInfo regUsersInfo=new RegUsersInfo();
		regDepartPacket.addItem(regUsersInfo);
		
		while(true){
			// getEventType() is used rather than next(), so the first pass sees the query start
			// tag the parser is on at entry; every branch must then call next() or the loop would
			// spin on the same event.
			int eventType=parser.getEventType();
			String tag=parser.getName();
			if(eventType==XmlPullParser.START_TAG && tag.equalsIgnoreCase("query")){
				int count=parser.getAttributeCount();
				for(int i=0;i<count;i++){
					String name=parser.getAttributeName(i);
					if(name.equalsIgnoreCase("result")){
						String value=parser.getAttributeValue(i);
						regDepartPacket.setResult(Integer.parseInt(value));
						// Scanning stops after result, so only the first such attribute is used; a
						// non-numeric value throws.
						break;
					}
				}
				// Moves past the query start tag; its children are handled on later passes.
				parser.next();
			}else if(eventType==XmlPullParser.START_TAG && tag.equalsIgnoreCase("depart")){
				RegDepartInfo regDepartInfo=new RegDepartInfo();
				int count=parser.getAttributeCount();
				for(int i=0;i<count;i++){
					String name=parser.getAttributeName(i);
					if(name.equalsIgnoreCase("departid")){
						String value = parser.getAttributeValue(i);
						regDepartInfo.setDepartId(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("parentid")){
						String value = parser.getAttributeValue(i);
						regDepartInfo.setParentId(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("departname")){
						String value = parser.getAttributeValue(i);
						regDepartInfo.setDepartName(value);
					}else if(name.equalsIgnoreCase("sort")){
						String value = parser.getAttributeValue(i);
						regDepartInfo.setSort(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("oldid")){
						String value = parser.getAttributeValue(i);
						regDepartInfo.setOldId(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("isdel")){
						String value = parser.getAttributeValue(i);
						regDepartInfo.setIdDel(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("leftvalue")){
						String value = parser.getAttributeValue(i);
						regDepartInfo.setLeftValue(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("rightvalue")){
						String value = parser.getAttributeValue(i);
						regDepartInfo.setRightValue(Integer.parseInt(value));
					}
				}
				// Each depart element yields one RegDepartInfo even when none of its attributes
				// are recognised.
				regDeparts.addInfo(regDepartInfo);
				parser.next();
			}else if(eventType==XmlPullParser.START_TAG && tag.equalsIgnoreCase("user")){
				RegUserInfo regUserInfo=new RegUserInfo();
				int count=parser.getAttributeCount();
				for(int i=0;i<count;i++){
					String name=parser.getAttributeName(i);
					if(name.equalsIgnoreCase("departid")){
						String value=parser.getAttributeValue(i);
						regUserInfo.setDepartId(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("email")){
						String value=parser.getAttributeValue(i);
						regUserInfo.setEmail(value);
					}else if(name.equalsIgnoreCase("moblie")){
						String value=parser.getAttributeValue(i);
						regUserInfo.setMoblie(value);
					}else if(name.equalsIgnoreCase("username")){
						String value=parser.getAttributeValue(i);
						regUserInfo.setUserName(value);
					}
				}
				regUsersInfo.addInfo(regUserInfo);
				parser.next();
			}
			else if(eventType==XmlPullParser.START_TAG && tag.equalsIgnoreCase("resultdpeart")){
				RegResultDepartInfo regResultDepartInfo=new RegResultDepartInfo();
				int count=parser.getAttributeCount();
				for(int i=0;i<count;i++){
					String name=parser.getAttributeName(i);
					if(name.equalsIgnoreCase("departid")){
						String value=parser.getAttributeValue(i);
						regResultDepartInfo.setDepartId(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("departname")){
						String value=parser.getAttributeValue(i);
						regResultDepartInfo.setDepartName(value);
					}else if(name.equalsIgnoreCase("departnum")){
						String value=parser.getAttributeValue(i);
						regResultDepartInfo.setDepartnum(Integer.valueOf(value));
					}else if(name.equalsIgnoreCase("truenum")){
						String value=parser.getAttributeValue(i);
						regResultDepartInfo.setTruenum(Integer.valueOf(value));
					}else if(name.equalsIgnoreCase("falses")){
						String value=parser.getAttributeValue(i);
						regResultDepartInfo.setFalses(value);
					}
				}
				regResultDepartsInfo.addInfo(regResultDepartInfo);
				parser.next();
			}
			else if(eventType==XmlPullParser.END_TAG && tag.equalsIgnoreCase("query") || eventType==XmlPullParser.END_DOCUMENT){
				break;
			}else{
				// Text, end tags of child elements and any other events are skipped here.
				parser.next();
			}
		}
		return regDepartPacket;
	}
	
}
