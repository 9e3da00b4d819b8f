/*
 * Builds a TogetherVotePacket from an IQ payload of polls, reading three nesting levels in one
 * method: votes groups, each vote inside a group, and each voteitem option inside a vote. Each
 * level is a do-while loop. It reads the start tag's attributes, descends to the next level for
 * children, and adds the finished object to its parent once the inner loop has met that level's
 * closing tag. All levels share the locals name, value and count; each level reads its attributes
 * fully before descending, so the reuse never mixes values. Parsing stops at the closing query tag
 * or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TogetherVotePacket;
import com.cms.xmpp.packet.model.ForumVoteInfo;
import com.cms.xmpp.packet.model.ForumVoteItemInfo;
import com.cms.xmpp.packet.model.ForumVotesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TogetherVoteIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TogetherVotePacket togetherVotePacket = new TogetherVotePacket();
		ForumVotesInfo forumVotesInfo = null;
		ForumVoteInfo forumVoteInfo = null;
		ForumVoteItemInfo forumVoteItemInfo = null;
		// count is set from getAttributeCount at each level before it is read, so its starting
		// value never matters.
		int eventType = -1,count = 0;
		String name = null;
		String value = null;
		String tagName = null;
		do {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("votes")) {
				forumVotesInfo = new ForumVotesInfo();
				count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					// In this else-if chain the first matching name wins, names compare
					// case-insensitively, and an absent attribute leaves the default. A
					// non-numeric value for a parsed field throws NumberFormatException out of
					// parseIQ.
					if (name.equalsIgnoreCase("isadd")) {
						forumVotesInfo.setIsadd(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isdel")) {
						forumVotesInfo.setIsdel(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isedit")) {
						forumVotesInfo.setIsedit(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isover")) {
						forumVotesInfo.setIsover(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isread")) {
						forumVotesInfo.setIsread(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("maxtime")) {
						forumVotesInfo.setMaxtime(value);
					} else if (name.equalsIgnoreCase("threadid")) {
						// threadid is parsed as a long here and on vote, while voteid and the
						// counters are ints. A thread id above Integer.MAX_VALUE is therefore
						// accepted, but a voteid that large would throw.
						forumVotesInfo.setThreadid(Long.parseLong(value));
					} else if (name.equalsIgnoreCase("voteid")) {
						forumVotesInfo.setVoteid(Integer.parseInt(value));
					}
				}
				// Runs until the closing votes tag; only vote start tags are acted on, so text and
				// other elements inside the group are skipped.
				do {
					eventType = parser.next();
					tagName = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& tagName.equalsIgnoreCase("vote")) {
						forumVoteInfo = new ForumVoteInfo();
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("createtime")) {
								forumVoteInfo.setCreatetime(value);
							} else if (name.equalsIgnoreCase("createuser")) {
								forumVoteInfo.setCreateuser(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("enddate")) {
								forumVoteInfo.setEnddate(value);
							} else if (name.equalsIgnoreCase("isover")) {
								forumVoteInfo.setIsover(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("isvoted")) {
								forumVoteInfo.setIsvoted(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("startdate")) {
								forumVoteInfo.setStartdate(value);
							} else if (name.equalsIgnoreCase("threadid")) {
								forumVoteInfo.setThreadid(Long.parseLong(value));
							} else if (name.equalsIgnoreCase("updatetime")) {
								forumVoteInfo.setUpdatetime(value);
							} else if (name.equalsIgnoreCase("voteid")) {
								forumVoteInfo.setVoteid(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("votenums")) {
								forumVoteInfo.setVotenums(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("votetitle")) {
								forumVoteInfo.setVotetitle(value);
							} else if (name.equalsIgnoreCase("votetype")) {
								forumVoteInfo.setVotetype(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("isshowrestart")) {
								forumVoteInfo.isshowrestart = Integer.parseInt(value);
							}
						}
						// Each voteitem start tag becomes one option, kept in document order.
						// voteitem end tags match neither branch, and the closing vote tag ends
						// the loop.
						do {
							eventType = parser.next();
							tagName = parser.getName();
							if (eventType == XmlPullParser.START_TAG
									&& tagName.equalsIgnoreCase("voteitem")) {
								forumVoteItemInfo = new ForumVoteItemInfo();
								count = parser.getAttributeCount();
								for (int i = 0; i < count; i++) {
									name = parser.getAttributeName(i);
									value = parser.getAttributeValue(i);
									if (name.equalsIgnoreCase("itemid")) {
										forumVoteItemInfo.setItemid(Integer.parseInt(value));
									} else if (name.equalsIgnoreCase("itemtitle")) {
										forumVoteItemInfo.setItemtitle(value);
									} else if (name.equalsIgnoreCase("nums")) {
										forumVoteItemInfo.setNums(Integer.parseInt(value));
									} else if (name.equalsIgnoreCase("voteid")) {
										forumVoteItemInfo.setVoteid(Integer.parseInt(value));
									}

								}
								forumVoteInfo.addItem(forumVoteItemInfo);
							} else if (eventType == XmlPullParser.END_TAG
									&& tagName.equalsIgnoreCase("vote")) {
								break;
							}
						} while (true);
						// The vote is added only after the inner loop has consumed its end tag, so
						// it already carries all its items.
						forumVotesInfo.addVote(forumVoteInfo);
					} else if (eventType == XmlPullParser.END_TAG
							&& tagName.equalsIgnoreCase("votes")) {
						break;
					}
				} while (true);

				// The group is added after the middle loop has consumed the votes end tag, so
				// every vote in it is attached first.
				togetherVotePacket.addItem(forumVotesInfo);
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// && binds tighter than ||, so the test reads as (END_TAG and query) or
				// END_DOCUMENT, and reaching the end of the document stops the loop even without a
				// query end tag.
				break;
			}
		} while (true);
		return togetherVotePacket;
	}

}
