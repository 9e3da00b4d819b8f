/*
 * Parses an IQ reply into a ForumShutupPacket by pulling events until </query> or end of document.
 * Each shutups element becomes one ForumShutupsInfo, filled first from its own attributes and then
 * from its shutup children. The group is added to the packet only after its closing tag has been
 * read.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ForumShutupPacket;
import com.cms.xmpp.packet.model.ForumShutupInfo;
import com.cms.xmpp.packet.model.ForumShutupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ForumShutupIQProvider implements IQProvider {
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ForumShutupPacket packet = new ForumShutupPacket();
		while(true) {
			int eventType = parser.next();
			String elementName = parser.getName();
			
			// The event type is tested before the name because getName() returns null for text
			// events.
			if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("shutups")) {
				ForumShutupsInfo shutups = new ForumShutupsInfo();
				
				// Attributes must be copied now, while the parser still sits on this start tag,
				// because the nested loop's next() calls move past it. Unknown names are ignored,
				// and a non-numeric value for an integer field throws NumberFormatException out of
				// parseIQ.
				int count = parser.getAttributeCount();
				for(int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					
					if(name.equalsIgnoreCase("forumid")) {
						shutups.setForumid(Integer.parseInt(value));
					} else if(name.equalsIgnoreCase("isread")) {
						shutups.setIsread(Integer.parseInt(value));
					} else if(name.equalsIgnoreCase("isupdate")) {
						shutups.setIsupdate(Integer.parseInt(value));
					} else if(name.equalsIgnoreCase("maxtime")) {
						shutups.setMaxtime(value);
					}
				}
				
				// Consumes events up to and including </shutups>. Text and shutup end tags fall
				// through without effect.
				while(true) {
					eventType = parser.next();
					elementName = parser.getName();
					
					if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("shutup")) {
						ForumShutupInfo shutup = new ForumShutupInfo();
						
						count = parser.getAttributeCount();
						for(int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							
							if(name.equalsIgnoreCase("createtime")) {
								shutup.setCreatetime(value);
							} else if(name.equalsIgnoreCase("createuser")) {
								shutup.setCreateuser(Integer.parseInt(value));
							} else if(name.equalsIgnoreCase("forumid")) {
								shutup.setForumid(Integer.parseInt(value));
							} else if(name.equalsIgnoreCase("isshutup")) {
								shutup.setIsshutup(Integer.parseInt(value));
							} else if(name.equalsIgnoreCase("updatetime")) {
								shutup.setUpdatetime(value);
							} else if(name.equalsIgnoreCase("userid")) {
								shutup.setUserid(Integer.parseInt(value));
							}
						}
						
						shutups.addShutup(shutup);
					} else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("shutups")) {
						break;
					}
				}
				
				// At this point eventType holds END_TAG shutups, which the query test below does
				// not match, so the outer loop keeps reading.
				packet.addItem(shutups);
			}
			
			if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")) {
				break;
			} else if(eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		
		return packet;
	}

}
