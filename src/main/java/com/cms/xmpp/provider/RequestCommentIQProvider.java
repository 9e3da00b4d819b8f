/*
 * Parses an IQ payload into a RequestCommentPacket. Each requestcomments element becomes a
 * RequestCommentsInfo filled from its attributes. Inside it, each requestcomment start tag creates
 * a RequestCommentInfo from its attributes, and a later commentcontent element supplies that
 * comment's text. The variable comment carries the most recently opened comment between loop
 * iterations, which is what links the content to it. Parsing ends at the closing query tag or at
 * the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestCommentPacket;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
* @ClassName: RequestCommentIQProvider
* @Description: 评论IQProvider
*
*/
public class RequestCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RequestCommentPacket packet = new RequestCommentPacket();
		
        // done is never set to true, so every loop ends through break. Tag names are tested only
        // after the event type, because getName gives null for text events.
        boolean done = false;
        
		while(!done) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG){
				if(tagName.equalsIgnoreCase("requestcomments")) {
					
					RequestCommentsInfo comments = new RequestCommentsInfo();
					int attCount = parser.getAttributeCount();
					for(int i=0; i<attCount; i++) {
						String attName = parser.getAttributeName(i);
						String attVal = parser.getAttributeValue(i);
						// Attribute names match ignoring case and unknown ones are skipped; a
						// non-numeric value for a numeric attribute throws NumberFormatException
						// out of parseIQ.
						if(attName.equalsIgnoreCase("id")){
							comments.setId(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("isadd")){
							comments.setIsAdd(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("isdel")){
							comments.setIsDel(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("isedit")){
							comments.setIsEdit(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("isread")){
							comments.setIsRead(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("replyid")){
							comments.setReplyId(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("maxtime")){
							comments.setMaxTime(attVal);
						}else if(attName.equalsIgnoreCase("client")){
							comments.setClient(Integer.parseInt(attVal));
						}
					}
					
					// Holds the last requestcomment seen, so commentcontent must come after a
					// requestcomment start tag; before the first one this variable is still null.
					RequestCommentInfo comment = null;
					while(!done) {
						eventType = parser.next();
						tagName = parser.getName();
						
						if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestcomment")) {
							comment = new RequestCommentInfo();
							int commentAttCount = parser.getAttributeCount();
							for(int j=0; j<commentAttCount; j++) {
								String commentAttName = parser.getAttributeName(j);
								String commentAttVal = parser.getAttributeValue(j);
								if(commentAttName.equalsIgnoreCase("commenttime")){
									comment.setCommentTime(commentAttVal);
								}else if(commentAttName.equalsIgnoreCase("id")){
									comment.setId(Integer.parseInt(commentAttVal));
								}else if(commentAttName.equalsIgnoreCase("replyid")){
									comment.setReplyId(Integer.parseInt(commentAttVal));
								}else if(commentAttName.equalsIgnoreCase("userid")){
									comment.setUserId(Integer.parseInt(commentAttVal));
								}else if(commentAttName.equalsIgnoreCase("isdel")){
									comment.setIsDel(Integer.parseInt(commentAttVal));
								}else if(commentAttName.equalsIgnoreCase("updatetime")){
									comment.setUpdateTime(commentAttVal);
								}else if(commentAttName.equalsIgnoreCase("client")){
									comment.setClient(Integer.parseInt(commentAttVal));
								}else if (commentAttName.equalsIgnoreCase("attachmentids")){
									comment.setAttIds(commentAttVal);
								}else if(commentAttName.equalsIgnoreCase("username")){
									comment.username = commentAttVal;
								}else if (commentAttName.equalsIgnoreCase("avatar")){
									comment.avatar = commentAttVal;
								}else if (commentAttName.equalsIgnoreCase("sex")){
									comment.sex = Integer.parseInt(commentAttVal);
								}
							}
							// The comment is passed to comments before its content is read. The
							// later setCommentContent call updates the same object that comment
							// refers to.
							comments.setComments(comment);
						}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("commentcontent")) {
							// Content goes to the most recent comment: with two requestcomment
							// elements, a commentcontent after the second one sets the second
							// comment's text, even if the first never had one.
							comment.setCommentContent(parser.nextText());
						}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("requestcomments")) {
							break;
						}
					}
					packet.addItem(comments);
				}
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return packet;
	}

}
