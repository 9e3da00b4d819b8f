/*
 * Turns one query reply into a CorpBaoXiuHotNewSubjectPacket holding a single
 * ForumHotNewSubjectsInfo, which gathers two lists of threads: those inside a threads element and
 * those inside a hots element. parseIQ walks the pull parser's events and hands each section to
 * its own reader. Those readers pass the same parser down to parsePostsInfo and then to
 * parseCommentsInfo, so every method moves one shared cursor and returns just after the closing
 * tag it waits for. Threads, posts and comments are built from attributes only, and text content
 * is skipped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpBaoXiuHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Has no fields, so each parseIQ call builds its own objects and keeps nothing from earlier calls.
 */
public class CorpBaoXiuHotNewSubjectIQProvider implements IQProvider {

	/**
	 * The threads and hots sections both fill the same forumHotNewSubjectsInfo, in whichever order
	 * they arrive. The packet receives that one object only at the closing query tag, so a reply
	 * containing both sections still gives exactly one item.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpBaoXiuHotNewSubjectPacket corpBaoXiuSubjectPacket = new CorpBaoXiuHotNewSubjectPacket();
		ForumHotNewSubjectsInfo forumHotNewSubjectsInfo = new ForumHotNewSubjectsInfo();

		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			// getName() returns null for text events, so every test checks the event type first
			// and lets && stop before equalsIgnoreCase could be called on null.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("threads")) {
				parseNewSubjectInfo(forumHotNewSubjectsInfo, parser);
			} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("hots")) {
				parseHotSubectInfo(forumHotNewSubjectsInfo, parser);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				corpBaoXiuSubjectPacket.addItem(forumHotNewSubjectsInfo);
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return corpBaoXiuSubjectPacket;
	}

	/**
	 * Reads each thread element into the new-subject list, building each one from its attributes
	 * and then from its nested posts. Stops at the closing threads tag or at a closing query tag.
	 */
	private void parseNewSubjectInfo(ForumHotNewSubjectsInfo forumHotNewSubjectsInfo, XmlPullParser parser)
			throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();

