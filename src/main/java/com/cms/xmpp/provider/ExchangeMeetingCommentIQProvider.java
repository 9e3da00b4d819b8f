/*
 * Turns an IQ payload of meeting-exchange comments into an ExchangemeetingCommentsPacket. For each
 * exchangemeetingcomments group it fills a SubjectCommentsInfo from the group's attributes. It
 * then reads exchangemeetingcomment children into SubjectCommentInfo objects, each taking its text
 * from a commentcontent element if one follows directly. Comments are handed to the group as they
 * are read, the group is added to the packet at its end tag, and reading stops at a query end tag
 * or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.xmpp.packet.ExchangemeetingCommentsPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 会议交流评论解析类
 * */
public class ExchangeMeetingCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// SubjectListActivity.ModID is read when parsing starts, so the packet takes whatever
		// value that static field holds at that moment.
		ExchangemeetingCommentsPacket packet = new ExchangemeetingCommentsPacket(SubjectListActivity.ModID);
		int eventType;
		String elementName;
		while(true){
			eventType = parser.next();
			elementName = parser.getName();
			if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("exchangemeetingcomments")){
				SubjectCommentsInfo scInfo = new SubjectCommentsInfo(1);
				int count = parser.getAttributeCount();
				String attrName;
				String attrValue;
				// Each if ends with continue, so the first matching name wins and the rest are
				// skipped. Unmatched attributes are ignored, and a non-numeric value for a numeric
				// field throws out of parseIQ.
				for(int i = 0;i < count;i++){
					attrName = parser.getAttributeName(i);
					attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("id")) {
						 scInfo.setId(Integer.parseInt(attrValue));
						 continue;
					 }
					 if (attrName.equalsIgnoreCase("isadd")) {
						 scInfo.setIsAdd(Integer.parseInt(attrValue));
						 continue;
					 }
					 if (attrName.equalsIgnoreCase("isdel")) {
						 scInfo.setIsDel(Integer.parseInt(attrValue));
						 continue;
					 }
					 if (attrName.equalsIgnoreCase("isedit")) {
						 scInfo.setIsEdit(Integer.parseInt(attrValue));
						 continue;
					 }
					 if (attrName.equalsIgnoreCase("isread")) {
						 scInfo.setIsRead(Integer.parseInt(attrValue));
						 continue;
					 }
					 if (attrName.equalsIgnoreCase("replyid")) {
						 scInfo.setReplyId(Integer.parseInt(attrValue));
						 continue;
					 }
					 if (attrName.equalsIgnoreCase("maxtime")) {
						 scInfo.setMaxTime(attrValue);
						 continue;
					 }
					 if (attrName.equalsIgnoreCase("client")) {
						 scInfo.setClient(Integer.parseInt(attrValue));
						 continue;
					 }
				}
				// Reads the comments of one group. Events that are neither a comment start tag nor
				// the group end tag are skipped.
				while(true){
					eventType = parser.next();
					elementName = parser.getName();
					if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("exchangemeetingcomment")){
						SubjectCommentInfo commentsInfo = new SubjectCommentInfo(1);
						count = parser.getAttributeCount();
						String names;
						String values;
						for(int i = 0;i < count;i++){
							names = parser.getAttributeName(i);
							values = parser.getAttributeValue(i);
							if (names.equalsIgnoreCase("createdate")) {
								commentsInfo.setCommentTime(values);
								 continue;
							 }
							 // The attribute names differ from the setters here: commentid fills
							 // the id, createdate fills the comment time and isdelete fills the
							 // delete flag.
							 if (names.equalsIgnoreCase("commentid")) {
								 commentsInfo.setId(Integer.parseInt(values));
								 continue;
							 }
							 if (names.equalsIgnoreCase("replyid")) {
								 commentsInfo.setReplyId(Integer.parseInt(values));
								 continue;
							 }
							 if (names.equalsIgnoreCase("userid")) {
								 commentsInfo.setUserId(Integer.parseInt(values));
								 continue;
							 }
							 if (names.equalsIgnoreCase("isdelete")) {
								 commentsInfo.setIsDel(Integer.parseInt(values));
								 continue;
							 }
							 if (names.equalsIgnoreCase("updatetime")) {
								 commentsInfo.setUpdateTime(values);
								 continue;
							 }
							 if (names.equalsIgnoreCase("client")) {
								 commentsInfo.setClient(Integer.parseInt(values));
								 continue;
							 }
							 if (names.equalsIgnoreCase("attachmentids")) {
								 commentsInfo.setAttIds(values);
								 continue;
							 }
							 if (names.equalsIgnoreCase("isnew")) {
								 commentsInfo.setIsnew(Integer.parseInt(values));
								 continue;
							 }
							 if (names.equalsIgnoreCase("rootid")) {
								 commentsInfo.setRootid(Integer.parseInt(values));
								 continue;
							 }
						}
						
						 // Whitespace after the comment's start tag is skipped. Content is
						 // kept only if commentcontent starts next; if other text comes
						 // first, the comment keeps no content.
						 eventType = parser.next();
						 while (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
							 eventType = parser.next();
						 }
						 elementName = parser.getName();
						 if (eventType == XmlPullParser.START_TAG
								&& elementName.equalsIgnoreCase("commentcontent")) {
							// nextText returns the element's text and leaves the parser on the
							// commentcontent end tag, so the outer loop then sees that tag and the
							// comment's end tag and skips both.
							commentsInfo.setCommentContent(parser.nextText());
						}
						// Each comment is passed to the group as soon as its content, if any, has
						// been read.
						scInfo.setComments(commentsInfo);
					}else if((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("exchangemeetingcomments"))){
						packet.addItem(scInfo);
						break;
					}
				}
			}else if((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query"))||eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		} 
		// Returned after a query end tag or the end of the document, with one group per
		// exchangemeetingcomments element seen before it.
		return packet;
	}

}
