/*
 * Parses a query IQ payload into a SocietyUserPacket. Each societyusers element yields one
 * SocietyUsersInfo built from its permission and time attributes, and each societyuser start tag
 * before its closing tag yields a SocietyUserInfo given to addUser. The info is added to the
 * packet only when its end tag arrives. The outer loop keeps reading until the closing query tag
 * or the end of the document, so input with no societyusers element returns an empty packet.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SocietyUserPacket;
import com.cms.xmpp.packet.model.SocietyUserInfo;
import com.cms.xmpp.packet.model.SocietyUsersInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SocietyUserIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SocietyUserPacket packet = new SocietyUserPacket();
		while(true){
			int event = parser.next();
			String name = parser.getName();
			
			if(event == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("societyusers")){
				SocietyUsersInfo info = new SocietyUsersInfo();
				int count = parser.getAttributeCount();
				for(int i = 0; i < count; i++){
					String key = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					
					// Keys compare case-insensitively and unknown keys are ignored. Any numeric
					// value that Integer.parseInt rejects, such as "" or "1.0", aborts the whole
					// parse with NumberFormatException.
					if(key.equalsIgnoreCase("isadd")){
						info.setIsadd(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("iseditreply")){
						info.setIseditreply(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("iseditstate")){
						info.setIseditstate(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("isedittype")){
						info.setIsedittype(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("isread")){
						info.setIsread(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("maxtime")){
						info.setMaxtime(val);
					}else if(key.equalsIgnoreCase("societyid")){
						info.setSocietyid(Integer.parseInt(val));
					}
				}
				
				while(true){
					event = parser.next();
					name = parser.getName();
					if(event == XmlPullParser.START_TAG
							&& name.equalsIgnoreCase("societyuser")){
						SocietyUserInfo u = new SocietyUserInfo();
						count = parser.getAttributeCount();
						// societyid appears both here and on the enclosing societyusers element.
						// The two values are stored separately and are not checked against each
						// other.
						for(int j = 0; j < count; j++){
							String key = parser.getAttributeName(j);
							String val = parser.getAttributeValue(j);
							if(key.equalsIgnoreCase("isnotreply")){
								u.setIsnotreply(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("societyid")){
								u.setSocietyid(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("updatetime")){
								u.setUpdatetime(val);
							}else if(key.equalsIgnoreCase("userid")){
								u.setUserid(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("userstate")){
								u.setUserstate(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("usertype")){
								u.setUsertype(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("username")){
								// username, avatar and sex are written straight into fields rather
								// than through setters; sex is still parsed as an int.
								u.username = val;
							}else if(key.equalsIgnoreCase("avatar")){
								u.avatar = val;
							}else if(key.equalsIgnoreCase("sex")){
								u.sex = Integer.parseInt(val);
							}
						}
						
						info.addUser(u);
					}else if(event == XmlPullParser.END_TAG
							&& name.equalsIgnoreCase("societyusers")){
						packet.addItem(info);
						break;
					}
				}
			}else if((event == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query"))
					|| event == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return packet;
	}

}
