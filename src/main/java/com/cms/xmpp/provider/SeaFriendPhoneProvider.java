/*
 * Builds a SeaFriendPhonePacket from an IQ payload by reading the query element's phone and flag
 * attributes, then collecting each address element inside an addresses child into a
 * SeaFriendAddressesInfo. The single XmlPullParser is shared and only moves forward.
 * parseFriendCircles consumes up to </addresses>, and parseIQ resumes after it, stopping at
 * </query> or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeaFriendPhonePacket;
import com.cms.xmpp.packet.model.SeaFriendAddressInfo;
import com.cms.xmpp.packet.model.SeaFriendAddressesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SeaFriendPhoneProvider implements IQProvider {
    
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {

        SeaFriendPhonePacket  packet = new SeaFriendPhonePacket ();
        int eventType = parser.getEventType();
        String tagName= parser.getName();
        // Attributes are read only if the parser sits on the query start tag; otherwise phone
        // stays unset and the int flags keep their defaults.
        if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("query")) {
        	
			int attcount = parser.getAttributeCount();
			for (int i = 0; i < attcount; i++) {
				String attname = parser.getAttributeName(i);
				String attvalue = parser.getAttributeValue(i);
				// phone is kept as text; isupload, isadd and isdel go through Integer.parseInt, so
				// an empty or non-numeric value throws and no packet is returned.
				if (attname.equalsIgnoreCase("phone")) {
					packet.phone  = attvalue;
				}else if (attname.equalsIgnoreCase("isupload")) {
					packet.isupload = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("isadd")) {
					packet.isadd = Integer.parseInt(attvalue);
				}else if (attname.equalsIgnoreCase("isdel")) {
					packet.isdel  = Integer.parseInt(attvalue);
				}
			}
		}
        
        while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			// A repeated addresses element replaces the earlier collection rather than merging
			// with it.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("addresses")) {
				SeaFriendAddressesInfo circlesInfo = new SeaFriendAddressesInfo();
				parseFriendCircles(circlesInfo, parser);
				packet.seaFriendAddressesInfo = circlesInfo;
			}else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) 
                    || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return packet;
    }
	
	
	/**
	 * Reads address elements despite the method's name. Each one's attributes become a
	 * SeaFriendAddressInfo added in document order, nested tags are passed over, and the method
	 * returns at </addresses>.
	 */
	private void parseFriendCircles(SeaFriendAddressesInfo infos, XmlPullParser parser) throws Exception {
        while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("address")) {
				
				int count = parser.getAttributeCount();
				SeaFriendAddressInfo info = new SeaFriendAddressInfo();
				for (int i = 0; i < count; i++) {
					String attname = parser.getAttributeName(i);
					if (attname.equalsIgnoreCase("name")) {
						info.name = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("phone")) {
						info.phone  = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("userid")) {
						// userid, sex, isfriends and iscanadd must be integers; the remaining
						// attributes are stored as given.
						info.userid = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("sex")) {
						info.sex = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("username")) {
						info.username = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("realname")) {
						info.realname = parser.getAttributeValue(i);
					}else if (attname.equalsIgnoreCase("remarkname")) {
						info.remarkname = parser.getAttributeValue(i);
					} else if (attname.equalsIgnoreCase("isfriends")) {
						info.isfriends = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attname.equalsIgnoreCase("iscanadd")) {
						info.iscanadd = Integer.parseInt(parser.getAttributeValue(i));
					}else if (attname.equalsIgnoreCase("avatar")) {
						info.avatar = parser.getAttributeValue(i);
					}
				}
				infos.addFriendAddressInfo(info);
			
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("addresses")) {
                break;
            }
        }
    }
}
