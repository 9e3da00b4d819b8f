/*
 * Turns a forum post query result into a CorporateServicePostPacket, going down three nested
 * loops: parseIQ finds each forumposts group, parsePostsInfo finds the forumpost entries inside
 * it, and parseCommentsInfo finds the forumcomment entries inside each post. The three methods
 * share the one XmlPullParser cursor. Each inner method reads events up to and including its
 * parent's closing tag, then returns, so the caller carries on just past that element. Attributes
 * are copied onto model objects by name, matched case-insensitively, and numeric ones go through
 * Integer.parseInt.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateServicePostPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumPostsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 企业空间帖子查询回执解析
 * 
 */
public class CorporateServicePostIQProvider implements IQProvider {

	/** 企业空间帖子查询回执解析 */
	public CorporateServicePostIQProvider(){
		
	}
	@Override
	public IQ parseIQ(XmlPullParser pp) throws Exception {

		// Gets one ForumPostsInfo item for each forumposts element met before the closing query
		// tag; with no such element it is returned empty.
		CorporateServicePostPacket iq = new CorporateServicePostPacket();

		while (true) {

			// getName is null for text events, but it is only compared after the event type is
			// known to be a tag, and the && in the end-tag test short-circuits, so a null name is
			// never dereferenced.
			int eventType = pp.next();
			String name = pp.getName();
			
			// A fresh group is built on every event and thrown away unless this event is a
			// forumposts start tag.
			ForumPostsInfo info = new ForumPostsInfo();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forumposts")){
					 
					 // The attributes must be read here, before parsePostsInfo moves the parser
					 // off this start tag.
					 int cn = pp.getAttributeCount();
					 for (int i = 0; i < cn; i++){
						 String attributeName = pp.getAttributeName(i);
						 String value = pp.getAttributeValue(i);
						 
						 if (attributeName.equalsIgnoreCase("maxtime")){
							 info.setMaxTime(value);
						 }
						 if (attributeName.equalsIgnoreCase("mintime")){
							 info.setMinTime(value);
						 }
						 if (attributeName.equalsIgnoreCase("threadid")){
							 // A threadid that is not a whole number makes parseInt throw
							 // NumberFormatException, which leaves parseIQ and loses the whole
							 // packet; the same holds for every numeric attribute below.
							 info.setThreadId(Integer.parseInt(value));
						 }
					 }
					 
					 // On return the parser has consumed the closing forumposts tag, so the next
					 // loop pass looks at whatever follows the group. For example, <forumposts
					 // threadid="7"><forumpost postid="1"><forumcomment
					 // commentid="3"/></forumpost></forumposts> gives one group with threadId 7,
					 // holding one post that has one comment.
					 parsePostsInfo(info, pp);
					 
					 iq.addItem(info);
				 }
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("query")) {
					// The closing query tag ends the parse; the end-of-document branch below stops
					// it when input ends without that tag.
					break;
				}
				else if (eventType == XmlPullParser.END_DOCUMENT){
					break;
				}
		}
		
		return iq;
	}

	//帖子列回执
	private void parsePostsInfo(ForumPostsInfo info, XmlPullParser pp) throws Exception{
		
		// Adds each forumpost start tag to the group. It exits at the closing forumposts tag or at
		// the end of the document.
		// The scan is flat: other tags are passed over, but a forumpost nested inside them is
		// still picked up.
		while (true) {

			int eventType = pp.next();
			String name = pp.getName();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forumpost")){
					 
					 int cn = pp.getAttributeCount();
					 // Each attribute is checked against every name in turn rather than through
					 // else-if, so their order does not matter, and a repeated name leaves the
					 // last value.
					 ForumPostInfo singlePost = new ForumPostInfo();
					 
					 for (int i = 0; i < cn; i++){
						 String attributeName = pp.getAttributeName(i);
						 String value = pp.getAttributeValue(i);
						 
						 if (attributeName.equalsIgnoreCase("postid")){
							 singlePost.setPostId(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("threadid")){
							 singlePost.setThreadId(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("contents")){
							 singlePost.setContents(value);
						 }
						 if (attributeName.equalsIgnoreCase("attachmentids")){
							 singlePost.setAttachmentids(value);
						 }
						 if (attributeName.equalsIgnoreCase("client")){
							 singlePost.setClient(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("mintime")){
							 singlePost.setMintime(value);
						 }
						 if (attributeName.equalsIgnoreCase("maxtime")){
							 singlePost.setMaxtime(value);
						 }
						 if (attributeName.equalsIgnoreCase("isdel")){
							 singlePost.setIsdel(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("userid")){
							 singlePost.setUserid(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("createdate")){
							 singlePost.setCreatedate(value);
						 }
						 if (attributeName.equalsIgnoreCase("updatetime")){
							 singlePost.setUpdatetime(value);
						 }
						 if (attributeName.equalsIgnoreCase("globalno")){
							 singlePost.setGlobalno(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("username")){
							 singlePost.setUserName(value);
						 }
						 if (attributeName.equalsIgnoreCase("avatar")){
							 singlePost.setAvatar(value);
						 }
						 if (attributeName.equalsIgnoreCase("sex")){
							 singlePost.setSex(Integer.parseInt(value));
						 }						 
					 }
					 
					 // Comments must be parsed before the post is added, because parseCommentsInfo
					 // consumes everything up to and including this post's closing tag.
					 parseCommentsInfo(singlePost, pp);
					 
					 info.add(singlePost);
					 
				 } 
				 
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("forumposts")) {
					// Because parseCommentsInfo consumes each closing forumpost, the next end tag
					// this loop acts on is the group's closing forumposts.
					break;
					
				}
				else if (eventType == XmlPullParser.END_DOCUMENT){
					break;
				}
				
		}
	
	}
	
	//评论列回执
	private void parseCommentsInfo(ForumPostInfo info, XmlPullParser pp) throws Exception{
		
		// Every forumcomment start tag in the post becomes one comment. The loop exits at the
		// closing forumpost or at the end of the document, and any other tag is passed over.
		while (true) {

			int eventType = pp.next();
			String name = pp.getName();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forumcomment")){
					 
					 int cn = pp.getAttributeCount();
					 ForumCommentInfo singleComment = new ForumCommentInfo();
					 
					 for (int i = 0; i < cn; i++){
						 String attributeName = pp.getAttributeName(i);
						 String value = pp.getAttributeValue(i);
						 
						 if (attributeName.equalsIgnoreCase("postid")){
							 singleComment.setPostid(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("threadid")){
							 singleComment.setThreadid(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("contents")){
							 singleComment.setContents(value);
						 }
						 if (attributeName.equalsIgnoreCase("attachmentids")){
							 singleComment.setAttachmentids(value);
						 }
						 if (attributeName.equalsIgnoreCase("client")){
							 singleComment.setClient(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("mintime")){
							 // The comment model's setters are named differently from the post's
							 // (setMinTime, setCreatetime), so they cannot be copied across
							 // blindly.
							 singleComment.setMinTime(value);
						 }
						 if (attributeName.equalsIgnoreCase("maxtime")){
							 singleComment.setMaxtime(value);
						 }
						 if (attributeName.equalsIgnoreCase("isdel")){
							 singleComment.setIsdel(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("userid")){
							 singleComment.setUserid(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("createdate")){
							 singleComment.setCreatetime(value);
						 }
						 if (attributeName.equalsIgnoreCase("updatetime")){
							 singleComment.setUpdatetime(value);
						 }
						 if (attributeName.equalsIgnoreCase("commentid")){
							 singleComment.setCommentid(Integer.parseInt(value));
						 }
						 if (attributeName.equalsIgnoreCase("username")){
							 singleComment.setUserName(value);
						 }
						 if (attributeName.equalsIgnoreCase("avatar")){
							 singleComment.setAvatar(value);
						 }
						 if (attributeName.equalsIgnoreCase("sex")){
							 singleComment.setSex(Integer.parseInt(value));
						 }						 
					 }
					 
					 // The comment is added at its start tag; its own end tag, or the end event a
					 // self-closed tag produces, falls through the loop unmatched.
					 info.addComment(singleComment);
					 
				 } 
				 
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("forumpost")) {
					// Returning here hands control back to parsePostsInfo just after this post's
					// closing tag, where it looks for the next forumpost.
					break;
					
				}
				else if (eventType == XmlPullParser.END_DOCUMENT){
					break;
				}
				
		}
		
	}
}
