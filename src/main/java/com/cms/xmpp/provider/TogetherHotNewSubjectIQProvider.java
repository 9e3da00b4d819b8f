/*
 * Parses an XMPP IQ reply holding two lists of forum threads, one under <threads> and one under
 * <hots>, into a single ForumHotNewSubjectsInfo wrapped in a TogetherHotNewSubjectPacket. parseIQ
 * sends each list to its own loop. Each loop hands every <thread> to parsePostsInfo, which hands
 * every <forumpost> to parseCommentsInfo, and all of them advance the same XmlPullParser. A helper
 * returns only after consuming the end tag it waits for, so the caller resumes just past the
 * element it delegated. Attributes are matched by name ignoring case, unknown ones are skipped,
 * and numeric ones go through Integer.parseInt, so a non-numeric value throws
 * NumberFormatException out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TogetherHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 发现---协作 热门、最新 IQProvider
 */
public class TogetherHotNewSubjectIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TogetherHotNewSubjectPacket togetherHotNewSubjectPacket = new TogetherHotNewSubjectPacket();
		// One aggregate collects both lists and is added to the packet only when </query> is
		// reached, so a reply that runs to END_DOCUMENT first returns a packet with no items.
		ForumHotNewSubjectsInfo forumHotNewSubjectsInfo = new ForumHotNewSubjectsInfo();
		
		// The <threads> and <hots> blocks may come in either order and either may be absent; a
		// repeated block is passed to the same aggregate again.
		while (true) {
			int eventTpe = parser.next();
			// getName() is null for text events, so every branch tests the event type first and
			// the && short-circuits before equalsIgnoreCase sees a null name.
			String curName = parser.getName();
			if (eventTpe == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("threads")) {
				parseNewSubjectInfo(forumHotNewSubjectsInfo, parser);
			} else if (eventTpe == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("hots")) {
				parseHotSubectInfo(forumHotNewSubjectsInfo, parser);
			} else if (eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("query")) {
				togetherHotNewSubjectPacket.addItem(forumHotNewSubjectsInfo);
				return togetherHotNewSubjectPacket;
			} else if (eventTpe == XmlPullParser.END_DOCUMENT) {
				return togetherHotNewSubjectPacket;
			}
		}
	}

	/**
	 * Fills the list behind addNewSubjectInfo: every <thread> start tag becomes one
	 * ForumHotNewSubjectInfo, added after its posts are read; the loop stops at </threads>, or at
	 * </query> if the block is left open.
	 */
	private void parseNewSubjectInfo(
			ForumHotNewSubjectsInfo forumHotNewSubjectsInfo, XmlPullParser parser)
			throws Exception {
		while (true) {
			int eventTpe = parser.next();
			String curName = parser.getName();
			if (eventTpe == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("thread")) {
				int count = parser.getAttributeCount();
				ForumHotNewSubjectInfo forumHotNewSubjectInfo = new ForumHotNewSubjectInfo();
				// Every attribute is tested against every name below with no else, so at most one
				// setter fires per attribute and a repeated attribute overwrites the earlier
				// value; for example threadid="42" calls setTheradId(42), while threadid="abc"
				// throws NumberFormatException.
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("threadid")) {
						forumHotNewSubjectInfo.setTheradId(Integer
								.parseInt(value));
					}
					if (name.equalsIgnoreCase("forumid")) {
						forumHotNewSubjectInfo.setForumId(Integer
								.parseInt(value));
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
					if(name.equalsIgnoreCase("forummoderators")){
					    forumHotNewSubjectInfo.setForumModerators(value);
					}
				}
				// Must run before the thread is added and before this loop calls next() again:
				// parsePostsInfo consumes events up to this thread's </thread>, so nested
				// forumpost and forumcomment tags never reach this loop.
				parsePostsInfo(forumHotNewSubjectInfo, parser);
				forumHotNewSubjectsInfo.addNewSubjectInfo(forumHotNewSubjectInfo);
			} else if (eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("threads")) {
				break;
			} else if(eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("query")) {
				break;
			}
		}
	}

	/**
	 * Uses the same attribute mapping as parseNewSubjectInfo, but reads the <hots> block and adds
	 * each thread through addHotSubjectInfo, stopping at </hots> or </query>; a change to thread
	 * attributes has to be made in both methods.
	 */
	private void parseHotSubectInfo(
			ForumHotNewSubjectsInfo forumHotNewSubjectsInfo,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventTpe = parser.next();
			String curName = parser.getName();
			if (eventTpe == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("thread")) {
				int count = parser.getAttributeCount();
				ForumHotNewSubjectInfo forumHotNewSubjectInfo = new ForumHotNewSubjectInfo();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("threadid")) {
						forumHotNewSubjectInfo.setTheradId(Integer
								.parseInt(value));
					}
					if (name.equalsIgnoreCase("forumid")) {
						forumHotNewSubjectInfo.setForumId(Integer
								.parseInt(value));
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
					if(name.equalsIgnoreCase("forummoderators")){
					    forumHotNewSubjectInfo.setForumModerators(value);
					}
				}
				// Consumes up to this thread's </thread> before the thread is added to the hot
				// list.
				parsePostsInfo(forumHotNewSubjectInfo, parser);
				forumHotNewSubjectsInfo.addHotSubjectInfo(forumHotNewSubjectInfo);
			} else if (eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("hots")) {
				break;
			} else if(eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("query")) {
				break;
			}
		}
	}

	/**
	 * Reads every <forumpost> of one thread until </thread>; the </forumpost> branch ends it only
	 * when a post end tag reaches this loop. Example: <thread><forumpost/><forumpost/></thread>
	 * gives two posts, because each empty post yields START then END, parseCommentsInfo takes the
	 * END, and this loop then meets the next post and finally </thread>.
	 */
	private void parsePostsInfo(ForumHotNewSubjectInfo forumHotNewSubjectInfo,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventTpe = parser.next();
			String curName = parser.getName();
			if (eventTpe == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("forumpost")) {
				int count = parser.getAttributeCount();
				ForumPostInfo forumPostInfo = new ForumPostInfo();
				// Unlike TogetherPostIQProvider, this parser does not read username, avatar or
				// sex, so it leaves those post fields unset.
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("postid")) {
						forumPostInfo.setPostId(Integer
								.parseInt(value));
					}
					if (name.equalsIgnoreCase("threadid")) {
						forumPostInfo.setThreadId(Integer
								.parseInt(value));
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
				// Reads this post's comments and consumes its </forumpost> before the post is
				// added to the thread.
				parseCommentsInfo(forumPostInfo, parser);
				forumHotNewSubjectInfo.addPostInfo(forumPostInfo);
			} else if (eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("forumpost")) {
				break;
			} else if (eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("thread")) {
				break;
			}
		}
	}

	/**
	 * Adds each <forumcomment> to the post until </forumpost>, or until </thread> if the post is
	 * left open; comments have no nested elements, so their end tags pass through the loop
	 * unmatched.
	 */
	private void parseCommentsInfo(ForumPostInfo forumPostInfo,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventTpe = parser.next();
			String curName = parser.getName();
			if (eventTpe == XmlPullParser.START_TAG
					&& curName.equalsIgnoreCase("forumcomment")) {
				int count = parser.getAttributeCount();
				ForumCommentInfo forumCommentInfo = new ForumCommentInfo();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("postid")) {
						forumCommentInfo.setPostid(Integer
								.parseInt(value));
					}
					if (name.equalsIgnoreCase("threadid")) {
						forumCommentInfo.setThreadid(Integer
								.parseInt(value));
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
						// The createdate attribute is stored through setCreatetime.
						forumCommentInfo.setCreatetime(value);
					}
					if (name.equalsIgnoreCase("updatetime")) {
						forumCommentInfo.setUpdatetime(value);
					}
					if (name.equalsIgnoreCase("commentid")) {
						forumCommentInfo.setCommentid(Integer.parseInt(value));
					}
				}
				forumPostInfo.addComment(forumCommentInfo);
			} else if(eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("forumpost")) {
				break;
			} else if(eventTpe == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("thread")) {
				break;
			}
		}
	}
}
