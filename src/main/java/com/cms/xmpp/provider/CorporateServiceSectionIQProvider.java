/*
 * Turns a forum section query result into a CorporateServiceSectionPacket in two loops sharing one
 * XmlPullParser: parseIQ finds each forums group and reads its time-range attributes, then
 * parseSectionInfo reads the flat list of forum entries until the group's closing tag. Each
 * forum's attributes are matched case-insensitively onto a ForumSectionInfo, with numeric fields
 * parsed by Integer.parseInt.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.CorporateServiceSectionPacket;
import com.cms.xmpp.packet.model.ForumSectionInfo;
import com.cms.xmpp.packet.model.ForumSectionsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 企业空间板块查询回执解析
 * 
 */
public class CorporateServiceSectionIQProvider implements IQProvider {

	/** 企业空间板块查询回执解析 */
	public CorporateServiceSectionIQProvider(){
		
	}
	@Override
	public IQ parseIQ(XmlPullParser pp) throws Exception {

		// The packet holds one ForumSectionsInfo for each forums element; with none present it is
		// returned with no items.
		CorporateServiceSectionPacket iq = new CorporateServiceSectionPacket();

		while (true) {

			int eventType = pp.next();
			String name = pp.getName();
			
			// A new group is made on every event but is kept only when the event is a forums start
			// tag.
			ForumSectionsInfo info = new ForumSectionsInfo();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forums")){
					 
					 // Only maxtime and mintime are read from the group tag. Any other attribute
					 // on it is ignored.
					 int cn = pp.getAttributeCount();
					 for (int i = 0; i < cn; i++){
						 String attributeName = pp.getAttributeName(i);
						 String value = pp.getAttributeValue(i);
						 
						 if (attributeName.equalsIgnoreCase("maxtime")){
							 info.setMaxTime(value);
						 }
						 if (attributeName.equalsIgnoreCase("mintime")){
							 info.setMinTime(value);
						 }
					 }
					 // parseSectionInfo consumes events through the closing forums tag, so this
					 // loop resumes after the group. For example, <forums maxtime="a"><forum
					 // forumid="2"/><forum forumid="4"/></forums> gives one group with two
					 // sections.
					 parseSectionInfo(info, pp);
					 
					 iq.addItem(info);
				 }
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("query")) {
					// The closing query tag or the end of the document ends the parse; either way
					// the packet built so far is returned.
					break;
				}
				else if (eventType == XmlPullParser.END_DOCUMENT){
					break;
				}
		}
		
		return iq;
	}

	private void parseSectionInfo(ForumSectionsInfo info, XmlPullParser pp) throws Exception
	{
		// Each forum start tag becomes one ForumSectionInfo. It exits at the closing forums tag or
		// at the end of the document. The end tags of forum elements, and any other tags, are
		// passed over.
		while (true) {

			int eventType = pp.next();
			String name = pp.getName();
			
			 if (eventType == XmlPullParser.START_TAG){
				 
				 if (name.equalsIgnoreCase("forum")){
					 // Each forum start tag gets its own ForumSectionInfo; forum elements carry no
					 // child content that is read.
					 ForumSectionInfo se=new ForumSectionInfo();
					 int cn = pp.getAttributeCount();
					 // Every attribute is tested against each name independently, so attribute
					 // order is irrelevant and a repeated name keeps its last value.
					 for (int i = 0; i < cn; i++)
					 {
						 String attributeName = pp.getAttributeName(i);
						 String value = pp.getAttributeValue(i);
						 
						 if(attributeName.equalsIgnoreCase("forumid"))
						 {
							 se.setForumId(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("groupid"))
						 {
							 se.setGroupId(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("forumname"))
						 {
							 se.setForumName(value);
						 }
						 if(attributeName.equalsIgnoreCase("forumpic"))
						 {
							 se.setForumPic(value);
						 }
						 if(attributeName.equalsIgnoreCase("forumdescription"))
						 {
							 se.setForumDescription(value);
						 }
						 if(attributeName.equalsIgnoreCase("forummoderators"))
						 {
							 se.setForumModerators(value);
						 }
						 if(attributeName.equalsIgnoreCase("updatetime"))
						 {
							 se.setUpdateTime(value);
						 }
						 if(attributeName.equalsIgnoreCase("sort"))
						 {
							 // sort and the counters below must be whole numbers, or parseInt
							 // throws NumberFormatException out through parseIQ.
							 se.setSort(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("todaynum"))
						 {
							 se.setTodayNum(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("allpostnum"))
						 {
							 se.setAllPostNum(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("allthreadnum"))
						 {
							 se.setAllThreadNum(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("isdel"))
						 {
							 se.setIsDel(Integer.parseInt(value));
						 }
						 if(attributeName.equalsIgnoreCase("forummoderatornames"))
						 {
							 se.setForummoderatornames(value);
						 }
					 }
					 // The section is stored at its start tag, so a forum's end tag needs no
					 // handling.
					 info.addSectionInfo(se);
					 
				 } 
				 
			 } else if (eventType == XmlPullParser.END_TAG
						&& name.equalsIgnoreCase("forums")) {
					break;
					
				}
				else if (eventType == XmlPullParser.END_DOCUMENT){
					break;
				}
			 
		}
	}
	
}
