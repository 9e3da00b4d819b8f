/*
 * Turns an IQ payload into a SeekHelpReplyCommentPacket: each askhelpcomments group becomes a
 * SeekHelpReplyCommentsInfo carrying its attributes, and each askhelpcomment inside it becomes a
 * SeekHelpReplyCommentInfo added to that group. A comment's text comes from a following
 * commentcontent element, which is assigned to the most recently started comment. The nested walk
 * is done inline in two loops sharing one parser cursor, and the outer loop ends at the closing
 * query tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeekHelpReplyCommentPacket;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentInfo;
import com.cms.xmpp.packet.model.SeekHelpReplyCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SeekHelpReplyCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SeekHelpReplyCommentPacket iq = new SeekHelpReplyCommentPacket();
		SeekHelpReplyCommentsInfo item = null;
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("askhelpcomments")) {
				// A new group object is made only at a group start tag, and it is added to the
				// packet after its inner loop finishes.
				item = new SeekHelpReplyCommentsInfo();
				int length = parser.getAttributeCount();
				for (int i = 0; i < length; i++) {
					String key = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (key.equalsIgnoreCase("id")) {
						item.setId(Integer.parseInt(value));
					} else if (key.equalsIgnoreCase("isadd")) {
						item.setIsAdd(Integer.parseInt(value));
					} else if (key.equalsIgnoreCase("isdel")) {
						item.setIsDel(Integer.parseInt(value));
					} else if (key.equalsIgnoreCase("isedit")) {
						item.setIsEdit(Integer.parseInt(value));
					} else if (key.equalsIgnoreCase("isread")) {
						item.setIsRead(Integer.parseInt(value));
					} else if (key.equalsIgnoreCase("replyid")) {
						item.setReplyId(Integer.parseInt(value));
					} else if (key.equalsIgnoreCase("maxtime")) {
						item.setMaxTime(value);
					} else if (key.equalsIgnoreCase("client")) {
						item.setClient(Integer.parseInt(value));
					}
				}
				// Starts null and is only assigned at an askhelpcomment start tag, so a
				// commentcontent element must follow its comment within the same group.
				SeekHelpReplyCommentInfo comment = null;
				// Consumes the group up to its closing askhelpcomments tag; unlike the outer loop,
				// it does not stop on end of document.
				while (true) {
					eventType = parser.next();
					name = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& name.equalsIgnoreCase("askhelpcomment")) {
						comment = new SeekHelpReplyCommentInfo();
						length = parser.getAttributeCount();
						for (int i = 0; i < length; i++) {
							String key = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (key.equalsIgnoreCase("commenttime")) {
								comment.setCommentTime(value);
							} else if (key.equalsIgnoreCase("id")) {
								comment.setId(Integer.parseInt(value));
							} else if (key.equalsIgnoreCase("replyid")) {
								comment.setReplyId(Integer.parseInt(value));
							} else if (key.equalsIgnoreCase("userid")) {
								comment.setUserId(Integer.parseInt(value));
							} else if (key.equalsIgnoreCase("isdel")) {
								comment.setIsDel(Integer.parseInt(value));
							} else if (key.equalsIgnoreCase("updatetime")) {
								comment.setUpdateTime(value);
							} else if (key.equalsIgnoreCase("client")) {
								comment.setClient(Integer.parseInt(value));
							}else if (key.equalsIgnoreCase("attachmentids")) {
								comment.setAttachmentids(value);
							}else if(key.equalsIgnoreCase("username")) {
								comment.username=value;
							}else if(key.equalsIgnoreCase("avatar")) {
								comment.avatar=value;
							}else if(key.equalsIgnoreCase("sex")) {
								comment.sex=Integer.parseInt(value);
							}
						}
						item.addComment(comment);
					} else if (eventType == XmlPullParser.START_TAG
							&& name.equalsIgnoreCase("commentcontent")) {
						// Sets content on the latest comment: for askhelpcomment id="1" followed
						// by commentcontent, the text lands on comment 1.
						comment.setCommentContent(parser.nextText());
					} else if (eventType == XmlPullParser.END_TAG
							&& name.equalsIgnoreCase("askhelpcomments")) {
						break;
					}
				}
				iq.addItem(item);
			}
			// After the inner loop, eventType and name hold the closing askhelpcomments tag, so
			// this check does not fire for it and the outer loop moves on to the next event.
			if (eventType == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query")) {
				break;
			}
			if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return iq;
	}

}
