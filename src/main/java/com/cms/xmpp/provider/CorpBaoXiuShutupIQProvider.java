/*
 * Turns the children of an IQ query into a CorpBaoXiuShutupPacket. parseIQ pulls events one at a
 * time. Each opening shutups element becomes a ForumShutupsInfo filled from its attributes. An
 * inner loop then collects every nested shutup element as a ForumShutupInfo until the matching
 * closing shutups tag, and the group is added to the packet. Parsing stops at the closing query
 * tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpBaoXiuShutupPacket;
import com.cms.xmpp.packet.model.ForumShutupInfo;
import com.cms.xmpp.packet.model.ForumShutupsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpBaoXiuShutupIQProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpBaoXiuShutupPacket ret = new CorpBaoXiuShutupPacket();
		while(true)
		{
			int eventType = parser.next();
			// The name is read for every event, but it is compared only after the event type has
			// matched a start or end tag, so the && keeps text events, whose name is null, away
			// from equalsIgnoreCase.
			String name = parser.getName();
			if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("shutups"))
			{
				ForumShutupsInfo shutupsInfo = new ForumShutupsInfo();
				
				int len = parser.getAttributeCount();
				for(int i=0;i<len;i++)
				{
					String name2 = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					// Attribute names match regardless of case, and unknown names are skipped.
					// Numeric values go through Integer.parseInt, so a value such as "x" or
					// "3000000000" throws NumberFormatException out of parseIQ and no packet is
					// returned.
					if(name2.equalsIgnoreCase("forumid"))
					{
						shutupsInfo.setForumid(Integer.parseInt(val));
					}
					else if(name2.equalsIgnoreCase("isread"))
					{
						shutupsInfo.setIsread(Integer.parseInt(val));
					}
					else if(name2.equalsIgnoreCase("isupdate"))
					{
						shutupsInfo.setIsupdate(Integer.parseInt(val));
					}
					else if(name2.equalsIgnoreCase("maxtime"))
					{
						shutupsInfo.setMaxtime(val);
						
					}
				}
				
				// Runs until </shutups>, so shutup elements are recognised only inside a group,
				// and the outer loop resumes just past it.
				while(true)
				{
					eventType = parser.next();
					name = parser.getName();
					if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("shutup"))
					{
						ForumShutupInfo shutupInfo = new ForumShutupInfo();
						
						len = parser.getAttributeCount();
						for(int i=0;i<len;i++)
						{
							String name2 = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							if(name2.equalsIgnoreCase("createtime"))
							{
								shutupInfo.setCreatetime(val);
							}
							else if(name2.equalsIgnoreCase("createuser"))
							{
								shutupInfo.setCreateuser(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("forumid"))
							{
								shutupInfo.setForumid(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("isshutup"))
							{
								shutupInfo.setIsshutup(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("updatetime"))
							{
								shutupInfo.setUpdatetime(val);
							}
							else if(name2.equalsIgnoreCase("userid"))
							{
								shutupInfo.setUserid(Integer.parseInt(val));
							}
						}
						shutupsInfo.addShutup(shutupInfo);
					}
					else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("shutups"))
					{
						break;
					}
				}
				// Each shutups element adds its own item, so a reply with two groups yields two
				// items.
				ret.addItem(shutupsInfo);
			}
			else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("query") || eventType==XmlPullParser.END_DOCUMENT)
			{
				break;
			}
		}
		return ret;
	}

}
