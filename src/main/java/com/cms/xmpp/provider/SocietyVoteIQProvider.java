/*
 * Reads a query IQ payload into a SocietyVotePacket using three nested event loops. Each votes
 * element becomes a SocietyVotesInfo, each vote inside it becomes a SocietyVoteInfo, and each
 * voteitem inside a vote becomes a SocietyVoteItemInfo. Children are attached before their parent
 * is passed on: items go to the vote through addItem, the vote goes to addVote at its closing tag,
 * and the votes info goes to the packet at the votes closing tag. Parsing ends at the closing
 * query tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SocietyVotePacket;
import com.cms.xmpp.packet.model.SocietyVoteInfo;
import com.cms.xmpp.packet.model.SocietyVoteItemInfo;
import com.cms.xmpp.packet.model.SocietyVotesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SocietyVoteIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SocietyVotePacket packet = new SocietyVotePacket();
		while(true){
			int event = parser.next();
			String name = parser.getName();
			
			if(event == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("votes")){
				SocietyVotesInfo info = new SocietyVotesInfo();
				int count = parser.getAttributeCount();
				for(int i = 0; i < count; i++){
					String key = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					
					if(key.equalsIgnoreCase("isadd")){
						info.setIsadd(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("isdel")){
						info.setIsdel(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("isedit")){
						info.setIsedit(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("isover")){
						info.setIsover(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("isread")){
						info.setIsread(Integer.parseInt(val));
					}else if(key.equalsIgnoreCase("maxtime")){
						info.setMaxtime(val);
					}else if(key.equalsIgnoreCase("threadid")){
						// threadid is read as a long here and on each vote, while voteid and the
						// other numbers must fit an int. A malformed number throws
						// NumberFormatException out of parseIQ.
						info.setThreadid(Long.parseLong(val));
					}else if(key.equalsIgnoreCase("voteid")){
						info.setVoteid(Integer.parseInt(val));
					}
				}
				
				while(true){
					event = parser.next();
					name = parser.getName();
					
					if(event == XmlPullParser.START_TAG
							&& name.equalsIgnoreCase("vote")){
						SocietyVoteInfo v = new SocietyVoteInfo();
						count = parser.getAttributeCount();
						for(int j = 0; j < count; j++){
							String key = parser.getAttributeName(j);
							String val = parser.getAttributeValue(j);
							
							if(key.equalsIgnoreCase("createtime")){
								v.setCreatetime(val);
							}else if(key.equalsIgnoreCase("createuser")){
								v.setCreateuser(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("enddate")){
								v.setEnddate(val);
							}else if(key.equalsIgnoreCase("isover")){
								v.setIsover(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("isvoted")){
								v.setIsvoted(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("startdate")){
								v.setStartdate(val);
							}else if(key.equalsIgnoreCase("threadid")){
								v.setThreadid(Long.parseLong(val));
							}else if(key.equalsIgnoreCase("updatetime")){
								v.setUpdatetime(val);
							}else if(key.equalsIgnoreCase("voteid")){
								v.setVoteid(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("votenums")){
								v.setVotenums(Integer.parseInt(val));
							}else if(key.equalsIgnoreCase("votetitle")){
								v.setVotetitle(val);
							}else if(key.equalsIgnoreCase("votetype")){
								v.setVotetype(Integer.parseInt(val));
							}
						}
						
						// Only voteitem start tags count here. End tags of self-closing voteitem
						// elements and any other events are passed over until the vote end tag.
						while(true){
							event = parser.next();
							name = parser.getName();
							
							if(event == XmlPullParser.START_TAG
									&& name.equalsIgnoreCase("voteitem")){
								// Example: <vote voteid="7"><voteitem itemid="1"
								// nums="4"/><voteitem itemid="2" nums="0"/></vote> gives a vote
								// with id 7 holding two items, with counts 4 and 0, in that order.
								SocietyVoteItemInfo item = new SocietyVoteItemInfo();
								count = parser.getAttributeCount();
								for(int k = 0; k < count; k++){
									String key = parser.getAttributeName(k);
									String val = parser.getAttributeValue(k);
									if(key.equalsIgnoreCase("itemid")){
										item.setItemid(Integer.parseInt(val));
									}else if(key.equalsIgnoreCase("itemtitle")){
										item.setItemtitle(val);
									}else if(key.equalsIgnoreCase("nums")){
										item.setNums(Integer.parseInt(val));
									}else if(key.equalsIgnoreCase("voteid")){
										item.setVoteid(Integer.parseInt(val));
									}
								}
								
								v.addItem(item);
							}else if(event == XmlPullParser.END_TAG
									&& name.equalsIgnoreCase("vote")){
								// Breaking here returns to the vote-level loop, which then waits
								// for the next vote start tag or the votes end tag.
								info.addVote(v);
								break;
							}
						}
					}else if(event == XmlPullParser.END_TAG
							&& name.equalsIgnoreCase("votes")){
						// The votes info is complete only at this point; the outer loop may then
						// find another votes block.
						packet.addItem(info);
						break;
					}
				}
			}else if((event == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query"))
					|| event == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return packet;
	}

}
