/*
 * Parses daily reports into a DailyPacket through three nested levels that share one parser.
 * parseIQ finds each daily start tag and reads its attributes, then parseDaily consumes that
 * daily's children up to its end tag, collecting content text and comments. parseDailyComment
 * consumes each comment's children up to its end tag to pick up the dailycontent text. Each helper
 * returns with the parser on the end tag where it stopped, so the caller's next call to next()
 * continues after that element. Each filled DailyInfo is handed to the packet with setDailies.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.DailyPacket;
import com.cms.xmpp.packet.model.DailyCommentInfo;
import com.cms.xmpp.packet.model.DailyInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 日报内容的iqprovider
 */
public class DailyIQProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		DailyPacket packet = new DailyPacket();
		DailyInfo info = null;
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("daily")) {
					info = new DailyInfo();

					int attrCount = parser.getAttributeCount();

					// id is parsed as long, and dailytypeid, uid, client, cid, sex, commentsex and
					// iscollect as int; any non-numeric value throws out of parseIQ. ctime, ddate
					// and the name and avatar attributes are kept as the given strings.
					for (int i = 0; i < attrCount; i++) {
						String attrName = parser.getAttributeName(i);
						if (attrName.equalsIgnoreCase("ctime"))
							info.setCreateTime(parser.getAttributeValue(i));
						else if (attrName.equalsIgnoreCase("ddate"))
							info.setDailyDate(parser.getAttributeValue(i));
						else if (attrName.equalsIgnoreCase("id"))
							info.setDailyId(Long.parseLong(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("dailytypeid"))
							info.setType(Integer.valueOf(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("uid"))
							info.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("client"))
							info.setClient(Integer.parseInt(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("cid"))
							info.setCommentUserId(Integer.parseInt(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("username"))
							info.setUserName(parser.getAttributeValue(i));
						else if (attrName.equalsIgnoreCase("avatar"))
							info.setAvator(parser.getAttributeValue(i));
						else if (attrName.equalsIgnoreCase("sex"))
							info.setSex(Integer.parseInt(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("commentusername"))
							info.commentusername = parser.getAttributeValue(i);
						else if (attrName.equalsIgnoreCase("commentrealname"))
							info.commentrealname = parser.getAttributeValue(i);
						else if (attrName.equalsIgnoreCase("commentavatar"))
							info.commentavatar = parser.getAttributeValue(i);
						else if (attrName.equalsIgnoreCase("commentsex"))
							info.commentsex = Integer.parseInt(parser.getAttributeValue(i));
						else if (attrName.equalsIgnoreCase("attachmentids"))
							info.attids = parser.getAttributeValue(i);
						else if (attrName.equalsIgnoreCase("iscollect"))
							info.setIscollect(Integer.parseInt(parser.getAttributeValue(i)));
					}
					// The attributes are read before this call because they are only available
					// while the parser sits on the start tag. The call leaves the parser on the
					// daily end tag.
					parseDaily(info, parser);
					packet.setDailies(info);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (name.equalsIgnoreCase("query"))
					break;
			} else if (eventType == XmlPullParser.END_DOCUMENT)
				break;
		}

		return packet;
	}

	/**
	 * Consumes events from just after a daily start tag through its end tag. For example,
	 * <daily><content>x</content><comment id="5"><dailycontent>y</dailycontent></comment></daily>
	 * gives content "x" and one comment with id 5 and text "y".
	 */
	private void parseDaily(DailyInfo info, XmlPullParser parser) throws Exception {
		DailyCommentInfo comment = null;

		while (true) {
			int eventType = parser.next();
			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("comment")) {
					comment = new DailyCommentInfo();
					int attrCount = parser.getAttributeCount();

					for (int i = 0; i < attrCount; i++) {
						String attrName = parser.getAttributeName(i);
						if (attrName.equalsIgnoreCase("ctime"))
							comment.setCreateTime(parser.getAttributeValue(i));
						else if (attrName.equalsIgnoreCase("did"))
							comment.setDailyId(Long.parseLong(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("id"))
							comment.setCommentId(Long.parseLong(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("uid"))
							comment.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("client"))
							comment.setClient(Integer.parseInt(parser.getAttributeValue(i)));
						else if (attrName.equalsIgnoreCase("username")) {
							comment.username = parser.getAttributeValue(i);
						} else if (attrName.equalsIgnoreCase("avatar")) {
							comment.avatar = parser.getAttributeValue(i);
						} else if (attrName.equalsIgnoreCase("sex")) {
							comment.sex = Integer.parseInt(parser.getAttributeValue(i));
						}
					}
					// The comment's attributes are read first. This call then leaves the parser on
					// the comment end tag, so the loop resumes with the daily's next child.
					parseDailyComment(comment, parser);
					// setComments is called once per comment element, in document order.
					info.setComments(comment);
				} else if (name.equalsIgnoreCase("content")) {
					// nextText leaves the parser on the content end tag, so that end tag is never
					// seen by this loop.
					info.setContent(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Because the daily end tag is consumed here, the outer loop in parseIQ never sees
				// it.
				if (name.equalsIgnoreCase("daily"))
					break;
			}
		}
	}

	/**
	 * Reads from just after a comment start tag to its end tag. Only the text of dailycontent is
	 * kept; other children are skipped.
	 */
	private void parseDailyComment(DailyCommentInfo comments, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("dailycontent")) {
					comments.setComment(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (name.equalsIgnoreCase("comment"))
					break;
			}
		}
	}
}
