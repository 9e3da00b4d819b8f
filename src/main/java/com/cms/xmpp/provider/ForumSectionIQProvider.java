/*
 * Turns a forum IQ reply into a ForumSectionPacket holding one ForumSectionsInfo per forums
 * element, each with that element's maxtime and mintime and a list of forum entries built only
 * from attributes. parseIQ finds each forums element and passes the shared parser to
 * parseSectionInfo. That method returns after the closing forums tag, so the next forums element
 * or the closing query tag can still be seen.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ForumSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ForumSectionIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ForumSectionPacket item = new ForumSectionPacket();
		boolean done = false;
		while (!done) {
			parser.next();
			String name = parser.getName();
			// Built on every event but kept only at a forums start tag, so each forums element
			// gets its own object in the packet.
			ForumSectionsInfo info = new ForumSectionsInfo();
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("forums")) {
				int count = 0;
				if ((count = parser.getAttributeCount()) > 0) {
					for (int i = 0; i < count; i++) {
						String attributeName = parser.getAttributeName(i);
						String attributeValue = parser.getAttributeValue(i);
						// Names match ignoring case, unknown attributes are ignored, and both
						// times stay strings.
						if (attributeName.equalsIgnoreCase("maxtime")) {
							info.setMaxTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("mintime")) {
							info.setMinTime(attributeValue);
						}
					}
				}
				parseSectionInfo(info, parser);
				item.addItem(info);
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return item;
	}

	/**
	 * Children of forum elements are not read here. The closing forums tag or the end of the
	 * document ends this loop.
	 */
	private void parseSectionInfo(ForumSectionsInfo info, XmlPullParser parser)
			throws Exception {
		boolean done = false;
		while (!done) {
			parser.next();
			String name = parser.getName();
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("forum")) {
					int count = parser.getAttributeCount();
					ForumSectionInfo item = new ForumSectionInfo();
					// Numeric fields such as sort, todaynum and allthreadnum go through
					// Integer.parseInt, so a value like "" or "1.5" throws NumberFormatException
					// out of parseIQ. For forum forumid="3" forumname="News", the item gets id 3
					// and name "News", and its other setters are not called.
					for (int i = 0; i < count; i++) {
						String attributeName = parser.getAttributeName(i);
						String attributeValue = parser
								.getAttributeValue(i);
						if (attributeName.equalsIgnoreCase("forumid")) {
							item.setForumId(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("groupid")) {
							item.setGroupId(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("forumname")) {
							item.setForumName(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("forumpic")) {
							item.setForumPic(attributeValue);
						}
						if (attributeName
								.equalsIgnoreCase("forumdescription")) {
							item.setForumDescription(attributeValue);
						}
						if (attributeName
								.equalsIgnoreCase("forummoderators")) {
							item.setForumModerators(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("updatetime")) {
							item.setUpdateTime(attributeValue);
						}
						if (attributeName.equalsIgnoreCase("sort")) {
							item.setSort(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("todaynum")) {
							item.setTodayNum(Integer.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("allpostnum")) {
							item.setAllPostNum(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("allthreadnum")) {
							item.setAllThreadNum(Integer
									.parseInt(attributeValue));
						}
						if (attributeName.equalsIgnoreCase("isdel")) {
							item.setIsDel(Integer.parseInt(attributeValue));
						}
						if (attributeName
								.equalsIgnoreCase("forummoderatornames")) {
							item.setForummoderatornames(attributeValue);
						}
					}
					// Added as soon as the start tag's attributes are read, so the closing forum
					// tag just falls through the loop.
					info.addSectionInfo(item);
				}
			} else if (parser.getEventType() == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("forums")) {
				done = true;
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
	}
}
