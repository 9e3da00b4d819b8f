/*
 * Parses an IQ reply into a CorpNeedVotePacket, reading votes elements, the vote elements inside
 * them and the voteitem elements inside each vote, all in three nested loops over one parser. The
 * attributes of each element are copied into ForumVotesInfo, ForumVoteInfo or ForumVoteItemInfo.
 * Each object is attached to its parent only when the parent's end tag is reached. The outer loop
 * stops at </query> or the end of the document; the inner loops stop only at their own end tag.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpNeedVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 描述: 需会对应得投票  解析
 */
public class CorpNeedVoteIQProvider implements IQProvider{
		/**
		 * Each votes element becomes one ForumVotesInfo in the packet, in document order; a reply
		 * without votes yields an empty packet.
		 */
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			CorpNeedVotePacket _votePacket = new CorpNeedVotePacket();
			while (true) {
			int eventType = parser.next();
			String elementName = parser.getName();	
			if (eventType == XmlPullParser.START_TAG
					&& elementName.equalsIgnoreCase("votes")) {
				ForumVotesInfo _votesInfo = new ForumVotesInfo();
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					// The else-if chain means each attribute sets at most one field. Unknown names
					// fall through untouched, and malformed numbers throw NumberFormatException
					// out of parseIQ.
					if (name.equalsIgnoreCase("isadd")) {
						_votesInfo.setIsadd(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isdel")) {
						_votesInfo.setIsdel(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isedit")) {
						_votesInfo.setIsedit(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isover")) {
						_votesInfo.setIsover(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isread")) {
						_votesInfo.setIsread(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("maxtime")) {
						_votesInfo.setMaxtime(value);
					} else if (name.equalsIgnoreCase("threadid")) {
						// threadid is parsed as a long here and in vote, while voteid uses int.
						_votesInfo.setThreadid(Long.parseLong(value));

					} else if (name.equalsIgnoreCase("voteid")) {
						_votesInfo.setVoteid(Integer.parseInt(value));

					}
				}

				// Reads the children of this votes element. Text and any other tags are skipped
				// until </votes>.
				while (true) {
				int _eventType = parser.next();
				String _elementName = parser.getName();
				if (_eventType == XmlPullParser.START_TAG
						&& _elementName.equalsIgnoreCase("vote")) {
					ForumVoteInfo _voteInfo = new ForumVoteInfo();
					int _attrCount = parser.getAttributeCount();
					for (int i = 0; i < _attrCount; i++) {
						String name = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						if (name.equalsIgnoreCase("createtime")) {
							_voteInfo.setCreatetime(value);
						} else if (name.equalsIgnoreCase("createuser")) {
							_voteInfo.setCreateuser(Integer.parseInt(value));
						} else if (name.equalsIgnoreCase("enddate")) {
							_voteInfo.setEnddate(value);
						} else if (name.equalsIgnoreCase("isover")) {
							_voteInfo.setIsover(Integer.parseInt(value));
						} else if (name.equalsIgnoreCase("isvoted")) {
							_voteInfo.setIsvoted(Integer.parseInt(value));
						} else if (name.equalsIgnoreCase("startdate")) {
							_voteInfo.setStartdate(value);
						} else if (name.equalsIgnoreCase("threadid")) {

							_voteInfo.setThreadid(Long.parseLong(value));
						} else if (name.equalsIgnoreCase("updatetime")) {

							_voteInfo.setUpdatetime(value);
						} else if (name.equalsIgnoreCase("voteid")) {
							_voteInfo.setVoteid(Integer.parseInt(value));
						} else if (name.equalsIgnoreCase("votenums")) {
							_voteInfo.setVotenums(Integer.parseInt(value));
						} else if (name.equalsIgnoreCase("votetitle")) {
							_voteInfo.setVotetitle(value);
						} else if (name.equalsIgnoreCase("votetype")) {
							_voteInfo.setVotetype(Integer.parseInt(value));

						} else if (name.equalsIgnoreCase("isshowrestart")) {

							// isshowrestart has no setter call here and is written straight to the
							// model's field.
							_voteInfo.isshowrestart = Integer.parseInt(value);
						}

					}
					// Collects voteitem children. voteitem end tags are ignored because items have
					// no nested content to read.
					while(true){
					int __eventType = parser.next();
					String __elementName = parser.getName();
					if (__eventType == XmlPullParser.START_TAG
							&& __elementName.equalsIgnoreCase("voteitem")) {
						ForumVoteItemInfo _voteItemInfo = new ForumVoteItemInfo();
						int __attrCount = parser.getAttributeCount();
						for (int i = 0; i < __attrCount; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("itemid")) {
								_voteItemInfo.setItemid(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("itemtitle")) {
								_voteItemInfo.setItemtitle(value);
							} else if (name.equalsIgnoreCase("nums")) {
								_voteItemInfo.setNums(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("voteid")) {
								_voteItemInfo.setVoteid(Integer.parseInt(value));
							}
						}
						_voteInfo.addItem(_voteItemInfo);

					}else if(__eventType == XmlPullParser.END_TAG && __elementName.equalsIgnoreCase("vote")){
						// The vote is added only at its closing tag, after all its items, so a
						// vote whose </vote> never arrives is not added.
						_votesInfo.addVote(_voteInfo);
						break;
					}
				}

				}else if(_eventType == XmlPullParser.END_TAG && _elementName.equalsIgnoreCase("votes")){
					// The votes container reaches the packet only at </votes>, holding every vote
					// parsed before it.
					_votePacket.addItem(_votesInfo);
					break;
				}

			}
			}else if((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query"))
				     ||	eventType == XmlPullParser.END_DOCUMENT){
				// Ends parsing; an END_DOCUMENT check exists only at this outermost level.
				break;

			}
		}
		return _votePacket;
		

	}

}
