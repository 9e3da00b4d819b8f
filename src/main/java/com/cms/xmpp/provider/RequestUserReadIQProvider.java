/*
 * Builds a RequestUserReadPacket by adding one RequestUserReadInfo for each userread element found
 * before the query end tag or the end of the document. Only the element's attributes are read, and
 * any child content is passed over.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestUserReadPacket;
import com.cms.xmpp.packet.model.RequestUserReadInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestUserReadIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RequestUserReadPacket packet = new RequestUserReadPacket();
		while(true){
			int eventType = parser.next();
			String tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("userread")){
				RequestUserReadInfo userread = new RequestUserReadInfo();
				// Attribute names match case-insensitively and unknown ones are ignored; a
				// non-numeric requestid, userid or isnew throws NumberFormatException, so no
				// packet is returned.
				int count = parser.getAttributeCount();
				for(int i=0;i<count;++i){
					String attribute = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if(attribute.equalsIgnoreCase("updatetime")){
						userread.setUpdatetime(value);
					}else if(attribute.equalsIgnoreCase("requestid")){
						userread.setRequestId(Long.parseLong(value));
					}else if(attribute.equalsIgnoreCase("userid")){
						userread.setUserId(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("isnew")){
						userread.setIsNew(Integer.parseInt(value));
					}
				}
				packet.addItem(userread);
			}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")){
				break;
			}else if(eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return packet;
	}
}
