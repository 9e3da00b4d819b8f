/*
 * Builds a SocietyCommentPacket from an IQ's XML by stepping the pull parser forward one event at
 * a time. Each societycomments element becomes one SocietyCommentsInfo, each societycomment inside
 * it becomes a SocietyCommentInfo, and each attachment inside that becomes a
 * SocietyAttachmentInfo. All fields come from attributes, since element text is never read. The
 * three nested loops share one parser cursor, so an inner loop consumes events up to its own
 * closing tag before the loop above resumes. Scanning ends at the closing query tag or at the end
 * of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SocietyCommentPacket;
import com.cms.xmpp.packet.model.SocietyAttachmentInfo;
import com.cms.xmpp.packet.model.SocietyCommentInfo;
import com.cms.xmpp.packet.model.SocietyCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SocietyCommentIQProvider implements IQProvider{

	/**
	 * Items join the packet in document order. A numeric attribute that does not parse makes
	 * parseInt or parseLong throw NumberFormatException, which leaves this method without
	 * returning a packet.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SocietyCommentPacket packet = new SocietyCommentPacket();
		boolean done = false;
		int eventType;
		String name;
		String value;
		String element;
		
		while (!done) {
			eventType = parser.next();
			// getName() is null for text events, so each test below checks eventType first and the
			// && keeps equalsIgnoreCase off a null name.
			element = parser.getName();
			if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("societycomments")) {
				SocietyCommentsInfo comments = new SocietyCommentsInfo();
				int count = parser.getAttributeCount();
				// Attribute names match case-insensitively, and unrecognised ones match no branch
				// and are ignored.
				for(int i=0; i<count; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("commentid")) {
						// Ids go through Long.parseLong while flags use Integer.parseInt, so an id
						// such as 3000000000 parses here but the same text in an int field would
						// throw.
						comments.setCommentid(Long.parseLong(value));
					}
					else if(name.equalsIgnoreCase("isadd")) {
						comments.setIsadd(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isdel")) {
						comments.setIsdel(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isedit")) {
						comments.setIsedit(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("isread")) {
						comments.setIsread(Integer.parseInt(value));
					}
				}
				
				while(!done) {
					eventType = parser.next();
					element = parser.getName();
					// Inside societycomments only societycomment start tags are handled; other
					// elements, including a stray attachment outside any comment, are stepped
					// over.
					if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("societycomment")) {
						SocietyCommentInfo comment = new SocietyCommentInfo();
						count = parser.getAttributeCount();
						for(int i=0; i<count; i++) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							if(name.equalsIgnoreCase("attids")) {
								comment.setAttids(value);
							}
							else if(name.equalsIgnoreCase("client")) {
								comment.setClient(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("commentid")) {
								comment.setCommentid(Long.parseLong(value));
							}
							else if(name.equalsIgnoreCase("content")) {
								comment.setContent(value);
							}
							else if(name.equalsIgnoreCase("createtime")) {
								comment.setCreatetime(value);
							}
							else if(name.equalsIgnoreCase("isdel")) {
								comment.setIsdel(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("postid")) {
								comment.setPostid(Long.parseLong(value));
							}
							else if(name.equalsIgnoreCase("threadid")) {
								comment.setThreadid(Long.parseLong(value));
							}
							else if(name.equalsIgnoreCase("updatetime")) {
								comment.setUpdatetime(value);
							}
							else if(name.equalsIgnoreCase("userid")) {
								comment.setUserid(Integer.parseInt(value));
							}
							else if(name.equalsIgnoreCase("username")) {
								comment.username = value;
							}
							else if(name.equalsIgnoreCase("avatar")) {
								comment.avatar = value;
							}
							else if(name.equalsIgnoreCase("sex")) {
								comment.sex = Integer.parseInt(value);
							}
						}		
						// Gathers this comment's attachments until its closing tag. Attachment end
						// tags, including the one a self-closing attachment emits, match neither
						// branch and are skipped.
						while(!done) {
							eventType = parser.next();
							element = parser.getName();
							if(eventType == XmlPullParser.START_TAG && element.equalsIgnoreCase("attachment")) {
								SocietyAttachmentInfo att =  new SocietyAttachmentInfo();
								count = parser.getAttributeCount();
								for(int i=0; i<count; i++) {
									name = parser.getAttributeName(i);
									value = parser.getAttributeValue(i);
									if(name.equalsIgnoreCase("contenttype")) {
										att.setContenttype(value);
									}
									else if(name.equalsIgnoreCase("fileext")) {
										att.setFileext(value);
									}
									else if(name.equalsIgnoreCase("fileid")) {
										att.setFileid(value);
									}
									else if(name.equalsIgnoreCase("attid")) {
										att.setAttid(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("attname")) {
										att.setAttname(value);
									}
									else if(name.equalsIgnoreCase("origin")) {
										att.setOrigin(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("size")) {
										att.setSize(Integer.parseInt(value));
									}
									else if(name.equalsIgnoreCase("commentid")) {
										att.setCommentid(Long.parseLong(value));
									}
								}	
								// For <societycomment><attachment attid="1"/><attachment
								// attid="2"/></societycomment> this runs twice, adding attid 1
								// then attid 2, before the closing tag breaks out.
								comment.addAttments(att);
							}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("societycomment")) {
								break;
							}
					
						}
						comments.addComment(comment);
					}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("societycomments")) {
						break;
					}
				}
				
				// Each societycomments element becomes its own item, so a query holding two of
				// them yields a packet with two items.
				packet.addItem(comments);
			}else if(eventType == XmlPullParser.END_TAG && element.equalsIgnoreCase("query")) {
				// The closing query tag ends the scan; the END_DOCUMENT branch below stops it if
				// the input ends first.
				done = true;
			}else if(eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		
		// Returned even if no societycomments element was seen, in which case it holds no items.
		return packet;
	}
}
