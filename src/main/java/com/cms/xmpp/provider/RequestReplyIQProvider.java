/*
 * Builds a RequestReplyPacket from a pull parser positioned inside an IQ, using three nested loops
 * that each end on their own closing tag. A requestreplies or otherreplies element becomes a
 * RequestRepliesInfo filled from its attributes. Each requestreply inside it becomes a
 * RequestReplyInfo with attributes, child text elements and requestcomment children. Each comment
 * is attached to its reply, the reply is set on the group when the reply closes, and the group is
 * stored on the packet when the group closes. Parsing stops at the query end tag or at the end of
 * the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestReplyPacket;
import com.cms.xmpp.packet.model.RequestCommentInfo;
import com.cms.xmpp.packet.model.RequestRepliesInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestReplyIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The packet is created before any parsing, so an IQ with no matching groups still yields
		// a packet, just an empty one.
		RequestReplyPacket packet = new RequestReplyPacket();
		while(true){
			// For text events getName returns null; every test below checks the event type first,
			// so && stops before equalsIgnoreCase is called on it.
			int eventType = parser.next();
			String tagName = parser.getName();
			// Both group element names go through one parser; the kind is recorded on the info
			// object and later decides which packet slot it fills.
			if(eventType == XmlPullParser.START_TAG && (tagName.equalsIgnoreCase("requestreplies")||tagName.equalsIgnoreCase("otherreplies"))){
				RequestRepliesInfo requestreplies = new RequestRepliesInfo();
				if("requestreplies".equals(tagName)){				 
					requestreplies.setRepliesType("requestreplies");
				}else{
					requestreplies.setRepliesType("otherreplies");
				}
				// Attributes map to fields by case-insensitive name, unknown names are skipped,
				// and a repeated name overwrites the earlier value. Numeric fields go through
				// Integer.parseInt or Long.parseLong, so a non-numeric or out-of-range value
				// throws NumberFormatException out of parseIQ and no packet is returned.
				int count = parser.getAttributeCount();
				for(int i=0;i<count;++i){
					String attribute = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if(attribute.equalsIgnoreCase("isadd")){
						requestreplies.setIsAdd(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("isdel")){
						requestreplies.setIsDel(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("isedit")){
						requestreplies.setIsEdit(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("ishang")){
						requestreplies.setIsHang(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("isread")){
						requestreplies.setIsRead(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("isref")){
						requestreplies.setIsRef(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("istop")){
						requestreplies.setIsTop(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("maxtime")){
						requestreplies.setMaxTime(value);
					}else if(attribute.equalsIgnoreCase("mintime")){
						requestreplies.setMintime(value);
					}else if(attribute.equalsIgnoreCase("requestid")){
						// requestid is parsed as a long while the ids around it are ints, so a
						// value such as 3000000000 fits here but would throw if given as maxid.
						requestreplies.setRequestId(Long.parseLong(value));
					}else if(attribute.equalsIgnoreCase("client")){
						requestreplies.setClient(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("maxid")){
						requestreplies.setMaxId(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("minid")){
						requestreplies.setMinId(Integer.parseInt(value));
					}else if(attribute.equalsIgnoreCase("pulltype")){
						requestreplies.setPullType(Integer.parseInt(value));
					}else if (attribute.equalsIgnoreCase("isat")) {
						requestreplies.isat = Integer.parseInt(value);
					}else if (attribute.equalsIgnoreCase("isatt")) {
						requestreplies.isatt = Integer.parseInt(value);
					}else if (attribute.equalsIgnoreCase("page")) {
						requestreplies.page = Integer.parseInt(value);
					}else if (attribute.equalsIgnoreCase("pagesize")) {
						requestreplies.pagesize = Integer.parseInt(value);
					}else if(attribute.equalsIgnoreCase("cleardata")){
						// Boolean.parseBoolean yields true only for "true" in any letter case, so
						// "true" stores 1 while "1" or "yes" stores 0; when Util.isEmpty reports
						// the value empty, the setter is not called at all.
						if(!Util.isEmpty(value)) {
							requestreplies.setCleardata(Boolean.parseBoolean(value)?1 : 0);	
						}
						
					}
				}
				// Reads the group's children until its own end tag; only requestreply start tags
				// open a reply, and other events are passed over.
				while(true){
					eventType = parser.next();
					tagName = parser.getName();
					// Each requestreply gets a fresh RequestReplyInfo, so attributes and comments
					// never carry over from the previous reply.
					if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestreply")){
						RequestReplyInfo requestreply = new RequestReplyInfo();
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
							}else if(attribute.equalsIgnoreCase("updatetime")){
								requestreply.setUpdateTime(value);
							}else if(attribute.equalsIgnoreCase("isdel")){
								requestreply.setIsDel(Integer.parseInt(value));
							}else if(attribute.equalsIgnoreCase("client")){
								requestreply.setClient(Integer.parseInt(value));
							}else if (attribute.equalsIgnoreCase("systemcontents")) {
								requestreply.setRefContent(value);
								requestreply.setSystemcontents(value);
							}
							else if (attribute.equalsIgnoreCase("username")) {
								requestreply.username = value;
							}
							else if (attribute.equalsIgnoreCase("avatar")) {
								requestreply.avatar = value;
							}
							else if (attribute.equalsIgnoreCase("sex")) {
								requestreply.sex = Integer.parseInt(value);
							}
							else if (attribute.equalsIgnoreCase("gratuitymoney")) {
								requestreply.gratuitymoney=Integer.parseInt(value);
							}
							else if (attribute.equalsIgnoreCase("gratuitynumber")) {
								requestreply.gratuitynumber=Integer.parseInt(value);
							}
							else if (attribute.equalsIgnoreCase("agreement")){
								requestreply.agreement=Integer.parseInt(value);
							}
						}
						// Reads the reply's children until its end tag. nextText consumes an
						// element's text and leaves the parser on that element's end tag, so those
						// end tags fall through without matching any branch.
						while(true){
							eventType = parser.next();
							tagName = parser.getName();
							if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("content")){
								requestreply.setContent(parser.nextText());
							}
							else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("avatar")){
								requestreply.avatar = parser.nextText();
							}
							else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("realname")){
								requestreply.realname = parser.nextText();
							}
							else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("rolename")){
								requestreply.roleName = parser.nextText();
							}
							else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("departname")){
								requestreply.departName = parser.nextText();
							}
							else if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestcomment")){
								// A comment's attributes are read, then only the one event right
								// after its start tag is checked for commentcontent; the comment
								// is added to the reply whether or not content was found there.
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
									}else if(attribute.equalsIgnoreCase("isdel")){
										requestcomment.setIsDel(Integer.parseInt(value));
									}else if(attribute.equalsIgnoreCase("updatetime")){
										requestcomment.setUpdateTime(value);
									}else if(attribute.equalsIgnoreCase("client")){
										requestcomment.setClient(Integer.parseInt(value));
									}
									else if(attribute.equalsIgnoreCase("attachmentids")){
										requestcomment.setAttIds(value);
									}else if (attribute.equalsIgnoreCase("username")) {
										requestcomment.username = value;
									}else if (attribute.equalsIgnoreCase("avatar")) {
										requestcomment.avatar = value;
									}
									else if (attribute.equalsIgnoreCase("sex")) {
										requestcomment.sex = Integer.parseInt(value);
									}
								}
								eventType = parser.next();
								tagName = parser.getName();
								if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("commentcontent")){
									requestcomment.setCommentContent(parser.nextText());
								}
								requestreply.addComment(requestcomment);
							}
							else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("requestreply")){
								requestreplies.setReply(requestreply);
								break;
							}
						}
						
					}
					else if(eventType == XmlPullParser.END_TAG && (tagName.equalsIgnoreCase("requestreplies")||tagName.equalsIgnoreCase("otherreplies"))){
						// The exact name requestreplies goes to setInfo and the other closing name
						// goes to setOtherInfo, matching the type recorded when the group opened.
						if("requestreplies".equals(tagName)){
							packet.setInfo(requestreplies);
						}else{
							packet.setOtherInfo(requestreplies);
						}
						
						break;
					}
				}
			}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")){
				break;
			}else if(eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return packet;
	}
}
