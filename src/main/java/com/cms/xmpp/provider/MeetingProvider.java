/*
 * Turns the query payload into a MeetingPacket holding one MeetingListInfo per conferences
 * element. parseIQ reads the list-level paging, search and filter attributes, then hands the same
 * parser to parserMeetingInfo. That helper consumes every conference up to the closing conferences
 * tag and builds a MeetingDetilInfo for each, filling its content, minutes content and participant
 * MeetingUserInfo entries from child elements. Because the helper advances the shared parser,
 * parseIQ resumes after that closing tag and keeps scanning until the closing query tag or end of
 * document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.MeetingPacket;
import com.cms.xmpp.packet.model.MeetingDetilInfo;
import com.cms.xmpp.packet.model.MeetingListInfo;
import com.cms.xmpp.packet.model.MeetingUserInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MeetingProvider implements IQProvider 
{
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception 
	{
		MeetingPacket mPacket = new MeetingPacket();
		while (true) 
		{
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("conferences")) 
			{
				MeetingListInfo listInfo = new MeetingListInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) 
				{
					String nameString = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					// A string switch compares exactly, unlike the equalsIgnoreCase checks on tag
					// names. An attribute spelled Userid or USERID therefore matches no case and
					// is ignored.
					switch(nameString)
					{
						case "userid":
							// Numeric attributes go through Integer.parseInt, so an empty or
							// non-numeric value throws NumberFormatException out of parseIQ.
							listInfo.setUserid(Integer.parseInt(value));
							break;
						case "mintime":
							listInfo.setMintime(value);
							break;
						case "maxtime":
							listInfo.setMaxtime(value);
							break;
						case "conferenceid":
							listInfo.setConferenceid(Integer.parseInt(value));
							break;
						case "issearch":
							listInfo.setIssearch(Integer.parseInt(value));
							break;
						case "size":
							listInfo.setSize(Integer.parseInt(value));
							break;
						case "page":
							listInfo.setPage(Integer.parseInt(value));
							break;
						case "keyword":
							listInfo.setKeyword(value);
							break;
						case "userrole":
							listInfo.setUserrole(Integer.parseInt(value));
							break;
						case "state":
							listInfo.setState(Integer.parseInt(value));
							break;
						case "type":
							listInfo.setType(Integer.parseInt(value));
							break;
						case "tagid":
							listInfo.setTagid(Integer.parseInt(value));
							break;
						case "client":
							listInfo.setClient(Integer.parseInt(value));
							break;
						case "isread":
							listInfo.setIsread(Integer.parseInt(value));
							break;
						case "ischeckin":
							listInfo.setIscheckin(Integer.parseInt(value));
							break;
					}
				}
				// Must run before addItem so that the list is complete when added. It consumes
				// everything through END_TAG conferences, while the local eventType still holds
				// START_TAG conferences, so the exit tests below do not fire on this pass.
				parserMeetingInfo(listInfo, parser);
				mPacket.addItem(listInfo);
			}
			if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) 
			{
				break;
			}
			else if (eventType == XmlPullParser.END_DOCUMENT) 
			{
				break;
			}
		}
		return mPacket;
	}
	
	/**
	 * Returns only on END_TAG conferences. Only conference start tags are acted on, and any other
	 * event between them is passed over.
	 */
	private void parserMeetingInfo(MeetingListInfo listInfo,XmlPullParser parser) throws Exception
	{
		while(true)
		{
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("conference")) 
			{
				MeetingDetilInfo mDetilInfo = new MeetingDetilInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) 
				{
					String nameString = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					// Exact-case matching again: each recognised name sets one field, and
					// unmatched names fall through without effect.
					switch(nameString)
					{
						case "conferenceid":
							mDetilInfo.setConferenceid(Integer.parseInt(value));
							break;
						case "rootid":
							mDetilInfo.setRootid(Integer.parseInt(value));
							break;
						case "title":
							mDetilInfo.setTitle(value);
							break;
						case "attachmentids":
							mDetilInfo.setAttachmentids(value);
							break;
						case "state":
							mDetilInfo.setState(Integer.parseInt(value));
							break;
						case "type":
							mDetilInfo.setType(Integer.parseInt(value));
							break;
						case "client":
							mDetilInfo.setClient(Integer.parseInt(value));
							break;
						case "startdate":
							mDetilInfo.setStartdate(value);
							break;
						case "finishdate":
							mDetilInfo.setFinishdate(value);
							break;
						case "updatetime":
							mDetilInfo.setUpdatetime(value);
							break;
						case "minutesattids":
							mDetilInfo.setMinutesattids(value);
							break;
						case "formatidstr":
							mDetilInfo.setFormatidstr(value);
							break;
						case "joinuserid":
							mDetilInfo.setJoinuserid(value);
							break;
						case "compereuserid":
							mDetilInfo.setCompereuserid(Integer.parseInt(value));
							break;
						case "ischeckin":
							mDetilInfo.setIscheckin(Integer.parseInt(value));
							break;
						case "curroleid":
							mDetilInfo.setCurroleid(Integer.parseInt(value));
							break;
					}
				}
				// Scans the children of one conference until its closing tag. Child elements may
				// come in any order or repeat, and each conferenceuser start tag yields a new
				// MeetingUserInfo.
				while(true)
				{
					eventType = parser.next();
					tagName = parser.getName();
					if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("contents"))
					{
						// nextText leaves the parser on the closing contents tag, which the loop
						// then passes over.
						mDetilInfo.setContent(parser.nextText());
					}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("minutescontents"))
					{
						mDetilInfo.setMinutescontent(parser.nextText());
					}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("conferenceuser"))
					{
						MeetingUserInfo mUserInfo = new MeetingUserInfo();
						int num  = parser.getAttributeCount();
						for(int n = 0; n < num; n++)
						{
							String nameString = parser.getAttributeName(n);
							String value = parser.getAttributeValue(n);
							switch(nameString)
							{
								case "conferenceid":
									mUserInfo.setConferenceid(Integer.parseInt(value));
									break;
								case "userid":
									mUserInfo.setUserid(Integer.parseInt(value));
									break;
								case "userroleid":
									mUserInfo.setUserroleid(Integer.parseInt(value));
									break;
								case "ischeckin":
									mUserInfo.setIscheckin(Integer.parseInt(value));
									break;
								case "checktime":
									mUserInfo.setChecktime(value);
									break;
								case "sort":
									mUserInfo.setSort(Integer.parseInt(value));
									break;
								case "needconfirm":
									mUserInfo.setNeedconfirm(Integer.parseInt(value));
									break;
							}
						}
						// Called once per conferenceuser element, in document order. The element's
						// closing tag needs no handling and is skipped by the loop.
						mDetilInfo.setMeetingusers(mUserInfo);
					}
					else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("conference")) 
					{
						break;
					}
				}
				// The detail is handed to the list only after END_TAG conference, so all of its
				// children have been applied by then.
				listInfo.setmDetilInfos(mDetilInfo);
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("conferences")) 
			{
				break;
			}
		}
	}
}
