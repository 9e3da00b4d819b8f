/*
 * Builds a DailyCommentPacket from a list of comment elements. Each comment start tag becomes one
 * DailyCommentInfo, filled from its attributes and, when present, from the text of a dailycontent
 * child, and is appended to the packet. Reading stops at the closing query tag or at the end of
 * the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.DailyCommentPacket;
import com.cms.xmpp.packet.model.DailyCommentInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 日报评论的iqprovider
 */
public class DailyCommentIQProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		DailyCommentPacket comments = new DailyCommentPacket();

		while (true) {

			int eventType = parser.next();
			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("comment")) {
					DailyCommentInfo info = new DailyCommentInfo();

					int attrCount = parser.getAttributeCount();

					// Attribute names match case-insensitively and unknown ones are skipped. did
					// and id are parsed as long, and uid, client and sex as int, so a non-numeric
					// value such as "abc" throws NumberFormatException out of parseIQ.
					for (int i = 0; i < attrCount; i++) {
						String attrName = parser.getAttributeName(i);

						if (attrName.equalsIgnoreCase("ctime"))
							info.setCreateTime(parser.getAttributeValue(i));
						else if (attrName.equalsIgnoreCase("did"))
							info.setDailyId(Long.parseLong(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("id"))
							info.setCommentId(Long.parseLong(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("uid"))
							info.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("client"))
							info.setClient(Integer.parseInt(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("username")) {
							info.username = parser.getAttributeValue(i);
						} else if (attrName.equalsIgnoreCase("avatar")) {
							info.avatar = parser.getAttributeValue(i);
						} else if (attrName.equalsIgnoreCase("sex")) {
							info.sex = Integer.parseInt(parser.getAttributeValue(i));
						}
					}
					// Only the single event right after the comment start tag is checked. The body
					// is read only when dailycontent follows with no text in between.
					eventType = parser.next();
					name = parser.getName();
					if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("dailycontent")) {
						info.setComment(parser.nextText());
					}
					// The comment is added even when no dailycontent was read, in which case its
					// comment text stays unset.
					comments.addComments(info);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				if (name.equalsIgnoreCase("query"))
					break;
			} else if (eventType == XmlPullParser.END_DOCUMENT)
				break;
		}
		return comments;
	}
}
