/*
 * Parses a message-list IQ into a MessagePacket, with one MessageInfo for each "msg" element, read
 * only from that element's attributes. parseIQ advances the parser until the closing "query" or
 * the end of the document, and it never reads the content of a "msg" element. The realname
 * attribute is stored through setUsername.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.MessagePacket;
import com.cms.xmpp.packet.model.MessageInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		MessagePacket iq = new MessagePacket();
		int eventType = -1;
		String namespace = "";
		boolean done = false;
		while (!done) {
			eventType = parser.next();
			namespace = parser.getName();
			// The event type is tested first because getName gives null for text events.
			if (eventType == XmlPullParser.START_TAG && namespace.equalsIgnoreCase("msg")) {
				MessageInfo item=new MessageInfo();
				int attrCount = parser.getAttributeCount();
				for(int i=0;i<attrCount;i++){
					String attrName = parser.getAttributeName(i);
					String attrValue=parser.getAttributeValue(i);
					// id is parsed as a long and from, to, groupid and sex as ints; a malformed
					// number throws out of parseIQ, and no packet is returned.
					if(attrName.equalsIgnoreCase("id"))
						item.setId(Long.parseLong(attrValue));
					else if(attrName.equalsIgnoreCase("from"))
						item.setFrom(Integer.parseInt(attrValue));
					else if(attrName.equalsIgnoreCase("to"))
						item.setTo(Integer.parseInt(attrValue));
					else if(attrName.equalsIgnoreCase("sendtime"))
						item.setSendTime(attrValue);
					else if(attrName.equalsIgnoreCase("msg"))
						item.setMsg(attrValue);
					else if(attrName.equalsIgnoreCase("groupid"))
						item.setGroupid(Integer.parseInt(attrValue));
					else if(attrName.equalsIgnoreCase("avatar"))
						item.setAvatar(attrValue);
					else if(attrName.equalsIgnoreCase("realname"))
						item.setUsername(attrValue);
					else if(attrName.equalsIgnoreCase("sex"))
						item.setSex(Integer.parseInt(attrValue));
				}
				iq.addItem(item);
			}else if (eventType == XmlPullParser.END_TAG && namespace.equalsIgnoreCase("query")) {
				done = true;
			}else if(eventType == XmlPullParser.END_DOCUMENT){
				done = true;
			}
		}
		return iq;
	}

}
