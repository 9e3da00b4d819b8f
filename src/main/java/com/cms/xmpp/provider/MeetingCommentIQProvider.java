/*
 * Builds a MeetingCommentsPacket from the query payload. Each comments element becomes a
 * MeetingCommentsInfo holding its flags, ids, maxtime and client, and each comment nested in it
 * becomes a MeetingCommentInfo whose body comes from a contents child. A nested loop handles the
 * comments of one group and shares eventType and tagName with the outer loop, which ends at the
 * closing query tag or end of document. Each group is added to the packet once its closing tag is
 * reached.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.MeetingCommentsPacket;
import com.cms.xmpp.packet.model.MeetingCommentInfo;
import com.cms.xmpp.packet.model.MeetingCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MeetingCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// root
		MeetingCommentsPacket mMeetingPacket = new MeetingCommentsPacket();
		int eventType;
		String tagName;
		MeetingCommentsInfo info = null;
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			// Attribute names are matched case-insensitively, so isAdd and ISADD both set the add
			// flag. Unknown names are skipped, and a non-numeric value for any integer attribute
			// throws NumberFormatException out of parseIQ.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("comments")) {
				info = new MeetingCommentsInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String nameString = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (nameString.equalsIgnoreCase("id")) {
						info.setId(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("isadd")) {
						info.setIsAdd(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("isdel")) {
						info.setIsDel(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("isedit")) {
						info.setIsEdit(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("isread")) {
						info.setIsRead(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("replyid")) {
						info.setReplyId(Integer.parseInt(value));
					} else if (nameString.equalsIgnoreCase("maxtime")) {
						info.setMaxTime(value);
					} else if (nameString.equalsIgnoreCase("client")) {
						info.setClient(Integer.parseInt(value));
					} 
				}
				MeetingCommentInfo refInfo = null;
				while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("comment")) {
						refInfo = new MeetingCommentInfo();
						int count1 = parser.getAttributeCount();
						for (int i = 0; i < count1; i++) {
							String nameString = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (nameString.equalsIgnoreCase("createdate")) {
								refInfo.setCommentTime(value);
							} else if (nameString.equalsIgnoreCase("commentid")) {
								refInfo.setId(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("replyid")) {
								refInfo.setReplyId(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("userid")) {
								refInfo.setUserId(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("isdelete")) {
								refInfo.setIsDel(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("updatetime")) {
								refInfo.setUpdateTime(value);
							} else if (nameString.equalsIgnoreCase("client")) {
								refInfo.setClient(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("attachmentids")) {
								refInfo.setAttIds(value);
							} else if (nameString.equalsIgnoreCase("isnew")) {
								refInfo.setIsnew(Integer.parseInt(value));
							} else if (nameString.equalsIgnoreCase("rootid")) {
								refInfo.setRootid(Integer.parseInt(value));
							} 
						}
						// Only the single event right after the comment start tag is checked for
						// contents. The body is read only when contents follows with no text or
						// other element in between; otherwise the comment is passed on without
						// content.
						eventType = parser.next();
						tagName = parser.getName();
						if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("contents")) {
							// nextText returns the element text and leaves the parser on END_TAG
							// contents, which the loop then passes over.
							refInfo.setCommentContent(parser.nextText());
						}
						// Called once for each comment element, in document order, after its
						// attributes and body are set.
						info.setComments(refInfo);

					} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("comments")) {
						break; 
					}
				}
				// By this point the inner loop has left eventType on END_TAG comments, so the exit
				// checks below do not fire and the outer loop continues.
				mMeetingPacket.addItem(info);
			}
			if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return mMeetingPacket;
	}

}
