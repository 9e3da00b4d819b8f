/*
 * Turns a query IQ into a TogetherCommentPacket of ForumCommentsInfo groups. A forumcomments
 * element supplies maxtime, mintime and threadid. parseCommentsInfo then collects each
 * forumcomment child as a ForumCommentInfo until the group closes, and the group is added to the
 * packet. Parsing ends at the closing query tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TogetherCommentPacket;
import com.cms.xmpp.packet.model.ForumCommentInfo;
import com.cms.xmpp.packet.model.ForumCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TogetherCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TogetherCommentPacket togetherCommentPacket = new TogetherCommentPacket();
		while(true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			// A new object is built on every event, but it is only filled and added when the event
			// is a forumcomments start tag; otherwise it is dropped.
			ForumCommentsInfo forumCommentsInfo = new ForumCommentsInfo();
			if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumcomments")) {				
				int count = parser.getAttributeCount();
				String name = null;
				String text = null;
				// These are separate ifs rather than else-if, but each attribute name equals at
				// most one key, so at most one setter runs per attribute. threadid must be an
				// integer or parseInt throws.
				for(int i=0;i<count;i++){
					name = parser.getAttributeName(i);
					text = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("maxtime")){
						forumCommentsInfo.setMaxTime(text);
					}
					if(name.equalsIgnoreCase("mintime")){
						forumCommentsInfo.setMinTime(text);
					}
					if(name.equalsIgnoreCase("threadid")){
						forumCommentsInfo.setThreadId(Integer.parseInt(text));
					}
				}
				// Consumes events through the forumcomments end tag, so the group holds all its
				// comments when it is added and the outer loop resumes after it.
				parseCommentsInfo(forumCommentsInfo, parser);
				togetherCommentPacket.addItem(forumCommentsInfo);
			} else if((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) || 
					eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return togetherCommentPacket;
	}
	
	/**
	 * Appends one ForumCommentInfo per forumcomment start tag and returns with the parser on the
	 * forumcomments end tag.
	 */
	private void parseCommentsInfo(ForumCommentsInfo commentsInfo,XmlPullParser parser) throws Exception{
		while(true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forumcomment")) {
				int count = parser.getAttributeCount();
				String name = null;
				String text = null;
				ForumCommentInfo commentInfo = new ForumCommentInfo();
				// Every key is checked for each attribute, case-insensitively. postid, threadid,
				// client, isdel, userid and commentid are parsed as int and throw on non-numeric
				// text. contents, attachmentids, mintime, maxtime and updatetime are kept as text,
				// createdate is stored through setCreatetime, and unknown names are ignored.
				for(int i = 0;i < count;i ++) {
					name = parser.getAttributeName(i);
					text = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("postid")) {
						commentInfo.setPostid(Integer.parseInt(text));
					}
					if(name.equalsIgnoreCase("threadid")) {
						commentInfo.setThreadid(Integer.parseInt(text));
					}
					if(name.equalsIgnoreCase("contents")) {
						commentInfo.setContents(text);
					}
					if(name.equalsIgnoreCase("attachmentids")) {
						commentInfo.setAttachmentids(text);
					}
					if(name.equalsIgnoreCase("client")) {
						commentInfo.setClient(Integer.parseInt(text));
					}
					if(name.equalsIgnoreCase("mintime")) {
						commentInfo.setMinTime(text);
					}
					if(name.equalsIgnoreCase("maxtime")) {
						commentInfo.setMaxtime(text);
					}
					if(name.equalsIgnoreCase("isdel")){
						commentInfo.setIsdel(Integer.parseInt(text));
					}
					if(name.equalsIgnoreCase("userid")){
						commentInfo.setUserid(Integer.parseInt(text));
					}
					if(name.equalsIgnoreCase("createdate")){
						commentInfo.setCreatetime(text);
					}
					if(name.equalsIgnoreCase("updatetime")){
						commentInfo.setUpdatetime(text);
					}
					if(name.equalsIgnoreCase("commentid")){
						commentInfo.setCommentid(Integer.parseInt(text));
					}
				}
				commentsInfo.add(commentInfo);
			} else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forumcomments")) {
				break;
			}
		}
	}
}
