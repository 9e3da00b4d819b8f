/*
 * Turns a forum thread query result into a CorporateServiceSubjectPacket, going four levels deep
 * on one shared XmlPullParser: forumthreads groups in parseIQ, forumthread entries in
 * parseSubectInfo, forumpost entries in parsePostsInfo and forumcomment entries in
 * parseCommentsInfo. Each inner method reads events until a closing tag it watches for, so on
 * return the caller's cursor sits just past a finished element. Attributes are matched
 * case-insensitively onto model objects, and numeric ones go through Integer.parseInt, whose
 * NumberFormatException leaves parseIQ. The post and comment loops here, unlike those of the post
 * query provider, also stop at a closing forumthread tag.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateServiceSubjectPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumPostInfo;
import com.cms.xmpp.packet.model.ForumSubjectInfo;
import com.cms.xmpp.packet.model.ForumSubjectsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 企业空间主题贴查询回执解析
 * 
 */
public class CorporateServiceSubjectIQProvider implements IQProvider {

	/** 企业空间主题贴查询回执解析 */
	public CorporateServiceSubjectIQProvider(){
		
	}
	@Override
	public IQ parseIQ(XmlPullParser pp) throws Exception {

		// Gets one ForumSubjectsInfo for each forumthreads element before the closing query tag.
		CorporateServiceSubjectPacket iq = new CorporateServiceSubjectPacket();

		while (true) {

			int eventType = pp.next();
			// The name is null on text events; it is only compared once the event is known to be a
			// tag.
			String name = pp.getName();
			
			// Built on every event, but only kept when the event is a forumthreads start tag.
			ForumSubjectsInfo info = new ForumSubjectsInfo();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forumthreads")){
					 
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
						 if(attributeName.equalsIgnoreCase("forumid"))
						 {
							 info.setForumId(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("threadid"))
						 {
							 info.setThreadid(Integer.parseInt(value));
						 }
						 // equalsIgnoreCase makes the mixed-case name here match isdetail or
						 // ISDETAIL just as well.
						 if(attributeName.equalsIgnoreCase("isDetail"))
						 {
							 info.setIsDetail(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("isadmin"))
						 {
							 info.setIsadmin(Integer.parseInt(value));
						 }
					 }
					 // Attributes are all read first, because parseSubectInfo advances the parser
					 // past this start tag and ends just after the closing forumthreads tag.
					 parseSubectInfo(info, pp);
					 
					 iq.addItem(info);
				 }
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("query")) {
					// The closing query tag or the end of the document stops the outer parse and
					// returns what was gathered.
					break;
				}
				else if (eventType == XmlPullParser.END_DOCUMENT){
					break;
				}
		}
		
