/*
 * Parses an IQ query into a CorpBaoXiuVotePacket with three nested levels: votes groups, vote
 * entries inside them, and voteitem options inside each vote. All three levels are inline loops in
 * parseIQ that share one parser and reuse eventType, name and len. Each inner loop ends on its
 * parent's closing tag, so control returns to the enclosing loop just past that element. A
 * finished group is added to the packet, and parsing stops at the closing query tag or at the end
 * of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpBaoXiuVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpBaoXiuVoteIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		CorpBaoXiuVotePacket ret = new CorpBaoXiuVotePacket();
		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("votes"))
			{
				ForumVotesInfo votesInfo = new ForumVotesInfo();
				
				int len = parser.getAttributeCount();
				for(int i=0;i<len;i++)
				{
					String name2 = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					// In this else-if chain the first case-insensitive match wins, and
					// unrecognised attributes are ignored.
					if(name2.equalsIgnoreCase("isadd"))
					{
						votesInfo.setIsadd(Integer.parseInt(val));
					}
					else if(name2.equalsIgnoreCase("isdel"))
					{
						votesInfo.setIsdel(Integer.parseInt(val));
					}
					else if(name2.equalsIgnoreCase("isedit"))
					{
						votesInfo.setIsedit(Integer.parseInt(val));
					}
					else if(name2.equalsIgnoreCase("isover"))
					{
						votesInfo.setIsover(Integer.parseInt(val));
					}
					else if(name2.equalsIgnoreCase("isread"))
					{
						votesInfo.setIsread(Integer.parseInt(val));
					}
					else if(name2.equalsIgnoreCase("maxtime"))
					{
						votesInfo.setMaxtime(val);
					}
					else if(name2.equalsIgnoreCase("threadid"))
					{
						// threadid uses Long.parseLong while the other ids use Integer.parseInt,
						// so a value like 3000000000 is accepted here but would throw
						// NumberFormatException for voteid.
						votesInfo.setThreadid(Long.parseLong(val));
					}
					else if(name2.equalsIgnoreCase("voteid"))
					{
						votesInfo.setVoteid(Integer.parseInt(val));
					}
					
				}
				
				// Runs until </votes>. vote elements are recognised only inside a votes group.
				while(true)
				{
					eventType = parser.next();
					name = parser.getName();
					if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("vote"))
					{
						ForumVoteInfo voteInfo = new ForumVoteInfo();
						
						len = parser.getAttributeCount();
						for(int i=0;i<len;i++)
						{
							String name2 = parser.getAttributeName(i);
							String val = parser.getAttributeValue(i);
							if(name2.equalsIgnoreCase("createtime"))
							{
								voteInfo.setCreatetime(val);
							}
							else if(name2.equalsIgnoreCase("createuser"))
							{
								voteInfo.setCreateuser(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("enddate"))
							{
								voteInfo.setEnddate(val);
							}
							else if(name2.equalsIgnoreCase("isover"))
							{
								voteInfo.setIsover(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("isvoted"))
							{
								voteInfo.setIsvoted(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("startdate"))
							{
								voteInfo.setStartdate(val);
							}
							else if(name2.equalsIgnoreCase("threadid"))
							{
								voteInfo.setThreadid(Long.parseLong(val));
							}
							else if(name2.equalsIgnoreCase("updatetime"))
							{
								voteInfo.setUpdatetime(val);
							}
							else if(name2.equalsIgnoreCase("voteid"))
							{
								voteInfo.setVoteid(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("votenums"))
							{
								voteInfo.setVotenums(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("votetitle"))
							{
								voteInfo.setVotetitle(val);
							}
							else if(name2.equalsIgnoreCase("votetype"))
							{
								voteInfo.setVotetype(Integer.parseInt(val));
							}
							else if(name2.equalsIgnoreCase("isshowrestart"))
							{
								// Written straight to the field instead of through a setter like
								// the other attributes.
								voteInfo.isshowrestart=Integer.parseInt(val);
							}
							
							
						}
						
				
						// Reads voteitem options until the vote's closing tag and consumes that
						// tag, so the enclosing loop next sees the following vote or </votes>. A
						// vote with no items leaves on its first event.
						while(true)
						{
							eventType = parser.next();
							name = parser.getName();
							if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("voteitem"))
							{
								ForumVoteItemInfo voteitemInfo = new ForumVoteItemInfo();
								
								len = parser.getAttributeCount();
								for(int i=0;i<len;i++)
								{
									String name2 = parser.getAttributeName(i);
									String val = parser.getAttributeValue(i);
									if(name2.equalsIgnoreCase("itemid"))
									{
										voteitemInfo.setItemid(Integer.parseInt(val));
									}
									else if(name2.equalsIgnoreCase("itemtitle"))
									{
										voteitemInfo.setItemtitle(val);
									}
									else if(name2.equalsIgnoreCase("nums"))
									{
										voteitemInfo.setNums(Integer.parseInt(val));
									}
									else if(name2.equalsIgnoreCase("voteid"))
									{
										voteitemInfo.setVoteid(Integer.parseInt(val));
									}
									
								}
								voteInfo.addItem(voteitemInfo);
							}
							else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("vote"))
							{
								break;
							}
						}
						// The vote is attached to its group only after all of its items have been
						// read.
						votesInfo.addVote(voteInfo);
					}
					else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("votes"))
					{
						break;
					}
				}
				// One packet item is added per votes element, so several groups in one reply give
				// several items.
				ret.addItem(votesInfo);
			}
			else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("query") || eventType==XmlPullParser.END_DOCUMENT)
			{
				break;
			}
		}
		
		return ret;
	}

}
