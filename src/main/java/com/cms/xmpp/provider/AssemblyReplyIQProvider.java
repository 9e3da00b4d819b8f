/*
 * Turns an IQ payload of reply threads into an AssemblyReplyPacket by walking pull-parser events
 * until </query> or the end of the document. Each replys or otherreplies element becomes one
 * AssemblyRepliesInfo built from its attributes. Its reply children become AssemblyReplyInfo
 * objects, and each reply's procedurecomment children become AssemblyCommentInfo objects attached
 * with addComment. Three nested loops share the one parser, so each inner loop consumes events up
 * to its own closing tag before control returns to the loop above. A non-numeric value in any int
 * or long attribute throws NumberFormatException out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AssemblyReplyPacket;
import com.cms.xmpp.packet.model.AssemblyCommentInfo;
import com.cms.xmpp.packet.model.AssemblyRepliesInfo;
import com.cms.xmpp.packet.model.AssemblyReplyInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 协作
 * 
 */
public class AssemblyReplyIQProvider implements IQProvider {

	/* 解析 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		AssemblyReplyPacket packet = new AssemblyReplyPacket();
		while (true) {
			int eventType = parser.next();
			// getName is null on text events, which does no harm because every test below checks
			// the event type before calling equalsIgnoreCase on the name.
			String element = parser.getName();
			// 开始跳进reqeust内部
			if (eventType == XmlPullParser.START_TAG
					&& (element.equalsIgnoreCase("replys") || element
							.equalsIgnoreCase("otherreplies"))) {

				AssemblyRepliesInfo info = new AssemblyRepliesInfo();
				// The tag match above ignores case but this check does not, so only the exact
				// lowercase name records the type as replys; any other spelling, such as Replys,
				// is recorded as otherreplies.
				if ("replys".equals(element)) {
					info.setRepliesType("replys");
				} else {
					info.setRepliesType("otherreplies");
				}
				// Attributes are read while the parser still sits on the start tag, and unknown
				// names are ignored; procedureid is parsed as a long, the numeric flags and ids as
				// int.
				int count = parser.getAttributeCount();
				// 取出item属性
				for (int i = 0; i < count; i++) {
					String attributeName = parser.getAttributeName(i);
					String attributeValue = parser.getAttributeValue(i);
					if (attributeName.equalsIgnoreCase("isadd")) {
						info.setIsAdd(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("isdel")) {
						info.setIsDel(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("isedit")) {
						info.setIsEdit(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("ishang")) {
						info.setIsHang(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("isread")) {
						info.setIsRead(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("isref")) {
						info.setIsRef(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("istop")) {
						info.setIsTop(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("maxtime")) {
						info.setMaxTime(attributeValue);
					} else if (attributeName.equalsIgnoreCase("mintime")) {
						info.setMintime(attributeValue);
					} else if (attributeName.equalsIgnoreCase("procedureid")) {
						info.setRequestId(Long.parseLong(attributeValue));
					} else if (attributeName.equalsIgnoreCase("client")) {
						info.setClient(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("maxid")) {
						info.setMaxId(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("minid")) {
						info.setMinId(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("pulltype")) {
						info.setPullType(Integer.parseInt(attributeValue));
					} else if (attributeName.equalsIgnoreCase("cleardata")) {
						// A value for which Util.isEmpty holds leaves cleardata unset; otherwise
						// only a case-insensitive "true" gives 1, so "TRUE" gives 1 while "1" or
						// "yes" gives 0.
						if (!Util.isEmpty(attributeValue)) {
							info.setCleardata(Boolean
									.parseBoolean(attributeValue) ? 1 : 0);
						}
					}
				}

				// Reads inside the current replys or otherreplies element until its own end tag;
				// start tags other than reply are passed over.
				while (true) {
					eventType = parser.next();
					String sub = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& sub.equalsIgnoreCase("reply")) {
						// 取出item元素

						AssemblyReplyInfo reply = new AssemblyReplyInfo();
						int countVal = parser.getAttributeCount();
						// 取出item属性
						for (int i = 0; i < countVal; i++) {
							String attributeNameVal = parser
									.getAttributeName(i);
							String attributeValueVal = parser
									.getAttributeValue(i);
							if (attributeNameVal.equalsIgnoreCase("attids")) {
								reply.setAttIds(attributeValueVal);
							} else if (attributeNameVal
									.equalsIgnoreCase("baseid")) {
								reply.setBaseId(Integer
										.parseInt(attributeValueVal));
							} else if (attributeNameVal
									.equalsIgnoreCase("globalno")) {
								reply.setGlobalNo(Integer
										.parseInt(attributeValueVal));
							} else if (attributeNameVal
									.equalsIgnoreCase("replyid")) {
								reply.setId(Integer.parseInt(attributeValueVal));
							} else if (attributeNameVal
									.equalsIgnoreCase("istop")) {
								reply.setIsTop(Integer
										.parseInt(attributeValueVal));
							} else if (attributeNameVal
									.equalsIgnoreCase("refcontent")) {
								reply.setRefContent(attributeValueVal);
							} else if (attributeNameVal
									.equalsIgnoreCase("refids")) {
								reply.setRefIds(attributeValueVal);
							} else if (attributeNameVal
									.equalsIgnoreCase("replytime")) {
								reply.setReplyTime(attributeValueVal);
							} else if (attributeNameVal
									.equalsIgnoreCase("procedureid")) {
								reply.setRequestId(Long
										.parseLong(attributeValueVal));
							} else if (attributeNameVal
									.equalsIgnoreCase("userid")) {
								reply.setUserId(Integer
										.parseInt(attributeValueVal));
							} else if (attributeNameVal
									.equalsIgnoreCase("updatetime")) {
								// updatetime also overwrites replyTime, so when both attributes
								// are present the later one in attribute order decides replyTime:
								// replytime then updatetime leaves replyTime equal to the
								// updatetime value.
								reply.setUpdateTime(attributeValueVal);
								reply.setReplyTime(attributeValueVal);
							} else if (attributeNameVal
									.equalsIgnoreCase("isdel")) {
								reply.setIsDel(Integer
										.parseInt(attributeValueVal));
							} else if (attributeNameVal
									.equalsIgnoreCase("client")) {
								reply.setClient(Integer
										.parseInt(attributeValueVal));
							} else if (attributeNameVal
									.equalsIgnoreCase("systemcontents")) {
								// systemcontents likewise overwrites refContent, so between
								// refcontent and systemcontents the later attribute wins.
								reply.setRefContent(attributeValueVal);
								reply.setSystemcontents(attributeValueVal);
							}
						}
						// Consumes the reply's children until </reply>; elements other than
						// contents and procedurecomment are passed over event by event.
						while (true) {
							eventType = parser.next();
							String subItem = parser.getName();
							if (eventType == XmlPullParser.START_TAG
									&& subItem.equalsIgnoreCase("contents")) {
								// nextText leaves the parser on </contents>, so the next pass of
								// the loop starts after that element.
								reply.setContent(parser.nextText());
								continue;
							} else if (eventType == XmlPullParser.START_TAG
									&& subItem
											.equalsIgnoreCase("procedurecomment")) {

								// 取出items元素
								AssemblyCommentInfo comment = new AssemblyCommentInfo();
								int countValComment = parser.getAttributeCount();
								// 取出item属性
								for (int i = 0; i < countValComment; i++) {
									String attributeNameValComment = parser
											.getAttributeName(i);
									String attributeValueValComment = parser
											.getAttributeValue(i);

									if (attributeNameValComment
											.equalsIgnoreCase("commenttime")) {
										comment.setCommentTime(attributeValueValComment);
									} else if (attributeNameValComment
											.equalsIgnoreCase("commentid")) {
										comment.setId(Integer
												.parseInt(attributeValueValComment));
									} else if (attributeNameValComment
											.equalsIgnoreCase("replyid")) {
										comment.setReplyId(Integer
												.parseInt(attributeValueValComment));
									} else if (attributeNameValComment
											.equalsIgnoreCase("userid")) {
										comment.setUserId(Integer
												.parseInt(attributeValueValComment));
									} else if (attributeNameValComment
											.equalsIgnoreCase("isdel")) {
										comment.setIsDel(Integer
												.parseInt(attributeValueValComment));
									} else if (attributeNameValComment
											.equalsIgnoreCase("updatetime")) {
										comment.setUpdateTime(attributeValueValComment);
									} else if (attributeNameValComment
											.equalsIgnoreCase("client")) {
										comment.setClient(Integer
												.parseInt(attributeValueValComment));
									} else if (attributeNameValComment
											.equalsIgnoreCase("attachmentids")) {
										comment.setAttIds(attributeValueValComment);
									}
								}
								// 开始跳进reqeust内部
								eventType = parser.next();
								subItem = parser.getName();
								if (eventType == XmlPullParser.START_TAG
										&& subItem
												.equalsIgnoreCase("commentcontent")) {
									comment.setCommentContent(parser.nextText());
								}
								// The comment is attached here even when none of its attributes
								// matched a known name.
								reply.addComment(comment);
								continue;
							} else if (eventType == XmlPullParser.END_TAG
									&& subItem.equalsIgnoreCase("reply")) {
								break;
							}

						} // while end
						// Each finished reply is handed to info with setReply before the next
						// sibling is read.
						info.setReply(reply);
						continue;
					} else if (eventType == XmlPullParser.END_TAG
							&& (sub.equalsIgnoreCase("replys") || sub
									.equalsIgnoreCase("otherreplies"))) {
						// Same case-sensitive choice as on entry: the exact name replys fills the
						// packet's info, any other spelling fills otherInfo.
						if ("replys".equals(sub)) {
							packet.setInfo(info);
						} else {
							packet.setOtherInfo(info);
						}
						break;
					}
				}

			} else if (eventType == XmlPullParser.END_TAG
					&& element.equalsIgnoreCase("query")) {
				// Parsing stops at </query>, so no events after it are consumed.
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		// A payload with neither element returns the packet with info and otherInfo as its
		// constructor left them.
		return packet;
	}
}