		return iq;
	}

	private void parseSubectInfo(ForumSubjectsInfo info, XmlPullParser pp) throws Exception
	{
		// This loop returns only when it reads the closing forumthreads tag; other tags are passed
		// over.
		while (true) {

			int eventType = pp.next();
			String name = pp.getName();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forumthread")){
					 ForumSubjectInfo se=new ForumSubjectInfo();
					 int cn = pp.getAttributeCount();
					 // Each name is tested independently, so a repeated attribute keeps its last
					 // value and order does not matter.
					 for (int i = 0; i < cn; i++)
					 {
						 String attributeName = pp.getAttributeName(i);
						 String value = pp.getAttributeValue(i);
						 
						 if(attributeName.equalsIgnoreCase("threadid"))
						 {
							 // The threadid attribute is stored through setTheradId.
							 se.setTheradId(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("forumid"))
						 {
							 se.setForumId(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("title"))
						 {
							 se.setTitle(value);
						 }
						 if(attributeName.equalsIgnoreCase("contents"))
						 {
							 se.setContent(value);
						 }
						 if(attributeName.equalsIgnoreCase("attachmentids"))
						 {
							 se.setAttachmentids(value);
						 }
						 if(attributeName.equalsIgnoreCase("isdel"))
						 {
							 se.setIsDel(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("userid"))
						 {
							 se.setUserId(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("createdate"))
						 {
							 se.setCreateDate(value);
						 }
						 if(attributeName.equalsIgnoreCase("istop"))
						 {
							 se.setIsTop(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("looknum"))
						 {
							 se.setLookNum(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("postnum"))
						 {
							 se.setPostNum(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("lastpostman"))
						 {
							 // lastpostman is parsed as an integer, so it must be numeric, like
							 // every field that goes through parseInt.
							 se.setLastPostMan(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("updatetime"))
						 {
							 se.setUpdateTime(value);
						 }
						 if(attributeName.equalsIgnoreCase("mintime"))
						 {
							 se.setMinTime(value);
						 }
						 if(attributeName.equalsIgnoreCase("maxtime"))
						 {
							 se.setMaxTime(value);
						 }
						 if(attributeName.equalsIgnoreCase("forumname"))
						 {
							 se.setForumName(value);
						 }
						 if(attributeName.equalsIgnoreCase("forummoderators"))
						 {
							 se.setForumModerators(value);
						 }
						 if(attributeName.equalsIgnoreCase("username"))
						 {
							 se.setUserName(value);
						 }
						 if(attributeName.equalsIgnoreCase("avatar"))
						 {
							 se.setAvator(value);
						 }
						 if(attributeName.equalsIgnoreCase("sex"))
						 {
							 se.setSex(Integer.parseInt(value));
						 }
					 }
					 // The posts must be read before the thread is added. For <forumthread
					 // threadid="5"><forumpost
					 // postid="9"><forumcomment/></forumpost></forumthread>, parsePostsInfo calls
					 // parseCommentsInfo, which adds the comment and consumes the closing
					 // forumpost. parsePostsInfo then reads the closing forumthread and returns,
					 // so thread 5 holds one post.
					 parsePostsInfo(se, pp);
					 info.addSubjectInfo(se);
				 } 
				 
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("forumthreads")) {
					break;
					
				}
			 
		}
		
	}
	
	//帖子列回执
	private void parsePostsInfo(ForumSubjectInfo info, XmlPullParser pp) throws Exception{
		
		// Each forumpost start tag becomes a ForumPostInfo on the thread, and other tags are
		// passed over.
		while (true) {

			int eventType = pp.next();
			String name = pp.getName();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forumpost")){
					 
					 int cn = pp.getAttributeCount();
					 ForumPostInfo singlePost = new ForumPostInfo();
					 
					 // Each attribute is checked independently against every name, so the last
					 // value wins if a name repeats.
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
					 
					 // parseCommentsInfo reads through this post's closing tag, which is why the
					 // post is added only after it returns.
					 parseCommentsInfo(singlePost, pp);
					 
					 info.addPostInfo(singlePost);
					 
				 } 
				 
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("forumpost")
						||eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("forumthread")) {
					// && binds tighter than ||, so this fires on a closing forumpost or a closing
					// forumthread. Since each closing forumpost is consumed by parseCommentsInfo,
					// the exit taken with normal nesting is the closing forumthread, including for
					// a thread with no posts.
					break;
					
				}
				
		}
	
	}
	
	//评论列回执
	private void parseCommentsInfo(ForumPostInfo info, XmlPullParser pp) throws Exception{
		
		// Each forumcomment start tag in the current post is turned into one comment on it, and
		// all other tags are passed over.
		while (true) {

			int eventType = pp.next();
			String name = pp.getName();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forumcomment")){
					 
					 int cn = pp.getAttributeCount();
					 ForumCommentInfo singleComment = new ForumCommentInfo();
					 
					 // The names are matched independently with no else, so attribute order is
					 // free and a duplicate name keeps its last value.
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
							 // The createdate attribute goes into the comment's setCreatetime.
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
					 
					 // The comment is stored at its start tag, so its end tag falls through the
					 // loop unmatched.
					 info.addComment(singleComment);
					 
				 } 
				 
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("forumpost")
						||eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("forumthread")) {
					// Stopping at the closing forumpost leaves parsePostsInfo to look for the next
					// post or for the closing forumthread.
					break;
					
				}
				
		}
		
	}
}
