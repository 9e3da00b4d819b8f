/*
 * Turns a reply holding forumposts elements into a CorpBaoXiuPostPacket, with one ForumPostsInfo
 * per element. Each ForumPostsInfo carries that element's time range, its thread id, and its posts
 * with their comments. parseIQ, parsePostsInfo and parseCommentsInfo share one parser cursor: at
 * each forumpost start tag control passes down to parseCommentsInfo, which returns past that
 * post's closing tag, and parsePostsInfo returns past the closing forumposts tag. Values come only
 * from attributes, and numeric ones pass through Integer.parseInt, so a non-numeric value ends the
 * whole parse with a NumberFormatException.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpBaoXiuPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpBaoXiuPostIQProvider implements IQProvider {

	/**
	 * A fresh ForumPostsInfo is made on every event, not only at forumposts, so each forumposts
	 * element gets its own object and the others are dropped. Returns at the closing query tag or
	 * at the end of input, with one item for each forumposts element met before then, possibly
	 * none.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpBaoXiuPostPacket corpBaoXiuPostPacket = new CorpBaoXiuPostPacket();
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();

			ForumPostsInfo formPostsInfo = new ForumPostsInfo();

			if (eventType == parser.START_TAG && tagName.equalsIgnoreCase("forumposts")) {

				// 解析返回参数
				int j = parser.getAttributeCount();
				// Only maxtime, mintime and threadid are read, matched ignoring case; threadid="7"
				// gives 7, and a value that is not an int throws.
				for (int i = 0; i < j; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("maxtime")) {
						formPostsInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("mintime")) {
						formPostsInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("threadid")) {
						formPostsInfo.setThreadId(Integer.parseInt(value));
					}
				}
				
				// The forumposts attributes must be read before this call, because parsePostsInfo
				// moves the cursor off this start tag.
				parsePostsInfo(formPostsInfo, parser);
				corpBaoXiuPostPacket.addItem(formPostsInfo);
			} else if (eventType == parser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == parser.END_DOCUMENT) {
				break;
			}
		}
		return corpBaoXiuPostPacket;
	}

	/**
	 * Exits at the closing forumposts tag or at the end of the document. Posts here also carry
	 * avatar, username and sex, which the hot and new thread parser does not read.
	 */
	private void parsePostsInfo(ForumPostsInfo formPostsInfo, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();

			ForumPostInfo forumPostInfo = null;

			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumpost")) {
				int count = parser.getAttributeCount();
				forumPostInfo = new ForumPostInfo();

				// Every name is tested on its own, so unknown attributes are ignored and a missing
				// one leaves that field unset. client, isdel, userid, globalno and sex must be int
				// text.
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("postid")) {
						forumPostInfo.setPostId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("threadid")) {
						forumPostInfo.setThreadId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("contents")) {
						forumPostInfo.setContents(value);
					}
					if (name.equalsIgnoreCase("attachmentids")) {
						forumPostInfo.setAttachmentids(value);
					}
					if (name.equalsIgnoreCase("client")) {
						forumPostInfo.setClient(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("mintime")) {
						forumPostInfo.setMintime(value);
					}
					if (name.equalsIgnoreCase("maxtime")) {
						forumPostInfo.setMaxtime(value);
					}
					if (name.equalsIgnoreCase("isdel")) {
						forumPostInfo.setIsdel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("userid")) {
						forumPostInfo.setUserid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("createdate")) {
						forumPostInfo.setCreatedate(value);
					}
					if (name.equalsIgnoreCase("updatetime")) {
						forumPostInfo.setUpdatetime(value);
					}
					if (name.equalsIgnoreCase("globalno")) {
						forumPostInfo.setGlobalno(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("avatar")) {
						forumPostInfo.setAvatar(value);
					}
					if (name.equalsIgnoreCase("username")) {
						forumPostInfo.setUserName(value);
					}
					if (name.equalsIgnoreCase("sex")) {
						forumPostInfo.setSex(Integer.parseInt(value));
					}
				}
				// Returns just past this post's closing tag, so this loop needs no forumpost end
				// check of its own and next meets another post or the closing forumposts tag.
				parseCommentsInfo(forumPostInfo, parser);
				formPostsInfo.add(forumPostInfo);

			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumposts")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}

	/**
	 * Exits at the closing forumpost tag or at the end of the document.
	 */
	private void parseCommentsInfo(ForumPostInfo forumPostinfo, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();

			ForumCommentInfo forumCommentInfo = null;

			// Children of a comment are not read. The comment is added as soon as its start tag is
			// read, and its end tag and any text match no branch and are skipped.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumcomment")) {
				int count = parser.getAttributeCount();
				forumCommentInfo = new ForumCommentInfo();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("postid")) {
						forumCommentInfo.setPostid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("threadid")) {
						forumCommentInfo.setThreadid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("contents")) {
						forumCommentInfo.setContents(value);
					}
					if (name.equalsIgnoreCase("attachmentids")) {
						forumCommentInfo.setAttachmentids(value);
					}
					if (name.equalsIgnoreCase("client")) {
						forumCommentInfo.setClient(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("mintime")) {
						forumCommentInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("maxtime")) {
						forumCommentInfo.setMaxtime(value);
					}
					if (name.equalsIgnoreCase("isdel")) {
						forumCommentInfo.setIsdel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("userid")) {
						forumCommentInfo.setUserid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("createdate")) {
						forumCommentInfo.setCreatetime(value);
					}
					if (name.equalsIgnoreCase("updatetime")) {
						forumCommentInfo.setUpdatetime(value);
					}
					if (name.equalsIgnoreCase("commentid")) {
						forumCommentInfo.setCommentid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("username")) {
						forumCommentInfo.setUserName(value);
					}
					if (name.equalsIgnoreCase("avatar")) {
						forumCommentInfo.setAvatar(value);
					}
					if (name.equalsIgnoreCase("sex")) {
						forumCommentInfo.setSex(Integer.parseInt(value));
					}
				}
				forumPostinfo.addComment(forumCommentInfo);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumpost")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}
}
