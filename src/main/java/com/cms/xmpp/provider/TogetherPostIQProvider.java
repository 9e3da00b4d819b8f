/*
 * Parses an XMPP IQ reply listing the posts of a thread into a TogetherPostPacket: each
 * <forumposts> block becomes one ForumPostsInfo item holding its posts, and each post holds its
 * <forumcomment> entries. parseIQ reads the block attributes, parsePostsInfo the posts and
 * parseCommentsInfo the comments, and all of them advance one shared XmlPullParser, so each helper
 * returns just past the element it consumed. After each helper returns, its caller checks
 * getEventType() for END_DOCUMENT, so a truncated reply ends the loops instead of reading further.
 * Numeric attributes go through Integer.parseInt and throw NumberFormatException out of parseIQ on
 * bad input.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TogetherPostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 协作子帖列表 IQProvider
 * @des 帖子 自定义对象 分装
 * @see {@link TogetherPostPacket}
 * @see {@link ForumPostsInfo}
 * @see {@link ForumPostInfo}
 * @see {@link ForumCommentInfo}
 */
public class TogetherPostIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TogetherPostPacket togetherPostPacket = new TogetherPostPacket();
		while (true) {
			int eventType = parser.next();
			String curName = parser.getName();
			// A fresh ForumPostsInfo is made on every event but kept only when a <forumposts>
			// start tag fills it, so several blocks give several independent items.
			ForumPostsInfo forumPostsInfo = new ForumPostsInfo();
			if (eventType == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("forumposts")) {
				int count = parser.getAttributeCount();
				// maxtime and mintime are kept as raw strings and only threadid is parsed as a
				// number, e.g. threadid="7" sets 7.
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("maxtime")) {
						forumPostsInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("mintime")) {
						forumPostsInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("threadid")) {
						forumPostsInfo.setThreadId(Integer.parseInt(value));
					}
				}
				parsePostsInfo(forumPostsInfo, parser);
				togetherPostPacket.addItem(forumPostsInfo);
				// parsePostsInfo may have stopped at END_DOCUMENT rather than </forumposts>;
				// breaking here keeps the loop from calling next() past the end.
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		// Returned on all three exits with every block completed so far; an empty reply gives a
		// packet with no items.
		return togetherPostPacket;
	}

	/**
	 * Stops at </forumposts> or at the end of the document. Each post's comments are read by
	 * parseCommentsInfo, which also consumes that post's end tag.
	 */
	private void parsePostsInfo(ForumPostsInfo forumPostsInfo,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String curName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("forumpost")) {
				int count = parser.getAttributeCount();
				ForumPostInfo forumPostInfo = new ForumPostInfo();
				// Each attribute is checked against every name, so unknown names are ignored and a
				// repeated one overwrites the earlier value; username, avatar and sex are read
				// here but not in TogetherHotNewSubjectIQProvider.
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
					if (name.equalsIgnoreCase("username")) {
						forumPostInfo.setUserName(value);
					}
					if (name.equalsIgnoreCase("avatar")) {
						forumPostInfo.setAvatar(value);
					}
					if (name.equalsIgnoreCase("sex")) {
						forumPostInfo.setSex(Integer.parseInt(value));
					}
				}
				// Must run before this loop calls next() again: it consumes the post's
				// </forumpost>, so nested comments are never taken for posts.
				parseCommentsInfo(forumPostInfo, parser);
				forumPostsInfo.add(forumPostInfo);
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("forumposts")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}

	/**
	 * Stops at </forumpost> or at the end of the document, so every forumcomment nested in the post
	 * is collected. A comment with no attributes still adds an empty ForumCommentInfo.
	 */
	private void parseCommentsInfo(ForumPostInfo forumPostInfo,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String curName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("forumcomment")) {
				int count = parser.getAttributeCount();
				ForumCommentInfo forumCommentInfo = new ForumCommentInfo();
				// username, avatar and sex are set on the comment the same way as on the post, and
				// createdate is stored through setCreatetime.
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
				forumPostInfo.addComment(forumCommentInfo);
			} else if (eventType == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("forumpost")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}

}
