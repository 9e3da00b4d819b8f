/*
 * Turns an IQ payload of forum threads into an EveryDayJoinSubjectPacket by walking XML pull
 * events through four nested levels: forumthreads groups, forumthread subjects, forumpost replies
 * and forumcomment entries. parseIQ builds one ForumSubjectsInfo per group and passes the parser
 * to parseSubectInfo. That method builds ForumSubjectInfo objects and calls parsePostsInfo, which
 * calls parseCommentsInfo for each post. All four methods share one parser cursor, so each nested
 * call has to consume exactly the end tag its caller expects to be past. Attributes are matched by
 * name ignoring case, unknown ones are skipped, and numeric ones go through Integer.parseInt.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EveryDayJoinSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class EveryDayJoinSubjectIQProvider  implements IQProvider {

	
	/**
	 * Reads forward until a query end tag or the end of the document, adding one group object per
	 * forumthreads element in document order.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// If no forumthreads element appears before the stop condition, the packet is returned
		// without any addItem call.
		EveryDayJoinSubjectPacket packet = new EveryDayJoinSubjectPacket();
		while(true){
			int eventType = parser.next();
			// getName returns null for text events, which is why every test below checks the event
			// type before calling equalsIgnoreCase on the name.
			String name = parser.getName();
			// A new group object is created on every event, but only the one made at a
			// forumthreads start tag is filled and added; the others are dropped when the loop
			// repeats.
			ForumSubjectsInfo info = new ForumSubjectsInfo();
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumthreads")){
				int count = parser.getAttributeCount();
				for(int i = 0;i < count;i++){
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					// These are separate ifs rather than an else chain, so each attribute is
					// compared against every name, and a name that matches none leaves the object
					// unchanged.
					if(attrName.equalsIgnoreCase("maxtime")){
						info.setMaxTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("mintime")){
						info.setMinTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("forumid")){
						// Integer.parseInt throws NumberFormatException for an empty or
						// non-numeric value such as forumid="x", and that exception propagates out
						// of parseIQ, so no packet is returned.
						info.setForumId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("threadid")){
						info.setThreadid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("isDetail")){
						info.setIsDetail(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("isadmin")){
						info.setIsadmin(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("istodayadd")){
						info.istodayadd = Integer.parseInt(attrValue);;
					}
				}
				// Worked trace for a group holding one thread, one post and one comment:
				// parseSubectInfo reaches the thread and calls parsePostsInfo. That call reaches
				// the post and calls parseCommentsInfo, which adds the comment and returns at the
				// post end tag. parsePostsInfo then adds the post and returns at the thread end
				// tag. parseSubectInfo adds the thread and returns at the forumthreads end tag,
				// and control comes back here with the parser past the whole group.
				parseSubectInfo(info,parser);
				packet.addItem(info);
			}else if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")||eventType==XmlPullParser.END_DOCUMENT){
				return packet;
			}
		} 
		
	}

	/**
	 * Fills parentInfo with the threads of one group. The end tag of each thread is consumed
	 * inside parsePostsInfo, so the next event this loop acts on is another thread start or the
	 * group's end tag.
	 */
	private void parseSubectInfo(ForumSubjectsInfo parentInfo,XmlPullParser parser) throws Exception {
		while(true){
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumthread")){
				int count = parser.getAttributeCount();
				ForumSubjectInfo info = new ForumSubjectInfo();
				for(int i = 0;i < count;i++){
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if(attrName.equalsIgnoreCase("threadid")){
						info.setTheradId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("forumid")){
						info.setForumId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("title")){
						info.setTitle(attrValue);
					}
					if(attrName.equalsIgnoreCase("contents")){
						info.setContent(attrValue);
					}
					if(attrName.equalsIgnoreCase("attachmentids")){
						info.setAttachmentids(attrValue);
					}
					if(attrName.equalsIgnoreCase("isdel")){
						info.setIsDel(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("userid")){
						info.setUserId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("createdate")){
						info.setCreateDate(attrValue);
					}
					if(attrName.equalsIgnoreCase("istop")){
						info.setIsTop(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("looknum")){
						info.setLookNum(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("postnum")){
						info.setPostNum(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("lastpostman")){
						info.setLastPostMan(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("updatetime")){
						info.setUpdateTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("mintime")){
						info.setMinTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("maxtime")){
						info.setMaxTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("forumname")){
						info.setForumName(attrValue);
					}
					if(attrName.equalsIgnoreCase("forummoderators")){
						info.setForumModerators(attrValue);
					}
					if(attrName.equalsIgnoreCase("username")){
						info.setUserName(attrValue);
					}
					if(attrName.equalsIgnoreCase("avatar")){
						info.setAvator(attrValue);
					}
					if (attrName.equalsIgnoreCase("sex")) {
						info.setSex(Integer.parseInt(attrValue));
					}
				}
				
				// This call has to come before the loop advances, because it consumes the thread's
				// posts and its end tag from the shared parser.
				parsePostsInfo(info,parser);
				parentInfo.addSubjectInfo(info);
			}else if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumthreads")){
				return;
			}
		}	
	}

	/**
	 * Collects the forumpost children of one thread. A thread with no posts reaches its
	 * forumthread end tag here directly, and that returns at once.
	 */
	private void parsePostsInfo(ForumSubjectInfo parentInfo,XmlPullParser parser) throws Exception {
		while(true){
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumpost")){
				int count = parser.getAttributeCount();
				ForumPostInfo info = new ForumPostInfo();
				for(int i = 0;i < count;i++){
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if(attrName.equalsIgnoreCase("postid")){
						info.setPostId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("threadid")){
						info.setThreadId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("contents")){
						info.setContents(attrValue);
					}
					if(attrName.equalsIgnoreCase("attachmentids")){
						info.setAttachmentids(attrValue);
					}
					if(attrName.equalsIgnoreCase("client")){
						info.setClient(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("mintime")){
						info.setMintime(attrValue);
					}
					if(attrName.equalsIgnoreCase("maxtime")){
						info.setMaxtime(attrValue);
					}
					if(attrName.equalsIgnoreCase("isdel")){
						info.setIsdel(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("userid")){
						info.setUserid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("createdate")){
						info.setCreatedate(attrValue);
					}
					if(attrName.equalsIgnoreCase("updatetime")){
						info.setUpdatetime(attrValue);
					}
					if(attrName.equalsIgnoreCase("globalno")){
						info.setGlobalno(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("username")){
						info.setUserName(attrValue);
					}
					if(attrName.equalsIgnoreCase("avatar")){
						info.setAvatar(attrValue);
					}
					if (attrName.equalsIgnoreCase("sex")) {
						info.setSex(Integer.parseInt(attrValue));
					}
				}
				// parseCommentsInfo returns after this post's end tag, so the loop resumes at the
				// next sibling post or at the thread's end tag.
				parseCommentsInfo(info,parser);
				parentInfo.addPostInfo(info);
			}else if((eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumpost"))||(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumthread"))){
				return;
			}
		}
		 
	}

	/**
	 * Adds each forumcomment of one post to parentInfo. A comment end tag, including the one a
	 * self-closing comment element reports, matches neither branch and is passed over.
	 */
	private void parseCommentsInfo(ForumPostInfo parentInfo,XmlPullParser parser) throws Exception {
		while(true){
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumcomment")){
				int count = parser.getAttributeCount();
				ForumCommentInfo info = new ForumCommentInfo();
				for(int i = 0;i < count;i++){
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if(attrName.equalsIgnoreCase("postid")){
						info.setPostid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("threadid")){
						info.setThreadid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("contents")){
						info.setContents(attrValue);
					}
					if(attrName.equalsIgnoreCase("attachmentids")){
						info.setAttachmentids(attrValue);
					}
					if(attrName.equalsIgnoreCase("client")){
						info.setClient(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("mintime")){
						info.setMinTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("maxtime")){
						info.setMaxtime(attrValue);
					}
					if(attrName.equalsIgnoreCase("isdel")){
						info.setIsdel(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("userid")){
						info.setUserid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("createdate")){
						info.setCreatetime(attrValue);
					}
					if(attrName.equalsIgnoreCase("updatetime")){
						info.setUpdatetime(attrValue);
					}
					if(attrName.equalsIgnoreCase("commentid")){
						info.setCommentid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("username")){
						info.setUserName(attrValue);
					}
					if(attrName.equalsIgnoreCase("avatar")){
						info.setAvatar(attrValue);
					}
					if (attrName.equalsIgnoreCase("sex")) {
						info.setSex(Integer.parseInt(attrValue));
					}
				}
				parentInfo.addComment(info);
			}else if((eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumpost"))||(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumthread"))){
				return;
			}
		}	
	}

}
