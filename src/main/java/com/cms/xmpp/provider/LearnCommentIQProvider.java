/*
 * Parses course comment listings into a LearnCommentPacket. Each comments element becomes a
 * LearnCommentsInfo holding its permission and maxtime attributes. An inner loop then collects
 * each comment element inside it as a LearnCommentInfo until the matching comments end tag. The
 * outer loop ends at the query end tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.LearnCommentPacket;
import com.cms.xmpp.packet.model.LearnCommentInfo;
import com.cms.xmpp.packet.model.LearnCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LearnCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int eventType;
		String tagName, key, value;
		LearnCommentInfo commentInfo = null;
		LearnCommentsInfo commentsInfo = null;
		LearnCommentPacket commentPacket = new LearnCommentPacket();
		boolean done = false;
		// The out label lets the inner loop resume this loop; continue in a do-while jumps to the
		// !done test, which is still false there.
		out: do {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("comments")) {
				commentsInfo = new LearnCommentsInfo();
				int num = parser.getAttributeCount();
				// Attribute names match case-insensitively; numeric ones throw
				// NumberFormatException on non-numeric text, while maxtime stays a string.
				for (int i = 0; i < num; i++) {
					key = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if (key.equalsIgnoreCase("commentid"))
						commentsInfo.setCommentid(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("courseid"))
						commentsInfo.setCourseid(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("isadd"))
						commentsInfo.setIsadd(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("isdel"))
						commentsInfo.setIsdel(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("isedit"))
						commentsInfo.setIsedit(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("isread"))
						commentsInfo.setIsread(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("maxtime"))
						commentsInfo.setMaxtime(value);
				}
				// Inside comments, only comment start tags and the comments end tag are acted on;
				// comment end tags and text are stepped over.
				while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("comment")) {
						commentInfo = new LearnCommentInfo();
						num = parser.getAttributeCount();
						for (int i = 0; i < num; i++) {
							key = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							// For example, commentid="12" tocommentid="9" contents="ok" gives
							// comment 12, pointing at comment 9, with the text ok.
							if (key.equalsIgnoreCase("commentid"))
								commentInfo.setCommentid(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("courseid"))
								commentInfo.setCourseid(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("createtime"))
								commentInfo.setCreatetime(value);
							else if (key.equalsIgnoreCase("isdel"))
								commentInfo.setIsdel(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("contents"))
								commentInfo.setContents(value);
							else if (key.equalsIgnoreCase("tocommentid"))
								commentInfo.setTocommentid(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("touserid"))
								commentInfo.setTouserid(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("updatetime"))
								commentInfo.setUpdatetime(value);
							else if (key.equalsIgnoreCase("userid"))
								commentInfo.setUserid(Integer.parseInt(value));
						}
						commentsInfo.addComment(commentInfo);
					} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("comments")) {
						// The group is added only at its end tag, after all its comments are
						// attached.
						commentPacket.addItem(commentsInfo);
						continue out;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		} while (!done);

		return commentPacket;
	}

}
