/*
 * Builds a ForumVotePacket from an IQ reply by walking three inline levels of nesting with one
 * shared XmlPullParser: votes groups hold vote entries, and each vote holds voteitem options. At
 * each level the start tag's attributes are copied into a new model object before the next nested
 * loop advances the parser. A vote joins its ForumVotesInfo only at </vote>, and a group joins the
 * packet only at </votes>. Reading stops at </query> or end of document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ForumVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ForumVoteIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ForumVotePacket packet = new ForumVotePacket();
	    while (true) {
	        int eventType = parser.next();
	        String elementName = parser.getName();

	        // Starts a new vote
	        if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("votes")) {
	            ForumVotesInfo votes = new ForumVotesInfo();
	            
	            int count = parser.getAttributeCount();
	            for(int i = 0; i < count; i++) {
	            	String name = parser.getAttributeName(i);
	            	String value = parser.getAttributeValue(i);
	            	
	            	// Names match case-insensitively and unknown ones are ignored. threadid is
	            	// parsed as a long, while the other numeric fields use Integer.parseInt, so a
	            	// non-numeric value throws out of parseIQ.
	            	if(name.equalsIgnoreCase("isadd")) {
	            		votes.setIsadd(Integer.parseInt(value));
	            	} else if(name.equalsIgnoreCase("isdel")) {
	            		votes.setIsdel(Integer.parseInt(value));
	            	} else if(name.equalsIgnoreCase("isedit")) {
	            		votes.setIsedit(Integer.parseInt(value));
	            	} else if(name.equalsIgnoreCase("isover")) {
	            		votes.setIsover(Integer.parseInt(value));
	            	} else if(name.equalsIgnoreCase("isread")) {
	            		votes.setIsread(Integer.parseInt(value));
	            	} else if(name.equalsIgnoreCase("maxtime")) {
	            		votes.setMaxtime(value);
	            	} else if(name.equalsIgnoreCase("threadid")) {
	            		votes.setThreadid(Long.parseLong(value));
	            	} else if(name.equalsIgnoreCase("voteid")) {
	            		votes.setVoteid(Integer.parseInt(value));
	            	}
	            }
	            
	            // Runs until </votes>, reusing eventType, elementName and count from the outer
	            // scope. count is re-read from the current start tag before each attribute loop,
	            // so the reuse carries nothing over between levels.
	            while (true) {
	                eventType = parser.next();
	                elementName = parser.getName();
	                
	                if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("vote")) {
	                	ForumVoteInfo vote = new ForumVoteInfo();
	                	
	                	count = parser.getAttributeCount();
	                	for(int i = 0; i < count; i++) {
	                		String name = parser.getAttributeName(i);
	                        String value = parser.getAttributeValue(i);
	                        
	                        if(name.equalsIgnoreCase("createtime")) {
	                        	vote.setCreatetime(value);
	                        } else if(name.equalsIgnoreCase("createuser")) {
	                        	vote.setCreateuser(Integer.parseInt(value));
	                        } else if(name.equalsIgnoreCase("enddate")) {
	                        	vote.setEnddate(value);
	                        } else if(name.equalsIgnoreCase("isover")) {
	                        	vote.setIsover(Integer.parseInt(value));
	                        } else if(name.equalsIgnoreCase("isvoted")) {
	                        	vote.setIsvoted(Integer.parseInt(value));
	                        } else if(name.equalsIgnoreCase("startdate")) {
	                        	vote.setStartdate(value);
	                        } else if(name.equalsIgnoreCase("threadid")) {
	                        	vote.setThreadid(Long.parseLong(value));
	                        } else if(name.equalsIgnoreCase("updatetime")) {
	                        	vote.setUpdatetime(value);
	                        } else if(name.equalsIgnoreCase("voteid")) {
	                        	vote.setVoteid(Integer.parseInt(value));
	                        } else if(name.equalsIgnoreCase("votenums")) {
	                        	vote.setVotenums(Integer.parseInt(value));
	                        } else if(name.equalsIgnoreCase("votetitle")) {
	                        	vote.setVotetitle(value);
	                        } else if(name.equalsIgnoreCase("votetype")) {
	                        	vote.setVotetype(Integer.parseInt(value));
	                        } else if (name.equalsIgnoreCase("isshowrestart")) {
	                        	vote.isshowrestart = Integer.parseInt(value);
							}
	                	}
	                	
	                	// Collects the voteitem options of this vote. Voteitem end tags and text
	                	// fall through, and the loop ends at </vote>.
	                	while(true) {
	                		eventType = parser.next();
	                		elementName = parser.getName();
	                		
	                		if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("voteitem")) {
	                			ForumVoteItemInfo item = new ForumVoteItemInfo();
	                			
	                			count = parser.getAttributeCount();
	                			for(int i = 0; i < count; i++) {
	                				String name = parser.getAttributeName(i);
	                				String value = parser.getAttributeValue(i);
	                				
	                				if(name.equalsIgnoreCase("itemid")) {
	                					item.setItemid(Integer.parseInt(value));
	                				} else if(name.equalsIgnoreCase("itemtitle")) {
	                					item.setItemtitle(value);
	                				} else if(name.equalsIgnoreCase("nums")) {
	                					item.setNums(Integer.parseInt(value));
	                				} else if(name.equalsIgnoreCase("voteid")) {
	                					item.setVoteid(Integer.parseInt(value));
	                				}
	                			}
	                			
	                			// For <vote voteid="3"><voteitem itemid="1" nums="4"/><voteitem
	                			// itemid="2" nums="0"/></vote>, two items are added in document
	                			// order, holding nums 4 and 0, before </vote> attaches the vote.
	                			vote.addItem(item);
	                		} else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("vote")) {
	                			votes.addVote(vote);
	                			break;
	                		}
	                	}
	                	
	                } else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("votes")) {
	                	// The group is added here, once all its votes have been attached. After
	                	// the break, the outer loop continues with the event following </votes>.
	                	packet.addItem(votes);
	                    break;
	                }
	                
	            }
	        } else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")) {
	            // Only a query end tag or the end of the document ends parsing, so other events
	            // between groups are ignored.
	            break;
	        } else if (eventType == XmlPullParser.END_DOCUMENT) {
	            break;
	        }
	    }

	    return packet;
	}
}
