/*
 * Parses an IQ payload into a RequestAlertUserPacket by walking the pull parser one event at a
 * time. Each requestalertusers element becomes a RequestAlertUsersInfo filled from its attributes.
 * A nested loop then reads that element's children: a content text, requestreply elements that
 * carry their own content and requestcomment children, and alertuser elements. Each nested loop
 * ends only on its own closing tag, while the outer loop ends on the closing query tag or the end
 * of the document. Attribute names are matched ignoring case and unknown attributes are skipped; a
 * non-numeric value in a numeric attribute makes parseInt or parseLong throw out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestAlertUserPacket;
import com.cms.xmpp.packet.model.RequestAlertUserInfo;
import com.cms.xmpp.packet.model.RequestAlertUsersInfo;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
* @ClassName: RequestAlertUserIQProvider
* @Description: 通知用户列表IQProvider
*
*/
public class RequestAlertUserIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RequestAlertUserPacket packet = new RequestAlertUserPacket();
		
        // done is never set to true in this method, so every loop here ends only through one of
        // its break statements.
        boolean done = false;
        
		while(!done) {
			int eventType = parser.next();
			// getName returns null for text events, so each name test below is reached only after
			// the event type has been checked as a start or end tag.
			String tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG){
				// Start tags other than requestalertusers, such as the query element itself, fall
				// through and are skipped.
				if(tagName.equalsIgnoreCase("requestalertusers")) {
					
					RequestAlertUsersInfo alertusers = new RequestAlertUsersInfo();
					int attCount = parser.getAttributeCount();
					for(int i=0; i<attCount; i++) {
						String attName = parser.getAttributeName(i);
						String attVal = parser.getAttributeValue(i);
						if(attName.equalsIgnoreCase("ids")){
							alertusers.setIds(attVal);
						}else if(attName.equalsIgnoreCase("isadd")){
							alertusers.setIsAdd(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("isdel")){
							alertusers.setIsDel(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("isread")){
							alertusers.setIsRead(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("replydate")){
							alertusers.setReplyDate(attVal);
						}else if(attName.equalsIgnoreCase("requestid")){
							// requestid is parsed as a long, so a value such as 3000000000, above
							// the int limit of 2147483647, is accepted here, while the int
							// attributes would throw NumberFormatException for it.
							alertusers.setRequestId(Long.parseLong(attVal));
						}else if(attName.equalsIgnoreCase("userid")){
							alertusers.setUserId(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("client")){
							alertusers.setClient(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("attachmentids")){
							alertusers.setAttachmentIds(attVal);
						}else if(attName.equalsIgnoreCase("isedit")){
							alertusers.setIsedit(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("oldreplydate")){
							alertusers.setOldreplydate(attVal);
						}
					}
					
					// Reads the children of this requestalertusers element until its closing tag.
					// A content tag seen here belongs to the group itself, because content inside
					// a requestreply is consumed by the reply loop below.
					while(!done) {
						eventType = parser.next();
						tagName = parser.getName();
						
						if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("content")) {
							// nextText leaves the parser on the closing content tag, so the next
							// call to next moves past the element.
							alertusers.setContent(parser.nextText());
						}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestreply")) {
							RequestReplyInfo reply = new RequestReplyInfo();
							int replyAttCount = parser.getAttributeCount();
							for(int j=0; j<replyAttCount; j++) {
								String replyAttName = parser.getAttributeName(j);
								String replyAttVal = parser.getAttributeValue(j);
								if(replyAttName.equalsIgnoreCase("attids")){
									reply.setAttIds(replyAttVal);
								}else if(replyAttName.equalsIgnoreCase("baseid")){
									reply.setBaseId(Integer.parseInt(replyAttVal));
								}else if (replyAttName.equalsIgnoreCase("globalno")){
									reply.setGlobalNo(Integer.parseInt(replyAttVal));
								}else if (replyAttName.equalsIgnoreCase("id")){
									reply.setId(Integer.parseInt(replyAttVal));
								}else if (replyAttName.equalsIgnoreCase("istop")){
									reply.setIsTop(Integer.parseInt(replyAttVal));
								}else if (replyAttName.equalsIgnoreCase("refcontent")){
									reply.setRefContent(replyAttVal);
								}else if (replyAttName.equalsIgnoreCase("refids")){
									reply.setRefIds(replyAttVal);
								}else if (replyAttName.equalsIgnoreCase("replytime")){
									reply.setReplyTime(replyAttVal);
								}else if (replyAttName.equalsIgnoreCase("requestid")){
									reply.setRequestId(Long.parseLong(replyAttVal));
								}else if (replyAttName.equalsIgnoreCase("userid")){
									reply.setUserId(Integer.parseInt(replyAttVal));
								}else if (replyAttName.equalsIgnoreCase("client")){
									reply.setClient(Integer.parseInt(replyAttVal));
								}else if (replyAttName.equalsIgnoreCase("username")){
									reply.username = replyAttVal;
								}else if (replyAttName.equalsIgnoreCase("avatar")){
									reply.avatar = replyAttVal;
								}else if (replyAttName.equalsIgnoreCase("sex")){
									reply.sex = Integer.parseInt(replyAttVal);
								}
							}
							// Reply loop: runs until the closing requestreply tag, and ignores any
							// tag inside the reply other than content and requestcomment,
							// including alertuser.
							while(!done) {
								eventType = parser.next();
								tagName = parser.getName();
								
								if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("content")) {
									reply.setContent(parser.nextText());
								}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestcomment")) {
									RequestCommentInfo comment = new RequestCommentInfo();
									int commentAttCount = parser.getAttributeCount();
									for(int k=0; k<commentAttCount; k++) {
										String commentAttName = parser.getAttributeName(k);
										String commentAttVal = parser.getAttributeValue(k);
										if(commentAttName.equalsIgnoreCase("commenttime")){
											comment.setCommentTime(commentAttVal);
										}else if(commentAttName.equalsIgnoreCase("id")){
											comment.setId(Integer.parseInt(commentAttVal));
										}else if(commentAttName.equalsIgnoreCase("replyid")){
											comment.setReplyId(Integer.parseInt(commentAttVal));
										}else if(commentAttName.equalsIgnoreCase("userid")){
											comment.setUserId(Integer.parseInt(commentAttVal));
										}else if(commentAttName.equalsIgnoreCase("client")){
											comment.setClient(Integer.parseInt(commentAttVal));
										}else if (commentAttName.equalsIgnoreCase("username")){
											comment.username = commentAttVal;
										}else if (commentAttName.equalsIgnoreCase("avatar")){
											comment.avatar = commentAttVal;
										}else if (commentAttName.equalsIgnoreCase("sex")){
											comment.sex = Integer.parseInt(commentAttVal);
										}
									}
									// Reads exactly one event after the requestcomment start tag.
									// The comment text is taken only if commentcontent is that
									// very next event, so any text between the two tags leaves the
									// comment content unset.
									eventType = parser.next();
									tagName = parser.getName();
									if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("commentcontent")) {
										comment.setCommentContent(parser.nextText());
									}
									// The comment is added to the reply whether or not its content
									// was found.
									reply.addComment(comment);
								}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("requestreply")) {
									break;
								}
							}
							// setReply is called once per requestreply element, after the reply
							// and all of its comments are complete.
							alertusers.setReply(reply);
						}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("alertuser")) {
							RequestAlertUserInfo alertuser = new RequestAlertUserInfo();
							int alertAttCount = parser.getAttributeCount();
							for(int j=0; j<alertAttCount; j++) {
								String alertAttName = parser.getAttributeName(j);
								String alertAttVal = parser.getAttributeValue(j);
								if(alertAttName.equalsIgnoreCase("isread")){
									alertuser.setIsRead(Integer.parseInt(alertAttVal));
								}else if(alertAttName.equalsIgnoreCase("replydate")){
									alertuser.setReplyDate(alertAttVal);
								}else if(alertAttName.equalsIgnoreCase("requestid")){
									alertuser.setRequestId(Long.parseLong(alertAttVal));
								}else if(alertAttName.equalsIgnoreCase("sort")){
									alertuser.setSort(Integer.parseInt(alertAttVal));
								}else if(alertAttName.equalsIgnoreCase("userid")){
									alertuser.setUserId(Integer.parseInt(alertAttVal));
								}else if(alertAttName.equalsIgnoreCase("client")){
									alertuser.setClient(Integer.parseInt(alertAttVal));
								}else if(alertAttName.equalsIgnoreCase("looktime")){
									alertuser.setLooktime(alertAttVal);
								}else if(alertAttName.equalsIgnoreCase("username")){
									alertuser.username = alertAttVal;
								}else if(alertAttName.equalsIgnoreCase("avatar")){
									alertuser.avatar = alertAttVal;
								}else if(alertAttName.equalsIgnoreCase("sex")){
									alertuser.sex = Integer.parseInt(alertAttVal);
								}
							}
							alertusers.addAlertUser(alertuser);
						}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("requestalertusers")) {
							break;
						}
					}
					// The group is added only after its closing tag has been reached, with its
					// content, reply and alert users already attached.
					packet.addItem(alertusers);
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
