/*
 * Parses a push do-not-disturb settings reply into a PushsetDisturbPacket by stepping forward with
 * next(). Each pushsets start tag becomes one PushsetDisturbsInfo holding its isread, isadd, isdel
 * and isedit flags as ints. An inner loop collects each nested pushset element into that group
 * until the matching pushsets end tag, and then the group is added to the packet. The outer loop
 * stops at the query end tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.PushsetDisturbPacket;
import com.cms.xmpp.packet.model.PushsetDisturbInfo;
import com.cms.xmpp.packet.model.PushsetDisturbsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PushsetDistubIQProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int eventType = -1;
		String tag = null;
		
		PushsetDisturbPacket packet = new PushsetDisturbPacket();
		
		while (true) {
			// next() is called before anything is read, so the event the parser sits on at entry
			// is skipped and its attributes are never examined.
			eventType = parser.next();
			tag = parser.getName();
			// getName() returns null for text events; testing eventType first short-circuits
			// before equalsIgnoreCase is reached.
			if(eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("pushsets")) {
				PushsetDisturbsInfo pushsetDisturbsInfo = new PushsetDisturbsInfo();
				int count = parser.getAttributeCount();
				for (int i=0; i<count; i++) {
					String an = parser.getAttributeName(i);
					if (an.equalsIgnoreCase("isread")) {
						pushsetDisturbsInfo.setIsread(Integer.parseInt(parser.getAttributeValue(i)));
					} else if (an.equalsIgnoreCase("isadd")) {
						pushsetDisturbsInfo.setIsadd(Integer.parseInt(parser.getAttributeValue(i)));
					} else if (an.equalsIgnoreCase("isdel")) {
						pushsetDisturbsInfo.setIsdel(Integer.parseInt(parser.getAttributeValue(i)));
					} else if (an.equalsIgnoreCase("isedit")) {
						pushsetDisturbsInfo.setIsedit(Integer.parseInt(parser.getAttributeValue(i)));
					}
				}
				
				// The nested loop consumes events up to the closing pushsets tag, so the outer
				// loop resumes after the whole group.
				while (true) {
					eventType = parser.next();
					tag = parser.getName();
					if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("pushset")) {
						PushsetDisturbInfo pushsetDisturbInfo = new PushsetDisturbInfo();
						count = parser.getAttributeCount();
						for (int i=0; i<count; i++) {
							String an = parser.getAttributeName(i);
							String av = parser.getAttributeValue(i);
							if(an.equalsIgnoreCase("id")){
								// id must be numeric; the time fields are kept as raw strings
								// without parsing.
								pushsetDisturbInfo.setId(Integer.parseInt(av));
							}else if(an.equalsIgnoreCase("stime")){
								pushsetDisturbInfo.setStime(av);
							}else if(an.equalsIgnoreCase("etime")){
								pushsetDisturbInfo.setEtime(av);
							}else if(an.equalsIgnoreCase("createtime")){
								pushsetDisturbInfo.setCreatetime(av);
							}else if(an.equalsIgnoreCase("updatetime")){
								pushsetDisturbInfo.setUpdatetime(av);
							}
						}
						pushsetDisturbsInfo.add(pushsetDisturbInfo);
					} else if(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("pushsets")) {
						break;
					} 
				}
				//添加到消息内
				packet.addItem(pushsetDisturbsInfo);
			} else if(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("query")) {
				//消息结束
				break;
			} else if(eventType == XmlPullParser.END_DOCUMENT) {//结束文档
				break;
			}
		}
		return packet;
	}

	
}