			ForumHotNewSubjectInfo forumHotNewSubjectInfo = null;
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("thread")) {
				int count = parser.getAttributeCount();
				forumHotNewSubjectInfo = new ForumHotNewSubjectInfo();
				// Each attribute name is tested in its own if, so attribute order does not matter
				// and unknown names are ignored. Matching ignores case, so THREADID and threadid
				// both fill the thread id. An absent attribute leaves its field as the new object
				// set it.
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("threadid")) {
						// Numeric attributes go through Integer.parseInt: threadid="12" gives 12,
						// while "abc" or "3000000000" (above the int limit of 2147483647) throws
						// NumberFormatException, which escapes parseIQ so no packet is returned
						// for the reply.
						forumHotNewSubjectInfo.setTheradId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("forumid")) {
						forumHotNewSubjectInfo.setForumId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("title")) {
						forumHotNewSubjectInfo.setTitle(value);
					}
					if (name.equalsIgnoreCase("contents")) {
						forumHotNewSubjectInfo.setContent(value);
					}
					if (name.equalsIgnoreCase("attachmentids")) {
						forumHotNewSubjectInfo.setAttachmentids(value);
					}
					if (name.equalsIgnoreCase("isdel")) {
						forumHotNewSubjectInfo.setIsDel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("userid")) {
						forumHotNewSubjectInfo.setUserId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("createdate")) {
						forumHotNewSubjectInfo.setCreateDate(value);
					}
					if (name.equalsIgnoreCase("istop")) {
						forumHotNewSubjectInfo.setIsTop(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("looknum")) {
						forumHotNewSubjectInfo.setLookNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("postnum")) {
						forumHotNewSubjectInfo.setPostNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("lastpostman")) {
						forumHotNewSubjectInfo.setLastPostMan(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("updatetime")) {
						forumHotNewSubjectInfo.setUpdateTime(value);
					}
					if (name.equalsIgnoreCase("mintime")) {
						forumHotNewSubjectInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("maxtime")) {
						forumHotNewSubjectInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("forumname")) {
						forumHotNewSubjectInfo.setForumName(value);
					}
					if (name.equalsIgnoreCase("forummoderators")) {
						forumHotNewSubjectInfo.setForumModerators(value);
					}
				}
				// The attributes must be read before this call, because parsePostsInfo moves the
				// parser off this start tag and the attribute methods then no longer describe the
				// thread. The call returns once the thread's closing tag has been consumed, so the
				// thread is added with all its posts.
				parsePostsInfo(forumHotNewSubjectInfo, parser);
				forumHotNewSubjectsInfo.addNewSubjectInfo(forumHotNewSubjectInfo);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("threads")) {
				break;
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			}
		}
	}

	/**
	 * Uses the same attribute mapping as parseNewSubjectInfo, but adds threads to the hot list and
	 * stops at the closing hots tag. A change to the set of thread attributes read has to be made
	 * in both methods to keep the two lists alike.
	 */
	private void parseHotSubectInfo(ForumHotNewSubjectsInfo forumHotNewSubjectsInfo, XmlPullParser parser)
			throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			ForumHotNewSubjectInfo forumHotNewSubjectInfo = null;
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("thread")) {
				int count = parser.getAttributeCount();
				forumHotNewSubjectInfo = new ForumHotNewSubjectInfo();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("threadid")) {
						forumHotNewSubjectInfo.setTheradId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("forumid")) {
						forumHotNewSubjectInfo.setForumId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("title")) {
						forumHotNewSubjectInfo.setTitle(value);
					}
					if (name.equalsIgnoreCase("contents")) {
						forumHotNewSubjectInfo.setContent(value);
					}
					if (name.equalsIgnoreCase("attachmentids")) {
						forumHotNewSubjectInfo.setAttachmentids(value);
					}
					if (name.equalsIgnoreCase("isdel")) {
						forumHotNewSubjectInfo.setIsDel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("userid")) {
						forumHotNewSubjectInfo.setUserId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("createdate")) {
						forumHotNewSubjectInfo.setCreateDate(value);
					}
					if (name.equalsIgnoreCase("istop")) {
						forumHotNewSubjectInfo.setIsTop(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("looknum")) {
						forumHotNewSubjectInfo.setLookNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("postnum")) {
						forumHotNewSubjectInfo.setPostNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("lastpostman")) {
						forumHotNewSubjectInfo.setLastPostMan(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("updatetime")) {
						forumHotNewSubjectInfo.setUpdateTime(value);
					}
					if (name.equalsIgnoreCase("mintime")) {
						forumHotNewSubjectInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("maxtime")) {
						forumHotNewSubjectInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("forumname")) {
						forumHotNewSubjectInfo.setForumName(value);
					}
					if (name.equalsIgnoreCase("forummoderators")) {
						forumHotNewSubjectInfo.setForumModerators(value);
					}
				}
				parsePostsInfo(forumHotNewSubjectInfo, parser);
				forumHotNewSubjectsInfo.addHotSubjectInfo(forumHotNewSubjectInfo);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("hots")) {
				break;
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			}
		}
	}

	/**
	 * Collects the forumpost elements inside one thread, in document order. parseCommentsInfo
	 * consumes each post up to and including its closing forumpost tag, so the next tag this loop
	 * acts on is either another post or the closing thread tag, where it stops. An empty thread
	 * such as <thread .../> stops at once and adds no post.
	 */
	private void parsePostsInfo(ForumHotNewSubjectInfo forumHotNewSubjectInfo, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			ForumPostInfo forumPostInfo = null;
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumpost")) {
				int count = parser.getAttributeCount();
				forumPostInfo = new ForumPostInfo();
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
				// Comments are attached before the post is added, and the parser is left just past
				// this post's closing tag.
				parseCommentsInfo(forumPostInfo, parser);
				forumHotNewSubjectInfo.addPostInfo(forumPostInfo);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumpost")) {
				break;
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("thread")) {
				break;
			}
		}
	}

	/**
	 * Children of a forumcomment are not read. Each comment is built from its attributes and added
	 * at its start tag, and its end tag and any text match no branch.
	 */
	private void parseCommentsInfo(ForumPostInfo forumPostInfo, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			ForumCommentInfo forumCommentInfo = null;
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
				}
				// The comment is added right at its start tag, so a comment with text or child
				// elements still yields one entry, with that content skipped.
				forumPostInfo.addComment(forumCommentInfo);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumpost")) {
				break;
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("thread")) {
				break;
			}
		}
	}
}
