/*
 * Turns an IQ reply of forum sections into an EveryDayJoinSectionPacket. parseIQ adds one
 * ForumSectionsInfo per forums element, keeping its maxtime and mintime attributes as strings, and
 * passes the shared parser to parseSectionInfo, which adds one ForumSectionInfo per forum element
 * built from that element's attributes. Tag and attribute names match ignoring case.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.EveryDayJoinSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/********************************************************
 *  @description:   [every day]同步section（板块）数据
 *  @FileName   :   EveryDayJoinSectionIQProvider.java
 *******************************************************/

public class EveryDayJoinSectionIQProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		EveryDayJoinSectionPacket sectionPacket=new EveryDayJoinSectionPacket();
		while(true){
			int eventType=parser.next();
			String tag=parser.getName();
			// Built anew on every event, but only filled and kept when a forums start tag is seen.
			ForumSectionsInfo sectionsInfo=new ForumSectionsInfo();
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("forums")) {
				int attri_count=parser.getAttributeCount();
				for (int i = 0; i < attri_count; i++) {
					String attri_name=parser.getAttributeName(i);
					String attri_value=parser.getAttributeValue(i);
					if (attri_name.equalsIgnoreCase("maxtime")) {
						sectionsInfo.setMaxTime(attri_value);
					}
					if (attri_name.equalsIgnoreCase("mintime")) {
						sectionsInfo.setMinTime(attri_value);
					}
				}
				// Returns after the forums end tag, so each forums block becomes a separate packet
				// item, in document order.
				this.parseSectionInfo(sectionsInfo, parser);
				sectionPacket.addItem(sectionsInfo);
			} else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("query"))||eventType==XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return sectionPacket;
	}
	
	/**
	 * 对section进行解析
	 * @param sectionsInfo 所有板块对象
	 * @param parser
	 */
	private void parseSectionInfo(ForumSectionsInfo sectionsInfo,XmlPullParser parser)throws Exception{
		// Ends at the forums end tag or at the end of the document.
		while(true){
			int eventType=parser.next();
			String tag=parser.getName();
			// Forum elements carry all their data in attributes; their end tags and any text fall
			// through to the next event.
			if (eventType==XmlPullParser.START_TAG&&tag.equalsIgnoreCase("forum")) {
				int attri_count=parser.getAttributeCount();
				ForumSectionInfo sectionInfo=new ForumSectionInfo();
				for (int i = 0; i < attri_count; i++) {
					String attri_name=parser.getAttributeName(i);
					String attri_value=parser.getAttributeValue(i);
					// The literal is the receiver, so a null attri_name gives false rather than an
					// exception; unknown attribute names are skipped.
					if ("forumid".equalsIgnoreCase(attri_name)) {
						sectionInfo.setForumId(Integer.parseInt(attri_value));
					}
					if ("groupid".equalsIgnoreCase(attri_name)) {
						sectionInfo.setGroupId(Integer.parseInt(attri_value));
					}
					if ("forumname".equalsIgnoreCase(attri_name)) {
						sectionInfo.setForumName(attri_value);
					}
					if ("forumpic".equalsIgnoreCase(attri_name)) {
						sectionInfo.setForumPic(attri_value);
					}
					if ("forumdescription".equalsIgnoreCase(attri_name)) {
						sectionInfo.setForumDescription(attri_value);
					}
					if ("forummoderators".equalsIgnoreCase(attri_name)) {
						sectionInfo.setForumModerators(attri_value);
					}
					if ("updatetime".equalsIgnoreCase(attri_name)) {
						sectionInfo.setUpdateTime(attri_value);
					}
					if ("sort".equalsIgnoreCase(attri_name)) {
						// sort, todaynum, allpostnum, allthreadnum and isdel go through
						// Integer.parseInt: sort="3" gives 3, while an empty value throws
						// NumberFormatException and ends the parse.
						sectionInfo.setSort(Integer.parseInt(attri_value));
					}
					if ("todaynum".equalsIgnoreCase(attri_name)) {
						sectionInfo.setTodayNum(Integer.parseInt(attri_value));
					}
					if ("allpostnum".equalsIgnoreCase(attri_name)) {
						sectionInfo.setAllPostNum(Integer.parseInt(attri_value));
					}
					if ("allthreadnum".equalsIgnoreCase(attri_name)) {
						sectionInfo.setAllThreadNum(Integer.parseInt(attri_value));
					}
					if ("isdel".equalsIgnoreCase(attri_name)) {
						sectionInfo.setIsDel(Integer.parseInt(attri_value));
					}
				}
				sectionsInfo.addSectionInfo(sectionInfo);
			} else if ((eventType==XmlPullParser.END_TAG&&tag.equalsIgnoreCase("forums"))||eventType==XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
	}

}
