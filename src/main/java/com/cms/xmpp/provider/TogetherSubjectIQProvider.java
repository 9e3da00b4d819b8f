/*
 * Builds a TogetherSubjectPacket from an IQ payload of forum threads by walking the pull parser
 * forward through four nested levels: forumthreads groups, forumthread entries, forumpost entries
 * and forumcomment entries. Each level has its own method. That method reads the current element's
 * attributes into a model object, passes the same parser to the method for the next level down,
 * and then attaches the filled object to its parent. All methods share one parser cursor, so each
 * child method returns only after it has consumed the closing tag that its caller would otherwise
 * be looking for. Parsing ends at the closing query tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TogetherSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TogetherSubjectIQProvider implements IQProvider {

	/**
	 * Scans events until the closing query tag or the end of the document. Each forumthreads start
	 * tag becomes one ForumSubjectsInfo in the packet, in document order, and any other element at
	 * this level is skipped.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int eventType;
		String tagName;
		TogetherSubjectPacket togetherSubjectPacket = new TogetherSubjectPacket();
		ForumSubjectsInfo forumSubjectsInfo;
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			// A fresh container is made on every event, so each forumthreads element fills its own
			// object; objects made for other events are simply dropped.
			forumSubjectsInfo = new ForumSubjectsInfo();
			// The event-type test comes first, so text and end-of-document events, where getName
			// returns null, never reach equalsIgnoreCase.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumthreads")) {
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					// Attribute names match case-insensitively, and an absent attribute leaves the
					// model's default. A non-numeric value for a numeric field makes
					// Integer.parseInt throw NumberFormatException, which aborts the whole parse;
					// the same holds at every level below.
					if (name.equalsIgnoreCase("maxtime")) {
						forumSubjectsInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("mintime")) {
						forumSubjectsInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("forumid")) {
						forumSubjectsInfo.setForumId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("threadid")) {
						forumSubjectsInfo.setThreadid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("isDetail")) {
						forumSubjectsInfo.setIsDetail(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("isadmin")) {
						forumSubjectsInfo.setIsadmin(Integer.parseInt(value));
					}
				}
				// parseSubectInfo advances the shared parser through the whole group, up to and
				// including its forumthreads end tag, so the next event read here already lies
				// after this group.
				parseSubectInfo(forumSubjectsInfo, parser);
				togetherSubjectPacket.addItem(forumSubjectsInfo);
			}
			else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) || (eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
		}
		return togetherSubjectPacket;
	}
	
	/**
	 * Collects the forumthread children of one forumthreads element and stops at that element's
	 * end tag. parsePostsInfo leaves the parser just past each thread's end tag, so this loop only
	 * meets further thread start tags or the group's end tag.
	 */
	private void parseSubectInfo(ForumSubjectsInfo forumSubjectsInfo, XmlPullParser parser) throws Exception {
		int eventType;
		String tagName;
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumthread")) {
				int count = parser.getAttributeCount();
				ForumSubjectInfo forumSubjectInfo = new ForumSubjectInfo();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("threadid")) {
						forumSubjectInfo.setTheradId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("forumid")) {
						forumSubjectInfo.setForumId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("title")) {
						forumSubjectInfo.setTitle(value);
					}
					if (name.equalsIgnoreCase("contents")) {
						forumSubjectInfo.setContent(value);
					}
					if (name.equalsIgnoreCase("attachmentids")) {
						forumSubjectInfo.setAttachmentids(value);
					}
					if (name.equalsIgnoreCase("isdel")) {
						forumSubjectInfo.setIsDel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("userid")) {
						forumSubjectInfo.setUserId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("createdate")) {
						forumSubjectInfo.setCreateDate(value);
					}
					if (name.equalsIgnoreCase("istop")) {
						forumSubjectInfo.setIsTop(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("looknum")) {
						forumSubjectInfo.setLookNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("postnum")) {
						forumSubjectInfo.setPostNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("lastpostman")) {
						forumSubjectInfo.setLastPostMan(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("updatetime")) {
						forumSubjectInfo.setUpdateTime(value);
					}
					if (name.equalsIgnoreCase("mintime")) {
						forumSubjectInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("maxtime")) {
						forumSubjectInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("forumname")) {
						forumSubjectInfo.setForumName(value);
					}
					if (name.equalsIgnoreCase("forummoderators")) {
						forumSubjectInfo.setForumModerators(value);
					}
					if (name.equalsIgnoreCase("username")) {
						forumSubjectInfo.setUserName(value);
					}
					if (name.equalsIgnoreCase("avatar")) {
						forumSubjectInfo.setAvator(value);
					}
					if (name.equalsIgnoreCase("sex")) {
						forumSubjectInfo.setSex(Integer.parseInt(value));
					}
				}
				// Reads the thread's posts and consumes this forumthread's end tag, so the thread
				// joins its group only once its posts are filled.
				parsePostsInfo(forumSubjectInfo, parser);
				forumSubjectsInfo.addSubjectInfo(forumSubjectInfo);
			}
			else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumthreads"))) {
				break;
			}
		}
	}
	
	/**
	 * Gathers the forumpost children of one thread. parseCommentsInfo consumes each post's end
	 * tag, so this loop moves on to the next post and stops at the forumthread end tag. A thread
	 * with no posts reaches that end tag at once and adds nothing.
	 */
	private void parsePostsInfo(ForumSubjectInfo forumSubjectInfo, XmlPullParser parser) throws Exception {
		int eventType;
		String tagName;
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumpost")) {
				int count = parser.getAttributeCount();
				ForumPostInfo forumPostInfo = new ForumPostInfo();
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
				}
				parseCommentsInfo(forumPostInfo, parser);
				forumSubjectInfo.addPostInfo(forumPostInfo);
			}
			else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumpost")) || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumthread"))) {
				break;
			}
		}
	}
	
	/**
	 * Adds one ForumCommentInfo per forumcomment start tag; forumcomment end tags and other events
	 * match neither branch and are skipped. It returns at the first forumpost end tag, which
	 * closes the post being read, or at a forumthread end tag; either way the caller resumes just
	 * after that tag.
	 */
	private void parseCommentsInfo(ForumPostInfo forumPostInfo, XmlPullParser parser) throws Exception {
		int eventType;
		String tagName;
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumcomment")) {
				int count = parser.getAttributeCount();
				ForumCommentInfo forumCommentInfo = new ForumCommentInfo();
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
						// Comments store the createdate attribute through setCreatetime, while
						// threads and posts use their own createdate setters.
						forumCommentInfo.setCreatetime(value);
					}
					if (name.equalsIgnoreCase("updatetime")) {
						forumCommentInfo.setUpdatetime(value);
					}
					if (name.equalsIgnoreCase("commentid")) {
						forumCommentInfo.setCommentid(Integer.parseInt(value));
					}
				}
				// A forumcomment with no attributes still yields an object, left with default
				// fields.
				forumPostInfo.addComment(forumCommentInfo);
			}
			else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumpost")) || (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumthread"))) {
				break;
			}
		}
	}
}
