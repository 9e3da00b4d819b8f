/*
 * Turns a forum IQ reply into a ForumPostPacket with one ForumPostsInfo per forumposts element,
 * each holding that element's maxtime, mintime, threadid and its posts. parseIQ finds each
 * forumposts element, parsePostsInfo reads its forumpost children, and parseCommentsInfo reads
 * each post's forumcomment children. The three share one parser, and each returns just past the
 * closing tag it watches for, so its caller resumes at the next sibling. The closing query tag or
 * the end of the document ends the parse.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ForumPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ForumPostIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ForumPostPacket item = new ForumPostPacket();
		boolean done = false;
		while (!done) {
			parser.next();
			String name = parser.getName();
			// A new info is built on every event but kept only at a forumposts start tag. Each
			// forumposts element therefore gets its own object, and two such elements give two
			// entries in the packet.
			ForumPostsInfo info = new ForumPostsInfo();
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("forumposts")) {
				int count = 0;
				if ((count = parser.getAttributeCount()) > 0) {
					for (int i = 0; i < count; i++) {
						String attributeName = parser.getAttributeName(i);
						String attributeValue = parser.getAttributeValue(i);
						if (attributeName.equalsIgnoreCase("maxtime")) {
							info.setMaxTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("mintime")) {
							info.setMinTime(attributeValue);
						}
						// threadid goes through Integer.parseInt, so a non-numeric value throws
						// NumberFormatException out of parseIQ; maxtime and mintime stay strings.
						if (attributeName.equalsIgnoreCase("threadid")) {
							info.setThreadId(Integer.parseInt(attributeValue));
						}
					}
				}
				// Returns after the closing forumposts tag, so the info is complete when added to
				// the packet.
				parsePostsInfo(info, parser);
				item.addItem(info);
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return item;
	}

	/**
	 * The closing forumposts tag or the end of the document ends this loop. parseCommentsInfo
	 * consumes each forumpost's closing tag itself.
	 */
	private void parsePostsInfo(ForumPostsInfo info, XmlPullParser parser)
			throws Exception {
		boolean done = false;
		while (!done) {
			parser.next();
			String name = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("forumpost")) {
					int count = parser.getAttributeCount();
					ForumPostInfo item = new ForumPostInfo();
					// Names match ignoring case and unknown ones are ignored. For forumpost
					// postid="7" isenshrined="1", the item gets post id 7 and flag 1. A
					// non-numeric value in any int field throws NumberFormatException.
					for (int i = 0; i < count; i++) {
						String attributeName = parser.getAttributeName(i);
						String attributeValue = parser
								.getAttributeValue(i);
						if (attributeName.equalsIgnoreCase("postid")) {
							item.setPostId(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("threadid")) {
							item.setThreadId(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("contents")) {
							item.setContents(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("attachmentids")) {
							item.setAttachmentids(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("client")) {
							item.setClient(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("mintime")) {
							item.setMintime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("maxtime")) {
							item.setMaxtime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("isdel")) {
							item.setIsdel(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("userid")) {
							item.setUserid(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("createdate")) {
							item.setCreatedate(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("updatetime")) {
							item.setUpdatetime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("globalno")) {
							item.setGlobalno(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("isenshrined")) {
							item.setIsenshrined(Integer
									.parseInt(attributeValue));
						}
					}
					// Leaves the parser past the post's closing tag, so the post carries its
					// comments when added.
					parseCommentsInfo(item, parser);
					info.add(item);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("forumposts")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
	}

	/**
	 * Adds each forumcomment of one post to info and returns at the post's closing tag; a post
	 * with no comments returns on its own closing tag. Other child elements are skipped.
	 */
	private void parseCommentsInfo(ForumPostInfo info, XmlPullParser parser)
			throws Exception {
		boolean done = false;
		while (!done) {
			parser.next();
			String name = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("forumcomment")) {
					int count = parser.getAttributeCount();
					ForumCommentInfo item = new ForumCommentInfo();
					for (int i = 0; i < count; i++) {
						String attributeName = parser.getAttributeName(i);
						String attributeValue = parser
								.getAttributeValue(i);
						if (attributeName.equalsIgnoreCase("postid")) {
							item.setPostid(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("threadid")) {
							item.setThreadid(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("contents")) {
							item.setContents(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("attachmentids")) {
							item.setAttachmentids(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("client")) {
							item.setClient(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("mintime")) {
							item.setMinTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("maxtime")) {
							item.setMaxtime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("isdel")) {
							item.setIsdel(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("userid")) {
							item.setUserid(Integer.parseInt(attributeValue));
						}
						// createdate is stored through setCreatetime.
						if (attributeName.equalsIgnoreCase("createdate")) {
							item.setCreatetime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("updatetime")) {
							item.setUpdatetime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("commentid")) {
							item.setCommentid(Integer
									.parseInt(attributeValue));
						}
					}
					// The comment is added once its attributes are read; its own closing tag falls
					// through the loop.
					info.addComment(item);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("forumpost")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
	}
}
