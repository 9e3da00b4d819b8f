/*
 * Turns the XML body of an IQ reply into a CorpNeedSubjectPacket by walking four nested levels:
 * forumthreads, forumthread, forumpost and forumcomment. At each level the code copies the current
 * start tag's attributes into a new model object. It then hands the same parser to the method for
 * the next level down and adds the filled object to its parent after that method returns. All four
 * methods advance one shared XmlPullParser, so each must return at the end tag its caller expects.
 * Attribute names are matched case-insensitively, and unknown attributes are ignored.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpNeedSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 描述: 需会相关  所用
 */
public class CorpNeedSubjectIQProvider implements IQProvider{

	/**
	 * Reads events until </query> or the end of the document. Each forumthreads start tag becomes
	 * one ForumSubjectsInfo in the packet, so a reply with two forumthreads elements yields two
	 * items, and a reply with none yields a packet with no items.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		CorpNeedSubjectPacket _packet = new CorpNeedSubjectPacket();
		ForumSubjectsInfo _subjectsInfo = null;
		while (true) {
		int eventType = parser.next();
		// getName() is null for text events, so every test below checks eventType first and relies
		// on && short-circuiting before calling equalsIgnoreCase on the name.
		String elementName = parser.getName();		
		// A fresh container is created on every event. Only the one created when the event is a
		// forumthreads start tag is filled and added, so each forumthreads element gets its own
		// object.
		_subjectsInfo = new ForumSubjectsInfo();
		if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumthreads")) {
			int attributeCount = parser.getAttributeCount();
				for (int i = 0; i < attributeCount; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("maxtime")) {
						_subjectsInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("mintime")) {
						_subjectsInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("forumid")) {
						// Integer.parseInt throws NumberFormatException on an empty or non-numeric
						// value. That exception leaves parseIQ, so one bad numeric attribute fails
						// the whole IQ; the same holds for every parseInt below.
						_subjectsInfo.setForumId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("threadid")) {
						_subjectsInfo.setThreadid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("isDetail")) {
						_subjectsInfo.setIsDetail(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("isadmin")) {
						_subjectsInfo.setIsadmin(Integer.parseInt(value));
					}
				}
				// Attributes must be read before this call, because it moves the parser past this
				// start tag, after which getAttributeCount and getAttributeName describe other
				// events.
				parseSubectInfo(_subjectsInfo, parser);
				// Added only after its threads are parsed, so the packet receives a complete
				// container.
				_packet.addItem(_subjectsInfo);
			}
		else if ((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query"))
					|| eventType == XmlPullParser.END_DOCUMENT)	
			break;
		
	}
		
		return _packet;
	}

	/**
	 * Collects forumthread children until </forumthreads>. Each thread's posts are parsed before
	 * the thread is added to the container, so threads are appended in document order.
	 */
	private void parseSubectInfo(ForumSubjectsInfo _subjectsInfo,
			XmlPullParser parser) throws Exception{
		while (true) {
			int eventType = parser.next();
		    String elementName = parser.getName();
		    if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumthread")){
		    	int attributeCount = parser.getAttributeCount();		    	
		    	
		    	ForumSubjectInfo _subjectInfo = new ForumSubjectInfo();
		    	for (int i = 0; i < attributeCount; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("threadid")) {
						_subjectInfo.setTheradId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("forumid")) {
						_subjectInfo.setForumId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("title")) {
						_subjectInfo.setTitle(value);
					}
					if (name.equalsIgnoreCase("contents")) {
						_subjectInfo.setContent(value);
					}
					if (name.equalsIgnoreCase("attachmentids")) {
						_subjectInfo.setAttachmentids(value);
					}
					if (name.equalsIgnoreCase("isdel")) {
						_subjectInfo.setIsDel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("userid")) {
						_subjectInfo.setUserId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("createdate")) {
						_subjectInfo.setCreateDate(value);
					}
					if (name.equalsIgnoreCase("istop")) {
						_subjectInfo.setIsTop(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("looknum")) {
						_subjectInfo.setLookNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("postnum")) {
						_subjectInfo.setPostNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("lastpostman")) {
						_subjectInfo.setLastPostMan(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("updatetime")) {
						_subjectInfo.setUpdateTime(value);
					}
					// These are the thread's own mintime and maxtime, stored apart from the values
					// of the same names on the forumthreads element.
					if (name.equalsIgnoreCase("mintime")) {
						_subjectInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("maxtime")) {
						_subjectInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("forumname")) {
						_subjectInfo.setForumName(value);
					}
					if (name.equalsIgnoreCase("forummoderators")) {
						_subjectInfo.setForumModerators(value);
					}
					if (name.equalsIgnoreCase("username")) {
						_subjectInfo.setUserName(value);
					}
					if (name.equalsIgnoreCase("avatar")) {
						_subjectInfo.setAvator(value);
					}
					if (name.equalsIgnoreCase("sex")) {
						_subjectInfo.setSex(Integer.parseInt(value));
					}

				}
                // Returns after this thread's closing </forumthread> has been consumed, so the
                // next event this loop reads is either the next forumthread or </forumthreads>.
                parsePostsInfo(_subjectInfo,parser);
                _subjectsInfo.addSubjectInfo(_subjectInfo);
		    	
		    }else if ((eventType == XmlPullParser.END_TAG && elementName
					.equalsIgnoreCase("forumthreads"))) {
				break;
			}
		}
	}

