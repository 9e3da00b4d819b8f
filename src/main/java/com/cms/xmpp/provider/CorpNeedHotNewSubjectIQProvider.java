/*
 * Parses an IQ reply that holds a "threads" list and a "hots" list of forum threads into one
 * ForumHotNewSubjectsInfo, which is wrapped in a CorpNeedHotNewSubjectPacket. parseIQ runs the
 * pull loop and hands the parser to parseNewSubjectInfo or parseHotSubectInfo. Each of those
 * builds one ForumHotNewSubjectInfo per thread element from its attributes, then calls
 * parsePostsInfo, which calls parseCommentsInfo for each post. All methods share the single parser
 * cursor: each nested call returns after consuming the closing tag of the element it handles, so
 * its caller resumes with the next sibling. The aggregate is added to the packet only when parseIQ
 * itself reaches </query>.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpNeedHotNewSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectInfo;
import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 热点主题与最新主题的解析类
 * @FileName: CorpNeedHotNewSubjectIQProvider.java
 * @Package: com.cms.xmpp.provider
 * 
 */
public class CorpNeedHotNewSubjectIQProvider implements IQProvider{

	/**
	 * Reads events until </query> or the end of the document. The threads and hots lists may come
	 * in either order, and both fill the same hotNewSubject, so the new and hot lists of one reply
	 * end up in a single packet item.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpNeedHotNewSubjectPacket packet = new CorpNeedHotNewSubjectPacket();
		
		
		
		// Only one aggregate is made per IQ, before the loop, so that both child lists are
		// collected into the same object.
		ForumHotNewSubjectsInfo hotNewSubject = new ForumHotNewSubjectsInfo();
		while(true){
			
			// getName returns null for text and end-of-document events, so every test below checks
			// the event type first and lets && short-circuit before equalsIgnoreCase is called.
			int eventType = parser.next();
			String name = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("threads")){
				
				// parseNewSubjectInfo returns after consuming </threads>, so continue goes
				// straight on to the next sibling, such as <hots> or </query>.
				parseNewSubjectInfo(hotNewSubject,parser);
				continue;
			}
			
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("hots")){
				
				parseHotSubectInfo(hotNewSubject,parser);
				continue;
			}
			
			// This is the only place the aggregate is attached to the packet; both lists must
			// already be filled when </query> arrives.
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")){
			
				packet.addItem(hotNewSubject);
				break;
			}
			
			// When the document ends without </query>, the loop stops and the packet is returned
			// without the aggregate.
			if(eventType == XmlPullParser.END_DOCUMENT){
				
				break;
			}
			
		}
		
		
		return packet;
	}
	
	/**
	 *  解析最新主题
	 * @param hotNewSubject
	 * @param parser
	 * @throws Exception
	 */
	private void parseNewSubjectInfo(ForumHotNewSubjectsInfo hotNewSubject,XmlPullParser parser) throws Exception
	{
		// Each <thread> inside <threads> becomes one ForumHotNewSubjectInfo, added to the
		// new-subject list in document order.
		while(true)
		{
			int eventType = parser.next();
			String name = parser.getName();
			
			
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("thread"))// thread 
			{
				// Attribute names are compared case-insensitively and unknown names are ignored.
				// For example, ThreadId="42" leads to setTheradId(42).
				int attrCount = parser.getAttributeCount();
				ForumHotNewSubjectInfo hotNewSubjectInfo = new ForumHotNewSubjectInfo();
				for(int i=0;i<attrCount;i++){
					
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					
					// Integer.parseInt throws NumberFormatException for an empty or non-numeric
					// value, such as threadid="", and that exception leaves parseIQ without a
					// packet.
					if(attrName.equalsIgnoreCase("threadid")){
						hotNewSubjectInfo.setTheradId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("forumid")){
						hotNewSubjectInfo.setForumId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("title")){
						hotNewSubjectInfo.setTitle(attrValue);
					}
					if(attrName.equalsIgnoreCase("contents")){
						hotNewSubjectInfo.setContent(attrValue);
					}
					if(attrName.equalsIgnoreCase("attachmentids")){
						hotNewSubjectInfo.setAttachmentids(attrValue);
					}
					if(attrName.equalsIgnoreCase("isdel")){
						hotNewSubjectInfo.setIsDel(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("userid")){
						hotNewSubjectInfo.setUserId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("createdate")){
						hotNewSubjectInfo.setCreateDate(attrValue);
					}
					if(attrName.equalsIgnoreCase("istop")){
						hotNewSubjectInfo.setIsTop(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("looknum")){
						hotNewSubjectInfo.setLookNum(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("postnum")){
						hotNewSubjectInfo.setPostNum(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("lastpostman")){
						hotNewSubjectInfo.setLastPostMan(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("updatetime")){
						hotNewSubjectInfo.setUpdateTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("mintime")){
						hotNewSubjectInfo.setMinTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("maxtime")){
						hotNewSubjectInfo.setMaxTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("forumname")){
						hotNewSubjectInfo.setForumName(attrValue);
					}
					if(attrName.equalsIgnoreCase("forummoderators")) //版主名
					{
						hotNewSubjectInfo.setForumModerators(attrValue);
					}
					
				
				}
				
				
				// parsePostsInfo reads this thread's forumpost children and returns after
				// </thread>, so the next event here is the following <thread> or </threads>.
				parsePostsInfo(hotNewSubjectInfo,parser);
				
				// The thread is stored only after its posts and comments have been attached.
				hotNewSubject.addNewSubjectInfo(hotNewSubjectInfo);
				
				
			}
			
			
			// </threads> is consumed here, which is why parseIQ never sees it.
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("threads")){
				break;
			}
			
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")){
				break;
			}
			
		}
	}
	
	
	
	
	/**
	 *  解析热点主题
	 * @param hotNewSubject
	 * @param parser
	 * @throws Exception
	 */
	private void parseHotSubectInfo(ForumHotNewSubjectsInfo hotNewSubject,XmlPullParser parser) throws Exception
	{
		
		// Uses the same attribute mapping as parseNewSubjectInfo, but the results go to the hot
		// list and the loop ends at </hots>. The two mappings are separate copies, so an attribute
		// added to one has to be added to the other.
		while(true)
		{	
			int eventType = parser.next();
			
			String name = parser.getName();
			
			
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("thread"))// thread 
			{
				// The attributes are read while the parser is still on the <thread> start tag,
				// before parsePostsInfo moves the cursor on.
				int attrCount = parser.getAttributeCount();
				ForumHotNewSubjectInfo hotNewSubjectInfo = new ForumHotNewSubjectInfo();
				for(int i=0;i<attrCount;i++){
					
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					
					if(attrName.equalsIgnoreCase("threadid")){
						hotNewSubjectInfo.setTheradId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("forumid")){
						hotNewSubjectInfo.setForumId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("title")){
						hotNewSubjectInfo.setTitle(attrValue);
					}
					if(attrName.equalsIgnoreCase("contents")){
						hotNewSubjectInfo.setContent(attrValue);
					}
					if(attrName.equalsIgnoreCase("attachmentids")){
						hotNewSubjectInfo.setAttachmentids(attrValue);
					}
					if(attrName.equalsIgnoreCase("isdel")){
						hotNewSubjectInfo.setIsDel(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("userid")){
						hotNewSubjectInfo.setUserId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("createdate")){
						hotNewSubjectInfo.setCreateDate(attrValue);
					}
					if(attrName.equalsIgnoreCase("istop")){
						hotNewSubjectInfo.setIsTop(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("looknum")){
						hotNewSubjectInfo.setLookNum(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("postnum")){
						hotNewSubjectInfo.setPostNum(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("lastpostman")){
						hotNewSubjectInfo.setLastPostMan(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("updatetime")){
						hotNewSubjectInfo.setUpdateTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("mintime")){
						hotNewSubjectInfo.setMinTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("maxtime")){
						hotNewSubjectInfo.setMaxTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("forumname")){
						hotNewSubjectInfo.setForumName(attrValue);
					}
					if(attrName.equalsIgnoreCase("forummoderators")) //版主名
					{
						hotNewSubjectInfo.setForumModerators(attrValue);
					}
					
					
				}
				
				
				parsePostsInfo(hotNewSubjectInfo,parser);
				
				// The thread goes to the hot list, not the new-subject list that
				// parseNewSubjectInfo fills.
				hotNewSubject.addHotSubjectInfo(hotNewSubjectInfo);
				
				
			}
			
			
			
			// Consuming </hots> here lets parseIQ continue with the next sibling.
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("hots")){ //hots
				break;
			}
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")){
				break;
			}
			
			
			
		}
	}
	
	/**
	 * Builds one ForumPostInfo per <forumpost> of a thread. Unlike the post parser in
	 * CorpNeedPostIQProvider, it does not read avatar, username or sex.
	 */
	private void parsePostsInfo(ForumHotNewSubjectInfo hotNewSubjectInfo,XmlPullParser parser) throws Exception
	{
		
		while(true)
		{	
			
			int eventType = parser.next();
			String name = parser.getName();
			
			
			// Only forumpost start tags are handled; the text events and other tags between them
			// are skipped.
			if(eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("forumpost"))
			{
				int attrCount = parser.getAttributeCount();
				
				ForumPostInfo postInfo = new ForumPostInfo();
				for(int i=0;i<attrCount;i++){
					
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					
					if(attrName.equalsIgnoreCase("postid")){
						postInfo.setPostId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("threadid")){
						postInfo.setThreadId(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("contents")){
						postInfo.setContents(attrValue);
					}
					if(attrName.equalsIgnoreCase("attachmentids")){
						postInfo.setAttachmentids(attrValue);
					}
					if(attrName.equalsIgnoreCase("client")){
						postInfo.setClient(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("mintime")){
						postInfo.setMintime(attrValue);
					}
					if(attrName.equalsIgnoreCase("maxtime")){
						postInfo.setMaxtime(attrValue);
					}
					if(attrName.equalsIgnoreCase("isdel")){
						postInfo.setIsdel(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("userid")){
						postInfo.setUserid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("createdate")){
						postInfo.setCreatedate(attrValue);
					}
					if(attrName.equalsIgnoreCase("updatetime")){
						postInfo.setUpdatetime(attrValue);
					}
					if(attrName.equalsIgnoreCase("globalno")){
						postInfo.setGlobalno(Integer.parseInt(attrValue));
					}
					
				}
				
				// parseCommentsInfo consumes events up to and including this post's </forumpost>.
				// So when the comments close normally, this loop next sees the following
				// <forumpost> or </thread>.
				parseCommentsInfo(postInfo,parser);
				
				// The post is added after its comments, in document order.
				hotNewSubjectInfo.addPostInfo(postInfo);
				
			}
			
			/** 主题结束跳出 **/
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumpost")){
				break;
			}
			
			// For <thread><forumpost/><forumpost/></thread>, each post's end tag is consumed by
			// parseCommentsInfo, two posts are added, and the loop ends here on </thread>.
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("thread")){
				break;
			}
			
			
			
		}
		
		
		
		
		
	}
	
	/**
	 * Each <forumcomment> is read from its attributes only. The createdate attribute is stored
	 * through setCreatetime and mintime through setMinTime.
	 */
	private void parseCommentsInfo(ForumPostInfo postInfo,XmlPullParser parser) throws Exception
	{
		while(true)
		{	
			
			int eventType = parser.next();
			String name = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG &&  name.equalsIgnoreCase("forumcomment"))
			{
				
				// The attributes are read on the start tag, and any content inside the comment
				// element is skipped by the outer loop.
				int attrCount = parser.getAttributeCount();
				
				ForumCommentInfo commentInfo = new ForumCommentInfo();
				
				for(int i=0;i<attrCount;i++){
					
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					
					if(attrName.equalsIgnoreCase("postid")){
						commentInfo.setPostid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("threadid")){
						commentInfo.setThreadid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("contents")){
						commentInfo.setContents(attrValue);
					}
					if(attrName.equalsIgnoreCase("attachmentids")){
						commentInfo.setAttachmentids(attrValue);
					}
					if(attrName.equalsIgnoreCase("client")){
						commentInfo.setClient(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("mintime")){
						commentInfo.setMinTime(attrValue);
					}
					if(attrName.equalsIgnoreCase("maxtime")){
						commentInfo.setMaxtime(attrValue);
					}
					if(attrName.equalsIgnoreCase("isdel")){
						commentInfo.setIsdel(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("userid")){
						commentInfo.setUserid(Integer.parseInt(attrValue));
					}
					if(attrName.equalsIgnoreCase("createdate")){
						commentInfo.setCreatetime(attrValue);
					}
					if(attrName.equalsIgnoreCase("updatetime")){
						commentInfo.setUpdatetime(attrValue);
					}
					if(attrName.equalsIgnoreCase("commentid")){
						commentInfo.setCommentid(Integer.parseInt(attrValue));
					}
					
					
				}
				
				// The comment is added at its start tag; its END_TAG event matches no test and
				// falls through.
				postInfo.addComment(commentInfo);
				
			}
			
			
			// The enclosing post's </forumpost> is consumed here, which is what lets
			// parsePostsInfo move on to the next post.
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("forumpost")){
				break;
			}
			if(eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("thread")){
				break;
			}
			
		}
		
		
	}
	

}
