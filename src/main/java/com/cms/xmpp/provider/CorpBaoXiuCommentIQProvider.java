/*
 * Converts a forum-comment IQ reply into a CorpBaoXiuCommentPacket. Each forumcomments element
 * becomes a ForumCommentsInfo that carries its time range and thread id. parseCommentsInfo fills
 * it with one ForumCommentInfo per forumcomment child, and then it is added to the packet. The
 * helper reads events until the forumcomments end tag, after which the outer loop continues until
 * the query end tag or document end.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpBaoXiuCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpBaoXiuCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpBaoXiuCommentPacket packet = new CorpBaoXiuCommentPacket();
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			// A fresh ForumCommentsInfo is made on every event, but it is kept only when the event
			// opens a forumcomments element.
			ForumCommentsInfo info = new ForumCommentsInfo();

			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumcomments")) {
				String commentName = null;
				String commentsValue = null;
				for (int i = 0, size = parser.getAttributeCount(); i < size; i++) {
					commentName = parser.getAttributeName(i);
					commentsValue = parser.getAttributeValue(i);
					if (commentName.equalsIgnoreCase("maxtime"))
						info.setMaxTime(commentsValue);
					if (commentName.equalsIgnoreCase("mintime"))
						info.setMinTime(commentsValue);
					if (commentName.equalsIgnoreCase("threadid")) {
						// Numeric attributes here and in parseCommentsInfo use Integer.parseInt
						// with no fallback, so non-numeric text throws NumberFormatException out
						// of parseIQ.
						info.setThreadId(Integer.parseInt(commentsValue));
					}
				}
				this.parseCommentsInfo(info, parser);
				packet.addItem(info);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

		}
		return packet;
	}

	/**
	 * Adds comments to info in document order and ignores any other tag inside the container. It
	 * returns with the parser on the forumcomments end tag.
	 */
	private void parseCommentsInfo(ForumCommentsInfo info, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumcomment")) {
				String commnetName = null;
				String commentValue = null;
				ForumCommentInfo comment = new ForumCommentInfo();

				for (int i = 0, size = parser.getAttributeCount(); i < size; i++) {
					commnetName = parser.getAttributeName(i);
					commentValue = parser.getAttributeValue(i);
					if (commnetName.equalsIgnoreCase("postid"))
						comment.setPostid(Integer.parseInt(commentValue));
					if (commnetName.equalsIgnoreCase("threadid"))
						comment.setThreadid(Integer.parseInt(commentValue));
					if (commnetName.equalsIgnoreCase("contents"))
						comment.setContents(commentValue);
					if (commnetName.equalsIgnoreCase("attachmentids"))
						comment.setAttachmentids(commentValue);
					if (commnetName.equalsIgnoreCase("client"))
						comment.setClient(Integer.parseInt(commentValue));
					if (commnetName.equalsIgnoreCase("mintime"))
						comment.setMinTime(commentValue);
					if (commnetName.equalsIgnoreCase("maxtime"))
						comment.setMaxtime(commentValue);
					if (commnetName.equalsIgnoreCase("isdel"))
						comment.setIsdel(Integer.parseInt(commentValue));
					if (commnetName.equalsIgnoreCase("userid"))
						comment.setUserid(Integer.parseInt(commentValue));

					// The createdate attribute is stored through setCreatetime.
					if (commnetName.equalsIgnoreCase("createdate"))
						comment.setCreatetime(commentValue);
					
					if (commnetName.equalsIgnoreCase("updatetime"))
						comment.setUpdatetime(commentValue);
					
					if(commnetName.equalsIgnoreCase("commentid"))
						comment.setCommentid(Integer.parseInt(commentValue));
				}
				info.add(comment);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumcomments")) {
				break;
			}
		}

	}

}
