/*
 * Builds a RequestStatePacket from an IQ's XML, adding one RequestStateInfo for each requeststate
 * element met before the query end tag or the end of the document. Inside a state, a content child
 * sets the state's text and each requestuser is read from its attributes alone and added to the
 * state. Each requestreply is parsed together with its own content and requestcomment children
 * before being set on the state. The nested loops each run until their own closing tag, so a
 * content element inside a reply belongs to that reply, not to the state.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestStatePacket;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;
import com.cms.xmpp.packet.model.RequestStateInfo;
import com.cms.xmpp.packet.model.RequestUserInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestStateIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RequestStatePacket packet = new RequestStatePacket();
		while(true){
			// For text events getName returns null; each test checks the event type first, so
			// equalsIgnoreCase is never reached on null.
			int eventType = parser.next();
			String tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requeststate")){
				RequestStateInfo requeststate = new RequestStateInfo();
				// State attributes match by case-insensitive name and unknown ones are ignored; a
				// non-numeric requestid, state or client throws NumberFormatException out of
				// parseIQ.
				int count = parser.getAttributeCount();
				for(int i=0;i<count;++i){
					String attribute = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if(attribute.equalsIgnoreCase("requestid")){
						requeststate.setRequestId(Long.parseLong(value));
					}else if(attribute.equalsIgnoreCase("state")){
						requeststate.setState(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("client")){
						requeststate.setClient(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("attachmentids")){
						requeststate.setAttachmentids(value);
					}else if(attribute.equalsIgnoreCase("finishdate")){
						requeststate.setFinishdate(value);
					}
				}
				// Reads the state's children until its end tag; the state is added to the packet
				// only after this loop ends, so by then it carries all its users and its reply.
				while(true){
					eventType = parser.next();
					tagName = parser.getName();
					if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("content")){
						requeststate.setContent(parser.nextText());
					}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestreply")){
						RequestReplyInfo requestreply = new RequestReplyInfo();
						// Only the listed reply attributes are read here; any others, such as
						// username or isdel, are ignored.
						count = parser.getAttributeCount();
						for(int i=0;i<count;++i){
							String attribute = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if(attribute.equalsIgnoreCase("attids")){
								requestreply.setAttIds(value);
							}else if(attribute.equalsIgnoreCase("baseid")){
								requestreply.setBaseId(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("globalno")){
								requestreply.setGlobalNo(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("id")){
								requestreply.setId(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("istop")){
								requestreply.setIsTop(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("refcontent")){
								requestreply.setRefContent(value);
							}else if(attribute.equalsIgnoreCase("refids")){
								requestreply.setRefIds(value);
							}else if(attribute.equalsIgnoreCase("replytime")){
								requestreply.setReplyTime(value);
							}else if(attribute.equalsIgnoreCase("requestid")){
								requestreply.setRequestId(Long.parseLong(value));
							}else if(attribute.equalsIgnoreCase("userid")){
								requestreply.setUserId(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("client")){
								requestreply.setClient(Integer.parseInt(value));
							}
						}
						// Loops until the reply's end tag; nextText leaves the parser on each
						// content end tag, which no branch matches, so the loop moves on.
						while(true){
							eventType = parser.next();
							tagName = parser.getName();
							if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("content")){
								requestreply.setContent(parser.nextText());
							}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestcomment")){
								// Comments are read from five attributes, then only the single
								// next event is checked for commentcontent before the comment is
								// added to the reply.
								RequestCommentInfo requestcomment = new RequestCommentInfo();
								count = parser.getAttributeCount();
								for(int i=0;i<count;++i){
									String attribute = parser.getAttributeName(i);
									String value = parser.getAttributeValue(i);
									if(attribute.equalsIgnoreCase("commenttime")){
										requestcomment.setCommentTime(value);
									}else if(attribute.equalsIgnoreCase("id")){
										requestcomment.setId(Integer.parseInt(value));
									}else if(attribute.equalsIgnoreCase("replyid")){
										requestcomment.setReplyId(Integer.parseInt(value));
									}else if(attribute.equalsIgnoreCase("userid")){
										requestcomment.setUserId(Integer.parseInt(value));
									}else if(attribute.equalsIgnoreCase("client")){
										requestcomment.setClient(Integer.parseInt(value));
									}
								}
								eventType = parser.next();
								tagName = parser.getName();
								if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("commentcontent")){
									requestcomment.setCommentContent(parser.nextText());
								}
								requestreply.addComment(requestcomment);
							}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("requestreply")){
								break;
							}
						}
						// setReply runs once per requestreply element, after its comments are
						// attached.
						requeststate.setReply(requestreply);
					}else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestuser")){
						// requestuser has no child loop; its end tag and any children arrive later
						// in the state loop and match no branch.
						RequestUserInfo requestuser = new RequestUserInfo();
						count = parser.getAttributeCount();
						for(int i=0;i<count;++i){
							String attribute = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if(attribute.equalsIgnoreCase("ismustreply")){
								requestuser.setIsMustReply(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("isread")){
								requestuser.setIsRead(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("requestid")){
								requestuser.setRequestId(Long.parseLong(value));
							}else if(attribute.equalsIgnoreCase("sort")){
								requestuser.setSort(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("userid")){
								requestuser.setUserId(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("userstatus")){
								requestuser.setUserStatus(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("client")){
								requestuser.setClient(Integer.parseInt(value));
							}
						}
						requeststate.addRequestUser(requestuser);
					}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("requeststate")){
						break;
					}
				}
				packet.addItem(requeststate);
			}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")){
				break;
			}else if(eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return packet;
	}

}
