/*
 * Turns a query IQ into a TaskUserReadPacket with one TaskUserReadInfo per userread element,
 * filled from that element's attributes and added in document order. Parsing ends at the closing
 * query tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskUserReadPacket;
import com.cms.xmpp.packet.model.TaskUserReadInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TaskUserReadIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TaskUserReadPacket taskUserRead = new TaskUserReadPacket();
		// Each pass advances one event. Only userread start tags and the end conditions are acted
		// on, so other elements and text are passed over.
		while(true) {
			int eventType = parser.next();
			String tagname = parser.getName();
			if(eventType == XmlPullParser.START_TAG && tagname.equalsIgnoreCase("userread")) {
				TaskUserReadInfo user = new TaskUserReadInfo();
				int count = parser.getAttributeCount();
				String name = null;
				String text = null;
				// Attribute names match case-insensitively and unknown names are ignored. A
				// non-numeric taskid, userid or isnew makes parseLong or parseInt throw, which
				// aborts the whole parse.
				for(int i = 0;i < count;i ++) {
					name = parser.getAttributeName(i);
					text = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("updatetime")) {
						user.setUpdatetime(text);
					} else if(name.equalsIgnoreCase("taskid")) {
						user.setTaskId(Long.parseLong(text));
					} else if(name.equalsIgnoreCase("userid")) {
						user.setUserId(Integer.parseInt(text));
					} else if(name.equalsIgnoreCase("isnew")) {
						user.setIsNew(Integer.parseInt(text));
					} 
				}
				taskUserRead.addItem(user);
			} else if( (eventType == XmlPullParser.END_TAG && tagname.equalsIgnoreCase("query")) || eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		
		return taskUserRead;
	}
}
