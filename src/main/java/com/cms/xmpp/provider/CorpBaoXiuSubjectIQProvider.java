/*
 * Builds a CorpBaoXiuSubjectPacket from a four-level tree: forumthreads groups hold forumthread
 * subjects, which hold forumpost entries, which hold forumcomment entries. Each level has its own
 * method that reads the element's attributes into a model object and hands the same parser to the
 * next level before adding the object to its parent. The parser position is therefore shared
 * state, and each method must return just after the closing tag it waits for. parseIQ stops at the
 * closing query tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpBaoXiuSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpBaoXiuSubjectIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		CorpBaoXiuSubjectPacket ret = new CorpBaoXiuSubjectPacket();
		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			// A fresh group object is made for every event, but it is filled and kept only when
			// the event opens a forumthreads element.
			ForumSubjectsInfo subjectsInfo = new ForumSubjectsInfo();
			if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("forumthreads"))
			{
				int len = parser.getAttributeCount();
				for(int i=0;i<len;i++)
				{
					String name2 = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					// These are separate ifs rather than else-if. Since the names differ, at most
					// one matches per attribute, and isDetail also matches "isdetail" because the
					// comparison ignores case.
					if(name2.equalsIgnoreCase("maxtime"))
						subjectsInfo.setMaxTime(val);
					if(name2.equalsIgnoreCase("mintime"))
						subjectsInfo.setMinTime(val);
					if(name2.equalsIgnoreCase("forumid"))
						subjectsInfo.setForumId(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("threadid"))
						subjectsInfo.setThreadid(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("isDetail"))
						subjectsInfo.setIsDetail(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("isadmin"))
						subjectsInfo.setIsadmin(Integer.parseInt(val));
				}
				// Consumes everything up to and including </forumthreads>, so when the outer loop
				// resumes it is positioned after this group.
				parseSubectInfo(subjectsInfo,parser);
				ret.addItem(subjectsInfo);
			}
			else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("query") || eventType==XmlPullParser.END_DOCUMENT)
			{
				break;
			}
		}
		return ret;
	}

	/**
	 * Reads the forumthread elements of one group until the group's closing tag. Each subject is
	 * filled from its attributes, given its posts by parsePostsInfo, and then added to the group.
	 */
	private void parseSubectInfo(ForumSubjectsInfo subjectsInfo,
			XmlPullParser parser) throws Exception {

		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("forumthread"))
			{
				int len = parser.getAttributeCount();
				ForumSubjectInfo forumSubjectInfo = new ForumSubjectInfo();
				for(int i=0;i<len;i++)
				{
					String name2 = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					// Integer attributes such as threadid, isdel or sex throw
					// NumberFormatException on text like "" or "1.5", which aborts the whole
					// packet.
					if(name2.equalsIgnoreCase("threadid"))
						forumSubjectInfo.setTheradId(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("forumid"))
						forumSubjectInfo.setForumId(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("title"))
						forumSubjectInfo.setTitle(val);
					if(name2.equalsIgnoreCase("contents"))
						forumSubjectInfo.setContent(val);
					if(name2.equalsIgnoreCase("attachmentids"))
						forumSubjectInfo.setAttachmentids(val);
					if(name2.equalsIgnoreCase("isdel"))
						forumSubjectInfo.setIsDel(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("userid"))
						forumSubjectInfo.setUserId(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("createdate"))
						forumSubjectInfo.setCreateDate(val);
					if(name2.equalsIgnoreCase("istop"))
						forumSubjectInfo.setIsTop(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("looknum"))
						forumSubjectInfo.setLookNum(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("postnum"))
						forumSubjectInfo.setPostNum(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("lastpostman"))
						forumSubjectInfo.setLastPostMan(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("updatetime"))
						forumSubjectInfo.setUpdateTime(val);
					if(name2.equalsIgnoreCase("mintime"))
						forumSubjectInfo.setMinTime(val);
					if(name2.equalsIgnoreCase("maxtime"))
						forumSubjectInfo.setMaxTime(val);
					if(name2.equalsIgnoreCase("forumname"))
						forumSubjectInfo.setForumName(val);
					if(name2.equalsIgnoreCase("forummoderators"))
						forumSubjectInfo.setForumModerators(val);
					if(name2.equalsIgnoreCase("username"))
						forumSubjectInfo.setUserName(val);
					if(name2.equalsIgnoreCase("avatar"))
						forumSubjectInfo.setAvator(val);
					if(name2.equalsIgnoreCase("sex"))
						forumSubjectInfo.setSex(Integer.parseInt(val));
				}
				// Returns once the subject's closing forumthread tag has been read, so the next
				// event seen here belongs to the following subject or is </forumthreads>.
				parsePostsInfo(forumSubjectInfo,parser);
				subjectsInfo.addSubjectInfo(forumSubjectInfo);
			}
			else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("forumthreads"))
			{
				break;
			}
		}
	}

	/**
	 * Collects the forumpost elements of one subject. parseCommentsInfo returns after reading the
	 * post's own closing tag, so this loop moves on to the next forumpost and, for well-formed
	 * input, leaves at the closing forumthread.
	 */
	private void parsePostsInfo(ForumSubjectInfo forumSubjectInfo,
			XmlPullParser parser) throws Exception {

		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			// Attributes must be read here, before parseCommentsInfo advances the parser, because
			// attribute access applies only to the current start tag.
			if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("forumpost"))
			{
				int len = parser.getAttributeCount();
				ForumPostInfo postInfo = new ForumPostInfo();
				for(int i=0;i<len;i++)
				{
					String name2 = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					if(name2.equalsIgnoreCase("postid"))
						postInfo.setPostId(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("threadid"))
						postInfo.setThreadId(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("contents"))
						postInfo.setContents(val);
					if(name2.equalsIgnoreCase("attachmentids"))
						postInfo.setAttachmentids(val);
					if(name2.equalsIgnoreCase("client"))
						postInfo.setClient(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("mintime"))
						postInfo.setMintime(val);
					if(name2.equalsIgnoreCase("maxtime"))
						postInfo.setMaxtime(val);
					if(name2.equalsIgnoreCase("isdel"))
						postInfo.setIsdel(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("userid"))
						postInfo.setUserid(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("createdate"))
						postInfo.setCreatedate(val);
					if(name2.equalsIgnoreCase("updatetime"))
						postInfo.setUpdatetime(val);
					if(name2.equalsIgnoreCase("globalno"))
						postInfo.setGlobalno(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("username"))
						postInfo.setUserName(val);
					if(name2.equalsIgnoreCase("avatar"))
						postInfo.setAvatar(val);
					if(name2.equalsIgnoreCase("sex"))
						postInfo.setSex(Integer.parseInt(val));
				}
				parseCommentsInfo(postInfo,parser);
				forumSubjectInfo.addPostInfo(postInfo);
			}
			else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("forumpost") || eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("forumthread"))
			{
				break;
			}
		}
	
	}

	/**
	 * Collects the forumcomment elements of one post and stops at the first closing forumpost or
	 * forumthread tag. Closing forumcomment tags match neither branch and are passed over.
	 */
	private void parseCommentsInfo(ForumPostInfo postInfo,
			XmlPullParser parser) throws Exception {

		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType==XmlPullParser.START_TAG && name.equalsIgnoreCase("forumcomment"))
			{
				int len = parser.getAttributeCount();
				ForumCommentInfo commentInfo = new ForumCommentInfo();
				for(int i=0;i<len;i++)
				{
					String name2 = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					if(name2.equalsIgnoreCase("postid"))
						commentInfo.setPostid(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("threadid"))
						commentInfo.setThreadid(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("contents"))
						commentInfo.setContents(val);
					if(name2.equalsIgnoreCase("attachmentids"))
						commentInfo.setAttachmentids(val);
					if(name2.equalsIgnoreCase("client"))
						commentInfo.setClient(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("mintime"))
						commentInfo.setMinTime(val);
					if(name2.equalsIgnoreCase("maxtime"))
						commentInfo.setMaxtime(val);
					if(name2.equalsIgnoreCase("isdel"))
						commentInfo.setIsdel(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("userid"))
						commentInfo.setUserid(Integer.parseInt(val));
					// The createdate attribute is stored through setCreatetime, while posts and
					// subjects use setCreatedate and setCreateDate.
					if(name2.equalsIgnoreCase("createdate"))
						commentInfo.setCreatetime(val);
					if(name2.equalsIgnoreCase("updatetime"))
						commentInfo.setUpdatetime(val);
					if(name2.equalsIgnoreCase("commentid"))
						commentInfo.setCommentid(Integer.parseInt(val));
					if(name2.equalsIgnoreCase("username"))
						commentInfo.setUserName(val);
					if(name2.equalsIgnoreCase("avatar"))
						commentInfo.setAvatar(val);
					if(name2.equalsIgnoreCase("sex"))
						commentInfo.setSex(Integer.parseInt(val));
				}
				postInfo.addComment(commentInfo);
			}
			else if(eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("forumpost") || eventType==XmlPullParser.END_TAG && name.equalsIgnoreCase("forumthread"))
			{
				break;
			}
		}
	
	}

}
