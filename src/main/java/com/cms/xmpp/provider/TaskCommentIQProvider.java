/*
 * Turns an IQ payload into a TaskCommentPacket by pulling XML events until the closing query tag
 * or the end of the document. Each taskcomments element becomes a TaskCommentsInfo carrying flags
 * and paging values from its attributes. A nested loop then reads every taskcomment child,
 * including the text of a commentcontent element right after its start tag, and the group joins
 * the packet at its closing tag. Tag and attribute names match without regard to case.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskCommentPacket;
import com.cms.xmpp.packet.model.TaskCommentInfo;
import com.cms.xmpp.packet.model.TaskCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * XMPP任务评论
 * 
 * @ClassName: TaskCommentIQProvider
 */
public class TaskCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// With no taskcomments element the packet comes back with no items.
		TaskCommentPacket packet = new TaskCommentPacket();
		TaskCommentsInfo taskcomments = null;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			// In XmlPullParser, getName is null for text events; each condition tests eventType
			// first, so elementName is never dereferenced then.
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskcomments")) {
				taskcomments = new TaskCommentsInfo();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("id")) {
						taskcomments.setId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isadd")) {
						taskcomments.setIsAdd(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isdel")) {
						taskcomments.setIsDel(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isedit")) {
						taskcomments.setIsEdit(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isread")) {
						taskcomments.setIsRead(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("replyid")) {
						taskcomments.setReplyId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("maxtime")) {
						// maxtime is kept as the raw string, while page, pagesize and the flag
						// attributes are parsed as ints, so a non-numeric value throws
						// NumberFormatException out of parseIQ.
						taskcomments.setMaxTime(attrValue);
					} else if (attrName.equalsIgnoreCase("client")) {
						taskcomments.setClient(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("page")) {
						taskcomments.setPage(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("pagesize")) {
						taskcomments.setPagesize(Integer.parseInt(attrValue));
					}
				}
				boolean done2 = false;
				TaskCommentInfo taskcomment = null;
				// Only taskcomment start tags and the closing taskcomments tag act here; other
				// events, such as a taskcomment end tag, are passed over.
				while (!done2) {
					eventType = parser.next();
					elementName = parser.getName();

					if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskcomment")) {
						taskcomment = new TaskCommentInfo();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if (attrName.equalsIgnoreCase("commenttime")) {
								taskcomment.setCommentTime(attrValue);
							} else if (attrName.equalsIgnoreCase("id")) {
								taskcomment.setId(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("replyid")) {
								taskcomment.setReplyId(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("userid")) {
								taskcomment.setUserId(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("isdel")) {
								taskcomment.setIsDel(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("updatetime")) {
								taskcomment.setUpdateTime(attrValue);
							} else if (attrName.equalsIgnoreCase("client")) {
								taskcomment.setClient(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("attachmentids")) {
								taskcomment.setAttachmentids(attrValue);
							} else if (attrName.equalsIgnoreCase("username")) {
								// username, avatar and sex are written straight to fields rather
								// than through setters; sex is parsed as an int.
								taskcomment.username = attrValue;
							} else if (attrName.equalsIgnoreCase("avatar")) {
								taskcomment.avatar = attrValue;
							} else if (attrName.equalsIgnoreCase("sex")) {
								taskcomment.sex = Integer.parseInt(attrValue);
							}
						}
						// the comment text follows directly as a child element
						eventType = parser.next();
						// The event read here is consumed; if it is not commentcontent, the inner
						// loop resumes after it without checking it again.
						while (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
							eventType = parser.next();
						}
						elementName = parser.getName();
						// Whitespace after the taskcomment start tag is skipped. If the next event
						// is anything but a commentcontent start tag, the content stays unset.
						if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("commentcontent")) {
							// nextText returns the element's text and leaves the parser on the
							// commentcontent end tag, which the inner loop then passes over.
							taskcomment.setCommentContent(parser.nextText());
						}
						// Each comment is handed to the group even when its content was left
						// unset.
						taskcomments.setComments(taskcomment);
					} else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("taskcomments")) {
						// Attaching the group only at its closing tag means each item in the
						// packet is complete; several taskcomments elements give several items.
						packet.addItem(taskcomments);
						done2 = true;
					}
				}
			}

			else if ((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query"))
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// END_DOCUMENT also ends the outer loop, so parsing stops when input runs out
				// without a closing query tag.
				done = true;
			}
		}

		return packet;
	}

}
