/*
 * Turns a forum IQ reply into a ForumHotNewSubjectPacket holding one ForumHotNewSubjectsInfo. That
 * object collects two lists of threads: those under a threads element and those under a hots
 * element. parseIQ hands each section to its own loop, which reads each thread element's
 * attributes and then calls parsePostsInfo, which calls parseCommentsInfo for each forumpost. All
 * four methods advance one shared parser, so each nested loop must consume its own closing tag
 * before returning, because the caller resumes wherever the parser was left.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ForumHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ForumHotNewSubjectIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ForumHotNewSubjectPacket item = new ForumHotNewSubjectPacket();
		// One info object collects both sections, so a reply with both threads and hots fills two
		// lists of the same object. It is given to the packet only at the closing query tag; if
		// the document ends first, the packet is returned with nothing added.
		ForumHotNewSubjectsInfo info = new ForumHotNewSubjectsInfo();
		boolean done = false;
		while (!done) {
			parser.next();
			// getName is null for text events, so name is compared only after the event type is
			// known to be a start or end tag; the && order in the end-tag checks keeps that true.
			String name = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Tag names match ignoring case, so "Threads" also starts a section; other start
				// tags, query included, are skipped.
				if (name.equalsIgnoreCase("threads")) {
					parseNewSubjectInfo(info, parser);
				} else if(name.equalsIgnoreCase("hots")) {
					parseHotSubectInfo(info, parser);	
				} 
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query")) {
				done = true;
				item.addItem(info);
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return item;
	}

	/**
	 * Reads one threads section into the new-subject list of info and returns at the closing
	 * threads tag, or at a closing query tag.
	 */
	private void parseNewSubjectInfo(ForumHotNewSubjectsInfo info,
			XmlPullParser parser) throws Exception {
		boolean done = false;
		while (!done) {
			parser.next();
			String name = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Only thread start tags create an item; other start tags in the section fall
				// through, and the closing thread tag is never seen here because parsePostsInfo
				// consumes it.
				if (name.equalsIgnoreCase("thread")) {
					int count = parser.getAttributeCount();
					ForumHotNewSubjectInfo item = new ForumHotNewSubjectInfo();
					// Attribute names match ignoring case and unknown names are ignored. Numeric
					// ones go through Integer.parseInt, so threadid="abc" or an empty value throws
					// NumberFormatException out of parseIQ. For thread threadid="12" title="Hi",
					// the item gets id 12 and title "Hi", and its other setters are not called.
					for (int i = 0; i < count; i++) {
						String attributeName = parser.getAttributeName(i);
						String attributeValue = parser
								.getAttributeValue(i);
						if (attributeName.equalsIgnoreCase("threadid")) {
							item.setTheradId(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("forumid")) {
							item.setForumId(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("title")) {
							item.setTitle(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("contents")) {
							item.setContent(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("attachmentids")) {
							item.setAttachmentids(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("isdel")) {
							item.setIsDel(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("userid")) {
							item.setUserId(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("createdate")) {
							item.setCreateDate(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("istop")) {
							item.setIsTop(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("looknum")) {
							item.setLookNum(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("postnum")) {
							item.setPostNum(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("lastpostman")) {
							item.setLastPostMan(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("updatetime")) {
							item.setUpdateTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("mintime")) {
							item.setMinTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("maxtime")) {
							item.setMaxTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("forumname")) {
							item.setForumName(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("forummoderators")) {
							item.setForumModerators(attributeValue);
						}
					}
					// Must come after the attribute loop, since it moves the parser on. It returns
					// after the closing thread tag, so a self-closing thread element yields an
					// item with no posts.
					parsePostsInfo(item, parser);
					info.addNewSubjectInfo(item);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("threads")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query")) {
				done = true;
			}
		}
	}

	/**
	 * Same reading as parseNewSubjectInfo, but items go to addHotSubjectInfo, and the loop ends at
	 * the closing hots tag or a closing query tag.
	 */
	private void parseHotSubectInfo(ForumHotNewSubjectsInfo info, XmlPullParser parser)
			throws Exception {
		boolean done = false;
		while (!done) {
			parser.next();
			String name = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("thread")) {
					int count = parser.getAttributeCount();
					ForumHotNewSubjectInfo item = new ForumHotNewSubjectInfo();
					for (int i = 0; i < count; i++) {
						String attributeName = parser.getAttributeName(i);
						String attributeValue = parser
								.getAttributeValue(i);
						if (attributeName.equalsIgnoreCase("threadid")) {
							item.setTheradId(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("forumid")) {
							item.setForumId(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("title")) {
							item.setTitle(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("contents")) {
							item.setContent(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("attachmentids")) {
							item.setAttachmentids(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("isdel")) {
							item.setIsDel(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("userid")) {
							item.setUserId(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("createdate")) {
							item.setCreateDate(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("istop")) {
							item.setIsTop(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("looknum")) {
							item.setLookNum(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("postnum")) {
							item.setPostNum(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("lastpostman")) {
							item.setLastPostMan(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("updatetime")) {
							item.setUpdateTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("mintime")) {
							item.setMinTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("maxtime")) {
							item.setMaxTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("forumname")) {
							item.setForumName(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("forummoderators")) {
							item.setForumModerators(attributeValue);
						}
					}
					// Leaves the parser past this thread's closing tag before the item joins the
					// hot list.
					parsePostsInfo(item, parser);
					info.addHotSubjectInfo(item);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("hots")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query")) {
				done = true;
			}
		}
	}

	/**
	 * Reads the forumpost children of one thread into info. parseCommentsInfo consumes each post's
	 * closing tag, so this loop normally ends at the closing thread tag, or at a closing forumpost
	 * tag that was left for it.
	 */
	private void parsePostsInfo(ForumHotNewSubjectInfo info, XmlPullParser parser)
			throws Exception {
		boolean done = false;
		while (!done) {
			parser.next();
			String name = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("forumpost")) {
					int count = parser.getAttributeCount();
					ForumPostInfo item = new ForumPostInfo();
					// Only the names tested below are read; client, globalno and the ids are
					// parsed as ints, while the time fields stay strings.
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
					}
					// Runs before addPostInfo so the post is added with its comments attached; it
					// returns just past this post's closing tag.
					parseCommentsInfo(item, parser);
					info.addPostInfo(item);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("forumpost")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("thread")) {
				done = true;
			}
		}
	}

	/**
	 * Collects the forumcomment elements of one post into info. It stops at the closing forumpost
	 * tag or a closing thread tag; a post with no comments ends at its own closing tag at once.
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
					// The createdate attribute is stored through setCreatetime. Any int field that
					// fails Integer.parseInt aborts the whole parse.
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
					// Each comment is added once its start tag is read; the comment's closing tag
					// and any content fall through the loop.
					info.addComment(item);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("forumpost")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("thread")) {
				done = true;
			}
		}
	}
}