	/**
	 * Returns at the first </forumpost> or </forumthread> it reads itself. Each post's
	 * </forumpost> is consumed by parseCommentsInfo, so this loop normally stops at
	 * </forumthread>. Trace for <forumthread><forumpost><forumcomment/></forumpost></forumthread>:
	 * the comment loop reads the comment, ignores its end tag and returns at </forumpost>, and
	 * this loop then reads </forumthread> and returns. A thread with no posts also ends here at
	 * </forumthread>.
	 */
	private void parsePostsInfo(ForumSubjectInfo _subjectInfo,
			XmlPullParser parser) throws Exception {
		while (true) {
        int eventType = parser.next();
        String elementName = parser.getName();
        if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumpost")){
        	int attributeCount = parser.getAttributeCount();
        	ForumPostInfo _postInfo = new ForumPostInfo();
        	for (int i = 0; i < attributeCount; i++) {
				String name = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if (name.equalsIgnoreCase("postid")) {
					_postInfo.setPostId(Integer.parseInt(value));
				}
				if (name.equalsIgnoreCase("threadid")) {
					_postInfo.setThreadId(Integer.parseInt(value));
				}
				if (name.equalsIgnoreCase("contents")) {
					_postInfo.setContents(value);
				}
				if (name.equalsIgnoreCase("attachmentids")) {
					_postInfo.setAttachmentids(value);
				}
				if (name.equalsIgnoreCase("client")) {
					_postInfo.setClient(Integer.parseInt(value));
				}
				if (name.equalsIgnoreCase("mintime")) {
					_postInfo.setMintime(value);
				}
				if (name.equalsIgnoreCase("maxtime")) {
					_postInfo.setMaxtime(value);
				}
				if (name.equalsIgnoreCase("isdel")) {
					_postInfo.setIsdel(Integer.parseInt(value));
				}
				if (name.equalsIgnoreCase("userid")) {
					_postInfo.setUserid(Integer.parseInt(value));
				}
				if (name.equalsIgnoreCase("createdate")) {
					_postInfo.setCreatedate(value);
				}
				if (name.equalsIgnoreCase("updatetime")) {
					_postInfo.setUpdatetime(value);
				}
				if (name.equalsIgnoreCase("globalno")) {
					_postInfo.setGlobalno(Integer.parseInt(value));
				}
				
				if (name.equalsIgnoreCase("username")) {
					_postInfo.setUserName(value);
				}
				if (name.equalsIgnoreCase("avatar")) {
					_postInfo.setAvatar(value);
				}
				if (name.equalsIgnoreCase("sex")) {
					_postInfo.setSex(Integer.parseInt(value));
				}
			}
        	// Comments are attached before the post is added to the thread, so the thread never
        	// holds a post whose comment list is still being filled.
        	parseCommentsInfo(_postInfo,parser);
        	_subjectInfo.addPostInfo(_postInfo);
        }else if ((eventType == XmlPullParser.END_TAG && elementName
				.equalsIgnoreCase("forumpost"))
				|| (eventType == XmlPullParser.END_TAG && elementName
				.equalsIgnoreCase("forumthread"))) {
			break;
		}
		
	}
	}

	/**
	 * Comments have no children, so each one is built from its attributes alone and its own end
	 * tag is ignored. The loop returns at </forumpost>, or at </forumthread> if that comes first.
	 */
	private void parseCommentsInfo(ForumPostInfo _postInfo, XmlPullParser parser) throws Exception{
		while (true) {
            int eventType = parser.next();
            String elementName = parser.getName(); 

            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("forumcomment")){
            	int attributeCount = parser.getAttributeCount();
            	ForumCommentInfo _commentInfo = new ForumCommentInfo();
            	for (int i = 0; i < attributeCount; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("postid")) {
						_commentInfo.setPostid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("threadid")) {
						_commentInfo.setThreadid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("contents")) {
						_commentInfo.setContents(value);
					}
					if (name.equalsIgnoreCase("attachmentids")) {
						_commentInfo.setAttachmentids(value);
					}
					if (name.equalsIgnoreCase("client")) {
						_commentInfo.setClient(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("mintime")) {
						_commentInfo.setMinTime(value);
					}
					if (name.equalsIgnoreCase("maxtime")) {
						_commentInfo.setMaxtime(value);
					}
					if (name.equalsIgnoreCase("isdel")) {
						_commentInfo.setIsdel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("userid")) {
						_commentInfo.setUserid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("createdate")) {
						// The createdate attribute is stored through setCreatetime on the comment
						// model.
						_commentInfo.setCreatetime(value);
					}
					if (name.equalsIgnoreCase("updatetime")) {
						_commentInfo.setUpdatetime(value);
					}
					if (name.equalsIgnoreCase("commentid")) {
						_commentInfo.setCommentid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("username")) {
						_commentInfo.setUserName(value);
					}
					if (name.equalsIgnoreCase("avatar")) {
						_commentInfo.setAvatar(value);
					}
					if (name.equalsIgnoreCase("sex")) {
						_commentInfo.setSex(Integer.parseInt(value));
					}
				}
            	// Added at its start tag, since nothing inside a forumcomment element is read.
            	_postInfo.addComment(_commentInfo);
            }else if ((eventType == XmlPullParser.END_TAG && elementName
    				.equalsIgnoreCase("forumpost"))
    				|| (eventType == XmlPullParser.END_TAG && elementName
    				.equalsIgnoreCase("forumthread"))) {
            	break;
			}
		
	}
		
	}

}
