/*
 * Parses an IQ reply that lists forum sections into a CorpNeedSectionPacket. parseIQ adds one
 * ForumSectionsInfo per <forums> element, with its maxtime and mintime attributes, and passes the
 * shared parser to parseSectionInfo. parseSectionInfo fills it with one ForumSectionInfo per
 * <forum> element and returns after </forums>, so parseIQ continues with the next sibling until
 * </query> or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorpNeedSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 圈子分组列表解析类
 * @FileName: CorpNeedSectionIQProvider.java
 * @Package: com.cms.xmpp.provider
 * 
 */
public class CorpNeedSectionIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		CorpNeedSectionPacket packet = new CorpNeedSectionPacket();
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			// A new holder is made for every event, but only the one created at a <forums> start
			// tag is filled and added.
			ForumSectionsInfo sectionsInfo = new ForumSectionsInfo();
			// 分组标记
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("forums")) {
				// Only maxtime and mintime are read from <forums>; any other attribute is ignored.
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("maxtime")) {
						sectionsInfo.setMaxTime(attrValue);
					}
					if (attrName.equalsIgnoreCase("mintime")) {
						sectionsInfo.setMinTime(attrValue);
					}
				}
				// parseSectionInfo consumes the matching </forums> before this item is added.
				parseSectionInfo(sectionsInfo, parser);
				packet.addItem(sectionsInfo);
			} else if (eventType == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return packet;
	}

	/**
	 * 解析分组信息
	 * @param sectionsInfo
	 * @param parser
	 * @throws Exception
	 */
	private void parseSectionInfo(ForumSectionsInfo sectionsInfo,
			XmlPullParser parser) throws Exception {
		// Each forum is stored as soon as its start tag's attributes are read, and child content
		// is skipped. </forums> or the end of the document ends the loop.
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("forum")) {
				// 设置属性
				int attrCount = parser.getAttributeCount();
				ForumSectionInfo sectionInfo = new ForumSectionInfo();
				// Matching is case-insensitive. For example, Sort="3" leads to setSort(3), and a
				// non-numeric value for any number field throws NumberFormatException out of
				// parseIQ.
				for (int i = 0; i < attrCount; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("forumid")) {
						sectionInfo.setForumId(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("groupid")) {
						sectionInfo.setGroupId(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("forumname")) {
						sectionInfo.setForumName(attrValue);
					}
					if (attrName.equalsIgnoreCase("forumpic")) {
						sectionInfo.setForumPic(attrValue);
					}
					if (attrName.equalsIgnoreCase("forumdescription")) {
						sectionInfo.setForumDescription(attrValue);
					}
					if (attrName.equalsIgnoreCase("forummoderators")) {
						sectionInfo.setForumModerators(attrValue);
					}
					if (attrName.equalsIgnoreCase("updatetime")) {
						sectionInfo.setUpdateTime(attrValue);
					}
					if (attrName.equalsIgnoreCase("sort")) {
						sectionInfo.setSort(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("todaynum")) {
						sectionInfo.setTodayNum(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("allpostnum")) {
						sectionInfo.setAllPostNum(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("allthreadnum")) {
						sectionInfo
								.setAllThreadNum(Integer.parseInt(attrValue));
					}
					if (attrName.equalsIgnoreCase("isdel")) {
						sectionInfo.setIsDel(Integer.parseInt(attrValue));
					}
					// forummoderatornames is a separate attribute from forummoderators, and each
					// goes to its own setter.
					if (attrName.equalsIgnoreCase("forummoderatornames")) {
						sectionInfo.setForummoderatornames(attrValue);
					}
				}
				// Sections are added in document order.
				sectionsInfo.addSectionInfo(sectionInfo);
			}else if (eventType == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("forums") || eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}
}
