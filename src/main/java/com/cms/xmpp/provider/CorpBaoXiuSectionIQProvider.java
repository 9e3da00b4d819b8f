/*
 * Turns a reply that lists forum sections into a CorpBaoXiuSectionPacket. Each forums element
 * becomes a ForumSectionsInfo that holds its time range and one ForumSectionInfo per forum child,
 * all read from attributes. parseIQ hands the parser to parseSectionInfo at each forums start tag,
 * and parseSectionInfo returns past the matching closing tag, so both walk one cursor.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpBaoXiuSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CorpBaoXiuSectionIQProvider implements IQProvider {

	/**
	 * A new ForumSectionsInfo is made on every event and kept only when a forums start tag
	 * arrives, so several forums elements give separate items. Returns at the closing query tag or
	 * at the end of input.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpBaoXiuSectionPacket corpBaoXiuSectionPacket = new CorpBaoXiuSectionPacket();
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();

			ForumSectionsInfo formSectionsInfo = new ForumSectionsInfo();

			if (eventType == parser.START_TAG && tagName.equalsIgnoreCase("forums")) {

				// 解析返回参数
				int j = parser.getAttributeCount();
				// Only maxtime and mintime are taken from forums. Both are stored as strings
				// without parsing, so any value is accepted.
				for (int i = 0; i < j; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("maxtime")) {
						formSectionsInfo.setMaxTime(value);
					}
					if (name.equalsIgnoreCase("mintime")) {
						formSectionsInfo.setMinTime(value);
					}
				}
				
				// The forums attributes must be read before this call, because parseSectionInfo
				// moves the cursor off this start tag.
				parseSectionInfo(formSectionsInfo, parser);
				corpBaoXiuSectionPacket.addItem(formSectionsInfo);
			} else if (eventType == parser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == parser.END_DOCUMENT) {
				break;
			}
		}
		return corpBaoXiuSectionPacket;
	}

	/**
	 * No children of a forum element are read, and its end tag and any text fall through every
	 * branch. Exits at the closing forums tag or at the end of the document.
	 */
	private void parseSectionInfo(ForumSectionsInfo formSectionsInfo, XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();

			ForumSectionInfo forumSectionInfo = null;

			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("forum")) {
				int count = parser.getAttributeCount();
				forumSectionInfo = new ForumSectionInfo();

				// Seven attributes go through Integer.parseInt, so sort="3" gives 3 but any
				// non-numeric value throws NumberFormatException out of parseIQ. The other five
				// are stored as given, and names are matched ignoring case.
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("forumid")) {
						forumSectionInfo.setForumId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("groupid")) {
						forumSectionInfo.setGroupId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("forumname")) {
						forumSectionInfo.setForumName(value);
					}
					if (name.equalsIgnoreCase("forumpic")) {
						forumSectionInfo.setForumPic(value);
					}
					if (name.equalsIgnoreCase("forumdescription")) {
						forumSectionInfo.setForumDescription(value);
					}
					if (name.equalsIgnoreCase("forummoderators")) {
						forumSectionInfo.setForumModerators(value);
					}
					if (name.equalsIgnoreCase("updatetime")) {
						forumSectionInfo.setUpdateTime(value);
					}
					if (name.equalsIgnoreCase("sort")) {
						forumSectionInfo.setSort(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("todaynum")) {
						forumSectionInfo.setTodayNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("allpostnum")) {
						forumSectionInfo.setAllPostNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("allthreadnum")) {
						forumSectionInfo.setAllThreadNum(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("isdel")) {
						forumSectionInfo.setIsDel(Integer.parseInt(value));
					}
				}
				formSectionsInfo.addSectionInfo(forumSectionInfo);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("forums")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}
}
