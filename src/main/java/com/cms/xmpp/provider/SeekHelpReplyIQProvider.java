/*
 * Turns a query's XML into a SeekHelpReplyPacket by walking pull-parser events through three
 * nested loops: one for each replies container (askhelpreplies or otherreplies), one for each
 * askhelpreply inside it, and one for each askhelpcomment inside a reply. Attributes at each level
 * are copied into SeekHelpRepliesInfo, SeekHelpReplyInfo and SeekHelpReplyCommentInfo. Each
 * comment is attached to its reply, and each reply to its container, when the closing tag is
 * reached. A finished container goes to setInfo or setOtherInfo depending on its tag. Two local
 * variables carry the object under construction between loop passes and are reset to null after
 * each handoff.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeekHelpReplyPacket;
import com.cms.xmpp.packet.model.SeekHelpRepliesInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

// parse seek help reply info
public class SeekHelpReplyIQProvider implements IQProvider {

	/**
	 * Parsing stops at </query> or the end of the document and returns the packet, which stays
	 * empty if neither container appears. If a numeric attribute holds text such as "abc",
	 * parseInt throws, and the exception escapes this method.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SeekHelpReplyPacket seekHelpReplyPacket = new SeekHelpReplyPacket();
		// These are created only when their start tag is seen, and the inner loops run only after
		// that point, so addReply and addComment are never called on null.
		SeekHelpRepliesInfo repliesInfo = null;
		SeekHelpReplyInfo seekHelpReplyInfo = null;

		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			// getName() returns null for text events, so the event type is checked first and the
			// && keeps equalsIgnoreCase from running on null.
			if (eventType == XmlPullParser.START_TAG
					&& (name.equalsIgnoreCase("askhelpreplies") || name.equalsIgnoreCase("otherreplies"))) {
				repliesInfo = new SeekHelpRepliesInfo();
				if ("askhelpreplies".equals(name)) {
					repliesInfo.setRepliesType("askhelpreplies");
				} else {
					repliesInfo.setRepliesType("otherreplies");
				}
				// Attribute names are matched ignoring case, and unknown attributes are skipped
				// without error.
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("isadd")) {
						repliesInfo.setIsAdd(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isdel")) {
						repliesInfo.setIsDel(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isedit")) {
						repliesInfo.setIsEdit(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("ishang")) {
						repliesInfo.setIsHang(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isread")) {
						repliesInfo.setIsRead(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isref")) {
						repliesInfo.setIsRef(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("istop")) {
						repliesInfo.setIsTop(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("maxtime")) {
						repliesInfo.setMaxTime(attrValue);
					} else if (attrName.equalsIgnoreCase("mintime")) {
						repliesInfo.setMintime(attrValue);
					} else if (attrName.equalsIgnoreCase("askhelpid")) {
						// askhelpid is parsed as a long, so values beyond the int range are
						// accepted here, while the other numeric attributes use parseInt.
						repliesInfo.setAskHelpId(Long.parseLong(attrValue));
					} else if (attrName.equalsIgnoreCase("client")) {
						repliesInfo.setClient(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("maxid")) {
						repliesInfo.setMaxId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("minid")) {
						repliesInfo.setMinId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("pulltype")) {
						repliesInfo.setPullType(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isat")) {
						repliesInfo.isat = Integer.parseInt(attrValue);
					} else if (attrName.equalsIgnoreCase("isatt")) {
						repliesInfo.isatt = Integer.parseInt(attrValue);
					} else if (attrName.equalsIgnoreCase("page")) {
						repliesInfo.page = Integer.parseInt(attrValue);
					} else if (attrName.equalsIgnoreCase("pagesize")) {
						repliesInfo.pagesize = Integer.parseInt(attrValue);
					} else if (attrName.equalsIgnoreCase("cleardata")) {
						// An empty or missing cleardata leaves the field unset. Otherwise "true"
						// (in any case) stores 1, and any other text, such as "yes", stores 0.
						if(!Util.isEmpty(attrValue)) {
							repliesInfo.setCleardata(Boolean.parseBoolean(attrValue) ? 1 : 0);
						}
					}
				}
				// get the reply info in this replies
				boolean innerFlag = true;
				// Consumes events until this container's end tag. Anything other than an
				// askhelpreply start tag is skipped.
				while (innerFlag) {
					eventType = parser.next();
					name = parser.getName();
					if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelpreply")) {
						seekHelpReplyInfo = new SeekHelpReplyInfo();
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if (attrName.equalsIgnoreCase("id")) {
								seekHelpReplyInfo.setId(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("askhelpid")) {
								seekHelpReplyInfo.setAskhelpid(Long.parseLong(attrValue));
							} else if (attrName.equalsIgnoreCase("userid")) {
								seekHelpReplyInfo.setUserid(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("replytime")) {
								seekHelpReplyInfo.setReplytime(attrValue);
							} else if (attrName.equalsIgnoreCase("content")) {
								// A later content child element overwrites this attribute value,
								// because it is read after all attributes.
								seekHelpReplyInfo.setContent(attrValue);
							} else if (attrName.equalsIgnoreCase("attids")) {
								seekHelpReplyInfo.setAttids(attrValue);
							} else if (attrName.equalsIgnoreCase("topfromid")) {
								seekHelpReplyInfo.setTopfromid(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("globalno")) {
								seekHelpReplyInfo.setGlobalno(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("istop")) {
								seekHelpReplyInfo.setIstop(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("replyistop")) {
								seekHelpReplyInfo.setHangIsTop(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("refids")) {
								seekHelpReplyInfo.setRefids(attrValue);
							} else if (attrName.equalsIgnoreCase("updatetime")) {
								seekHelpReplyInfo.setUpdatetime(attrValue);
							} else if (attrName.equalsIgnoreCase("isdel")) {
								seekHelpReplyInfo.setIsdel(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("client")) {
								seekHelpReplyInfo.setClient(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("systemcontents")) {
								seekHelpReplyInfo.setSystemcontents(attrValue);
							} else if (attrName.equalsIgnoreCase("username")) {
								seekHelpReplyInfo.username = attrValue;
							}else if (attrName.equalsIgnoreCase("avatar")) {
								seekHelpReplyInfo.avatar = attrValue;
							}else if (attrName.equalsIgnoreCase("sex")) {
								seekHelpReplyInfo.sex = Integer.parseInt(attrValue);
							} 
						}
						// get the comment info in this reply
						boolean replyFlag = true;
						// Runs until </askhelpreply>, reading an optional content child and any
						// number of askhelpcomment children in document order.
						while (replyFlag) {
							eventType = parser.next();
							name = parser.getName();
							if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("content")) {
								// nextText returns the element's text, or "" for an empty element,
								// and leaves the parser on </content>, so the next pass resumes
								// after it.
								seekHelpReplyInfo.setContent(parser.nextText());
							} else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelpcomment")) {
								SeekHelpReplyCommentInfo seekHelpReplyCommentInfo = new SeekHelpReplyCommentInfo();
								count = parser.getAttributeCount();
								for (int i = 0; i < count; i++) {
									String attrName = parser.getAttributeName(i);
									String attrValue = parser.getAttributeValue(i);
									if (attrName.equalsIgnoreCase("commenttime")) {
										seekHelpReplyCommentInfo.setCommentTime(attrValue);
									} else if (attrName.equalsIgnoreCase("id")) {
										seekHelpReplyCommentInfo.setId(Integer.parseInt(attrValue));
									} else if (attrName.equalsIgnoreCase("replyid")) {
										seekHelpReplyCommentInfo.setReplyId(Integer.parseInt(attrValue));
									} else if (attrName.equalsIgnoreCase("userid")) {
										seekHelpReplyCommentInfo.setUserId(Integer.parseInt(attrValue));
									} else if (attrName.equalsIgnoreCase("isdel")) {
										seekHelpReplyCommentInfo.setIsDel(Integer.parseInt(attrValue));
									} else if (attrName.equalsIgnoreCase("updatetime")) {
										seekHelpReplyCommentInfo.setUpdateTime(attrValue);
									} else if (attrName.equalsIgnoreCase("attachmentids")) {
										seekHelpReplyCommentInfo.setAttachmentids(attrValue);
									} else if (attrName.equalsIgnoreCase("client")) {
										seekHelpReplyCommentInfo.setClient(Integer.parseInt(attrValue));
									} else if (attrName.equalsIgnoreCase("username")) {
										seekHelpReplyCommentInfo.username = attrValue;
									}else if (attrName.equalsIgnoreCase("avatar")) {
										seekHelpReplyCommentInfo.avatar = attrValue;
									}else if (attrName.equalsIgnoreCase("sex")) {
										seekHelpReplyCommentInfo.sex = Integer.parseInt(attrValue);
									}
								}
								// Only the event directly after the askhelpcomment start tag is
								// checked, so commentcontent must follow with no text or
								// whitespace in between, or the comment keeps no content.
								eventType = parser.next();
								name = parser.getName();
								if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("commentcontent")) {
									seekHelpReplyCommentInfo.setCommentContent(parser.nextText());
								}
								// The comment is attached whether or not commentcontent was found.
								seekHelpReplyInfo.addComment(seekHelpReplyCommentInfo);
							} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("askhelpreply")) {
								// set the reply info to replies info
								repliesInfo.addReply(seekHelpReplyInfo);
								// Reset so the next askhelpreply starts from a new object.
								seekHelpReplyInfo = null;
								replyFlag = false;
							}
						}
					} else if (eventType == XmlPullParser.END_TAG
							&& (name.equalsIgnoreCase("askhelpreplies") || name.equalsIgnoreCase("otherreplies"))) {
						// set the replies info to the packet
						if ("askhelpreplies".equals(name)) {
							seekHelpReplyPacket.setInfo(repliesInfo);
						} else {
							seekHelpReplyPacket.setOtherInfo(repliesInfo);
						}
						// Reset after handoff, and the inner loop ends so the outer loop can look
						// for another container or for </query>.
						repliesInfo = null;
						innerFlag = false;
					}
				}
			} else if ((eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query"))
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// Reached only between containers; an end tag inside a container is consumed by
				// the inner loops.
				break;
			}
		}
		return seekHelpReplyPacket;
	}

}
