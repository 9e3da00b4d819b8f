/*
 * Turns an IQ payload of vote data into an EveryDayJoinVotePacket using three nested loops over
 * one XML pull parser: votes groups hold vote elements, which hold voteitem elements. Each object
 * is filled from its start tag's attributes, matched by name ignoring case. Items are added to
 * their vote as soon as their attributes are read, a vote is added to its group at its vote end
 * tag, and a group is added to the packet at its votes end tag. The outer loop stops at a query
 * end tag or the end of the document, and the packet is returned after it.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EveryDayJoinVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 每日参与投票解析类
 */
public class EveryDayJoinVoteIQProvider implements IQProvider {
	
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// eventType and elementName are declared once and reused by all three loop levels, so each
		// level reads the event left by the last parser.next call.
		EveryDayJoinVotePacket packet = new EveryDayJoinVotePacket();
		int eventType;
		String elementName;
		while(true){
			eventType = parser.next();
			elementName = parser.getName();
			// The START_TAG test comes first because elementName is null for text events.
			if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("votes")){
				ForumVotesInfo votesInfo = new ForumVotesInfo();;
				int count = parser.getAttributeCount();
				// Names are tried as an else-if chain, and an attribute matching none of them is
				// ignored. A numeric value that does not parse throws out of parseIQ.
				for(int i = 0;i < count;i++){
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("isadd")) {
						 votesInfo.setIsadd(Integer.parseInt(attrValue));
						 continue;
					 }else if (attrName.equalsIgnoreCase("isdel")) {
						 votesInfo.setIsdel(Integer.parseInt(attrValue));
						 continue;
					 }else if (attrName.equalsIgnoreCase("isedit")) {
						 votesInfo.setIsedit(Integer.parseInt(attrValue));
						 continue;
					 }else if (attrName.equalsIgnoreCase("isover")) {
						 votesInfo.setIsover(Integer.parseInt(attrValue));
						 continue;
					 }else if (attrName.equalsIgnoreCase("isread")) {
						 votesInfo.setIsread(Integer.parseInt(attrValue));
						 continue;
					 }else if (attrName.equalsIgnoreCase("maxtime")) {
						 votesInfo.setMaxtime(attrValue);
						 continue;
					 }else if (attrName.equalsIgnoreCase("threadid")) {
						 // threadid is read with Long.parseLong here and for each vote, while
						 // voteid and the flag fields use Integer.parseInt.
						 votesInfo.setThreadid(Long.parseLong(attrValue));
						 continue;
					 }else if (attrName.equalsIgnoreCase("voteid")) {
						 votesInfo.setVoteid(Integer.parseInt(attrValue));
						 continue;
					 }
				}
				// Reads the children of one votes element. Events other than a vote start tag or
				// the votes end tag, such as whitespace text, fall through and the loop moves on.
				while(true){
					eventType = parser.next();
					elementName = parser.getName();
					if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("vote")){
						ForumVoteInfo voteInfo = new ForumVoteInfo();
						count = parser.getAttributeCount();
						for(int i = 0;i < count;i++){
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if (attrName.equalsIgnoreCase("createtime")) {
								 voteInfo.setCreatetime(attrValue);
								 continue;
							 }else if (attrName.equalsIgnoreCase("createuser")) {
								 voteInfo.setCreateuser(Integer.parseInt(attrValue));
								 continue;
							 }else if (attrName.equalsIgnoreCase("enddate")) {
								 voteInfo.setEnddate(attrValue);
								 continue;
							 }else if (attrName.equalsIgnoreCase("isover")) {
								 voteInfo.setIsover(Integer.parseInt(attrValue));
								 continue;
							 }else if (attrName.equalsIgnoreCase("isvoted")) {
								 voteInfo.setIsvoted(Integer.parseInt(attrValue));
								 continue;
							 }else if (attrName.equalsIgnoreCase("startdate")) {
								 voteInfo.setStartdate(attrValue);
								 continue;
							 }else if (attrName.equalsIgnoreCase("threadid")) {
								 voteInfo.setThreadid(Long.parseLong(attrValue));
								 continue;
							 }else if (attrName.equalsIgnoreCase("updatetime")) {
								 voteInfo.setUpdatetime(attrValue);
								 continue;
							 }else if (attrName.equalsIgnoreCase("voteid")) {
								 voteInfo.setVoteid(Integer.parseInt(attrValue));
								 continue;
							 }else if (attrName.equalsIgnoreCase("votenums")) {
								 voteInfo.setVotenums(Integer.parseInt(attrValue));
								 continue;
							 }else if (attrName.equalsIgnoreCase("votetitle")) {
								 voteInfo.setVotetitle(attrValue);
								 continue;
							 }else if (attrName.equalsIgnoreCase("votetype")) {
								 voteInfo.setVotetype(Integer.parseInt(attrValue));
								 continue;
							 }else if (attrName.equalsIgnoreCase("isshowrestart")) {
								 // isshowrestart is assigned directly as a field, while the other
								 // attributes go through setters.
								 voteInfo.isshowrestart = Integer.parseInt(attrValue);
								 continue;
							 }
						}
						// Reads the voteitem children of the current vote. Item end tags match
						// neither branch and are skipped.
						while(true){
							eventType = parser.next();
							elementName = parser.getName();
							if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("voteitem")){
								ForumVoteItemInfo voteItemInfo = new ForumVoteItemInfo();
								count = parser.getAttributeCount();
								for(int i = 0;i < count;i++){
									String attrName = parser.getAttributeName(i);
									String attrValue = parser.getAttributeValue(i);
									if (attrName.equalsIgnoreCase("itemid")) {
										 voteItemInfo.setItemid(Integer.parseInt(attrValue));
										 continue;
									 }else if (attrName.equalsIgnoreCase("itemtitle")) {
										 voteItemInfo.setItemtitle(attrValue);
										 continue;
									 }else if (attrName.equalsIgnoreCase("nums")) {
										 voteItemInfo.setNums(Integer.parseInt(attrValue));
										 continue;
									 }else if (attrName.equalsIgnoreCase("voteid")) {
										 voteItemInfo.setVoteid(Integer.parseInt(attrValue));
										 continue;
									 }
								}
								// An item is attached before its end tag is read, so a voteitem
								// with no attributes still adds an object holding only default
								// values.
								voteInfo.addItem(voteItemInfo);
							}else if((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("vote"))){
								votesInfo.addVote(voteInfo);
								break;
							}
						}
					}else if((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("votes"))){
						packet.addItem(votesInfo);
						break;
					}
				}
			}else if((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query"))||(eventType == XmlPullParser.END_DOCUMENT )){
				break;
			}
		} 
		return packet;
	}

}
