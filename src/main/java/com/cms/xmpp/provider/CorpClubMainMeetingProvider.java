/*
 * Parses an IQ query into a CorpClubMainMeetingPacket holding a CorpClubMainMeetingsInfo
 * container. parseIQ watches for a mainmeetings start tag, attaches a new container to the packet,
 * and lets parseTypes read each mainmeeting child's attributes into a CorpClubMainMettingInfo
 * until the closing mainmeetings tag. Parsing ends at the closing query tag or at the end of the
 * document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpClubMainMeetingPacket;
import com.cms.xmpp.packet.model.CorpClubMainMeetingsInfo;
import com.cms.xmpp.packet.model.CorpClubMainMettingInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpClubMainMeetingProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpClubMainMeetingPacket ret = new CorpClubMainMeetingPacket();
		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("mainmeetings"))
			{
				CorpClubMainMeetingsInfo meetings = new CorpClubMainMeetingsInfo(); 
				// The container is assigned before parsing and replaced by each later mainmeetings
				// element, so only the last group stays on the packet.
				ret.mainMeetingsInfo = meetings;
				parseTypes(meetings,parser);
			}
			else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("query") || eventType==XmlPullParser.END_DOCUMENT)
			{
				break;
			}
		}
		return ret;
	}

	private void parseTypes(final CorpClubMainMeetingsInfo meetings,
			XmlPullParser parser) throws Exception {

		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("mainmeeting"))
			{
				int len = parser.getAttributeCount();
				CorpClubMainMettingInfo meeting = new CorpClubMainMettingInfo();
				for(int i=0;i<len;i++)
				{
					String name2 = parser.getAttributeName(i);
					// Each attribute value is fetched only inside its matching branch. provinceid
					// is the only numeric attribute and throws NumberFormatException if it is not
					// an integer.
					if(name2.equalsIgnoreCase("meetingname"))
					{
						String val = parser.getAttributeValue(i);
						meeting.meetingname = val;
					}
					else if(name2.equalsIgnoreCase("logourl"))
					{
						String val = parser.getAttributeValue(i);
						meeting.logourl = val;
					}
					else if(name2.equalsIgnoreCase("provinceid"))
					{
						String val = parser.getAttributeValue(i);
						meeting.provinceid=Integer.parseInt(val);
						
					}
					else if(name2.equalsIgnoreCase("starttime"))
					{
						String val = parser.getAttributeValue(i);
						meeting.starttime=val;
					}
					else if(name2.equalsIgnoreCase("endtime"))
					{
						String val = parser.getAttributeValue(i);
						meeting.endtime=val;
					}
					
				}
				meetings.meetings.add(meeting);
			}
			else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("mainmeetings"))
			{
				break;
			}
		}
	
	}

}
