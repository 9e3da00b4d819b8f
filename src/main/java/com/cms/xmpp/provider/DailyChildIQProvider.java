/*
 * Parses a paged daily-report IQ reply into a DailyChildPacket. parseIQ reads the paging, user and
 * date filters from the query tag. parseUserDailies then collects one DailysInfo per userdailys
 * element. Each of those calls parseDaily for its daily children, which calls parseDailyComments
 * for the content and comments of that daily, which in turn calls parseDailyComment for a
 * comment's text. Every level shares the one parser and returns on its own closing tag, so each
 * caller resumes right after the element its callee finished; the outer two levels also stop at
 * the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.DailyChildPacket;
import com.cms.xmpp.packet.model.DailyCommentInfo;
import com.cms.xmpp.packet.model.DailyInfo;
import com.cms.xmpp.packet.model.DailysInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DailyChildIQProvider implements IQProvider {

	public DailyChildIQProvider() {
		super();
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		DailyChildPacket dailyChildPacket = new DailyChildPacket();
		int eventType = parser.getEventType();
		String tagName = parser.getName();
		// Attributes are read only when entry is on the query start tag. pageindex, pagesize and
		// client are parsed as int and throw NumberFormatException on bad text, while userids and
		// searchdate are kept as raw strings.
		if (eventType == XmlPullParser.START_TAG
				&& tagName.equalsIgnoreCase("query")) {
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				tagName = parser.getAttributeName(i);
				if (tagName.equalsIgnoreCase("pageindex")) {
					dailyChildPacket.setPageindex(Integer.parseInt(parser
							.getAttributeValue(i)));
				} else if (tagName.equalsIgnoreCase("pagesize")) {
					dailyChildPacket.setPagesize(Integer.parseInt(parser
							.getAttributeValue(i)));
				} else if (tagName.equalsIgnoreCase("userids")) {
					dailyChildPacket.setUserids(parser.getAttributeValue(i));
				} else if (tagName.equalsIgnoreCase("searchdate")) {
					dailyChildPacket.setSearchdate(parser
							.getAttributeValue(i));
				} else if (tagName.equalsIgnoreCase("client")) {
					dailyChildPacket.setClient(Integer.parseInt(parser
							.getAttributeValue(i)));
				}
			}
		}
		// The parser still sits on the query start tag here, so the first next() in
		// parseUserDailies moves into its children.
		parseUserDailies(dailyChildPacket, parser);

		return dailyChildPacket;
	}

	/**
	 * Returns at the query end tag or at the end of the document; userdailys elements are
	 * collected in document order.
	 */
	public void parseUserDailies(DailyChildPacket dailiesChildPacket,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("userdailys")) {
				DailysInfo dailiesInfo = new DailysInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					tagName = parser.getAttributeName(i);
					if (tagName.equalsIgnoreCase("userid")) {
						dailiesInfo.setUserid(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("username")) {
						dailiesInfo.setUsername(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("avatar")) {
						dailiesInfo.setAvatar(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("sex")) {
						// sex, gratuitymoney, gratuitynumber and agreement use Integer.valueOf,
						// which accepts only whole numbers: a value such as 1.5 throws
						// NumberFormatException.
						dailiesInfo.setSex(Integer.valueOf(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("userdepart")) {
						dailiesInfo.setUserdepart(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("gratuitymoney")) {
						dailiesInfo.gratuitymoney=Integer.valueOf(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("gratuitynumber")) {
						dailiesInfo.gratuitynumber=Integer.valueOf(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("agreement")) {
						dailiesInfo.agreement=Integer.valueOf(parser.getAttributeValue(i));
					}
				}
				// parseDaily consumes events up to the userdailys end tag, so the DailysInfo holds
				// all its dailies before it is added.
				parseDaily(dailiesInfo, parser);

				dailiesChildPacket.addDailiesInfo(dailiesInfo);

				continue;
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

		}

	}

	public void parseDaily(DailysInfo dailiesInfo, XmlPullParser parser)
			throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();

			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("daily")) {
				DailyInfo daily = new DailyInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					tagName = parser.getAttributeName(i);

					if (tagName.equalsIgnoreCase("ctime")) {
						daily.setCreateTime(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("ddate")) {
						daily.setDailyDate(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("id")) {
						// The daily id is parsed as long, while uid, cid, client and sex are int.
						daily.setDailyId(Long.parseLong(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("dailytypeid")) {
						daily.setType(Integer.valueOf(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("uid")) {
						daily.setUserId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("client")) {
						daily.setClient(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("cid")) {
						daily.setCommentUserId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("username")) {
						daily.setUserName(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("avatar")) {
						daily.setAvator(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("sex")) {
						daily.setSex(Integer.parseInt(parser
								.getAttributeValue(i)));
					}

				}
				// A type of -1 after the attributes are read is stored as 0. For example, a daily
				// whose dailytypeid is -1, or which keeps -1 as its type, is reported as type 0.
				if (daily.getType()==-1) {
					daily.setType(0);
				}
				// Content and comments sit inside the daily element, so they are read before the
				// daily is added. parseDailyComments stops on the daily end tag, which this loop
				// therefore never sees.
				parseDailyComments(daily, parser);
				dailiesInfo.addDaily(daily);

				continue;
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("userdailys")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}

		}

	}

	/**
	 * Returns on the daily end tag. content and comment children may come in any order.
	 */
	private void parseDailyComments(DailyInfo daily, XmlPullParser parser)
			throws Exception {

		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("comment")) {
				DailyCommentInfo comments = new DailyCommentInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					tagName = parser.getAttributeName(i);
					if (tagName.equalsIgnoreCase("ctime")) {
						comments.setCreateTime(parser.getAttributeValue(i));
					} else if (tagName.equalsIgnoreCase("did")) {
						comments.setDailyId(Long.parseLong(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("id")) {
						// The comment id and did are long, matching the daily id, while uid,
						// client and sex are int.
						comments.setCommentId(Long.parseLong(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("uid")) {
						comments.setUserId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("client")) {
						comments.setClient(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (tagName.equalsIgnoreCase("username")) {
						comments.username = parser
								.getAttributeValue(i);
					} else if (tagName.equalsIgnoreCase("avatar")) {
						comments.avatar = parser
								.getAttributeValue(i);
					} else if (tagName.equalsIgnoreCase("sex")) {
						comments.sex = Integer.parseInt(parser.getAttributeValue(i));
					} 
				}
				
				// parseDailyComment reads up to the comment end tag, so the comment text is set
				// before the comment is handed to the daily.
				parseDailyComment(comments,parser);
				// Each comment is passed to setComments once its text has been read, in document
				// order.
				daily.setComments(comments);

				continue;
			}  else if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("content")) {
				// nextText() reads the content's text and leaves the parser on the content end
				// tag, which the next loop step skips.
				daily.setContent(parser.nextText());
				continue;
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("daily")) {
				break;
			}

		}
	}

	/**
	 * Entered on a comment start tag. It sets the comment text from any dailycontent child and
	 * returns on the comment end tag.
	 */
	private void parseDailyComment(DailyCommentInfo comments, XmlPullParser parser) throws Exception {

		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("dailycontent")) {
				comments.setComment(parser.nextText());
				continue;
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("comment")) {
				break;
			}

		}
		
	}
}
