/*
 * Parses an XMPP IQ reply listing forum sections into a TogetherSectionPacket: each <forums> block
 * becomes one ForumSectionsInfo item, and each <forum> inside it becomes one ForumSectionInfo.
 * parseIQ reads the block's maxtime and mintime strings, then hands the shared XmlPullParser to
 * parseSectionInfo, which returns after </forums> or at END_DOCUMENT. Numeric attributes are
 * parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException out of
 * parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TogetherSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 发现子版块 IQProvider
 */
public class TogetherSectionIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TogetherSectionPacket togetherSectionPacket = new TogetherSectionPacket();
		while(true) {
			int eventType = parser.next();
			String curName = parser.getName();
			// Created on every event but added only after a <forums> start tag fills it, so each
			// block gives its own item.
			ForumSectionsInfo forumSectionsInfo = new ForumSectionsInfo();
			if(eventType == XmlPullParser.START_TAG && curName.equalsIgnoreCase("forums")) {
				int count = parser.getAttributeCount();
				for(int i = 0;i<count;i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("maxtime")) {
						forumSectionsInfo.setMaxTime(value);
					}
					if(name.equalsIgnoreCase("mintime")) {
						forumSectionsInfo.setMinTime(value);
					}
				}
				parseSectionInfo(forumSectionsInfo,parser);
				togetherSectionPacket.addItem(forumSectionsInfo);
				// parseSectionInfo may have stopped at END_DOCUMENT; breaking here avoids calling
				// next() past the end, and the packet is returned with the blocks read so far.
				if(parser.getEventType() == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}else if(eventType == XmlPullParser.END_TAG && curName.equalsIgnoreCase("query")) {
				break;
			}else if(eventType == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return togetherSectionPacket;
	}

	private void parseSectionInfo(ForumSectionsInfo forumSectionsInfo,
			XmlPullParser parser) throws Exception {
		while(true){
			int eventType = parser.next();
			String curName = parser.getName();
			// A <forum> has no nested elements, so only its start tag is handled and its end tag
			// falls through the loop unmatched.
			if(eventType == XmlPullParser.START_TAG && curName.equalsIgnoreCase("forum")) {
				int count = parser.getAttributeCount();
				ForumSectionInfo forumSectionInfo = new ForumSectionInfo();
				// Each attribute is checked against every name, so unknown ones are ignored and a
				// repeat overwrites the earlier value; for example sort="3" calls setSort(3),
				// while sort="" throws NumberFormatException.
				for(int i = 0;i<count;i++) {
					String name =parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if(name.equalsIgnoreCase("forumid")) {
						forumSectionInfo.setForumId(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("groupid")) {
						forumSectionInfo.setGroupId(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("forumname")) {
						forumSectionInfo.setForumName(value);
					}
					if(name.equalsIgnoreCase("forumpic")) {
						forumSectionInfo.setForumPic(value);
					}
					if(name.equalsIgnoreCase("forumdescription")) {
						forumSectionInfo.setForumDescription(value);
					}
					// forummoderators and forummoderatornames are separate attributes kept in
					// separate fields.
					if(name.equalsIgnoreCase("forummoderators")) {
						forumSectionInfo.setForumModerators(value);
					}
					if(name.equalsIgnoreCase("updatetime")) {
						forumSectionInfo.setUpdateTime(value);
					}
					if(name.equalsIgnoreCase("sort")) {
						forumSectionInfo.setSort(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("todaynum")) {
						forumSectionInfo.setTodayNum(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("allpostnum")) {
						forumSectionInfo.setAllPostNum(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("allthreadnum")) {
						forumSectionInfo.setAllThreadNum(Integer.parseInt(value));
					}
					if(name.equalsIgnoreCase("isdel")) {
						forumSectionInfo.setIsDel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("forummoderatornames")) {
                        forumSectionInfo.setForummoderatornames(value);
                    }
				}
				forumSectionsInfo.addSectionInfo(forumSectionInfo);
			}else if(eventType == XmlPullParser.END_TAG
					&& curName.equalsIgnoreCase("forums")) {
				break;
			}else if(eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}

}
