/*
 * Parses meeting replies into a MeetingReplyPacket. Each replys element becomes a
 * MeetingRepliesInfo holding flags, paging bounds (max/min time and id, pull type) and a
 * clear-data marker, and parserRequestInfo fills it with MeetingReplyInfo entries. Each reply
 * collects its attributes, a content body and any nested comment elements, each turned into a
 * MeetingCommentInfo with its own contents body. Nested loops share one pull parser: a comment is
 * attached at END_TAG comment, a reply is handed on at END_TAG reply, and the helper returns at
 * END_TAG replys, after which parseIQ scans on to the closing query tag or end of document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.MeetingReplyPacket;
import com.cms.xmpp.packet.model.MeetingCommentInfo;
import com.cms.xmpp.packet.model.MeetingRepliesInfo;
import com.cms.xmpp.packet.model.MeetingReplyInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MeetingReplyIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		MeetingReplyPacket mRequestPacket = new MeetingReplyPacket();
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("replys")) {
				MeetingRepliesInfo requests = new MeetingRepliesInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String nameString = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (nameString.equalsIgnoreCase("isadd")) {
						requests.setIsAdd(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("isdel")) {
						requests.setIsDel(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("istop")) {
						requests.setIsTop(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("ishang")) {
						requests.setIsHang(Integer.parseInt(value));
					}  else if (nameString.equalsIgnoreCase("isref")) {
						requests.setIsRef(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("isedit")) {
						requests.setIsEdit(Integer.parseInt(value));
					}  else if (nameString.equalsIgnoreCase("isread")) {
						requests.setIsRead(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("conferenceid")) {
						// On the group the conference id is parsed as a long, while the same
						// attribute on each reply goes through Integer.parseInt.
						requests.setRequestId(Long.parseLong(value));
					} else if (nameString.equalsIgnoreCase("maxtime")) {
						requests.setMaxTime(value);
					} else if (nameString.equalsIgnoreCase("mintime")) {
						requests.setMintime(value);
					} else if (nameString.equalsIgnoreCase("client")) {
						requests.setClient(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("maxid")) {
						requests.setMaxId(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("minid")) {
						requests.setMinId(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("pulltype")) {
						requests.setPullType(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("cleardata") && !Util.isEmpty(value)) {
						requests.setCleardata(Boolean.parseBoolean(value)?1:0);
					}
				}
				// Consumes the parser through END_TAG replys. The local eventType still holds
				// START_TAG replys afterwards, so the exit checks below do not fire and the loop
				// moves on to the next event.
				parserRequestInfo(requests, parser);
				mRequestPacket.addItem(requests);
			}
			if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return mRequestPacket;
	}

	/**
	 * Returns only on END_TAG replys. Each reply is built in full, comments included, before it is
	 * passed to setReply.
	 */
	private void parserRequestInfo(MeetingRepliesInfo requests, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("reply")) {
				MeetingReplyInfo request = new MeetingReplyInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String nameString = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					// Separate if statements test each attribute name against all sixteen names.
					// Because the names differ, at most one setter runs per attribute, the same
					// result as an else-if chain.
					if (nameString.equalsIgnoreCase("replyid")) {
						request.setId(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("conferenceid")) {
						request.setRequestId(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("userid")) {
						request.setUserId(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("systemcontent")) {
						request.setSystemmsg(value);
					}
					if (nameString.equalsIgnoreCase("createdate")) {
						request.setCreatedate(value);
					}
					if (nameString.equalsIgnoreCase("attachmentids")) {
						request.setAttIds(value);
					}
					if (nameString.equalsIgnoreCase("globalno")) {
						request.setGlobalNo(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("refids")) {
						request.setRefIds(value);
					}
					if (nameString.equalsIgnoreCase("baseid")) {
						request.setBaseId(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("topfromid")) {
						request.setTopformid(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("updatetime")) {
						request.setUpdateTime(value);
					}
					if (nameString.equalsIgnoreCase("client")) {
						request.setClient(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("istop")) {
						request.setIsTop(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("isnew")) {
						request.setIsnew(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("rootid")) {
						request.setRootid(Integer.parseInt(value));
					}
					if (nameString.equalsIgnoreCase("isdel")) {
						request.setIsDel(Integer.parseInt(value));
					}
				}
				while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					// The reply body tag is content, while a comment's body tag is contents, so
					// the two are matched separately.
					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("content")) {
						request.setContent(parser.nextText());
					} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("comment")) {
						MeetingCommentInfo mInfo = new MeetingCommentInfo();
						int num = parser.getAttributeCount();
						for (int n = 0; n < num; n++) {
							String nameString = parser.getAttributeName(n);
							String value = parser.getAttributeValue(n);
							if (nameString.equalsIgnoreCase("commentid")) {
								mInfo.setId(Integer.parseInt(value));
							}
							if (nameString.equalsIgnoreCase("replyid")) {
								mInfo.setReplyId(Integer.parseInt(value));
							}
							if (nameString.equalsIgnoreCase("userid")) {
								mInfo.setUserId(Integer.parseInt(value));
							}
							if (nameString.equalsIgnoreCase("createdate")) {
								mInfo.setCommentTime(value);
							}
							if (nameString.equalsIgnoreCase("attachmentids")) {
								mInfo.setAttIds(value);
							}
							if (nameString.equalsIgnoreCase("updatetime")) {
								mInfo.setUpdateTime(value);
							}
							// Comments mark deletion with isdelete, whereas replies use isdel.
							if (nameString.equalsIgnoreCase("isdelete")) {
								mInfo.setIsDel(Integer.parseInt(value));
							}
							if (nameString.equalsIgnoreCase("client")) {
								mInfo.setClient(Integer.parseInt(value));
							}
							if (nameString.equalsIgnoreCase("isnew")) {
								mInfo.setIsnew(Integer.parseInt(value));
							}
							if (nameString.equalsIgnoreCase("rootid")) {
								mInfo.setRootid(Integer.parseInt(value));
							}
						}
						// Reads the comment's children until its closing tag. The comment is added
						// to the reply only at that point, so a contents element anywhere inside
						// it is applied first.
						while (true) {
							eventType = parser.next();
							tagName = parser.getName();
							if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("contents")) {
								mInfo.setCommentContent(parser.nextText());
							} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("comment")) {
								request.addComment(mInfo);
								break;
							}
						}
					} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("reply")) {
						// A reply reaches the group only at its closing tag, after its content and
						// all comments are set, with one setReply call per reply.
						requests.setReply(request);
						break;
					}

				}
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("replys")) {
				break;
			}
		}
	}

}
